/*
 * Each drop builds a world with a static body carrying the given tag and a dynamic thrown-object
 * box 3 units above it, passes the first contact to a MyListener, then reads the static G flags
 * that listener set. Which body JBox2D reports as fixture A depends on build order, so each tag is
 * dropped twice, once with each order. The two fixture-A tags must differ, which proves both
 * orders were covered.
 */
package org.zenvevo.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.World;

import org.junit.Test;

/** Contacts of the thrown object with each kind of tagged body, in either fixture order. */
public class MyListenerTest {
	/** Drops the thrown object onto a body with this tag; returns the tag that came as fixture A. */
	static Def.PhysicsTag drop(Def.PhysicsTag tag, boolean objectFirst) {
		SM.fSound = false;
		// The flags are statics that the previous drop set, so all four are cleared first.
		G.g_fBottomContact = G.g_fMonsterContact = G.g_fOtherBottomContact = G.g_fThrowSuccess = false;
		World world = Com.getWorld();
		MyListener game = new MyListener();
		// A one-element array lets the anonymous listener store the tag of fixture A for the
		// latest beginContact.
		Def.PhysicsTag[] fixtureA = new Def.PhysicsTag[1];
		world.setContactListener(new ContactListener() {
			public void beginContact(Contact c) {
				fixtureA[0] = ((SI) c.getFixtureA().getBody().getUserData()).m_nTag;
				game.beginContact(c);
			}

			public void endContact(Contact c) {
			}

			public void preSolve(Contact c, Manifold m) {
			}

			public void postSolve(Contact c, ContactImpulse i) {
			}
		});
		if (objectFirst)
			box(world, Def.PhysicsTag.THROWOBJ_TAG, BodyDef.BodyType.DynamicBody, 3);
		box(world, tag, BodyDef.BodyType.StaticBody, 0);
		if (!objectFirst)
			box(world, Def.PhysicsTag.THROWOBJ_TAG, BodyDef.BodyType.DynamicBody, 3);
		// Steps 1/60 s at a time, stopping at the first contact or after 120 steps, in which case
		// null comes back.
		for (int i = 0; i < 120 && fixtureA[0] == null; i++)
			world.step(1 / 60f, 8, 1);
		return fixtureA[0];
	}

	static void box(World world, Def.PhysicsTag tag, BodyDef.BodyType type, float y) {
		BodyDef def = new BodyDef();
		def.type = type;
		def.position.set(0, y);
		Body body = world.createBody(def);
		SI info = new SI();
		info.initSpriteInfo(tag);
		body.setUserData(info);
		PolygonShape shape = new PolygonShape();
		// setAsBox takes half sizes, so each box is 2 by 1 units, and the upper box falls 2 units
		// before meeting the lower.
		shape.setAsBox(1, 0.5f);
		body.createFixture(shape, 1);
	}

	static String flags() {
		return "bottom " + G.g_fBottomContact + ", monster " + G.g_fMonsterContact + ", other "
				+ G.g_fOtherBottomContact + ", success " + G.g_fThrowSuccess;
	}

	@Test
	public void eachTagSetsItsFlagsWhicheverFixtureComesFirst() {
		// Only MONSTER_BOX28 counts as a successful throw; boxes 1 and 27 set the monster flag
		// alone.
		Object[][] cases = {
				{ Def.PhysicsTag.BOTTOM_GROUND_TAG, "bottom true, monster false, other false, success false" },
				{ Def.PhysicsTag.OTHER_BOTTOM_GROUND_TAG, "bottom false, monster false, other true, success false" },
				{ Def.PhysicsTag.MONSTER_BOX1_TAG, "bottom false, monster true, other false, success false" },
				{ Def.PhysicsTag.MONSTER_BOX27_TAG, "bottom false, monster true, other false, success false" },
				{ Def.PhysicsTag.MONSTER_BOX28_TAG, "bottom false, monster true, other false, success true" } };
		for (Object[] c : cases) {
			Def.PhysicsTag first = drop((Def.PhysicsTag) c[0], true);
			assertEquals(c[0] + " as fixture B", c[1], flags());
			Def.PhysicsTag second = drop((Def.PhysicsTag) c[0], false);
			assertEquals(c[0] + " as fixture A", c[1], flags());
			assertNotEquals("both fixture orders were met", first, second);
		}
	}
}
