/*
 * Copies the host's start arguments into an intent for TtsService and starts it as a foreground
 * service. It answers TRUE once the start request is made and FALSE if anything throws. Only
 * values of the expected type are copied, so a missing or mistyped key is simply left out of the
 * intent.
 */
package speech;

import android.content.Context;
import android.content.Intent;

import com.talvazo.lifekit.TtsService;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/** Turns the "start" call's arguments into the START intent for TtsService. */
public final class TtsStarter {
    private static final String[] TEXT_KEYS = {
            "title", "topicTitle", "language", "playingLabel", "pausedLabel", "pauseLabel", "resumeLabel", "stopLabel"
    };

    public static Boolean start(Context context, Map arguments) {
        try {
            Intent intent = new Intent(context, TtsService.class).setAction("lifekit.tts.START");
            for (String key : new String[]{"sessionId", "estimatedDurationMs"}) {
                if (arguments.get(key) instanceof Number) {
                    // Narrowed with intValue, so a long 5000000000 becomes 705032704 and a double
                    // 1.9 becomes 1.
                    intent.putExtra(key, ((Number) arguments.get(key)).intValue());
                }
            }
            for (String key : TEXT_KEYS) {
                if (arguments.get(key) instanceof String) {
                    intent.putExtra(key, (String) arguments.get(key));
                }
            }
            // Non-String entries are skipped while blank strings are kept, and a missing or
            // non-list segments value still puts an empty list.
            ArrayList<String> segments = new ArrayList<>();
            if (arguments.get("segments") instanceof List) {
                for (Object segment : (List) arguments.get("segments")) {
                    if (segment instanceof String) {
                        segments.add((String) segment);
                    }
                }
            }
            intent.putStringArrayListExtra("segments", segments);
            // startForegroundService needs API level 26 or higher; this and any earlier exception,
            // such as a null arguments map, end in FALSE.
            context.startForegroundService(intent);
            return Boolean.TRUE;
        } catch (Exception e) {
            return Boolean.FALSE;
        }
    }
}
