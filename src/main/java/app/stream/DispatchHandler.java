/*
 * Routes callbacks from several unrelated interfaces through one class. Each instance carries a
 * kind number and an owner object, and methods that switch on kind cast owner, and often the
 * argument, to the types that kind expects. The behaviours cover encoding timed items into
 * buffered events, reflective or allocator-based object creation, answering and decoding channel
 * messages shaped as lists, relaying samples to outputs, turning speech method calls into service
 * intents, and passing player values to listeners. The two final fields are the only state, so an
 * instance only works through the methods whose casts match the owner it was built with.
 * handleCall replies with a one-element list on success and a three-element list on failure;
 * onReply decodes that same shape.
 */
package app.stream;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import bridge.ChannelError;
import channel.Callback;
import channel.ChannelCall;
import channel.ChannelResult;
import channel.MethodCallHandler;
import channel.PigeonHandler;
import collect.ItemSink;
import collections.Maps;
import com.google.gson.internal.UnsafeAllocator;
import com.google.gson.internal.reflect.ReflectionHelper;
import com.talvazo.lifekit.MainActivity;
import com.talvazo.lifekit.TtsService;
import common.ReplyCallback;
import events.Sink;
import extract.SampleRelay;
import impl.DataMessage;
import input.KeyEventSink;
import json.MessageHandler;
import loader.PayloadEncoder;
import output.OutputHandler;
import player.Binding;
import player.Peripheral;
import player.PlayerListener;
import player.TimingInfo;
import plugin.MethodResult;
import speech.TtsStarter;
import support.Lists;
import support.Utils;
import subtitle.EncodedEvent;
import subtitle.EventBuffer;
import subtitle.TimedItems;
import text.VolumeInfo;
import util.DataBuffer;
import util.Listener;
import util.Sampler;
import webview.CompletionCallback;
import webview.InstanceHandler;
import webview.InstanceManagerApi;
import webview.InstanceManagerReply;
import webview.KeyEventReply;
import webview.NewInstanceReply;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import kotlin.Result;
import kotlin.Unit;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every method casts owner without checking it first, so the owner given at construction must
 * match both the kind and the interface method that will be called; a mismatch fails with
 * ClassCastException at the cast.
 */
public final class DispatchHandler implements MessageHandler, PigeonHandler, Sink, Listener, MethodCallHandler, Sampler, Callback {
    /**
     * Selects the branch in accept, createInstance, onReply and sendReply; onMethodCall,
     * handleCall and postTime ignore it.
     */
    public final int kind;
    /**
     * Context object for the chosen branch: a buffer, sink, constructor, class, channel API,
     * output handler, activity, reply holder or player value, depending on kind and the method
     * called.
     */
    public final Object owner;

    public DispatchHandler(int kind, Object owner) {
        this.kind = kind;
        this.owner = owner;
    }

    @Override
    public void accept(Object arg0) {
        // Kind 7 encodes and buffers an event; every other kind forwards the items to an ItemSink.
        switch (kind) {
            case 7:
                EventBuffer buffer = (EventBuffer) owner;
                TimedItems timedItems = (TimedItems) arg0;
                // The payload is built from the duration and the items, startTime becomes the
                // event's time, and endTime is used only in the cutoff test below.
                byte[] payload = PayloadEncoder.encode(timedItems.duration, timedItems.items);
                EncodedEvent event = new EncodedEvent(timedItems.startTime, payload);
                // The event is stored before the cutoff test, so buffer.events keeps every
                // accepted event even when it is not emitted.
                buffer.events.add(event);
                // When cutoffTime holds exactly this value no cutoff applies and every event is
                // emitted; otherwise, for example with cutoffTime 1000, an item ending at 900 is
                // stored but not emitted, while one ending at 1000 is emitted.
                if (buffer.cutoffTime == -9223372036854775807L
                        || timedItems.endTime >= buffer.cutoffTime) {
                    buffer.emit(event);
                }
                return;

            default:
                // Any kind other than 7 hands the items to the sink unchanged.
                ItemSink sink = (ItemSink) owner;
                TimedItems items = (TimedItems) arg0;
                sink.put(items);
        }
    }

    /**
     * For kind 1, owner is a Constructor called with no arguments. For other kinds, owner is a
     * Class handed to Gson's UnsafeAllocator.
     */
    @Override
    public Object createInstance() {
        switch (kind) {
            case 1: {
                Constructor<?> ctor = (Constructor<?>) owner;
                try {
                    // Passing null as the varargs array calls the constructor with an empty
                    // argument list.
                    return ctor.newInstance(null);
                } catch (InstantiationException e) {
                    throw new RuntimeException("Failed to invoke constructor '" +
                            ReflectionHelper.constructorToString(ctor) + "' with no args", e);
                } catch (InvocationTargetException e) {
                    // The constructor's own exception is unwrapped with getCause, so the
                    // RuntimeException carries the real failure rather than the reflection
                    // wrapper.
                    throw new RuntimeException("Failed to invoke constructor '" +
                            ReflectionHelper.constructorToString(ctor) + "' with no args",
                            e.getCause());
                } catch (IllegalAccessException e) {
                    throw new RuntimeException("Unexpected IllegalAccessException occurred (Gson 2.12.0). Certain ReflectionAccessFilter features require Java >= 9 to work correctly. If you are not using ReflectionAccessFilter, report this to the Gson maintainers.",
                            e);
                }
            }

            default: {
                Class<?> clazz = (Class<?>) owner;
                try {
                    // UnsafeAllocator builds the object without running any constructor, so fields
                    // keep their default values (null, zero, false) and field initializers do not
                    // run; any failure becomes a RuntimeException naming the class.
                    return UnsafeAllocator.INSTANCE.newInstance(clazz);
                } catch (Exception e) {
                    throw new RuntimeException("Unable to create instance of " +
                            clazz + ". Registering an InstanceCreator or a TypeAdapter for this type, "
                            + "or adding a no-args constructor may fix this problem.", e);
                }
            }
        }
    }

    @Override
    public void handleCall(Object param, ReplyCallback replyCb) {
        InstanceManagerApi api = (InstanceManagerApi) owner;
        // param must be a List whose first element is the instance identifier as a Long; a null
        // identifier throws from requireNonNull before the try block, so no reply is sent in that
        // case.
        Object identifierArg = ((List) param).get(0);
        Objects.requireNonNull(identifierArg);
        long instanceIdentifier = ((Long) identifierArg).longValue();
        List response;
        try {
            ((InstanceHandler) api.registrar.handler)
                    .handle(instanceIdentifier, new CompletionCallback(api));
            // Success is a one-element list holding null, which onReply treats as success because
            // its size is not greater than one.
            response = Utils.listOf(null);
        } catch (Throwable error) {
            // A ChannelError keeps its own code, message and details as the three list elements.
            if (error instanceof ChannelError) {
                ChannelError webviewError = (ChannelError) error;
                response = Lists.listOf(new Object[]{
                        webviewError.code,
                        webviewError.message,
                        webviewError.details});
            } else {
                // Any other throwable is described by its class name, its toString and its cause
                // plus stack trace; for an IllegalStateException("x") with no cause this gives
                // "IllegalStateException", "java.lang.IllegalStateException: x" and "Cause: null,
                // Stacktrace: …".
                response = Lists.listOf(new String[]{
                        error.getClass().getSimpleName(),
                        error.toString(),
                        "Cause: " + error.getCause()
                                + ", Stacktrace: "
                                + Log.getStackTraceString(error)});
            }
        }
        // The reply is sent on both the success and the failure path.
        replyCb.send(response);
    }

    @Override
    public void postTime(long timeUs, DataBuffer buffer) {
        OutputHandler outputHandler = (OutputHandler) owner;
        // Hands the timestamp and buffer to SampleRelay together with the owner's outputs.
        SampleRelay.relay(timeUs, buffer, outputHandler.outputs);
    }

    @Override
    public void onMethodCall(ChannelCall call, ChannelResult result) {
        // The activity serves as the Context for starting the service, and call.method picks the
        // action; each branch that completes without throwing replies once.
        Context activity = (MainActivity) owner;
        switch (call.method) {
            case "start": {
                Object arg = call.arguments;
                // Non-Map or null arguments are replaced with the empty map, so TtsStarter always
                // receives a map.
                Map map = arg instanceof Map ? (Map) arg : null;
                if (map == null) map = Maps.EMPTY;
                // The Boolean from TtsStarter is passed back as the reply unchanged.
                Boolean status = TtsStarter.start(activity, map);
                ((MethodResult) result).reply(status);
            } break;
            case "stop": {
                // true only means startService returned without throwing, not that the service
                // acted on the action; any exception is reported as false.
                boolean ok = false;
                try {
                    Intent intent = new Intent(activity, TtsService.class)
                            .setAction("lifekit.tts.STOP");
                    activity.startService(intent);
                    ok = true;
                } catch (Exception e) {
                }
                ((MethodResult) result).reply(ok);
            } break;
            case "pause": {
                // Same pattern as stop, sending the pause action instead.
                boolean ok = false;
                try {
                    Intent intent = new Intent(activity, TtsService.class)
                            .setAction("lifekit.tts.PAUSE");
                    activity.startService(intent);
                    ok = true;
                } catch (Exception e) {
                }
                ((MethodResult) result).reply(ok);
            } break;
            case "resume": {
                // Same pattern as stop, sending the resume action instead.
                boolean ok = false;
                try {
                    Intent intent = new Intent(activity, TtsService.class)
                            .setAction("lifekit.tts.RESUME");
                    activity.startService(intent);
                    ok = true;
                } catch (Exception e) {
                }
                ((MethodResult) result).reply(ok);
            } break;
            // Any other method name is answered as not implemented.
            default: {
                ((MethodResult) result).unknownMethod();
            }
        }
    }

    @Override
    public void onReply(Object reply) {
        switch (kind) {
            case 3: {
                KeyEventReply keyEvent = (KeyEventReply) owner;
                boolean handled = false;
                // A null reply, or a JSON object without a boolean handled key, leaves handled
                // false; a JSON error is logged, and the target is still notified with false.
                if (reply != null) {
                    try {
                        handled = ((JSONObject) reply).getBoolean("handled");
                    } catch (JSONException ex) {
                        Log.e("KeyEventChannel",
                                "Unable to unpack JSON message: " + ex);
                    }
                }
                ((KeyEventSink) keyEvent.target).onKeyHandled(handled);
            } break;
            // Kinds 20 to 28 and the default share one decoding: a List longer than one element is
            // an error list whose first three strings become a ChannelError failure, a shorter
            // List is success with Unit, and any non-List reply, null included, becomes a
            // channel-error failure naming the channel that could not be reached.
            case 20: {
                InstanceManagerReply instanceManager = (InstanceManagerReply) owner;
                if (reply instanceof List) {
                    List response = (List) reply;
                    // For example a reply of ["bad-arg", "missing id", null] yields a failure with
                    // ChannelError("bad-arg", "missing id", null), while [null], as sent by
                    // handleCall on success, yields success.
                    if (response.size() > 1) {
                        instanceManager.reply(
                                new Result(
                                        new Result.Failure(
                                                new ChannelError(
                                                        (String) response.get(0),
                                                        (String) response.get(1),
                                                        (String) response.get(2)))));
                    } else {
                        instanceManager.reply(
                                new Result(Unit.INSTANCE));
                    }
                } else {
                    // Only this non-List branch builds the error locally, with empty details; the
                    // text names the channel the reply was expected on.
                    instanceManager.reply(
                            new Result(
                                    new Result.Failure(
                                            new ChannelError(
                                                    "channel-error",
                                                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.PigeonInternalInstanceManager.removeStrongReference'.",
                                                    ""))));
                }
            } break;
            case 21: {
                // From here on the owner is a NewInstanceReply; the branches differ from kind 20
                // only in owner type and in the channel named in the fallback error.
                NewInstanceReply message = (NewInstanceReply) owner;
                if (reply instanceof List) {
                    List response = (List) reply;
                    if (response.size() > 1) {
                        message.reply(
                                new Result(
                                        new Result.Failure(
                                                new ChannelError(
                                                        (String) response.get(0),
                                                        (String) response.get(1),
                                                        (String) response.get(2)))));
                    } else {
                        message.reply(
                                new Result(Unit.INSTANCE));
                    }
                } else {
                    message.reply(
                            new Result(
                                    new Result.Failure(
                                            new ChannelError(
                                                    "channel-error",
                                                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.AndroidMessage.pigeon_newInstance'.",
                                                    ""))));
                }
            } break;
            case 22: {
                NewInstanceReply message = (NewInstanceReply) owner;
                if (reply instanceof List) {
                    List response = (List) reply;
                    if (response.size() > 1) {
                        message.reply(
                                new Result(
                                        new Result.Failure(
                                                new ChannelError(
                                                        (String) response.get(0),
                                                        (String) response.get(1),
                                                        (String) response.get(2)))));
                    } else {
                        message.reply(
                                new Result(Unit.INSTANCE));
                    }
                } else {
                    message.reply(
                            new Result(
                                    new Result.Failure(
                                            new ChannelError(
                                                    "channel-error",
                                                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.Certificate.pigeon_newInstance'.",
                                                    ""))));
                }
            } break;
            case 23: {
                NewInstanceReply message = (NewInstanceReply) owner;
                if (reply instanceof List) {
                    List response = (List) reply;
                    if (response.size() > 1) {
                        message.reply(
                                new Result(
                                        new Result.Failure(
                                                new ChannelError(
                                                        (String) response.get(0),
                                                        (String) response.get(1),
                                                        (String) response.get(2)))));
                    } else {
                        message.reply(
                                new Result(Unit.INSTANCE));
                    }
                } else {
                    message.reply(
                            new Result(
                                    new Result.Failure(
                                            new ChannelError(
                                                    "channel-error",
                                                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ClientCertRequest.pigeon_newInstance'.",
                                                    ""))));
                }
            } break;
            case 24: {
                NewInstanceReply message = (NewInstanceReply) owner;
                if (reply instanceof List) {
                    List response = (List) reply;
                    if (response.size() > 1) {
                        message.reply(
                                new Result(
                                        new Result.Failure(
                                                new ChannelError(
                                                        (String) response.get(0),
                                                        (String) response.get(1),
                                                        (String) response.get(2)))));
                    } else {
                        message.reply(
                                new Result(Unit.INSTANCE));
                    }
                } else {
                    message.reply(
                            new Result(
                                    new Result.Failure(
                                            new ChannelError(
                                                    "channel-error",
                                                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.ConsoleMessage.pigeon_newInstance'.",
                                                    ""))));
                }
            } break;
            case 25: {
                NewInstanceReply message = (NewInstanceReply) owner;
                if (reply instanceof List) {
                    List response = (List) reply;
                    if (response.size() > 1) {
                        message.reply(
                                new Result(
                                        new Result.Failure(
                                                new ChannelError(
                                                        (String) response.get(0),
                                                        (String) response.get(1),
                                                        (String) response.get(2)))));
                    } else {
                        message.reply(
                                new Result(Unit.INSTANCE));
                    }
                } else {
                    message.reply(
                            new Result(
                                    new Result.Failure(
                                            new ChannelError(
                                                    "channel-error",
                                                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CookieManager.pigeon_newInstance'.",
                                                    ""))));
                }
            } break;
            case 26: {
                NewInstanceReply message = (NewInstanceReply) owner;
                if (reply instanceof List) {
                    List response = (List) reply;
                    if (response.size() > 1) {
                        message.reply(
                                new Result(
                                        new Result.Failure(
                                                new ChannelError(
                                                        (String) response.get(0),
                                                        (String) response.get(1),
                                                        (String) response.get(2)))));
                    } else {
                        message.reply(
                                new Result(Unit.INSTANCE));
                    }
                } else {
                    message.reply(
                            new Result(
                                    new Result.Failure(
                                            new ChannelError(
                                                    "channel-error",
                                                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.CustomViewCallback.pigeon_newInstance'.",
                                                    ""))));
                }
            } break;
            case 28: {
                NewInstanceReply message = (NewInstanceReply) owner;
                if (reply instanceof List) {
                    List response = (List) reply;
                    if (response.size() > 1) {
                        message.reply(
                                new Result(
                                        new Result.Failure(
                                                new ChannelError(
                                                        (String) response.get(0),
                                                        (String) response.get(1),
                                                        (String) response.get(2)))));
                    } else {
                        message.reply(
                                new Result(Unit.INSTANCE));
                    }
                } else {
                    message.reply(
                            new Result(
                                    new Result.Failure(
                                            new ChannelError(
                                                    "channel-error",
                                                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FileChooserParams.pigeon_newInstance'.",
                                                    ""))));
                }
            } break;
            // Every kind without its own case, 27 among them, uses this branch.
            default: {
                NewInstanceReply message = (NewInstanceReply) owner;
                if (reply instanceof List) {
                    List response = (List) reply;
                    if (response.size() > 1) {
                        message.reply(
                                new Result(
                                        new Result.Failure(
                                                new ChannelError(
                                                        (String) response.get(0),
                                                        (String) response.get(1),
                                                        (String) response.get(2)))));
                    } else {
                        message.reply(
                                new Result(Unit.INSTANCE));
                    }
                } else {
                    message.reply(
                            new Result(
                                    new Result.Failure(
                                            new ChannelError(
                                                    "channel-error",
                                                    "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.FlutterAssetManager.pigeon_newInstance'.",
                                                    ""))));
                }
            }
        }
    }

    @Override
    public void sendReply(Object arg) {
        // kind picks the PlayerListener callback, owner is the value delivered, and arg must be
        // the listener.
        switch (kind) {
            case 13: {
                Binding binding = (Binding) owner;
                ((PlayerListener) arg).onBinding(binding);
            } break;
            case 14: {
                TimingInfo timingInfo = (TimingInfo) owner;
                ((PlayerListener) arg).onTimingInfo(timingInfo);
            } break;
            case 15: {
                VolumeInfo volumeInfo = (VolumeInfo) owner;
                ((PlayerListener) arg).onVolumeInfo(volumeInfo);
            } break;
            case 16: {
                DataMessage dataMessage = (DataMessage) owner;
                ((PlayerListener) arg).onBinding(dataMessage.state.binding);
            } break;
            case 17: {
                Peripheral peripheral = (Peripheral) owner;
                ((PlayerListener) arg).onPeripheral(peripheral);
            } break;
            // Kinds other than 13 to 17 treat owner as a List of entries.
            default: {
                List entries = (List) owner;
                ((PlayerListener) arg).onEntries(entries);
            }
        }
    }
}
