/*
 * Right after setup the splash layer StartView is running; 1.5 s of looper time later the menu
 * shows all eight level buttons, the sound button in its on image, and the visible banner.
 */
package com.caldario.temple.toss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
	@Test
	public void theGameOpensOnTheMenuAfterTheSplash() {
		MonsterToss activity = Robolectric.buildActivity(MonsterToss.class).setup().get();
		assertEquals("StartView", Play.layerName());

		Play.idle(1.5f);

		assertEquals("MenuScene", Play.layerName());
		String screen = Play.show();
		for (int level = 1; level <= 8; level++)
			assertTrue(screen, screen.contains("menu/bt_0" + level + "_02.png"));
		assertTrue(screen, screen.contains("menu/bt_sound01.png"));
		assertEquals(View.VISIBLE, activity.adView.getVisibility());
	}
}
