/*
 * Launches AppActivity through Robolectric's full setup and checks each part its onCreate wires
 * up. The channel exists, AERemindService is the next started service, the payment manager reports
 * subscription support, and the proxy can schedule an alarm right after launch.
 */
package org.cocos2dx.javascript;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;

import com.games.poker.spades.R;
import com.norvolio.notification.AERemindService;
import com.norvolio.notification.NtfctProxy;
import com.norvolio.pay.google.GooglePayManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Test
    public void launchWiresEveryPart() {
        AppActivity activity = Robolectric.buildActivity(AppActivity.class).setup().get();

        String channelId = activity.getString(R.string.default_notification_channel_id);
        // getNotificationChannel gives null for an id never created, so a non-null result shows
        // that onCreate made it.
        assertNotNull(activity.getSystemService(NotificationManager.class).getNotificationChannel(channelId));
        assertEquals(AERemindService.class.getName(),
                shadowOf(activity).getNextStartedService().getComponent().getClassName());
        assertTrue(GooglePayManager.getInstance().areSubscriptionsSupported());

        // With a full config and no repeat, exactly one alarm is expected.
        NtfctProxy.getInstance().startCountdownNotification(1, 60, 0,
                "{\"task\":\"7\",\"userId\":\"u1\",\"device\":\"d1\",\"title\":\"Hello\",\"msg\":\"Play now\"}");
        assertEquals(1, shadowOf(activity.getSystemService(AlarmManager.class)).getScheduledAlarms().size());
    }
}
