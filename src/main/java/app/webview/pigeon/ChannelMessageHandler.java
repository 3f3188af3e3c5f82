/*
 * One final class serves several single-method interfaces, and the kind given at construction
 * picks the branch that releasePlayer, createExtractorConstructor, handleChannelMessage and
 * handleError run. handleChannelMessage unpacks a List of arguments, calls one Android WebView
 * object, and, once its arguments are unpacked, answers through the Responder with either a
 * one-entry success list or a three-entry error list. handleError reads a List reply for the one
 * channel named by its kind and builds a ChannelError from it. The remaining methods ignore kind:
 * apply wraps a Controller, createExtractors returns one DefaultExtractor, and dispose tells a
 * PlayerListener that events are finished.
 */
package app.webview.pigeon;

import android.net.http.SslError;
import android.os.Message;
import android.util.Log;
import android.webkit.GeolocationPermissions;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;

import errors.PlaybackTimeoutException;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.util.List;

import kotlin.Result;

import player.PlayerListener;
import common.FlagSet;

import base.Controller;
import base.Mapper;
import base.Event;

import extractor.Extractor;
import extractor.ExtractorsFactory;

import playback.PlaybackError;

import bridge.ChannelError;
import bridge.SslErrorType;

import support.Lists;
import support.Utils;

import loader.Provider;

import channel.MessageHandler;
import channel.ReplyCallback;

import callbacks.Responder;

import parser.DefaultExtractor;

import session.ControllerHolder;

/* Behaviour is selected by kind: host calls, channel replies, extractor lookups and listener events. */
public final class ChannelMessageHandler implements ExtractorsFactory, Provider, Mapper, Event, MessageHandler, ReplyCallback {
    /**
     * Fixed per instance; a value with no case in a given switch runs that switch's default
     * branch, e.g. kind 9 passed to handleChannelMessage calls SslErrorHandler.proceed.
     */
    public final int kind;

    public ChannelMessageHandler(int kind) {this.kind = kind;}

    /**
     * Always throws; value is appended straight after message with no separator, so (5, "bad size:
     * ") gives "bad size: 5". Being void, callers still need their own return or throw after the
     * call to satisfy the compiler.
     */
    public static void throwIllegalArgument(Object value, String message) {
        String text = new StringBuilder(message).append(value).toString();
        throw new IllegalArgumentException(text);
    }

    /**
     * Always throws; the text is message, index, separator and size in that order, e.g. ("Index:
     * ", 7, ", Size: ", 3) gives "Index: 7, Size: 3".
     */
    public static void throwIndexOutOfBounds(String message, int index, Object separator, int size) {
        String text = new StringBuilder(message).append(index).append(separator).append(size).toString();
        throw new IndexOutOfBoundsException(text);
    }

    /**
     * Always throws; a closing parenthesis is appended after limit, so ("offset ", 12L, " not in
     * [0, ", 10) gives "offset 12 not in [0, 10)", a half-open range.
     */
    public static void throwIllegalArgumentForRange(String message, long value, Object separator, int limit) {
        String text = new StringBuilder(message).append(value).append(separator).append(limit).append(")").toString();
        throw new IllegalArgumentException(text);
    }

    /**
     * Kind 9 reports a release timeout to the listener as a player error; every other kind only
     * requires target to be a non-null PlayerListener.
     */
    @Override
    public void releasePlayer(Object target) {
        switch (this.kind) {
            case 9:
                // The timeout exception is wrapped in a PlaybackError with the fixed arguments 2
                // and 1003 and delivered through onPlayerError.
                PlaybackTimeoutException timeout = new PlaybackTimeoutException("Player release timed out.");
                ((PlayerListener) target).onPlayerError(new PlaybackError(2, timeout, 1003));
                break;
            default:
                PlayerListener listener = (PlayerListener) target;
                // getClass here only dereferences the listener, so a null target throws
                // NullPointerException and a wrong type throws ClassCastException at the cast; a
                // valid listener receives no call.
                listener.getClass();
                break;
        }
    }

    /**
     * Ignores kind; casts target to Controller, so another type throws ClassCastException, and
     * returns a new ControllerHolder around it on every call.
     */
    @Override
    public Object apply(Object target) {
        return new ControllerHolder((Controller) target);
    }

    /**
     * Loads an optional extractor class by reflection and returns its constructor; a missing class
     * or method propagates as one of the declared checked exceptions.
     */
    public Constructor createExtractorConstructor() throws ClassNotFoundException, IllegalAccessException, NoSuchMethodException, InvocationTargetException {
        switch (this.kind) {
            case 4:
                // Kind 4 first calls the static isAvailable through invoke(null); only a
                // Boolean.TRUE result continues, so false or null returns null and callers must
                // handle a null constructor.
                if (!Boolean.TRUE.equals(Class.forName("androidx.media3.decoder.flac.FlacLibrary").getMethod("isAvailable").invoke(null)))
                    return null;
                // asSubclass throws ClassCastException if the loaded class is not an Extractor;
                // the constructor returned takes a single int argument.
                return Class.forName("androidx.media3.decoder.flac.FlacExtractor").asSubclass(Extractor.class).getConstructor(Integer.TYPE);
            default:
                // Every other kind returns the no-argument MIDI extractor constructor without any
                // availability check, so a missing class shows up as ClassNotFoundException.
                return Class.forName("androidx.media3.decoder.midi.MidiExtractor").asSubclass(Extractor.class).getConstructor();
        }
    }

    /**
     * Ignores kind and builds a fresh one-element array on every call, holding a DefaultExtractor
     * constructed with 0.
     */
    @Override
    public Extractor[] createExtractors() {
        return new Extractor[]{new DefaultExtractor(0)};
    }

    /**
     * Each case follows one shape: unpack arguments from the List target, call one platform object
     * inside try, turn the outcome into a reply list and send it. Unpacking runs before the try,
     * so a null target, a missing list entry, a null argument or a wrong type throws out of this
     * method and callback receives nothing.
     */
    @Override
    public void handleChannelMessage(Object target, Responder callback) {
        // Reply lists hold one entry on success, the call's result or null when the call returns
        // nothing, and three entries on failure.
        List messageReply;
        List certificateReply;
        List customViewReply;
        List geolocationReply;
        List grantReply;
        List denyReply;
        List sslReply;
        switch (this.kind) {
            case 12:
                // getClass on the target and on each argument acts only as a null check, throwing
                // NullPointerException before any cast.
                target.getClass();
                Object messageArg = ((List) target).get(0);
                messageArg.getClass();
                Message message = (Message) messageArg;
                try {
                    message.sendToTarget();
                    messageReply = Utils.listOf(null);
                } catch (Throwable throwable) {
                    // A ChannelError keeps its own code, message and details; any other throwable
                    // becomes its simple class name, its toString text, and one string joining its
                    // cause with the full stack trace, so both error shapes carry three entries.
                    if (throwable instanceof ChannelError) {
                        ChannelError channelError = (ChannelError) throwable;
                        messageReply = Lists.listOf(new Object[]{channelError.code, channelError.message, channelError.details});
                    } else {
                        messageReply = Lists.listOf(new String[]{throwable.getClass().getSimpleName(), throwable.toString(), "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable)});
                    }
                }
                // send runs on both the success and the error path, and return stops the switch
                // from falling into the next case.
                callback.send(messageReply);
                return;
            // Kind 13 replies with the certificate's encoded bytes.
            case 13:
                target.getClass();
                Object certificateArg = ((List) target).get(0);
                certificateArg.getClass();
                Certificate certificate = (Certificate) certificateArg;
                try {
                    try {
                        byte[] encoded = certificate.getEncoded();
                        certificateReply = Utils.listOf(encoded);
                    } catch (CertificateEncodingException e) {
                        // The checked CertificateEncodingException is rethrown as RuntimeException
                        // so the outer catch reports it; the reply then names RuntimeException,
                        // with the encoding exception visible only in the cause text.
                        throw new RuntimeException(e);
                    }
                } catch (Throwable throwable) {
                    if (throwable instanceof ChannelError) {
                        ChannelError channelError = (ChannelError) throwable;
                        certificateReply = Lists.listOf(new Object[]{channelError.code, channelError.message, channelError.details});
                    } else {
                        certificateReply = Lists.listOf(new String[]{throwable.getClass().getSimpleName(), throwable.toString(), "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable)});
                    }
                }
                callback.send(certificateReply);
                return;
            // Kind 14 tells the platform callback that the custom view was hidden; the reply
            // carries null on success.
            case 14:
                target.getClass();
                Object viewCallbackArg = ((List) target).get(0);
                viewCallbackArg.getClass();
                WebChromeClient.CustomViewCallback customViewCallback = (WebChromeClient.CustomViewCallback) viewCallbackArg;
                try {
                    customViewCallback.onCustomViewHidden();
                    customViewReply = Utils.listOf(null);
                } catch (Throwable throwable) {
                    if (throwable instanceof ChannelError) {
                        ChannelError channelError = (ChannelError) throwable;
                        customViewReply = Lists.listOf(new Object[]{channelError.code, channelError.message, channelError.details});
                    } else {
                        customViewReply = Lists.listOf(new String[]{throwable.getClass().getSimpleName(), throwable.toString(), "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable)});
                    }
                }
                callback.send(customViewReply);
                return;
            // Kind 16 expects four entries in this order: callback, origin String, allow Boolean,
            // retain Boolean; a list shorter than four throws from get before any reply is sent.
            case 16:
                target.getClass();
                List geolocationArgs = (List) target;
                Object geolocationCallbackArg = geolocationArgs.get(0);
                geolocationCallbackArg.getClass();
                GeolocationPermissions.Callback geolocationCallback = (GeolocationPermissions.Callback) geolocationCallbackArg;
                Object originArg = geolocationArgs.get(1);
                originArg.getClass();
                String origin = (String) originArg;
                Object allowArg = geolocationArgs.get(2);
                allowArg.getClass();
                // The flag is unboxed only after its null check, so a null flag fails at getClass
                // rather than during unboxing.
                boolean allow = ((Boolean) allowArg).booleanValue();
                Object retainArg = geolocationArgs.get(3);
                retainArg.getClass();
                boolean retain = ((Boolean) retainArg).booleanValue();
                try {
                    geolocationCallback.invoke(origin, allow, retain);
                    geolocationReply = Utils.listOf(null);
                } catch (Throwable throwable) {
                    if (throwable instanceof ChannelError) {
                        ChannelError channelError = (ChannelError) throwable;
                        geolocationReply = Lists.listOf(new Object[]{channelError.code, channelError.message, channelError.details});
                    } else {
                        geolocationReply = Lists.listOf(new String[]{throwable.getClass().getSimpleName(), throwable.toString(), "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable)});
                    }
                }
                callback.send(geolocationReply);
                return;
            // Kind 18 expects the permission request followed by a List of resource names to
            // grant.
            case 18:
                target.getClass();
                List grantArgs = (List) target;
                Object requestArg = grantArgs.get(0);
                requestArg.getClass();
                PermissionRequest permissionRequest = (PermissionRequest) requestArg;
                Object resourcesArg = grantArgs.get(1);
                resourcesArg.getClass();
                try {
                    // Unlike the request, the resources entry is cast to List inside the try, so a
                    // non-List entry or a non-String element (ArrayStoreException from toArray)
                    // becomes an error reply instead of escaping the method.
                    permissionRequest.grant((String[]) ((List) resourcesArg).toArray(new String[0]));
                    grantReply = Utils.listOf(null);
                } catch (Throwable throwable) {
                    if (throwable instanceof ChannelError) {
                        ChannelError channelError = (ChannelError) throwable;
                        grantReply = Lists.listOf(new Object[]{channelError.code, channelError.message, channelError.details});
                    } else {
                        grantReply = Lists.listOf(new String[]{throwable.getClass().getSimpleName(), throwable.toString(), "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable)});
                    }
                }
                callback.send(grantReply);
                return;
            // Kind 19 denies the whole request and replies null on success.
            case 19:
                target.getClass();
                Object denyRequestArg = ((List) target).get(0);
                denyRequestArg.getClass();
                PermissionRequest deniedRequest = (PermissionRequest) denyRequestArg;
                try {
                    deniedRequest.deny();
                    denyReply = Utils.listOf(null);
                } catch (Throwable throwable) {
                    if (throwable instanceof ChannelError) {
                        ChannelError channelError = (ChannelError) throwable;
                        denyReply = Lists.listOf(new Object[]{channelError.code, channelError.message, channelError.details});
                    } else {
                        denyReply = Lists.listOf(new String[]{throwable.getClass().getSimpleName(), throwable.toString(), "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable)});
                    }
                }
                callback.send(denyReply);
                return;
            // Kind 20 translates the error's primary code into an SslErrorType rather than sending
            // the raw integer.
            case 20:
                target.getClass();
                Object sslErrorArg = ((List) target).get(0);
                sslErrorArg.getClass();
                SslError sslError = (SslError) sslErrorArg;
                try {
                    int primaryError = sslError.getPrimaryError();
                    // The nested conditional tests six platform constants in turn, e.g.
                    // SSL_EXPIRED fails the first test and yields EXPIRED; a primary code matching
                    // none of the six yields UNKNOWN.
                    sslReply = Utils.listOf(primaryError != SslError.SSL_NOTYETVALID ? primaryError != SslError.SSL_EXPIRED ? primaryError != SslError.SSL_IDMISMATCH ? primaryError != SslError.SSL_UNTRUSTED ? primaryError != SslError.SSL_DATE_INVALID ? primaryError != SslError.SSL_INVALID ? SslErrorType.UNKNOWN : SslErrorType.INVALID : SslErrorType.DATE_INVALID : SslErrorType.UNTRUSTED : SslErrorType.ID_MISMATCH : SslErrorType.EXPIRED : SslErrorType.NOT_YET_VALID);
                } catch (Throwable throwable) {
                    if (throwable instanceof ChannelError) {
                        ChannelError channelError = (ChannelError) throwable;
                        sslReply = Lists.listOf(new Object[]{channelError.code, channelError.message, channelError.details});
                    } else {
                        sslReply = Lists.listOf(new String[]{throwable.getClass().getSimpleName(), throwable.toString(), "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable)});
                    }
                }
                callback.send(sslReply);
                return;
            // Kind 21 cancels the pending SSL error; like the default branch it reuses sslReply
            // for its reply.
            case 21:
                target.getClass();
                Object cancelHandlerArg = ((List) target).get(0);
                cancelHandlerArg.getClass();
                SslErrorHandler sslErrorHandler = (SslErrorHandler) cancelHandlerArg;
                try {
                    sslErrorHandler.cancel();
                    sslReply = Utils.listOf(null);
                } catch (Throwable throwable) {
                    if (throwable instanceof ChannelError) {
                        ChannelError channelError = (ChannelError) throwable;
                        sslReply = Lists.listOf(new Object[]{channelError.code, channelError.message, channelError.details});
                    } else {
                        sslReply = Lists.listOf(new String[]{throwable.getClass().getSimpleName(), throwable.toString(), "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable)});
                    }
                }
                callback.send(sslReply);
                return;
            // Any kind without its own case lands here and tells the handler to proceed past the
            // SSL error.
            default:
                target.getClass();
                Object proceedHandlerArg = ((List) target).get(0);
                proceedHandlerArg.getClass();
                SslErrorHandler proceedHandler = (SslErrorHandler) proceedHandlerArg;
                try {
                    proceedHandler.proceed();
                    sslReply = Utils.listOf(null);
                } catch (Throwable throwable) {
                    if (throwable instanceof ChannelError) {
                        ChannelError channelError = (ChannelError) throwable;
                        sslReply = Lists.listOf(new Object[]{channelError.code, channelError.message, channelError.details});
                    } else {
                        sslReply = Lists.listOf(new String[]{throwable.getClass().getSimpleName(), throwable.toString(), "Cause: " + throwable.getCause() + ", Stacktrace: " + Log.getStackTraceString(throwable)});
                    }
                }
                callback.send(sslReply);
                return;
        }
    }

    /**
     * Ignores kind and the FlagSet; casts target to PlayerListener and calls onEventsFinished, so
     * a wrong type throws ClassCastException.
     */
    @Override
    public void dispose(Object target, FlagSet context) {
        ((PlayerListener) target).onEventsFinished();
    }

    /**
     * Interprets a reply for the channel chosen by kind: a List with more than one entry is read
     * as code, message and details and turned into a ChannelError; a List with one or no entries
     * returns without building anything; anything else, null included, is treated as a failed
     * connection and gets a ChannelError with code channel-error and empty details.
     */
    @Override
    public void handleError(Object target) {
        ChannelError failure;
        switch (this.kind) {
            // The cases differ only in the channel named in the connection-failure text; kind 15
            // is the download-start channel.
            case 15:
                if (target instanceof List) {
                    List downloadReply = (List) target;
                    // Worked example: ["code", "msg", null] gives ChannelError("code", "msg",
                    // null), while a one-entry list skips this block and returns with nothing
                    // built.
                    if (downloadReply.size() > 1) {
                        Object downloadCodeArg = downloadReply.get(0);
                        // Code and message must be non-null, checked by getClass; details at index
                        // 2 is only cast, so a null detail is accepted.
                        downloadCodeArg.getClass();
                        String downloadCode = (String) downloadCodeArg;
                        Object downloadMessageArg = downloadReply.get(1);
                        downloadMessageArg.getClass();
                        failure = new ChannelError(downloadCode, (String) downloadMessageArg, (String) downloadReply.get(2));
                        new Result.Failure(failure);
                        return;
                    }
                    return;
                }
                // Reached only for a non-List reply; the text embeds the fully qualified channel
                // name for this kind.
                failure = new ChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.DownloadListener.onDownloadStart'.", "");
                new Result.Failure(failure);
                return;
            // Kind 17 is the JavaScript channel's postMessage; the handling matches kind 15.
            case 17:
                if (target instanceof List) {
                    List postMessageReply = (List) target;
                    if (postMessageReply.size() > 1) {
                        Object postMessageCodeArg = postMessageReply.get(0);
                        postMessageCodeArg.getClass();
                        String postMessageCode = (String) postMessageCodeArg;
                        Object postMessageMessageArg = postMessageReply.get(1);
                        postMessageMessageArg.getClass();
                        failure = new ChannelError(postMessageCode, (String) postMessageMessageArg, (String) postMessageReply.get(2));
                        new Result.Failure(failure);
                        return;
                    }
                    return;
                }
                failure = new ChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.JavaScriptChannel.postMessage'.", "");
                new Result.Failure(failure);
                return;
            // Kinds 23 to 28 cover the WebChromeClient callbacks named in each failure text, with
            // the same List handling as above.
            case 23:
                if (target instanceof List) {
                    List hideViewReply = (List) target;
                    if (hideViewReply.size() > 1) {
                        Object hideViewCodeArg = hideViewReply.get(0);
                        hideViewCodeArg.getClass();
                        String hideViewCode = (String) hideViewCodeArg;
                        Object hideViewMessageArg = hideViewReply.get(1);
                        hideViewMessageArg.getClass();
                        failure = new ChannelError(hideViewCode, (String) hideViewMessageArg, (String) hideViewReply.get(2));
                        new Result.Failure(failure);
                        return;
                    }
                    return;
                }
                failure = new ChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onHideCustomView'.", "");
                new Result.Failure(failure);
                return;
            case 24:
                if (target instanceof List) {
                    List progressReply = (List) target;
                    if (progressReply.size() > 1) {
                        Object progressCodeArg = progressReply.get(0);
                        progressCodeArg.getClass();
                        String progressCode = (String) progressCodeArg;
                        Object progressMessageArg = progressReply.get(1);
                        progressMessageArg.getClass();
                        failure = new ChannelError(progressCode, (String) progressMessageArg, (String) progressReply.get(2));
                        new Result.Failure(failure);
                        return;
                    }
                    return;
                }
                failure = new ChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onProgressChanged'.", "");
                new Result.Failure(failure);
                return;
            case 25:
                if (target instanceof List) {
                    List permissionReply = (List) target;
                    if (permissionReply.size() > 1) {
                        Object permissionCodeArg = permissionReply.get(0);
                        permissionCodeArg.getClass();
                        String permissionCode = (String) permissionCodeArg;
                        Object permissionMessageArg = permissionReply.get(1);
                        permissionMessageArg.getClass();
                        failure = new ChannelError(permissionCode, (String) permissionMessageArg, (String) permissionReply.get(2));
                        new Result.Failure(failure);
                        return;
                    }
                    return;
                }
                failure = new ChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onPermissionRequest'.", "");
                new Result.Failure(failure);
                return;
            case 26:
                if (target instanceof List) {
                    List showViewReply = (List) target;
                    if (showViewReply.size() > 1) {
                        Object showViewCodeArg = showViewReply.get(0);
                        showViewCodeArg.getClass();
                        String showViewCode = (String) showViewCodeArg;
                        Object showViewMessageArg = showViewReply.get(1);
                        showViewMessageArg.getClass();
                        failure = new ChannelError(showViewCode, (String) showViewMessageArg, (String) showViewReply.get(2));
                        new Result.Failure(failure);
                        return;
                    }
                    return;
                }
                failure = new ChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onShowCustomView'.", "");
                new Result.Failure(failure);
                return;
            case 27:
                if (target instanceof List) {
                    List consoleReply = (List) target;
                    if (consoleReply.size() > 1) {
                        Object consoleCodeArg = consoleReply.get(0);
                        consoleCodeArg.getClass();
                        String consoleCode = (String) consoleCodeArg;
                        Object consoleMessageArg = consoleReply.get(1);
                        consoleMessageArg.getClass();
                        failure = new ChannelError(consoleCode, (String) consoleMessageArg, (String) consoleReply.get(2));
                        new Result.Failure(failure);
                        return;
                    }
                    return;
                }
                failure = new ChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onConsoleMessage'.", "");
                new Result.Failure(failure);
                return;
            case 28:
                if (target instanceof List) {
                    List showPromptReply = (List) target;
                    if (showPromptReply.size() > 1) {
                        Object showPromptCodeArg = showPromptReply.get(0);
                        showPromptCodeArg.getClass();
                        String showPromptCode = (String) showPromptCodeArg;
                        Object showPromptMessageArg = showPromptReply.get(1);
                        showPromptMessageArg.getClass();
                        failure = new ChannelError(showPromptCode, (String) showPromptMessageArg, (String) showPromptReply.get(2));
                        new Result.Failure(failure);
                        return;
                    }
                    return;
                }
                failure = new ChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onGeolocationPermissionsShowPrompt'.", "");
                new Result.Failure(failure);
                return;
            // Any kind not listed above lands here, so such a kind reports connection failures
            // against the geolocation hide-prompt channel.
            default:
                if (target instanceof List) {
                    List hidePromptReply = (List) target;
                    if (hidePromptReply.size() > 1) {
                        Object hidePromptCodeArg = hidePromptReply.get(0);
                        hidePromptCodeArg.getClass();
                        String hidePromptCode = (String) hidePromptCodeArg;
                        Object hidePromptMessageArg = hidePromptReply.get(1);
                        hidePromptMessageArg.getClass();
                        failure = new ChannelError(hidePromptCode, (String) hidePromptMessageArg, (String) hidePromptReply.get(2));
                        new Result.Failure(failure);
                        return;
                    }
                    return;
                }
                failure = new ChannelError("channel-error", "Unable to establish connection on channel: 'dev.flutter.pigeon.webview_flutter_android.WebChromeClient.onGeolocationPermissionsHidePrompt'.", "");
                new Result.Failure(failure);
                return;
        }
    }

    /**
     * Sets only kind, exactly like the one-argument constructor; the second argument is not read.
     */
    public ChannelMessageHandler(int kind, Object unused) {
        this.kind = kind;
    }
}
