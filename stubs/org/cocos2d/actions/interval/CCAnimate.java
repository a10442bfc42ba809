// Stand-in for cocos2d-android's CCAnimate (no registry serves cocos2d-android): shows an
// animation's frames on a sprite in turn, and may put the sprite's own frame back at the end.
package org.cocos2d.actions.interval;

import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;

public class CCAnimate extends CCIntervalAction {
	private final CCAnimation animation;
	private final boolean restoreOriginalFrame;
	private CCSpriteFrame original;

	private CCAnimate(CCAnimation animation, boolean restoreOriginalFrame) {
		super(animation.getDelay() * animation.getFrames().size());
		this.animation = animation;
		this.restoreOriginalFrame = restoreOriginalFrame;
	}

	public static CCAnimate action(CCAnimation animation, boolean restoreOriginalFrame) {
		return new CCAnimate(animation, restoreOriginalFrame);
	}

	@Override
	public void start(CCNode target) {
		super.start(target);
		original = ((CCSprite) target).displayedFrame();
	}

	@Override
	protected void update(float t) {
		List<CCSpriteFrame> frames = animation.getFrames();
		int i = Math.min(frames.size() - 1, (int) (t * frames.size()));
		((CCSprite) target).setDisplayFrame(frames.get(i));
	}

	@Override
	public void stop() {
		if (restoreOriginalFrame && target != null)
			((CCSprite) target).setDisplayFrame(original);
		super.stop();
	}

	@Override
	public CCAction copy() {
		return new CCAnimate(animation, restoreOriginalFrame);
	}
}
