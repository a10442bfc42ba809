/*
 * Opens levels 5 and 6 from the menu by tapping their buttons, then drives the running layer by
 * reflection. Each of six rounds calls setFanDir, reads m_nFanDir and, 0.3 s later, checks that
 * only the fan frame for that side is on screen. By the end both winds must have come up, and
 * tapping the Menu label goes back to the menu for the next level.
 */
package com.caldario.temple.toss;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;

import org.cocos2d.nodes.CCDirector;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.zenvevo.Common.Def;

/** The fan of levels 5 and 6 turns with the wind and keeps facing that way while it spins. */
@RunWith(RobolectricTestRunner.class)
public class FanTest {
	@Test
	public void theSpinningFanFacesTheWind() throws Exception {
		MonsterToss activity = Robolectric.buildActivity(MonsterToss.class).setup().get();
		Play.idle(1.5f);
		for (int level : new int[] { 5, 6 }) {
			MenuTest.tap(activity, "menu/bt_0" + level + "_02.png");
			Play.idle(1.5f);
			// The first child of the running scene is the level layer, as Play.layerName also
			// assumes.
			Object layer = CCDirector.sharedDirector().getRunningScene().getChildren().get(0);
			Set<Object> winds = new HashSet<>();
			for (int round = 0; round < 6; round++) {
				layer.getClass().getMethod("setFanDir").invoke(layer);
				Object wind = layer.getClass().getField("m_nFanDir").get(layer);
				winds.add(wind);
				boolean left = wind == Def.FanDir.FAN_DIR_LEFT;
				Play.idle(0.3f);
				String screen = Play.show();
				assertTrue(screen, screen.contains("bg05/fan_" + (left ? "l" : "r") + "000"));
				assertFalse(screen, screen.contains("bg05/fan_" + (left ? "r" : "l") + "000"));
			}
			assertEquals("both winds were seen in level " + level, 2, winds.size());
			MenuTest.tap(activity, "\"Menu\"");
			Play.idle(1);
		}
	}
}
