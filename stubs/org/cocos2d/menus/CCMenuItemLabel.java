// Stand-in for cocos2d-android's CCMenuItemLabel (no registry serves cocos2d-android): a label that
// works as a button.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCLabel;

public class CCMenuItemLabel extends CCMenuItem {
	public static CCMenuItemLabel item(CCLabel label, Object target, String selector) {
		CCMenuItemLabel item = new CCMenuItemLabel();
		item.setTarget(target, selector);
		label.setAnchorPoint(0, 0);
		label.setPosition(0, 0);
		item.addChild(label, 0);
		item.contentSize = label.getContentSize();
		return item;
	}
}
