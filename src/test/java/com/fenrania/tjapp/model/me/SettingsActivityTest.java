/*
 * Opens the settings screen from the Me tab and exercises one entry per test: version and cache
 * size, the update check, feedback, binding a friend's invite code, and the agreement links.
 * openSettings gives each test a fresh home and settings activity. Results are read from view
 * text, toasts, the latest dialog or popup, and the reports the test backend received. The update
 * test also runs the downloader's service by hand, so that the APK download completes and the
 * installer intent can be checked.
 */
package com.fenrania.tjapp.model.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.fenrania.tjapp.R;
import com.fenrania.tjapp.model.home.HomeActivity;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.Map;

import app.web.WebActivity;
import testing.AppTest;

public class SettingsActivityTest extends AppTest {

    /** Home, then the Me tab's settings entry. */
    private static SettingsActivity openSettings() throws Exception {
        HomeActivity home = startHome();
        home.findViewById(R.id.action_me).performClick();
        settle();
        home.findViewById(R.id.settings).performClick();
        return Robolectric.buildActivity(SettingsActivity.class, shadowOf(home).getNextStartedActivity()).setup().get();
    }

    private static String text(TextView view) {
        return view.getText().toString();
    }

    @Test
    public void showsVersionAndClearsCache() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Writes 2048 zero bytes into the cache dir before settings opens, so the size shown on
        // open is 2048 / 1024 = 2.00 with a KB suffix, assuming the cache holds nothing else.
        try (FileOutputStream out = new FileOutputStream(new File(app.getCacheDir(), "page.tmp"))) {
            out.write(new byte[2048]);
        }
        SettingsActivity settings = openSettings();
        // The app's own version name is 1.0.0, which the update checks below compare against.
        assertEquals("1.0.0", text(settings.findViewById(R.id.version)));
        assertEquals("2.00KB", text(settings.findViewById(R.id.cacheSize)));

        // The click both deletes the file and resets the label to "0B" with no settle in between,
        // so clearing finishes within the click.
        settings.findViewById(R.id.clear).performClick();
        assertEquals("0B", text(settings.findViewById(R.id.cacheSize)));
        assertFalse(new File(app.getCacheDir(), "page.tmp").exists());
    }

    @Test
    public void updateOffersOptionalAndForcedDialogsAndDownloadsTheApk() throws Exception {
        SettingsActivity settings = openSettings();
        // The stand-in's version 1.0.1 is a newer patch: the dialog can be cancelled.
        settings.findViewById(R.id.update).performClick();
        settle();
        AlertDialog optional = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("有新版本,请更新!", text(optional.findViewById(android.R.id.message)));
        // The negative button is the cancel that only the optional dialog offers; after it the
        // dialog must no longer be showing.
        optional.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        settle();
        assertFalse(optional.isShowing());

        // A newer minor version forces the update: no cancel, and 更新 downloads and installs the APK.
        backend.setAndroidVersion("1.1.0");
        settings.findViewById(R.id.update).performClick();
        settle();
        AlertDialog forced = (AlertDialog) ShadowDialog.getLatestDialog();
        // The forced dialog still has a negative button, only hidden with GONE, so getButton
        // returns a view rather than null.
        assertEquals(View.GONE, forced.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        forced.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        settle();
        // The latest dialog is now the wait notice, not the forced dialog.
        assertEquals("请等待下载完成安装!", text(ShadowDialog.getLatestDialog().findViewById(android.R.id.message)));

        Application app = RuntimeEnvironment.getApplication();
        // The download service was only recorded as started; building it from that intent and
        // sending one start command makes the transfer run.
        Intent service = shadowOf(app).getNextStartedService();
        Robolectric.buildService(FileDownloadService.SharedMainProcessService.class, service).create().startCommand(0, 1);
        // Polls at most 20 times, each with 100 ms of real sleep and one second of looper time,
        // and stops as soon as the success toast appears; that is about 2 s of real waiting at
        // worst.
        for (int i = 0; i < 20 && !"下载成功".equals(ShadowToast.getTextOfLatestToast()); i++) {
            Thread.sleep(100);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        }
        assertEquals("下载成功", ShadowToast.getTextOfLatestToast());
        // The installer is started from the application, so its intent is read from the
        // application's shadow.
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals("application/vnd.android.package-archive", install.getType());
        // The installed file keeps the name it was downloaded under, tjapp-1.0.1.apk.
        assertTrue(install.getData().getPath().endsWith("tjapp-1.0.1.apk"));
    }

    @Test
    public void sendsFeedback() throws Exception {
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.suggestions).performClick();
        OpinionActivity opinion = Robolectric.buildActivity(OpinionActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        ((EditText) opinion.findViewById(R.id.opinion_et)).setText("任务太少");
        opinion.findViewById(R.id.submit_btn).performClick();
        settle();
        Map<String, String> report = backend.reports("appData/userOpinion").get(0);
        assertEquals("任务太少", report.get("content"));
        // The expected userId is looked up in the backend from the "loginoaid" stored in
        // preferences, not hard-coded.
        assertEquals(String.valueOf(backend.userId(opinion.getSharedPreferences("tjapp", 0).getString("loginoaid", ""))),
                report.get("userId"));
        // A successful submit closes the feedback screen.
        assertTrue(opinion.isFinishing());
    }

    @Test
    public void bindsAFriendByCode() throws Exception {
        SettingsActivity settings = openSettings();
        // Another user of the app, with their invite code.
        String code = otherPhone("friend-device").getString("code");

        settings.findViewById(R.id.bind_friend).performClick();
        // The popup is found as the latest one shown anywhere in the app; its content view holds
        // the code field and its own bind button, which uses the same id as the settings entry.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ((EditText) popup.getContentView().findViewById(R.id.friend_code_tv)).setText(code);
        popup.getContentView().findViewById(R.id.bind_friend).performClick();
        settle();
        assertEquals("绑定好友成功!!!", ShadowToast.getTextOfLatestToast());
        // A successful binding also dismisses the popup.
        assertFalse(popup.isShowing());
    }

    @Test
    public void agreementLinksOpenTheWebScreenWithTheirBlankUrls() throws Exception {
        SettingsActivity settings = openSettings();
        // Each click starts one WebActivity; the loop consumes that intent before the next click,
        // so every entry is checked on its own intent.
        for (int id : new int[]{R.id.userxy, R.id.userys, R.id.authority, R.id.usersdk}) {
            settings.findViewById(id).performClick();
            Intent page = shadowOf(settings).getNextStartedActivity();
            // Robolectric records the start but creates nothing, so the activity is built from the
            // intent to see what its WebView loads.
            WebActivity web = Robolectric.buildActivity(WebActivity.class, page).setup().get();
            assertEquals("", page.getStringExtra(WebActivity.EXTRA_URL));
            assertEquals("", shadowOf(web.webView).getLastLoadedUrl());
        }
    }
}
