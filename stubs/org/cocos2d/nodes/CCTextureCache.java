// Stand-in for cocos2d-android's CCTextureCache (no registry serves cocos2d-android): textures
// from assets/, cached by path, sized from the image file. Sprites keep their texture objects, so
// a texture dropped from the cache stays usable and is read again on the next addImage.
package org.cocos2d.nodes;

import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import org.cocos2d.opengl.CCTexture2D;

public class CCTextureCache {
	private static final CCTextureCache shared = new CCTextureCache();
	private final Map<String, CCTexture2D> textures = new HashMap<>();

	public static CCTextureCache sharedTextureCache() {
		return shared;
	}

	public CCTexture2D addImage(String path) {
		CCTexture2D texture = textures.get(path);
		if (texture == null) {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			try (InputStream in = CCDirector.sharedDirector().getActivity().getAssets().open(path)) {
				BitmapFactory.decodeStream(in, null, bounds);
			} catch (IOException e) {
				throw new IllegalArgumentException("no image " + path, e);
			}
			texture = new CCTexture2D(path, bounds.outWidth, bounds.outHeight);
			textures.put(path, texture);
		}
		return texture;
	}

	public void removeTexture(CCTexture2D texture) {
		textures.values().remove(texture);
	}

	public void removeUnusedTextures() {
		// Drops every texture; cocos2d drops only those no longer in use.
		textures.clear();
	}

	public void removeAllTextures() {
		textures.clear();
	}
}
