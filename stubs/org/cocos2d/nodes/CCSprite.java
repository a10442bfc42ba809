// Stand-in for cocos2d-android's CCSprite (no registry serves cocos2d-android): a node showing a
// texture, or a frame of one, at the texture's size.
package org.cocos2d.nodes;

import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCSprite extends CCNode {
	private CCSpriteFrame frame;

	public static CCSprite sprite(String path) {
		return sprite(CCTextureCache.sharedTextureCache().addImage(path));
	}

	public static CCSprite sprite(CCTexture2D texture) {
		CCSprite s = new CCSprite();
		CGSize size = texture.getContentSize();
		s.setDisplayFrame(CCSpriteFrame.frame(texture,
				CGRect.make(0, 0, size.width, size.height), null));
		return s;
	}

	public void setDisplayFrame(CCSpriteFrame frame) {
		this.frame = frame;
		contentSize = CGSize.make(frame.rect.size.width, frame.rect.size.height);
	}

	public CCSpriteFrame displayedFrame() {
		return frame;
	}

	public CCTexture2D getTexture() {
		return frame.texture;
	}
}
