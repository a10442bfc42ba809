// Stand-in for cocos2d-android's CCRepeatForever (no registry serves cocos2d-android): runs its
// action again each time it ends.
package org.cocos2d.actions.base;

import org.cocos2d.actions.interval.CCIntervalAction;
import org.cocos2d.nodes.CCNode;

public class CCRepeatForever extends CCAction {
	private final CCIntervalAction action;
	private CCIntervalAction current;

	private CCRepeatForever(CCIntervalAction action) {
		this.action = action;
	}

	public static CCRepeatForever action(CCIntervalAction action) {
		return new CCRepeatForever(action);
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		current = (CCIntervalAction) action.copy();
		current.start(target);
	}

	@Override
	public void step(float dt) {
		current.step(dt);
		// The new copy gets none of this step's leftover time, whereas cocos2d steps the restarted
		// action by it.
		if (current.isDone()) {
			current = (CCIntervalAction) action.copy();
			current.start(target);
		}
	}

	@Override
	public void stop() {
		if (current != null)
			current.stop();
		super.stop();
	}

	@Override
	public boolean isDone() {
		return false;
	}

	@Override
	public CCAction copy() {
		return new CCRepeatForever(action);
	}
}
