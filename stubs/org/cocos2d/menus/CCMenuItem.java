// Stand-in for cocos2d-android's CCMenuItem (no registry serves cocos2d-android): a node that
// calls its target's public no-argument method of the selector's name when tapped.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMenuItem extends CCNode {
	private Object target;
	private String selector;

	protected void setTarget(Object target, String selector) {
		this.target = target;
		this.selector = selector;
	}

	/** Whether the point, in screen space, lies in the item's scaled box. */
	public boolean contains(CGPoint p) {
		CGPoint a = convertToWorldSpace(0, 0);
		CGPoint b = convertToWorldSpace(contentSize.width, contentSize.height);
		return p.x >= Math.min(a.x, b.x) && p.x <= Math.max(a.x, b.x)
				&& p.y >= Math.min(a.y, b.y) && p.y <= Math.max(a.y, b.y);
	}

	public void selected() {
	}

	public void unselected() {
	}

	public void activate() {
		if (target != null)
			invoke(target, findMethod(target, selector));
	}
}
