/*
 * Exercises the reading screen end to end. open() has a plain host Activity call
 * SpeechVoice.loadRewardVoiceAd, records the listener's callbacks in host, and builds
 * SpeechVoiceActivity from the intent the host tried to start, with the model extra added. Time is
 * driven by hand: pass() moves the main looper's clock and then gives replies from other threads
 * real time to land. tick() sets the media player position and runs the timer task once. read()
 * and touchRecord() press the record button while EventManagerFactory.say queues what the
 * recognizer hears. Each controller built is kept in opened so closeScreens can destroy any screen
 * still alive after a test.
 */
package com.lansalix.ad.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.viewpager2.widget.ViewPager2;

import com.baidu.speech.EventManagerFactory;
import com.lansalix.ad.R;
import com.lansalix.ad.entrance.IVoiceResultListener;
import com.lansalix.ad.entrance.SpeechVoice;
import com.lansalix.ad.replacelib.ofs.AppUtils;
import com.lansalix.ad.replacelib.ofs.AuthDialog;
import com.lansalix.ad.replacelib.ofs.ReadingExitDialog;
import com.lansalix.ad.ui.custom.CircularProgressView;
import com.lansalix.ad.ui.custom.CountDownCloseImg;
import com.lansalix.ad.ui.custom.CustomVoiceImage;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import testing.SdkTest;

/** The reading screen opened as loadRewardVoiceAd opens it, used through its views as a user would. */
public class SpeechVoiceActivityTest extends SdkTest {

    /** What the host heard: "success:logId", "error:code:msg". */
    private final List<String> host = new ArrayList<>();
    /**
     * Controllers of every screen open() built, in order. closeScreens destroys those still alive,
     * and a test can drive an earlier one through its lifecycle by index.
     */
    private final List<ActivityController<SpeechVoiceActivity>> opened = new ArrayList<>();

    @Test
    public void opensPlaysTheAdAudioThenTheIntroThenCountsDownToClose() throws Exception {
        SpeechVoiceActivity a = open("101", 0);
        assertEquals(1, events("reading_page_view").size());
        assertEquals("【星河阅读】", text(a, R.id.tv_ad_name));
        assertEquals("免费小说天天看", text(a, R.id.tv_ad_name_subtitle));
        assertEquals("\"星河阅读，好书读不完\"", text(a, R.id.detail_ad_content));
        ViewPager2 poster = a.findViewById(R.id.vp_ad_poster);
        assertEquals(2, poster.getAdapter().getItemCount());
        // Robolectric runs the entrance animations to their end while the test waits for the replies.
        assertVisible(a, R.id.ad_tag);
        assertVisible(a, R.id.layout_read);
        assertPlaying(a, "audio/ad-101.wav");
        // Only the looper's clock moves here, not pass(), because the player's data source is read
        // directly next.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300)); // the ad audio (3 s) is over: the voice intro
        assertPlaying(a, "audio/intro-101.wav");
        a.getTimerTaskManager().cancel(); // the test makes the intro timer's ticks
        CircularProgressView ring = ((CustomVoiceImage) a.findViewById(R.id.detail_record_btn)).getVoiceIntroduceProgress();
        // The ring's maximum of 6000 is the scale the tick() positions in milliseconds are
        // compared against.
        assertEquals(6000, ring.getMax());
        // Position 2500 falls on a cue, so the tip and the intro text both take that cue's text,
        // and the countdown line counts 3 seconds.
        tick(a, 2500);
        assertEquals("每天签到领金币", text(a, R.id.detail_ad_tip));
        assertEquals("每天签到领金币", text(a, R.id.tv_voice_introduce));
        assertEquals("3 秒后请读【星河阅读】的口令拆红包", text(a, R.id.tv_count_down));
        assertTrue(ring.getProgress() >= 2500);
        // At 4000 ms the tip changes again, and the poster pager has moved to its second page.
        tick(a, 4000);
        assertEquals("读出口号领奖励", text(a, R.id.detail_ad_tip));
        assertEquals(1, poster.getCurrentItem());

        pass(7000); // the intro is over: the close countdown (5 s)
        // Once the intro is over the ring is left full at its maximum of 6000.
        assertEquals(6000, ring.getProgress());
        assertEquals("按住按钮朗读", text(a, R.id.detail_ad_tip));
        // Six seconds cover the 5 s close countdown. After it the close image inside
        // CountDownCloseImg is visible, and a click finishes the screen.
        pass(6000);
        CountDownCloseImg close = a.findViewById(R.id.icon_back);
        assertEquals(View.VISIBLE, close.getMIvClose().getVisibility());
        close.performClick();
        assertTrue(a.isFinishing());
    }

    @Test
    public void readingTheSloganWhileHoldingTheButtonRewardsAndOpensTheLandingPage() throws Exception {
        SpeechVoiceActivity a = open("102", 0);
        pass(4000);
        touchRecord(a, MotionEvent.ACTION_DOWN);
        assertEquals("正在聆听…", text(a, R.id.detail_ad_tip));
        // The phrase must be queued while the button is held. Releasing the button ends the
        // recording and sends the heard text for matching.
        EventManagerFactory.say("晨光外卖，准时送到家");
        touchRecord(a, MotionEvent.ACTION_UP);
        settle();

        // The log id the host received is the one sent with voice/matchContent. The same id goes
        // to voice/readSuccess and to the landing page.
        String logId = adServer.reports("voice/matchContent").get(0).get("logId");
        assertEquals(List.of("success:" + logId), host);
        // The success time is stored in preferences as two digits, a colon and two digits.
        assertTrue(((String) AppUtils.INSTANCE.getSp("speech_success_time", "")).matches("\\d\\d:\\d\\d"));
        // A success reports issuccess 0 with no error code. The failure test sees issuccess 1
        // together with errorCode.
        assertEquals("{\"issuccess\":0}", events("reading_voice_click").get(0).get("params"));
        assertEquals("{\"logId\":\"" + logId + "\",\"fromPage\":3}", adServer.reports("voice/readSuccess").get(0).get("data"));
        assertVisible(a, R.id.iv_read_success);
        // The landing page is started at once, before the read text animation and the slide-out.
        Intent web = shadowOf(a).getNextStartedActivity();
        assertEquals(SpeechWebLocationActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(logId, web.getStringExtra("logId"));

        pass(4000); // the read text lights up line by line
        assertEquals("朗读成功", text(a, R.id.detail_ad_tip));
        assertPlaying(a, "audio/success.wav");
        pass(2100); // then the reading screen slides out for the landing page
        // An animation set on the root view shows the slide-out has begun.
        assertNotNull(a.findViewById(R.id.rootLayout).getAnimation());
    }

    @Test
    public void aShortHoldSilenceAndAWrongTextGiveTheirTipsAndGuides() throws Exception {
        SpeechVoiceActivity a = open("102", 0);
        pass(4000);
        // A 100 ms hold with nothing said gives the too-short tip and shows the microphone guide
        // with its text.
        read(a, null, 100);
        assertEquals("按住时间太短", text(a, R.id.detail_ad_tip));
        assertVisible(a, R.id.guide_microphone);
        assertEquals("按住按钮，读完再松开", text(a, R.id.tv_bottom_top_guide));
        read(a, null, 3100); // longer than the page config's microphoneHoldTime (2 s)
        assertEquals("没有听到声音", text(a, R.id.detail_ad_tip));
        assertEquals("请大声读出上面的口号", text(a, R.id.tv_bottom_top_guide));
        // Said text is still matched after a 100 ms hold. A mismatch gives code 9001, while both
        // empty reads gave 3101.
        read(a, "我要领红包", 100);
        assertEquals("朗读内容不对，再试一次", text(a, R.id.detail_ad_tip));

        // Each failed read reaches the host as code 4001, with the detail code as the message.
        assertEquals(List.of("error:4001:3101", "error:4001:3101", "error:4001:9001"), host);
        List<Map<String, String>> clicks = events("reading_voice_click");
        // Only one reading_voice_click is reported across the three failures.
        assertEquals(1, clicks.size());
        assertEquals("{\"issuccess\":1,\"errorCode\":3101}", clicks.get(0).get("params"));
    }

    @Test
    public void withoutTheMicrophoneTheScreenAsksForItAndFallsBackToTheSettings() throws Exception {
        SpeechVoiceActivity a = open("102", 0, false);
        pass(4000);
        Dialog auth = ShadowDialog.getLatestDialog();
        assertTrue(auth instanceof AuthDialog && auth.isShowing());
        // Tapping the dialog's enable button requests RECORD_AUDIO with request code 1.
        click(auth, "去开启");
        ShadowActivity.PermissionsRequest fromDialog = shadowOf(a).getLastRequestedPermission();
        assertEquals(1, fromDialog.requestCode);
        assertEquals(Manifest.permission.RECORD_AUDIO, fromDialog.requestedPermissions[0]);

        // the system's dialog is interrupted: no answer, taken as a cancel
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_CANCELED, null);
        // A cancelled result must not send the user to the app's settings screen.
        assertNotEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(a).peekNextStartedActivity().getAction());

        // the user refuses in the system's dialog
        Intent answer = new Intent().putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[]{Manifest.permission.RECORD_AUDIO})
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, new int[]{PackageManager.PERMISSION_DENIED});
        // A real denial comes with the permission names and results extras. It reports status 0 to
        // voice/audioPermission and opens the app details settings for this package.
        shadowOf(a).internalCallDispatchActivityResult("@android:requestPermissions:", 1, Activity.RESULT_OK, answer);
        settle();
        assertEquals("0", adServer.reports("voice/audioPermission").get(0).get("status"));
        Intent settings = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + a.getPackageName(), settings.getDataString());

        // Pressing the record button while the permission is still missing asks again, as a new
        // request with the same code 1.
        touchRecord(a, MotionEvent.ACTION_DOWN);
        ShadowActivity.PermissionsRequest fromButton = shadowOf(a).getLastRequestedPermission();
        assertNotSame(fromDialog, fromButton);
        assertEquals(1, fromButton.requestCode);
    }

    @Test
    public void helpReadingWaitsForTheVolumeThenReadsForTheUserAndOpensTheAppPage() throws Exception {
        // With the music stream at volume 0, help reading (model 1) waits. Each volume broadcast
        // makes the screen read the volume again.
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        SpeechVoiceActivity a = open("101", 1);
        CustomVoiceImage btn = a.findViewById(R.id.detail_record_btn);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        pass(100); // still silent: help reading waits
        assertEquals("请调大音量后收听", text(a, R.id.detail_ad_tip));
        assertTrue(btn.isEnabled());

        // With volume 8 the next broadcast starts the begin audio. The button stays disabled while
        // the reading gif runs.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        app.sendBroadcast(new Intent("android.media.VOLUME_CHANGED_ACTION"));
        pass(100); // the begin audio (2 s) plays, the slogan is animated along
        assertEquals(View.VISIBLE, btn.getReadingGif().getVisibility());
        assertFalse(btn.isEnabled());
        pass(2000);
        Map<String, String> match = adServer.reports("voice/matchContent").get(0);
        // The match request carries type 1 for help reading, and this screen sends no
        // voice/readSuccess.
        assertEquals("1", match.get("type"));
        assertEquals(List.of("success:" + match.get("logId")), host);
        assertVisible(a, R.id.iv_read_success);
        assertTrue(adServer.reports("voice/readSuccess").isEmpty()); // left to the app page

        pass(4000);
        assertEquals("朗读成功", text(a, R.id.detail_ad_tip));
        pass(2100);
        // After the success text and the 2.1 s wait, help reading opens the app info screen with
        // the ad as its data extra, where model 0 opened the landing page.
        Intent appPage = shadowOf(a).getNextStartedActivity();
        assertEquals(SpeechVoiceAppInfoActivity.class.getName(), appPage.getComponent().getClassName());
        assertNotNull(appPage.getSerializableExtra("data"));
    }

    @Test
    public void closeTapsShowTheHintThenTheExitDialogAndTheCountdownCloseLeavesUnread() throws Exception {
        SpeechVoiceActivity a = open("102", 0);
        pass(4000);
        View closeIcon = a.findViewById(R.id.icon_back);
        // Listeners are built by hand with 800 passed in. The 850 ms real-time sleeps keep
        // consecutive taps further apart than that.
        new ReadingCloseClickListener(closeIcon, 800, a).onClick(closeIcon);
        // The first tap shows the hint mask and its arrow.
        assertVisible(a, R.id.close_hint_mask);
        assertVisible(a, R.id.iv_guide_arrow);
        Thread.sleep(850);
        // The second tap shows the exit dialog. Choosing to continue closes it and brings back the
        // microphone guide.
        new ReadingCloseClickListener(closeIcon, 800, a).onClick(closeIcon);
        Dialog exit = ShadowDialog.getLatestDialog();
        assertTrue(exit instanceof ReadingExitDialog && exit.isShowing());
        click(exit, "继续朗读");
        assertFalse(exit.isShowing());
        assertVisible(a, R.id.guide_microphone);
        assertFalse(a.isFinishing());

        Thread.sleep(850);
        // The countdown close listener leaves the screen: three reading_close_click events in all,
        // and voice/unreadExit gets adId 102 with type close.
        new CountDownCloseClickListener(closeIcon, 800, a).onClick(closeIcon);
        settle();
        assertEquals(3, events("reading_close_click").size());
        Map<String, String> unread = adServer.reports("voice/unreadExit").get(0);
        assertEquals("102", unread.get("adId"));
        assertEquals("close", unread.get("type"));
        assertTrue(a.isFinishing());
    }

    @Test
    public void theAdvertisedAppInstalledIsReportedOnceAfterAnEarlierScreenWasClosed() throws Exception {
        SpeechVoiceActivity first = open("102", 0);
        pass(4000);
        // The first screen is closed with its close button and then destroyed, so only the second
        // one is alive when the broadcast comes.
        first.findViewById(R.id.tv_close_btn).performClick();
        assertTrue(first.isFinishing());
        opened.get(0).pause().stop().destroy();

        open("102", 0);
        pass(4000);
        // One install broadcast must give exactly one voice/installSuccess. It carries the package
        // data string as sent and the second screen's adId.
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.standin.ad.food")));
        settle();
        List<Map<String, String>> installs = adServer.reports("voice/installSuccess");
        assertEquals(1, installs.size());
        assertEquals("package:com.standin.ad.food", installs.get(0).get("packageName"));
        assertEquals("102", installs.get(0).get("adId"));
    }

    @Test
    public void introCuesMatchThePlayPositionInSecondsToOneDecimal() throws Exception {
        SpeechVoiceActivity a = open("101", 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2300)); // the intro is playing
        a.getTimerTaskManager().cancel(); // the test makes the ticks
        // Positions become seconds to one decimal: 2500 ms is 2.5, a cue; 1000 ms is 1, whose cue
        // key has no decimal; 1500 ms is 1.5, which has no cue, so the last text stays.
        tick(a, 2500);
        assertEquals("每天签到领金币", text(a, R.id.detail_ad_tip));
        tick(a, 1000); // the cue "1", not "1.0"
        assertEquals("海量小说免费读", text(a, R.id.detail_ad_tip));
        tick(a, 1500); // no cue: the text stays
        assertEquals("海量小说免费读", text(a, R.id.detail_ad_tip));
    }

    /**
     * Every data source is given a 300 ms duration and no preparation delay.
     */
    @Before
    public void shadows() {
        // The record button's start sound (an asset) can be played.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
    }

    @After
    public void closeScreens() {
        // Screens a test already destroyed itself are skipped.
        for (ActivityController<SpeechVoiceActivity> c : opened) {
            if (!c.get().isDestroyed()) c.pause().stop().destroy();
        }
    }

    private SpeechVoiceActivity open(String adId, int model) throws InterruptedException {
        return open(adId, model, true);
    }

    /** A host activity calls loadRewardVoiceAd for the stand-in's ad adId; the screen it starts is opened (model 1: help reading). */
    private SpeechVoiceActivity open(String adId, int model, boolean microphone) throws InterruptedException {
        // Without the grant the screen starts with no RECORD_AUDIO permission, which the
        // permission test relies on.
        if (microphone) shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        // Chooses which ad the next ad request returns.
        adServer.setNextAd(adId);
        Activity hostActivity = Robolectric.buildActivity(Activity.class).setup().get();
        SpeechVoice.Companion.loadRewardVoiceAd(hostActivity, "user-1", "0.5元", 20, 1, new IVoiceResultListener() {
            @Override public void voiceSuccess(int logId) { host.add("success:" + logId); }
            @Override public void voiceError(int code, String msg) { host.add("error:" + code + ":" + msg); }
            @Override public void closeMediaVoice() { }
        });
        settle();
        // The screen is built from the intent the host tried to start. model is added to it, with
        // 0 for reading and 1 for help reading.
        Intent intent = shadowOf(hostActivity).getNextStartedActivity().putExtra("model", model);
        ActivityController<SpeechVoiceActivity> c = Robolectric.buildActivity(SpeechVoiceActivity.class, intent).setup();
        opened.add(c);
        settle();
        return c.get();
    }

    /** Lets ms of the phone's time pass (animations, audio, countdowns), then the replies that came meanwhile. */
    private static void pass(long ms) throws InterruptedException {
        // The clock moves first so timers and animations fire. Then eight 40 ms real sleeps, each
        // followed by idle(), let replies from other threads post to the main looper and be
        // handled, about 320 ms in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
        for (int i = 0; i < 8; i++) {
            Thread.sleep(40);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void tick(SpeechVoiceActivity a, int ms) {
        // The shadow player reports ms as its position, and running the task once does one timer
        // tick at that position.
        shadowOf(a.getMediaPlayer()).setCurrentPosition(ms);
        a.getTimerTaskManager().task.run();
    }

    /** The finger goes down on the record button's middle, or comes up again. */
    private static void touchRecord(SpeechVoiceActivity a, int action) {
        CustomVoiceImage btn = a.findViewById(R.id.detail_record_btn);
        View inner = btn.getVoiceImageLayout();
        long now = SystemClock.uptimeMillis();
        // The touch lands at the centre of the inner layout's bounds, where a press starts
        // recording.
        btn.dispatchTouchEvent(MotionEvent.obtain(now, now, action,
                (inner.getLeft() + inner.getRight()) / 2f, (inner.getTop() + inner.getBottom()) / 2f, 0));
        // Idling runs whatever the touch posted to the main looper.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Holds the record button for holdMs of real time while saying said (null: nothing), then lets the answer come. */
    private static void read(SpeechVoiceActivity a, String said, long holdMs) throws InterruptedException {
        touchRecord(a, MotionEvent.ACTION_DOWN);
        if (said != null) EventManagerFactory.say(said);
        // The hold uses real time, not the looper's clock.
        Thread.sleep(holdMs);
        touchRecord(a, MotionEvent.ACTION_UP);
        settle();
    }

    private void assertPlaying(SpeechVoiceActivity a, String audio) {
        // The expected source is the server base url plus the path, wrapped as a DataSource so it
        // compares with the shadow player's.
        assertEquals(DataSource.toDataSource(adServer.baseUrl() + audio), shadowOf(a.getMediaPlayer()).getDataSource());
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void assertVisible(Activity a, int id) {
        assertEquals(View.VISIBLE, a.findViewById(id).getVisibility());
    }

    /** The reports of one event the stand-in received at voice/report. */
    private List<Map<String, String>> events(String name) {
        List<Map<String, String>> out = new ArrayList<>();
        for (Map<String, String> r : adServer.reports("voice/report")) if (name.equals(r.get("eventName"))) out.add(r);
        return out;
    }
}
