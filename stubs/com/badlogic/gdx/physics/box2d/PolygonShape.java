// Stand-in for the old libgdx Box2D binding's PolygonShape: builds a JBox2D PolygonShape, or an EdgeShape for 2 vertices.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import org.jbox2d.collision.shapes.EdgeShape;
import org.jbox2d.common.Vec2;

public class PolygonShape extends Shape {
	public PolygonShape() {
		super(new org.jbox2d.collision.shapes.PolygonShape());
	}

	/** 2 vertices make an edge (JBox2D would turn them into a 1x1 box); 3 or more a convex polygon. */
	public void set(Vector2[] vertices) {
		if (vertices.length == 2) {
			EdgeShape edge = new EdgeShape();
			edge.set(new Vec2(vertices[0].x, vertices[0].y), new Vec2(vertices[1].x, vertices[1].y));
			shape = edge;
			return;
		}
		Vec2[] v = new Vec2[vertices.length];
		for (int i = 0; i < v.length; i++) v[i] = new Vec2(vertices[i].x, vertices[i].y);
		org.jbox2d.collision.shapes.PolygonShape p = new org.jbox2d.collision.shapes.PolygonShape();
		p.set(v, v.length);
		shape = p;
	}

	public void setAsBox(float hx, float hy) {
		org.jbox2d.collision.shapes.PolygonShape p = new org.jbox2d.collision.shapes.PolygonShape();
		p.setAsBox(hx, hy);
		shape = p;
	}

	public void setAsBox(float hx, float hy, Vector2 center, float angle) {
		org.jbox2d.collision.shapes.PolygonShape p = new org.jbox2d.collision.shapes.PolygonShape();
		p.setAsBox(hx, hy, new Vec2(center.x, center.y), angle);
		shape = p;
	}
}
