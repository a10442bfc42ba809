// Stand-in for the old libgdx Box2D binding's Body: wraps a JBox2D body (which holds this wrapper as its user data).
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import java.util.ArrayList;

public class Body {
	final org.jbox2d.dynamics.Body body;
	private Object userData;

	Body(org.jbox2d.dynamics.Body body) {
		this.body = body;
		body.setUserData(this);
	}

	public Fixture createFixture(FixtureDef def) {
		org.jbox2d.dynamics.FixtureDef d = new org.jbox2d.dynamics.FixtureDef();
		d.shape = def.shape.shape;
		d.density = def.density;
		d.friction = def.friction;
		d.restitution = def.restitution;
		return new Fixture(this, body.createFixture(d));
	}

	public Fixture createFixture(Shape shape, float density) {
		return new Fixture(this, body.createFixture(shape.shape, density));
	}

	public void destroyFixture(Fixture fixture) {
		body.destroyFixture(fixture.fixture);
	}

	/** A copy of the fixture list, so callers may destroy fixtures while indexing it. */
	public ArrayList<Fixture> getFixtureList() {
		ArrayList<Fixture> list = new ArrayList<>();
		for (org.jbox2d.dynamics.Fixture f = body.getFixtureList(); f != null; f = f.getNext())
			list.add((Fixture) f.getUserData());
		return list;
	}

	/** Position of the body origin in metres (a new vector each call). */
	public Vector2 getPosition() {
		// Unlike libgdx, whose getPosition returns the same vector on every call.
		return new Vector2(body.getPosition().x, body.getPosition().y);
	}

	/** Angle in radians. */
	public float getAngle() {
		return body.getAngle();
	}

	public Object getUserData() {
		return userData;
	}

	public void setUserData(Object userData) {
		this.userData = userData;
	}

	public void setLinearDamping(float damping) {
		body.setLinearDamping(damping);
	}

	public void setAngularDamping(float damping) {
		body.setAngularDamping(damping);
	}
}
