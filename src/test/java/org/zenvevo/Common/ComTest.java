package org.zenvevo.Common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;

import java.util.ArrayList;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.junit.Before;
import org.junit.Test;

/** The shape helpers: polygon bodies from an outline, and sprite corners against lines. */
public class ComTest {
	World world;

	@Before
	public void aWorldWithoutGravity() {
		// 32 px to the metre: the outline's 64 px radius is 2 m.
		G.PTM_RATIO = 32;
		world = Com.getWorld();
		// No gravity, so the test ball stays where it is put during the step.
		world.setGravity(new Vector2(0, 0));
	}

	/** A static body from n outline points on a circle of radius 64 px around (cx, 0). */
	Body outline(int n, float cx) {
		ArrayList<CGPoint> points = new ArrayList<>();
		// Points run counter-clockwise from (cx + 64, 0).
		for (int k = 0; k < n; k++)
			points.add(CGPoint.make(cx + 64 * (float) Math.cos(2 * Math.PI * k / n), 64 * (float) Math.sin(2 * Math.PI * k / n)));
		return Com.createPolygonBody(new CCNode(), points, world, BodyDef.BodyType.StaticBody);
	}

	/** Whether a small ball put at (x, y) px touches anything after one step. */
	boolean touches(float x, float y) {
		boolean[] touched = new boolean[1];
		world.setContactListener(new ContactListener() {
			public void beginContact(Contact c) {
				touched[0] = true;
			}

			public void endContact(Contact c) {
			}

			public void preSolve(Contact c, Manifold m) {
			}

			public void postSolve(Contact c, ContactImpulse i) {
			}
		});
		BodyDef def = new BodyDef();
		def.type = BodyDef.BodyType.DynamicBody;
		def.position.set(x / G.PTM_RATIO, y / G.PTM_RATIO);
		CircleShape ball = new CircleShape();
		// 0.05 m is 1.6 px, so a touch means the point itself is covered.
		ball.setRadius(0.05f);
		world.createBody(def).createFixture(ball, 1);
		// One 1/60 s step; contacts that begin in it reach the listener.
		world.step(1 / 60f, 8, 3);
		return touched[0];
	}

	@Test
	public void anOutlineOfSixteenPointsIsCoveredToItsLastPoints() {
		Body body = outline(16, 0);
		assertEquals(3, body.getFixtureList().size());
		// Inside the outline between its first and its last three points.
		assertTrue(touches(0.75f * 64, -0.5f * 64));
	}

	@Test
	public void aShortLastOctagonTakesOnlyItsOwnPoints() {
		outline(10, 200);
		// Between the body's origin and the outline, which lies 136 px and more to the right.
		assertFalse(touches(110, -30));
	}

	static CCSprite sprite(float x, float y, float width, float height, float rotation) {
		// A texture of the given size gives the sprite content of that size; the position is its
		// centre.
		CCSprite sprite = CCSprite.sprite(new CCTexture2D("sprite", width, height));
		sprite.setPosition(x, y);
		sprite.setRotation(rotation);
		return sprite;
	}

	/** A band 10 px each side of the line from (0, 0) to (100, 0). */
	static boolean crossesBand(CCSprite sprite, float fromX, float toX) {
		return Com.isInterSprtByLine(sprite, new CGPoint[] { CGPoint.make(fromX, 0), CGPoint.make(toX, 0) }, 0, 10);
	}

	@Test
	public void aSpriteCrossingAWidenedLineIsFound() {
		assertTrue("across the band's end", crossesBand(sprite(100, 0, 10, 10, 0), 0, 100));
		// The sprite spans y -15 to -5 and so crosses the band's edge at -10.
		assertTrue("across its lower side", crossesBand(sprite(50, -10, 10, 10, 0), 0, 100));
		assertTrue("a line drawn right to left", crossesBand(sprite(50, 10, 10, 10, 0), 100, 0));
		// It spans y 25 to 35, above the band's top at 10.
		assertFalse("clear of the band", crossesBand(sprite(50, 30, 10, 10, 0), 0, 100));
	}

	@Test
	public void theTailLineIsTheBottomEdgeOfATurnedSprite() {
		CGPoint[] tail = { CGPoint.make(0, 0), CGPoint.make(0, 0) };
		// 20 x 10 turned a quarter clockwise: the bottom edge now stands on the left, x = -5.
		Com.getTailLine(tail, sprite(0, 0, 20, 10, 90));
		// The turned bottom corners: (10, -5) becomes (-5, -10) and comes first; (-10, -5) becomes
		// (-5, 10).
		assertEquals(-5, tail[0].x, 0.01);
		assertEquals(-10, tail[0].y, 0.01);
		assertEquals(-5, tail[1].x, 0.01);
		assertEquals(10, tail[1].y, 0.01);
	}
}
