/*
 * Tests request dispatch against a local HTTP server started before each test on a free loopback
 * port, with a /echo path that replies with the request method, query and body, a /missing path
 * that answers 404 and a /slow path that holds the exchange open. Requests are handed either to
 * AdDispatcher or to a RequestQueue, each with a Recorder listener. await then polls the recorders
 * and drains the Robolectric main looper, where the listener callbacks run. stopServer opens the
 * release latch before stopping the server, so a /slow handler still waiting can return.
 */
package app.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import app.core.AdDispatcher;
import download.RequestBuilder;
import download.RequestMethod;
import http.HttpRequest;
import rest.RequestListener;
import rest.RestResponse;

@RunWith(RobolectricTestRunner.class)
public class RequestQueueTest {

    private HttpServer server;
    private String base;
    /** Calls of /echo other than the one after cancelAll (query n=3). */
    private final AtomicInteger echoHits = new AtomicInteger();
    /**
     * The /slow handler counts slowArrived down once it is running, so the cancel test knows the
     * request is in flight; release is what lets that handler return.
     */
    private final CountDownLatch slowArrived = new CountDownLatch(1);
    private final CountDownLatch release = new CountDownLatch(1);

    @Before
    public void startServer() throws IOException {
        // Port 0 makes the system choose a free port, and base is built from it afterwards.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // A cached pool gives each exchange its own thread, so a /slow handler blocked on release
        // does not hold up /echo requests.
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/echo", ex -> {
            // The request carrying query n=3 is left uncounted, so echoHits counts only the echo
            // requests that cancelAll should have stopped.
            if (!"n=3".equals(ex.getRequestURI().getQuery())) {
                echoHits.incrementAndGet();
            }
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // The reply is method, query and body joined by single spaces, so a form POST without
            // a query comes back as "POST null a=x+y".
            reply(ex, 200, ex.getRequestMethod() + " " + ex.getRequestURI().getQuery() + " " + body);
        });
        server.createContext("/missing", ex -> reply(ex, 404, "nope"));
        // /slow never sends response headers; it only waits up to 5 seconds for release, and the
        // exchange ends when the handler returns.
        server.createContext("/slow", ex -> {
            slowArrived.countDown();
            try {
                release.await(5, TimeUnit.SECONDS);
            } catch (InterruptedException ignored) {
            }
        });
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        // Opening release first lets a waiting /slow handler finish at once instead of sitting out
        // its 5-second wait.
        release.countDown();
        server.stop(0);
    }

    @Test
    public void dispatchDeliversStartResultFinishInOrder() throws Exception {
        HttpRequest<String> post = RequestBuilder.createStringRequest(base + "/echo", RequestMethod.POST);
        // The space in "x y" comes back as "+", which shows that the body was form-encoded.
        post.add(Collections.singletonMap("a", "x y"));
        Recorder ok = new Recorder();
        AdDispatcher.getInstance().dispatch(7, post, ok);

        Recorder missing = new Recorder();
        AdDispatcher.getInstance().dispatch(8, RequestBuilder.createStringRequest(base + "/missing?q=1", RequestMethod.GET), missing);

        // A ServerSocket bound to port 0 and closed at once leaves a port with no listener, so
        // request 9 fails to connect.
        int closedPort;
        try (ServerSocket socket = new ServerSocket(0)) {
            closedPort = socket.getLocalPort();
        }
        Recorder refused = new Recorder();
        AdDispatcher.getInstance().dispatch(9, RequestBuilder.createStringRequest("http://127.0.0.1:" + closedPort + "/x", RequestMethod.GET), refused);

        await(ok, missing, refused);
        assertEquals(Arrays.asList("start 7", "ok 7 POST null a=x+y", "finish 7"), ok.events);
        assertEquals(Arrays.asList("start 8", "fail 8 404 nope", "finish 8"), missing.events);
        // A connection that never opens is reported with response code 0 and a null body, and it
        // still gets start and finish.
        assertEquals(Arrays.asList("start 9", "fail 9 0 null", "finish 9"), refused.events);
    }

    @Test
    public void cancelAllSilencesRunningAndPendingRequests() throws Exception {
        // The comment below relies on this queue having a single worker, so requests run one after
        // another.
        RequestQueue queue = RequestBuilder.newRequestQueue(1);
        Recorder cancelled = new Recorder();
        queue.add(1, RequestBuilder.createStringRequest(base + "/slow", RequestMethod.GET), cancelled);
        queue.add(2, RequestBuilder.createStringRequest(base + "/echo", RequestMethod.GET), cancelled);
        // Waiting until /slow is being served means request 1 is running and request 2 is still
        // pending when cancelAll is called.
        slowArrived.await(5, TimeUnit.SECONDS);
        queue.cancelAll();
        // The released /slow exchange ends, which frees the one worker for request 3.
        release.countDown();

        // one worker: when this later request finishes, the cancelled ones are done
        Recorder later = new Recorder();
        queue.add(3, RequestBuilder.createStringRequest(base + "/echo?n=3", RequestMethod.GET), later);
        await(later);
        assertEquals(Arrays.asList("start 3", "ok 3 GET n=3 ", "finish 3"), later.events);
        assertEquals(new ArrayList<String>(), cancelled.events);
        // Zero proves that the cancelled request 2 never reached the server, and the empty list
        // shows that request 1 produced no callbacks.
        assertEquals(0, echoHits.get());
    }

    private static void reply(HttpExchange ex, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        // The content length is the byte length of the UTF-8 body, so a multi-byte character is
        // counted correctly.
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static void await(Recorder... recorders) throws InterruptedException {
        // Polls up to 1000 times at 10 ms each, about 10 seconds, until every recorder holds at
        // least three events (start, result, finish). On timeout it returns without failing and
        // leaves the asserts to report.
        for (int i = 0; i < 1000 && Arrays.stream(recorders).anyMatch(r -> r.events.size() < 3); i++) {
            Thread.sleep(10);
            // Listener callbacks are posted to the main looper and run only when it is idled here.
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Records one string per callback: "start n", "ok n body", "fail n code body" and "finish n".
     */
    static class Recorder implements RequestListener<String> {
        final List<String> events = new ArrayList<>();

        public void onStart(int what) {
            events.add("start " + what);
        }

        public void onSucceed(int what, RestResponse<String> response) {
            events.add("ok " + what + " " + response.get());
        }

        public void onFailed(int what, RestResponse<String> response) {
            events.add("fail " + what + " " + response.responseCode() + " " + response.get());
        }

        public void onFinish(int what) {
            events.add("finish " + what);
        }
    }
}
