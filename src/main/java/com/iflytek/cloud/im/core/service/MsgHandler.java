/*
 * Receives packets from the long connection, parses them, updates the local database through
 * ImDatabaseService and passes results to listeners on the main thread. onMsgArrived parses the
 * JSON envelope and posts cmd, serviceType, content and the raw body in a Bundle to an
 * ArrivedMsgHandler on the main looper. That handler routes by serviceType: 1 goes to dispatchMsg,
 * 2 to parseGroupMsg and notifyGroupMsg, 3 to the AV control listener, and 4 with cmd 1 to
 * handleSystemMsg. dispatchMsg then routes by cmd to chat message, ack, read receipt,
 * other-side-read and tip handling. init and setMsgListener must both run before chat or group
 * messages arrive, because notifyMsg throws when no listener is set.
 */
package com.iflytek.cloud.im.core.service;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.iflytek.cloud.im.core.entity.RequestBuilder;
import com.iflytek.cloud.im.core.entity.protocol.HttpMessage;
import com.iflytek.cloud.im.core.exception.HttpException;
import com.iflytek.cloud.im.core.util.LogDebug;
import com.iflytek.util.notification.NetworkUtils;
import com.iflytek.cloud.im.core.util.net.HttpClient;
import com.iflytek.cloud.im.entity.msg.ACKMsg;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupMsgContent;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupNotifyKickMsg;
import com.iflytek.cloud.im.entity.msg.GroupNotifyMsg.GroupRemoveGroupMsg;
import com.iflytek.cloud.im.entity.msg.ImMessage;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.entity.msg.OtherSideReadedNotifyMsg;
import com.iflytek.cloud.im.entity.msg.ReadedReceiptMsg;
import com.iflytek.cloud.im.entity.msg.SystemMsgContent;
import com.iflytek.cloud.im.entity.msg.TipMsg;
import com.iflytek.cloud.im.listener.AvControlMsgListener;
import com.iflytek.cloud.im.listener.MsgListener;
import com.iflytek.cloud.im.listener.SendMessageCallback;
import com.iflytek.cloud.im.utils.ParseMsg;
import com.iflytek.sunflower.FlowerCollector;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 处理长连接到来的消息
 */
public class MsgHandler {
    /**
     * Each call to init replaces this instance with a new one.
     */
    private static MsgHandler   instance;
    private Handler             handler;                // 主线程
    private Context             context;                // 上下文
    private MsgListener         msgListener;            // 消息监听
    private AvControlMsgListener avControlListener;     // 消息监听

    public static MsgHandler getInstance() {
        return instance;
    }

    public static void init(Context context) {
        instance = new MsgHandler(context);
    }

    private MsgHandler(Context context) {
        LogDebug.d("IMCoreHanleMsgCore", "create IMCoreHanleMsgCore");
        this.context = context;
        initHandler();
    }

    /**
     * ack回包
     * 
     * @param ack
     */
    private void handleAck(MessageContent ack) {
        // Acts only when a send callback is waiting under this client message id. It then cancels
        // that message's ack timer through the dispatcher and reports success with the server seq
        // id. Read receipts and other-side-read notices also pass through here.
        SendMessageCallback messageCallback = ClientCommonMembers.sendCallbacks.get(ack.getCMsgID());
        if (messageCallback != null) {
            ClientCommonMembers.dispatcher.cancelByMsgId(ack.getCMsgID()); // 取消计时器
            ClientCommonMembers.notifySendSuccess(messageCallback, ack.getCMsgID(), ack.getSeqID());
        }
    }

    private boolean shouldSendErrorReceipt(CommonMsgContent content, String msgString) {
        // Only messages with receive type 1 are checked. Any other type, or a body that is not
        // valid JSON, returns false.
        if (content.getRecvType() == 1) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(msgString);
            } catch (JSONException e) {
                e.printStackTrace();
                return false;
            }

            // A missing "sendee" gives an empty string that differs from the user id. For example,
            // sendee "u2" with current user "u1" returns true, so the message is not stored and an
            // error receipt goes back instead.
            String sendee = jsonObject.optString("sendee");
            if(ClientCommonMembers.getUserId().equals(sendee)){
                return false;
            } else {
                return true;
            }
        }
        return false;
    }

    /**
     * 初始化主线程handler，用来向上传递收到的消息
     */
    private void initHandler() {
        handler = new Handler(Looper.getMainLooper());
    }

    private void sendErrorMsg(final String msgString) {
        // The HTTP post runs on its own thread because dispatchMsg runs on the main looper.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String sendee = "";
                try {
                    JSONObject jsonObject = new JSONObject(msgString);
                    sendee = jsonObject.getString("sendee");
                    // Passes 1 to the request when no network is available and 3 when one is.
                    int isOffLine = 1;
                    if (NetworkUtils.isNetworkAvailable(context)) {
                        isOffLine = 3;
                    }
                    String jsonBody = RequestBuilder.buildSystemNotifyRequest(sendee,
                            1, 2, isOffLine);
                    String response = HttpClient.post(jsonBody);
                    if (response != null) {
                        JSONObject ret = new JSONObject(response);
                        // A zero "ret" is only logged; any other result or exception is printed
                        // and dropped.
                        if (ret.getInt("ret") == 0) {
                            LogDebug.d("IMCoreHanleMsgCore", "sendErrorMsgRequest successed");
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (HttpException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * 作用：解析群消息 参数：长连接消息cmd、消息
     * 
     * @param gMsgType
     * @param msgContent
     * @return
     */
    public GroupMsgContent parseGroupMsg(String msgContent, int gMsgType) {
        GroupMsgContent groupMsgContent = ParseMsg.parse2GroupMsgContent(msgContent, gMsgType);
        // A body that does not parse returns null, and nothing is deleted or stored.
        if (groupMsgContent == null) {
            return null;
        }
        // 解析的数据正确
        groupMsgContent.setgMsgType(gMsgType); // CMD
        // New group notifications start with handle status 0 and state 3 before they are saved.
        groupMsgContent.setHandleStatus(0);
        groupMsgContent.setState(3);

        if (groupMsgContent instanceof GroupNotifyKickMsg) {
            // When the kicked member is the current user, the local conversation and group keyed
            // by the group id are removed. getKicked() must not be null here.
            if (((GroupNotifyKickMsg) groupMsgContent).getKicked().equals(ClientCommonMembers.getUserId())) {
                // 当前不用判断，删除不存在的会话或群没有影响
                ImDatabaseService.getInstance().deleteConversation(groupMsgContent.getGid());
                ImDatabaseService.getInstance().deleteGroup(groupMsgContent.getGid());
            }
        } else if (groupMsgContent instanceof GroupRemoveGroupMsg) {
            // A removed group is deleted locally whoever removed it.
            ImDatabaseService.getInstance().deleteGroup(groupMsgContent.getGid()); // 直接删除本地的群
            ImDatabaseService.getInstance().deleteConversation(groupMsgContent.getGid()); // 直接删除本地的会话
        }
        ImDatabaseService.getInstance().saveGroupMsg(groupMsgContent);// 群消息都需要保存数据库
        return groupMsgContent;
    }

    /**
     * 作用：消息分发 参数：消息的类型、消息的内容
     * 
     * @param cmd
     * @param body
     */
    public void dispatchMsg(int cmd, String body) {

        // Runs on the main looper through ArrivedMsgHandler, so the database writes and listener
        // calls below happen on the main thread.
        switch (cmd) {

        // 普通消息
        case 1: {
            LogDebug.d("IMCoreHanleMsgCore", "notifyNormalMsg: msgcontent:" + body);

            try {
                CommonMsgContent content = ParseMsg.parse2CommonContent(body);

                if (shouldSendErrorReceipt(content, body)) {
                    // 发回错误回执
                    sendErrorMsg(body);
                } else {
                    // 其他人发给当前用户消息
                    content.setState(3);
                    // The state is already 3 from the line above, so only the branch for the
                    // current user's own message changes it.
                    if (!content.getSender().equals(ClientCommonMembers.getUserId())) {
                        content.setState(3);
                    } else {
                        // 这是我发的消息被其他设备接收到，所以这时消息状态设置为已读回执
                        content.setHasRead(1);
                        content.setState(2);
                    }
                    LogDebug.d("IMCoreHanleMsgCore", "new message arriv :" + content.local2String());
                    // The message is saved before its seq id and before the listener is told, so a
                    // listener that queries the database finds it.
                    ImDatabaseService.getInstance().saveMessage(content);
                    ImDatabaseService.getInstance().saveSeqId(content, false);
                    notifyMsg(content);
                }

            } catch (JSONException e) {
                LogDebug.e("IMCoreHanleMsgCore", "notify Msg data failed");
            }

            break;
        }

        // 消息确认
        case 2: {
            // The ack state is written first, so the lookup on the next line reads the message
            // with the ack's seq id. If the lookup yields null, saveSeqId returns without writing.
            ACKMsg ackMsg = ParseMsg.parse2Ack(body);
            // 1.更新数据库消息状态为ACK
            ImDatabaseService.getInstance().updateAckStatus(ackMsg);
            // 2.设置最大的seqid
            ImDatabaseService.getInstance().saveSeqId(ImDatabaseService.getInstance().getMessage(ackMsg.getCMsgID()), false);
            handleAck(ackMsg);
            break;
        }
        // 已读回执
        case 3: {
            try {
                ReadedReceiptMsg content = ParseMsg.parse2ReadedReceiptMsg(body);
                // 更新已读回执
                if (ImDatabaseService.getInstance().updateReadSeq(content.getSender(), content.getSeqID())) {
                    LogDebug.d("IMCoreHanleMsgCore", "update read success");
                } else {
                    LogDebug.d("IMCoreHanleMsgCore", "update read fail");
                }
                // Completes a send that is still waiting on this receipt's client message id.
                handleAck(content);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        // 对方已读通知
        case 4: {
            try {
                OtherSideReadedNotifyMsg content = ParseMsg.parse2OtherSideReadedNotifyMsg(body);
                // A null parse result is skipped, without any database write or callback.
                if (content != null) {
                    ImDatabaseService.getInstance().updateDeliverSeq(content.getSender(), content.getUpdateSeqID());
                    handleAck(content);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            break;
        }
        // 提示消息
        case 5: {
            try {
                TipMsg tipMsg = ParseMsg.parse2TipMsg(body);
                // Tip types are stored shifted by 100; for example, tip type 3 is saved as 103.
                tipMsg.setTipType(tipMsg.getTipType()+100);
                ImDatabaseService.getInstance().saveMessage(tipMsg);
                notifyMsg(tipMsg);

            } catch (JSONException e1) {
                e1.printStackTrace();
            }
        }
        default:
            break;
        }
    }

    /**
     * 处理长连接收到的数据包，交给主线程分发
     * 
     * @param data
     */
    public void onMsgArrived(HttpMessage data) {
        ImMessage msgpack = null;
        try {
            // An envelope that fails to parse is logged and the packet is dropped.
            msgpack = ParseMsg.parse2MsgFromJson(data.getBody());
        } catch (JSONException e1) {
            LogDebug.e("IMCoreHanleMsgCore", "onArrived Parse msg from packge failed", e1);
            e1.printStackTrace();
            return;
        }

        try {
            int cmd = msgpack.getCmd();
            int serviceType = msgpack.getServiceType();
            String msgContent = msgpack.getContent();
            // Packets with empty content are dropped before anything is posted.
            if (TextUtils.isEmpty(msgContent)) {
                return;
            }

            // A fresh handler bound to the main looper is made for each packet. Messages posted to
            // it are handled in queue order on the main thread.
            ArrivedMsgHandler arrivedMsgHandler = new ArrivedMsgHandler(Looper.getMainLooper());
            Bundle bundle = new Bundle();
            Message message = arrivedMsgHandler.obtainMessage();
            bundle.putString("content", msgContent);
            bundle.putInt("cmd", cmd);
            bundle.putInt("serviceType", serviceType);
            bundle.putString("body", data.getBody());
            message.setData(bundle);
            message.sendToTarget();
            // Records an analytics event tagged with the packet's cmd and serviceType after the
            // message is queued. Any exception in this block is printed and swallowed.
            HashMap<String,String> hashMap=new HashMap<String, String>();
            hashMap.put("msg_arrive_cmd", String.valueOf(cmd));
            hashMap.put("msg_arrive_stype", String.valueOf(serviceType));
            FlowerCollector.onEvent(context, "msg_arrive", hashMap);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 
     * 作用：在主线程通知上层群消息
     * 
     * @param gContent
     */
    public void notifyGroupMsg(final GroupMsgContent gContent) {
        // Throws when no message listener has been set; otherwise the listener runs on the main
        // thread.
        if (msgListener == null) {
            LogDebug.e("IMCoreHanleMsgCore", "mMsgReceiveListener 为null---->");
            throw new NullPointerException("消息监听器为空");
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    msgListener.onMsg(gContent);
                }
            });
        }
    }

    public void notifyMsg(final MessageContent content) {
        if (msgListener == null) {
            LogDebug.e("IMCoreHanleMsgCore", "mMsgReceiveListener 为null---->");
            throw new NullPointerException("消息监听器为空");
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    msgListener.onMsg(content);
                }
            });
        }
    }
    
    /**
     * 设置Audiovideo-control 消息的回调
     * @param avControlListener
     */
    public void setAvControlListener(AvControlMsgListener avControlListener) {
        // A null argument is only logged and leaves any earlier listener in place.
        if (avControlListener == null) {
            LogDebug.i("IMCoreHanleMsgCore", "avcontrol msg listener was null");
        } else {
            this.avControlListener = avControlListener;
        }
    }

    /**
     * 
     * 作用：设置消息接收监听 参数：监听
     * 
     * @param messageReceiveListener
     */
    public void setMsgListener(MsgListener messageReceiveListener) {
        if (messageReceiveListener == null) {
            // Rejects null so that notifyMsg and notifyGroupMsg never post with a missing
            // listener.
            throw new NullPointerException("长连接的消息监听不能为空");
        } else {
            this.msgListener = messageReceiveListener;
        }

    }

    public void notifyAvControl(final String msg) {
        // Dropped when no AV control listener has been set.
        if (avControlListener == null) {
            LogDebug.i("IMCoreHanleMsgCore", "AVcontrol 消息监听器为空");
            return;
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                avControlListener.onMsg(msg);
            }
        });
    }
    
    public void handleSystemMsg (String body) {
        try {
            SystemMsgContent sysContent = ParseMsg.parse2SystemMsgContent(body);
            // A system message is passed on only when its receiver is the current user id.
            if (ClientCommonMembers.getUserId().equals(sysContent.getReceiver())) {
                notifyMsg(sysContent);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    
    private class ArrivedMsgHandler extends Handler {

        public ArrivedMsgHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            int serviceType = bundle.getInt("serviceType");
            String content = bundle.getString("content");
            int cmd = bundle.getInt("cmd");
            // Bundle.getInt returns 0 for a missing key, so a packet with cmd 0, serviceType 0 or
            // empty content is dropped here.
            if (cmd == 0 || serviceType == 0 || TextUtils.isEmpty(content)) {
                return;
            }
            switch (serviceType) {
            case 1:
                MsgHandler.getInstance().dispatchMsg(cmd, content);
                break;
            case 2:
                GroupMsgContent gContent = MsgHandler.getInstance().parseGroupMsg(content, cmd);

                if (gContent != null) {
                    MsgHandler.getInstance().notifyGroupMsg(gContent);
                    // The group notification's seq id is stored under the group key only after
                    // listeners have been notified.
                    ImDatabaseService.getInstance().saveSeqId(gContent, true);
                }
                break;
            case 3:
                // AV control receives the whole raw packet body rather than the extracted content.
                String input = bundle.getString("body");
                if (!TextUtils.isEmpty(input)) {
                    MsgHandler.getInstance().notifyAvControl(input);
                }
                break;
            case 4:
                // Only cmd 1 is handled for serviceType 4. Other cmds, and serviceTypes outside 1
                // to 4, are ignored.
                if (cmd == 1) { // 普通的系统消息
                    MsgHandler.getInstance().handleSystemMsg(content);
                }
                break;
            }

        }

    }

}
