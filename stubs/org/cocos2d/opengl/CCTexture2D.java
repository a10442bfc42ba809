// Stand-in for cocos2d-android's CCTexture2D (no registry serves cocos2d-android): an asset image
// known by its path and its own pixel size; nothing is uploaded or drawn.
package org.cocos2d.opengl;

import org.cocos2d.types.CGSize;

public class CCTexture2D {
	private final String name;
	private final CGSize size;

	public CCTexture2D(String name, float width, float height) {
		this.name = name;
		this.size = CGSize.make(width, height);
	}

	public String getName() {
		return name;
	}

	public CGSize getContentSize() {
		return CGSize.make(size.width, size.height);
	}
}
