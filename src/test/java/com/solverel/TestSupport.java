/*
 * Every test runs between two resets. Each one stops the local HTTP server, clears WAMS's
 * singleton and empties Chartboost's cache and displayed ad, so nothing carries over from one test
 * to the next. A test calls serve to put files on the fixed port, then init, then
 * runStartedService to run the NetworkService that init queued, and then await to pump the main
 * looper until the callbacks have arrived.
 */
package com.solverel;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import com.chartboost.sdk.Chartboost;
import com.solverel.networking.NetworkService;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.Map;
import java.util.concurrent.Callable;

/**
 * Shared by the tests: a server at the configuration URL's address, and Android's part. A test
 * class that extends it gets a fresh WAMS and an activity for each test.
 */
public abstract class TestSupport {

    /**
     * serve binds port 8765 each time it is called, so the port must be free and reset has to stop
     * the previous server first.
     */
    public static final String HOST = "http://localhost:8765/";
    private static HttpServer server;
    protected Activity activity;

    @Before
    public void setUpWAMS() throws Exception {
        reset();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDownWAMS() throws Exception {
        reset();
    }

    /** Text with ' for ", so that JSON reads easily in Java. */
    public static String json(String text) {
        return text.replace('\'', '"');
    }

    /** Serves each path's bytes; any other path answers 404. */
    public static void serve(Map<String, byte[]> files) throws Exception {
        // A backlog of 0 lets the system choose its default.
        server = HttpServer.create(new InetSocketAddress("localhost", 8765), 0);
        server.createContext("/", exchange -> {
            // substring(1) drops the leading slash, so a request for /wams.json looks up the key
            // wams.json.
            byte[] body = files.get(exchange.getRequestURI().getPath().substring(1));
            // A length of -1 tells HttpExchange that no body follows, which suits the 404; for a
            // 200 the exact length is sent.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            exchange.close();
        });
        server.start();
    }

    /** Stops the server; WAMS and the ChartBoost stand-in start anew, as in a new process. */
    public static void reset() throws Exception {
        if (server != null) {
            server.stop(0);
            server = null;
        }
        // Clears the private static singletonInstance by reflection so that getInstance builds a
        // new WAMS. A rename of that field breaks every test.
        Field instance = WAMS.class.getDeclaredField("singletonInstance");
        instance.setAccessible(true);
        instance.set(null, null);
        // Chartboost.onDestroy here ignores its context, so null is enough to clear its cache and
        // displayed ad.
        Chartboost.onDestroy(null);
    }

    /** Runs the service that init started, as Android would. */
    public static void runStartedService() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertNotNull("init starts NetworkService", intent);
        Robolectric.buildIntentService(NetworkService.class, intent).create().handleIntent();
    }

    /** Runs the main thread's work until the condition holds, for 10 s at most. */
    public static void await(Callable<Boolean> condition) throws Exception {
        // 500 rounds of 20 ms give the 10 s limit. Each round idles the main looper so that posted
        // work, such as Chartboost's delegate answers, runs on this thread.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // The condition is checked once more so that a timeout fails with this message.
        assertTrue("condition within 10 s", condition.call());
    }
}
