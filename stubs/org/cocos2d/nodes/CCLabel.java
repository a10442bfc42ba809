// Stand-in for cocos2d-android's CCLabel (no registry serves cocos2d-android): a text node sized
// by android.graphics.Paint with the font from assets/; nothing is drawn.
package org.cocos2d.nodes;

import android.content.res.AssetManager;
import android.graphics.Paint;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

import org.cocos2d.types.CGSize;
import org.cocos2d.types.ccColor3B;

public class CCLabel extends CCNode {
	/** Fonts by path, for the assets of one activity at a time. */
	private static final Map<String, Typeface> fonts = new HashMap<>();
	private static AssetManager fontAssets;
	private final Paint paint = new Paint();
	private String string;
	private ccColor3B color = new ccColor3B(255, 255, 255);

	public static CCLabel makeLabel(String text, String fontPath, float size) {
		CCLabel label = new CCLabel();
		AssetManager assets = CCDirector.sharedDirector().getActivity().getAssets();
		if (assets != fontAssets) {
			fonts.clear();
			fontAssets = assets;
		}
		label.paint.setTypeface(fonts.computeIfAbsent(fontPath, path -> Typeface.createFromAsset(assets, path)));
		label.paint.setTextSize(size);
		label.setString(text);
		return label;
	}

	public void setString(String text) {
		string = text;
		Paint.FontMetrics m = paint.getFontMetrics();
		contentSize = CGSize.make(paint.measureText(text), m.descent - m.ascent);
	}

	public String getString() {
		return string;
	}

	public void setColor(ccColor3B color) {
		this.color = color;
	}
}
