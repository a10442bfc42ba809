// Stand-in for cocos2d-android's CCMenuItemImage (no registry serves cocos2d-android): shows its
// normal image, and the selected one while pressed.
package org.cocos2d.menus;

import org.cocos2d.nodes.CCSprite;

public class CCMenuItemImage extends CCMenuItem {
	private CCSprite normal, pressed;

	public static CCMenuItemImage item(String normalImage, String selectedImage) {
		return item(normalImage, selectedImage, null, null);
	}

	public static CCMenuItemImage item(String normalImage, String selectedImage, Object target,
			String selector) {
		CCMenuItemImage item = new CCMenuItemImage();
		item.setTarget(target, selector);
		item.normal = item.image(normalImage);
		item.pressed = item.image(selectedImage);
		item.pressed.setVisible(false);
		item.contentSize = item.normal.getContentSize();
		return item;
	}

	private CCSprite image(String path) {
		CCSprite s = CCSprite.sprite(path);
		s.setAnchorPoint(0, 0);
		addChild(s, 0);
		return s;
	}

	@Override
	public void selected() {
		normal.setVisible(false);
		pressed.setVisible(true);
	}

	@Override
	public void unselected() {
		normal.setVisible(true);
		pressed.setVisible(false);
	}
}
