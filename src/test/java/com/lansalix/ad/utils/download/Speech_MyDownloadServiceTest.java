/*
 * Runs real downloads from the test server through the SDK's download service and the
 * FileDownloader service it starts, triggered from the landing screen's bridge. The first test
 * checks the toast, the saved apk, the single notification and its channel, the finish report to
 * the page, the installer launch, and what a tap on the notification does. It then checks that a
 * failed download cancels its notification and shows a toast. The second test checks that a name
 * with a parent-directory segment leaves no file beside the download folder and produces no
 * notification or toast.
 */
package com.lansalix.ad.utils.download;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.lansalix.ad.entrance.SpeechVoice;
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity;
import com.lansalix.ad.ui.activity.SpeechWebLocationActivityTest;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.time.Duration;

import testing.SdkTest;

public class Speech_MyDownloadServiceTest extends SdkTest {

    /**
     * Created on the first download and reused for later ones, because FileDownloader's own
     * service is set up only alongside that first creation.
     */
    ServiceController<Speech_MyDownloadService> service;

    /** Runs the SDK's download service (and FileDownloader's, on first use) for the download a screen asked for. */
    void runDownload() throws InterruptedException {
        // The service intent that the bridge's startDownloadTask queued.
        Intent si = shadowOf(app).getNextStartedService();
        if (service == null) {
            service = Robolectric.buildService(Speech_MyDownloadService.class, si).create();
            // Creating the SDK service starts FileDownloader's service, which Robolectric only
            // records. That intent is taken, and the service is created and started by hand, once
            // per test instance.
            Intent fd = shadowOf(app).getNextStartedService();
            Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, fd).create().startCommand(0, 1);
        }
        service.withIntent(si).startCommand(0, 1);
        // Forty rounds of 100 ms of looper time plus 50 ms of real sleep, about 2 seconds of wall
        // time. This lets the download threads finish and their callbacks run on the main thread.
        for (int i = 0; i < 40; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(50);
        }
    }

    @Test
    public void downloadNotificationInstallAndFailure() throws Exception {
        SpeechWebLocationActivity page = SpeechWebLocationActivityTest.open();
        ShadowWebView web = shadowOf((android.webkit.WebView) page.findViewById(com.lansalix.ad.R.id.web_view));
        ShadowNotificationManager notifications = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
        SpeechWebLocationActivityTest.bridge(page).startDownloadTask("Reader", "com.standin.ad.reader",
                adServer.baseUrl() + "download/com.standin.ad.reader.apk", "7");
        runDownload();

        assertEquals("已开始下载", ShadowToast.getTextOfLatestToast());
        File apk = new File(SpeechVoice.Companion.getDownloadPath(), "Reader.apk");
        assertTrue(apk.length() > 0);
        // Exactly one notification remains after the download finishes, on the channel named
        // channelId.
        assertEquals(1, notifications.size());
        Notification n = notifications.getAllNotifications().get(0);
        assertEquals("channelId", n.getChannelId());
        assertTrue(web.getLastEvaluatedJavascript().contains("\"appName\":\"Reader\",\"appPackageName\":\"com.standin.ad.reader\",\"progress\":\"100\",\"finished\":true"));
        // The installer opens by itself when the download finishes; it is typed as an apk and
        // points at the app's own file provider.
        Intent installer = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", installer.getType());
        assertTrue(installer.getData().toString().startsWith("content://" + app.getPackageName() + ".fileprovider/"));

        // a tap on the notification: install check, notification gone
        n.contentIntent.send();
        // Idling runs the tap's work: the notification is cancelled and a view intent is started
        // to check the install.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, notifications.size());
        assertEquals(Intent.ACTION_VIEW, shadowOf(app).getNextStartedActivity().getAction());

        // a download that fails: notification cancelled, toast
        SpeechWebLocationActivityTest.bridge(page).startDownloadTask("Missing", "com.standin.missing",
                adServer.baseUrl() + "download/missing.txt", "8");
        // missing.txt fails to download. The toast then begins with the given app name, and no
        // notification is left.
        runDownload();
        assertEquals(0, notifications.size());
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Missing下载失败"));
    }

    @Test
    public void fileNamesMustStayInTheDownloadFolder() throws Exception {
        SpeechWebLocationActivity page = SpeechWebLocationActivityTest.open();
        SpeechWebLocationActivityTest.bridge(page).startDownloadTask("../Reader", "com.standin.ad.reader",
                adServer.baseUrl() + "download/com.standin.ad.reader.apk", "7");
        // The name ../Reader would resolve to Reader.apk in the download folder's parent, so that
        // file must not appear.
        runDownload();
        assertFalse(new File(new File(SpeechVoice.Companion.getDownloadPath()).getParentFile(), "Reader.apk").exists());
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        // A null latest toast means no toast was shown at all in this test, unlike the normal
        // download in the test above.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
