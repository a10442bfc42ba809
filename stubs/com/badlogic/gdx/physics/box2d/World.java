// Stand-in for the old libgdx Box2D binding's World: hands the work to a JBox2D world.
package com.badlogic.gdx.physics.box2d;

import com.badlogic.gdx.math.Vector2;
import java.util.ArrayList;
import java.util.Iterator;
import org.jbox2d.common.Settings;
import org.jbox2d.common.Vec2;
import org.jbox2d.dynamics.contacts.EdgeAndPolygonContact;
import org.jbox2d.pooling.IDynamicStack;
import org.jbox2d.pooling.normal.DefaultWorldPool;
import org.jbox2d.pooling.normal.MutableStack;

public class World {
	final org.jbox2d.dynamics.World world;

	/**
	 * JBox2D 2.2.1.1 starts a new contact disabled, so a contact found during a step gets no
	 * time-of-impact check in that step and a fast body passes through an edge. Box2D starts it
	 * enabled; so does this pool, for the edges and boxes that the game's bodies are made of.
	 */
	private static class Pool extends DefaultWorldPool {
		private final MutableStack<org.jbox2d.dynamics.contacts.Contact> edgeAndPolygon = new MutableStack<>(Settings.CONTACT_STACK_INIT_SIZE) {
			protected org.jbox2d.dynamics.contacts.Contact newInstance() {
				return new EdgeAndPolygonContact(Pool.this) {
					public void init(org.jbox2d.dynamics.Fixture fA, int indexA, org.jbox2d.dynamics.Fixture fB, int indexB) {
						super.init(fA, indexA, fB, indexB);
						m_flags |= ENABLED_FLAG;
					}
				};
			}
		};

		Pool() {
			super(org.jbox2d.dynamics.World.WORLD_POOL_SIZE, org.jbox2d.dynamics.World.WORLD_POOL_CONTAINER_SIZE);
		}

		@Override
		public IDynamicStack<org.jbox2d.dynamics.contacts.Contact> getEdgePolyContactStack() {
			return edgeAndPolygon;
		}
	}

	public World(Vector2 gravity, boolean doSleep) {
		world = new org.jbox2d.dynamics.World(new Vec2(gravity.x, gravity.y), new Pool());
		world.setAllowSleep(doSleep);
	}

	public void setGravity(Vector2 gravity) {
		world.setGravity(new Vec2(gravity.x, gravity.y));
	}

	public void setContinuousPhysics(boolean flag) {
		world.setContinuousPhysics(flag);
	}

	public void step(float timeStep, int velocityIterations, int positionIterations) {
		world.step(timeStep, velocityIterations, positionIterations);
	}

	public void clearForces() {
		world.clearForces();
	}

	public Body createBody(BodyDef def) {
		org.jbox2d.dynamics.BodyDef d = new org.jbox2d.dynamics.BodyDef();
		d.type = switch (def.type) {
			case StaticBody -> org.jbox2d.dynamics.BodyType.STATIC;
			case KinematicBody -> org.jbox2d.dynamics.BodyType.KINEMATIC;
			case DynamicBody -> org.jbox2d.dynamics.BodyType.DYNAMIC;
		};
		d.position.set(def.position.x, def.position.y);
		return new Body(world.createBody(d));
	}

	public void destroyBody(Body body) {
		world.destroyBody(body.body);
	}

	/** Iterates a copy, so callers may destroy bodies while iterating. */
	public Iterator<Body> getBodies() {
		ArrayList<Body> list = new ArrayList<>();
		for (org.jbox2d.dynamics.Body b = world.getBodyList(); b != null; b = b.getNext())
			list.add((Body) b.getUserData());
		return list.iterator();
	}

	/** Iterates a copy of the joint list. */
	public Iterator<Joint> getJoints() {
		ArrayList<Joint> list = new ArrayList<>();
		for (org.jbox2d.dynamics.joints.Joint j = world.getJointList(); j != null; j = j.getNext())
			list.add(Joint.wrap(j));
		return list.iterator();
	}

	public void setContactListener(ContactListener listener) {
		world.setContactListener(listener == null ? null : new org.jbox2d.callbacks.ContactListener() {
			public void beginContact(org.jbox2d.dynamics.contacts.Contact c) {
				// A new wrapper for each callback; libgdx hands every callback one reused Contact.
				listener.beginContact(new Contact(c));
			}
			public void endContact(org.jbox2d.dynamics.contacts.Contact c) {
				listener.endContact(new Contact(c));
			}
			public void preSolve(org.jbox2d.dynamics.contacts.Contact c, org.jbox2d.collision.Manifold m) {
				// An empty Manifold, where libgdx passes the contact's points and normal.
				listener.preSolve(new Contact(c), new Manifold());
			}
			public void postSolve(org.jbox2d.dynamics.contacts.Contact c, org.jbox2d.callbacks.ContactImpulse i) {
				// An empty ContactImpulse, where libgdx passes the normal and tangent impulses.
				listener.postSolve(new Contact(c), new ContactImpulse());
			}
		});
	}
}
