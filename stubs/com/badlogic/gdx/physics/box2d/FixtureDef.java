// Stand-in for the old libgdx Box2D binding's FixtureDef: read by Body.createFixture into a JBox2D FixtureDef.
package com.badlogic.gdx.physics.box2d;

public class FixtureDef {
	public Shape shape;
	public float density = 0;
	public float friction = 0.2f;
	public float restitution = 0;
}
