/*
 * Stand-in for the report server, which can't be had here: a small JDK HttpServer on a loopback
 * port that accepts the library's report POSTs, checks their key, undoes their encryption
 * (AES-GCM under the SHA-256 of the key, a 12-byte IV first) and keeps each report as a JSON file.
 * Start: java stubs/reportserver/ReportServer.java PORT API_KEY DIR   (PORT 0 picks a free one)
 */
package reportserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.concurrent.atomic.AtomicInteger;

import javax.crypto.Cipher;
import javax.crypto.spec.GCMParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class ReportServer implements AutoCloseable {
    public static final String PATH = "/reports";

    public final HttpServer server;
    public final String apiKey;
    public final File dir;
    public final AtomicInteger received = new AtomicInteger();

    public ReportServer(int port, String apiKey, File dir) throws IOException {
        this.apiKey = apiKey;
        this.dir = dir;
        dir.mkdirs();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** The address to configure as the reports' endpoint. */
    public String endpoint() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + PATH;
    }

    public void handle(HttpExchange exchange) throws IOException {
        int status;
        if (!"POST".equals(exchange.getRequestMethod())) {
            status = 405;
        } else if (!apiKey.equals(exchange.getRequestHeaders().getFirst("X-Api-Key"))) {
            status = 401;
        } else {
            try (InputStream in = exchange.getRequestBody()) {
                String report = decrypt(in.readAllBytes());
                Files.write(new File(dir, "report-" + received.incrementAndGet() + ".json").toPath(),
                        report.getBytes(StandardCharsets.UTF_8));
                status = 200;
            } catch (Exception e) {
                status = 400;
            }
        }
        exchange.sendResponseHeaders(status, -1);
        exchange.close();
    }

    public String decrypt(byte[] body) throws Exception {
        byte[] key = MessageDigest.getInstance("SHA-256").digest(apiKey.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/GCM/NoPadding");
        cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(key, "AES"), new GCMParameterSpec(128, body, 0, 12));
        return new String(cipher.doFinal(Arrays.copyOfRange(body, 12, body.length)), StandardCharsets.UTF_8);
    }

    @Override
    public void close() {
        server.stop(0);
    }

    public static void main(String[] args) throws IOException {
        ReportServer server = new ReportServer(Integer.parseInt(args[0]), args[1], new File(args[2]));
        System.out.println("Listening on " + server.endpoint() + ", reports go to " + server.dir);
    }
}
