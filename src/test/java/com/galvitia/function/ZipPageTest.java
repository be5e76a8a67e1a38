/*
 * Builds a zip in memory holding index.html, a directory entry and a file inside that directory,
 * and serves it from a local HTTP server that counts requests. It then calls downloadZipFile twice
 * for the same URL. The first call must unpack under Troubleshooter/guide/Unzip on external
 * storage and load index.html in the WebView. The second must load the unpacked page straight
 * away, with no second download.
 */
package com.galvitia.function;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Environment;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;

import com.galvitia.acson.R;
import com.sun.net.httpserver.HttpServer;

import galvitia.com.acsontroubleshooting.AppTestBase;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;

public class ZipPageTest extends AppTestBase {

    @Test
    public void zipPageIsFetchedUnpackedAndShownThenReusedFromDisk() throws Exception {
        ByteArrayOutputStream zipBytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(zipBytes)) {
            zip.putNextEntry(new ZipEntry("index.html"));
            zip.write("<html><body>Guide</body></html>".getBytes("UTF-8"));
            // The directory entry comes before a file inside it; the test reads that file back
            // after unpacking.
            zip.putNextEntry(new ZipEntry("img/"));
            zip.putNextEntry(new ZipEntry("img/a.txt"));
            zip.write("a".getBytes("UTF-8"));
        }
        AtomicInteger downloads = new AtomicInteger();
        // Port 0 lets the system pick a free port, which is read back when the URL is built.
        HttpServer zipServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        zipServer.createContext("/", exchange -> {
            downloads.incrementAndGet();
            exchange.sendResponseHeaders(200, zipBytes.size());
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(zipBytes.toByteArray());
            }
        });
        zipServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout layout = new FrameLayout(activity);
            WebView webView = new WebView(activity);
            View block = new View(activity);
            block.setId(R.id.blockView);
            layout.addView(webView);
            layout.addView(block);
            activity.setContentView(layout);
            String url = "http://127.0.0.1:" + zipServer.getAddress().getPort() + "/guide.zip";
            // The folder name guide matches the zip's file name without its extension.
            File index = new File(Environment.getExternalStorageDirectory(), "Troubleshooter/guide/Unzip/index.html");

            app.function.downloadZipFile(activity, url, webView, new ProgressDialog(activity));
            // The first load is not finished when the call returns, so the looper runs until the
            // WebView has loaded a URL.
            runUntil(() -> shadowOf(webView).getLastLoadedUrl() != null, 10000);
            assertEquals("file://" + index.getPath(), shadowOf(webView).getLastLoadedUrl());
            assertEquals("a", new String(java.nio.file.Files.readAllBytes(new File(index.getParentFile(), "img/a.txt").toPath()), "UTF-8"));

            WebView second = new WebView(activity);
            app.function.downloadZipFile(activity, url, second, new ProgressDialog(activity));
            // This is checked without any wait: the second call loads the unpacked copy directly,
            // and a count of one shows the server saw no new request.
            assertEquals("file://" + index.getPath(), shadowOf(second).getLastLoadedUrl());
            assertEquals(1, downloads.get());
        } finally {
            // Stops the server even when an assertion fails, so its thread does not outlive the
            // test.
            zipServer.stop(0);
        }
    }
}
