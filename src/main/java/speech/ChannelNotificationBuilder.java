/*
 * Builds notifications on one fixed channel id; the two-argument Builder constructor needs API
 * level 26 or higher.
 */
package speech;

import android.app.Notification;
import android.content.Context;

public final class ChannelNotificationBuilder {
    public static Notification.Builder create(Context context) {
        return new Notification.Builder(context, "lifekit.article_tts");
    }
}
