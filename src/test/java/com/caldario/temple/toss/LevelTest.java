/*
 * Runs once for each row of levels(). A row gives the level number, the simple class name its
 * layer must have, and a release angle that scores, because Robolectric's clock fixes each round's
 * wind. Both tests start the activity, wait out the splash and tap the level's menu button.
 * Touches go through Play.swipe, and checks read Play.show's text dump of sprite and label names.
 * The first test plays by touch from start to finish; the second sets layer fields by reflection
 * and calls calcScore and checkBonus directly.
 */
package com.caldario.temple.toss;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.zenvevo.Common.RM;

/**
 * A round in each level, played by touch as a person plays it: a hit, a miss, then the best score
 * kept through the menu and a restart. Under Robolectric the clock, and so each round's wind, is
 * the same on every run; the hit angles were found for those winds.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
public class LevelTest {
	/**
	 * The pattern "level {0}" names each run after the first parameter, the level number.
	 */
	@ParameterizedRobolectricTestRunner.Parameters(name = "level {0}")
	public static Collection<Object[]> levels() {
		return Arrays.asList(new Object[][] { { 1, "CastleLayer", 115f }, { 2, "TorchLayer", 110f },
				{ 3, "CanLayer", 102.5f }, { 4, "NinjaLayer", 104.5f }, { 5, "WheelLayer", 103f },
				{ 6, "ToiletBoxLayer", 111.5f }, { 7, "HelmetLayer", 99.5f }, { 8, "TennisBallLayer", 103.45f } });
	}

	final int level;
	final String layer;
	final float hitAngle;
	MonsterToss activity;

	public LevelTest(int level, String layer, float hitAngle) {
		this.level = level;
		this.layer = layer;
		this.hitAngle = hitAngle;
	}

	/**
	 * The 1.5 s of looper time lets the splash give way to the menu before anything is tapped.
	 */
	MonsterToss start() {
		ActivityController<MonsterToss> controller = Robolectric.buildActivity(MonsterToss.class).setup();
		Play.idle(1.5f);
		return controller.get();
	}

	void enterLevel() {
		MenuTest.tap(activity, "menu/bt_0" + level + "_02.png");
		Play.idle(1.5f);
		assertEquals(layer, Play.layerName());
	}

	/** Press on the object at its start and release 150 pixels away at this angle. */
	void release(float[] start, double degrees) {
		// Screen y grows downward, so the end point subtracts the sine; at 135 degrees the finger
		// ends about 106 px left of the start and 106 px above it.
		double a = StrictMath.toRadians(degrees);
		Play.swipe(activity, start[0], start[1], start[0] + (float) (150 * StrictMath.cos(a)),
				start[1] - (float) (150 * StrictMath.sin(a)));
	}

	/** Runs the game until the screen shows this, for at most the given seconds. */
	static String await(String what, float seconds) {
		// Checks the screen before each 0.05 s step, so a screen that already shows what returns
		// without moving time on.
		for (float t = 0; t <= seconds; t += 0.05f) {
			String screen = Play.show();
			if (screen.contains(what))
				return screen;
			Play.idle(0.05f);
		}
		throw new AssertionError(what + " never shown:\n" + Play.show());
	}

	/** The text of the label that matches, such as the wind "3.15" or the timer "0.4". */
	static String label(String pattern) {
		// Each dump line begins with a quoted label text or an image name; the whole quoted text
		// must fit pattern, and the substring keeps what lies between the first two quotes, so a
		// line starting "3.15" gives 3.15.
		for (String line : Play.show().split("\n"))
			if (line.trim().matches("\"" + pattern + "\".*"))
				return line.trim().substring(1, line.trim().indexOf('"', 1));
		throw new AssertionError(pattern + " not on screen:\n" + Play.show());
	}

	@Test
	public void aHitScoresAndShowsTheBonusAMissResetsTheScoreAndTheBestIsKept() {
		activity = start();
		enterLevel();
		// The sprite of this level's thrown object, found by its zero-based index, under the name
		// show prints.
		String object = RM.returnObjSprite(level - 1).getTexture().getName();
		float[] start = Play.find(object);

		// Releases 40 px below the start (y grows down), then at 20 and 160 degrees; all three
		// fall outside the 40 to 140 degree window, so the object must still sit where it began.
		Play.swipe(activity, start[0], start[1], start[0], start[1] + 40);
		release(start, 20);
		release(start, 160);
		Play.idle(0.3f);
		assertArrayEquals("a release below or outside 40..140 degrees throws nothing", start, Play.find(object), 0);

		// The wind text before the throw, compared later with the next round's wind.
		String wind = label("\\d\\.\\d\\d");
		release(start, hitAngle);
		// The monster's throw frame shows the hit landed; bonus03 on that screen means the aim
		// took under one second.
		String screen = await("monster/monster01_throw_", 4);
		assertTrue("aimed in under 1 s", screen.contains("score/bonus03.png"));
		Play.idle(0.2f);
		assertFalse("the object stays hidden while the monster throws",
				Play.show().contains(object.replace(".png", "000")));

		await(object, 2);
		assertArrayEquals(start, Play.find(object), 0);
		// A new round draws a new wind, and the timer label restarts, so 0.15 s in it reads below
		// 0.5.
		assertNotEquals(wind, label("\\d\\.\\d\\d"));
		Play.idle(0.15f);
		assertTrue(Float.parseFloat(label("\\d\\.\\d")) < 0.5f);
		Play.idle(0.8f);
		screen = Play.show();
		assertTrue(screen, screen.contains("\"Score 1\"") && screen.contains("\"Best 1\""));
		assertFalse(screen, screen.contains("\"Score 0\"") || screen.contains("\"Best 0\""));

		// 135 degrees is inside the window but misses with this round's wind, so the score drops
		// to 0 while the best stays at 1.
		release(start, 135);
		await("\"Score 0\"", 5);
		Play.idle(1.5f);
		screen = Play.show();
		assertFalse(screen, screen.contains("\"Score 1\""));
		assertTrue(screen, screen.contains("\"Best 1\""));
		assertArrayEquals("the next round starts", start, Play.find(object), 0);

		// The best must survive leaving for the menu and coming back, and then a finished activity
		// and a fresh start, which has to load it again.
		MenuTest.tap(activity, "\"Menu\"");
		Play.idle(1);
		assertEquals("MenuScene", Play.layerName());
		enterLevel();
		assertTrue(Play.show().contains("\"Best 1\""));

		activity.finish();
		activity = start();
		enterLevel();
		assertTrue(Play.show().contains("\"Best 1\""));
	}

	/** Points by wind: up to 4.0 one, up to 6.5 two, above three; the best follows the score. */
	@Test
	public void scoreAndBonusTiers() throws Exception {
		activity = start();
		enterLevel();
		Object layer = org.cocos2d.nodes.CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
		set(layer, "m_nScore", 0);
		set(layer, "m_nBest", 5);
		// Rows hold wind, expected score and expected best. The score adds up from 0: 4.0 adds one
		// to make 1, 4.01 adds two to make 3, 6.5 adds two to make 5, and 6.51 adds three to make
		// 8. The best stays at 5 until 8 passes it.
		float[][] windScoreBest = { { 4.0f, 1, 5 }, { 4.01f, 3, 5 }, { 6.5f, 5, 5 }, { 6.51f, 8, 8 } };
		for (float[] w : windScoreBest) {
			set(layer, "m_rFan_A", w[0]);
			layer.getClass().getMethod("calcScore").invoke(layer);
			assertEquals("wind " + w[0], (int) w[1], layer.getClass().getField("m_nScore").get(layer));
			assertEquals("wind " + w[0], (int) w[2], layer.getClass().getField("m_nBest").get(layer));
		}

		// Rows hold the aim time in seconds and the one bonus image expected: 2.0 s shows none,
		// 1.99 s bonus01, 1.5 and 1.0 s bonus02, 0.99 s bonus03.
		Object[][] aimBonus = { { 2.0f, null }, { 1.99f, "score/bonus01.png" }, { 1.5f, "score/bonus02.png" },
				{ 1.0f, "score/bonus02.png" }, { 0.99f, "score/bonus03.png" } };
		for (Object[] b : aimBonus) {
			set(layer, "m_rTime", b[0]);
			layer.getClass().getMethod("checkBonus").invoke(layer);
			String screen = Play.show();
			// All three images are checked in every row, so an image left over from an earlier row
			// also fails.
			for (int n = 1; n <= 3; n++) {
				String image = "score/bonus0" + n + ".png";
				assertEquals("aim " + b[0] + " s: " + image, image.equals(b[1]), screen.contains(image));
			}
		}
	}

	/**
	 * getField reaches only public fields, declared on the layer's class or inherited.
	 */
	static void set(Object layer, String field, Object value) throws Exception {
		layer.getClass().getField(field).set(layer, value);
	}
}
