// Stand-in for cocos2d-android's CCMenu (no registry serves cocos2d-android): holds menu items;
// the director offers it each new touch first.
package org.cocos2d.menus;

import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.types.CGPoint;

public class CCMenu extends CCLayer {
	public static CCMenu menu(CCMenuItem... items) {
		CCMenu menu = new CCMenu();
		for (CCMenuItem item : items)
			menu.addChild(item, 0);
		return menu;
	}

	/** The topmost shown item whose box holds the point, or null. */
	public CCMenuItem itemAt(CGPoint p) {
		List<CCNode> items = getChildren();
		for (int i = items.size() - 1; i >= 0; i--) {
			CCNode node = items.get(i);
			if (node instanceof CCMenuItem && node.getVisible() && ((CCMenuItem) node).contains(p))
				return (CCMenuItem) node;
		}
		return null;
	}
}
