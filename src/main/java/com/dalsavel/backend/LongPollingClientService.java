/*
 * Runs a background polling loop while an observed lifecycle is started. ON_START launches one
 * thread that asks the API client for the long-polling URL every two seconds; on success, it
 * rebroadcasts the result's requestId from the main thread as a package-scoped
 * LongPollingObservable intent. ON_STOP sets the stop flag, cancels calls on this instance's own
 * OkHttp client, interrupts the thread and clears the reference, so a later ON_START can start a
 * fresh loop. The volatile pollThread and stopped fields are the state shared between the
 * lifecycle callbacks and the loop.
 */
package com.dalsavel.backend;

import android.content.Intent;
import android.util.Log;

import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleObserver;
import androidx.lifecycle.OnLifecycleEvent;

import com.video18.dating.R;
import com.dalsavel.app.ChocoApplication;

import java.util.concurrent.TimeUnit;

import api.ApiResult;

import okhttp3.OkHttpClient;

public class LongPollingClientService implements LifecycleObserver {

    /**
     * Built once per instance from the application's polling base URL and key, so later changes to
     * those statics are not picked up.
     */
    final String url = ChocoApplication.longPollingUrl + "get/?key=" + ChocoApplication.longPollingKey;

    private volatile Thread pollThread;
    private OkHttpClient httpClient;

    private volatile boolean stopped = false;

    public LongPollingClientService(Lifecycle lifecycle) {
        // The connect timeout comes from an integer resource read as milliseconds.
        httpClient = new OkHttpClient.Builder()
                .connectTimeout(ChocoApplication.getInstance().getResources().getInteger(R.integer.long_poling_connection_timeout), TimeUnit.MILLISECONDS)
                .build();
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_START)
    private void connect() {
        Log.i("TEST", "about to call startLongPollingClientService() " + this.toString());
        try {
            // A second ON_START while a thread is alive does nothing, so at most one loop per
            // instance runs.
            if (pollThread == null) {
                stopped = false;
                pollThread = new Thread() {
                    public void run() {
                        // Poll the server every two seconds until disconnected
                        while (!isInterrupted()) {
                            try {
                                Thread.sleep(2000);

                                ApiResult response = ChocoApplication.getInstance().getDataManager().getApiClient().requestWithStringRes(url, null, 0,
                                        R.string.err_unknown, "lp", false);

                                if (response.success) {
                                    postToMainThread(response.requestId);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                try {
                                    // An interrupt during this back-off is swallowed, which clears
                                    // the interrupt flag; the stopped check below is then what
                                    // ends the loop.
                                    Thread.sleep(500);
                                } catch (InterruptedException ignored) {
                                }
                            }
                            // Also exits once a disconnect and a new connect have replaced this
                            // thread, so an old loop never keeps polling beside the new one.
                            if (stopped || pollThread != this) {
                                break;
                            }
                        }
                    }
                };
                pollThread.start();
            }
        } catch (Exception e) {
        }
    }

    private static void broadcastData(Object s) {
        try {
            Intent broadcast = new Intent("LongPollingObservable");
            broadcast.putExtra("data", s.toString());
            // Restricts delivery to receivers in that package.
            broadcast.setPackage("com.video18.dating");
            ChocoApplication.getInstance().sendBroadcast(broadcast);
        } catch (Exception ignored) {
        }
    }

    private void postToMainThread(final Object data) {
        ChocoApplication.mainHandler.post(() -> broadcastData(data));
    }

    @OnLifecycleEvent(Lifecycle.Event.ON_STOP)
    public void disconnect() {
        try {
            Log.w("TEST", "about to call stopLongPollingClientService()");
            if (pollThread != null) {
                // Set before the interrupt so the loop still exits if the interrupt lands in a
                // swallowed sleep.
                stopped = true;
                if (httpClient != null) {
                    httpClient.dispatcher().cancelAll();
                }
                pollThread.interrupt();
                pollThread = null;
            }
        } catch (Exception e) {
        }
    }
}
