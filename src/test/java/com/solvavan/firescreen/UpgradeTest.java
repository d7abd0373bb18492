/*
 * Tests the upgrade check and HttpClient against local servers. startServer creates a temporary
 * folder holding an apk and an empty releases file, starts the update server on them and copies
 * System.err into log. openWith rewrites the releases file, opens MainActivity and waits for an
 * upgrade_ line in that log. The dialog test plays DownloadManager's part by fetching the file and
 * broadcasting completion, then expects an install intent. HttpClient is checked with one-shot
 * sockets from answerOnce.
 */
package com.solvavan.firescreen;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.widget.TextView;

import com.solvavan.firescreen.ui.MainActivity;
import com.solvavan.firescreen.util.HttpClient;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

/** The upgrade check against the stand-in update server, through the dialog and download to the installer. */
@RunWith(RobolectricTestRunner.class)
public class UpgradeTest {
    /**
     * Each release line starts with the package name and a tab; each test appends its own
     * tab-separated fields.
     */
    private static final String PKG = "com.solvavan.firescreen\t";
    private static Path releases;
    private static Process server;
    /**
     * Collects everything written to System.err after startServer, and is reset before each menu
     * is opened.
     */
    private static final ByteArrayOutputStream log = new ByteArrayOutputStream();

    @BeforeClass
    public static void startServer() throws Exception {
        Path folder = Files.createTempDirectory("releases");
        releases = folder.resolve("releases.tsv");
        Files.write(folder.resolve("firescreen-1.1.apk"), "apk bytes".getBytes(StandardCharsets.UTF_8));
        // The releases file starts empty, and each test writes its own lines before opening the
        // menu.
        Files.write(releases, new byte[0]);
        server = UpdateServerProcess.start(releases.toString());
        // UriHelper reports each answer on System.err: the tests wait for that line
        PrintStream err = System.err;
        // Every byte goes to both the previous stream and the log, and autoflush is on.
        System.setErr(new PrintStream(new java.io.OutputStream() {
            @Override
            public synchronized void write(int b) {
                err.write(b);
                log.write(b);
            }
        }, true));
    }

    @AfterClass
    public static void stopServer() {
        server.destroy();
    }

    /** Runs the main looper for up to 5 s, until done holds. */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        // 250 rounds of 20 ms give the 5 s limit. The loop ends quietly on timeout, so the
        // caller's assertion decides the outcome.
        for (int i = 0; i < 250 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static MainActivity openWith(String lines) throws Exception {
        Files.write(releases, lines.getBytes(StandardCharsets.UTF_8));
        log.reset();
        MainActivity menu = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Any line containing upgrade_ stops the wait. The next line then demands the success form
        // and prints the log if it is missing.
        idleUntil(() -> log.toString().contains("upgrade_"));
        assertTrue(log.toString(), log.toString().contains("upgrade_success:"));
        return menu;
    }

    @Test
    public void newerReleaseShowsDialogDownloadsAndInstalls() throws Exception {
        // Of the two lines, the dialog comes from the one with 2 in the field after the package
        // name and version name 1.1.
        MainActivity menu = openWith(PKG + "1\t1.0\t1\told\tfirescreen-1.1.apk\n"
                + PKG + "2\t1.1\t1\tfaster fire\tfirescreen-1.1.apk\n");
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // The title carries the version name 1.1, and the message is that line's text.
        assertEquals("新版本:1.1", ((TextView) dialog.findViewById(android.support.v7.appcompat.R.id.alertTitle)).getText().toString());
        assertEquals("faster fire", ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shadowOf(dialog).isCancelable());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        DownloadManager downloads = (DownloadManager) menu.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadowDownloads = shadowOf(downloads);
        assertEquals(1, shadowDownloads.getRequestCount());
        // The request id is not returned to the test, so ids are tried from 0 upward until one has
        // a request.
        long id = 0;
        while (shadowDownloads.getRequest(id) == null) id++;
        DownloadManager.Request request = shadowDownloads.getRequest(id);
        // The apk is fetched from the download path under the update URL.
        String url = System.getProperty("firescreen.update_url") + "download/firescreen-1.1.apk";
        assertEquals(url, shadowOf(request).getUri().toString());
        File apk = new File(shadowOf(request).getDestination().getPath());
        // The destination file is named after the version name, 1.1, not after the apk.
        assertEquals("1.1", apk.getName());

        // The phone's DownloadManager: fetch the file, mark it successful, announce it.
        apk.getParentFile().mkdirs();
        try (InputStream in = new URL(url).openStream()) {
            Files.write(apk.toPath(), in.readAllBytes());
        }
        shadowOf(request).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        menu.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        shadowOf(Looper.getMainLooper()).idle();
        // The completion broadcast with the request's id leads to an ACTION_VIEW intent of the
        // package-archive type on the saved file.
        Intent install = shadowOf(menu).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals(apk.getAbsolutePath(), install.getData().getPath());
    }

    @Test
    public void noDialogWithoutNewerReleaseOrDownload() throws Exception {
        // Neither a line with 1 in that field nor a line with 2 but no file name produces a
        // dialog. openWith still requires a successful answer each time.
        openWith(PKG + "1\t1.0\t1\tsame\tfirescreen-1.1.apk\n");
        assertNull(ShadowDialog.getLatestDialog());
        openWith(PKG + "2\t1.1\t1\tno file\n");
        assertNull(ShadowDialog.getLatestDialog());
    }

    /** Answers one connection with reply as it stands; returns the URL to call and fills requestLine. */
    private static String answerOnce(String reply, StringBuffer requestLine) throws Exception {
        // Port 0 on loopback with a backlog of 1. The thread accepts one connection, and both
        // sockets close once the reply is written.
        ServerSocket listener = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        new Thread(() -> {
            try (ServerSocket s = listener; Socket client = s.accept()) {
                // Only the request line is read; the reply is written whole without reading the
                // rest of the request.
                requestLine.append(new BufferedReader(new InputStreamReader(client.getInputStream())).readLine());
                client.getOutputStream().write(reply.getBytes(StandardCharsets.UTF_8));
            } catch (Exception ignored) {
            }
        }).start();
        return "http://localhost:" + listener.getLocalPort() + "/check";
    }

    private static String awaitResult(StringBuffer result) throws Exception {
        // Waits until either callback has appended something.
        idleUntil(() -> result.length() > 0);
        return result.toString();
    }

    @Test
    public void httpClientGetSendsGetAndBrokenBodyReportsFailure() throws Exception {
        StringBuffer requestLine = new StringBuffer();
        StringBuffer result = new StringBuffer();
        HttpClient.HttpCallBack record = new HttpClient.HttpCallBack() {
            @Override
            public void onFail(int rid, String fail) {
                result.append("fail:").append(fail);
            }

            @Override
            public void onSuccess(int rid, String json) {
                result.append("success:").append(json);
            }
        };
        // A 2-byte body sent with Content-Length 2 and Connection: close must come back as success
        // with that body, and the request line must be a GET for /check.
        HttpClient.getInstance().get(answerOnce("HTTP/1.1 200 OK\r\nContent-Length: 2\r\nConnection: close\r\n\r\nok", requestLine), record);
        assertEquals("success:ok", awaitResult(result));
        assertEquals("GET /check HTTP/1.1", requestLine.toString());

        // The connection closes 95 bytes short of the announced body.
        result.setLength(0);
        // The post carries a null body, and the short reply must end in onFail.
        HttpClient.getInstance().post(answerOnce("HTTP/1.1 200 OK\r\nContent-Length: 100\r\n\r\nshort", new StringBuffer()), null, record);
        assertTrue(result.toString(), awaitResult(result).startsWith("fail:"));
    }
}
