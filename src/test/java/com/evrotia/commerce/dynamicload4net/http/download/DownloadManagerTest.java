/*
 * Starts an HTTP server on the loopback address that serves 200 KiB of seeded random bytes, then
 * downloads that file twice through DownloadManager's resumable path. With the correct MD5 the
 * download must succeed and the file must equal the bytes served; with a wrong MD5 it must fail
 * with the mismatch reason and leave no file behind. The download helper blocks on a latch until
 * the listener reports, so each download finishes before the next one starts.
 */
package com.evrotia.commerce.dynamicload4net.http.download;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.jb.networkspeed.TheApplication;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Resumable downloads (addTaskForBreakPoint) from a file server on the loopback address, checked
 * against the file's MD5.
 */
@RunWith(RobolectricTestRunner.class)
public class DownloadManagerTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * Filled in serve(); the handler and the expected digest both read this same array, so the MD5
     * always describes exactly what is sent.
     */
    private final byte[] content = new byte[200 * 1024];
    /**
     * Set only by serve(); stopServer dereferences it, so every test must call serve() first.
     */
    private HttpServer server;

    @After
    public void stopServer() {
        // A delay of 0 closes the server at once, freeing its port between tests.
        server.stop(0);
    }

    private String serve() throws Exception {
        // Seed 7 gives the same bytes on every run, so failures are repeatable.
        new Random(7).nextBytes(content);
        // Port 0 lets the system pick a free port; the URL reads the chosen one back from
        // getAddress().
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/plugin.apk", new HttpHandler() {
            @Override
            public void handle(HttpExchange exchange) throws java.io.IOException {
                // Declaring the exact length (204800) makes the server send a fixed-length body
                // rather than a chunked one.
                exchange.sendResponseHeaders(200, content.length);
                OutputStream out = exchange.getResponseBody();
                out.write(content);
                out.close();
            }
        });
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/plugin.apk";
    }

    private int download(String url, File file, String md5) throws Exception {
        // MIN_VALUE marks that neither callback ran; 0 means onSuccess, and any other value is the
        // reason passed to onFail.
        final int[] result = {Integer.MIN_VALUE};
        final CountDownLatch done = new CountDownLatch(1);
        DownloadManager.getInstance(TheApplication.getAppContext()).addTaskForBreakPoint(url, file.getPath(), md5,
                new DownloadManager.SimpleDownloadListener() {
                    @Override
                    public void onSuccess() {
                        result[0] = 0;
                        done.countDown();
                    }

                    @Override
                    public void onFail(int reason) {
                        result[0] = reason;
                        done.countDown();
                    }
                });
        // Fails the test if neither callback fires within 20 s; the latch also makes the callback
        // thread's write to result[0] visible here.
        assertTrue(done.await(20, TimeUnit.SECONDS));
        return result[0];
    }

    @Test
    public void fileIsDownloadedAndItsMd5Checked() throws Exception {
        String url = serve();
        // Signum 1 keeps the digest positive, and toString(16) drops leading zeros, so a digest
        // starting with byte 0x0a gives 31 digits and the loop pads it back to 32.
        String md5 = new java.math.BigInteger(1, java.security.MessageDigest.getInstance("MD5").digest(content))
                .toString(16);
        while (md5.length() < 32) {
            md5 = "0" + md5;
        }
        // Separate folders keep the failing download from touching the file the first download
        // wrote.
        File good = new File(folder.getRoot(), "good/plugin.apk");
        File bad = new File(folder.getRoot(), "bad/plugin.apk");

        assertEquals(0, download(url, good, md5));
        assertArrayEquals(content, Files.readAllBytes(good.toPath()));

        // A well-formed 32-digit hash that does not match the content, so only the MD5 check can
        // make this download fail.
        assertEquals(DownloadManager.REASON_MD5_NOT_MATCH, download(url, bad, "0123456789abcdef0123456789abcdef"));
        assertFalse(bad.exists());
    }
}
