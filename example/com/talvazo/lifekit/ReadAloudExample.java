/*
 * Plays the host side of the read-aloud flow under Robolectric: it launches the manifest's
 * launcher activity, hooks its event sink to print each state map, sends method calls through the
 * activity's handler, and hands every service intent those calls start to a single TtsService.
 * Order matters: "start" must be called first, because service stays null until the first
 * started-service intent is drained, and the init step reads the engine from it.
 */
package com.talvazo.lifekit;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.speech.tts.TextToSpeech;

import channel.ChannelCall;
import plugin.MethodResult;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;

/**
 * The README's example, not a test. Robolectric is Android here: it launches the app's launcher
 * activity from the manifest and starts TtsService for each intent the app sends. This class plays
 * the absent Flutter side: it sends method calls to MainActivity's handler and prints each state
 * map that comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadAloudExample {
    private final Application app = RuntimeEnvironment.getApplication();
    private ServiceController<TtsService> service;
    /**
     * Last segmentIndex seen in a state map; starting at -1 means that even waiting for segment 0
     * needs one report.
     */
    private int lastSegment = -1;

    @Test
    public void run() throws Exception {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends android.app.Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(android.app.Activity.class);
        MainActivity activity = (MainActivity) Robolectric.buildActivity(launcher, launch).setup().get();
        // Set after setup(), so any state reported during creation would be dropped, because
        // OwnerFunction forwards only to a non-null eventSink.
        activity.eventSink = state -> {
            System.out.println("  state " + state);
            lastSegment = (Integer) ((Map) state).get("segmentIndex");
            return null;
        };
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);

        Map<String, Object> article = new HashMap<>();
        article.put("sessionId", 42);
        article.put("title", "Rivers of the north");
        article.put("language", "en-US");
        article.put("estimatedDurationMs", 30000);
        // The blank second entry is still a String, so TtsStarter keeps it in the segments extra
        // along with the others.
        article.put("segments", Arrays.asList("Rivers shape the land.", "  ", "They carry water to the sea.", "The end."));
        call(activity, "start", article);
        // The speech engine finishes starting.
        shadowOf(service.get().textToSpeech).getOnInitListener().onInit(TextToSpeech.SUCCESS);
        speakUntilSegment(1);
        call(activity, "pause", null);
        call(activity, "resume", null);
        speakUntilSegment(2);
        call(activity, "stop", null);
        call(activity, "rewind", null);
    }

    /** The engine speaks: its callbacks run one at a time until the given segment is playing. */
    private void speakUntilSegment(int segment) {
        // Each runOneTask runs one queued main-looper task; the loop ends only once a state map
        // reports a segment index at or above the target.
        while (lastSegment < segment) {
            shadowOf(Looper.getMainLooper()).runOneTask();
        }
    }

    private void call(MainActivity activity, String method, Object arguments) {
        System.out.println("call " + method);
        activity.methodHandler.onMethodCall(new ChannelCall(method, arguments), new MethodResult() {
            public void reply(Object result) {
                System.out.println("  reply " + result);
            }

            public void unknownMethod() {
                System.out.println("  reply not implemented");
            }
        });
        Intent intent;
        // The first drained intent also creates the one TtsService; every intent, the first
        // included, then goes through onStartCommand.
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            if (service == null) {
                service = Robolectric.buildService(TtsService.class, intent).create();
            }
            service.get().onStartCommand(intent, 0, 1);
        }
    }
}
