/*
 * Event-type keys for ZEventCenter. Each value equals its field name, so a dispatch that uses the
 * literal string reaches the same handlers as one that uses the constant.
 */
package com.velnolix.body.event;

/**
 * The event types that IMClientMgr handles; Unity raises them by these names.
 */
public class ZEventMgr
{
	/**
	 * UnityActivity.onCreate raises this with the activity as both arg and arg1, right after
	 * constructing IMClientMgr.
	 */
	public static final String IMClientMgr_Start = "IMClientMgr_Start";
	public static final String IMClientMgr_Login = "IMClientMgr_Login";
	public static final String IMClientMgr_CheckHasPermission = "IMClientMgr_CheckHasPermission";
	public static final String IMClientMgr_startRecording = "IMClientMgr_startRecording";
	public static final String IMClientMgr_stopRecording = "IMClientMgr_stopRecording";
	public static final String IMClientMgr_initPlayer = "IMClientMgr_initPlayer";
	public static final String IMClientMgr_startPlay = "IMClientMgr_startPlay";
	public static final String IMClientMgr_stopPlay = "IMClientMgr_stopPlay";
	public static final String IMClientMgr_pausePlay = "IMClientMgr_pausePlay";
	public static final String IMClientMgr_sendAudioMsg = "IMClientMgr_sendAudioMsg";
	public static final String IMClientMgr_DownloadMsg = "IMClientMgr_DownloadMsg";
	public static final String IMClientMgr_AddUserByGroup = "IMClientMgr_AddUserByGroup";
	public static final String IMClientMgr_RemoveUserByGroup = "IMClientMgr_RemoveUserByGroup";
	public static final String IMClientMgr_CreateGroup = "IMClientMgr_CreateGroup";
	public static final String IMClientMgr_CheckGroup = "IMClientMgr_CheckGroup";
	/**
	 * UnityActivity.onDestroy raises this with null arg and arg1, before it calls super.onDestroy.
	 */
	public static final String Override_onDestroy = "Override_onDestroy";
}
