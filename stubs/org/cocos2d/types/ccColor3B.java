// Stand-in for cocos2d-android's ccColor3B (no registry serves cocos2d-android).
package org.cocos2d.types;

public class ccColor3B {
	public int r, g, b;

	public ccColor3B(int r, int g, int b) {
		this.r = r;
		this.g = g;
		this.b = b;
	}
}
