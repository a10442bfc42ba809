/*
 * Best scores live in the static G.g_pLevelInfo array. loadHistory with nothing saved must leave
 * them as they are, and a save followed by a load must bring back values wiped in between.
 */
package org.zenvevo.Common;

import static org.junit.Assert.assertEquals;

import android.app.Activity;

import com.caldario.temple.toss.MonsterToss;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HistoryTest {
	@Test
	public void bestScoresComeBackAfterSavingAndStayWhenNothingWasSaved() {
		Activity activity = Robolectric.buildActivity(MonsterToss.class).setup().get();
		for (int i = 0; i < 8; i++)
			G.g_pLevelInfo[i].nBestScore = 9;
		G.loadHistory();
		assertEquals("nothing saved yet: the scores stay", 9, G.g_pLevelInfo[7].nBestScore);

		for (int i = 0; i < 8; i++)
			G.g_pLevelInfo[i].nBestScore = i + 1;
		G.saveHistory();
		for (int i = 0; i < 8; i++)
			G.g_pLevelInfo[i].nBestScore = 0;
		G.loadHistory();
		for (int i = 0; i < 8; i++)
			assertEquals("level " + (i + 1), i + 1, G.g_pLevelInfo[i].nBestScore);
		// Level 8's best is stored under the key "8" in the play_score preferences.
		assertEquals(8, activity.getSharedPreferences("play_score", 0).getInt("8", 0));
	}
}
