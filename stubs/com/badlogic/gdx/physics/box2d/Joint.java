// Stand-in for the old libgdx Box2D binding's Joint: wraps a JBox2D joint (which holds this wrapper as its user data).
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;

public class Joint {
	protected final org.jbox2d.dynamics.joints.Joint joint;

	protected Joint(org.jbox2d.dynamics.joints.Joint joint) {
		this.joint = joint;
		joint.setUserData(this);
	}

	static Joint wrap(org.jbox2d.dynamics.joints.Joint j) {
		if (j.getUserData() instanceof Joint w) return w;
		return j instanceof org.jbox2d.dynamics.joints.RevoluteJoint r ? new RevoluteJoint(r) : new Joint(j);
	}

	public Body getBodyA() {
		return (Body) joint.getBodyA().getUserData();
	}
}
