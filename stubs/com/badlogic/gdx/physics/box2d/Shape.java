// Stand-in for the old libgdx Box2D binding's Shape: holds the JBox2D shape that fixtures are made from.
package com.badlogic.gdx.physics.box2d;

public abstract class Shape {
	org.jbox2d.collision.shapes.Shape shape;

	Shape(org.jbox2d.collision.shapes.Shape shape) {
		this.shape = shape;
	}

	/** The binding frees the shape's native copy here; a JBox2D shape is garbage collected. */
	public void dispose() {
	}
}
