/*
 * Drives MainActivity's method handler and the TtsService it starts under Robolectric, then checks
 * the state maps sent to the activity's event sink, the call replies, the notification and the
 * media session metadata. call() sends a channel call, then plays Android's part by handing every
 * started intent to one TtsService, and builds a new service only after the old one stopped
 * itself. Engine init, utterance callbacks and the main looper are advanced by hand, so each test
 * fixes the order of speech events. states and replies fill in arrival order and are asserted as
 * whole sequences.
 */
package com.talvazo.lifekit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.media.MediaMetadata;
import android.media.session.ISession;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;

import channel.ChannelCall;
import plugin.MethodResult;

import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class ReadAloudTest {
    /**
     * Tests index into this list by position, so clearing it renumbers the entries they read
     * later.
     */
    private final List<Map> states = new ArrayList<>();
    private final List<Object> replies = new ArrayList<>();
    private final Application app = RuntimeEnvironment.getApplication();
    private MainActivity activity;
    private ServiceController<TtsService> controller;
    private TtsService service;
    /**
     * Holds the last MediaMetadata passed to setMetadata through the proxy binder; stays null
     * until the session sets one.
     */
    private MediaMetadata metadata;

    @Before
    public void startApp() {
        activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Every state the activity emits is captured here; the cast assumes each one is a Map.
        activity.eventSink = state -> states.add((Map) state);
    }

    private void call(String method, Object arguments) {
        activity.methodHandler.onMethodCall(new ChannelCall(method, arguments), new MethodResult() {
            public void reply(Object result) {
                replies.add(result);
            }

            public void unknownMethod() {
                replies.add("not implemented");
            }
        });
        // Delivering at once means the service exists and has run onStartCommand by the time call
        // returns, so tests can read service fields straight away.
        deliverStartedIntents();
    }

    /** Android's part: each intent that the app started reaches the one service. */
    private void deliverStartedIntents() {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            deliver(intent);
        }
    }

    /** A service that stopped itself is destroyed, and the next intent creates a new one. */
    private void deliver(Intent intent) {
        // The stop check comes before creation, so a stopSelf from the previous command destroys
        // that service, which sends its own "idle", before the next intent builds a fresh one.
        if (controller != null && shadowOf(service).isStoppedBySelf()) {
            controller.destroy();
            controller = null;
        }
        if (controller == null) {
            controller = Robolectric.buildService(TtsService.class, intent).create();
            service = controller.get();
            // The media session's system side is not here: this one records what reaches it.
            ReflectionHelpers.setField(service.mediaSession, "mBinder", Proxy.newProxyInstance(
                    ISession.class.getClassLoader(), new Class[]{ISession.class}, (proxy, method, args) -> {
                        if (method.getName().equals("setMetadata")) {
                            metadata = (MediaMetadata) args[0];
                        }
                        // Null is returned for every ISession method, so all calls other than
                        // setMetadata are ignored.
                        return null;
                    }));
        }
        // Every command uses flags 0 and start id 1.
        controller.withIntent(intent).startCommand(0, 1);
    }

    /** The media session's system side delivers a transport command to the app's callback. */
    private void transport(String command) throws Exception {
        // mCbStub is the session's callback binder; calling its method with package "host", pid 0
        // and uid 0 acts like a controller's command, and idle() then runs the callback the
        // session posted to the main looper.
        Object stub = ReflectionHelpers.getField(service.mediaSession, "mCbStub");
        stub.getClass().getMethod(command, String.class, int.class, int.class).invoke(stub, "host", 0, 0);
        idle();
    }

    private void start(String language, String... segments) {
        Map<String, Object> args = new HashMap<>();
        // The id goes in as a Long, yet the tests compare the reported sessionId with the int 7,
        // so the state map carries it as an Integer.
        args.put("sessionId", 7L);
        args.put("title", "Rivers");
        args.put("topicTitle", "Nature");
        args.put("language", language);
        args.put("pauseLabel", "Pause");
        args.put("resumeLabel", "Resume");
        args.put("playingLabel", "Playing");
        args.put("pausedLabel", "Paused");
        args.put("estimatedDurationMs", 60000);
        args.put("segments", Arrays.asList(segments));
        call("start", args);
    }

    private void initEngine(int status) {
        // Until the init listener fires nothing is spoken, which is why the run stays at
        // "preparing" before this.
        shadowOf(service.textToSpeech).getOnInitListener().onInit(status);
    }

    private void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private List<String> statuses() {
        List<String> list = new ArrayList<>();
        for (Map state : states) {
            list.add((String) state.get("status"));
        }
        return list;
    }

    private Map last() {
        return states.get(states.size() - 1);
    }

    private Notification notification() {
        // Gives null while the service has posted nothing under id 10201.
        return shadowOf(app.getSystemService(android.app.NotificationManager.class)).getNotification(10201);
    }

    @Test
    public void readsEachSegmentOnceInOrderAndReportsTheRun() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // The blank segment is dropped and the others are trimmed, leaving "Hello there." with 12
        // characters and "Second part" with 11, so 23 in total.
        start("en-US", " Hello there. ", "   ", "Second part");
        // Start replies true before the engine has initialised.
        assertEquals(Collections.singletonList(Boolean.TRUE), replies);
        assertTrue(service.foreground);
        assertEquals("Rivers", metadata.getString(MediaMetadata.METADATA_KEY_TITLE));
        assertEquals("Nature", metadata.getString(MediaMetadata.METADATA_KEY_ALBUM));
        assertEquals("Playing", notification().extras.getString(Notification.EXTRA_TEXT));
        initEngine(TextToSpeech.SUCCESS);
        idle();
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        assertEquals(Arrays.asList("Hello there.", "Second part"), tts.getSpokenTextList());
        assertEquals(Arrays.asList("preparing", "playing", "playing", "completed", "idle"), statuses());
        assertEquals(1, states.get(2).get("segmentIndex"));
        // Once the first segment is done, the second "playing" reports segmentIndex 1 and progress
        // 12 / 23, about 0.52.
        assertEquals(12.0 / 23, (double) states.get(2).get("progress"), 1e-9);
        assertEquals(1.0, states.get(3).get("progress"));
        assertEquals(7, last().get("sessionId"));

        // A new start for the same session: a late callback of the utterance it cut off is stale.
        start("en-US", "Hello there.");
        initEngine(TextToSpeech.SUCCESS);
        // The utterance id is session:segment:generation, here pointing at the utterance the next
        // start replaces.
        service.progressListener.onRangeStart("7:0:" + service.utteranceGeneration, 6, 12, 0);
        states.clear();
        start("en-US", "Again and again");
        // Only the third start's states remain, and that run completes without another initEngine
        // call.
        assertEquals(Arrays.asList("preparing", "playing", "completed", "idle"), statuses());
    }

    @Test
    public void pauseKeepsTheOffsetAndEveryResumeContinuesFromIt() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        start("en-US", "Hello world");
        initEngine(TextToSpeech.SUCCESS);
        // The test plays the engine's callbacks itself.
        service.textToSpeech.setOnUtteranceProgressListener(null);
        service.progressListener.onStart("7:0:2");
        // The range 6 to 11 covers "world", so a pause here keeps charOffset 6, and resuming
        // speaks "Hello world" from index 6, which is "world".
        service.progressListener.onRangeStart("7:0:2", 6, 11, 0);
        idle();
        call("pause", null);
        // An onDone that arrives after the pause must neither advance nor complete the run: the
        // status stays "paused".
        service.progressListener.onDone("7:0:2");
        idle();
        assertEquals("paused", last().get("status"));
        assertEquals(6, service.charOffset);
        assertEquals("Resume", notification().actions[0].title.toString());
        // While paused the first action reads Resume and the notification is not ongoing, so the
        // user can dismiss it.
        assertFalse((notification().flags & Notification.FLAG_ONGOING_EVENT) != 0);

        call("resume", null);
        assertEquals("world", shadowOf(service.textToSpeech).getLastSpokenText());
        assertEquals("playing", last().get("status"));

        // Media session transport commands flip service.paused just as the channel calls do.
        transport("onPause");
        assertTrue(service.paused);
        transport("onPlay");
        assertFalse(service.paused);

        call("pause", null);
        // While paused the first notification action carries the resume intent; delivering it
        // speaks "world" again from the kept offset.
        deliver(shadowOf(notification().actions[0].actionIntent).getSavedIntent());
        assertFalse(service.paused);
        assertEquals("world", shadowOf(service.textToSpeech).getLastSpokenText());
    }

    @Test
    public void stopFromTheCallTheNotificationOrTheMediaSessionEndsTheSession() throws Exception {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        start("en-US", "Hello world");
        // Stop replies true like start, reports "idle" for session 7 and makes the service stop
        // itself.
        call("stop", null);
        assertEquals(Arrays.asList(Boolean.TRUE, Boolean.TRUE), replies);
        assertEquals("idle", last().get("status"));
        assertEquals(7, last().get("sessionId"));
        assertTrue(shadowOf(service).isStoppedBySelf());

        start("en-US", "Hello world");
        // The second notification action carries the stop intent.
        deliver(shadowOf(notification().actions[1].actionIntent).getSavedIntent());
        assertEquals(Arrays.asList("idle", 7), Arrays.asList(last().get("status"), last().get("sessionId")));

        start("en-US", "Hello world");
        transport("onStop");
        assertEquals(Arrays.asList("idle", 7), Arrays.asList(last().get("status"), last().get("sessionId")));
    }

    @Test
    public void theDefaultEngineIsUsedWhenItsPackageIsEnabled() {
        // tts_default_synth is the secure setting that names the default engine; mRequestedEngine
        // holds the engine name the TextToSpeech was built with.
        Settings.Secure.putString(app.getContentResolver(), "tts_default_synth", "com.default.tts");
        PackageInfo info = new PackageInfo();
        info.packageName = "com.default.tts";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = "com.default.tts";
        info.applicationInfo.enabled = true;
        shadowOf(app.getPackageManager()).installPackage(info);
        start("en-US", "Hello");
        assertEquals("com.default.tts", ReflectionHelpers.getField(service.textToSpeech, "mRequestedEngine"));
    }

    private ResolveInfo engine(String packageName, boolean system, boolean enabled) {
        ResolveInfo info = new ResolveInfo();
        info.serviceInfo = new ServiceInfo();
        info.serviceInfo.packageName = packageName;
        info.serviceInfo.name = packageName + ".Engine";
        info.serviceInfo.applicationInfo = new ApplicationInfo();
        info.serviceInfo.applicationInfo.enabled = enabled;
        info.serviceInfo.applicationInfo.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        return info;
    }

    @Test
    public void withoutAnEnabledDefaultTheEnabledSystemEngineFirstByNameIsPicked() {
        // The default names a package that is not installed, so the service picks from the engines
        // that answer the TTS_SERVICE query.
        Settings.Secure.putString(app.getContentResolver(), "tts_default_synth", "com.missing.tts");
        Intent query = new Intent("android.intent.action.TTS_SERVICE");
        // a.user is not a system app and 0.off is disabled; of the enabled system engines,
        // b.system comes before c.system by name.
        for (ResolveInfo info : new ResolveInfo[]{engine("a.user", false, true), engine("0.off", true, false),
                engine("c.system", true, true), engine("b.system", true, true)}) {
            shadowOf(app.getPackageManager()).addResolveInfoForIntent(query, info);
        }
        start("en-US", "Hello");
        assertEquals("b.system", ReflectionHelpers.getField(service.textToSpeech, "mRequestedEngine"));
    }

    @Test
    public void theVoiceMatchesLanguageAndCountryPrefersLocalThenExactLocaleThenQuality() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // The gb and en voices have the wrong country or none, us-network needs the network, and
        // us-local-low has lower quality, so this voice is the only one left.
        Voice best = new Voice("us-local-high", Locale.US, Voice.QUALITY_HIGH, 0, false, null);
        for (Voice voice : new Voice[]{
                new Voice("gb", Locale.UK, Voice.QUALITY_VERY_HIGH, 0, false, null),
                new Voice("en", Locale.ENGLISH, Voice.QUALITY_VERY_HIGH, 0, false, null),
                new Voice("us-network", Locale.US, Voice.QUALITY_VERY_HIGH, 0, true, null),
                new Voice("us-local-low", Locale.US, Voice.QUALITY_LOW, 0, false, null), best}) {
            ShadowTextToSpeech.addVoice(voice);
        }
        start("en-US", "Hello");
        initEngine(TextToSpeech.SUCCESS);
        assertEquals(best, shadowOf(service.textToSpeech).getCurrentVoice());
        assertEquals("Hello", shadowOf(service.textToSpeech).getLastSpokenText());
    }

    @Test
    public void anUnavailableLanguageAFailedInitOrAFailedSpeakReportsAnError() {
        // No availability was added for xx-YY, so setting the language fails once the engine is
        // up.
        start("xx-YY", "Hello");
        initEngine(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("preparing", "error", "idle"), statuses());

        states.clear();
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        start("en-US", "Hello");
        initEngine(TextToSpeech.ERROR);
        // The first "idle" is the stopped service's own, sent as it is destroyed.
        assertEquals(Arrays.asList("idle", "preparing", "error", "idle"), statuses());

        states.clear();
        start("en-US", "Hello");
        // After shutdown the engine can no longer speak, so a successful init still ends in an
        // error.
        service.textToSpeech.shutdown();
        initEngine(TextToSpeech.SUCCESS);
        assertEquals(Arrays.asList("idle", "preparing", "error", "idle"), statuses());
    }

    @Test
    public void speechThatHasNotStartedAfterEightSecondsReportsAnError() {
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        start("en-US", "Hello");
        initEngine(TextToSpeech.SUCCESS);
        service.textToSpeech.setOnUtteranceProgressListener(null);
        // The limit runs from the speak call: at 7999 ms the run is still playing, and one more
        // millisecond reaches 8000 and reports the error.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(7_999));
        assertEquals("playing", last().get("status"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1));
        assertEquals(Arrays.asList("preparing", "playing", "error", "idle"), statuses());
    }

    @Test
    public void anyOtherMethodIsNotImplementedAndIdleCommandsChangeNothing() {
        // An unknown method goes to unknownMethod rather than reply.
        call("skip", null);
        assertEquals(Collections.singletonList("not implemented"), replies);
        // With no session running, pause and resume send no state.
        call("pause", null);
        call("resume", null);
        assertTrue(states.isEmpty());
        // An intent without an action makes the service stop itself.
        deliver(new Intent(app, TtsService.class));
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    @Test
    public void utteranceIdsParseOnlyAsThreeNumbers() {
        // Only the third number is the generation; two parts, four parts, a non-number or null
        // give null.
        assertEquals(5, TtsService.parseUtteranceKey(null, "7:2:5").generation);
        assertNull(TtsService.parseUtteranceKey(null, "7:2"));
        assertNull(TtsService.parseUtteranceKey(null, "7:2:5:1"));
        assertNull(TtsService.parseUtteranceKey(null, "7:x:5"));
        assertNull(TtsService.parseUtteranceKey(null, null));
    }

    @Test
    public void segmentsAreTrimmedAndWeightedByLengthAndSmallProgressStepsAreDropped() {
        start("en-US", " \u3000abc\t", "\n", "de ");
        assertEquals(Arrays.asList("abc", "de"), service.segments);
        assertEquals(Arrays.asList(3.0, 2.0), service.weights);
        // Progress is the weight before the segment plus the character index, over the total: for
        // segment 1 at character 1, (3 + 1) / 5 = 0.8; an index past the last segment gives 0.
        assertEquals(0.8, service.estimateSegmentProgress(1, 1), 1e-9);
        assertEquals(0.0, service.estimateSegmentProgress(2, 1), 0.0);
        states.clear();
        // Within one segment, a step of 0.004 from the last sent value (0.410 to 0.414) is dropped
        // and one of 0.005 (to 0.415) is sent; a change of segment sends 0.416 even though the
        // step is only 0.001.
        service.dispatchState("playing", 1, 0.410, 7);
        service.dispatchState("playing", 1, 0.414, 7);
        service.dispatchState("playing", 1, 0.415, 7);
        service.dispatchState("playing", 0, 0.416, 7);
        assertEquals(Arrays.asList(0.410, 0.415, 0.416), Arrays.asList(
                states.get(0).get("progress"), states.get(1).get("progress"), states.get(2).get("progress")));
    }
}
