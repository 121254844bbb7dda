/*
 * Runs one local HTTPS server on port 443 that takes each request's text and voice from the query,
 * the form body or the JSON body, chosen by the Host header. It logs every request in requests as
 * host and text, then answers with espeak-ng's WAV, trying the voice's full language tag, then its
 * first part, then English. Blank text, or audio of 44 bytes or less from all three tries, gives
 * an error reply whose form depends on the host. Later calls to ensureStarted return at once while
 * the server is running.
 */
package stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.json.JSONObject;

import java.io.FileInputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/**
 * Stand-in for the five online speech services (not the app's code): one HTTPS server on this
 * machine's port 443, reached through the run's host mapping (stubs/hosts) and trusted through its
 * trust store (stubs/make-cert.sh). It answers each service the way the app reads it, with audio
 * that espeak-ng makes from the request's text: Google, Naver and Baidu by GET with a WAV body,
 * Youdao by a form POST with a WAV body, TikTok by a JSON POST answered with base64 audio in JSON.
 * A text with nothing to speak gets each service's error reply.
 */
public final class OnlineSpeechServer {
    /** Every request served, as "host text". */
    public static final List<String> requests = Collections.synchronizedList(new ArrayList<>());
    private static HttpsServer server;

    public static synchronized void ensureStarted() {
        if (server != null) {
            return;
        }
        try {
            KeyStore keys = KeyStore.getInstance("PKCS12");
            try (FileInputStream in = new FileInputStream(System.getProperty("standin.keystore", "target/standin.p12"))) {
                keys.load(in, "changeit".toCharArray());
            }
            KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "changeit".toCharArray());
            SSLContext ssl = SSLContext.getInstance("TLS");
            ssl.init(factory.getKeyManagers(), null, null);
            server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 16);
            server.setHttpsConfigurator(new HttpsConfigurator(ssl));
            server.createContext("/", OnlineSpeechServer::serve);
            server.start();
        } catch (Exception e) {
            throw new IllegalStateException("the online speech stand-in could not start", e);
        }
    }

    private static void serve(HttpExchange exchange) {
        try {
            String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
            String text;
            String voice;
            switch (host) {
                case "translate.google.com":
                    text = query.get("q");
                    voice = query.get("tl");
                    break;
                case "dict.naver.com":
                    text = query.get("text");
                    voice = query.get("speaker");
                    break;
                case "fanyi.baidu.com":
                    text = query.get("text");
                    voice = query.get("lan");
                    break;
                case "dict.youdao.com":
                    Map<String, String> fields = form(body);
                    text = fields.get("audio");
                    voice = fields.get("le");
                    break;
                default:
                    JSONObject json = new JSONObject(body);
                    text = json.optString("text");
                    voice = json.optString("voice");
            }
            requests.add(host + " " + text);
            byte[] audio = text == null || text.trim().isEmpty() ? null : speak(text, voice);
            if (host.startsWith("tiktok")) {
                JSONObject reply = new JSONObject();
                reply.put("success", audio != null);
                reply.put("data", audio == null ? JSONObject.NULL : Base64.getEncoder().encodeToString(audio));
                reply.put("error", audio == null ? "No text to speak" : JSONObject.NULL);
                send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
            } else if (audio != null) {
                send(exchange, 200, "audio/wav", audio);
            } else if (host.equals("dict.naver.com")) {
                send(exchange, 200, "audio/mpeg", new byte[0]);
            } else {
                send(exchange, 400, "text/plain", "No text to speak".getBytes(StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            try {
                send(exchange, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
                exchange.close();
            }
        }
    }

    /** espeak-ng's WAV of the text in the voice's language, or in English when it has none such. */
    private static byte[] speak(String text, String voice) throws Exception {
        String language = voice == null ? "en" : voice.toLowerCase(Locale.ROOT).replace('_', '-');
        for (String candidate : new String[]{language, language.split("-")[0], "en"}) {
            Process process = new ProcessBuilder("espeak-ng", "--stdin", "--stdout", "-v", candidate).start();
            try (OutputStream stdin = process.getOutputStream()) {
                stdin.write(text.getBytes(StandardCharsets.UTF_8));
            }
            byte[] wav = process.getInputStream().readAllBytes();
            process.getErrorStream().readAllBytes();
            if (process.waitFor() == 0 && wav.length > 44) {
                return wav;
            }
        }
        return null;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new HashMap<>();
        if (encoded != null) {
            for (String pair : encoded.split("&")) {
                int equals = pair.indexOf('=');
                if (equals > 0) {
                    values.put(pair.substring(0, equals), URLDecoder.decode(pair.substring(equals + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return values;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
