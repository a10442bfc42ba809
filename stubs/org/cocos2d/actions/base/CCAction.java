// Stand-in for cocos2d-android's CCAction (no registry serves cocos2d-android). A node runs a copy
// of the action it is given, so one action may be run again, or on several nodes.
package org.cocos2d.actions.base;

import org.cocos2d.nodes.CCNode;

public abstract class CCAction {
	protected CCNode target;

	public void start(CCNode target) {
		this.target = target;
	}

	/** Called when the action ends or is stopped; one that never ran does nothing. */
	public void stop() {
		target = null;
	}

	public abstract void step(float dt);

	public abstract boolean isDone();

	public abstract CCAction copy();
}
