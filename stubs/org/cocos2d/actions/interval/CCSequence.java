// Stand-in for cocos2d-android's CCSequence (no registry serves cocos2d-android): runs its
// actions one after the other.
package org.cocos2d.actions.interval;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCSequence extends CCIntervalAction {
	private final CCFiniteTimeAction[] actions;
	private CCAction current;
	private int index;

	private CCSequence(CCFiniteTimeAction[] actions) {
		// Duration 0 here; a cocos2d sequence lasts its actions' summed durations.
		super(0);
		this.actions = actions;
	}

	public static CCSequence actions(CCFiniteTimeAction first, CCFiniteTimeAction... rest) {
		CCFiniteTimeAction[] all = new CCFiniteTimeAction[rest.length + 1];
		all[0] = first;
		System.arraycopy(rest, 0, all, 1, rest.length);
		return new CCSequence(all);
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		index = 0;
		current = null;
	}

	/** An action that ends in this step hands on to the next one in the same step. */
	@Override
	public void step(float dt) {
		while (index < actions.length) {
			if (current == null) {
				current = actions[index].copy();
				current.start(target);
			}
			current.step(dt);
			dt = 0;
			if (!current.isDone())
				return;
			current.stop();
			current = null;
			index++;
		}
	}

	@Override
	public boolean isDone() {
		return index >= actions.length;
	}

	@Override
	protected void update(float t) {
	}

	@Override
	public CCAction copy() {
		return new CCSequence(actions);
	}
}
