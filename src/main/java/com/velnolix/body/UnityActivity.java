package com.velnolix.body;

import android.app.Activity;
import android.os.Bundle;

import com.velnolix.body.event.ZEvent;
import com.velnolix.body.event.ZEventCenter;
import com.velnolix.body.event.ZEventMgr;
import com.velnolix.sdk.xunfei.IMClientMgr;

/**
 * The Activity that Unity's player runs in. It starts the IM plug-in and tells it when it goes
 * away.
 */
public class UnityActivity extends Activity
{
	/** Name of the Unity object that receives the plug-in's replies. */
	public String UnitySkdCallBack = "IMClientMgr";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		new IMClientMgr();
		ZEventCenter.dispatchEvent(new ZEvent(ZEventMgr.IMClientMgr_Start, this, this));
	}

	@Override
	protected void onDestroy()
	{
		ZEventCenter.dispatchEvent(new ZEvent(ZEventMgr.Override_onDestroy, null, null));
		super.onDestroy();
	}
}
