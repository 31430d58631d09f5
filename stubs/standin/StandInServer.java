/*
 * Shared part of the stand-ins for the provider's servers: an HTTP server on 127.0.0.1 with a
 * free port, whose address tests and runs hand to the app through its settings; a stand-in that
 * needs https serves the same requests on a second port with a key made by the JDK's keytool at
 * its start (a self-signed certificate for 127.0.0.1).
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public abstract class StandInServer {
    private HttpServer server;
    private HttpsServer secureServer;
    private ExecutorService executor;
    private static SSLContext secureContext;

    public synchronized void start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        executor = Executors.newCachedThreadPool();
        serve(server);
    }

    /**
     * Serves the same requests over https too, on another free port (see secureBaseUrl).
     */
    protected synchronized void startSecure() throws IOException {
        secureServer = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        secureServer.setHttpsConfigurator(new HttpsConfigurator(secureContext()));
        serve(secureServer);
    }

    private static synchronized SSLContext secureContext() throws IOException {
        if (secureContext == null) {
            try {
                File store = File.createTempFile("standin", ".p12");
                store.delete();
                char[] pass = "standin".toCharArray();
                Process keytool = new ProcessBuilder(new File(System.getProperty("java.home"), "bin/keytool").getPath(),
                        "-genkeypair", "-keyalg", "EC", "-alias", "standin", "-dname", "CN=127.0.0.1", "-validity", "2",
                        "-storetype", "PKCS12", "-keystore", store.getPath(), "-storepass", "standin")
                        .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
                keytool.waitFor();
                KeyStore keys = KeyStore.getInstance("PKCS12");
                try (FileInputStream in = new FileInputStream(store)) {
                    keys.load(in, pass);
                }
                store.delete();
                KeyManagerFactory managers = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
                managers.init(keys, pass);
                secureContext = SSLContext.getInstance("TLS");
                secureContext.init(managers.getKeyManagers(), null, null);
            } catch (Exception e) {
                throw new IOException("no key for https", e);
            }
        }
        return secureContext;
    }

    private void serve(HttpServer server) {
        server.setExecutor(executor);
        server.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (Exception e) {
                respond(exchange, 500, "text/plain", String.valueOf(e));
            } finally {
                exchange.close();
            }
        });
        server.start();
    }

    public synchronized void stop() {
        if (server != null) {
            server.stop(0);
            if (secureServer != null) {
                secureServer.stop(0);
                secureServer = null;
            }
            executor.shutdownNow();
            server = null;
        }
    }

    /**
     * For example http://127.0.0.1:40123 (no trailing slash).
     */
    public String baseUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /**
     * For example https://127.0.0.1:40124, once startSecure was called.
     */
    public String secureBaseUrl() {
        return "https://127.0.0.1:" + secureServer.getAddress().getPort();
    }

    protected abstract void handle(HttpExchange exchange) throws IOException;

    protected static String body(HttpExchange exchange) throws IOException {
        InputStream in = exchange.getRequestBody();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return new String(out.toByteArray(), StandardCharsets.UTF_8);
    }

    /**
     * The parameters of a query string or form body, decoded.
     */
    protected static Map<String, String> params(String query) {
        Map<String, String> params = new LinkedHashMap<>();
        if (query == null || query.isEmpty()) {
            return params;
        }
        for (String pair : query.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                params.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            } catch (IllegalArgumentException e) {
                params.put(name, value);
            }
        }
        return params;
    }

    protected static void respond(HttpExchange exchange, int code, String contentType, String text) throws IOException {
        respond(exchange, code, contentType, text.getBytes(StandardCharsets.UTF_8));
    }

    protected static void respond(HttpExchange exchange, int code, String contentType, byte[] data) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(code, data.length == 0 ? -1 : data.length);
        if (data.length > 0) {
            OutputStream out = exchange.getResponseBody();
            out.write(data);
            out.close();
        }
    }
}
