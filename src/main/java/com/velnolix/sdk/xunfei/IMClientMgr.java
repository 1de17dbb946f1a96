/*
 * Bridges a Unity game to the IMClient messaging SDK. Each private ZEventDispatch field handles
 * one ZEventCenter event: it unpacks the arg, arg1 or args payload, calls IMClient.getInstance(),
 * and reports results back through UnityPlayer.UnitySendMessage to the object named by
 * mainActivity.UnitySkdCallBack. The Start event must come first, because it creates the IMClient
 * instance and stores mContext and mainActivity, which the later callbacks read. Incoming messages
 * are cached in messageContentMap by sequence id until a DownloadMsg event fetches their file and
 * drops them. Group events compare the user's memberships with getGroupList or searchGroup, then
 * call joinToGroup, createGroup or exitFromGroup.
 */
package com.velnolix.sdk.xunfei;

import android.content.Context;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import com.iflytek.cloud.im.IMClient;
import com.iflytek.cloud.im.entity.DownloadInfo;
import com.iflytek.cloud.im.entity.User;
import com.iflytek.cloud.im.entity.group.Group;
import com.iflytek.cloud.im.entity.msg.CommonMsgContent;
import com.iflytek.cloud.im.entity.msg.MessageContent;
import com.iflytek.cloud.im.listener.BuildMsgResultCallback;
import com.iflytek.cloud.im.listener.MsgListener;
import com.iflytek.cloud.im.listener.ResultCallback;
import com.iflytek.cloud.im.listener.SendMessageCallback;
import com.iflytek.cloud.im.record.AudioPlayer;
import com.iflytek.cloud.im.record.PcmRecorder;
import com.velnolix.body.UnityActivity;
import com.velnolix.body.event.ZEvent;
import com.velnolix.body.event.ZEventCenter;
import com.velnolix.body.event.ZEventDispatch;
import com.velnolix.body.event.ZEventMgr;
import com.unity3d.player.UnityPlayer;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IMClientMgr
{	
	/**
	 * Recording settings used only by the permission probe: microphone input, 44100 Hz, stereo and
	 * 16-bit PCM. They are public static, so changing one affects every instance.
	 */
	public static int audioSource = MediaRecorder.AudioSource.MIC;   
    public static int sampleRateInHz = 44100;   
    public static int channelConfig = AudioFormat.CHANNEL_IN_STEREO;
    public static int audioFormat = AudioFormat.ENCODING_PCM_16BIT; 
    /**
     * Recomputed from AudioRecord.getMinBufferSize by each permission probe; 0 is only its
     * starting value.
     */
    public static int bufferSizeInBytes = 0;
	
	/**
	 * Both are set by the Start event. Every Unity callback reads mainActivity.UnitySkdCallBack,
	 * so events handled before Start have no target to report to.
	 */
	private Context mContext = null;
	private UnityActivity mainActivity = null;
		
	/**
	 * The constructor binds this to Override_onDestroy. The host's destroy event therefore
	 * unregisters every handler of this object, including this one.
	 */
	private ZEventDispatch OnDestory_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			OnDestory();
		}
	};
	
	/**
	 * Tests microphone access by briefly opening a real AudioRecord session rather than by
	 * querying permissions. Unity receives "1" if the recorder reached RECORDSTATE_RECORDING and
	 * "0" otherwise.
	 */
	private ZEventDispatch CheckHasPermission_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{			
			
			bufferSizeInBytes = 0;   
			// Sizes the buffer to the smallest the device accepts for these settings. Nothing is
			// read from the recorder, so no larger buffer is needed.
			bufferSizeInBytes = AudioRecord.getMinBufferSize(
					sampleRateInHz, channelConfig,
					audioFormat);   

            AudioRecord audioRecord = new AudioRecord(audioSource,  
					                    sampleRateInHz, channelConfig,  
					                    audioFormat, bufferSizeInBytes);  

			// 开始录音
			
			boolean isRecording = false;
			// startRecording throws IllegalStateException when the recorder did not initialize.
			// The exception is caught so the state check below still runs and reports "0".
			try
			{
		        //开始录音
		        audioRecord.startRecording();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			
			// The state is read after the start attempt, so a denied or busy microphone leaves the
			// recorder stopped and gives false.
			isRecording = audioRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING;			
			// Stop is attempted even after a failed start. Its IllegalStateException is swallowed
			// so that release below always runs.
			try
			{
				//停止录音
				audioRecord.stop();
			}
			catch (IllegalStateException e)
			{
				e.printStackTrace();
			}
			// Releasing frees the native recorder before the result is sent, so the probe does not
			// keep the microphone open.
			audioRecord.release();
			audioRecord = null;
			
			System.out.println("isHasPermission======" + (isRecording));
			
			UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnCheckHasPermissionIMClient", isRecording?"1":"0");	                
		}		
	};
    /**
     * Holds received messages keyed by sequence id. The MsgListener fills it, DownloadMsg reads
     * and removes entries one at a time, and each login clears it.
     */
    private Map<Long, MessageContent> messageContentMap = new HashMap<>();

	/**
	 * arg must be a Context and arg1 a UnityActivity; other types throw ClassCastException. The
	 * SDK instance is created here, so the other handlers call getInstance only after this event.
	 */
	private ZEventDispatch Start_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			System.out.println("=================StartActivityHelp_ZEvent");

			mContext = (Context) zEvent.arg;
			mainActivity = (UnityActivity) zEvent.arg1;
			
            IMClient.createInstance(mContext);
            
            // One listener is registered per Start event. Each incoming message is stored so that
            // Unity can later ask for its download by the id sent below.
            IMClient.getInstance().regMsgListener(new MsgListener()
            {  
            @Override
                public void onMsg(MessageContent msg)
                {
                	Long mes = msg.getSeqID();
                	// The remove has no effect on the result, because put replaces any entry with
                	// the same key. A repeated sequence id keeps only the newest message.
                	if (messageContentMap.containsKey(mes))
                	{
                		messageContentMap.remove(mes);
					}
                	messageContentMap.put(mes, msg);
                	
                	// Unity receives only the sequence id as text. It must send the same text back
                	// as args[1] of DownloadMsg, where Long.parseLong turns it into the map key
                	// again.
                	UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnReceiveMessageIMClient",mes.toString());
                	System.out.println("=================收到消息后，对消息的处理========" + msg.getCMsgID() + "    " + mes + "     "+ messageContentMap.size());

                }
            });
		}
	};	
	/**
	 * args holds five strings in order: user id, name, platform id, extend and token. The cache is
	 * cleared first, so messages received before this login can no longer be downloaded.
	 */
	private ZEventDispatch Login_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			messageContentMap.clear();
			String userId = (String) zEvent.args[0];
			String name = (String) zEvent.args[1];
			String platformId = (String) zEvent.args[2];
			String extend = (String) zEvent.args[3];
			String token = (String) zEvent.args[4];
		
			System.out.println("==========开始登陆");

            User mUser = new User(userId, name, platformId, extend);
            // A failed login is only printed, and Unity receives no callback in that case.
            IMClient.getInstance().login(mUser, true, token, new ResultCallback<String>()
            {
                @Override
                public void onError(int code) {
                    //登录失败：code 错误码
                	System.out.println("登陆失败：code ："+code);
                }
                
                @Override
                public void onSuccess(String result) {

                	// The callback text is the SDK result followed by fixed text, not a bare
                	// value.
                	UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnLoginSuccessIMClient",result + "     登陆成功！");
                	System.out.println(result + "     登陆成功！");
                }
            });		
		}
	};
	/**
	 * arg is passed to setAudioPath and arg1 names the voice. The path is set on every start,
	 * before startRecording is called.
	 */
	private ZEventDispatch StartRecording_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			String path = (String) zEvent.arg;			
			String voiceName = (String) zEvent.arg1;
			IMClient.getInstance().setAudioPath(path);
			IMClient.getInstance().startRecording(voiceName, new PcmRecorder.PcmRecordListener()
			{
				
				@Override
				public void onRecordStarted(boolean success)
				{
					// Unity receives "1" or "0" for the start result, and later the finished file
					// path from onRecordFinished.
					UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnRecordStartedIMClient", success?"1":"0");
				}

				@Override
				public void onRecordFinished(String path)
				{
					UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnRecordFinishedIMClient", path);
				}

				// Buffer length and volume updates are dropped, so Unity gets no level data.
				@Override
				public void onRecordBuffer(int length, double volume)
				{										
					
				}
				
				// Recording errors are only logged, and Unity gets no callback for them.
				@Override
				public void onError(int errorCode)
				{
					System.out.println("录制错误,错误码："+ errorCode);
				}
			});
		}
	};
	/**
	 * The event's arguments are ignored; only the SDK recording state decides what stops.
	 */
	private ZEventDispatch StopRecording_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			IMClient.getInstance().stopRecord();
		}
	};
	/**
	 * arg names the voice to load. The start, stop and pause events below pass no voice name of
	 * their own, so they act on whatever this call set up.
	 */
	private ZEventDispatch InitPlayer_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			String voiceName = (String) zEvent.arg;
			IMClient.getInstance().initPlayer(voiceName, new AudioPlayer.PlayerListener()
			{						
				@Override
				public void onStop()
				{
					// Stop, start and pause each send Unity a fixed text; only the method name
					// tells Unity which one happened.
					UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnRecordingPlayStopIMClient", "停止回调");
                    
				}							
				@Override
				public void onStart()
				{
					UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnRecordingPlayStartIMClient", "开始回调");
				}					
				@Override
				public void onPause()
				{
					UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnRecordingPlayPauseIMClient", "暂停回调");
					
				}
				
				// Player errors are only logged.
				@Override
				public void onError(int errorCode)
				{
					System.out.println("初始化播放 错误  code:"+errorCode);
				}

				// Completion sends nothing to Unity.
				@Override
				public void onCompleted()
				{
					
					
				}
			});
		}
	};
	private ZEventDispatch StartPlay_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			IMClient.getInstance().startPlay();
		}
	};
	private ZEventDispatch StopPlay_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			IMClient.getInstance().stopPlay();
		}
	};
	private ZEventDispatch PausePlay_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			IMClient.getInstance().pausePlay();
		}
	};
	/**
	 * args[2] and args[3] must be integer text, or Integer.parseInt throws NumberFormatException
	 * before any SDK call. args[0], args[1] and args[4] are passed through unchanged.
	 */
	private ZEventDispatch SendUpAudioMsg_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			String userId = (String) zEvent.args[0];
			String msgId = (String) zEvent.args[1];
			String isGroup = (String) zEvent.args[2];
			String isPlainText = (String) zEvent.args[3];
			String targetInfo = (String) zEvent.args[4];
			
			System.out.println("======name:" +userId +"   path:"+ msgId + "   isGroup:"+ isGroup + "    state:"+ isPlainText + "    extend:"+ targetInfo);
            // The group flag is true only for the value 1. For example, "1" gives true, while "0"
            // or "2" gives false.
            IMClient.getInstance().buildAudioMsg(userId, msgId, (Integer.parseInt(isGroup)==1)?true:false, Integer.parseInt(isPlainText), targetInfo, new BuildMsgResultCallback<CommonMsgContent>() {
                @Override
                public void onError(Object obj, int resultCode)
                {
                	System.out.println(obj +"语音消息架构失败，错误码："+resultCode);
                	UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack,"OnBuildAudioMsgErrorIMClient", "语音消息架构失败，错误码："+resultCode);
                }
                
                @Override
                public void onSuccess(CommonMsgContent msg) {
                	System.out.println("构建消息成功，msg--消息");
                	// A built message is sent at once with a 60000 ms timeout. Unity then hears
                	// either OnSendMessageSuccessIMClient or an error text.
                	SendUpMessage(msg, 60000);
                }
            });
		}
	};
	/**
	 * Only args[1] and args[4] affect the result; the other arguments are only printed. args[1]
	 * must be the id text from OnReceiveMessageIMClient, such as "12345", because other text makes
	 * Long.parseLong throw.
	 */
	private ZEventDispatch DownloadMsg_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			String userId = (String) zEvent.args[0];
			String msgId = (String) zEvent.args[1];
			String isGroup = (String) zEvent.args[2];
			String isPlainText = (String) zEvent.args[3];
			String targetInfo = (String) zEvent.args[4];
			
			System.out.println("======name:" +userId +"   msg:"+ msgId + "   isGroup:"+ isGroup + "    state:"+ isPlainText + "    extend:"+ targetInfo + "    "+ messageContentMap.size());
			for (Long key : messageContentMap.keySet())
            {
	            System.out.println("Key = " + key);
            }
			Long key = Long.parseLong(msgId);

			if (messageContentMap.containsKey(key))
			{
				// The cached message must be a CommonMsgContent; any other MessageContent type
				// throws ClassCastException on this cast.
				IMClient.getInstance().downloadFile((CommonMsgContent) messageContentMap.get(key), false,new ResultCallback()
				{
					@Override
					public void onSuccess(Object result)
					{
						// Unity receives the downloaded file path, then ";", then the args[4] text
						// unchanged, so it can match each file to its request.
						DownloadInfo info = new DownloadInfo(result);
						String downMsg = info.getFilePath();
						UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnDownloadMsgIMClient", downMsg + ";" + targetInfo);	                
					}
					
					@Override
					public void onError(int errorCode)
					{
						System.out.println("下载失败，错误码："+ errorCode);
						UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack,"OnBuildAudioMsgErrorIMClient", "下载失败，错误码："+errorCode);
					}
				});					
				// The entry is removed when the download starts, not when it succeeds. Each
				// received message can therefore be requested only once, and a second request, or
				// one after a failed download, gets the not-received error text.
				messageContentMap.remove(key);

			}
			else
			{
				//消息不存在
				UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack,"OnBuildAudioMsgErrorIMClient", "玩家没有收到该条语音！" + msgId);

			}
		}
	};
	/**
	 * args[0] is the group id and args[1] is integer text. Both are echoed to Unity as "gid;type"
	 * once the user is a member.
	 */
	private ZEventDispatch AddUserByGroup_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			String groupId = (String) zEvent.args[0];
			int type = Integer.parseInt(zEvent.args[1].toString());
			System.out.println("======groupName:"+ groupId);
			AddUserByGroup(groupId,type);
		}
	};
	/**
	 * args[0] is the gid to leave. Success is only logged, and only a failure reaches Unity.
	 */
	private ZEventDispatch RemoveUserByGroup_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			String groupId = (String) zEvent.args[0];
			System.out.println("=====groupID:"+ groupId);
			exitGroup(groupId);
		}
	};
	/**
	 * args holds the integer text returned to Unity on creation, the group name, the group type
	 * and a message. The group is created only when no search result has exactly this name.
	 */
	private ZEventDispatch CreateGroup_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			final int type = Integer.parseInt(zEvent.args[0].toString());
			final String groupName = zEvent.args[1].toString();
			final String mGroupType = (String) zEvent.args[2];
			final String message = (String) zEvent.args[3];
			
			IMClient.getInstance().searchGroup(groupName, new ResultCallback<List<Group>>() {
				@Override
				public void onSuccess(List<Group> groupList) {
                    //获取群列表成功
					System.out.println("全服查询群组成功");

					boolean isHasGroup = false;
                    for (int i = 0; i < groupList.size(); i++)
                    {
                    	System.out.println("AddUserByGroup 群名称："+ groupList.get(i).getgName() + "    " + groupList.get(i).getGid());
                    	if (groupList.get(i).getgName() == groupName || groupList.get(i).getgName().equals(groupName))
                    	{
                    		isHasGroup = true;
                    		 // A match found by search reports only the gid. A fresh createGroup
                    		 // instead reports "gid;type", so Unity receives two formats from the
                    		 // same event.
                    		 UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnCreateGroupSuccessIMClient", groupList.get(i).getGid());
                             break;
                    	}
                    }
                    if (!isHasGroup)
                    {
                        createGroup(type,groupName,mGroupType,message);

					}
				}
				
				@Override
				public void onError(int errCode) {
					//获取群列表失败
					
					System.out.println("全服查询群组失败！错误码："+errCode);
					UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack,"OnBuildAudioMsgErrorIMClient", "全服查询群组失败！错误码："+errCode);
					
					// A failed search still tries to create the group, so Unity may get both an
					// error text and a creation success.
					createGroup(type, groupName, mGroupType, message);
				}
			});
		}

		

		
	};
	/**
	 * args[0] lists the wanted groups as "gid_type;gid_type". Every entry must contain "_"
	 * followed by integer text, or the split and parse fail inside the callback. An empty string
	 * lists no group.
	 */
	private ZEventDispatch CheckGroup_ZEvent = new ZEventDispatch()
	{
		@Override
		public void Changed(ZEvent zEvent)
		{
			String mRoomid = (String) zEvent.args[0];
			// Splitting "" on ";" would give one empty entry, which would fail at info[1]. The
			// guard turns an empty list into no entries, so every current group is then left.
			final String[] GroupIds = mRoomid.isEmpty() ? new String[0] : mRoomid.split(";");	  	   

            // Makes the memberships equal the list. Each listed gid missing from getGroupList is
            // joined, and each current group not listed is exited. For example, list "a_1;b_2"
            // with current groups b and c joins a with 1, keeps b and exits c.
            IMClient.getInstance().getGroupList(new ResultCallback<List<Group>>() {
                @Override
                public void onSuccess(List<Group> groupList) {
                    //获取群列表成功
                    for (int i = 0; i < GroupIds.length; i++)
					{
						String[] info = GroupIds[i].split("_");
						boolean isEnter = IsExistGroup(groupList, info[0]);
						if (!isEnter)
                        {
							AddUser(info[0], Integer.parseInt(info[1]));
                        }
					}
					
                    for (int i = 0; i < groupList.size(); i++)
                    {
						System.out.println(groupList.get(i).getGid()+"======" +IsExistGroup(groupList.get(i), GroupIds));

						if (!IsExistGroup(groupList.get(i), GroupIds))
                        {
                            // Exits are started without waiting for the joins above to finish.
                            exitGroup(groupList.get(i).getGid());
                        }
                    }
                }
                
                @Override
                public void onError(int errCode) {
                    //获取群列表失败
                
                    System.out.println("获取用户群组信息失败："+errCode);
                    UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack,"OnBuildAudioMsgErrorIMClient", "获取用户群组信息失败："+errCode);

                }
            });
		}
	};
	
	/**
	 * On a successful join Unity gets "gid;need". AddUserByGroup sends the same text when the user
	 * is already a member, so both cases look alike to Unity.
	 */
	private void  AddUser(final String mGid,final int mNeed)
	{
		System.out.println("用户不存在群组加入....." + mGid);
        Map<String, String> param = new HashMap<String, String>();
        param.put("gid", mGid);
        IMClient.getInstance().joinToGroup(param, new ResultCallback<String>()
        {
                @Override
                public void onSuccess(String result) {
                    System.out.println("添加群成员成功！" + result);
                
                    UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnAddUserByGroupSuccessIMClient", mGid + ";" + mNeed);
                }
                
                @Override
                public void onError(int errorCode) {
                    System.out.println("添加群成员失败:"+errorCode);
                    UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack,"OnBuildAudioMsgErrorIMClient", "添加群成员失败:"+errorCode);

                }
        });
	}
	//判断是否已在群组中，不在则加入
	private void AddUserByGroup(final String mGid,final int mNeed)
	{
		IMClient.getInstance().getGroupList(new ResultCallback<List<Group>>() {
			
			@Override
			public void onSuccess(List<Group> groupList) {
                //获取群列表成功
                boolean isEnter = false;
                // The loop does not stop at a match. The result is the same either way, and every
                // group is printed.
                for (int i = 0; i < groupList.size(); i++)
				{
					System.out.println("********"+groupList.get(i).getGid() +"     "+ groupList.get(i).getgName());
					if (groupList.get(i).getGid() == mGid || groupList.get(i).getGid().equals(mGid))
                    {
						isEnter = true;
                    }
				}
				if (!isEnter)
                {
                    AddUser(mGid,mNeed);
                }
                else
                {
					System.out.println("用户存在群组....." + mGid +"    ");
					UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnAddUserByGroupSuccessIMClient", mGid+ ";" + mNeed);
                }           
            }
            
            @Override
            public void onError(int errCode) {
                //获取群列表失败
                
                System.out.println("获取用户群组信息失败："+errCode);
                UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack,"OnBuildAudioMsgErrorIMClient", "获取用户群组信息失败："+errCode);
            }
		});
	}

	/**
	 * Returns true if any entry's text before its first "_" equals the group's gid; an entry
	 * without "_" is compared whole. For ["a_1","b_2"] and gid "b" the result is true.
	 */
	private boolean IsExistGroup(Group group, String[] ex)
	{
		boolean isEnter = false;
		for (int i = 0; i < ex.length; i++)
		{
			String[] info = ex[i].split("_");
			if (info[0] == group.getGid() || group.getGid().equals(info[0]))
			{
				isEnter = true;
				break;
			}
		}
		return isEnter;
	}
	/**
	 * Linear search by exact gid; an empty list gives false.
	 */
	private boolean IsExistGroup(List<Group> groupList,String gid)
	{
		boolean isEnter = false;
		for (int i = 0; i < groupList.size(); i++)
		{
			if (groupList.get(i).getGid() == gid || groupList.get(i).getGid().equals(gid))
			{
				isEnter = true;
				break;
			}
		}
		return isEnter;
	}
	
	/**
	 * On success Unity gets "localId_serverId". On failure it gets an error text holding the local
	 * id and the code.
	 */
	private void SendUpMessage(CommonMsgContent msg,long timeOut)
	{
        IMClient.getInstance().sendMessage(msg, timeOut, new SendMessageCallback<String>() {

            @Override
            public void onSuccess(String localId, long ServerId) {
                //发送成功！
                //localId：消息在本地唯一性标志 ServerId：消息在服务端的唯一性标志
            	System.out.println("语音发送成功!   消息在本地唯一性标志:" + localId +"\n 消息在服务端的唯一性标志："+ ServerId);
            	UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnSendMessageSuccessIMClient",localId + "_"+ServerId);
            }

            @Override
            public void onFaile(String localId, int error) {
                //发送失败，
                //localId:消息在本地唯一性标志 error：错误码
            	System.out.println("语音发送失败" + localId +"\n coed码："+error);
            	UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack,"OnBuildAudioMsgErrorIMClient", "语音发送失败" + localId +"\t coed码："+error);
            }
        });
	}
	
	/**
	 * Builds the gname, type and msg parameter map. On success the SDK result is the new gid, and
	 * Unity gets "gid;need".
	 */
	private void createGroup(final int mNeed,final String mGroupName,final String mGroupType,String mGroupMessage)
	{
        Map<String, String> param = new HashMap<String,String>();
        System.out.println("groupName:" +mGroupName + "    mGroupType:" + mGroupType);
        param.put("gname", mGroupName);
        param.put("type", mGroupType);
        param.put("msg", mGroupMessage);
        
		IMClient.getInstance().createGroup(param, new ResultCallback<String>() {

			@Override
			public void onSuccess(String result) {
				//创建成功同result是群gid
				System.out.println("群组创建成功！"+ result +"      "+mGroupName);
				UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack, "OnCreateGroupSuccessIMClient", result + ";" + mNeed);
			}
			
			@Override
			public void onError(int errCode) {
				//创建失败
				System.out.println("群组创建失败！错误码："+errCode);
				UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack,"OnBuildAudioMsgErrorIMClient", "群组创建失败！错误码："+errCode);
			}
		});
	}
	
	/**
	 * Leaves the group; only a failure is reported to Unity.
	 */
	private void exitGroup(final String gid) {
        Map<String, String> param = new HashMap<String, String>();

        param.put("gid", gid);
        IMClient.getInstance().exitFromGroup(param, new ResultCallback<String>() {
            @Override
            public void onSuccess(String s) {

            	System.out.println("退出群组成功,"+s);
            }

            @Override
            public void onError(int errCode) {
            	System.out.println("退出群组失败, 错误码："+errCode);
            	UnityPlayer.UnitySendMessage(mainActivity.UnitySkdCallBack,"OnBuildAudioMsgErrorIMClient", "退出群组失败！错误码："+errCode);
            }
        });
    }
    
	
	/**
	 * Registers each handler as soon as the object is built, so an instance answers its events
	 * until OnDestory runs.
	 */
	public IMClientMgr()
	{
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_Start, Start_ZEvent);

		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_Login, Login_ZEvent);
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_startRecording, StartRecording_ZEvent);
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_CheckHasPermission, CheckHasPermission_ZEvent);
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_stopRecording, StopRecording_ZEvent);
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_initPlayer, InitPlayer_ZEvent);
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_startPlay, StartPlay_ZEvent);
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_stopPlay, StopPlay_ZEvent);
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_pausePlay, PausePlay_ZEvent);
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_sendAudioMsg, SendUpAudioMsg_ZEvent);
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_DownloadMsg, DownloadMsg_ZEvent);
		
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_AddUserByGroup, AddUserByGroup_ZEvent);
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_RemoveUserByGroup, RemoveUserByGroup_ZEvent);
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_CreateGroup, CreateGroup_ZEvent);
		ZEventCenter.addStateListener(ZEventMgr.IMClientMgr_CheckGroup, CheckGroup_ZEvent);
			
		ZEventCenter.addStateListener(ZEventMgr.Override_onDestroy, OnDestory_ZEvent);

		

	}

    
    

	/**
	 * Removes the same listeners the constructor added, pairing each event key with the same
	 * field. A handler added in one place needs the matching line in the other. Cached messages
	 * and the IMClient instance are left as they are.
	 */
	public void OnDestory()
	{
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_Start, Start_ZEvent);

		
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_Login, Login_ZEvent);
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_startRecording, StartRecording_ZEvent);
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_CheckHasPermission, CheckHasPermission_ZEvent);
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_stopRecording, StopRecording_ZEvent);
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_initPlayer, InitPlayer_ZEvent);
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_startPlay, StartPlay_ZEvent);
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_stopPlay, StopPlay_ZEvent);
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_pausePlay, PausePlay_ZEvent);
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_sendAudioMsg, SendUpAudioMsg_ZEvent);
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_DownloadMsg, DownloadMsg_ZEvent);
		
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_AddUserByGroup, AddUserByGroup_ZEvent);
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_RemoveUserByGroup, RemoveUserByGroup_ZEvent);
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_CreateGroup, CreateGroup_ZEvent);
		ZEventCenter.removeStateListener(ZEventMgr.IMClientMgr_CheckGroup, CheckGroup_ZEvent);
		
		ZEventCenter.removeStateListener(ZEventMgr.Override_onDestroy, OnDestory_ZEvent);

		
	}

}
