/*
 * Reacts to loader and source events for one target chosen by type: type 0 serves a TrackManager
 * whose chunk loads it tracks, type 1 a RetryTask, and any other type a ChunkHandler fed by parsed
 * loads. Load outcomes update the target's state, such as the loaded state, pending or load errors
 * and a time offset, and return retry decisions, with bind failures retried up to three times once
 * a manager has started. onTracksChanged and the methods after it treat target as a TrackManager
 * whatever the type, matching a new URI list against existing chunks and resolving pending seeks.
 */
package app.stream;

import android.net.Uri;

import collect.TimedUriList;
import common.StreamException;
import loader.ErrorAction;
import loader.LoadErrorActions;
import loader.LoadTask;
import loader.LoaderListener;
import loader.ParsedLoadTask;
import media.ChunkHandler;
import media.RetryTask;
import source.LoadEvent;
import source.SourceListener;
import timing.Flags;

import java.io.IOException;
import java.net.BindException;
import java.util.ArrayList;
import java.util.ConcurrentModificationException;
import java.util.Objects;

public final class StreamCallbacks implements LoaderListener, SourceListener {
    /**
     * Selects the branch in the three load callbacks: 0, 1, or anything else.
     */
    public final int type;
    public final Object target;

    public StreamCallbacks(int type, Object target) {
        this.type = type;
        this.target = target;
    }

    private final void ignoreCanceled(LoadTask loadable, long elapsedMs, long durationMs, boolean released) {}

    @Override
    public final void onLoadCompleted(LoadTask loadable, long elapsedMs, long durationMs) {
        switch (type) {
            case 0: {
                ChunkLoader loader = (ChunkLoader) loadable;
                TrackManager manager = (TrackManager) target;
                // At requested position zero the entry list is not searched and loadingState is
                // left as it was; loads are only rescheduled while the manager is not released.
                if (manager.getRequestedPosition() == 0) {
                    if (!manager.released) {
                        TrackManager.scheduleLoads(manager);
                    }
                    return;
                }
                ArrayList list = manager.chunkEntries;
                // Releases the first entry whose holder owns this loader; if none matches, the
                // state is still set to LOADED.
                for (int i = 0; i < list.size(); i++) {
                    ChunkEntry entry = (ChunkEntry) list.get(i);
                    if (entry.holder.chunk == loader) {
                        entry.release();
                        break;
                    }
                }
                manager.loadingState.state = TrackManager.LOADED;
            } break;

            case 1: {
                RetryTask task = (RetryTask) target;
                boolean ready;
                // ready is read under Flags.LOCK so that writes made under the same lock on other
                // threads are seen here.
                synchronized (Flags.LOCK) {
                    ready = Flags.ready;
                }
                if (!ready) {
                    // When not ready the task fails with an IOException wrapping a
                    // ConcurrentModificationException instead of retrying.
                    IOException err = new IOException(new ConcurrentModificationException());
                    task.failureSink.fail(err);
                } else {
                    task.retry();
                }
            } break;

            default: {
                ParsedLoadTask parser = (ParsedLoadTask) loadable;
                ChunkHandler handler = (ChunkHandler) target;
                LoadEvent info = new LoadEvent(
                        parser.dataSpec,
                        parser.dataSourceResponse.uri, parser.dataSourceResponse.headers,
                        elapsedMs, durationMs, parser.dataSourceResponse.bytesRead);
                // getClass() is called only for its side effect: a null clock throws
                // NullPointerException before anything is dispatched.
                handler.clock.getClass();
                handler.dispatcher.loadCompleted(info, parser.dataType);
                // The offset is the parsed response minus the elapsed load time, e.g. a response
                // of 5000 after 120 elapsed gives 4880.
                handler.timeOffset = (Long) parser.response - elapsedMs;
                handler.onDataReady(true);
            } break;
        }
    }

    @Override
    public final void onLoadCanceled(LoadTask loadable, long elapsed, long duration, boolean released) {
        switch (type) {
            case 0:
                ChunkLoader loader = (ChunkLoader) loadable;
                break;

            case 1:
                break;

            default: {
                ParsedLoadTask parser = (ParsedLoadTask) loadable;
                ((ChunkHandler) target).onCancelled(parser, elapsed, duration);
            } break;
        }
    }

    @Override
    public final ErrorAction onLoadError(LoadTask loadable, long elapsed, long duration, IOException err, int count) {
        switch (type) {
            case 0: {
                ChunkLoader loader = (ChunkLoader) loadable;
                TrackManager manager = (TrackManager) target;
                // Before the manager has started, the error is kept as loadError and the load is
                // never retried.
                if (!manager.hasStarted) {
                    manager.loadError = err;
                    return LoadErrorActions.DONT_RETRY;
                }

                if (err.getCause() instanceof BindException) {
                    // The post-increment allows retries while the count is 0, 1 or 2, so the
                    // fourth bind error returns DONT_RETRY; bind errors never set pendingError,
                    // even after retries run out.
                    if (manager.bindRetries++ < 3) return LoadErrorActions.RETRY;
                } else {
                    // Other errors are kept as pendingError, tagged with the chunk's URI.
                    manager.pendingError = new StreamException(loader.dataSpec.uri.toString(), err);
                }
                return LoadErrorActions.DONT_RETRY;
            }

            case 1: {
                RetryTask task = (RetryTask) target;
                task.failureSink.fail(err);
                return LoadErrorActions.DONT_RETRY;
            }

            default: {
                ParsedLoadTask parser = (ParsedLoadTask) loadable;
                ChunkHandler handler = (ChunkHandler) target;
                LoadEvent info = new LoadEvent(
                        parser.dataSpec,
                        parser.dataSourceResponse.uri, parser.dataSourceResponse.headers,
                        elapsed, duration, parser.dataSourceResponse.bytesRead);
                // The failure is reported to the dispatcher before onFatal, and a parsed load is
                // never retried.
                handler.dispatcher.loadFailed(info, parser.dataType, err, true);
                handler.clock.getClass();
                handler.onFatal(err);
                return LoadErrorActions.DONT_RETRY;
            }
        }
    }

    public void onTracksChanged(long elapsedMs, TimedUriList uriList) {
        // requireNonNull throws if any URI in the new list has no path.
        ArrayList paths = new ArrayList(uriList.size());
        for (int i = 0; i < uriList.size(); i++) {
            TimedUri entry = (TimedUri) uriList.get(i);
            paths.add(Objects.requireNonNull(entry.uri.getPath()));
        }
        TrackManager mgr = (TrackManager) target;

        for (int i = 0; i < mgr.trackHolders.size(); i++) {
            TrackHolder holder = (TrackHolder) mgr.trackHolders.get(i);
            // Holders are compared by URI path only, so a track that keeps its path under a
            // different URI is not treated as removed; each removed one stops and resets playback
            // and clears any pending seek.
            if (!paths.contains(holder.chunk.dataSpec.uri.getPath())) {
                PlaybackController controller = (PlaybackController) mgr.playbackHolder.target;
                controller.playing = false;
                controller.resetState();
                if (mgr.hasPendingSeek()) {
                    mgr.pendingSeek = true;
                    mgr.seekFromUs = TrackManager.UNSET;
                    mgr.seekToUs = TrackManager.UNSET;
                    mgr.deferredSeekUs = TrackManager.UNSET;
                }
            }
        }

        for (int i = 0; i < uriList.size(); i++) {
            TimedUri uri = (TimedUri) uriList.get(i);
            Uri targetUri = uri.uri;
            ChunkLoader matchedLoader = null;
            for (int j = 0; j < mgr.chunkEntries.size(); j++) {
                ChunkEntry entry = (ChunkEntry) mgr.chunkEntries.get(j);
                // Matching here uses full URI equality and skips released entries, unlike the path
                // test above.
                if (!entry.released && entry.holder.chunk.dataSpec.uri.equals(targetUri)) {
                    matchedLoader = entry.holder.chunk;
                    break;
                }
            }
            if (matchedLoader != null) {
                // A pinned loader keeps its startUs and endIndex; an UNSET position also leaves
                // startUs unchanged.
                if (uri.positionUs != TrackManager.UNSET
                        && !matchedLoader.state.pinned) {
                    matchedLoader.state.startUs = uri.positionUs;
                }
                if (!matchedLoader.state.pinned) {
                    matchedLoader.state.endIndex = uri.sequence;
                }
                // When the seek source equals its target, the loader's timestamp and position are
                // refreshed to this update.
                if (mgr.hasPendingSeek()
                        && mgr.seekFromUs == mgr.seekToUs) {
                    matchedLoader.timestampMs = elapsedMs;
                    matchedLoader.positionUs = uri.positionUs;
                }
            }
        }

        if (mgr.hasPendingSeek()) {
            // Equal endpoints just clear both, while different ones clear the source and seek to
            // seekToUs; without a pending seek, a deferred seek is applied only once the manager
            // is released and is then cleared.
            if (mgr.seekFromUs == mgr.seekToUs) {
                mgr.seekFromUs = TrackManager.UNSET;
                mgr.seekToUs = TrackManager.UNSET;
            } else {
                mgr.seekFromUs = TrackManager.UNSET;
                mgr.seekTo(mgr.seekToUs);
            }
        } else {
            if (mgr.deferredSeekUs != TrackManager.UNSET
                    && mgr.released) {
                mgr.seekTo(mgr.deferredSeekUs);
                mgr.deferredSeekUs = TrackManager.UNSET;
            }
        }
    }

    @Override
    public void scheduleRefresh() {
        TrackManager mgr = (TrackManager) target;
        // Posting to the manager's handler runs the refresh on that handler's thread instead of
        // the caller's.
        mgr.handler.post(new ScheduleTask(mgr, 1));
    }

    public void handleError(StreamException err) {
        TrackManager mgr = (TrackManager) target;
        // A FatalTrackException on a manager that is not released reschedules loads instead of
        // being stored; any other error, or any error after release, becomes pendingError.
        if (err instanceof FatalTrackException && !mgr.released) {
            TrackManager.scheduleLoads(mgr);
        } else {
            mgr.pendingError = err;
        }
    }

    public void setLoadError(String msg, IOException err) {
        // A null cause yields an IOException carrying only the message.
        IOException wrapped = err == null ? new IOException(msg) : new IOException(msg, err);
        ((TrackManager) target).loadError = wrapped;
    }
}
