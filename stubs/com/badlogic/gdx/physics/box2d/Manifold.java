// Stand-in for the old libgdx Box2D binding's Manifold: wraps a JBox2D Manifold (passed to preSolve).
package com.badlogic.gdx.physics.box2d;

public class Manifold {
	final org.jbox2d.collision.Manifold manifold;

	Manifold(org.jbox2d.collision.Manifold manifold) { this.manifold = manifold; }
}
