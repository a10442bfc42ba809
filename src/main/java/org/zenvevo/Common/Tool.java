/*
 * Chooses scale multipliers and image file names from two flags in G, isHighRes and IS_IPAD.
 * isHighRes is checked first, so it wins when both are set.
 */
package org.zenvevo.Common;

import org.cocos2d.types.CGPoint;

public class Tool {
	static boolean isHighRes(){
		return G.isHighRes;
	}
	static CGPoint nodePositionForPosition(CGPoint position){
		if (G.isHighRes)
			return CGPoint.make(position.x*2, position.y*2);		
		else
			return position;

	}
	static float heightOfTextForHeight(float height){
		if (G.isHighRes)
			return height*2;		
		else
			return height;
	}
	static float scaleFactorX(){
		if(G.isHighRes)
			return 2;
		else if(G.IS_IPAD)
		return 2.4f;
		else
			return 1.0f;
	}
	static float scaleFactorY(){
		if(G.isHighRes)
			return 2;
		else if(G.IS_IPAD)
			return 768.0f/360;
		else
			return 1.0f;
	}
	static float backscaleFactorX(){
		if(G.IS_IPAD)
			return 2.4f;
		else
			return 1.0f;
	}
	static float backscaleFactorY(){
		if(G.IS_IPAD)
			return 768.0f/360;
		else
			return 1.0f;
	}
	static String imageNameForName(String name){
		if(isHighRes())
			return String.format("%s-hd.png", name);
		else
			return String.format("%s.png", name);
	}
	static String ipadimageNameForName(String name){
		
		
		// Either flag selects the "-hd" name, e.g. "ball" becomes "ball-hd.png".
		if(G.IS_IPAD||isHighRes())
			return String.format("%s-hd.png", name);
		else
			return String.format("%s.png", name);
	}
	public static String backimageNameForName(String name){
		
		
		if(G.IS_IPAD)
			return String.format("%s.png", name);
		else
			return String.format("%s.png", name);
	}
}
