/*
 * Stand-in for the analytics collector that DaceServiceHandler posts to (a server that can't be
 * had here): an HTTP server on loopback for the gateway path /_dace.app. Each body is Base64-decoded
 * and gunzipped and must parse as one JSON object: the batch text is then kept for the caller and
 * answered 200; anything else is answered 400.
 */
package standin;

import com.google.gson.JsonElement;
import com.google.gson.Strictness;
import com.google.gson.internal.bind.TypeAdapters;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.StringReader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Base64;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPInputStream;

public class CollectorServer {

    private final HttpServer server;
    private final LinkedBlockingQueue<String> batches = new LinkedBlockingQueue<String>();

    private CollectorServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/_dace.app", this::handle);
        server.start();
    }

    /** Starts a collector on a free port. */
    public static CollectorServer start() throws IOException {
        return new CollectorServer(0);
    }

    /** The gateway address to hand to DaceSDKInterface.init. */
    public String getUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** The next batch received, as decoded JSON text, or null when none comes in time. */
    public String nextBatch(long timeoutMs) throws InterruptedException {
        return batches.poll(timeoutMs, TimeUnit.MILLISECONDS);
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 400;
        if ("POST".equals(exchange.getRequestMethod())) {
            String batch = decode(exchange.getRequestBody().readAllBytes());
            if (batch != null) {
                batches.add(batch);
                status = 200;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    /** Base64, then gzip, then one strict JSON object; null when any step fails. */
    private static String decode(byte[] body) {
        try {
            byte[] zipped = Base64.getDecoder().decode(new String(body, StandardCharsets.US_ASCII).trim());
            String text = new String(new GZIPInputStream(new ByteArrayInputStream(zipped)).readAllBytes(),
                    StandardCharsets.UTF_8);
            JsonReader reader = new JsonReader(new StringReader(text));
            reader.setStrictness(Strictness.STRICT);
            JsonElement element = TypeAdapters.JSON_ELEMENT.read(reader);
            return element.isJsonObject() && reader.peek() == JsonToken.END_DOCUMENT ? text : null;
        } catch (Exception e) {
            return null;
        }
    }
}
