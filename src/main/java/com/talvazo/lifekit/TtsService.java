/*
 * Runs article read-aloud as a foreground media service. A start intent carries text segments and
 * labels, which are trimmed, weighted by length and spoken one at a time through the platform
 * TextToSpeech engine. Pause, resume and stop arrive as intent actions from the notification,
 * while a MediaSession and an ongoing notification mirror the state. Each utterance id encodes
 * session, segment and a generation counter that stop, pause, start and each speak bump, so
 * callbacks for cut-off speech can be told apart from current ones. State changes go out as maps
 * to a static listener, with progress given as a 0..1 fraction of total text weight.
 */
package com.talvazo.lifekit;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Icon;
import android.media.AudioAttributes;
import android.media.MediaMetadata;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.provider.Settings;
import android.speech.tts.TextToSpeech;
import android.speech.tts.Voice;
import android.util.Pair;

import collections.Maps;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicLong;
import java.util.function.Function;

import kotlin.Result;

import speech.ChannelNotificationBuilder;
import speech.MediaSessionCallback;
import speech.OwnerFunction;
import speech.PendingSpeechTask;
import speech.SortKey;
import speech.StartTimeoutTask;
import speech.UtteranceKey;
import speech.UtteranceProgressHandler;

import support.Iterables;
import support.KeyComparator;
import support.Ranges;
import support.Strings;

/**
 * The engine calls onInit on this instance once it has bound; until then ttsReady is false, and a
 * start request only records its segments, leaving onInit to begin speaking.
 */
public final class TtsService extends Service implements TextToSpeech.OnInitListener {
    /**
     * These action strings are both what onStartCommand dispatches on and what the notification
     * buttons send back to this service.
     */
    private static final String ACTION_START = "lifekit.tts.START";
    private static final String ACTION_PAUSE = "lifekit.tts.PAUSE";
    private static final String ACTION_RESUME = "lifekit.tts.RESUME";
    private static final String ACTION_STOP = "lifekit.tts.STOP";
    private static final String CHANNEL_ID = "lifekit.article_tts";
    private static final int NOTIFICATION_ID = 10201;
    /**
     * Delay after a successful speak call before the StartTimeoutTask runs, unless cancelTimeout
     * removes it first.
     */
    private static final long TTS_START_TIMEOUT_MS = 8_000L;

    public final Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Reset to -1 whenever a new request starts or a segment is spoken.
     */
    public final AtomicLong lastUtteranceId = new AtomicLong(-1L);
    public final UtteranceProgressHandler progressListener = new UtteranceProgressHandler(this);

    public TextToSpeech textToSpeech = null;
    public MediaSession mediaSession = null;
    /**
     * Voices reported by the engine, loaded once by applyVoice and dropped in onDestroy; an empty
     * list is also cached when the engine throws, so the lookup is not retried.
     */
    public List voiceCache = null;
    /**
     * Trimmed, non-empty segments of the current request; weights holds one entry per segment at
     * the same index, so the two lists are replaced together.
     */
    public List segments;
    /**
     * The chained assignment starts both lists as the same empty list, and stopPlayback resets
     * them the same way.
     */
    public List weights = segments = Collections.EMPTY_LIST;
    /**
     * Sum of weights and the denominator of both progress methods; zero means nothing is loaded,
     * and both then return 0.
     */
    public double totalWeight = 0.0;
    /**
     * Kept at least 1; it turns a progress fraction into a media position in milliseconds.
     */
    public int estimatedDurationMs = 1;
    public int sessionId = 0;
    public int segmentIndex = 0;
    /**
     * charOffset is the position inside the current segment that progress and resume start from;
     * segmentOffset is where the last spoken substring began, and speakCurrentSegment sets both to
     * the same value.
     */
    public int charOffset = 0;
    public int segmentOffset = 0;
    /**
     * Bumped by start, pause, stop and each speak; only an utterance tagged with the current value
     * passes isCurrentRequest.
     */
    public int utteranceGeneration = 0;
    public boolean active = false;
    public boolean ttsReady = false;
    public boolean paused = false;
    public boolean foreground = false;
    /**
     * Set just before speak and cleared by cancelTimeout; the timeout task is posted only if it is
     * still set once speak returns.
     */
    public boolean timeoutPending = false;
    /**
     * The last "playing" state sent, which dispatchState compares against to drop near-duplicate
     * updates; -1 means none.
     */
    public int playingIndex = -1;
    public double playingProgress = -1.0;
    public PendingSpeechTask pendingTask = null;
    public StartTimeoutTask timeoutTask = null;
    public String title = "";
    public String topicTitle = "";
    public String language = "zh-CN";
    public String playingLabel = "";
    public String pausedLabel = "";
    public String pauseLabel = "";
    public String resumeLabel = "";
    public String stopLabel = "";

    /**
     * Static, so a listener can be attached without a service reference; it receives each state
     * map, including the idle one sent from onDestroy.
     */
    public static OwnerFunction stateListener = null;

    /**
     * True only when the key matches the current session, segment and generation and playback is
     * not paused; for session 12 on segment 3 at generation 7, only the key 12, 3, 7 passes, and
     * even that fails while paused.
     */
    public static final boolean isCurrentRequest(TtsService service, UtteranceKey key) {
        return key.sessionId == service.sessionId &&
                key.segmentIndex == service.segmentIndex &&
                key.generation == service.utteranceGeneration &&
                !service.paused;
    }

    // Parses an utterance id of the form "sessionId:segmentIndex:generation".
    public static final UtteranceKey parseUtteranceKey(TtsService service, String utteranceId) {
        // Splits on every colon, not just the first two, so "12:3:7" yields a key of 12, 3 and 7,
        // while "12:3" or "12:3:7:1" give a part count other than three and return null, as does
        // any part that is not an integer.
        if (utteranceId != null) {
            String delimiter = ":";
            int index = utteranceId.indexOf(delimiter, 0);
            List parts;
            if (index != -1) {
                parts = new ArrayList<>(10);
                int start = 0;
                do {
                    parts.add(utteranceId.substring(start, index));
                    start = delimiter.length() + index;
                    index = utteranceId.indexOf(delimiter, start);
                } while (index != -1);
                // The text after the last colon is the final part, so a trailing colon adds an
                // empty part, which then fails the integer parse.
                parts.add(utteranceId.substring(start));
            } else {
                parts = Collections.singletonList(utteranceId);
            }
            if (parts.size() == 3) {
                Integer parsedSession = Strings.toIntOrNull((String) parts.get(0));
                if (parsedSession != null) {
                    Integer parsedSegment = Strings.toIntOrNull((String) parts.get(1));
                    if (parsedSegment != null) {
                        Integer parsedGeneration = Strings.toIntOrNull((String) parts.get(2));
                        if (parsedGeneration != null) {
                            return new UtteranceKey(parsedSession, parsedSegment, parsedGeneration);
                        }
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returning null refuses binding, so control comes only through started intents handled in
     * onStartCommand.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Goes foreground before anything else and stops itself if that fails; then picks a speech
     * engine and creates the TextToSpeech instance, whose onInit callback arrives later.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        if (!promoteToForeground()) {
            stopSelf();
            return;
        }
        // Engine choice is the user's default engine from secure settings when it names an enabled
        // package, otherwise one of the enabled installed engine services, otherwise the platform
        // default.
        String engine;
        try {
            engine = Settings.Secure.getString(getContentResolver(), Settings.Secure.TTS_DEFAULT_SYNTH);
        } catch (Throwable err) {
            engine = null;
        }
        if (engine == null || engine.isBlank()) {
            engine = null;
        } else {
            // A kotlin Result.Failure holds any thrown error, and the next check reads it as not
            // enabled, so a missing package or a lookup error drops the default engine.
            Object enabled;
            try {
                enabled = getPackageManager().getApplicationInfo(engine, 0).enabled;
            } catch (Throwable err) {
                enabled = new Result.Failure(err);
            }

            if (!((Boolean) (enabled instanceof Result.Failure ? Boolean.FALSE : enabled))) {
                engine = null;
            }

        }

        if (engine == null) {
            Object result;
            try {
                result = getPackageManager().queryIntentServices(
                        new Intent(TextToSpeech.Engine.INTENT_ACTION_TTS_SERVICE),
                        0
                );
                // A null result is treated as no engines found.
                if (result == null) {
                    result = Collections.EMPTY_LIST;
                }
            } catch (Throwable err) {
                result = new Result.Failure(err);
            }

            // A failed query likewise counts as an empty list, so with no usable service the
            // engine stays null.
            Iterable services = (List) (result instanceof Result.Failure ? Collections.EMPTY_LIST : result);
            ArrayList enabledServices = new ArrayList<>();
            for (Object candidate : services) {
                ServiceInfo serviceInfo = ((ResolveInfo) candidate).serviceInfo;
                if (serviceInfo != null) {
                    ApplicationInfo applicationInfo = serviceInfo.applicationInfo;
                    if (applicationInfo != null && applicationInfo.enabled) {
                        enabledServices.add(candidate);
                    }
                }
            }
            // Among the enabled engine services, the one ranked first by a KeyComparator over
            // these two SortKey selectors is taken, and its package name becomes the engine.
            Function[] engineSelectors = new Function[]{
                    new SortKey(5),
                    new SortKey(6)
            };
            ResolveInfo service = (ResolveInfo) Iterables.minWithOrNull(enabledServices, new KeyComparator(1, engineSelectors));
            engine = service != null && service.serviceInfo != null ? service.serviceInfo.packageName : null;
        }

        // With engine null, the two-argument constructor lets the platform choose.
        textToSpeech = engine != null ? new TextToSpeech(this, this, engine) : new TextToSpeech(this, this);
        ensureMediaSession();
    }

    /**
     * Each recognized action returns START_NOT_STICKY after handling, so a killed service is not
     * recreated just to redeliver a null intent.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (action != null) {
            switch (action) {
                case ACTION_PAUSE:
                    // Any exception from a handler is reported as an "error" state and followed by
                    // stopPlayback, whose own failure is swallowed so onStartCommand still
                    // returns.
                    try {
                        pausePlayback();
                    } catch (Exception e) {
                        dispatchState("error", segmentIndex, getPlaybackPosition(), sessionId);

                        try {
                            stopPlayback();
                        } catch (Throwable ex) {
                            /* ignored */
                        }
                    }
                    return START_NOT_STICKY;
                case ACTION_RESUME:
                    try {
                        resumePlayback();
                    } catch (Exception e) {
                        dispatchState("error", segmentIndex, getPlaybackPosition(), sessionId);
                        try {
                            stopPlayback();
                        } catch (Throwable ex) {
                            /* ignored */
                        }
                    }
                    return START_NOT_STICKY;
                case ACTION_STOP:
                    try {
                        stopPlayback();
                    } catch (Exception e) {
                        dispatchState("error", segmentIndex, getPlaybackPosition(), sessionId);
                        try {
                            stopPlayback();
                        } catch (Throwable ex) {
                            /* ignored */
                        }
                    }
                    return START_NOT_STICKY;
                case ACTION_START:
                    try {
                        startSpeaking(intent);
                    } catch (Exception e) {
                        dispatchState("error", segmentIndex, getPlaybackPosition(), sessionId);
                        try {
                            stopPlayback();
                        } catch (Throwable ex) {
                            /* ignored */
                        }
                    }
                    return START_NOT_STICKY;
            }
        }
        // A null intent or an unknown action leaves a running request alone, but an idle service
        // with nothing loaded stops itself.
        if (!active && segments.isEmpty()) {
            stopSelf();
        }
        return START_NOT_STICKY;
    }

    /**
     * Reports idle with the current session id, then releases the media session and the engine;
     * removing all handler callbacks drops any pending speech task or timeout.
     */
    @Override
    public final void onDestroy() {
        dispatchState("idle", 0, 0.0, sessionId);
        foreground = false;
        if (mediaSession != null) {
            mediaSession.setActive(false);
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = null;
        if (textToSpeech != null) {
            textToSpeech.shutdown();
        }
        textToSpeech = null;
        voiceCache = null;
        mainHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    /**
     * A failed initialization aborts any request with an error state.
     */
    @Override
    public final void onInit(int status) {
        ttsReady = status == TextToSpeech.SUCCESS;
        if (!ttsReady) {
            dispatchState("error", 0, 0.0, sessionId);
            stopPlayback();
            return;
        }
        // Marks output as media speech, matching the media session and the transport notification.
        if (textToSpeech != null) {
            textToSpeech.setAudioAttributes(
                    new AudioAttributes.Builder()
                            .setUsage(AudioAttributes.USAGE_MEDIA)
                            .setContentType(AudioAttributes.CONTENT_TYPE_SPEECH)
                            .build()
            );
        }
        // A start that arrived before the engine was ready is picked up here: nothing happens when
        // none is loaded, a request paused meanwhile only republishes its paused state, and
        // otherwise voice selection starts speaking.
        if (!active || segments.isEmpty()) {
            return;
        }
        if (paused) {
            updatePlaybackState(false);
            dispatchState("paused", segmentIndex, getPlaybackPosition(), sessionId);
            return;
        }
        applyVoice();
    }

    /**
     * Loads a new request from the intent extras, replacing the old one; speaking starts here only
     * if the engine is ready, otherwise onInit starts it.
     */
    public final void startSpeaking(Intent intent) {
        active = true;
        ensureMediaSession();
        // Clearing the pause and pending task, bumping the generation and stopping the engine cuts
        // off the previous request before the new one is loaded.
        paused = false;
        cancelPendingTask();
        utteranceGeneration += 1;
        if (ttsReady && textToSpeech != null) {
            textToSpeech.stop();
        }
        // Missing extras fall back to session 0, empty titles, language zh-CN and built-in default
        // labels.
        sessionId = intent.getIntExtra("sessionId", 0);
        String titleExtra = intent.getStringExtra("title");
        title = titleExtra == null ? "" : titleExtra;
        String topicTitleExtra = intent.getStringExtra("topicTitle");
        topicTitle = topicTitleExtra != null ? topicTitleExtra : "";
        String languageExtra = intent.getStringExtra("language");
        language = languageExtra == null ? "zh-CN" : languageExtra;
        String playingLabelExtra = intent.getStringExtra("playingLabel");
        playingLabel = playingLabelExtra == null ? "\u58f0\u97f3\u64ad\u653e" : playingLabelExtra;
        String pausedLabelExtra = intent.getStringExtra("pausedLabel");
        pausedLabel = pausedLabelExtra == null ? "\u5df2\u6682\u505c" : pausedLabelExtra;
        String pauseLabelExtra = intent.getStringExtra("pauseLabel");
        pauseLabel = pauseLabelExtra == null ? "\u6682\u505c" : pauseLabelExtra;
        String resumeLabelExtra = intent.getStringExtra("resumeLabel");
        resumeLabel = resumeLabelExtra == null ? "\u7ee7\u7eed" : resumeLabelExtra;
        String stopLabelExtra = intent.getStringExtra("stopLabel");
        stopLabel = stopLabelExtra == null ? "\u505c\u6b62" : stopLabelExtra;
        // Math.max keeps the duration at least 1, so a missing, zero or negative extra becomes 1
        // ms.
        estimatedDurationMs = Math.max(1, intent.getIntExtra("estimatedDurationMs", 1));

        // A missing segment list becomes empty; the request is then active with nothing to speak,
        // and pause and resume return early on the empty list.
        Iterable rawSegments = intent.getStringArrayListExtra("segments");
        if (rawSegments == null) {
            rawSegments = Collections.EMPTY_LIST;
        }
        ArrayList trimmed = new ArrayList<>(Iterables.sizeHint(rawSegments));

        // Trim leading and trailing whitespace or space characters from each segment.
        for (String raw : (Iterable<String>) rawSegments) {
            // Moves start forward past whitespace or Unicode space characters (the latter also
            // covers no-break spaces), then moves end back; for "  Hi \t", start stops at 2 and
            // end at 3, giving "Hi", while a blank string leaves start past end and yields "".
            int end = raw.length() - 1;
            int start = 0;
            boolean startFound = false;
            while (start <= end) {
                char ch = raw.charAt(!startFound ? start : end);
                boolean blank = Character.isWhitespace(ch) || Character.isSpaceChar(ch);
                if (!startFound) {
                    if (!blank) {
                        startFound = true;
                        continue;
                    }
                    start++;
                    continue;
                }
                if (!blank) {
                    break;
                }
                end--;
            }
            trimmed.add(raw.substring(start, end + 1));
        }

        // Segments that trimmed to nothing are dropped, so indices and weights refer only to text
        // that will be spoken.
        ArrayList filtered = new ArrayList();
        for (Object segment : trimmed) {
            if (((String) segment).length() > 0) {
                filtered.add(segment);
            }
        }
        segments = filtered;

        // Each weight is the segment's length, at least 1; segments "abc" and "de" give weights 3
        // and 2 and a total of 5, so finishing the first is 0.6 of the article.
        ArrayList segmentWeights = new ArrayList<>(Iterables.sizeHint(filtered));
        for (Object segment : filtered) {
            int length = ((String) segment).length();
            segmentWeights.add(Double.valueOf(length < 1 ? 1 : length));
        }
        weights = segmentWeights;
        totalWeight = Iterables.sum(segmentWeights);
        // Position and dedup state are reset, so the new request starts at the top of its first
        // segment.
        segmentIndex = 0;
        charOffset = 0;
        segmentOffset = 0;
        playingIndex = -1;
        playingProgress = -1.0;
        lastUtteranceId.set(-1L);
        // Foreground may have been left by an earlier stopPlayback, so it is re-entered here;
        // failure reports an error and stops the service.
        if (!foreground && !promoteToForeground()) {
            dispatchState("error", 0, 0.0, sessionId);
            stopSelf();
            return;
        }
        // The title falls back to playingLabel when empty; the artist is a fixed string, the album
        // is topicTitle and the duration is the estimate.
        if (mediaSession != null) {
            mediaSession.setMetadata(
                    new MediaMetadata.Builder()
                            .putString(
                                    MediaMetadata.METADATA_KEY_TITLE,
                                    title.length() == 0 ? playingLabel : title
                            )
                            .putString(MediaMetadata.METADATA_KEY_ARTIST, "\u793a\u4f8b\u5de5\u4f5c\u5ba4")
                            .putString(MediaMetadata.METADATA_KEY_ALBUM, topicTitle)
                            .putLong(MediaMetadata.METADATA_KEY_DURATION, estimatedDurationMs)
                            .build()
            );
        }
        updateNotification();
        // "preparing" goes out with progress 0 before any speech starts.
        dispatchState("preparing", 0, 0.0, sessionId);
        if (ttsReady) {
            applyVoice();
        }
    }

    /**
     * Checks the language, chooses a voice and starts speaking; both the voice path and the
     * setLanguage fallback end by setting rate 0.96, pitch 0.98 and the progress listener, then
     * speaking the current segment.
     */
    public final void applyVoice() {
        TextToSpeech tts = textToSpeech;
        if (tts == null) {
            return;
        }
        // isLanguageAvailable returns a negative code when the language is missing or unsupported,
        // which ends the request as an error.
        Locale target = Locale.forLanguageTag(language);
        if (tts.isLanguageAvailable(target) < 0) {
            dispatchState("error", 0, 0.0, sessionId);
            stopPlayback();
            return;
        }
        List cached = voiceCache;
        if (cached == null) {
            try {
                Set<Voice> rawVoices = tts.getVoices();
                cached = Iterables.toList(rawVoices != null ? rawVoices : Collections.EMPTY_SET);
            } catch (Exception e) {
                cached = Collections.EMPTY_LIST;
            }
            voiceCache = cached;
        }

        // Voices matching the target language, and its country when both sides specify one.
        ArrayList filtered = new ArrayList();
        // With target zh-CN, a zh-CN voice and a plain zh voice with no country pass, a zh-TW
        // voice is skipped, and other languages are skipped; a target without a country accepts
        // any country.
        for (Object voice : cached) {
            Locale locale = ((Voice) voice).getLocale();
            if (locale.getLanguage().equalsIgnoreCase(target.getLanguage())) {
                if (target.getCountry().length() != 0 && locale.getCountry().length() != 0) {
                    if (!locale.getCountry().equalsIgnoreCase(target.getCountry())) {
                        continue;
                    }
                }
                filtered.add(voice);
            }
        }

        // Voices that need no network are preferred; network voices stay candidates only when no
        // local one exists.
        ArrayList local = new ArrayList();
        for (Object candidate : filtered) {
            if (!((Voice) candidate).isNetworkConnectionRequired()) {
                local.add(candidate);
            }
        }
        filtered = !local.isEmpty() ? local : filtered;
        // The candidate ranked first by a KeyComparator over these selectors, one of them built
        // with the target locale, is tried first.
        Function[] voiceSelectors = new Function[]{
                new OwnerFunction(2, target),
                new SortKey(4)
        };

        Voice selectedVoice = (Voice) Iterables.minWithOrNull(
                filtered,
                new KeyComparator(1, voiceSelectors)
        );
        // If no voice matched or setVoice fails, the language is set directly instead.
        if (selectedVoice != null) {
            int voiceResult = tts.setVoice(selectedVoice);
            if (voiceResult == TextToSpeech.SUCCESS) {
                tts.setSpeechRate(0.96f);
                tts.setPitch(0.98f);
                tts.setOnUtteranceProgressListener(progressListener);
                speakCurrentSegment();
                return;
            }
        }

        // Missing data or an unsupported language ends as an error; other results, including
        // country or variant fallbacks, go on to speak.
        int langResult = tts.setLanguage(target);
        if (langResult == TextToSpeech.LANG_MISSING_DATA ||
                langResult == TextToSpeech.LANG_NOT_SUPPORTED) {
            dispatchState("error", 0, 0.0, sessionId);
            stopPlayback();
            return;
        }

        tts.setSpeechRate(0.96f);
        tts.setPitch(0.98f);
        tts.setOnUtteranceProgressListener(progressListener);
        speakCurrentSegment();
    }

    /**
     * Speaks the current segment from charOffset, flushing anything queued; does nothing when the
     * engine is gone or segmentIndex is outside the list.
     */
    public final void speakCurrentSegment() {
        TextToSpeech tts = textToSpeech;
        String text = (String) (segmentIndex >= 0 && segmentIndex < segments.size() ? segments.get(segmentIndex) : null);
        if (tts == null || text == null) {
            return;
        }
        cancelPendingTask();
        // This generation goes into the utterance id; a later pause, stop or speak bumps the
        // field, so callbacks for this id then fail isCurrentRequest.
        int generation = ++utteranceGeneration;
        int safeOffset = Ranges.clamp(charOffset, text.length());
        // An offset at or past the end of the segment resets the offsets and moves on to the next
        // segment's text. On the last segment it reports completion and tears everything down
        // instead.
        if (safeOffset >= text.length()) {
            charOffset = 0;
            segmentOffset = 0;
            if (segmentIndex + 1 >= segments.size()) {
                dispatchState("completed", segmentIndex, 1.0, sessionId);
                stopPlayback();
                return;
            }
            // Only one step is taken, to the start of the next segment, which is non-empty because
            // empty segments were filtered out.
            segmentIndex += 1;
            text = (String) segments.get(segmentIndex);
        } else {
            segmentOffset = safeOffset;
            charOffset = safeOffset;
        }
        // Speaking from segmentOffset lets a resumed segment restart at its saved offset; offset 5
        // in "Hello world" starts speech at " world".
        String speakText = text.substring(segmentOffset);
        paused = false;
        lastUtteranceId.set(-1L);
        cancelTimeout();
        timeoutPending = true;
        Bundle params = new Bundle();
        params.putFloat(TextToSpeech.Engine.KEY_PARAM_VOLUME, 1f);
        // The id has the form parseUtteranceKey reads back; session 12, segment 3 and generation 7
        // give "12:3:7".
        String utteranceTag = sessionId + ":" + segmentIndex + ":" + generation;
        int result = tts.speak(
                speakText,
                TextToSpeech.QUEUE_FLUSH,
                params,
                utteranceTag
        );
        // A failed speak call ends the whole request as an error.
        if (result != TextToSpeech.SUCCESS) {
            dispatchState("error", segmentIndex, getPlaybackPosition(), sessionId);
            stopPlayback();
            return;
        }
        // Posted only if nothing cleared timeoutPending during speak, so a cancelTimeout call in
        // between leaves no task behind.
        if (timeoutPending) {
            timeoutTask = new StartTimeoutTask(this, sessionId, segmentIndex);
            mainHandler.postDelayed(timeoutTask, TTS_START_TIMEOUT_MS);
        }
        updatePlaybackState(true);
        // Progress uses the offset just set, so a resume reports its real position rather than the
        // segment start.
        dispatchState("playing", segmentIndex, estimateSegmentProgress(segmentIndex, charOffset), sessionId);
    }

    /**
     * Bumping the generation and stopping the engine make callbacks of the interrupted utterance
     * fail isCurrentRequest; charOffset is kept, so resume continues from it.
     */
    public final void pausePlayback() {
        if (segments.isEmpty()) {
            return;
        }
        // A repeated pause only republishes the paused state to the session, the listener and the
        // notification.
        if (paused) {
            updatePlaybackState(false);
            dispatchState("paused", segmentIndex, getPlaybackPosition(), sessionId);
            updateNotification();
            return;
        }
        utteranceGeneration = utteranceGeneration + 1;
        cancelPendingTask();
        cancelTimeout();
        paused = true;
        if (ttsReady && textToSpeech != null) {
            textToSpeech.stop();
        }
        updatePlaybackState(false);
        dispatchState("paused", segmentIndex, getPlaybackPosition(), sessionId);
        updateNotification();
    }

    /**
     * Resumes from the saved segment and offset; while the engine is not ready it reports
     * "preparing" and leaves onInit to start speaking, since paused is already cleared.
     */
    public final void resumePlayback() {
        if (segments.isEmpty()) {
            return;
        }
        // A resume while already playing just republishes the playing state.
        if (!paused) {
            updatePlaybackState(true);
            dispatchState("playing", segmentIndex, getPlaybackPosition(), sessionId);
            updateNotification();
            return;
        }
        paused = false;
        if (!ttsReady) {
            updatePlaybackState(true);
            dispatchState("preparing", segmentIndex, getPlaybackPosition(), sessionId);
            updateNotification();
            return;
        }
        updateNotification();
        speakCurrentSegment();
    }

    /**
     * Clears the flag as well as the posted task, which is what keeps speakCurrentSegment from
     * posting a timeout when this runs during speak.
     */
    public final void cancelTimeout() {
        timeoutPending = false;
        if (timeoutTask != null) {
            mainHandler.removeCallbacks(timeoutTask);
        }
        timeoutTask = null;
    }

    /**
     * Removes a posted PendingSpeechTask, if any, from the main handler before the field is
     * cleared.
     */
    public final void cancelPendingTask() {
        if (pendingTask != null) {
            mainHandler.removeCallbacks(pendingTask);
        }
        pendingTask = null;
    }

    /**
     * Fraction of total weight done: the full weights of earlier segments plus the current weight
     * scaled by charOffset over its length; with weights 3 and 2, segment 1 at offset 1 of 2 gives
     * (3 + 1) / 5 = 0.8.
     */
    public final double getPlaybackPosition() {
        if (totalWeight <= 0.0) {
            return 0.0;
        }
        double completedWeight = Iterables.sum(Iterables.take(weights, segmentIndex));
        String currentText = (String) (segmentIndex >= 0 && segmentIndex < segments.size() ? segments.get(segmentIndex) : null);
        // An index past the list counts only the earlier segments.
        if (currentText == null) {
            return Ranges.clampToUnit(completedWeight / totalWeight);
        }
        double clampedOffset = Ranges.clamp(charOffset, currentText.length());
        int textLength = currentText.length();
        double segmentProgress = clampedOffset / (textLength < 1 ? 1 : textLength);
        double currentWeight = ((Number) weights.get(segmentIndex)).doubleValue() * segmentProgress;
        return Ranges.clampToUnit((completedWeight + currentWeight) / totalWeight);
    }

    /**
     * Same weighting as getPlaybackPosition for a given index and offset; a negative offset counts
     * as 0, an index outside the weights returns 0, and offset 5 in a 20-character segment of
     * weight 20 adds 20 × 0.25 = 5.
     */
    public final double estimateSegmentProgress(int index, int offset) {
        if (totalWeight <= 0.0 || index < 0 || index >= weights.size()) {
            return 0.0;
        }
        double completedWeight = Iterables.sum(Iterables.take(weights, index));
        int textLength = ((String) segments.get(index)).length();
        double segmentProgress =
                Math.max(0, offset) / (double) Math.max(1, textLength);
        double currentWeight = ((Number) weights.get(index)).doubleValue() * segmentProgress;
        return Ranges.clampToUnit((completedWeight + currentWeight) / totalWeight);
    }

    /**
     * Publishes a map of session id, status, segment index and progress to stateListener, after
     * clamping the index into the loaded list; this also overwrites the service's own segmentIndex
     * field.
     */
    public final void dispatchState(
            String status,
            int currentSegmentIndex,
            double progress,
            int currentSessionId
    ) {
        int lastIndex = segments.size() - 1;
        segmentIndex = Ranges.clamp(currentSegmentIndex, lastIndex < 0 ? 0 : lastIndex);
        // A "playing" update for the same segment whose progress moved by less than 0.005 is
        // dropped: 0.402 after 0.400 is skipped, while 0.406 is sent.
        if (
                status.equals("playing") && currentSegmentIndex == playingIndex && Math.abs(progress - playingProgress) < 0.005
        ) {
            return;
        }
        // Any other status resets the remembered playing state used by the duplicate check above.
        if (status.equals("playing")) {
            playingIndex = currentSegmentIndex;
            playingProgress = progress;
        } else {
            playingIndex = -1;
            playingProgress = -1.0;
        }
        Map payload = Maps.mapOf(new Pair[]{
                new Pair("sessionId", currentSessionId),
                new Pair("status", status),
                new Pair("segmentIndex", segmentIndex),
                new Pair("progress", progress)
        });
        OwnerFunction listener = stateListener;
        if (listener != null) {
            listener.apply(payload);
        }
    }

    /**
     * Creates the low-importance channel on Android 8 and later when it is missing, then starts
     * foreground with the minimal notification; an exception from that returns false and leaves
     * foreground unchanged.
     */
    public final boolean promoteToForeground() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = getSystemService(NotificationManager.class);
            if (manager != null && manager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(
                        CHANNEL_ID,
                        playingLabel.length() == 0 ? "\u58f0\u97f3\u64ad\u653e" : playingLabel,
                        NotificationManager.IMPORTANCE_LOW
                );
                channel.setShowBadge(false);
                manager.createNotificationChannel(channel);
            }
        }

        try {
            Notification notification = buildForegroundNotification();
            // From Android 10, the media-playback service type is passed to startForeground.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PLAYBACK);
            } else {
                startForeground(NOTIFICATION_ID, notification);
            }
            foreground = true;
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Ends the request: bumps the generation, clears timers and all segment state, stops the
     * engine and detaches its listener, releases the media session, then leaves the foreground and
     * stops the service.
     */
    public final void stopPlayback() {
        // sessionId is zeroed below, so the id is saved first for the final idle report.
        int lastSessionId = sessionId;
        utteranceGeneration += 1;
        cancelPendingTask();
        cancelTimeout();
        active = false;
        foreground = false;
        sessionId = 0;
        weights = segments = Collections.EMPTY_LIST;
        totalWeight = 0.0;
        segmentIndex = 0;
        charOffset = 0;
        segmentOffset = 0;
        if (textToSpeech != null) {
            textToSpeech.stop();
        }
        if (textToSpeech != null) {
            textToSpeech.setOnUtteranceProgressListener(null);
        }
        if (mediaSession != null) {
            mediaSession.setActive(false);
        }
        if (mediaSession != null) {
            mediaSession.release();
        }
        mediaSession = null;
        // Passing true also removes the notification when leaving the foreground.
        stopForeground(true);
        stopSelf();
        // The idle report comes last, after the segments were emptied, so its index is clamped to
        // 0.
        dispatchState("idle", 0, 0.0, lastSessionId);
    }

    /**
     * Reactivates an existing session, or creates one whose MediaSessionCallback is given this
     * service.
     */
    public final void ensureMediaSession() {
        if (mediaSession != null) {
            mediaSession.setActive(true);
            return;
        }
        MediaSession session = new MediaSession(this, "lifekit.article.tts");
        session.setCallback(new MediaSessionCallback(1, this));
        session.setActive(true);
        mediaSession = session;
    }

    /**
     * Position is the weighted progress times the estimated duration, so 0.25 of 120000 ms gives
     * 30000; speed is 1 while playing and 0 while paused, and the notification is refreshed
     * afterwards.
     */
    public final void updatePlaybackState(boolean playing) {
        MediaSession session = mediaSession;
        if (session == null) {
            return;
        }
        int playbackState = playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED;
        long position = (long) (getPlaybackPosition() * estimatedDurationMs);
        session.setPlaybackState(
                new PlaybackState.Builder()
                        .setActions(
                                PlaybackState.ACTION_PLAY
                                        | PlaybackState.ACTION_PAUSE
                                        | PlaybackState.ACTION_PLAY_PAUSE
                                        | PlaybackState.ACTION_STOP
                        )
                        .setState(
                                playbackState,
                                position,
                                playing ? 1f : 0f
                        )
                        .build()
        );
        updateNotification();
    }

    /**
     * The bare notification used to enter the foreground, before a title and actions are known.
     */
    public final Notification buildForegroundNotification() {
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? ChannelNotificationBuilder.create(this)
                : new Notification.Builder(this);
        return builder
                .setSmallIcon(Icon.createWithResource(this, R.drawable.ic_launcher_foreground))
                .setContentTitle(playingLabel.length() == 0 ? "\u58f0\u97f3\u64ad\u653e" : playingLabel)
                .setOnlyAlertOnce(true)
                .setOngoing(true)
                .setCategory(Notification.CATEGORY_TRANSPORT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .build();
    }

    /**
     * Failures while posting are ignored, so a notification error does not interrupt playback
     * control.
     */
    public final void updateNotification() {
        NotificationManager manager = getSystemService(NotificationManager.class);
        if (manager != null) {
            try {
                manager.notify(NOTIFICATION_ID, buildNotification());
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rebuilt on every change; the first action switches between pause and resume with paused, and
     * request codes 1 and 2 keep the two service PendingIntents distinct.
     */
    public final Notification buildNotification() {
        PendingIntent contentIntent = PendingIntent.getActivity(
                this,
                0,
                getPackageManager().getLaunchIntentForPackage(getPackageName()),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
        );
        Notification.Builder builder = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                ? ChannelNotificationBuilder.create(this)
                : new Notification.Builder(this);
        Icon icon = Icon.createWithResource(this, R.drawable.ic_launcher_foreground);
        Notification.Action pauseResumeAction = new Notification.Action.Builder(
                icon,
                paused ? resumeLabel : pauseLabel,
                PendingIntent.getService(
                        this,
                        1,
                        new Intent(this, TtsService.class).setAction(paused ? ACTION_RESUME : ACTION_PAUSE),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                )
        ).build();
        Notification.Action stopAction = new Notification.Action.Builder(
                icon,
                stopLabel,
                PendingIntent.getService(
                        this,
                        2,
                        new Intent(this, TtsService.class).setAction(ACTION_STOP),
                        PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE
                )
        ).build();
        // Ongoing only while playing, so a paused notification can be dismissed; the compact view
        // shows both actions.
        return builder
                .setSmallIcon(icon)
                .setContentTitle(title.length() == 0 ? playingLabel : title)
                .setContentText(paused ? pausedLabel : playingLabel)
                .setContentIntent(contentIntent)
                .setOnlyAlertOnce(true)
                .setOngoing(!paused)
                .setCategory(Notification.CATEGORY_TRANSPORT)
                .setVisibility(Notification.VISIBILITY_PUBLIC)
                .addAction(pauseResumeAction)
                .addAction(stopAction)
                .setStyle(
                        new Notification.MediaStyle()
                                .setMediaSession(mediaSession != null ? mediaSession.getSessionToken() : null)
                                .setShowActionsInCompactView(0, 1)
                )
                .build();
    }
}
