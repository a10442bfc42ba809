// Stand-in for cocos2d-android's CCFiniteTimeAction (no registry serves cocos2d-android).
package org.cocos2d.actions.base;

public abstract class CCFiniteTimeAction extends CCAction {
	protected final float duration;

	protected CCFiniteTimeAction(float duration) {
		this.duration = duration;
	}
}
