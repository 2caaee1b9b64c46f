package com.tellerel.sdk2;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs one request off the main thread. onStart and onPrepare run on the calling thread,
 * doInBackground on a new thread, and onResult gets its return value back on the main thread, so
 * callbacks may touch views.
 */
public class RequestTask {

    private TaskCallback callback;

    public void setCallback(TaskCallback callback) {
        this.callback = callback;
    }

    public void execute() {
        final int id = 0;
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        callback.onStart(id);
        callback.onPrepare(id, null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Object result = callback.doInBackground(id, null);
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(id, result);
                    }
                });
            }
        }).start();
    }

    public interface TaskCallback {

        void onStart(int id);

        void onPrepare(int id, Object result);

        void onProgress(int id, Object... progress);

        Object doInBackground(int id, Object result);

        void onResult(int id, Object result);
    }
}
