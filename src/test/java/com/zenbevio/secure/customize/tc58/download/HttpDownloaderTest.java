package com.zenbevio.secure.customize.tc58.download;

import static org.junit.Assert.*;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.zip.GZIPOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpDownloaderTest {

    private static final byte[] LOGO = "logo-bytes".getBytes();

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();
    private HttpServer server;
    private String base;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/", new HttpHandler() {
            public void handle(HttpExchange exchange) {
                try {
                    String path = exchange.getRequestURI().getPath();
                    byte[] body = LOGO;
                    if (path.equals("/moved")) {
                        exchange.getResponseHeaders().add("Location", base + "/logo");
                        exchange.sendResponseHeaders(302, -1);
                    } else if (path.equals("/gzip")) {
                        ByteArrayOutputStream zipped = new ByteArrayOutputStream();
                        GZIPOutputStream gz = new GZIPOutputStream(zipped);
                        gz.write(LOGO);
                        gz.close();
                        exchange.getResponseHeaders().add("Content-Encoding", "gzip");
                        exchange.sendResponseHeaders(200, zipped.size());
                        exchange.getResponseBody().write(zipped.toByteArray());
                    } else if (path.equals("/cut")) {
                        // announces more than it sends, then drops the connection
                        exchange.sendResponseHeaders(200, 1000);
                        exchange.getResponseBody().write(LOGO);
                        exchange.getResponseBody().flush();
                    } else if (path.equals("/logo")) {
                        exchange.sendResponseHeaders(200, body.length);
                        exchange.getResponseBody().write(body);
                    } else {
                        exchange.sendResponseHeaders(404, -1);
                    }
                } catch (Exception e) {
                    // the /cut answer ends here
                } finally {
                    exchange.close();
                }
            }
        });
        server.start();
        base = "http://localhost:" + server.getAddress().getPort();
    }

    @After
    public void stopServer() {
        ConnectionCleaner.cleanup();
        server.stop(0);
    }

    @Test
    public void downloadsToTheFileAndLeavesNothingOnFailure() throws Exception {
        HttpDownloader downloader = new HttpDownloader(RuntimeEnvironment.getApplication());
        File logo = new File(folder.getRoot(), "logos/01020000.png");
        assertTrue(downloader.download(base + "/logo", logo));
        assertArrayEquals(LOGO, Files.readAllBytes(logo.toPath()));

        File moved = folder.newFile("moved.png");
        assertTrue(downloader.download(base + "/moved", moved));
        assertArrayEquals(LOGO, Files.readAllBytes(moved.toPath()));

        File unzipped = new File(folder.getRoot(), "gzip.png");
        assertTrue(downloader.download(base + "/gzip", unzipped));
        assertArrayEquals(LOGO, Files.readAllBytes(unzipped.toPath()));

        File missing = new File(folder.getRoot(), "missing.png");
        assertFalse(downloader.download(base + "/missing", missing));
        assertFalse(missing.exists());

        File cut = new File(folder.getRoot(), "cut.png");
        assertFalse(downloader.download(base + "/cut", cut));
        assertFalse(cut.exists());

        assertFalse(downloader.download("http://localhost:1/none", new File(folder.getRoot(), "none.png")));
    }
}
