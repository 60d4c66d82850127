/*
 * Stand-in for the log server (http://applog.example/upload) that TPONService posts plan logs to.
 * The real server can't be had; this one receives the POSTed form on 127.0.0.1 and records it.
 *
 * Start: java stubs/applog/LogServer.java [port]   (prints each form it receives)
 * Point the main app at it with the system property tpon.log.url=http://127.0.0.1:<port>/upload
 */
package applog;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LogServer {
    private final HttpServer server;
    private final List<Map<String, String>> forms = Collections.synchronizedList(new ArrayList<>());

    public LogServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/upload", exchange -> {
            int status = 405;
            if ("POST".equals(exchange.getRequestMethod())) {
                try (InputStream in = exchange.getRequestBody()) {
                    Map<String, String> form = parse(new String(in.readAllBytes(), StandardCharsets.UTF_8));
                    forms.add(form);
                    System.out.println("log received: " + form);
                }
                status = 200;
            }
            byte[] body = (status == 200 ? "OK" : "POST only").getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        });
        server.start();
    }

    /** The address to post to, e.g. http://127.0.0.1:8080/upload. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/upload";
    }

    /** Every form received so far, in order, each field URL-decoded. */
    public List<Map<String, String>> forms() {
        synchronized (forms) {
            return new ArrayList<>(forms);
        }
    }

    public void stop() {
        server.stop(0);
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> form = new LinkedHashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            form.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return form;
    }

    public static void main(String[] args) throws IOException {
        LogServer server = new LogServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("log server stand-in listening at " + server.url());
    }
}
