/*
 * Robolectric tests that drive StreamCallbacks, chosen by an int kind, against what it wraps: kind
 * 0 a TrackManager, kind 1 a RetryTask, kind 2 a ChunkHandler. Tests register tracks with track(),
 * feed load, timing or error callbacks, then read back the fields those callbacks changed. The
 * manager's own callbacks wrap the controller, which is how track changes reach
 * controller.playing. Posted work runs only when the main looper is idled.
 */
package app.stream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import collect.TimedUriList;
import common.StreamException;
import loader.LoadErrorActions;
import loader.ParsedLoadTask;
import media.ChunkHandler;
import media.RetryTask;
import source.LoadEvent;
import source.LoadEventDispatcher;
import timing.Flags;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.ConcurrentModificationException;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StreamLoadingTest {
    /**
     * Sentinel for an unset time or seek, Long.MIN_VALUE plus one.
     */
    private static final long UNSET = -9223372036854775807L;
    private final PlaybackController controller = new PlaybackController();
    private final TrackManager manager = new TrackManager(new Handler(Looper.getMainLooper()), new StreamCallbacks(0, controller));
    private final StreamCallbacks callbacks = new StreamCallbacks(0, manager);
    private final List<Object> seen = new ArrayList<>();

    /**
     * Appends a track's holder and chunk entry together, so trackHolders and chunkEntries stay
     * index-aligned and entry(i) belongs to the i-th track created.
     */
    private ChunkLoader track(String uri) {
        TrackHolder holder = new TrackHolder(manager, new TrackGroup(Uri.parse(uri)), 0, null, null);
        manager.trackHolders.add(holder);
        manager.chunkEntries.add(new ChunkEntry(holder));
        assertSame(holder, holder.chunk.proxy.owner);
        return holder.chunk;
    }

    private ChunkEntry entry(int index) {
        return (ChunkEntry) manager.chunkEntries.get(index);
    }

    @Test
    public void chunkLoadsRescheduleReleaseOrKeepTheirErrors() {
        ChunkLoader loader = track("rtsp://a.test/s/track1");
        // At the initial position a completion only keeps loading; at position 500 the next
        // completion releases the entry and marks the manager LOADED.
        callbacks.onLoadCompleted(loader, 10, 10);
        assertEquals(TrackManager.LOADING, manager.loadingState.state);
        assertFalse(entry(0).released);
        loader.positionUs = 500;
        callbacks.onLoadCompleted(loader, 10, 10);
        assertTrue(entry(0).released);
        assertEquals(TrackManager.LOADED, manager.loadingState.state);
        callbacks.onLoadCanceled(loader, 10, 10, false);

        IOException early = new IOException("early");
        // Before hasStarted is set, any error is given up at once and kept as loadError.
        assertSame(LoadErrorActions.DONT_RETRY, callbacks.onLoadError(loader, 0, 0, early, 1));
        assertSame(early, manager.loadError);
        manager.hasStarted = true;
        // After start, an IOException caused by BindException is retried for error counts 1 to 3,
        // refused at 4, and never becomes pendingError.
        IOException bind = new IOException(new BindException());
        for (int i = 0; i < 3; i++) {
            assertSame(LoadErrorActions.RETRY, callbacks.onLoadError(loader, 0, 0, bind, i + 1));
        }
        assertSame(LoadErrorActions.DONT_RETRY, callbacks.onLoadError(loader, 0, 0, bind, 4));
        assertNull(manager.pendingError);
        // Any other IOException becomes pendingError, with the track's URI as its message.
        callbacks.onLoadError(loader, 0, 0, new IOException("reset"), 1);
        assertEquals("rtsp://a.test/s/track1", manager.pendingError.getMessage());
    }

    @Test
    public void aReleasedManagerIsNotRescheduledOnCompletion() {
        ChunkLoader loader = track("rtsp://a.test/s/track1");
        manager.released = true;
        // A released manager must not start loading again on completion.
        callbacks.onLoadCompleted(loader, 10, 10);
        assertEquals(TrackManager.IDLE, manager.loadingState.state);
    }

    @Test
    public void aTimeSyncLoadRetriesOnlyOnceTheFlagIsReady() {
        StreamCallbacks retry = new StreamCallbacks(1, new RetryTask(() -> seen.add("retried"), seen::add));
        Flags.ready = false;
        // Kind 1 with ready false reports an IOException caused by
        // ConcurrentModificationException; with ready true, the same completion runs the retry.
        retry.onLoadCompleted(null, 0, 0);
        assertTrue(((IOException) seen.get(0)).getCause() instanceof ConcurrentModificationException);
        Flags.ready = true;
        retry.onLoadCompleted(null, 0, 0);
        IOException error = new IOException("lost");
        assertSame(LoadErrorActions.DONT_RETRY, retry.onLoadError(null, 0, 0, error, 1));
        // The order proves that the failure, the retry and the forwarded error each arrive once,
        // in call order.
        assertEquals(List.of(seen.get(0), "retried", error), seen);
    }

    @Test
    public void parsedLoadsDispatchTheirEventsAndSetTheTimeOffset() {
        LoadEventDispatcher dispatcher = new LoadEventDispatcher() {
            public void loadCompleted(LoadEvent event, int dataType) {
                seen.add(event);
            }

            public void loadFailed(LoadEvent event, int dataType, IOException error, boolean wasCanceled) {
                seen.add(error);
            }
        };
        ChunkHandler handler = new ChunkHandler(new Object(), dispatcher);
        StreamCallbacks parsed = new StreamCallbacks(2, handler);
        LoadEvent response = new LoadEvent(null, Uri.parse("https://time.test/utc"), Collections.emptyMap(), 0, 0, 24);
        ParsedLoadTask task = new ParsedLoadTask("spec", response, 5, 10000L);
        // Elapsed 2000, duration 30, the 24 bytes read, the URI and the spec all reach the
        // dispatched event unchanged.
        parsed.onLoadCompleted(task, 2000, 30);
        LoadEvent event = (LoadEvent) seen.get(0);
        assertEquals(List.of("spec", response.uri, 2000L, 30L, 24L),
                List.of(event.dataSpec, event.uri, event.elapsedMs, event.durationMs, event.bytesRead));
        // 8000 equals the task's 10000 minus the 2000 elapsed.
        assertEquals(8000, handler.timeOffset);
        assertTrue(handler.dataReady);
        IOException error = new IOException("down");
        // An error is both dispatched and kept as the handler's fatal error.
        parsed.onLoadError(task, 0, 0, error, 1);
        assertSame(error, seen.get(1));
        assertSame(error, handler.fatalError);
        parsed.onLoadCanceled(task, 0, 0, true);
        assertSame(task, handler.cancelled);
        ChunkHandler clockless = new ChunkHandler(null, dispatcher);
        // Without a clock, completion throws NullPointerException, and seen stays at two entries,
        // so nothing was dispatched.
        assertThrows(NullPointerException.class, () -> new StreamCallbacks(2, clockless).onLoadCompleted(task, 0, 0));
        assertEquals(2, seen.size());
    }

    private TimedUriList timing(String uri, long positionUs, int sequence) {
        TimedUriList list = new TimedUriList();
        list.add(new TimedUri(Uri.parse(uri), positionUs, sequence));
        return list;
    }

    @Test
    public void aGoneTrackStopsPlaybackAndPresentLoadersTakeTheirTiming() {
        ChunkLoader kept = track("rtsp://a.test/s/track1");
        track("rtsp://a.test/s/track2");
        controller.playing = true;
        manager.seekFromUs = 500;
        manager.seekToUs = 1000;
        // Track2 is missing from the timing, so playback stops, a seek is left pending and all
        // three seek fields reset to UNSET; track1 takes position 40 as startUs and sequence 3 as
        // endIndex.
        callbacks.onTracksChanged(7, timing("rtsp://a.test/s/track1", 40, 3));
        assertFalse(controller.playing);
        assertTrue(manager.pendingSeek);
        assertEquals(List.of(UNSET, UNSET, UNSET), List.of(manager.seekFromUs, manager.seekToUs, manager.deferredSeekUs));
        assertEquals(List.of(40L, 3), List.of(kept.state.startUs, kept.state.endIndex));
        // An UNSET position keeps startUs at 40, while endIndex still moves to 4.
        callbacks.onTracksChanged(7, timing("rtsp://a.test/s/track1", UNSET, 4));
        assertEquals(List.of(40L, 4), List.of(kept.state.startUs, kept.state.endIndex));
        // A timing URI that matches no track throws NullPointerException.
        assertThrows(NullPointerException.class, () -> callbacks.onTracksChanged(7, timing("mailto:a@b.test", 0, 0)));
    }

    @Test
    public void pendingAndDeferredSeeksSettleAsTrackTimingArrives() {
        ChunkLoader loader = track("rtsp://a.test/s/track1");
        loader.state.pinned = true;
        manager.seekFromUs = 500;
        manager.seekToUs = 1000;
        // With the loader pinned, the first update moves seekFromUs up to seekToUs, 1000, and
        // starts loading.
        callbacks.onTracksChanged(7, timing("rtsp://a.test/s/track1", 40, 3));
        assertEquals(List.of(1000L, 1000L), List.of(manager.seekFromUs, manager.seekToUs));
        assertEquals(TrackManager.LOADING, manager.loadingState.state);
        // Timestamp 9 and position 60 are copied into the loader, its state resets to 0 and 0, and
        // both seek fields clear.
        callbacks.onTracksChanged(9, timing("rtsp://a.test/s/track1", 60, 3));
        assertEquals(List.of(9L, 60L, 0L, 0), List.of(loader.timestampMs, loader.positionUs, loader.state.startUs, loader.state.endIndex));
        assertEquals(List.of(UNSET, UNSET), List.of(manager.seekFromUs, manager.seekToUs));
        // A deferred seek of 2000 survives an update while the manager is live; after release, the
        // next update moves it into seekToUs and resets the deferred field.
        manager.deferredSeekUs = 2000;
        callbacks.onTracksChanged(9, timing("rtsp://a.test/s/track1", 60, 3));
        assertEquals(2000L, manager.deferredSeekUs);
        manager.released = true;
        callbacks.onTracksChanged(9, timing("rtsp://a.test/s/track1", 60, 3));
        assertEquals(List.of(2000L, UNSET), List.of(manager.seekToUs, manager.deferredSeekUs));
    }

    @Test
    public void refreshRunsLaterOnTheHandlerAndErrorsAreKeptOrRescheduled() {
        track("rtsp://a.test/s/track1");
        // Refresh is posted, so the state stays IDLE until the looper is idled.
        callbacks.scheduleRefresh();
        assertEquals(TrackManager.IDLE, manager.loadingState.state);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(TrackManager.LOADING, manager.loadingState.state);

        manager.loadingState.state = TrackManager.IDLE;
        // A fatal track error on a live manager restarts loading at once and is not kept.
        callbacks.handleError(new FatalTrackException("rtsp://a.test/s/track1", null));
        assertEquals(TrackManager.LOADING, manager.loadingState.state);
        assertNull(manager.pendingError);
        StreamException other = new StreamException("rtsp://a.test/s/track1", null);
        callbacks.handleError(other);
        assertSame(other, manager.pendingError);
        manager.released = true;
        FatalTrackException fatal = new FatalTrackException("rtsp://a.test/s/track1", null);
        // Once the manager is released, even a fatal error is kept as pendingError.
        callbacks.handleError(fatal);
        assertSame(fatal, manager.pendingError);

        IOException cause = new IOException("cause");
        // setLoadError wraps the cause in a new loadError; a null cause keeps only the message.
        callbacks.setLoadError("setup failed", cause);
        assertSame(cause, manager.loadError.getCause());
        callbacks.setLoadError("teardown failed", null);
        assertEquals("teardown failed", manager.loadError.getMessage());
        assertNull(manager.loadError.getCause());
    }
}
