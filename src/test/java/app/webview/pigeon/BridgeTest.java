/*
 * Robolectric tests for the channel glue between Android objects and the Dart side.
 * ChannelMessageHandler, chosen by an int kind, takes an argument list, acts on the Android object
 * in it and sends exactly one reply list. That list has one element for a result, or code, message
 * and details for an error. DispatchHandler goes the other way, turning replies from the Dart side
 * into success or failure results. The fakes log to done, so its order shows which method each
 * kind called.
 */
package app.webview.pigeon;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.net.http.SslError;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.webkit.PermissionRequest;
import android.webkit.SslErrorHandler;

import app.stream.DispatchHandler;
import bridge.ChannelError;
import bridge.SslErrorType;
import common.ReplyCallback;
import input.KeyEventSink;
import kotlin.Result;
import kotlin.Unit;
import webview.InstanceManagerApi;
import webview.KeyEventReply;

import java.io.ByteArrayInputStream;
import java.security.cert.Certificate;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeTest {
    /**
     * Base64 of a DER-encoded X.509 certificate, decoded and parsed below to check that kind 13
     * replies the same bytes.
     */
    private static final String CERTIFICATE = "MIIBbTCCAROgAwIBAgIUfpKlWqpDklMbGw7t6H16UnfyuN8wCgYIKoZIzj0EAwIwDDEKMAgGA1UEAwwBdDAeFw0yNjEyMTYwNTI3NDBaFw0zNjEyMTMwNTI3NDBaMAwxCjAIBgNVBAMMAXQwWTATBgcqhkjOPQIBBggqhkjOPQMBBwNCAAStiIpnX4QQlGf2Ht9caNdrT+vKsz6nQ4+K28TUS7UqUrxZeJsevRmChHZ2Aj/ZSQTGRC3i36cuREHiM3Sy3grno1MwUTAdBgNVHQ4EFgQUJqNqlb4yQBXKclb3R2V35f3hZvgwHwYDVR0jBBgwFoAUJqNqlb4yQBXKclb3R2V35f3hZvgwDwYDVR0TAQH/BAUwAwEB/zAKBggqhkjOPQQDAgNIADBFAiA7CVEOZTDReJJMhwtTw1K4mS9UdVHZPl/9XFWdm7/3kAIhAIkyjOTrERbD5Ir3rqin80ee3n0V9PlShVdVGL6hTHgO";

    private final List<String> done = new ArrayList<>();

    /**
     * Runs one host call and insists on exactly one reply, which it returns as a list; no reply,
     * or two, fails the test.
     */
    private List host(int kind, Object... arguments) {
        List<Object> replies = new ArrayList<>();
        new ChannelMessageHandler(kind).handleChannelMessage(Arrays.asList(arguments), replies::add);
        assertEquals(1, replies.size());
        return (List) replies.get(0);
    }

    private PermissionRequest request() {
        return new PermissionRequest() {
            public android.net.Uri getOrigin() {
                return null;
            }

            public String[] getResources() {
                return new String[0];
            }

            public void grant(String[] resources) {
                done.add("grant " + String.join(",", resources));
            }

            public void deny() {
                done.add("deny");
            }
        };
    }

    private SslErrorHandler sslHandler() {
        return new SslErrorHandler() {
            public void proceed() {
                done.add("proceed");
            }

            public void cancel() {
                done.add("cancel");
            }
        };
    }

    @Test
    public void eachHostCallActsOnItsAndroidObjectAndRepliesItsResult() throws Exception {
        // The message's callback runs only on delivery through the main looper, so the idle below
        // logs "message" before any other call.
        Message message = Message.obtain(new Handler(Looper.getMainLooper()), () -> done.add("message"));
        // Void host calls reply a list holding one null.
        assertEquals(Collections.singletonList(null), host(12, message));
        shadowOf(Looper.getMainLooper()).idle();
        byte[] der = Base64.getDecoder().decode(CERTIFICATE);
        Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(new ByteArrayInputStream(der));
        assertArrayEquals(der, (byte[]) host(13, certificate).get(0));
        host(14, (android.webkit.WebChromeClient.CustomViewCallback) () -> done.add("hidden"));
        // Kind 16 passes origin, allow and retain through to the callback in that order.
        host(16, (android.webkit.GeolocationPermissions.Callback) (origin, allow, retain) ->
                done.add(origin + " " + allow + " " + retain), "https://a.test", true, false);
        host(18, request(), Arrays.asList("camera", "mic"));
        host(19, request());
        host(21, sslHandler());
        // The log shows that kind 21 cancels and kind 22 proceeds.
        assertEquals(Collections.singletonList(null), host(22, sslHandler()));
        assertEquals(Arrays.asList("message", "hidden", "https://a.test true false", "grant camera,mic", "deny",
                "cancel", "proceed"), done);
        List<SslErrorType> types = new ArrayList<>();
        // Codes 0 to 6 must map one to one onto SslErrorType in declaration order.
        for (int code = 0; code <= 6; code++) {
            types.add((SslErrorType) host(20, new SslError(code, (android.net.http.SslCertificate) null, "https://a.test")).get(0));
        }
        assertEquals(Arrays.asList(SslErrorType.values()), types);
    }

    @Test
    public void aThrowingTargetRepliesCodeMessageAndDetails() {
        // A ChannelError from the target becomes the reply's code, message and details.
        assertEquals(Arrays.asList("code", "text", "details"), host(14,
                (android.webkit.WebChromeClient.CustomViewCallback) () -> {
                    throw new ChannelError("code", "text", "details");
                }));
        // Any other exception replies its simple class name and, as details, its cause and stack
        // trace; the encoding failure here arrives wrapped in a RuntimeException.
        List reply = host(13, new Certificate("X.509") {
            public byte[] getEncoded() throws CertificateEncodingException {
                throw new CertificateEncodingException("bad");
            }

            public void verify(java.security.PublicKey key) {
            }

            public void verify(java.security.PublicKey key, String provider) {
            }

            public String toString() {
                return "";
            }

            public java.security.PublicKey getPublicKey() {
                return null;
            }
        });
        assertEquals("RuntimeException", reply.get(0));
        assertTrue(((String) reply.get(2)).startsWith("Cause: java.security.cert.CertificateEncodingException: bad, Stacktrace: "));
        // A non-String resource fails with ArrayStoreException, which is replied like any other
        // exception.
        assertEquals("ArrayStoreException", host(18, request(), Arrays.asList("camera", 3)).get(0));
        List<Object> replies = new ArrayList<>();
        // A null argument list, or a null target in it, throws NullPointerException out of the
        // handler and sends no reply.
        assertThrows(NullPointerException.class, () -> new ChannelMessageHandler(19).handleChannelMessage(null, replies::add));
        assertThrows(NullPointerException.class, () -> new ChannelMessageHandler(19).handleChannelMessage(Collections.singletonList(null), replies::add));
        assertTrue(replies.isEmpty());
    }

    @Test
    public void repliesFromTheDartSideBecomeSuccessOrFailureForEveryKind() {
        for (int kind = 20; kind <= 29; kind++) {
            List<Result> results = new ArrayList<>();
            // Kind 20 takes an InstanceManagerReply, and kinds 21 to 29 take a NewInstanceReply.
            DispatchHandler handler = kind == 20
                    ? new DispatchHandler(kind, (webview.InstanceManagerReply) results::add)
                    : new DispatchHandler(kind, (webview.NewInstanceReply) results::add);
            // A one-element list is success with Unit; a three-element list is failure with that
            // code, message and details; null means the channel was unreachable and becomes a
            // channel-error whose message names the channel.
            handler.onReply(Collections.singletonList(null));
            handler.onReply(Arrays.asList("code", "text", "details"));
            handler.onReply(null);
            assertSame(Unit.INSTANCE, results.get(0).value);
            ChannelError failure = (ChannelError) ((Result.Failure) results.get(1).value).exception;
            assertEquals(Arrays.asList("code", "text", "details"), Arrays.asList(failure.code, failure.message, failure.details));
            ChannelError unreachable = (ChannelError) ((Result.Failure) results.get(2).value).exception;
            assertEquals("channel-error", unreachable.code);
            // Kind 20 names the instance manager's removeStrongReference, kinds 27 and 29 name one
            // class's new-instance call, and the rest share only the new-instance suffix.
            String channel = kind == 20 ? "PigeonInternalInstanceManager.removeStrongReference"
                    : kind == 27 || kind == 29 ? "FlutterAssetManager.pigeon_newInstance" : ".pigeon_newInstance";
            assertTrue(unreachable.message, unreachable.message.contains(channel + "'."));
        }
        for (int kind : new int[]{15, 17, 23, 24, 25, 26, 27, 28, 29}) {
            ChannelMessageHandler handler = new ChannelMessageHandler(kind, null);
            // handleError must accept a one-null reply, an error with null details and a non-list
            // value, while a null code throws NullPointerException.
            handler.handleError(Collections.singletonList(null));
            handler.handleError(Arrays.asList("code", "text", null));
            handler.handleError("not a list");
            assertThrows(NullPointerException.class, () -> handler.handleError(Arrays.asList(null, "text", null)));
        }
    }

    @Test
    public void anInstanceManagerCallRepliesAfterItsHandlerRanOrWithTheError() {
        List<Long> handled = new ArrayList<>();
        // One ReplyCallback is reused, so each check reads the reply of the latest call.
        ReplyCallback reply = new ReplyCallback(null, null, 0, false);
        // Kind 0 passes the first argument to the handler as the id, then replies one null.
        new DispatchHandler(0, new InstanceManagerApi((id, callback) -> handled.add(id))).handleCall(Arrays.asList(42L), reply);
        assertEquals(Collections.singletonList(42L), handled);
        assertEquals(Collections.singletonList(null), reply.reply);
        new DispatchHandler(0, new InstanceManagerApi((id, callback) -> {
            throw new ChannelError("gone", "no instance", null);
        })).handleCall(Arrays.asList(1L), reply);
        assertEquals(Arrays.asList("gone", "no instance", null), reply.reply);
        // Other exceptions reply the simple class name and toString; only those two entries are
        // checked.
        new DispatchHandler(0, new InstanceManagerApi((id, callback) -> {
            throw new IllegalStateException("closed");
        })).handleCall(Arrays.asList(1L), reply);
        assertEquals(Arrays.asList("IllegalStateException", "java.lang.IllegalStateException: closed"), ((List) reply.reply).subList(0, 2));
        ReplyCallback unsent = new ReplyCallback(null, null, 0, false);
        // A null id throws NullPointerException and leaves unsent without a reply.
        assertThrows(NullPointerException.class, () -> new DispatchHandler(0, new InstanceManagerApi((id, callback) -> {
        })).handleCall(Collections.singletonList(null), unsent));
        assertFalse(unsent.replied);
    }

    @Test
    public void aKeyEventReplyTellsTheSinkWhetherItWasHandled() throws Exception {
        List<Boolean> handled = new ArrayList<>();
        // Kind 3 reports to the sink whether the reply's handled field is true.
        DispatchHandler reply = new DispatchHandler(3, new KeyEventReply((KeyEventSink) handled::add));
        reply.onReply(new JSONObject("{\"handled\": true}"));
        // A reply lacking handled, or no reply at all, counts as false.
        reply.onReply(new JSONObject("{\"other\": 1}"));
        reply.onReply(null);
        assertEquals(Arrays.asList(true, false, false), handled);
    }

    @Test
    public void theThrowHelpersBuildTheirMessagesInOrder() {
        // Each helper joins its parts in argument order into the message, e.g. "Index ", 5, ",
        // size ", 3 gives "Index 5, size 3".
        assertEquals("Bad id: 7", assertThrows(IllegalArgumentException.class,
                () -> ChannelMessageHandler.throwIllegalArgument(7, "Bad id: ")).getMessage());
        assertEquals("Index 5, size 3", assertThrows(IndexOutOfBoundsException.class,
                () -> ChannelMessageHandler.throwIndexOutOfBounds("Index ", 5, ", size ", 3)).getMessage());
        assertEquals("Value 300 not in [0, 256)", assertThrows(IllegalArgumentException.class,
                () -> ChannelMessageHandler.throwIllegalArgumentForRange("Value ", 300, " not in [0, ", 256)).getMessage());
    }
}
