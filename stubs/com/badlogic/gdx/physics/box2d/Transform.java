// Stand-in for the old libgdx Box2D binding's Transform: a JBox2D Transform (rotation, then translation).
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import org.jbox2d.common.Rot;
import org.jbox2d.common.Vec2;

public class Transform {
	final org.jbox2d.common.Transform transform;

	public Transform(Vector2 position, float angle) {
		transform = new org.jbox2d.common.Transform(new Vec2(position.x, position.y), new Rot(angle));
	}

	/** Rotates then translates v in place and returns it. */
	public Vector2 mul(Vector2 v) {
		Vec2 r = org.jbox2d.common.Transform.mul(transform, new Vec2(v.x, v.y));
		return v.set(r.x, r.y);
	}
}
