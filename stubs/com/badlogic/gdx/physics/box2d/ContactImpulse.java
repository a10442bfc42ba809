// Stand-in for the old libgdx Box2D binding's ContactImpulse: wraps a JBox2D ContactImpulse (passed to postSolve).
package com.badlogic.gdx.physics.box2d;

public class ContactImpulse {
	final org.jbox2d.callbacks.ContactImpulse impulse;

	ContactImpulse(org.jbox2d.callbacks.ContactImpulse impulse) { this.impulse = impulse; }
}
