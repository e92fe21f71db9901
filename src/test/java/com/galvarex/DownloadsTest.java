/*
 * Runs MabWebDownloader and the store payload downloader against real HTTP and HTTPS servers, and
 * records through two shadows the callbacks each one makes. serve binds a server to a free
 * loopback port, keeps it in servers so stopServers can stop it, and returns its URL; reply,
 * https, body and zip build what the servers send. webDownload and payload run AsyncTask work on
 * the calling thread, so a download has finished and been logged when they return. The
 * cancellation case instead uses the real executor and polls with await. Assertions compare calls,
 * or events with progress lines removed, against the expected sequence.
 */
package com.galvarex;

import static java.nio.charset.StandardCharsets.ISO_8859_1;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.res.AssetManager;
import android.content.res.Resources;

import com.galvarex.mabstore.MabAndroidStorePayloadDownloaderImpl;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

/** MabWebDownloader and the store payload download, against servers on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = {DownloadsTest.Web.class, DownloadsTest.Store.class})
public class DownloadsTest {
    /** What reaches the engine, in order. */
    static final List<String> calls = Collections.synchronizedList(new ArrayList<>());

    // Replaces the downloader's engine callbacks. Each entry carries thiz: 5 while the downloader
    // lives and 0 after Destroy. The body is read as ISO-8859-1, which maps every byte to one
    // char, so it compares exactly with the bytes served.
    @Implements(MabWebDownloader.class)
    public static class Web {
        @Implementation
        protected void OnConnectionSuccess(long thiz) {
            calls.add("success " + thiz);
        }

        @Implementation
        protected void OnDownloadError(long thiz) {
            calls.add("error " + thiz);
        }

        @Implementation
        protected void OnDownloadComplete(long thiz, byte[] bytes) {
            calls.add("complete " + thiz + " " + new String(bytes, ISO_8859_1));
        }
    }

    // Replaces the payload downloader's static callbacks. p is the last argument given to
    // DownloadPayload, 7 in these tests. Install failures log their own error text, which is how
    // "Checksum invalid! 7" appears in the log.
    @Implements(MabAndroidStorePayloadDownloaderImpl.class)
    public static class Store {
        @Implementation
        protected static void UpdateDownloadProgressCallback(float progress, int p) {
            calls.add("progress " + progress + " " + p);
        }

        @Implementation
        protected static void DownloadCompleteCallback(int p) {
            calls.add("downloaded " + p);
        }

        @Implementation
        protected static void DownloadFailedCallback(String error, int p) {
            calls.add("download failed " + p);
        }

        @Implementation
        protected static void PayloadInstallStartedCallback(int p) {
            calls.add("install started " + p);
        }

        @Implementation
        protected static void PayloadInstallProgressCallback(float progress, int p) {
            calls.add("install " + progress + " " + p);
        }

        @Implementation
        protected static void PayloadInstallCompletedCallback(int p) {
            calls.add("installed " + p);
        }

        @Implementation
        protected static void PayloadInstallFailedCallback(String error, int p) {
            calls.add(error + " " + p);
        }
    }

    // Every server started through serve, stopped with zero delay in stopServers after each test.
    final List<HttpServer> servers = new ArrayList<>();
    SIFActivity game;

    @Before
    public void launch() throws Exception {
        calls.clear();
        game = Launch.game().get();
    }

    @After
    public void stopServers() {
        servers.forEach(server -> server.stop(0));
    }

    String serve(HttpServer server, HttpHandler handler) throws Exception {
        // Port 0 lets the system choose a free port, read back through getAddress. A backlog of 0
        // means the system default.
        server.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", handler);
        server.start();
        servers.add(server);
        // Any path reaches the handler because the context is "/". The scheme follows the server's
        // type.
        return (server instanceof HttpsServer ? "https" : "http") + "://127.0.0.1:" + server.getAddress().getPort() + "/file";
    }

    String serve(int status, byte[] body) throws Exception {
        return serve(HttpServer.create(), reply(status, body));
    }

    static HttpHandler reply(int status, byte[] body) {
        return exchange -> {
            // Declaring the real body length gives a complete fixed-length reply. The short-body
            // case later declares more bytes than it writes.
            exchange.sendResponseHeaders(status, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        };
    }

    /** An HTTPS server with the key pair of the given keystore. */
    static HttpsServer https(String keystore) throws Exception {
        KeyStore keys = KeyStore.getInstance("PKCS12");
        // A PKCS12 resource on the test classpath, opened with the same password for the store and
        // for its key.
        keys.load(DownloadsTest.class.getResourceAsStream(keystore), "password".toCharArray());
        KeyManagerFactory factory = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        factory.init(keys, "password".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        // Only key managers are given, so the server presents its own certificate. Null trust
        // managers and a null random source select the defaults.
        tls.init(factory.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create();
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        return server;
    }

    static byte[] body(int length) {
        byte[] body = new byte[length];
        for (int i = 0; i < length; i++) {
            // Bytes 0, 7, 14 and so on, wrapping at byte range: for example i = 19 gives 133,
            // stored as -123. The content therefore differs from byte to byte and depends on the
            // length.
            body[i] = (byte) (i * 7);
        }
        return body;
    }

    void webDownload(String url, boolean destroy) {
        // With each AsyncTask run on this thread, the download has run by the time idleMainLooper
        // delivers whatever it posted to the main thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MabWebDownloader downloader = new MabWebDownloader(5);
        downloader.Download(url);
        if (destroy) {
            // Destroy comes between Download and idling; the test expects the callbacks still to
            // arrive, with 0 in place of 5.
            downloader.Destroy();
        }
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void webDownloadHandsTheEngineTheWholeBody() throws Exception {
        String body = new String(body(3000), ISO_8859_1);
        webDownload(serve(200, body(3000)), false);
        // One success, then the whole 3000-byte body in a single complete callback.
        assertEquals(Arrays.asList("success 5", "complete 5 " + body), calls);
    }

    @Test
    public void webDownloadErrorsAndDestroy() throws Exception {
        webDownload(serve(404, body(10)), false);
        // Binding and then closing a ServerSocket leaves a loopback port with nothing listening on
        // it.
        ServerSocket closed = new ServerSocket(0, 0, InetAddress.getLoopbackAddress());
        closed.close();
        webDownload("http://127.0.0.1:" + closed.getLocalPort() + "/file", false);
        webDownload("nope:/file", false);
        // The three failing downloads (a 404, a refused connection and an unknown scheme) leave
        // two error entries in all and no success.
        assertEquals(Arrays.asList("error 5", "error 5"), calls);

        calls.clear();
        webDownload(serve(200, body(3)), true);
        assertEquals(Arrays.asList("success 0", "complete 0 " + new String(body(3), ISO_8859_1)), calls);
    }

    @Test
    public void httpsTrustsTheShippedCertificateOnly() throws Exception {
        // The server using localhost.p12 is accepted and the one using other.p12 ends in an error.
        // Trust therefore depends on the certificate presented, not on HTTPS alone.
        webDownload(serve(https("localhost.p12"), reply(200, body(3))), false);
        assertEquals(Arrays.asList("success 5", "complete 5 " + new String(body(3), ISO_8859_1)), calls);

        calls.clear();
        webDownload(serve(https("other.p12"), reply(200, body(3))), false);
        assertEquals(Arrays.asList("error 5"), calls);

        // Without assets/cert.cer there is no HTTPS context, and the error is logged.
        ShadowLog.clear();
        assertNull(Robolectric.buildActivity(WithoutCertificate.class).create().get().getHTTPSContext());
        assertTrue(ShadowLog.getLogs().toString().contains("Certificate Error: No SSL PCubed Java communication possible - java.io.FileNotFoundException: cert.cer"));
    }

    /** The game installed without the certificate asset (the framework's assets stand in for its own). */
    public static class WithoutCertificate extends SIFActivity {
        @Override
        public AssetManager getAssets() {
            // Resources.getSystem() has only framework resources, so opening cert.cer through
            // these assets throws FileNotFoundException.
            return Resources.getSystem().getAssets();
        }
    }

    static byte[] zip() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            // A directory entry, a file inside it and a top-level file. The two texts are 5 and 4
            // bytes, which gives the install progress steps 5/length and 9/length.
            zip.putNextEntry(new ZipEntry("dir/"));
            zip.putNextEntry(new ZipEntry("dir/a.txt"));
            zip.write("alpha".getBytes(ISO_8859_1));
            zip.putNextEntry(new ZipEntry("b.txt"));
            zip.write("beta".getBytes(ISO_8859_1));
        }
        return bytes.toByteArray();
    }

    static String md5(byte[] data) throws Exception {
        // Signum 1 reads the digest as a positive number; %032x restores leading zeros that the
        // number would drop.
        return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
    }

    File root() {
        return game.getFilesDir();
    }

    void payload(String url, String md5) {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // The install dir ends with a slash, and 7 comes back as p in every Store callback.
        new MabAndroidStorePayloadDownloaderImpl().DownloadPayload(root().getPath(), "pack", url, md5, root() + "/install/", 7);
    }

    /** The calls but the download progress, which follows the chunks that the body came in. */
    static List<String> events() {
        List<String> events = new ArrayList<>(calls);
        events.removeIf(call -> call.startsWith("progress"));
        return events;
    }

    static void await(String call) throws InterruptedException {
        // Polls every 5 ms for up to 10 seconds and fails with the awaited entry as the message.
        // calls is a synchronized list because here the download thread adds to it while this loop
        // reads it.
        for (long end = System.currentTimeMillis() + 10000; !calls.contains(call); Thread.sleep(5)) {
            assertTrue(call, System.currentTimeMillis() < end);
        }
    }

    @Test
    public void payloadIsDownloadedCheckedAndInstalled() throws Exception {
        byte[] zip = zip();
        payload(serve(200, zip), md5(zip));

        // The last download progress before completion is 1.0, whatever chunks came before it.
        assertEquals("progress 1.0 7", calls.get(calls.indexOf("downloaded 7") - 1));
        // Install progress is extracted bytes over the archive size: 5/length after alpha, then (5
        // + 4)/length after beta. The directory entry adds no step.
        assertEquals(Arrays.asList("downloaded 7", "install started 7", "install " + 5f / zip.length + " 7",
                "install " + 9f / zip.length + " 7", "installed 7"), events());
        assertTrue(new File(root(), "install/dir").isDirectory());
        assertEquals("alpha", new String(Files.readAllBytes(new File(root(), "install/dir/a.txt").toPath()), ISO_8859_1));
        assertEquals("beta", new String(Files.readAllBytes(new File(root(), "install/b.txt").toPath()), ISO_8859_1));
        // The partial download file is gone once the payload is installed.
        assertFalse(new File(root(), "partial_downloads/pack.zip").exists());
    }

    @Test
    public void payloadChecksum() throws Exception {
        byte[] zip = zip();
        // An MD5 that does not match (here that of a 3-byte body) fails after the download
        // completes, and no install dir is created.
        payload(serve(200, zip), md5(body(3)));
        assertEquals(Arrays.asList("downloaded 7", "Checksum invalid! 7"), events());
        assertFalse(new File(root(), "install").exists());

        calls.clear();
        // An empty MD5 skips the check, and the payload installs.
        payload(serve(200, zip), "");
        assertEquals("installed 7", calls.get(calls.size() - 1));
    }

    @Test
    public void payloadServerErrorShortBodyAndCancelFail() throws Exception {
        // A 500 status, and a body that ends after 50 of 100 declared bytes, each fail the
        // download before any install starts.
        payload(serve(500, body(10)), "");
        payload(serve(HttpServer.create(), exchange -> {
            exchange.sendResponseHeaders(200, 100);
            exchange.getResponseBody().write(body(50));
            exchange.close();
        }), "");
        assertEquals(Arrays.asList("download failed 7", "download failed 7"), events());

        calls.clear();
        // Removes the calling-thread executor, so this download runs on a background thread and
        // the handler can block partway through the body.
        ShadowPausedAsyncTask.reset();
        CountDownLatch rest = new CountDownLatch(1);
        MabAndroidStorePayloadDownloaderImpl downloader = new MabAndroidStorePayloadDownloaderImpl();
        downloader.DownloadPayload(root().getPath(), "pack", serve(HttpServer.create(), exchange -> {
            // Declares 4096 bytes but sends and flushes only the first 2048, so the client reports
            // progress 0.5 while the handler waits on rest.
            exchange.sendResponseHeaders(200, 4096);
            OutputStream out = exchange.getResponseBody();
            out.write(body(2048));
            out.flush();
            try {
                rest.await();
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
            out.write(body(2048));
            exchange.close();
        }), "", root() + "/install/", 7);
        await("progress 0.5 7");
        // Cancels while the second half is held back; the countdown then lets the handler finish.
        // The only entry besides progress is the failure.
        downloader.CancelDownload();
        rest.countDown();
        await("download failed 7");
        assertEquals(Arrays.asList("download failed 7"), events());
    }
}
