// Stand-in for cocos2d-android's CGPoint (no registry serves cocos2d-android): a mutable 2D point.
package org.cocos2d.types;

public class CGPoint {
	public float x, y;

	private CGPoint(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public static CGPoint ccp(float x, float y) {
		return new CGPoint(x, y);
	}

	public static CGPoint make(float x, float y) {
		return new CGPoint(x, y);
	}

	public static boolean equalToPoint(CGPoint a, CGPoint b) {
		return a.x == b.x && a.y == b.y;
	}

	public static CGPoint ccpSub(CGPoint a, CGPoint b) {
		return new CGPoint(a.x - b.x, a.y - b.y);
	}

	public static CGPoint ccpMidpoint(CGPoint a, CGPoint b) {
		return new CGPoint((a.x + b.x) / 2, (a.y + b.y) / 2);
	}

	/** Rotates v about pivot by angle radians, counter-clockwise. */
	public static CGPoint ccpRotateByAngle(CGPoint v, CGPoint pivot, float angle) {
		float c = (float) Math.cos(angle), s = (float) Math.sin(angle);
		float dx = v.x - pivot.x, dy = v.y - pivot.y;
		return new CGPoint(pivot.x + dx * c - dy * s, pivot.y + dx * s + dy * c);
	}

	/**
	 * Whether the lines A-B and C-D cross; the hit's parameters along A-B and C-D go to hit.x and
	 * hit.y. Parallel lines do not cross.
	 */
	public static boolean ccpLineIntersect(CGPoint a, CGPoint b, CGPoint c, CGPoint d, CGPoint hit) {
		float denom = (d.y - c.y) * (b.x - a.x) - (d.x - c.x) * (b.y - a.y);
		if (denom == 0)
			return false;
		hit.x = ((d.x - c.x) * (a.y - c.y) - (d.y - c.y) * (a.x - c.x)) / denom;
		hit.y = ((b.x - a.x) * (a.y - c.y) - (b.y - a.y) * (a.x - c.x)) / denom;
		return true;
	}
}
