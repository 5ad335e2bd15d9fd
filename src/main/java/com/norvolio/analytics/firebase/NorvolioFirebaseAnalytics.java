/*
 * Sends a GET request to the given URL on a new background thread, so the caller never waits on
 * the network. The outcome goes only to the log, as the response code or the caught exception.
 */
package com.norvolio.analytics.firebase;

import android.app.NotificationManager;

import com.norvolio.utils.LogUtil;

import java.net.HttpURLConnection;
import java.net.URL;

public class NorvolioFirebaseAnalytics {
    public static NotificationManager notificationManager;

    private static String TAG = NorvolioFirebaseAnalytics.class.getSimpleName();

    public static void sendHttpMsg(final String url) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(10000);
                    // getResponseCode is what actually connects and sends the request, so the two
                    // 10-second limits above bound this call.
                    LogUtil.i(TAG, "sendHttpMsg " + url + " : " + connection.getResponseCode());
                    connection.disconnect();
                } catch (Exception e) {
                    LogUtil.e(TAG, "sendHttpMsg failed " + url, e);
                }
            }
        }).start();
    }
}
