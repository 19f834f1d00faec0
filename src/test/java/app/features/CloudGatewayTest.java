package app.features;

import static org.junit.Assert.assertEquals;

import app.sales.AppConfig;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CloudGatewayTest {

    /** The SDK signs its uploads in aws-chunked form: "size;chunk-signature=..\r\n data \r\n". */
    private static byte[] unchunk(byte[] raw) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        int i = 0;
        while (true) {
            int eol = new String(raw, i, raw.length - i, StandardCharsets.ISO_8859_1).indexOf("\r\n");
            int size = Integer.parseInt(new String(raw, i, eol, StandardCharsets.ISO_8859_1).split(";")[0], 16);
            i += eol + 2;
            if (size == 0) {
                return out.toByteArray();
            }
            out.write(raw, i, size);
            i += size + 2;
        }
    }

    /** An image upload reaches the S3 server that the s3Endpoint setting names and gives its URL there. */
    @Test
    public void imageUploadReachesTheConfiguredServer() throws Exception {
        Map<String, byte[]> stored = new HashMap<>();
        HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = exchange.getRequestBody().readAllBytes();
            String sha = exchange.getRequestHeaders().getFirst("x-amz-content-sha256");
            if (sha != null && sha.startsWith("STREAMING")) {
                body = unchunk(body);
            }
            stored.put(exchange.getRequestURI().getPath(), body);
            StringBuilder etag = new StringBuilder();
            try {
                for (byte b : MessageDigest.getInstance("MD5").digest(body)) {
                    etag.append(String.format("%02x", b));
                }
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
            exchange.getResponseHeaders().add("ETag", "\"" + etag + "\"");
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        server.start();
        try {
            AppConfig.awsAccessKey = "key";
            AppConfig.awsSecretKey = "secret";
            AppConfig.s3Region = "";
            AppConfig.imageBucket = "images/visits";
            AppConfig.s3Endpoint = "http://localhost:" + server.getAddress().getPort();
            File photo = File.createTempFile("visit", ".jpg");
            Files.write(photo.toPath(), "JPEG".getBytes(StandardCharsets.UTF_8));

            String url = new CloudGateway(8).uploadImage(photo.getPath(), "C1042.jpg");

            assertEquals(AppConfig.s3Endpoint + "/images/visits/C1042.jpg", url);
            assertEquals("JPEG", new String(stored.get("/images/visits/C1042.jpg"), StandardCharsets.UTF_8));
        } finally {
            AppConfig.s3Endpoint = "";
            server.stop(0);
        }
    }
}
