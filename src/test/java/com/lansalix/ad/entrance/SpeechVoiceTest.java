/*
 * Exercises the voice-ad SDK's static entry points on SpeechVoice.Companion against a local ad
 * server, with a bare Activity as the host. Both listeners record every callback into one ordered
 * list, so each test can assert exactly what the host heard and in what order. Tests set SDK
 * options, call load or checkAdSpeechStatus, settle so the requests finish, and then read the
 * server's reports, toasts, dialogs and the next started activity. Together they cover setup,
 * login parameters, the ad check, opening the reading or landing screen, refusals, the parameter
 * checks and single-flight login.
 */
package com.lansalix.ad.entrance;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.telephony.TelephonyManager;

import com.lansalix.ad.bean.response.SingleAdDetailBean;
import com.lansalix.ad.replacelib.ofs.AppUtils;
import com.lansalix.ad.ui.activity.SpeechVoiceActivity;
import com.lansalix.ad.ui.activity.SpeechWebLocationActivity;
import com.liulishuo.filedownloader.util.FileDownloadHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import http.HttpManager;
import testing.SdkTest;

public class SpeechVoiceTest extends SdkTest {
    /**
     * The IMEI is set on the telephony shadow in two tests, but the login carries it only in the
     * test that grants the phone-state permission.
     */
    private static final String IMEI = "860000000000001";

    /** What the host's listeners heard, in order. */
    private final List<String> heard = new ArrayList<>();
    /**
     * Both listeners write into the same list, and JUnit builds a new test instance for each test,
     * so the list always starts empty.
     */
    private final IVoiceResultListener result = new IVoiceResultListener() {
        @Override public void voiceSuccess(int logId) { heard.add("success " + logId); }
        @Override public void voiceError(int code, String msg) { heard.add("error " + code + ":" + msg); }
        @Override public void closeMediaVoice() { heard.add("close media"); }
    };
    private final IVoiceCheckStatusListener status = new IVoiceCheckStatusListener() {
        @Override public void checkStatusSuccess() { heard.add("ad"); }
        @Override public void checkStatusFail() { heard.add("no ad"); }
    };

    private static Activity host() {
        // A plain Activity built and set up to host the SDK; its shadow records every activity the
        // SDK starts from it.
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    private static void load(Activity host, String user, String reward, IVoiceResultListener listener) {
        // Every load passes the same two numbers, 20 and 1, so the tests differ only in user,
        // reward and listener.
        SpeechVoice.Companion.loadRewardVoiceAd(host, user, reward, 20, 1, listener);
    }

    private Map<String, String> login() {
        // Returns only the first login report, which is enough for tests that log in once.
        return adServer.reports("voice/login").get(0);
    }

    private static String started(Activity host) {
        // Consumes the next started intent; if nothing was started, getComponent is called on null
        // and throws.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void initSetsUpTheDownloaderAndTheClientWithTheUserAgent() {
        assertSame(app, FileDownloadHelper.getAppContext());
        assertTrue(HttpManager.getOkHttpClient().interceptors().contains(UserAgentInterceptor.Companion.getInstance()));
    }

    @Test
    public void hostSettingsReachTheLoginAndTheReadingScreen() throws Exception {
        // Turning off the start dialog means no dialog exists right after load, unlike the default
        // case, where one is showing.
        SpeechVoice.Companion.setNeedShowDialogStart(false);
        SpeechVoice.Companion.refreshOaid("oaid-7");
        SpeechVoice.Companion.setVoicePlatform(2);
        Activity host = host();
        // Not logged in before the first load, because login only happens as part of a load.
        assertFalse(SpeechVoice.Companion.checkLogin());

        load(host, "u1", "1元", result);
        assertNull(ShadowDialog.getLatestDialog());
        settle();

        assertTrue(SpeechVoice.Companion.checkLogin());
        assertEquals("oaid-7", login().get("oaid"));
        SpeechVoiceActivity reading = Robolectric.buildActivity(SpeechVoiceActivity.class,
                shadowOf(host).getNextStartedActivity()).setup().get();
        // With voice platform 2 set, the reading screen's engine holds no Baidu recognizer.
        assertNull(reading.getVoiceManager().getEngine().getBaiduRecognizer());
    }

    @Test
    public void checkAdSpeechStatusTellsWhetherTheServerHasAnAdForTheUser() throws Exception {
        Activity host = host();
        // Three checks run in order: u1 with an ad, u2 marked as having none, and u1 again with a
        // wrong secret. Settling after each lets its answer arrive before the next call, so heard
        // follows the call order.
        SpeechVoice.Companion.checkAdSpeechStatus(host, "u1", "1元", 20, 1, status);
        settle();
        adServer.setNoAd("u2", true);
        SpeechVoice.Companion.checkAdSpeechStatus(host, "u2", "1元", 20, 1, status);
        settle();
        SpeechVoice.Companion.setShowToast(true);
        SpeechVoice.Companion.refreshAppSecret("wrong");
        SpeechVoice.Companion.checkAdSpeechStatus(host, "u1", "1元", 20, 1, status);
        settle();

        assertEquals(List.of("ad", "no ad", "no ad"), heard);
        // The second checkStatus report is u2's, so the user id is sent as mediaUserId.
        assertEquals("u2", adServer.reports("voice/checkStatus").get(1).get("mediaUserId"));
        // With showToast on, the wrong-secret failure is also shown as a toast.
        assertEquals("appId或appSecret错误", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loadRewardVoiceAdLogsInFetchesTheAdAndOpensTheReadingScreen() throws Exception {
        // With READ_PHONE_STATE granted, the login carries the IMEI and androidPhoneState "1".
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
        Activity host = host();

        load(host, "u1", "1元", result);
        // Without setNeedShowDialogStart(false), load shows a dialog before any response arrives.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        settle();

        Map<String, String> login = login();
        assertEquals(IMEI, login.get("imei"));
        assertEquals("1", login.get("androidPhoneState"));
        assertEquals("0", login.get("androidRecord"));
        File did = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOCUMENTS), ".xz.txt");
        // androidDid must equal the contents of the hidden ".xz.txt" file in the external
        // Documents directory, read back after the login.
        assertEquals(Files.readString(did.toPath()), login.get("androidDid"));
        // The login leaves a non-empty "speech_track_id" in the SDK's preferences.
        assertFalse(((String) AppUtils.INSTANCE.getSp("speech_track_id", "")).isEmpty());
        // The detail call succeeds only with the token the login stored.
        Intent opened = shadowOf(host).getNextStartedActivity();
        assertEquals(SpeechVoiceActivity.class.getName(), opened.getComponent().getClassName());
        // The started intent carries the detail response as a Serializable under "data", and its
        // inner bean holds ad id "101".
        SingleAdDetailBean ad = (SingleAdDetailBean) opened.getSerializableExtra("data");
        assertEquals("101", ((SingleAdDetailBean) ad.getData()).getAdId());
        // Opening the reading screen calls no listener.
        assertTrue(heard.isEmpty());
    }

    @Test
    public void withoutThePhonePermissionNoImeiIsSentAndFlag3OpensTheLandingPage() throws Exception {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setImei(IMEI);
        // Open-page flag 3 makes the load start SpeechWebLocationActivity instead of the reading
        // screen.
        SpeechVoice.Companion.setMOpenPageFlag(3);
        Activity host = host();

        load(host, "u1", "1元", result);
        settle();

        // The IMEI is set but the permission is not granted, so imei is sent empty and
        // androidPhoneState is "0".
        assertEquals("", login().get("imei"));
        assertEquals("0", login().get("androidPhoneState"));
        assertEquals(SpeechWebLocationActivity.class.getName(), started(host));
    }

    @Test
    public void loginRefusedOrNoAdTellsTheHostErrorLoginAndClosesTheDialog() throws Exception {
        // A wrong secret makes the server refuse the login.
        SpeechVoice.Companion.refreshAppSecret("wrong");
        Activity host = host();

        load(host, "u1", "1元", result);
        settle();

        // A refused login gives exactly one voiceError with code 1001 and an empty message, closes
        // the dialog and starts nothing.
        assertEquals(List.of("error 1001:"), heard);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());

        // logged in, but the server has no ad for this user
        SpeechVoice.Companion.refreshAppSecret(APP_SECRET);
        adServer.setNoAd("u2", true);
        load(host, "u2", "1元", result);
        settle();

        assertTrue(SpeechVoice.Companion.checkLogin());
        // Having no ad gives the same code 1001 as a refused login, even though the login
        // succeeded.
        assertEquals(List.of("error 1001:", "error 1001:"), heard);
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        assertNull(shadowOf(host).getNextStartedActivity());
    }

    // Rule: checkParams reports missing credentials before missing user data, and a refused call sends nothing.
    @Test
    public void checkParamsShowsTheFirstMissingValueClosesTheDialogAndSendsNothing() throws Exception {
        Activity host = host();
        SpeechVoice.Companion.refreshAppId(0);
        // AppId 0 with an empty user and reward: the credentials message wins, so credentials are
        // checked first.
        load(host, "", "", result);
        assertEquals("appid或者appSecret输入有误", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        SpeechVoice.Companion.refreshAppId(APP_ID);
        load(host, "u1", "", result);
        assertEquals("用户id和用户奖励不能为空", ShadowToast.getTextOfLatestToast());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // Settling after both refused loads gives any queued request time to reach the server
        // before the test asserts that none did.
        settle();
        assertTrue(adServer.reports("voice/login").isEmpty());
        assertTrue(heard.isEmpty());
    }

    // Rule: while a login is unanswered, another load sends no second login.
    @Test
    public void loginIsSingleFlight() throws Exception {
        Activity host = host();
        // Both loads come before any settle, so the second one finds the login still pending and
        // sends none of its own.
        load(host, "u1", "1元", result);
        load(host, "u1", "1元", result);
        settle();
        assertEquals(1, adServer.reports("voice/login").size());

        // Once the first login has been answered, the next load sends its own login, so the guard
        // holds only while a request is pending.
        load(host, "u1", "1元", result);
        settle();
        assertEquals(2, adServer.reports("voice/login").size());
    }
}
