/*
 * Passes download events to the main thread. The inner listener wraps each event in a Message
 * carrying a code from 1 to 4 and the info object, then posts it to a Handler tied to the main
 * Looper. That handler calls the matching abstract method. The handler keeps only a weak reference
 * to the callback, so queued messages do not keep it alive, and messages arriving after it has
 * been collected are dropped. Subclasses implement the four abstract methods, which run on the
 * main thread whatever thread the listener was invoked on.
 */
package com.iflytek.download;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.iflytek.download.listener.DownloadListener;
import com.iflytek.util.log.Logging;

import java.lang.ref.WeakReference;

public abstract class DownloadTaskCallBack {
    private UIHandler uiHandler;
    /**
     * Field initializers run before the constructor body, but these methods use uiHandler only
     * when invoked, and getListener can hand the listener out only after construction has set
     * uiHandler.
     */
    private DownloadListener listener = new DownloadListener() {

        @Override
        public void onAdded(DownloadObserverInfo result) {
            if (Logging.isDebugLogging()) {
                Logging.d("APP", "DownloadTaskCallBack onAdded" + result.getType());
            }
            // Codes must match handleMessage: 1 added, 2 removed, 3 status changed, 4 progress.
            uiHandler.sendMessage(uiHandler.obtainMessage(1, result));
        }

        @Override
        public void onRemoved(DownloadObserverInfo result) {
            uiHandler.sendMessage(uiHandler.obtainMessage(2, result));
        }

        @Override
        public void onStatusChanged(DownloadObserverInfo result) {
            if (Logging.isDebugLogging()) {
                Logging.d("APP", "DownloadTaskCallBack onStatusChanged" + result.getType());
            }
            uiHandler.sendMessage(uiHandler.obtainMessage(3, result));
        }

        @Override
        public void onProgress(DownloadObserverInfo result) {
            uiHandler.sendMessage(uiHandler.obtainMessage(4, result));

        }

    };

    protected DownloadTaskCallBack() {
        this.uiHandler = new UIHandler(this);
    }

    /**
     * Package-private, so only classes in this package can obtain and register the listener.
     */
    DownloadListener getListener() {
        return this.listener;
    }

    public abstract void onAdded(DownloadObserverInfo result);

    public abstract void onProgress(DownloadObserverInfo result);

    public abstract void onRemoved(DownloadObserverInfo result);

    public abstract void onStatusChanged(DownloadObserverInfo result);

    private static class UIHandler extends Handler {
        private WeakReference<DownloadTaskCallBack> callBack = null;

        public UIHandler(DownloadTaskCallBack callBack) {
            // Binding to the main Looper makes every dispatch run on the main thread, regardless
            // of which thread built the callback.
            super(Looper.getMainLooper());
            this.callBack = new WeakReference<DownloadTaskCallBack>(callBack);
        }

        @Override
        public void handleMessage(Message msg) {
            if (callBack.get() != null) {
                DownloadTaskCallBack mCallBack = callBack.get();
                DownloadObserverInfo result = (DownloadObserverInfo) msg.obj;
                // A code outside 1 to 4 is ignored.
                switch (msg.what) {
                case 1:
                    mCallBack.onAdded(result);
                    if (Logging.isDebugLogging()) {
                        Logging.d("APP", "DownloadTaskCallBack callBack.onAdded" + result.getType());
                    }
                    break;
                case 2:
                    mCallBack.onRemoved(result);
                    break;
                case 3:
                    mCallBack.onStatusChanged(result);
                    if (Logging.isDebugLogging()) {
                        Logging.d("APP", "DownloadTaskCallBack callBack.onStatusChanged" + result.getType());
                    }
                    break;
                case 4:
                    mCallBack.onProgress(result);
                    break;
                }
            }
        }

    }

}
