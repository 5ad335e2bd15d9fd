/*
 * Shows a local notification when an alarm broadcast arrives and reports the display to a push
 * server. onReceive reads the extras set by NtfctProxy or AERemindService. It gives up when the
 * Ntfct_Enable preference is false, or when fewer than 7200 seconds have passed since the stored
 * Ntfct_Time_Last. Otherwise it posts a notification that opens AppActivity. It then records the
 * time and sends two HTTP reports, choosing the path by the fcm extra.
 */
package com.norvolio.notification;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.app.e;

import com.norvolio.analytics.firebase.NorvolioFirebaseAnalytics;
import com.norvolio.utils.LogUtil;
import com.games.poker.spades.R;

import org.cocos2dx.javascript.AppActivity;

public class NtfctReceiver extends BroadcastReceiver{

    private static String TAG = NtfctReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.i(TAG,"-------- Sender Notification ---------");
        // A missing ntfctId defaults to 0, which then serves as both the PendingIntent request
        // code and the notification id.
        int ntfctId = intent.getIntExtra("ntfctId",0);
        String taskId = intent.getStringExtra("taskid");
        String userId = intent.getStringExtra("userid");
        String device = intent.getStringExtra("device");
        String title = intent.getStringExtra("title");
        String message = intent.getStringExtra("message");
        boolean fcm = intent.getBooleanExtra("fcm", false);

        SharedPreferences settings = context.getSharedPreferences("AE_Notification", Context.MODE_PRIVATE);

        // The flag defaults to true, so notifications stay on until something stores false.
        if(settings == null || !settings.getBoolean("Ntfct_Enable",true)) {
            LogUtil.i(TAG, "Notification is not enable!");
            return;
        }

        // Seconds since the epoch; the multiplication gives a double and the cast drops the
        // fraction.
        long currentSecond = (long)(System.currentTimeMillis() * 0.001);
        long ntfctTimeLast = settings.getLong("Ntfct_Time_Last",0);

        // Example: last shown at 1000 s and now at 8000 s gives 7000, which is under 7200, so
        // nothing is shown. The stored default of 0 always passes.
        if( (currentSecond - ntfctTimeLast) < 7200 ){
            LogUtil.i(TAG,"Notification interval is less than 2 hour!");
            return;
        }

        Intent intent_noti = new Intent(context, AppActivity.class);
        intent_noti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Below API level S the one-shot flag is used. From S on, every PendingIntent needs an
        // explicit mutability flag, so IMMUTABLE is used instead.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, ntfctId, intent_noti,
                Build.VERSION.SDK_INT < Build.VERSION_CODES.S ? PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_IMMUTABLE );
        String channelId = context.getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        e.e_2 notificationBuilder =
                new e.e_2(context, channelId)
                        .a(R.mipmap.ic_launcher)
                        .a(title)
                        .b(message)
                        .b(true)
                        .a(defaultSoundUri)
                        .a(pendingIntent);

        NorvolioFirebaseAnalytics.notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Posting under an id that is already on screen replaces that notification.
        NorvolioFirebaseAnalytics.notificationManager.notify(ntfctId, notificationBuilder.b());

        // The timestamp is stored only after posting, so skipped broadcasts do not restart the
        // two-hour window.
        settings.edit().putLong("Ntfct_Time_Last", currentSecond).apply();
        // Each branch sends the same query to a fixed host and to the host in the push_test_server
        // string. A true fcm extra selects the FcmCallback path; otherwise the DailyShow path is
        // used.
        if( fcm ){
            NorvolioFirebaseAnalytics.sendHttpMsg("http://push.example/Game/FcmPush/FcmCallback?userid="
                    + userId + "&taskid=" + taskId + "&device="+ device );
            NorvolioFirebaseAnalytics.sendHttpMsg(context.getString(R.string.push_test_server) + "/Game/FcmPush/FcmCallback?userid="
                    + userId + "&taskid=" + taskId + "&device="+ device );
        }else {
            NorvolioFirebaseAnalytics.sendHttpMsg("http://push.example/Game/FcmPush/DailyShow?userid="
                    + userId + "&taskid=" + taskId + "&device="+ device );
            NorvolioFirebaseAnalytics.sendHttpMsg(context.getString(R.string.push_test_server) + "/Game/FcmPush/DailyShow?userid="
                    + userId + "&taskid=" + taskId + "&device="+ device );
        }
    }
}
