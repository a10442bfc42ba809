// Stand-in for cocos2d-android's CCSpriteFrameCache (no registry serves cocos2d-android). The
// project makes its frames itself and caches none by name, so there is nothing to hold.
package org.cocos2d.nodes;

public class CCSpriteFrameCache {
	private static final CCSpriteFrameCache shared = new CCSpriteFrameCache();

	public static CCSpriteFrameCache sharedSpriteFrameCache() {
		return shared;
	}

	/**
	 * cocos2d empties its frame cache here.
	 */
	public void removeAllSpriteFrames() {
	}
}
