// Stand-in for the old libgdx Box2D binding's RevoluteJoint: wraps a JBox2D RevoluteJoint.
package com.badlogic.gdx.physics.box2d.joints;

import com.badlogic.gdx.physics.box2d.Joint;

public class RevoluteJoint extends Joint {
	public RevoluteJoint(org.jbox2d.dynamics.joints.RevoluteJoint joint) {
		super(joint);
	}

	public void enableLimit(boolean flag) {
		((org.jbox2d.dynamics.joints.RevoluteJoint) joint).enableLimit(flag);
	}
}
