/*
 * Drives TalkingActivity under Robolectric, advancing the main looper's clock by hand, then checks
 * the cat's drawable, the mic button background, toasts, started intents and log lines. setUp
 * gives each clip a fixed length before the activity is built, so the accordion and the dance end
 * exactly 3000 and 2000 ms after they start. The ad banners and interstitial report failure on a
 * looper pass, so launch already shows the fallback banner and error logs. Tests call the listener
 * callbacks directly to act out loaded ads.
 */
package com.lanmetor.talkingcat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.amazon.device.ads.AdLayout;
import com.google.android.gms.ads.AdView;
import com.lanmetor.talkingcat.utils.AppsSAXParserHandler;
import com.lanmetor.talkingcat.utils.VoiceManager;
import com.startapp.android.publish.banner.banner3d.Banner3D;

import java.io.File;
import java.time.Duration;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import javax.xml.parsers.SAXParserFactory;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class TalkingActivityTest {

	private static final int ACCORDION_MS = 3000;
	private static final int DANCE_MS = 2000;

	private ActivityController<TalkingActivity> controller;
	private TalkingActivity activity;
	private ImageView cat;

	@Before
	public void setUp() {
		// Must come before the activity is built, so the shadow player finds a length for each
		// clip it is handed.
		clip(R.raw.accordion, ACCORDION_MS);
		clip(R.raw.dance, DANCE_MS);
		controller = Robolectric.buildActivity(TalkingActivity.class).setup();
		activity = controller.get();
		cat = activity.findViewById(R.id.cat_image_view);
	}

	private static void clip(int id, int ms) {
		// The URI has to match the activity's data source exactly. MediaInfo(ms, 0) gives that
		// length with no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.lanmetor.talkingcat/" + id),
				new ShadowMediaPlayer.MediaInfo(ms, 0));
	}

	private static void idle(long ms) {
		// Runs every task due within ms, which moves animations, clip completion and timed
		// countdowns forward.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
	}

	private void press(int id) {
		activity.findViewById(id).performClick();
	}

	private int frame() {
		return shadowOf(cat.getDrawable()).getCreatedFromResId();
	}

	private int micBackground() {
		return shadowOf(activity.findViewById(R.id.image_button_mic).getBackground()).getCreatedFromResId();
	}

	/**
	 * Matches any idle frame, so a test can see the idle animation is back without knowing which
	 * frame shows.
	 */
	private boolean idleFrame() {
		for (int id : TalkingActivity.DEFAULT_IMAGE_RESOURCES) {
			if (id == frame()) {
				return true;
			}
		}
		return false;
	}

	private List<ShadowLog.LogItem> logs(int tag) {
		return ShadowLog.getLogsForTag(activity.getString(tag));
	}

	@Test
	public void launchShowsButtonsAndRunsIdleAnimation() {
		for (int id : new int[] { R.id.image_button_accordion, R.id.image_button_dance, R.id.image_button_mic,
				R.id.image_button_gift }) {
			assertTrue(activity.findViewById(id).isShown());
		}
		for (int i = 0; i < 5; i++) {
			// The idle frames advance one every 50 ms from the first.
			assertEquals(TalkingActivity.DEFAULT_IMAGE_RESOURCES[i], frame());
			idle(50);
		}
	}

	@Test
	public void accordionPlaysAndKeepsOtherButtonsBusyUntilClipEnds() {
		press(R.id.image_button_accordion);
		// Read by field name through reflection, so renaming the field breaks this test.
		MediaPlayer player = ReflectionHelpers.getField(activity, "mPlayer");
		assertTrue(player.isPlaying());
		assertEquals(TalkingActivity.ACCORDION_IMAGE_RESOURCES[0], frame());
		idle(25);
		assertEquals(TalkingActivity.ACCORDION_IMAGE_RESOURCES[1], frame());

		// Both presses come while the accordion plays. The next frame is index 2, which shows that
		// neither press restarted or replaced the sequence.
		press(R.id.image_button_dance);
		press(R.id.image_button_accordion);
		idle(25);
		assertEquals(TalkingActivity.ACCORDION_IMAGE_RESOURCES[2], frame());
		press(R.id.image_button_mic);
		assertEquals(activity.getString(R.string.impatient), ShadowToast.getTextOfLatestToast());

		// 50 ms have already passed, so idling the full clip length goes past its end.
		idle(ACCORDION_MS);
		assertTrue(idleFrame());
		press(R.id.image_button_dance);
		assertEquals(TalkingActivity.DANCING_IMAGE_RESOURCES[0], frame());
		// END is the state the shadow player enters on release, so the finished clip's player was
		// freed.
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void danceLastsAsLongAsItsClip() {
		press(R.id.image_button_dance);
		assertEquals(TalkingActivity.DANCING_IMAGE_RESOURCES[0], frame());
		// 1 ms before the clip ends the cat still dances, and at exactly DANCE_MS it is idle. The
		// dance ends on completion, not earlier.
		idle(DANCE_MS - 1);
		assertFalse(idleFrame());
		idle(1);
		assertTrue(idleFrame());
	}

	@Test
	public void talkRecordsThenReplaysFasterWhileTheCatTalks() {
		press(R.id.image_button_mic);
		assertEquals(R.drawable.btn_round_recording, micBackground());
		assertEquals(activity.getString(R.string.recording_starts), ShadowToast.getTextOfLatestToast());
		// The accordion is ignored while recording.
		press(R.id.image_button_accordion);
		assertTrue(idleFrame());

		idle(2000);
		press(R.id.image_button_mic);
		assertEquals(R.drawable.btn_round_playing, micBackground());
		assertEquals(TalkingActivity.TALKING_IMAGE_RESOURCES[0], frame());
		VoiceManager voiceManager = VoiceManager.getInstance(activity);
		// The duration is measured with SystemClock.uptimeMillis, which follows the looper clock.
		// Two seconds of idling therefore gives at least 2000, and the talk lasts that plus 800
		// ms.
		long countdown = voiceManager.getDuration() + 800;
		assertTrue(countdown >= 2800);
		String path = voiceManager.getArchivo().getAbsolutePath();
		SoundPool pool = ReflectionHelpers.getField(voiceManager, "soundPool");
		// Firing the load callback makes VoiceManager play the sample, and the rate must equal
		// VOICESPEED exactly.
		shadowOf(pool).notifyPathLoaded(path, true);
		assertEquals(TalkingActivity.VOICESPEED, shadowOf(pool).getPathPlaybacks(path).get(0).rate, 0f);

		// Same boundary check as the dance, with the mic background reset at the countdown.
		idle(countdown - 1);
		assertFalse(idleFrame());
		idle(1);
		assertEquals(R.drawable.btn_round, micBackground());
		assertTrue(idleFrame());
	}

	@Test
	public void talkThatCannotRecordLeavesTheButtonReady() {
		File blocker = activity.getFileStreamPath("grabacion.3gp");
		// A directory at the recording's path makes openFileOutput throw. The name must match
		// VoiceManager's file.
		assertTrue(blocker.mkdirs());
		press(R.id.image_button_mic);
		assertEquals(R.drawable.btn_round, micBackground());
		assertEquals(activity.getString(R.string.recording_fails), ShadowToast.getTextOfLatestToast());

		assertTrue(blocker.delete());
		press(R.id.image_button_mic);
		assertEquals(R.drawable.btn_round_recording, micBackground());
	}

	@Test
	public void giftOpensAnEntryOfAppsXml() throws Exception {
		AppsSAXParserHandler handler = new AppsSAXParserHandler();
		SAXParserFactory.newInstance().newSAXParser().parse(activity.getAssets().open("xml/apps.xml"), handler);
		Set<String> opened = new HashSet<String>();
		for (int i = 0; i < 30; i++) {
			press(R.id.image_button_gift);
			Intent intent = shadowOf(activity).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, intent.getAction());
			assertTrue(handler.getAppsArray().contains(intent.getDataString()));
			opened.add(intent.getDataString());
		}
		// Expects the chosen entry to vary over 30 presses, which needs at least two distinct
		// entries.
		assertTrue(opened.size() > 1);
	}

	@Test
	public void pauseStopsAnimationsResumeRestartsIdleAndDestroyCleansUp() {
		press(R.id.image_button_accordion);
		controller.pause();
		Object shown = cat.getDrawable();
		// The same drawable object means no frame at all was set while paused.
		idle(500);
		assertSame(shown, cat.getDrawable());
		controller.resume();
		assertEquals(TalkingActivity.DEFAULT_IMAGE_RESOURCES[0], frame());

		idle(ACCORDION_MS);
		// The first press records and the second replays, which leaves a recording file behind.
		press(R.id.image_button_mic);
		press(R.id.image_button_mic);
		press(R.id.image_button_dance);
		File recording = VoiceManager.getInstance(activity).getArchivo();
		assertTrue(recording.exists());
		controller.pause().stop().destroy();
		assertFalse(recording.exists());
		MediaPlayer player = ReflectionHelpers.getField(activity, "mPlayer");
		assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
	}

	@Test
	public void bannersAtLaunchFallBackToStartAppAndLogAdMobErrors() {
		RelativeLayout talking = activity.findViewById(R.id.talking_layout);
		View adMob = activity.findViewById(R.id.admob_banner);
		assertTrue(adMob instanceof AdView);
		assertSame(talking, adMob.getParent());
		// The AdMob banner's code 2 error has already been delivered by the end of setup(). It is
		// logged with the admob_error string as the tag.
		assertEquals("network Error", logs(R.string.admob_error).get(0).msg);
		assertTrue(activity.findViewById(R.id.amazon_banner) instanceof AdLayout);
		assertNotNull(logs(R.string.amazon_error).get(0).msg);
		View startApp = activity.findViewById(R.id.startapp_banner);
		assertTrue(startApp instanceof Banner3D);
		assertSame(talking, startApp.getParent());
		// The StartApp banner fails once after being attached.
		assertEquals(1, logs(R.string.startapp_error).size());

		activity.new AdMobBannerListener().onAdFailedToLoad(0);
		// Code 0 is the internal error, and 42 matches no code, so it is expected to log as
		// unknown.
		activity.new AdMobBannerListener().onAdFailedToLoad(42);
		assertEquals("internal error", logs(R.string.admob_error).get(1).msg);
		assertEquals("unknown error", logs(R.string.admob_error).get(2).msg);
	}

	@Test
	public void loadedBannersMoveTheButtonRowsBesideThem() {
		int margin = (int) activity.getResources().getDimension(R.dimen.other_apps_margin);
		activity.new AdMobBannerListener().onAdLoaded();
		RelativeLayout.LayoutParams top = (RelativeLayout.LayoutParams) activity.findViewById(R.id.top_button_layout)
				.getLayoutParams();
		assertEquals(R.id.admob_banner, top.getRules()[RelativeLayout.BELOW]);
		assertEquals(margin, top.topMargin);

		View bottom = activity.findViewById(R.id.bottom_button_layout);
		activity.new AmazonBannerListener().onAdLoaded(null, null);
		RelativeLayout.LayoutParams amazon = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
		assertEquals(R.id.amazon_banner, amazon.getRules()[RelativeLayout.ABOVE]);
		assertEquals(margin, amazon.bottomMargin);
		// The later StartApp banner replaces the Amazon ABOVE rule, so the bottom row follows the
		// banner that loaded last.
		activity.new StartAppBannerListener().onReceiveAd(activity.findViewById(R.id.startapp_banner));
		RelativeLayout.LayoutParams startApp = (RelativeLayout.LayoutParams) bottom.getLayoutParams();
		assertEquals(R.id.startapp_banner, startApp.getRules()[RelativeLayout.ABOVE]);
		assertEquals(margin, startApp.bottomMargin);
	}

	@Test
	public void everyThirdFinishedActionAsksForAnInterstitial() {
		// Running totals after each of six finished clips: one show after the third clip and one
		// after the sixth.
		int[] startAppShownAfter = { 0, 0, 1, 1, 1, 2 };
		for (int expected : startAppShownAfter) {
			press(R.id.image_button_accordion);
			idle(ACCORDION_MS);
			assertEquals(expected, countLogs("StartAppAd", "showAd"));
		}
		// No interstitial has been shown before this point, and the load callback is expected to
		// show it once.
		activity.new AmazonInterstitialAdListener().onAdLoaded(null, null);
		assertEquals(1, countLogs("InterstitialAd", "showAd"));
	}

	private static int countLogs(String tag, String prefix) {
		int count = 0;
		for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
			// StartAppAd logs loadAd and showAd lines under one tag, so the prefix picks out the
			// shows.
			if (item.msg.startsWith(prefix)) {
				count++;
			}
		}
		return count;
	}
}
