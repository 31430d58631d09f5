package app.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import net.ralmero.HttpClientFactory;
import net.ralmero.HttpResponse2;
import net.ralmero.HttpResponseListener;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Requests of the app's HTTP sender against a server on 127.0.0.1, as the provisioning (HttpCallback)
 * and the login states (HttpResponseListener) send them.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpRequestSenderTest {
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
        // echoes method, the X-Test header, content type and body
        server.createContext("/echo", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                String text = exchange.getRequestMethod() + "|" + exchange.getRequestHeaders().getFirst("X-Test") + "|"
                        + exchange.getRequestHeaders().getFirst("Content-Type") + "|" + read(exchange.getRequestBody());
                exchange.getResponseHeaders().add("X-Reply", "yes");
                send(exchange, 200, text);
            }
        });
        server.createContext("/moved", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                exchange.getResponseHeaders().add("Location", base + "/final");
                send(exchange, 302, "");
            }
        });
        server.createContext("/final", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 200, "final page");
            }
        });
        server.createContext("/broken", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                send(exchange, 503, "try later");
            }
        });
        server.createContext("/slow", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws IOException {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException e) {
                    // answer at once
                }
                send(exchange, 200, "late");
            }
        });
        server.setExecutor(java.util.concurrent.Executors.newCachedThreadPool());
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    private static void send(HttpExchange exchange, int code, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(code, bytes.length == 0 ? -1 : bytes.length);
        OutputStream out = exchange.getResponseBody();
        out.write(bytes);
        out.close();
    }

    private static class Outcome extends HttpResponseListener {
        HttpResponse2 success;
        HttpResponse2 error;

        @Override
        public void onSuccess(HttpResponse2 response) {
            success = response;
        }

        @Override
        public void onError(HttpResponse2 response) {
            error = response;
        }

        /** Runs the main looper until the sender's message has arrived. */
        void await() throws InterruptedException {
            for (int i = 0; i < 200 && success == null && error == null; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(25);
            }
        }
    }

    @Test
    public void getWithHeaderReachesHttpCallback() throws Exception {
        final CountDownLatch done = new CountDownLatch(1);
        HttpRequestSender sender = new HttpRequestSender(new HttpCallback() {
            @Override
            public void httpInterfaceCallback(HttpResponse2 response) {
                done.countDown();
            }
        }, "TestAgent");
        sender.setHeader("X-Test", "hello");
        sender.sendHttpRequest(base + "/echo", 0, null);

        assertEquals(true, done.await(10, TimeUnit.SECONDS));
        assertEquals(200, sender.getStatusCode());
        assertEquals("GET|hello|application/x-www-form-urlencoded|", sender.getResponseData());
        assertEquals("yes", sender.getResponseHeader("X-Reply"));
    }

    @Test
    public void postBodyReachesListener() throws Exception {
        HttpRequestSender sender = new HttpClientFactory().getApacheInstance("TestAgent");
        sender.setContentType("application/json");
        sender.setHeader("X-Test", "posted");
        Outcome outcome = new Outcome();
        sender.sendHttpRequest(base + "/echo", 1, "{\"a\":1}", outcome);
        outcome.await();

        assertNull(outcome.error);
        assertEquals(200, outcome.success.getResponseCode());
        assertEquals("POST|posted|application/json|{\"a\":1}", outcome.success.getResponseBody());
    }

    @Test
    public void redirectIsFollowed() throws Exception {
        HttpRequestSender sender = new HttpClientFactory().getApacheInstance("TestAgent");
        Outcome outcome = new Outcome();
        sender.sendHttpRequest(base + "/moved", 0, null, outcome);
        outcome.await();

        assertEquals(200, outcome.success.getResponseCode());
        assertEquals("final page", outcome.success.getResponseBody());
    }

    @Test
    public void httpErrorStatusIsAResponse() throws Exception {
        HttpRequestSender sender = new HttpClientFactory().getApacheInstance("TestAgent");
        Outcome outcome = new Outcome();
        sender.sendHttpRequest(base + "/broken", 0, null, outcome);
        outcome.await();

        // the login states read the status in onSuccess; onError is for requests without answer
        assertNull(outcome.error);
        assertEquals(503, outcome.success.getResponseCode());
        assertEquals("try later", outcome.success.getResponseBody());
    }

    @Test
    public void aFailureAfterAnAnswerLeavesNothingOfThatAnswer() throws Exception {
        HttpRequestSender sender = new HttpClientFactory().getApacheInstance("TestAgent");
        Outcome answer = new Outcome();
        sender.sendHttpRequest(base + "/echo", 0, null, answer);
        answer.await();
        sender.setReadTimeout(300);
        Outcome outcome = new Outcome();
        sender.sendHttpRequest(base + "/slow", 0, null, outcome);
        outcome.await();

        assertEquals(-3, outcome.error.getResponseCode());
        assertNull(sender.getResponseData());
        assertNull(sender.getResponseHeader("X-Reply"));
    }

    @Test
    public void readTimeoutGivesMinusThree() throws Exception {
        HttpRequestSender sender = new HttpClientFactory().getApacheInstance("TestAgent");
        sender.setReadTimeout(300);
        Outcome outcome = new Outcome();
        sender.sendHttpRequest(base + "/slow", 0, null, outcome);
        outcome.await();

        assertNull(outcome.success);
        assertEquals(-3, outcome.error.getResponseCode());
        assertNotNull(outcome.error.getThrowable().getMessage());
    }
}
