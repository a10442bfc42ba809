/*
 * Sets the static screen ratios for a 320 by 480 screen against a 768 by 1024 layout and loads
 * level 0's track data. It then checks which angles SetThrowAngle accepts and the climb positions
 * GetTrack writes into G.m_nCenterX and G.m_nCenterY.
 */
package org.zenvevo.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;

public class TrackTest {
	Track track;
	Track.LevelInformation level;

	@Before
	public void levelOneOnA320x480Screen() {
		G.rX = 1;
		G.rPX = 320 / 768f;
		G.rPY = 480 / 1024f;
		track = new Track();
		track.SetLevel(0);
		level = track.GetLevelInfo();
	}

	static float degrees(double d) {
		// Converts degrees to radians using G.PI in place of Math.PI.
		return (float) (d * G.PI / 180);
	}

	@Test
	public void onlyAnglesFrom40To140DegreesThrow() {
		assertEquals(0, track.SetThrowAngle(degrees(39.9)));
		assertEquals(1, track.SetThrowAngle(degrees(40)));
		// 140.9 passes and 141.5 fails, so the top limit lies between them.
		assertEquals(1, track.SetThrowAngle(degrees(140.9)));
		assertEquals(0, track.SetThrowAngle(degrees(141.5)));
	}

	/** The climb starts at the object and rises, ever slower, to just short of the fly top. */
	@Test
	public void theClimbRisesFromTheObjectToTheFlyTopAndLeansWithTheAngle() {
		track.SetThrowAngle(degrees(90));
		int[] x = new int[Track.UP_FRAME_NUM], y = new int[Track.UP_FRAME_NUM];
		for (int i = 0; i < Track.UP_FRAME_NUM; i++) {
			assertTrue(track.GetTrack(i, 0, 0));
			x[i] = G.m_nCenterX;
			y[i] = G.m_nCenterY;
		}
		assertEquals(level.nPaperInitX, x[0]);
		assertEquals(level.nPaperInitY, y[0]);
		for (int i = 1; i < Track.UP_FRAME_NUM; i++) {
			assertEquals("straight up at 90 degrees", level.nPaperInitX, x[i]);
			assertTrue("rises", y[i] < y[i - 1]);
			// Each step up is no bigger than the one before; the first step has nothing before it
			// to compare, so it passes against Integer.MAX_VALUE.
			assertTrue("slows down", y[i - 1] - y[i] <= (i > 1 ? y[i - 2] - y[i - 1] : Integer.MAX_VALUE));
		}
		int climb = level.nPaperInitY - level.nFlyTop;
		// The last frame ends less than climb / 100 + 1 pixels below the fly top.
		assertTrue(y[Track.UP_FRAME_NUM - 1] - level.nFlyTop < climb / 100 + 1);

		track.SetThrowAngle(degrees(120));
		track.GetTrack(Track.UP_FRAME_NUM - 1, 0, 0);
		assertTrue("leans left above 90 degrees", G.m_nCenterX < level.nPaperInitX);
		track.SetThrowAngle(degrees(60));
		track.GetTrack(Track.UP_FRAME_NUM - 1, 0, 0);
		assertTrue("leans right below 90 degrees", G.m_nCenterX > level.nPaperInitX);

		assertEquals(Track.UP_FRAME_NUM, track.GetRealFrameNum());
		// GetTrack returns false once the frame index reaches UP_FRAME_NUM.
		assertFalse("no frame past the climb", track.GetTrack(Track.UP_FRAME_NUM, 0, 0));
	}
}
