// Stand-in for cocos2d-android's CCDelayTime (no registry serves cocos2d-android).
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;

public class CCDelayTime extends CCIntervalAction {
	private CCDelayTime(float duration) {
		super(duration);
	}

	public static CCDelayTime action(float duration) {
		return new CCDelayTime(duration);
	}

	@Override
	protected void update(float t) {
	}

	@Override
	public CCAction copy() {
		return new CCDelayTime(duration);
	}
}
