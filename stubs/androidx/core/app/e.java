// Stand-in for androidx's notification builder under this build's names (e, e.e_2):
// each call hands on to android.app.Notification.Builder.
package androidx.core.app;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.net.Uri;

public class e {

    public static class e_2 {
        private final Notification.Builder builder;

        public e_2(Context context, String channelId) {
            // Notification.Builder with a channel id exists only from API 26, so this stub cannot
            // build on older Android, unlike androidx's builder, which supports those versions.
            builder = new Notification.Builder(context, channelId);
        }

        public e_2 a(int icon) {
            builder.setSmallIcon(icon);
            return this;
        }

        public e_2 a(CharSequence title) {
            builder.setContentTitle(title);
            return this;
        }

        public e_2 b(CharSequence text) {
            builder.setContentText(text);
            return this;
        }

        public e_2 b(boolean autoCancel) {
            builder.setAutoCancel(autoCancel);
            return this;
        }

        public e_2 a(Uri sound) {
            builder.setSound(sound);
            return this;
        }

        public e_2 a(PendingIntent intent) {
            builder.setContentIntent(intent);
            return this;
        }

        public Notification b() {
            return builder.build();
        }
    }
}
