/*
 * Wraps the per-user IM database behind a process-wide singleton. init opens ImDatabaseHelper for
 * a user id and builds four stores: messages, sync sequence ids, groups and group notifications.
 * Every query method calls ensureStoresReady and then delegates to one store. Conversations are
 * assembled here from a chat's last message and its unread count, and group notifications appear
 * as one extra conversation of type 2. clear releases the database and drops the singleton, so
 * init must run again before getInstance returns non-null.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;
import android.text.TextUtils;

import com.iflytek.cloud.im.core.db.GroupMsgStore;
import com.iflytek.cloud.im.core.db.GroupStore;
import com.iflytek.cloud.im.core.db.ImDatabaseHelper;
import com.iflytek.cloud.im.core.db.MessageStore;
import com.iflytek.cloud.im.core.db.SyncInfoStore;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.core.util.Preferences;
import com.iflytek.cloud.im.entity.conversation.Conversation;
import com.iflytek.cloud.im.entity.group.Group;
import com.iflytek.cloud.im.entity.msg.ACKMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.MessageContent;

import java.util.ArrayList;
import java.util.List;

/**
 * IM 消息相关数据库操作
 */
public class ImDatabaseService {
    /**
     * Null before init and again after clear().
     */
    private static ImDatabaseService instance;

    // 根据当前登录的用户来定
    private String                   userId;
    /**
     * Kept so that ensureStoresReady can reopen the database and rebuild stores after they were
     * released.
     */
    private Context                  context;
    /**
     * Only saveGroup synchronizes on this lock; other store calls are not serialized here.
     */
    private Object                   lock     = new Object();

    private MessageStore             messageStore;
    private SyncInfoStore            seqStore;
    private GroupStore               groupStore;
    private GroupMsgStore            groupNotifyStore;

    /**
     * Returns null until init has run, and again after clear().
     */
    public static ImDatabaseService getInstance() {
        return instance;
    }

    // 初始化数据库
    public static void init(Context context, String uid) {
        // A no-op while an instance exists. A later init with a different uid keeps the first
        // user's database, so clear() must come first when switching users.
        if (instance == null) {
            if (TextUtils.isEmpty(uid)) {
                // An empty uid falls back to the user id held in ClientCommonMembers.
                uid = ClientCommonMembers.getUserId();
            }
            instance = new ImDatabaseService(context, uid);
        }
    }

    /**
     * 开启数据库，并创建对应的消息存储者。只在instance为空时创建，清除使用{@link ImDatabaseService#clear()}方法。
     * 
     * @param context
     *            上下文
     * @param uid
     *            归属用户，消息库按照该用户id打开
     */
    private ImDatabaseService(Context context, String uid) {
        this.context = context;
        this.userId = uid;
        // The database is opened for this uid before any store is built.
        ImDatabaseHelper.open(context, uid); // 开启数据库连接
        messageStore = new MessageStore(context);
        seqStore = new SyncInfoStore(context);
        groupStore = new GroupStore(context);
        groupNotifyStore = new GroupMsgStore(context);
    }

    // 确保数据库已打开，各存储对象已创建
    private void ensureStoresReady() {
        // Lets an instance that was obtained before clear() keep working. The helper is reopened
        // for getCurrentUserId(), and any store set to null by clear is rebuilt.
        if (ImDatabaseHelper.getInstance() == null) {
            // 重新开启数据
            ImDatabaseHelper.open(context, getCurrentUserId());
        }
        // 确保mesageStore准备就绪
        if (messageStore == null) {
            messageStore = new MessageStore(context);
        }
        if (groupStore == null) {
            groupStore = new GroupStore(context);
        }

        if (seqStore == null) {
            seqStore = new SyncInfoStore(context);
        }
        if (groupNotifyStore == null) {
            groupNotifyStore = new GroupMsgStore(context);
        }
    }

    /**
     * 只有有消息，就会创建conversation
     * 
     * @param conversationTitle
     *            id号
     * @return
     */
    public Conversation getConversation(String conversationTitle) {
        // A chat with no stored last message yields null, so a conversation exists only once a
        // message has been saved.
        Conversation conversation = null;
        ensureStoresReady();
        MessageContent msgContent = messageStore.getLastMessage(conversationTitle);
        if (msgContent == null) {
            return conversation;
        }
        conversation = new Conversation();
        conversation.setConversationTile(conversationTitle);
        // The conversation type is taken from the last message's receive type.
        conversation.setConversationType(msgContent.getRecvType());

        conversation.setLastMsg(msgContent);
        conversation.setLastMsgID(msgContent.getCMsgID());
        conversation.setLastSendTime(msgContent.getSendTime());

        ArrayList<MessageContent> unreadList = getUnreadMessages(conversationTitle);
        // A null or empty unread list both give an unread count of 0.
        if (unreadList != null && unreadList.size() > 0) {
            conversation.setNumOfNotReadMsg(unreadList.size());
        }else{
            conversation.setNumOfNotReadMsg(0);
        }

        return conversation;
    }

    /**
     * 设置已读回执的seqid
     * 
     * @param sender
     *            别人的id号
     * @param seqid
     *            读取的消息seqid
     * @return 更新数据库是否成功
     */
    public Boolean updateReadSeq(String sender, long seqid) {
        ensureStoresReady();
        return messageStore.markReadUpTo(sender, seqid);
    }

    /**
     * 从本条消息开始，向前加载limit条数据
     * 
     * @param conversationTitle
     * @param limit
     * @param msgContent
     * @return
     */
    public ArrayList<MessageContent> loadMessagesBefore(String conversationTitle, int limit, MessageContent msgContent) {
        ensureStoresReady();
        return messageStore.loadMessagesBefore(conversationTitle, limit, msgContent);
    }

    /**
     * 
     * 保存最新消息的seqid
     * 
     * @param msgContent
     *            消息内容
     */
    public void saveSeqId(MessageContent msgContent, boolean isGroupNotify) {
        // Null is tolerated because MsgHandler passes the result of a message lookup that can come
        // back empty.
        if (msgContent == null) {
            return;
        }
        
        long seqid = msgContent.getSeqID();
        String key = "user_seqid";
        // Chooses the key. Group notifications use "group_notify_seqid", messages with receive
        // type 1 use the receiver id (so receiver "g1" stores under "g1"), and all others use
        // "user_seqid".
        if (isGroupNotify) {
            key = "group_notify_seqid";
        } else {
            if (msgContent.getRecvType() == 1) {
                key = msgContent.getReceiver();
            }
        }
        ensureStoresReady();
        // The same seq id is written twice, once under the chosen key and once under "max_seq_id".
        seqStore.saveSeqId(seqid, key);
        // 保存最大的seqid
        seqStore.saveSeqId(seqid, "max_seq_id");

    }

    /**
     * 删除会话对应的消息
     * 
     * @param conversation
     *            会话
     * @return 是否删除成功
     */
    public boolean deleteConversationMessages(Conversation conversation) {
        boolean result = false;
        ensureStoresReady();

        // Types 0 and 1 delete the chat's messages by title, and type 2 empties every group
        // notification. Any other type returns false. The conversation must not be null.
        int type = conversation.getConversationType();
        if ((type == 0) || (type == 1)) {
            result = messageStore.deleteChatMessages(conversation.getConversationTitle());
        } else if (type == 2) {
            result = groupNotifyStore.deleteAllMessages();
        }
        return result;
    }

    /**
     * 保存群信息
     * 
     * @param group
     *            群实体类
     * @return
     */
    public boolean saveGroup(Group group) {
        boolean result = false;
        ensureStoresReady();
        // The only write that is serialized on the lock.
        synchronized (lock) {
            result = groupStore.saveGroup(group);
        }
        return result;
    }

    /**
     * 
     * 更新消息ack状态
     * 
     * @param ackMsg
     *            确认消息
     * @return 是否更新成功
     */
    public boolean updateAckStatus(ACKMsg ackMsg) {
        ensureStoresReady();
        // Copies the server seq id and send time from the ack onto the stored message with client
        // id cmsgID, and sets its state to 2.
        return messageStore.updateMessageSync(ackMsg.getCMsgID(), ackMsg.getSeqID(), ackMsg.getSendTime(),
                2);
    }

    /**
     * 
     * 保存通知消息，包括申请入群、加群成功/失败、退出群、踢出群成员、解散群、修改群消息、修改成员信息
     * 
     * @param content
     *            消息内容
     * @return 是否保存成功
     */
    public boolean saveGroupMsg(GroupMsgContent content) {
        boolean result = false;
        ensureStoresReady();

        // A null content is only logged and reported as false.
        if (content == null) {
            LogDebug.d("IMClientCoreDB", "content is null");
        } else {
            result = groupNotifyStore.saveMessage(content);
        }
        return result;
    }

    /**
     * 
     * 保存消息到数据库
     * 
     * @param content
     *            消息内容
     * @return 是否保存成功
     */
    public boolean saveMessage(MessageContent content) {
        boolean result = false;
        ensureStoresReady();

        if (content == null) {
            LogDebug.w("IMClientCoreDB", "content is null");
        } else {
            result = messageStore.saveMessage(content);
        }
        return result;
    }

    /**
     * 更新消息状态
     *
     * @param cmsgID
     *            消息id
     * @param status
     *            状态
     * @return 是否更新成功
     */
    public boolean updateMsgState(String cmsgID, int status) {
        boolean result = false;
        // Only states 0 to 3 reach the database; any other value returns false with no write.
        if (status == 1 || status == 2
                || status == 3 || status == 0) {
            ensureStoresReady();
            result = messageStore.updateMessageState(cmsgID, status);
        }
        return result;
    }

    /**
     * 查询消息
     * 
     * @param cmsgID
     *            消息id
     * @return
     */
    public MessageContent getMessage(String cmsgID) {
        ensureStoresReady();
        return messageStore.getMessageById(cmsgID);
    }

    /**
     * 设置对方已读通知的seqid
     * 
     * @param sender
     *            别人的id号
     * @param seqid
     *            读取的消息seqid
     * @return 更新数据库是否成功
     */
    public Boolean updateDeliverSeq(final String sender, final long seqid) {
        ensureStoresReady();
        return messageStore.markOtherSideRead(sender, seqid);
    }

    /**
     * 关闭当前数据库，所有内容释放
     */
    public void clear() {

        // Nulls the singleton, so getInstance() returns null until init runs again. A reference
        // held from before rebuilds its stores on its next call.
        ImDatabaseHelper.release();
        // 重置当前所有参数
        instance = null;
        messageStore = null;
        seqStore = null;
        groupStore = null;
        groupNotifyStore = null;
    }

    /**
     * 按处理方式更新群通知消息
     * 
     * @param id
     *            消息id
     * @param enumType
     *            处理方式
     * @return
     */
    public boolean updateGroupMsgHandleStatus(String id, int enumType) {
        boolean result = false;
        ensureStoresReady();

        // enumType 1 calls markHandled, 2 calls markIgnored and 3 calls markExpired. Any other
        // value returns false.
        switch (enumType) {
        case 1: {
            result = groupNotifyStore.markHandled(id);
            break;
        }
        case 2: {
            result = groupNotifyStore.markIgnored(id);
            break;
        }
        case 3: {
            result = groupNotifyStore.markExpired(id);
            break;
        }
        }

        return result;
    }

    public String getCurrentUserId() {
        // When userId is empty, the id saved under CURRENT_USER_ID in Preferences is cached and
        // returned. If none is saved, this returns null.
        if (TextUtils.isEmpty(userId)) {
            // 判空
            String savedUserId = Preferences.getInstance().getString("CURRENT_USER_ID");
            if (TextUtils.isEmpty(savedUserId)) {
                LogDebug.e("IMClientCoreDB", "Uid is null");
                return null;
            }
            userId = savedUserId;
        }
        return userId;
    }

    public boolean deleteConversation(String cId) {
        ensureStoresReady();
        return messageStore.deleteChatMessages(cId);
    }

    public List<Conversation> getAllConversations() {
        List<Conversation> result = new ArrayList<Conversation>();

        // The "$SystemNotify$" id is taken out so it never becomes a chat conversation.
        List<String> conversationTitles = getConversationIds();
        conversationTitles.remove("$SystemNotify$");
        // With no chat ids the list holds only the group notification conversation, if any.
        if (conversationTitles.size() == 0) {
            LogDebug.d("IMClientCoreDB", "当前用户未与其他人联系过");
        }
        // Each id runs the last-message and unread queries through getConversation, and ids that
        // yield null are skipped.
        for (String cId : conversationTitles) {
            Conversation conversation = getConversation(cId);
            if (conversation != null) {
                result.add(conversation);
            }
        }

        // The group notification entry, when present, is always last in the list.
        Conversation groupNotifyConversation = getGroupNotifyConversation();
        if (groupNotifyConversation != null) {
            result.add(groupNotifyConversation);
        }
        return result;
    }

    public boolean markChatRead(String cId) {
        ensureStoresReady();
        return messageStore.markAllChatRead(cId);
    }

    public ArrayList<MessageContent> getMessageList(String cId) {
        ensureStoresReady();
        return messageStore.getMessagesByChat(cId);
    }

    public List<String> getConversationIds() {
        ensureStoresReady();
        return messageStore.getChatIds();
    }

    public ArrayList<MessageContent> getUnreadMessages(String cId) {
        ensureStoresReady();
        return messageStore.getUnreadByChat(cId);
    }

    public boolean resetSendingState() {
        ensureStoresReady();
        return messageStore.resetSendingState();

    }

    public long getSeqId(String key) {
        ensureStoresReady();

        // Reads the value stored under a key that saveSeqId writes, such as "user_seqid",
        // "group_notify_seqid" or a receiver id.
        return seqStore.getMaxSeqId(key);
    }

    public Conversation getGroupNotifyConversation() {
        Conversation result = new Conversation();
        ensureStoresReady();

        // Returns null when there is no group notification. Otherwise the entry is titled "群通知"
        // with type 2, matching deleteConversationMessages.
        GroupMsgContent lastContent = groupNotifyStore.getLatestMessage();

        // 如果当前没有群通知，则返回null
        if (lastContent == null) {
            result = null;
        } else {
            result.setLastMsg(lastContent);
            result.setLastSendTime(lastContent.getSendTime());
            result.setLastMsgID(lastContent.getCMsgID());
            result.setConversationTile("群通知");
            result.setConversationType(2);
            // The count is the size of the unread group notification list.
            result.setNumOfNotReadMsg(getGroupNotifyList().size());
        }
        return result;
    }

    public Group getGroup(String gid) {
        ensureStoresReady();

        // The stores are readied before the gid check, so an empty gid still opens the database
        // but returns null without a query.
        if (TextUtils.isEmpty(gid)) {
            return null;
        }
        return groupStore.getGroupById(gid);
    }

    public boolean markAllGroupNotifyRead() {
        ensureStoresReady();

        return groupNotifyStore.markAllRead();
    }

    public String getGroupOwner(String gid) {
        ensureStoresReady();

        if (TextUtils.isEmpty(gid)) {
            return null;
        }
        return groupStore.getOwnerById(gid);
    }

    public ArrayList<GroupMsgContent> getGroupNotifyMsgs() {
        ensureStoresReady();

        return groupNotifyStore.getAllMessages();
    }

    public String getGroupName(String gid) {
        ensureStoresReady();

        if (TextUtils.isEmpty(gid)) {
            return null;
        }
        return groupStore.getGroupName(gid);
    }

    public ArrayList<GroupMsgContent> getGroupNotifyList() {
        ensureStoresReady();
        return groupNotifyStore.getUnreadMessages();
    }

    public long getUserSeqId() {
        // 用户消息序列号
        return getSeqId("user_seqid");
    }

    public boolean deleteGroup(String gid) {
        ensureStoresReady();

        return groupStore.deleteGroup(gid);
    }

    public long getGroupNotifySeqId() {
        // Reads the key that saveSeqId uses when isGroupNotify is true.
        return getSeqId("group_notify_seqid");
    }

    public List<Group> getAllGroups() {
        ensureStoresReady();
        return groupStore.getAllGroups();
    }

    public List<Group> getNormalGroups() {
        ensureStoresReady();
        return groupStore.getPermanentGroups();
    }

    public List<Group> getDiscussionGroups() {
        ensureStoresReady();
        return groupStore.getTemporaryGroups();
    }

}
