// Stand-in for cocos2d-android's CCMenuItemToggle (no registry serves cocos2d-android): shows one
// of its items; a tap moves to the next one, then calls the selector.
package org.cocos2d.menus;

public class CCMenuItemToggle extends CCMenuItem {
	private CCMenuItem[] items;
	private int index;

	public static CCMenuItemToggle item(Object target, String selector, CCMenuItem... items) {
		CCMenuItemToggle toggle = new CCMenuItemToggle();
		toggle.setTarget(target, selector);
		toggle.items = items;
		for (CCMenuItem item : items)
			toggle.addChild(item, 0);
		toggle.setSelectedIndex(0);
		return toggle;
	}

	public void setSelectedIndex(int index) {
		this.index = index;
		for (int i = 0; i < items.length; i++)
			items[i].setVisible(i == index);
		contentSize = items[index].getContentSize();
		items[index].setPosition(contentSize.width / 2, contentSize.height / 2);
	}

	@Override
	public void selected() {
		items[index].selected();
	}

	@Override
	public void unselected() {
		items[index].unselected();
	}

	@Override
	public void activate() {
		setSelectedIndex((index + 1) % items.length);
		super.activate();
	}
}
