/*
 * Android service that watches connectivity broadcasts and tells one static listener when the
 * network comes back. A receiver registered in onCreate checks the active network on each
 * broadcast. The first CONNECTED state seen after creation is only recorded, and every later one
 * calls the listener. Binding is not supported.
 */
package com.iflytek.cloud.im.core.service;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.IBinder;

import com.iflytek.cloud.im.core.util.LogDebug;

import java.io.Serializable;

public class NetWorkStateMonitor extends Service {
	
	/**
	 * 提供网络恢复的接口
	 */
	public static interface NetworkChangeListener extends Serializable{
		/**
		 * 网络恢复时
		 */
		public void onNetworkConnected();
	}

	/**
	 * Static, so it is shared by every instance and set apart from the service's lifecycle. It may
	 * be null, in which case reconnects go unreported.
	 */
	private static NetworkChangeListener listener;

	public static void setListener(NetworkChangeListener listener) {
		NetWorkStateMonitor.listener = listener;
	}

	private boolean firstConnect;
	private NetworkChangeReceiver receiver;

	@Override
	public IBinder onBind(Intent intent) {
		 return null;
	}
	
	@Override  
    public void onCreate() {  
        super.onCreate();  
        firstConnect = true;
        receiver = new NetworkChangeReceiver();  
        IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");  
        registerReceiver(receiver, filter);  
    }
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * Unregister failures are logged, not thrown, before delegating to the platform stopService.
	 */
	@Override
	public boolean stopService(Intent name) {
		try {
			unregisterReceiver(receiver);
		} catch (Exception e) {
			LogDebug.e("NetWorkStateMonitor", "unRegisterReceiver fail " + e);
		}
		return super.stopService(name);
	}

	@Override
	public void onDestroy() {
		unregisterReceiver(receiver);
		super.onDestroy();
	}

	/**
	 * 使用广播接收器，检测网络状态的变化
	 */
	class NetworkChangeReceiver extends BroadcastReceiver {  
        @Override  
        public void onReceive(final Context context, final Intent intent) {
            ConnectivityManager connectMgr = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
            if (connectMgr != null) {
            	NetworkInfo mNetworkInfo = connectMgr.getActiveNetworkInfo();
            	// No active network is only logged and does not reset firstConnect.
            	if (mNetworkInfo == null) {
            		LogDebug.w("NetWorkChange", "network breaked");
            	} else {
            		if (NetworkInfo.State.CONNECTED == mNetworkInfo.getState()) {
            			LogDebug.d("NetWorkChange", "network connected");
						// firstConnect turns false only on a CONNECTED state, so broadcasts
						// without a connection before then keep the first reconnect silent.
						if (!firstConnect && listener != null) {
							listener.onNetworkConnected();
						}
						firstConnect = false;
            		}
            	}
            }
        }
    }
}
