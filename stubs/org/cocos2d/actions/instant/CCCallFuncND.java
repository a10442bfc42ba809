// Stand-in for cocos2d-android's CCCallFuncND (no registry serves cocos2d-android): calls the
// target's public method of that name with the node running the action and the data.
package org.cocos2d.actions.instant;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.nodes.CCNode;

public class CCCallFuncND extends CCCallFunc {
	private final Object data;

	private CCCallFuncND(Object callTarget, String selector, Object data) {
		super(callTarget, selector);
		this.data = data;
	}

	public static CCCallFuncND action(Object target, String selector, Object data) {
		return new CCCallFuncND(target, selector, data);
	}

	@Override
	protected void call() {
		CCNode.invoke(callTarget, CCNode.findMethod(callTarget, selector, Object.class, Object.class),
				target, data);
	}

	@Override
	public CCAction copy() {
		return new CCCallFuncND(callTarget, selector, data);
	}
}
