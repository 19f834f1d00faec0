// Stand-in for AWS S3, where the app's uploads go (app.features.CloudGateway's putObject, the URLs
// that buildS3Url writes), which can't be had here. Path-style only: a PUT of /bucket/key keeps the
// object (an aws-chunked body, as the AWS SDK streams it, is unpacked) and answers its MD5 as the
// ETag, which the SDK checks; a GET returns it, 404 NoSuchKey when it has none. It accepts the
// SDK's signed requests without checking their signatures. It runs on this machine on the JDK's
// HTTP server: new S3Server(0).start() takes a free port, and the app's s3Endpoint setting is
// pointed at its url().
package stubs.s3;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class S3Server {

    /** The objects kept, by their path: "/bucket/key". */
    public final Map<String, byte[]> objects = new ConcurrentHashMap<>();
    private final HttpServer server;

    /** Port 0 takes a free one. */
    public S3Server(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
    }

    public S3Server start() {
        server.start();
        return this;
    }

    public void stop() {
        server.stop(0);
    }

    /** The address the app's s3Endpoint setting takes. */
    public String url() {
        return "http://localhost:" + server.getAddress().getPort();
    }

    private void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        byte[] body = ex.getRequestBody().readAllBytes();
        if (ex.getRequestMethod().equals("PUT")) {
            String sha = ex.getRequestHeaders().getFirst("x-amz-content-sha256");
            byte[] content = sha != null && sha.startsWith("STREAMING") ? unchunk(body) : body;
            objects.put(path, content);
            ex.getResponseHeaders().add("ETag", "\"" + md5(content) + "\"");
            ex.sendResponseHeaders(200, -1);
        } else if (ex.getRequestMethod().equals("GET") && objects.containsKey(path)) {
            byte[] content = objects.get(path);
            ex.getResponseHeaders().add("ETag", "\"" + md5(content) + "\"");
            ex.sendResponseHeaders(200, content.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(content);
            }
        } else {
            byte[] error = ("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Error><Code>NoSuchKey</Code><Key>"
                    + path + "</Key></Error>").getBytes(StandardCharsets.UTF_8);
            ex.getResponseHeaders().add("Content-Type", "application/xml");
            ex.sendResponseHeaders(404, error.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(error);
            }
        }
        ex.close();
    }

    /** The data of an aws-chunked body: chunks of "hex-size;chunk-signature=...\r\n" data "\r\n", to a 0 chunk. */
    private static byte[] unchunk(byte[] raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (i < raw.length) {
            int eol = i;
            while (eol + 1 < raw.length && !(raw[eol] == '\r' && raw[eol + 1] == '\n')) {
                eol++;
            }
            int size = Integer.parseInt(new String(raw, i, eol - i, StandardCharsets.ISO_8859_1).split(";")[0].trim(), 16);
            if (size == 0) {
                break;
            }
            out.write(raw, eol + 2, size);
            i = eol + 2 + size + 2;
        }
        return out.toByteArray();
    }

    private static String md5(byte[] content) {
        StringBuilder hex = new StringBuilder();
        try {
            for (byte b : MessageDigest.getInstance("MD5").digest(content)) {
                hex.append(String.format("%02x", b));
            }
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
        return hex.toString();
    }
}
