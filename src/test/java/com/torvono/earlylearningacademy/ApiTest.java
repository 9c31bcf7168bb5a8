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
    private static String url, reply;
    private static Map<String, String> sent;
    private AppDriver app;
    private GenericFailureDTO failure;

    /** Sends a request through APIController to a local endpoint that answers with this JSON; returns the form the app sent. */
    private Map<String, String> call(String answer) throws Exception {
        if (url == null) {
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
        boolean[] done = {false};
        APIController.getInstance().makeRequest(new APIRequest(url, new String[]{"a"}, new APIController.Listener() {
            @Override public void onResponse(String r) { done[0] = true; }
            @Override public void onFailure(GenericFailureDTO f) { failure = f; }
        }));
        assertTrue(app.settle(5000, () -> done[0]));
        return sent;
    }

    private static String ok(String token, String hash) {
        return "{\"success\":\"TRUE\"," + token + "\"payload\":{" + hash + "},\"layout\":{}}";
    }

    private static String error(long code) {
        return "{\"success\":\"FALSE\",\"payload\":{\"error\":{\"code\":" + code + ",\"message\":\"m\"}},\"layout\":{}}";
    }

    @Test
    public void requestsAreSignedWithTheGivenHashAndCarryTheKeptToken() throws Exception {
        app = new AppDriver();
        Map<String, String> first = call(ok("\"token\":\"T1\",", "\"content_hash\":\"H1\""));
        assertFalse(first.containsKey("token") || first.containsKey("content_hash") || first.containsKey("content_token"));
        Map<String, String> second = call(ok("", ""));
        Map<String, String> third = call(ok("", ""));
        for (Map<String, String> p : java.util.List.of(second, third)) {
            assertEquals("T1", p.get("token"));
            assertEquals(30, p.get("content_token").length());
            assertEquals(HexFormat.of().formatHex(MessageDigest.getInstance("SHA-512").digest(("H1" + p.get("content_token")).getBytes(UTF_8))),
                    p.get("content_hash"));
        }
        assertNotEquals(second.get("content_token"), third.get("content_token"));
    }

    @Test
    public void eachErrorCodeHasItsEffect() throws Exception {
        app = new AppDriver();
        app.start();
        for (long code : new long[]{100000, 100304, 100200}) {
            call(ok("\"token\":\"T1\",", ""));
            call(error(code));
            assertEquals(code, failure.code);
            assertTrue(APIController.getInstance().isTokenSet());
        }
        call(error(100001));
        assertNull(failure);
        assertFalse(APIController.getInstance().isTokenSet());
        assertTrue(app.settle(2000, () -> app.fragment(PopupError.class) != null));
        call(ok("\"token\":\"T1\",", ""));
        Activity home = app.current();
        call(error(100201));
        assertNull(failure);
        assertFalse(APIController.getInstance().isTokenSet());
        assertTrue(app.settle(5000, () -> app.current() instanceof NonMemberActivity && app.current() != home));
    }
}
