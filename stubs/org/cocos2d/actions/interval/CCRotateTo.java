// Stand-in for cocos2d-android's CCRotateTo (no registry serves cocos2d-android): degrees,
// clockwise, the short way round.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCRotateTo extends CCIntervalAction {
	private final float end;
	private float start, delta;

	private CCRotateTo(float duration, float end) {
		super(duration);
		this.end = end;
	}

	public static CCRotateTo action(float duration, float angle) {
		return new CCRotateTo(duration, angle);
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		start = target.getRotation() % 360;
		delta = end % 360 - start;
		if (delta > 180)
			delta -= 360;
		else if (delta < -180)
			delta += 360;
	}

	@Override
	protected void update(float t) {
		target.setRotation(start + delta * t);
	}

	@Override
	public CCAction copy() {
		return new CCRotateTo(duration, end);
	}
}
