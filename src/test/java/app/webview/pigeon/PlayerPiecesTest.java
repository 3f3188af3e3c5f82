/*
 * Robolectric tests for player pieces built around VideoPlayer: the renderer that RendererFactory
 * appends, listener dispatch, release, extractor creation, subtitle buffering, sample relay and
 * reflective construction. DispatchHandler and ChannelMessageHandler each take an int kind and a
 * target, and each test checks one kind's effect on its target. The shared events list logs
 * listener callbacks and player notices in order. The main looper is idled wherever work is
 * posted.
 */
package app.webview.pigeon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import app.stream.DispatchHandler;
import app.stream.TimedUri;
import base.Controller;
import collect.ItemSink;
import collect.TimedUriList;
import common.FlagSet;
import extractor.Extractor;
import impl.DataMessage;
import loader.PayloadEncoder;
import output.OutputHandler;
import parser.DefaultExtractor;
import player.Binding;
import player.Peripheral;
import player.PlayerListener;
import player.TimingInfo;
import playback.PlaybackError;
import playback.Renderer;
import session.ControllerHolder;
import subtitle.EncodedEvent;
import subtitle.EventBuffer;
import subtitle.TimedItems;
import text.VolumeInfo;
import util.DataBuffer;

import java.lang.reflect.Constructor;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlayerPiecesTest {
    private final List<Object> events = new ArrayList<>();
    /**
     * The runnable logs "moved", the notice that the observer tests count.
     */
    private final VideoPlayer player = new VideoPlayer(RuntimeEnvironment.getApplication(),
            new Handler(Looper.getMainLooper()), () -> events.add("moved"));

    /**
     * The factory must put an ObserverRenderer last, or the test fails.
     */
    private ObserverRenderer observer() {
        Renderer[] renderers = new RendererFactory(player).createRenderers(player.handler, null, null, null, null);
        assertTrue(renderers[renderers.length - 1] instanceof ObserverRenderer);
        return (ObserverRenderer) renderers[renderers.length - 1];
    }

    /**
     * Renders each position, then idles the main looper so notices the renderer posted can run.
     */
    private void render(ObserverRenderer renderer, long... positions) {
        for (long position : positions) {
            renderer.render(position, 0);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void theObserverTellsThePlayerWhenAStalledPositionMovesAgain() {
        ObserverRenderer renderer = observer();
        // Four renders at 100 followed by one at 200 yield one notice.
        render(renderer, 100, 100, 100, 100, 200);
        assertEquals(Collections.singletonList("moved"), events);
        // The later runs of 300 and 400, three renders each, add no notice.
        render(renderer, 300, 300, 300, 400, 400, 400);
        assertEquals(1, events.size());
    }

    @Test
    public void theObserverMovesOnlyAlongTheCheckedStates() {
        ObserverRenderer renderer = observer();
        // Starting before enable is refused.
        assertThrows(IllegalStateException.class, renderer::start);
        renderer.enable(null, null, null, false, true, 0, 0, null);
        renderer.start();
        // Enable then start gives state 2.
        assertEquals(2, renderer.getState());
        // A started renderer cannot be disabled before it is stopped.
        assertThrows(IllegalStateException.class, renderer::disable);
        renderer.setEndOfStream();
        assertTrue(renderer.hasReadStreamToEnd());
        // After end of stream, replaceStream throws until a position reset.
        assertThrows(IllegalStateException.class, () -> renderer.replaceStream(null, null, 0, 0, null));
        renderer.onPositionReset(0, false);
        renderer.replaceStream(null, null, 0, 0, null);
        // stop, disable, reset is the way back to state 0.
        renderer.stop();
        renderer.disable();
        renderer.reset();
        assertEquals(0, renderer.getState());
    }

    private PlayerListener listener() {
        return new PlayerListener() {
            public void onBinding(Binding binding) {
                events.add(binding);
            }

            public void onTimingInfo(TimingInfo timingInfo) {
                events.add(timingInfo);
            }

            public void onVolumeInfo(VolumeInfo volumeInfo) {
                events.add(volumeInfo);
            }

            public void onPeripheral(Peripheral peripheral) {
                events.add(peripheral);
            }

            public void onEntries(List entries) {
                events.add(entries);
            }

            public void onPlayerError(PlaybackError error) {
                events.add(error);
            }

            public void onEventsFinished() {
                events.add("finished");
            }
        };
    }

    @Test
    public void listenerEventsReachTheirCallbacks() {
        Binding binding = new Binding();
        // Kinds 13 to 18 pair with these owners in order; a DataMessage delivers its binding, so
        // binding is logged twice.
        Object[] owners = {binding, new TimingInfo(), new VolumeInfo(), new DataMessage(binding), new Peripheral(), Arrays.asList(1, 2)};
        for (int i = 0; i < owners.length; i++) {
            new DispatchHandler(13 + i, owners[i]).sendReply(listener());
        }
        assertEquals(Arrays.asList(binding, owners[1], owners[2], binding, owners[4], owners[5]), events);
        events.clear();
        // Across the release and dispose calls below, the log must open with a PlaybackError of
        // type 2, code 1003 and a timeout cause, followed by the finished notice.
        new ChannelMessageHandler(9).releasePlayer(listener());
        new ChannelMessageHandler(8).releasePlayer(listener());
        new ChannelMessageHandler(8).dispose(listener(), new FlagSet());
        PlaybackError error = (PlaybackError) events.get(0);
        assertEquals(Arrays.asList(2, 1003, "Player release timed out."),
                Arrays.asList(error.type, error.errorCode, error.getCause().getMessage()));
        assertEquals("finished", events.get(1));
        // Kind 8 casts its argument to a listener, so any other value throws.
        assertThrows(ClassCastException.class, () -> new ChannelMessageHandler(8).releasePlayer("not a listener"));
        Controller controller = new Controller();
        // Kind 0 apply wraps the very same controller in a ControllerHolder.
        assertSame(controller, ((ControllerHolder) new ChannelMessageHandler(0).apply(controller)).controller);
    }

    @Test
    public void extractorsAreNewEachCallAndTheOptionalOnesNeedTheirExtensions() {
        ChannelMessageHandler factory = new ChannelMessageHandler(0);
        // Each call builds a fresh array with a new DefaultExtractor first.
        Extractor[] first = factory.createExtractors();
        assertTrue(first[0] instanceof DefaultExtractor);
        assertNotSame(first[0], factory.createExtractors()[0]);
        // Without the optional extension classes present, fetching the constructor throws
        // ClassNotFoundException for kinds 4 and 0.
        assertThrows(ClassNotFoundException.class, () -> new ChannelMessageHandler(4).createExtractorConstructor());
        assertThrows(ClassNotFoundException.class, factory::createExtractorConstructor);
    }

    @Test
    public void subtitleEventsAreAllKeptAndOnlyThoseEndingAtTheCutoffOrLaterEmitted() {
        TimedUriList items = new TimedUriList();
        items.add(new TimedUri(Uri.parse("rtsp://a.test/track1"), 5, 9));
        // Cutoff 5000: items from 4000 lasting 999 end at 4999 and are only stored, while items
        // lasting 1000 end at 5000 and are both stored and emitted.
        EventBuffer buffer = new EventBuffer(5000, events::add);
        new DispatchHandler(7, buffer).accept(new TimedItems(4000, 999, items));
        new DispatchHandler(7, buffer).accept(new TimedItems(4000, 1000, items));
        assertEquals(2, buffer.events.size());
        assertEquals(Collections.singletonList(buffer.events.get(1)), events);
        // The stored bytes equal PayloadEncoder's encoding of duration 1000 and the items.
        assertArrayEquals(PayloadEncoder.encode(1000, items), buffer.events.get(1).bytes);
        // With the UNSET cutoff, even an item ending at 1 is emitted.
        EventBuffer all = new EventBuffer(-9223372036854775807L, events::add);
        new DispatchHandler(7, all).accept(new TimedItems(0, 1, items));
        assertEquals(2, events.size());
        ItemSink sink = new ItemSink();
        TimedItems timed = new TimedItems(0, 1, items);
        // Kind 0 over an ItemSink passes the same TimedItems object through.
        new DispatchHandler(0, sink).accept(timed);
        assertEquals(Collections.singletonList(timed), sink.items);
    }

    @Test
    public void aSampleIsRelayedToEveryOutput() {
        List<Object> other = new ArrayList<>();
        byte[] bytes = {1, 2, 3};
        // Kind 0 over an OutputHandler gives every sink an EncodedEvent with time 77 and the
        // buffer's bytes.
        new DispatchHandler(0, new OutputHandler(Arrays.asList(events::add, other::add))).postTime(77, new DataBuffer(bytes));
        EncodedEvent event = (EncodedEvent) other.get(0);
        assertEquals(77, event.time);
        assertArrayEquals(bytes, event.bytes);
        assertEquals(1, events.size());
    }

    public static class Item {
    }

    /**
     * Always throws, to check how construction failures are wrapped.
     */
    public static class Refusing {
        public Refusing() {
            throw new IllegalStateException("refused");
        }
    }

    @Test
    public void objectsAreBuiltThroughTheirConstructorOrTheAllocatorWithClearErrors() throws Exception {
        // Kind 1 invokes the given Constructor; kind 0 creates the object from the Class.
        assertTrue(new DispatchHandler(1, Item.class.getConstructor()).createInstance() instanceof Item);
        assertTrue(new DispatchHandler(0, Item.class).createInstance() instanceof Item);
        Constructor<Refusing> refusing = Refusing.class.getConstructor();
        // A throwing constructor becomes a RuntimeException that names it, with the thrown
        // exception as cause.
        RuntimeException failed = assertThrows(RuntimeException.class, () -> new DispatchHandler(1, refusing).createInstance());
        assertEquals("Failed to invoke constructor '" + Refusing.class.getName() + "()' with no args", failed.getMessage());
        assertEquals("refused", failed.getCause().getMessage());
        // Creating Class.class fails with a message that names the class and then continues with
        // "Registering".
        RuntimeException unable = assertThrows(RuntimeException.class, () -> new DispatchHandler(0, Class.class).createInstance());
        assertTrue(unable.getMessage().startsWith("Unable to create instance of " + Class.class + ". Registering"));
    }
}
