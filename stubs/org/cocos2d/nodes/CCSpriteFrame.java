// Stand-in for cocos2d-android's CCSpriteFrame (no registry serves cocos2d-android): a part of a
// texture shown by a sprite.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class CCSpriteFrame {
	final CCTexture2D texture;
	final CGRect rect;

	private CCSpriteFrame(CCTexture2D texture, CGRect rect) {
		this.texture = texture;
		this.rect = rect;
	}

	public static CCSpriteFrame frame(CCTexture2D texture, CGRect rect, CGPoint offset) {
		// The offset is dropped; cocos2d keeps it.
		return new CCSpriteFrame(texture, rect);
	}
}
