/*
 * Posts a game notification from a started service and schedules alarms that bring it back.
 * startService launches the service only when isRunning finds no running instance. onCreate
 * prepares the context and the request-code counter. Each onStartCommand posts one notification
 * that opens AppActivity. startCountdownNotification arms two alarms thirty seconds ahead: one
 * restarts this service, which posts again through onStartCommand, and one broadcasts to
 * NtfctReceiver.
 */
package com.norvolio.notification;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.e;

import com.norvolio.analytics.firebase.NorvolioFirebaseAnalytics;
import com.norvolio.utils.LogUtil;
import com.games.poker.spades.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.cocos2dx.javascript.AppActivity;

public class AERemindService extends Service {
    /**
     * Request code for the next PendingIntent made by startCountdownNotification; it starts at 1
     * in onCreate and grows by 2 per call, so alarms from separate calls never share a request
     * code.
     */
    private int mId;
    // 通知管理器
    private NotificationManager notificationManager;
    // 通知栏消息
    private Notification notification;
    // 设置通知
    private Notification.Builder mBuilder;
    // 上下文
    private Context mContext;

    private static String TAG = AERemindService.class.getSimpleName();


    /**
     * Starting a service that is already running would call onStartCommand again and repost the
     * notification; the isRunning check skips that case.
     */
    public static void startService(AppActivity activity){
        if(!AERemindService.isRunning(activity)) {
            Intent intent = new Intent(activity, AERemindService.class);
            activity.startService(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent){
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 上下文
        mContext = AERemindService.this;
        mId = 1;
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder = new Notification.Builder(mContext);
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId){

        LogUtil.i(TAG,"-------- Finish Countdown Notification ---------");
        LogUtil.i(TAG,"-------- Sender Notification ---------");
        Map<String, String> paramMap = new HashMap<String, String>();

        // The task id also becomes the request code and the notification id: "1111" parses to
        // 1111, so every start reposts under the same id and replaces the earlier notification.
        paramMap.put("taskid", "1111");
        paramMap.put("userid", "2222");
        paramMap.put("title", "title1");
        paramMap.put("body", "body1");

        // Only taskid and userid reach the opened activity as extras; title and body go into the
        // notification text.
        Bundle bundleExtra = new Bundle();
        bundleExtra.putString("taskid", paramMap.get("taskid"));
        bundleExtra.putString("userid", paramMap.get("userid"));

        Long taskId = Long.parseLong( paramMap.get("taskid") );
        Intent intent_noti = new Intent(this, AppActivity.class);
        // If AppActivity is already in the task, the activities above it are finished instead of
        // stacking a new copy.
        intent_noti.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent_noti.putExtras(bundleExtra);
        PendingIntent pendingIntent = PendingIntent.getActivity(this, taskId.intValue(), intent_noti,
                PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_IMMUTABLE);
        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        e.e_2 notificationBuilder =
                new e.e_2(this, channelId)
                        .a(R.mipmap.ic_launcher)
                        .a(paramMap.get("title"))
                        .b( paramMap.get("body") )
                        .b(true)
                        .a(defaultSoundUri)
                        .a(pendingIntent);

        // Stores the manager in the shared static field that NtfctReceiver also overwrites before
        // it posts.
        NorvolioFirebaseAnalytics.notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        NorvolioFirebaseAnalytics.notificationManager.notify(taskId.intValue(), notificationBuilder.b());

        // If the process is killed, the system restarts the service and redelivers the last
        // intent, which posts the notification again.
        return START_REDELIVER_INTENT;
    }

    public void startCountdownNotification(int id, long inSecond, long outSecond, String notifyConf) {
        LogUtil.i(TAG,"-------- start Countdown Notification ---------");
        // The trigger time is wall-clock now plus 30 000 ms; RTC_WAKEUP wakes the device at that
        // moment.
        long mCountdown = System.currentTimeMillis() + 1000 * 30;

        Intent intent = new Intent(mContext, AERemindService.class);
        intent.putExtra("id", 10);
        intent.putExtra("title", "测试");
        intent.putExtra("contentText", "测试本地通知");
        // Request code mId targets this service, so when the alarm fires, onStartCommand runs and
        // posts the notification.
        PendingIntent pi = PendingIntent.getService(mContext, mId, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
        /**
         * 参数1 AlarmManager.RTC_WAKEUP 绝对时间 唤醒设备
         * AlarmManager.ELAPSED_REALTIME 相对时间 不唤醒设备
         * AlarmManager.RTC 绝对时间 不唤醒设备
         * AlarmManager.ELAPSED_REALTIME_WAKEUP 相对时间  唤醒设备
         * <p>
         * 参数2 绝对或者相对时间
         */
        am.set(AlarmManager.RTC_WAKEUP, mCountdown, pi);
        mId++;

        // This explicit broadcast carries no extras, so NtfctReceiver reads ntfctId as 0 and its
        // strings as null. It still applies its enable flag and its two-hour gap.
        Intent intent1 = new Intent(mContext, NtfctReceiver.class);
        PendingIntent p1 = PendingIntent.getBroadcast(mContext, mId, intent1, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        am.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + 1000 * 30, p1);
        // Example: the first call uses codes 1 and 2 and leaves mId at 3.
        mId++;
    }

    /**
     * Matches by the literal class name, so the string must change if the class is moved or
     * renamed. Only the first 50 running services returned are checked.
     */
    public static boolean isRunning(Context context)
    {
        ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
        if (activityManager != null){
            List<ActivityManager.RunningServiceInfo> services = activityManager.getRunningServices(50);
            if(services.isEmpty()) {
                return false;
            } else {
                for (int x = 0; x < services.size();x++)
                    if (services.get(x).service.getClassName().equals("com.norvolio.notification.AERemindService"))
                        return true;
            }
        }
        return false;
    }
}
