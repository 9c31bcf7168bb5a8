/*
 * Each test first builds an AppDriver, which resets the app's statics, and then sends requests
 * through call(). call() lazily starts one loopback HttpServer per JVM. The server's handler
 * stores the decoded form fields in sent and answers with whatever reply holds at that moment.
 * call() then clears the captured results, queues an APIRequest and lets AppDriver.settle run the
 * looper until onResponse or onError fires.
 */
package com.torvono.earlylearningacademy;

import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.sun.net.httpserver.HttpServer;
import com.torvono.earlylearningacademy.controller.APIController;
import com.torvono.earlylearningacademy.controller.APIRequest;
import com.torvono.earlylearningacademy.generic.GenericFailureDTO;
import com.torvono.earlylearningacademy.nonmember.NonMemberActivity;
import com.torvono.earlylearningacademy.popups.PopupError;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

/** The rules every API call rests on: signing, the token, and what each error code does. */
@RunWith(RobolectricTestRunner.class)
public class ApiTest {
    /**
     * Static because the one server and its handler outlive each test instance.
     */
    private static String url, reply;
    private static Map<String, String> sent;
    private AppDriver app;
    private GenericFailureDTO failure;
    private String payload;
    private Exception error;

    private Map<String, String> call(String answer) throws Exception {
        return call(answer, null, "a");
    }

    /**
     * Sends a request (these arguments, these extra form fields) through APIController to a local endpoint that
     * answers with this JSON; returns the form the app sent once the request is answered or has failed.
     */
    private Map<String, String> call(String answer, Map<String, String> extra, String... args) throws Exception {
        if (url == null) {
            // Port 0 lets the system pick a free port, and url is then built from the port it got.
            HttpServer s = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            s.createContext("/", ex -> {
                Map<String, String> form = new HashMap<>();
                for (String kv : new String(ex.getRequestBody().readAllBytes(), UTF_8).split("&"))
                    form.put(kv.replaceAll("=.*", ""), URLDecoder.decode(kv.replaceAll("^[^=]*=?", ""), UTF_8));
                sent = form;
                byte[] b = reply.getBytes(UTF_8);
                ex.sendResponseHeaders(200, b.length);
                ex.getResponseBody().write(b);
                ex.close();
            });
            s.start();
            url = "http://127.0.0.1:" + s.getAddress().getPort() + "/apis/test";
        }
        reply = answer;
        sent = null;
        failure = null;
        payload = null;
        error = null;
        // Only onResponse and onError end the wait; onSuccess and onFailure just record what
        // arrived.
        boolean[] done = {false};
        APIController.getInstance().makeRequest(new APIRequest(url, args, new APIController.Listener() {
            @Override public void onResponse(String r) { done[0] = true; }
            @Override public void onSuccess(String p) { payload = p; }
            @Override public void onFailure(GenericFailureDTO f) { failure = f; }
            @Override public void onError(Exception e) { error = e; done[0] = true; }
        }), extra);
        // Fails the test if neither ending callback comes within 5000 ms.
        assertTrue(app.settle(5000, () -> done[0]));
        return sent;
    }

    private static String ok(String token, String hash) {
        // The token argument brings its own trailing comma: ok("\"token\":\"T1\",", "") gives
        // {"success":"TRUE","token":"T1","payload":{},"layout":{}}.
        return "{\"success\":\"TRUE\"," + token + "\"payload\":{" + hash + "},\"layout\":{}}";
    }

    private static String error(long code) {
        // The code sits in payload.error, e.g. error(100001) carries code 100001 with message "m".
        return "{\"success\":\"FALSE\",\"payload\":{\"error\":{\"code\":" + code + ",\"message\":\"m\"}},\"layout\":{}}";
    }

    @Test
    public void requestsAreSignedWithTheGivenHashAndCarryTheKeptToken() throws Exception {
        app = new AppDriver();
        Map<String, String> first = call(ok("\"token\":\"T1\",", "\"content_hash\":\"H1\""));
        // The first request, sent before any reply has arrived, carries none of the signing
        // fields.
        assertFalse(first.containsKey("token") || first.containsKey("content_hash") || first.containsKey("content_token"));
        Map<String, String> second = call(ok("", ""));
        Map<String, String> third = call(ok("", ""));
        for (Map<String, String> p : java.util.List.of(second, third)) {
            assertEquals("T1", p.get("token"));
            assertEquals(30, p.get("content_token").length());
            // content_hash is the lowercase hex SHA-512 of the kept hash "H1" followed by that
            // request's content_token.
            assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(("H1" + p.get("content_token")).getBytes(UTF_8))),
                    p.get("content_hash"));
        }
        // Each request gets a new content_token.
        assertNotEquals(second.get("content_token"), third.get("content_token"));
    }

    @Test
    public void argumentsAreJsonTextAndALayoutIsOptional() throws Exception {
        app = new AppDriver();
        // arguments is a JSON array text: quotes, the backslash and the newline arrive escaped,
        // and URL-special characters survive form encoding.
        assertEquals("[\"a b/c=d<&>\",\"say \\\"hi\\\" \\\\\\n\"]",
                call(ok("", ""), null, "a b/c=d<&>", "say \"hi\" \\\n").get("arguments"));
        // A reply without a layout still delivers its payload.
        call("{\"success\":\"TRUE\",\"payload\":{\"k\":1}}");
        assertEquals("{\"k\":1}", payload);
    }

    @Test
    public void eachQueuedRequestIsSentWithItsFieldsOrAnswered() throws Exception {
        app = new AppDriver();
        // a failure reply without its payload leaves no request waiting behind it
        try { call("{\"success\":\"FALSE\",\"layout\":{}}"); } catch (NullPointerException ignored) { }
        // This request has no listener and is queued ahead of the next call, whose form is
        // captured only after it.
        APIController.getInstance().makeRequest(new APIRequest(url, new String[]{"a"}, null));
        assertEquals("required", call(ok("", ""), Map.of("reward_popups", "required"), "a").get("reward_popups"));
        // a request queued behind one whose connection failed hears of it
        int closed;
        // Binding a socket and then closing it yields a local port with nothing listening, so the
        // request sent there fails to connect.
        try (java.net.ServerSocket s = new java.net.ServerSocket(0)) { closed = s.getLocalPort(); }
        APIController.getInstance().makeRequest(new APIRequest("http://127.0.0.1:" + closed + "/apis/test", new String[]{"a"}, null));
        call(ok("", ""));
        assertTrue(error instanceof com.android.volley.NoConnectionError);
    }

    @Test
    public void eachErrorCodeHasItsEffect() throws Exception {
        app = new AppDriver();
        // Starts the app to a real screen, since some codes show popups or switch activities.
        app.start();
        // These codes reach onFailure with their code and keep the token; each one is preceded by
        // a fresh token.
        for (long code : new long[]{100000, 100304, 100200}) {
            call(ok("\"token\":\"T1\",", ""));
            call(error(code));
            assertEquals(code, failure.code);
            assertTrue(APIController.getInstance().isTokenSet());
        }
        // 100001 is not passed to onFailure; instead it drops the token and shows PopupError.
        call(error(100001));
        assertNull(failure);
        assertFalse(APIController.getInstance().isTokenSet());
        assertTrue(app.settle(2000, () -> app.fragment(PopupError.class) != null));
        // A new token, so the next check can see 100201 clear it.
        call(ok("\"token\":\"T1\",", ""));
        Activity home = app.current();
        call(error(100201));
        assertNull(failure);
        assertFalse(APIController.getInstance().isTokenSet());
        // The second condition requires a newly started NonMemberActivity, even if home was one
        // already.
        assertTrue(app.settle(5000, () -> app.current() instanceof NonMemberActivity && app.current() != home));
    }
}
