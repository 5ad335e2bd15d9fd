/*
 * Robolectric tests of countdown notifications: scheduling sets an alarm whose immutable intent
 * carries the config fields, firing it shows a notification and calls a push server, and
 * cancelling clears alarms and notifications. Each test first builds AppActivity, whose onCreate
 * readies NtfctProxy and AERemindService. The reminder service is also driven directly.
 */
package com.norvolio.notification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import org.cocos2dx.javascript.AppActivity;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;

import java.net.InetSocketAddress;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NtfctTest {
    /**
     * The config keys task, userId, device, title and msg are expected on the intent as the extras
     * taskid, userid, device, title and message.
     */
    private static final String CONF =
            "{\"task\":\"7\",\"userId\":\"u1\",\"device\":\"d1\",\"title\":\"Hello\",\"msg\":\"Play now\"}";

    private AppActivity activity;
    private ShadowAlarmManager alarms;
    private NotificationManager notifications;

    @Before
    public void start() {
        activity = Robolectric.buildActivity(AppActivity.class).setup().get();
        alarms = shadowOf(activity.getSystemService(AlarmManager.class));
        notifications = activity.getSystemService(NotificationManager.class);
    }

    /**
     * Sends the first scheduled alarm's intent at once instead of waiting the 60 seconds, then
     * idles the main looper so the resulting work finishes before the asserts run.
     */
    private void fire(int id) throws Exception {
        NtfctProxy.getInstance().startCountdownNotification(id, 60, 0, CONF);
        alarms.getScheduledAlarms().get(0).operation.send();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void scheduleCarriesTheConfOnceOrRepeating() {
        long now = System.currentTimeMillis();
        NtfctProxy.getInstance().startCountdownNotification(3, 60, 0, CONF);
        ShadowAlarmManager.ScheduledAlarm once = alarms.getNextScheduledAlarm();
        // 60 seconds becomes 60 × 1000 = 60000 ms past now, with 5 seconds of slack.
        assertEquals(now + 60000, once.triggerAtTime, 5000);
        assertEquals(0, once.interval);
        assertTrue(shadowOf(once.operation).isImmutable());
        Intent intent = shadowOf(once.operation).getSavedIntent();
        assertEquals("7", intent.getStringExtra("taskid"));
        assertEquals("u1", intent.getStringExtra("userid"));
        assertEquals("d1", intent.getStringExtra("device"));
        assertEquals("Hello", intent.getStringExtra("title"));
        assertEquals("Play now", intent.getStringExtra("message"));

        NtfctProxy.getInstance().startCountdownNotification(4, 60, 3600, CONF);
        ShadowAlarmManager.ScheduledAlarm repeating = alarms.getNextScheduledAlarm();
        // The 3600-second repeat becomes 3600 × 1000 = 3600000 ms.
        assertEquals(3600000, repeating.interval);
        assertTrue(shadowOf(repeating.operation).isImmutable());

        // This config lacks user, device, title and message, so nothing should be scheduled. The
        // null also relies on getNextScheduledAlarm having taken alarms 3 and 4 off the list.
        NtfctProxy.getInstance().startCountdownNotification(5, 60, 0, "{\"task\":\"7\"}");
        assertNull(alarms.getNextScheduledAlarm());
    }

    @Test
    public void fireShowsItUnderItsIdAndCallsThePushServerBack() throws Exception {
        BlockingQueue<String> calls = new ArrayBlockingQueue<>(4);
        // The server records each request's path and query and answers 200 with no body (-1).
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 7788), 0);
        server.createContext("/", exchange -> {
            calls.add(exchange.getRequestURI().toString());
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            fire(3);
            // The request arrives on the server's thread, so poll waits up to 10 seconds. The
            // query carries userid, taskid and device from CONF.
            assertEquals("/Game/FcmPush/DailyShow?userid=u1&taskid=7&device=d1", calls.poll(10, TimeUnit.SECONDS));
        } finally {
            // Stopping in finally frees port 7788 even when the assert fails.
            server.stop(0);
        }

        Notification shown = shadowOf(notifications).getNotification(3);
        assertEquals("Hello", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Play now", shown.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(AppActivity.class.getName(),
                shadowOf(shown.contentIntent).getSavedIntent().getComponent().getClassName());
        // Firing is also expected to store a last-shown time above 0.
        assertTrue(activity.getSharedPreferences("AE_Notification", Context.MODE_PRIVATE)
                .getLong("Ntfct_Time_Last", 0) > 0);

        // After id 3 is cancelled, firing id 4 is expected to show nothing.
        NtfctProxy.getInstance().CancelNotification(3);
        fire(4);
        assertNull(shadowOf(notifications).getNotification(4));
    }

    @Test
    public void disabledShowsNothing() throws Exception {
        // commit writes synchronously, so the disabled flag is in place before fire runs.
        activity.getSharedPreferences("AE_Notification", Context.MODE_PRIVATE)
                .edit().putBoolean("Ntfct_Enable", false).commit();
        fire(3);
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void cancelOneThenAll() throws Exception {
        // Alarm 2 stays scheduled and shown while alarm 1 is scheduled and cancelled, so the one
        // remaining alarm has request code 2.
        fire(2);
        NtfctProxy.getInstance().startCountdownNotification(1, 60, 0, CONF);
        NtfctProxy.getInstance().CancelNotification(1);
        List<ShadowAlarmManager.ScheduledAlarm> left = alarms.getScheduledAlarms();
        assertEquals(1, left.size());
        assertEquals(2, shadowOf(left.get(0).operation).getRequestCode());
        assertEquals(1, shadowOf(notifications).size());

        NtfctProxy.getInstance().CancelAll();
        assertNull(alarms.getNextScheduledAlarm());
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void reminderServiceNotifiesAndSetsTwoAlarms() {
        assertFalse(AERemindService.isRunning(activity));
        // Starting the service directly is expected to post notification 1111 with an immutable
        // tap intent.
        AERemindService service = Robolectric.buildService(AERemindService.class).create().startCommand(0, 1).get();
        assertTrue(shadowOf(shadowOf(notifications).getNotification(1111).contentIntent).isImmutable());

        // Expects exactly two immutable alarms, one aimed at a service and one not.
        service.startCountdownNotification(0, 30, 0, null);
        List<ShadowAlarmManager.ScheduledAlarm> set = alarms.getScheduledAlarms();
        assertEquals(2, set.size());
        assertTrue(shadowOf(set.get(0).operation).isServiceIntent() != shadowOf(set.get(1).operation).isServiceIntent());
        assertTrue(shadowOf(set.get(0).operation).isImmutable() && shadowOf(set.get(1).operation).isImmutable());

        // isRunning is expected to turn true once the activity manager lists this component.
        ActivityManager.RunningServiceInfo running = new ActivityManager.RunningServiceInfo();
        running.service = new ComponentName(activity, AERemindService.class);
        shadowOf(activity.getSystemService(ActivityManager.class)).setServices(Collections.singletonList(running));
        assertTrue(AERemindService.isRunning(activity));
    }
}
