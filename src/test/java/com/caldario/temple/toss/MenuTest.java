/*
 * Each test starts the activity with sound on and gives every media player a 60 s track, then
 * waits out the splash so it begins on the menu. Taps find a name in Play.show's dump and send a
 * press and release there. Checks read the SM players, the G and RM statics, the play_score
 * preferences and the banner view. LevelTest and FanTest use tap too.
 */
package com.caldario.temple.toss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;

import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.zenvevo.Common.Def;
import org.zenvevo.Common.G;
import org.zenvevo.Common.RM;
import org.zenvevo.Common.SM;

/** What the menu does, run by touch, key and lifecycle as a person runs them. */
@RunWith(RobolectricTestRunner.class)
public class MenuTest {
	/**
	 * Layer class names in menu order, so level n's layer sits at index n - 1.
	 */
	static final String[] LAYERS = { "CastleLayer", "TorchLayer", "CanLayer", "NinjaLayer",
			"WheelLayer", "ToiletBoxLayer", "HelmetLayer", "TennisBallLayer" };

	ActivityController<MonsterToss> controller;
	MonsterToss activity;

	@Before
	public void startOnTheMenu() {
		// The media player shadow needs track info for every data source, here 60 s long, so the
		// players can start and report isPlaying through the waits.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		// SM.fSound is static, so it is set on again in case an earlier test left it off.
		SM.fSound = true;
		controller = Robolectric.buildActivity(MonsterToss.class).setup();
		activity = controller.get();
		Play.idle(1.5f);
	}

	/**
	 * A tap is a press and a release at the same point, the centre of the first image or label
	 * shown under that name.
	 */
	static void tap(MonsterToss activity, String what) {
		float[] at = Play.find(what);
		Play.swipe(activity, at[0], at[1], at[0], at[1]);
	}

	@Test
	public void theSoundButtonTurnsTheMenuMusicOffAndOn() {
		assertTrue(SM.m_back.isPlaying());

		tap(activity, "menu/bt_sound01.png");
		assertFalse(SM.fSound);
		assertTrue(Play.show().contains("menu/bt_sound02.png"));
		assertFalse(Play.show().contains("menu/bt_sound01.png"));
		assertFalse(SM.m_back.isPlaying());

		tap(activity, "menu/bt_sound02.png");
		assertTrue(SM.fSound);
		assertTrue(Play.show().contains("menu/bt_sound01.png"));
		assertTrue(SM.m_back.isPlaying());
	}

	@Test
	public void eachLevelButtonOpensItsLevelWithItsObjectAndMusic() {
		for (int level = 1; level <= 8; level++) {
			tap(activity, "menu/bt_0" + level + "_02.png");
			Play.idle(1.5f);

			assertEquals(LAYERS[level - 1], Play.layerName());
			// Level n selects the n-th ThrowObj constant and records n - 1 as the index.
			assertEquals(Def.ThrowObj.values()[level - 1], G.g_nThrowState);
			assertEquals(level - 1, RM.m_nBeforeIdx);
			assertTrue(Play.show().contains(RM.returnObjSprite(level - 1).getTexture().getName()));
			assertTrue(SM.m_playback.isPlaying());
			assertFalse(SM.m_back.isPlaying());

			tap(activity, "\"Menu\"");
			Play.idle(1);
			assertEquals("MenuScene", Play.layerName());
		}
	}

	@Test
	public void backAsksBeforeClosing() {
		assertTrue("the game takes the Back key", Play.back(activity));
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		assertEquals("Exit the Game?", shadowOf(dialog).getTitle().toString());

		dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		// Running the main looper lets the button's click work finish before the dialog and
		// activity are checked.
		shadowOf(Looper.getMainLooper()).idle();
		assertFalse(dialog.isShowing());
		assertFalse(activity.isFinishing());
		// The sky still moves after No, which shows the menu kept running.
		float[] sky = Play.find("menu/back_sky01.png");
		Play.idle(0.5f);
		assertFalse(Arrays.equals(sky, Play.find("menu/back_sky01.png")));

		Play.back(activity);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void pauseSavesBestScoresAndStopsGameAndMusicUntilResume() {
		tap(activity, "menu/bt_01_02.png");
		Play.idle(1.5f);
		// Index 2 is saved under key "3": the preference key is the level number, one above the
		// array index.
		G.g_pLevelInfo[2].nBestScore = 7;
		String timer = LevelTest.label("\\d\\.\\d");

		controller.pause();
		assertEquals(7, activity.getSharedPreferences("play_score", 0).getInt("3", 0));
		assertFalse(SM.m_playback.isPlaying());
		Play.idle(1);
		// While paused, 1 s of looper time leaves the timer label unchanged.
		assertEquals(timer, LevelTest.label("\\d\\.\\d"));

		controller.resume();
		assertTrue(SM.m_playback.isPlaying());
		Play.idle(0.5f);
		assertNotEquals(timer, LevelTest.label("\\d\\.\\d"));
	}

	@Test
	public void theBannerShowsOnTheMenuOnly() {
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
		tap(activity, "menu/bt_02_02.png");
		// The banner is hidden as soon as the button is tapped, before the 1.5 s wait.
		assertEquals(View.GONE, activity.adView.getVisibility());
		Play.idle(1.5f);
		tap(activity, "\"Menu\"");
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
	}
}
