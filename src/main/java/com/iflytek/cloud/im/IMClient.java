package com.iflytek.cloud.im;

import android.content.Context;

import com.iflytek.cloud.im.core.service.ClientCommonMembers;
import com.iflytek.cloud.im.core.service.FileDownloader;
import com.iflytek.cloud.im.core.service.GroupService;
import com.iflytek.cloud.im.core.service.ImDatabaseService;
import com.iflytek.cloud.im.core.service.MsgHandler;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.cloud.im.entity.User;
import com.iflytek.cloud.im.entity.conversation.Conversation;
import com.iflytek.cloud.im.entity.group.Group;
import com.iflytek.cloud.im.entity.msg.AudioMsg;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.ImageMsg;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.entity.msg.PostRltText;
import com.iflytek.cloud.im.entity.msg.PostRltVoice;
import com.iflytek.cloud.im.entity.msg.TextMsg;
import com.iflytek.cloud.im.entity.msg.VideoMsg;
import com.iflytek.cloud.im.listener.AvControlMsgListener;
import com.iflytek.cloud.im.listener.BuildMsgResultCallback;
import com.iflytek.cloud.im.listener.MsgListener;
import com.iflytek.cloud.im.listener.ResultCallback;
import com.iflytek.cloud.im.listener.SendMessageCallback;
import com.iflytek.cloud.im.listener.SyncListener;
import com.iflytek.cloud.im.record.AudioPlayer;
import com.iflytek.cloud.im.record.PcmRecorder;
import com.iflytek.cloud.im.utils.MessageBuilder;
import com.iflytek.cloud.im.utils.ParseMsg;
import com.iflytek.sunflower.FlowerCollector;
import com.iflytek.util.log.Logging;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Single entry point that forwards to GroupService (server, audio and sending), FileDownloader,
 * ImDatabaseService (stored conversations, messages and groups) and MsgHandler (listeners).
 */
public class IMClient {
    private static final String TAG = "IMClient";
    /**
     * Static, so the context passed to the first constructed client is shared by getInstance and
     * by every analytics event sent from the build methods.
     */
    private static Context mContext;
    private GroupService groupService;
    private FileDownloader downloadService;

    private static IMClient instance;

    /**
     * 构造函数，每次都new一个实例
     *
     * @param context
     */
    private IMClient(Context context) {
        groupService = new GroupService(context);
        downloadService = new FileDownloader(context);
        mContext = context;
        LogDebug.inter_d(TAG, "imclient created");
    }

    /**
     * 创建对象,可多次调用，再次调用时对象不会新建
     *
     * @param context
     */
    public static void createInstance(Context context) {
        // Only the first call creates the client. Later calls, even with a different context,
        // return without effect. The method is not synchronized, so call it from one thread before
        // the first getInstance.
        if (instance == null) {
            instance = new IMClient(context);
        }
    }

    /**
     * 获取该函数首先调用 createInstance方法
     *
     * @return 如果从未创建过对象，抛出RuntimeException
     */
    public synchronized static IMClient getInstance() {
        IMClient instance;
        // getInstance never creates state from scratch. It throws until a client has been
        // constructed with a context.
        if (IMClient.instance == null) {
            if (mContext == null) {
                throw new RuntimeException("Need Invoke createInstance method first");
            } else {
                instance = new IMClient(mContext);
            }
        } else {
            instance = IMClient.instance;
        }
        return instance;
    }

    /**
     * 登录服务器
     *
     * @param user     用户
     * @param relogin
     * @param jsession sessionId
     * @param callback 异步回调，回调函数中远程服务器返回结果
     */
    public void login(final User user, boolean relogin, String jsession,
                      final ResultCallback<String> callback) {
        // Returns at once. The server result reaches the caller only through callback.
        groupService.login(user, relogin, jsession, callback);
    }

    /**
     * 注销
     *
     * @param callback  异步回调，回调函数中远程服务器返回结果
     * @param isSaveCon 是否保存连接通道
     */
    public void logout(final ResultCallback<String> callback, boolean isSaveCon) {
        groupService.logout(callback, isSaveCon);
    }

    /**
     * 断开服务器连接
     */
    public void disconnect() {
        groupService.disconnect();
    }

    /**
     * 监听消息接口 {@link MsgListener }
     *
     * @param msgListener
     */
    public void regMsgListener(MsgListener msgListener) {
        // The two overloads are picked by the argument's static type, so a bare null argument does
        // not compile and needs a cast.
        MsgHandler.getInstance().setMsgListener(msgListener);
    }

    /**
     * 监听音视频消息
     *
     * @param listener {@link AvControlMsgListener }
     */
    public void regMsgListener(AvControlMsgListener listener) {
        MsgHandler.getInstance().setAvControlListener(listener);
    }

    /**
     * 获取当前登录用户
     *
     * @return userId
     */
    public String getCurrentUser() {
        return ClientCommonMembers.getUserId();
    }

    // ************* 消息相关接口*************************/

    /**
     * 获取所有会话
     *
     * @return {@link Conversation}
     */
    public List<Conversation> getAllConv() {
        // Each data method below asks ImDatabaseService.getInstance() afresh and contacts no
        // server, unlike the GroupService calls.
        return ImDatabaseService.getInstance().getAllConversations();
    }

    /**
     * 根据会话Id,查询会话
     *
     * @param convid userId/groupId
     * @return null 表示not found
     */
    public Conversation getConvByContact(String convid) {
        return ImDatabaseService.getInstance().getConversation(convid);
    }


    /**
     * 根据会话Id,删除需要删除的会话
     *
     * @param convId userId/groupId
     */
    public boolean delConvById(String convId) {
        return ImDatabaseService.getInstance().deleteConversation(convId);

    }

    /**
     * 删除会话
     *
     * @return 是否删除成功
     */
    public boolean delConvSynch(Conversation conv) {
        return ImDatabaseService.getInstance().deleteConversationMessages(conv);

    }


    /**
     * 根据消息id,将消息更新为已读
     *
     * @param msgId
     */
    public boolean updateMsgAsReaded(String msgId) {
        return ImDatabaseService.getInstance().markChatRead(msgId);
    }


    public boolean updateGroupMsgAsReaded() {
        return ImDatabaseService.getInstance().markAllGroupNotifyRead();
    }

    /**
     * 获取所有群通知消息
     */
    public ArrayList<GroupMsgContent> queryAllGroupNotifyMsg() {
        return ImDatabaseService.getInstance().getGroupNotifyMsgs();
    }

    /**
     * 处理群邀请消息
     *
     * @param msgContent msgContent, 群通知消息内容
     * @param agree      是否同意
     * @param callback   回调，异步数据返回
     */
    public void handleRequest(final GroupMsgContent msgContent, boolean agree,
                              final ResultCallback<String> callback) {
        // The accept or reject answer is reported only through callback.
        groupService.handleRequest(msgContent, agree, callback);

    }

    /**
     * 根据消息id查询消息
     *
     * @param msgid
     * @return 一条消息
     */
    public MessageContent getMsgByMsgID(String msgid) {
        return ImDatabaseService.getInstance().getMessage(msgid);
    }

    /**
     * 查询一个会话里所有消息
     *
     * @param targetId groupId或者userId
     * @return list of msg
     */
    public ArrayList<MessageContent> queryMsg(String targetId) {
        return ImDatabaseService.getInstance().getMessageList(targetId);
    }

    /**
     * 查询单人/群 未读消息
     *
     * @param targetId 目标对象，单人为userId,多人群组为groupId
     * @return 未读消息列表
     */
    public ArrayList<MessageContent> queryUnreadMsg(String targetId) {
        return ImDatabaseService.getInstance().getUnreadMessages(targetId);
    }

    /**
     * 分页查询指定会话里的消息
     *
     * @param targetId
     * @param count
     * @param beforeMsg 在这条消息之前的count条消息
     * @return
     */
    public ArrayList<MessageContent> pagedQueryMsgByChatId(String targetId, int count, MessageContent beforeMsg) {
        return ImDatabaseService.getInstance().loadMessagesBefore(targetId, count, beforeMsg);
    }

    //****************************群操作相关功能*****************************************

    /**
     * 获取本地存的群
     */
    public List<Group> getGroups() {
        return ImDatabaseService.getInstance().getNormalGroups();
    }

    /**
     * 获取讨论组
     */
    public List<Group> getDiscussionGroups() {
        return ImDatabaseService.getInstance().getDiscussionGroups();
    }

    /**
     * 获取所有群
     */
    public List<Group> getAllGroups() {
        return ImDatabaseService.getInstance().getAllGroups();
    }

    /**
     * 根据groupid去查询群名称
     *
     * @param groupId
     * @return
     */
    public String getGroupNameByGid(String groupId) {
        return ImDatabaseService.getInstance().getGroupName(groupId);
    }

    /**
     * 根据groupid去获取群主信息
     *
     * @param groupId
     * @return userid
     */
    public String getGroupOwnerByGid(String groupId) {
        return ImDatabaseService.getInstance().getGroupOwner(groupId);
    }

    /**
     * 根据gid,查询指定群
     *
     * @param gid
     * @return group
     */
    public Group getGroupByGid(String gid) {
        return ImDatabaseService.getInstance().getGroup(gid);
    }

    /**
     * 根据groupId去服务器查询groupInfo
     *
     * @param groupId
     * @param callback
     */
    public void getGroupInfo(Map<String, String> groupId, ResultCallback<Group> callback) {
        // The map is passed to GroupService unchanged. Its keys are whatever GroupService expects.
        groupService.getGroupInfo(groupId, callback);
    }

    /**
     * 从服务器获取用户的群列表
     *
     * @param callback check it {@link ResultCallback}
     */
    public void getGroupList(ResultCallback<List<Group>> callback) {
        groupService.getGroupList(callback);
    }

    public void createGroup(Map<String, String> groupInfo, ResultCallback<String> callback) {
        groupService.createGroup(groupInfo, callback);
    }

    /**
     * 申请加群
     *
     * @param joinInfo 加群信息
     * @param callback 包含错误信息
     */
    public void joinToGroup(Map<String, String> joinInfo, ResultCallback<String> callback) {
        groupService.joinToGroup(joinInfo, callback);
    }

    /**
     * 解散群
     *
     * @param delGroupInfo
     * @param callback
     */
    public void removeGroup(Map<String, String> delGroupInfo, ResultCallback<String> callback) {
        groupService.removeGroup(delGroupInfo, callback);
    }

    /**
     * 退出群
     *
     * @param exitGroupInfo
     * @param callback
     */
    public void exitFromGroup(Map<String, String> exitGroupInfo, ResultCallback<String> callback) {
        groupService.exitFromGroup(exitGroupInfo, callback);
    }

    /**
     * 搜索一个群
     *
     * @param keywords 关键字
     * @param callback 结果集
     */
    public void searchGroup(String keywords, ResultCallback<List<Group>> callback) {
        groupService.searchGroup(keywords, callback);
    }

    /**
     * 添加群成员
     *
     * @param addMemInfo 加群成员信息
     * @param callback   结果
     */
    public void addMemToGroup(Map<String, String> addMemInfo, ResultCallback<String> callback) {
        groupService.addMemToGroup(addMemInfo, callback);
    }

    /**
     * 删除群成员
     *
     * @param kickInfo
     * @param callback
     */
    public void kickGroupers(Map<String, String> kickInfo, ResultCallback<String> callback) {
        groupService.kickGroupers(kickInfo, callback);
    }

    /**
     * 转让群主
     *
     * @param info
     * @param callback
     */
    public void transferOwner(Map<String, String> info, ResultCallback<String> callback) {
        groupService.transferOwner(info, callback);
    }

    /**
     * 任命管理员
     *
     * @param info
     * @param callback
     */
    public void appointManager(Map<String, Object> info, ResultCallback<String> callback) {
        groupService.appointManager(info, callback);
    }

    /**
     * 移除管理员
     *
     * @param info
     * @param callback
     */
    public void removeManager(Map<String, Object> info, ResultCallback<String> callback) {
        groupService.removeManager(info, callback);
    }

    /**
     * 下载文件原始数据
     *
     * @param contentType
     * @param fid
     * @param callback
     */
    public void downloadFile(int contentType, String fid, ResultCallback callback) {
        // This overload goes through FileDownloader with a content type and a fid. The one taking a
        // message goes through GroupService instead.
        downloadService.download(contentType, fid, callback);
    }

    /**
     * 下载文件，指定下载方式
     *
     * @param commonMsgContent
     * @param bodyMode         是否为body方式下载
     * @param callback
     */
    public void downloadFile(CommonMsgContent commonMsgContent, boolean bodyMode,
                             ResultCallback callback) {
        groupService.downloadFile(commonMsgContent, bodyMode, callback);
    }

    //*****************************************语音*********************************

    public void initPlayer(String path, AudioPlayer.PlayerListener listener) {
        // All audio methods below share the single GroupService of this client. Recording and
        // playback state therefore belongs to that object, not to the caller.
        groupService.initPlayer(path, listener);
    }

    public void setAudioPath(String audioFilePath) {
        groupService.setAudioPath(audioFilePath);
    }

    public void startRecording(String audioFilePath, PcmRecorder.PcmRecordListener listener) {
        groupService.startRecording(audioFilePath, listener);
    }

    public void stopRecord() {
        groupService.stopRecord();
    }


    public void startPlay() {
        groupService.startPlay();
    }

    public void stopPlay() {
        groupService.stopPlay();
    }

    public void pausePlay() {
        groupService.pausePlay();
    }

    /**
     * debuggable log，env test.
     *
     * @param value
     */
    public void setDebugAble(boolean value) {
        // Both log switches are set together so the two loggers never disagree on debug output.
        LogDebug.setDebugLogging(value);
        Logging.setDebugLogging(value);
    }


    public void syncAllMsgs(SyncListener listener) {
        groupService.syncAllMsgs(listener);
    }


    public CommonMsgContent buildTextMsg(String content, String to, boolean single, int type) {
        // Same as the five-argument form with a null semanticId.
        return buildTextMsg(content, to, single, type, null);
    }

    /**
     * 创建文本消息类
     *
     * @param content 文本消息内容
     * @param to      接收者Id,可为userId或groupId,根据single判断
     * @param single  是否单聊,false则为群聊
     * @param type    消息类型
     * @return
     */
    public CommonMsgContent buildTextMsg(String content, String to, boolean single, int type, String semanticId) {
        // Analytics are recorded before the message is built, so an event is logged even if
        // building fails. Keys such as "post_ytpe" are sent exactly as written, and renaming one
        // changes the recorded event data.
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sendmsg_type", "txt");
        // type is recorded as its decimal string, e.g. 3 becomes "3".
        map.put("post_ytpe", String.valueOf(type));
        FlowerCollector.onEvent(mContext, "buildTextMsg", map);
        return MessageBuilder.buildTextMsgcontent(content, to, single, type, semanticId);
    }

    /**
     * 创建图片消息类
     *
     * @param original      原始图地址
     * @param big           大图地址
     * @param answerReceipt 是否回执
     * @param to            接收者Id,可为userId或groupId
     * @param callback      异步回调
     * @return
     */
    public CommonMsgContent buildImgMsg(String original, String big, Boolean answerReceipt, String to,
                                        BuildMsgResultCallback<CommonMsgContent> callback) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sendmsg_type", "img");
        FlowerCollector.onEvent(mContext, "buildImgMsg", map);
        // Builds through MessageBuilder, which receives callback. The returned object and the
        // callback both come from that call.
        return MessageBuilder
                .buildImgMsgContent(original, big, answerReceipt, to, callback);

    }

    /**
     * 创建音频消息类
     *
     * @param url           音频url地址
     * @param duration      音频时长
     * @param answerReceipt 是否回执
     * @param type
     * @param to            接收者Id,可为userId或groupId
     * @param callback      异步回调
     * @return
     */
    public CommonMsgContent buildAudioMsg(String url, String duration, boolean answerReceipt, int type,
                                          String to, BuildMsgResultCallback<CommonMsgContent> callback) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sendmsg_type", "audio");
        map.put("post_ytpe", String.valueOf(type));
        FlowerCollector.onEvent(mContext, "buildAudioMsg", map);
        return MessageBuilder.buildAudioMsgContent(url, duration, answerReceipt, type, to, callback);

    }

    /**
     * 创建视频消息类
     *
     * @param message
     * @param answerReceipt
     * @param to
     * @param videoImgUrl
     * @param orignalVideoUrl
     * @param callback
     * @return
     */
    public CommonMsgContent buildvideoMsg(String message, boolean answerReceipt, String to, String videoImgUrl,
                                          String orignalVideoUrl, BuildMsgResultCallback<CommonMsgContent> callback) {
        HashMap<String, String> map = new HashMap<String, String>();
        map.put("sendmsg_type", "video");
        FlowerCollector.onEvent(mContext, "buildvideoMsg", map);
        return MessageBuilder.buildVideoMsgContent(message, answerReceipt, to, videoImgUrl, orignalVideoUrl, callback);
    }

    /**
     * 发送消息体接口
     *
     * @param msgContent    已填充内容的消息类
     * @param retry_seconds 超时时间
     * @param callback      回调，(成功）错误日志
     */
    public void sendMessage(MessageContent msgContent, long retry_seconds, SendMessageCallback<String> callback) {
        // retry_seconds is passed on unchanged and is taken to be in seconds.
        groupService.sendMessage(msgContent, retry_seconds, callback);
    }

    /**
     * 发送阅读回执
     *
     * @param msgContent    消息类
     * @param retry_seconds 超时时间
     */
    public void sendReadReceipt(MessageContent msgContent, long retry_seconds) {
        // No callback is passed, so the caller gets no result for the receipt.
        groupService.sendReadReceipt(msgContent, retry_seconds);
    }


    //***********************文本语义结果解析******************************/

    /**
     * 解析文本消息后的语义结果
     *
     * @param commonMsgContent
     * @return
     * @throws JSONException
     */
    public TextMsg parse2TextMsg(CommonMsgContent commonMsgContent)
            throws JSONException {
        // Each parse method passes on the JSONException from ParseMsg when the content is not in
        // the expected JSON form.
        return ParseMsg.parse2TextMsg(commonMsgContent);
    }


    /**
     * 解析图片消息后的语义结果
     *
     * @param commonMsgContent
     * @return
     * @throws JSONException
     */
    public ImageMsg parse2ImageMsg(CommonMsgContent commonMsgContent)
            throws JSONException {
        return ParseMsg.parse2ImageMsg(commonMsgContent);
    }


    /**
     * 解析音频消息后的语义结果
     *
     * @param commonMsgContent
     * @return
     * @throws JSONException
     */
    public AudioMsg parse2AudioMsg(CommonMsgContent commonMsgContent)
            throws JSONException {
        return ParseMsg.parse2AudioMsg(commonMsgContent);
    }


    /**
     * 解析视频消息后的语义结果
     *
     * @param commonMsgContent
     * @return
     * @throws JSONException
     */
    public VideoMsg parse2VideoMsg(CommonMsgContent commonMsgContent)
            throws JSONException {
        return ParseMsg.parse2VideoMsg(commonMsgContent);
    }

    /**
     * @param commonMsgContent
     * @return
     * @throws JSONException
     */
    public PostRltVoice parse2PostVoiceRlt(CommonMsgContent commonMsgContent)
            throws JSONException {
        return ParseMsg.parse2PostVoiceRlt(commonMsgContent);
    }

    /**
     * @param commonMsgContent
     * @return
     * @throws JSONException
     */
    public PostRltText parse2PostTextRlt(CommonMsgContent commonMsgContent)
            throws JSONException {
        return ParseMsg.parse2PostTextRlt(commonMsgContent);
    }

}
