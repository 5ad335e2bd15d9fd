/*
 * Schedules and cancels broadcast alarms that later show local notifications. onCreate must be
 * called with the activity first, because every other method uses the context it stores.
 * startCountdownNotification parses a JSON config into extras on an intent with action
 * com.norvolio.TIMER_ACTION_ONCE. It then sets a one-time or repeating RTC_WAKEUP alarm with
 * request code id. CancelNotification rebuilds the same action and request code so that
 * AlarmManager can match that alarm and drop it.
 */
package com.norvolio.notification;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.norvolio.utils.LogUtil;

import org.cocos2dx.lib.Cocos2dxActivity;
import org.json.JSONException;
import org.json.JSONObject;

public class NtfctProxy {
    private static NtfctProxy sInstance;
    private Context context;

    private static String TAG = NtfctProxy.class.getSimpleName();

    public static NtfctProxy getInstance() {
        if (sInstance == null) {
            sInstance = new NtfctProxy();
        }
        return sInstance;
    }


    public void onCreate(Cocos2dxActivity activity){
        context = activity;
    }


    public void CancelNotification(int id){
        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);
        Intent intent = new Intent();
        intent.setAction("com.norvolio.TIMER_ACTION_ONCE");
        // A PendingIntent matches a scheduled one when the action and the request code agree;
        // extras are not compared, so an intent with no extras is enough to cancel.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_IMMUTABLE);
        alarmManager.cancel(pendingIntent);
    }


    public void CancelAll(){
        // Only ids 0 to 9 are cancelled, so alarms scheduled with other ids keep firing; every
        // notification already shown is then removed.
        for (int i = 0;i < 10; i++){
            CancelNotification(i);
        }

        NotificationManager notificationManager = (NotificationManager)context.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.cancelAll();
    }


    public void startCountdownNotification(int id, long inSecond, long outSecond, String notifyConf) {

        AlarmManager alarmManager = (AlarmManager)context.getSystemService(Context.ALARM_SERVICE);

        Intent intent = new Intent();
        intent.setAction("com.norvolio.TIMER_ACTION_ONCE");
        intent.putExtra("id",id);

        try{
            // getString throws JSONException for any missing key among task, userId, device, title
            // and msg; the catch logs it and returns before any alarm is set.
            JSONObject notifyConfObj = new JSONObject(notifyConf);
            // ntfctId and the keys below are the names NtfctReceiver reads. No fcm extra is set,
            // so the receiver reports these alarms on its DailyShow path.
            intent.putExtra("ntfctId",id);
            intent.putExtra("taskid",notifyConfObj.getString("task"));
            intent.putExtra("userid",notifyConfObj.getString("userId"));
            intent.putExtra("device",notifyConfObj.getString("device"));
            intent.putExtra("title",notifyConfObj.getString("title"));
            intent.putExtra("message",notifyConfObj.getString("msg"));
            // FLAG_RECEIVER_INCLUDE_BACKGROUND (hidden platform constant)
            intent.addFlags(0x01000000);
            if( notifyConfObj.has("count") ){
                notifyConfObj.getInt("count");
            }
        } catch (JSONException e) {
            LogUtil.e(TAG, "Notify Config Parse Error ", e);
            return;
        }

        LogUtil.i(TAG,"-------- start Countdown Notification ---------" + id + " " + inSecond);

        SharedPreferences settings = context.getSharedPreferences("AE_Notification", Context.MODE_PRIVATE);
        SharedPreferences.Editor settingsEdit = settings.edit();

        // Example: inSecond 3600 and outSecond 86400 give a first alarm one hour from now and then
        // one every day; an outSecond of 0 or less gives a single alarm.
        if(outSecond > 0){

            // FLAG_UPDATE_CURRENT with the same id reuses the pending intent and refreshes its
            // extras. Setting an alarm for an equal pending intent replaces the earlier alarm, so
            // rescheduling an id does not stack alarms.
            alarmManager.setRepeating(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + inSecond * 1000,
                    outSecond * 1000,
                    PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }
        else{
            alarmManager.set(AlarmManager.RTC_WAKEUP,
                    System.currentTimeMillis() + inSecond * 1000,
                    PendingIntent.getBroadcast(context, id, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
        }

    }
}
