/*
 * On creation, registers the default notification channel, then hands the activity to the
 * notification proxy and the payment manager and starts the reminder service. On destruction,
 * shuts the payment manager down before the engine's own teardown.
 */
package org.cocos2dx.javascript;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.os.Bundle;

import com.games.poker.spades.R;
import com.norvolio.notification.AERemindService;
import com.norvolio.notification.NtfctProxy;
import com.norvolio.pay.google.GooglePayManager;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager notificationManager = getSystemService(NotificationManager.class);
        // Creating a channel whose id already exists does not add a second one, so doing this on
        // every create leaves one channel.
        notificationManager.createNotificationChannel(new NotificationChannel(
                getString(R.string.default_notification_channel_id), getString(R.string.app_name),
                NotificationManager.IMPORTANCE_DEFAULT));

        NtfctProxy.getInstance().onCreate(this);
        GooglePayManager.getInstance().onCreate(this);
        AERemindService.startService(this);
    }

    @Override
    protected void onDestroy() {
        GooglePayManager.getInstance().onDestroy();
        super.onDestroy();
    }
}
