// Stand-in for cocos2d-android's CCCallFunc (no registry serves cocos2d-android): calls the
// target's public no-argument method of that name once.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.nodes.CCNode;

public class CCCallFunc extends CCFiniteTimeAction {
	protected final Object callTarget;
	protected final String selector;
	private boolean done;

	protected CCCallFunc(Object callTarget, String selector) {
		super(0);
		this.callTarget = callTarget;
		this.selector = selector;
	}

	public static CCCallFunc action(Object target, String selector) {
		return new CCCallFunc(target, selector);
	}

	@Override
	public void step(float dt) {
		if (!done) {
			done = true;
			call();
		}
	}

	protected void call() {
		CCNode.invoke(callTarget, CCNode.findMethod(callTarget, selector));
	}

	@Override
	public boolean isDone() {
		// Done only once stepped; cocos2d's instant actions are always done.
		return done;
	}

	@Override
	public CCAction copy() {
		return new CCCallFunc(callTarget, selector);
	}
}
