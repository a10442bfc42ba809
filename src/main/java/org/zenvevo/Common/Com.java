/*
 * Static helpers that tie cocos2d nodes to Box2D bodies and test whether rotated sprites overlap.
 * The body creators take a node's position and scaled size in pixels and divide by G.PTM_RATIO to
 * get meters, so G.initParam must set that ratio before any body is made. Every creator except
 * createRectBodyByPoints stores the node as the body's user data. The two overlap tests first
 * reject pairs whose axis-aligned boxes miss each other, then check for crossing edges among the
 * corners that getSprtAngleRect computes.
 */
package org.zenvevo.Common;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.BodyDef.BodyType;
import com.badlogic.gdx.physics.box2d.CircleShape;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;
import com.badlogic.gdx.physics.box2d.Transform;
import com.badlogic.gdx.physics.box2d.World;
import com.caldario.temple.toss.MonsterToss;

import java.util.ArrayList;
import java.util.Arrays;

import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;

public class Com {
	public static MonsterToss g_Activity;
	
	
	/**
	 * Each call makes a new world with gravity of 25 downward and sleeping allowed. Continuous
	 * physics sweeps fast bodies, so they do not skip through thin shapes between steps.
	 */
	public static World getWorld()
	{
		Vector2 gravity = new Vector2(0, -25.0f);
		boolean doSleep = true;
		World world = new World(gravity, doSleep);
		
		world.setContinuousPhysics(true);
		
		return world;
	}
	
	/**
	 * The box is centred on the node. Its half-extents are the scaled content size halved and
	 * converted to meters, so width 64, scaleX 0.5 and PTM_RATIO 32 give a half-width of 0.5. The
	 * node's rotation is not applied.
	 */
	public static Body createRectBody(CCNode item, World world, BodyType bodyType)
	{
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = bodyType;
		bodyDef.position.set(item.getPosition().x / G.PTM_RATIO, item.getPosition().y / G.PTM_RATIO);
		
		Body body = world.createBody(bodyDef);
		body.setUserData(item);
		
		PolygonShape dynamicBox = new PolygonShape();
		dynamicBox.setAsBox(item.getContentSize().width * item.getScaleX() / 2.0f / G.PTM_RATIO, 
							item.getContentSize().height * item.getScaleY() / 2.0f / G.PTM_RATIO);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = dynamicBox;
		
		if (bodyType == BodyType.StaticBody)
			fixtureDef.density = 4.0f * G.BODY_DENSITY;
		else
			fixtureDef.density = G.BODY_DENSITY;
		
		fixtureDef.friction = G.BODY_FRICTION;
		fixtureDef.restitution = 0.00f;
		// Kinematic bodies bounce back almost fully, while every other type has zero restitution.
		if (bodyType == BodyType.KinematicBody)
			fixtureDef.restitution = 0.99f;

		body.createFixture(fixtureDef);
		// The fixture holds its own copy of the shape, so the shape's native memory can be freed
		// right after createFixture.
		dynamicBox.dispose();
		
		return body;
	}
	/**
	 * Builds a box that hangs nHeight below the edge from leftPt to rightPt and is tilted by
	 * rAngle in radians. The rotated bottom-left corner and rightPt form a diagonal, and its
	 * midpoint is the centre. Rotating that corner back by -rAngle makes its x offset from the
	 * centre the half-width. For leftPt (0,10), rightPt (20,10), nHeight 10 and rAngle 0: the
	 * corner is (0,0), the centre (10,5), the half-width 10 and the half-height 5.
	 */
	public static Body createRectBodyByPoints(CGPoint leftPt, CGPoint rightPt, float nHeight, float rAngle, World world, BodyType bodyType)
	{
		CGPoint leftBottomPoint = CGPoint.ccpRotateByAngle(CGPoint.make(leftPt.x, leftPt.y - nHeight), leftPt, rAngle);
		CGPoint centerPoint = CGPoint.ccpMidpoint(rightPt, leftBottomPoint);
		leftBottomPoint = CGPoint.ccpRotateByAngle(leftBottomPoint, centerPoint, -rAngle);
		
		float nWidth = centerPoint.x - leftBottomPoint.x;
		
		BodyDef bodyDef = new BodyDef();
		bodyDef.type = bodyType;
		bodyDef.position.set(centerPoint.x / G.PTM_RATIO, centerPoint.y / G.PTM_RATIO);
		
		Body body = world.createBody(bodyDef);
		
		PolygonShape dynamicBox = new PolygonShape();
		// setAsBox takes half-extents, and nWidth is already halved. The abs keeps the height
		// positive when nHeight is negative.
		dynamicBox.setAsBox(nWidth / G.PTM_RATIO, Math.abs(nHeight / 2.0f) / G.PTM_RATIO, new Vector2(0.0f, 0.0f), rAngle);
		FixtureDef fixtureDef = new FixtureDef();
		fixtureDef.shape = dynamicBox;
		fixtureDef.density = G.BODY_DENSITY;
		fixtureDef.friction = G.BODY_FRICTION;
		fixtureDef.restitution = G.BODY_RESTITUTION;
		
		body.createFixture(fixtureDef);
		dynamicBox.dispose();
		
		return body;
	}
	/**
	 * Splits an outline into a fan of pieces with at most eight vertices each, and makes every
	 * piece a fixture on one body. Points are made relative to the node's position and converted
	 * to meters. Each piece must come out as a valid Box2D polygon. An outline of two points or
	 * fewer gives a body with no fixtures.
	 */
	public static Body createPolygonBody(CCNode item, ArrayList<CGPoint> pointsArray, World world, BodyType bodyType)
	{

		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(item.getPosition().x / G.PTM_RATIO, item.getPosition().y / G.PTM_RATIO);
		bodyDef.type = bodyType;
		
		Body body = world.createBody(bodyDef);
		body.setUserData(item);
		
		Transform transform = new Transform(new Vector2(0, 0), 0.0f);
		
		int cnt = pointsArray.size();
		// Each fixture after the first takes 6 new outline points, reusing point 0 and the
		// previous fixture's last vertex. With 16 points: (16-2)/6 = 2, and the 2 points left over
		// add a third octagon.
		int polyNum = (cnt - 2) / 6;
		if ((cnt - 2) % 6 != 0)
			polyNum += 1;
		
		Vector2[][] vertices = new Vector2[polyNum][8];
		int i, j, n;
		for(i = 0; i < polyNum; i++)
		{
			vertices[i] = new Vector2[8];
			for(j = 0; j < 8; j++)
				vertices[i][j] = new Vector2(0, 0);
		}
		
		PolygonShape octagon[] = new PolygonShape[polyNum];
		for(n = 0; n < polyNum; n++)
			octagon[n] = new PolygonShape();
		
		FixtureDef fixtureDef[] = new FixtureDef[polyNum];
		for(n = 0; n < polyNum; n++)
			fixtureDef[n] = new FixtureDef();
			
		// Split the outline into octagons that share the first point and each previous octagon's last point
		for(i = 0; i < polyNum; i++)
		{
			for(j = 0; j < 8; j++)
			{
				// Slot j of piece i maps to outline index i·6 + j. Slots 0 and 1 hold shared
				// points, so new points start at i·6 + 2, and piece 1 reads points 8 through 13.
				int curNum = i * (8 - 2) + j;
				// Stops at the end of the outline, leaving j as the number of slots filled.
				if (curNum > (cnt - 1)) break;
				
				if (j == 0)
				{
					CGPoint pt = pointsArray.get(0);
					CGPoint realPos = CGPoint.ccpSub(pt, item.getPosition());
					vertices[i][0] = transform.mul(new Vector2(realPos.x / G.PTM_RATIO, realPos.y / G.PTM_RATIO));
				}
				else if (j == 1)
				{
					// Only piece 0 reads point 1. Each later piece copies the previous piece's
					// last vertex, so the two share the chord from point 0 and the fan leaves no
					// gap. That slot is always filled, because only the last piece can stop short.
					if (i == 0)
					{
						CGPoint pt = pointsArray.get(1);
						CGPoint realPos = CGPoint.ccpSub(pt, item.getPosition());
						vertices[0][1] = transform.mul(new Vector2(realPos.x / G.PTM_RATIO, realPos.y / G.PTM_RATIO));
					}
					else
						vertices[i][1] = vertices[i - 1][8 - 1];
				}
				else
				{
					CGPoint pt = pointsArray.get(curNum);
					CGPoint realPos = CGPoint.ccpSub(pt, item.getPosition());
					vertices[i][j] = transform.mul(new Vector2(realPos.x / G.PTM_RATIO, realPos.y / G.PTM_RATIO));
				}	
			}
			// A polygon needs at least three vertices, so a shorter last piece adds no fixture.
			if (j > 2)
			{
				// Only the j filled slots are passed; the unfilled ones sit at the body origin.
				octagon[i].set(Arrays.copyOf(vertices[i], j));
					
				fixtureDef[i].shape = octagon[i];
				fixtureDef[i].density = G.BODY_DENSITY;
				fixtureDef[i].friction = G.BODY_FRICTION * 3;
				fixtureDef[i].restitution = G.BODY_RESTITUTION;
				
				body.createFixture(fixtureDef[i]);
				
			}
			octagon[i].dispose();
			
		}
			
		return body;

	}
	/**
	 * The radius is half the content width times the node's scale, and the height is ignored.
	 * Width 50, scale 2 and PTM_RATIO 25 give a radius of 2.
	 */
	public static Body createCircleBody(CCNode item, World world, BodyType bodyType)
	{
		BodyDef bodyDef = new BodyDef();
		bodyDef.position.set(item.getPosition().x / G.PTM_RATIO, item.getPosition().y / G.PTM_RATIO);
		bodyDef.type = bodyType;
		Body body = world.createBody(bodyDef);
		body.setUserData(item);
		CircleShape circle = new CircleShape();
		float rad = item.getContentSize().width * item.getScale() / 2.0f / G.PTM_RATIO;
		
		circle.setRadius(rad);
		
		FixtureDef fixtureDef = new FixtureDef();
		
		fixtureDef.shape = circle;
		
		fixtureDef.density = G.BODY_DENSITY * 15;
		fixtureDef.friction = G.BODY_FRICTION;
		fixtureDef.restitution = G.BODY_RESTITUTION;
	    
		body.createFixture(fixtureDef);
		circle.dispose();
		
		// With zero damping, speed and spin change only through gravity and contacts.
		body.setLinearDamping(0.0f);
		body.setAngularDamping(0.0f);
		
		return body;
	}
	/**
	 * Suits only bodies whose user data is a Fixture or null; any other type throws
	 * ClassCastException.
	 */
	public static Fixture getBodyFixture(Body bd)
	{
		return (Fixture) bd.getUserData();
	}
	/**
	 * Axis-aligned and centred on the sprite's position, ignoring rotation. Position (100,50) with
	 * size 40 by 20 at scale 1 gives origin (80,40).
	 */
	public static CGRect sp_getRect(CCSprite sp)
	{
		float width = sp.getContentSize().width * sp.getScaleX();
		float height = sp.getContentSize().height * sp.getScaleY();
		CGRect rect = CGRect.make(sp.getPosition().x - width / 2.0f, sp.getPosition().y - height / 2.0f, width, height);
		return rect;
	}
	public static float Sqr(float x) {
		return x * x;
	}
	/**
	 * Negating Integer.MIN_VALUE overflows, so that input comes back unchanged and negative.
	 */
	public static int Abs(int nVal) {
		return nVal < 0 ? -nVal : nVal;
	}
	
	/**
	 * Writes the corners of the sprite's scaled box, turned by its rotation in degrees, into pt[0]
	 * to pt[3], which must already hold points. Each corner lies at the half-diagonal r from the
	 * position, at an angle built from alpha, the angle of the diagonal. Subtracting the rotation
	 * turns positive values clockwise. At rotation 0 the corners run (x+a,y+b), (x+a,y-b),
	 * (x-a,y-b), (x-a,y+b), going around the box.
	 */
	public static void getSprtAngleRect(CGPoint[] pt, CCSprite sp)
	{
		float a = sp.getContentSize().width * sp.getScaleX() / 2.0f;
		float b = sp.getContentSize().height * sp.getScaleY() / 2.0f;
		float r = (float)Math.sqrt(a * a + b * b);
		float alpha = (float)(Math.atan(b / a) * 180.0  / G.PI);
		
		pt[0].x = (float)(sp.getPosition().x + r * Math.cos((alpha - sp.getRotation()) * G.PI / 180.0f));
		pt[0].y = (float)(sp.getPosition().y + r * Math.sin((alpha - sp.getRotation()) * G.PI / 180.0f));
		
		pt[1].x = (float)(sp.getPosition().x + r * Math.sin((90.0f - alpha - sp.getRotation()) * G.PI / 180.0f));
		pt[1].y = (float)(sp.getPosition().y - r * Math.cos((90.0f - alpha - sp.getRotation()) * G.PI / 180.0f));
		
		pt[2].x = (float)(sp.getPosition().x - r * Math.cos((alpha - sp.getRotation()) * G.PI / 180.0f));
		pt[2].y = (float)(sp.getPosition().y - r * Math.sin((alpha - sp.getRotation()) * G.PI / 180.0f));
		
		pt[3].x = (float)(sp.getPosition().x - r * Math.sin((90.0f - alpha - sp.getRotation()) * G.PI / 180.0f));
		pt[3].y = (float)(sp.getPosition().y + r * Math.cos((90.0f - alpha - sp.getRotation()) * G.PI / 180.0f));
	}
	
	/**
	 * Writes the top edge at rotation 0, the corners that getSprtAngleRect puts in pt[0] and
	 * pt[3].
	 */
	public static void getHeadLine(CGPoint[] pt, CCSprite sp)
	{
		float a = sp.getContentSize().width * sp.getScaleX() / 2.0f;
		float b = sp.getContentSize().height * sp.getScaleY() / 2.0f;
		float r = (float)Math.sqrt(a * a + b * b);
		float alpha = (float)(Math.atan(b / a) * 180.0  / G.PI);
		
		pt[0].x = (float)(sp.getPosition().x + r * Math.cos((alpha - sp.getRotation()) * G.PI / 180.0f));
		pt[0].y = (float)(sp.getPosition().y + r * Math.sin((alpha - sp.getRotation()) * G.PI / 180.0f));

		pt[1].x = (float)(sp.getPosition().x - r * Math.sin((90.0f - alpha - sp.getRotation()) * G.PI / 180.0f));
		pt[1].y = (float)(sp.getPosition().y + r * Math.cos((90.0f - alpha - sp.getRotation()) * G.PI / 180.0f));

	}
	/**
	 * Writes the bottom edge, the corners that getSprtAngleRect puts in pt[1] and pt[2].
	 */
	public static void getTailLine(CGPoint[] pt, CCSprite sp)
	{
		float a = sp.getContentSize().width * sp.getScaleX() / 2.0f;
		float b = sp.getContentSize().height * sp.getScaleY() / 2.0f;
		float r = (float)Math.sqrt(a * a + b * b);
		float alpha = (float)(Math.atan(b / a) * 180.0  / G.PI);
		
		pt[0].x = (float)(sp.getPosition().x + r * Math.sin((90.0f - alpha - sp.getRotation()) * G.PI / 180.0f));
		pt[0].y = (float)(sp.getPosition().y - r * Math.cos((90.0f - alpha - sp.getRotation()) * G.PI / 180.0f));
		
		pt[1].x = (float)(sp.getPosition().x - r * Math.cos((alpha - sp.getRotation()) * G.PI / 180.0f));
		pt[1].y = (float)(sp.getPosition().y - r * Math.sin((alpha - sp.getRotation()) * G.PI / 180.0f));
	}
	
	/**
	 * Returns true when some edge of one rotated box properly crosses an edge of the other. A box
	 * lying wholly inside the other with no crossing returns false.
	 */
	public static boolean isInterSprtByAngle(CCSprite sp1, CCSprite sp2)
	{
		CGRect spRect1 = sp1.getBoundingBox();
		CGRect spRect2 = sp2.getBoundingBox();

		if (!CGRect.intersects(spRect1, spRect2)) return false;
		
		CGPoint[] pt1 = new CGPoint[4];
		CGPoint[] pt2 = new CGPoint[4];
		for (int k = 0; k < 4; k++)
		{
			pt1[k] = CGPoint.make(0, 0);
			pt2[k] = CGPoint.make(0, 0);
		}
		
		getSprtAngleRect(pt1, sp1);
		getSprtAngleRect(pt2, sp2);
		
			
		float s=0, t=0;
		int i, j;
		for (i = 0; i < 4; i++)
		{
			int i1, i2;
			// The last edge closes back from corner 3 to corner 0.
			if (i == 4 - 1)
			{
				i1 = 4 - 1;
				i2 = 0;
			}
			else
			{
				i1 = i;
				i2 = i + 1;
			}
			
			for (j = 0; j < 4; j++)
			{
				int j1, j2;
				if (j == 4 - 1)
				{
					j1 = 4 - 1;
					j2 = 0;					
				}
				else
				{
					j1 = j;
					j2 = j + 1;
				}
				CGPoint hit = CGPoint.make(s, t);
				// hit receives s along the first segment and t along the second. Both must lie
				// strictly between 0 and 1, so touching at an end point does not count.
				if (CGPoint.ccpLineIntersect(pt1[i1], pt1[i2], pt2[j1], pt2[j2], hit) == true)
				{
					s = hit.x;
					t = hit.y;
					if (s > 0 && s < 1 && t > 0 && t < 1)
						return true;
				}
			}
		}
		return false;
	}
	/**
	 * Tests the sprite's rotated box against the band around pt[0] to pt[1], thickened by wid on
	 * each side, with angle giving the band's normal in radians. The quick-reject box is the
	 * segment's bounds grown by wid·|sin angle| in x and wid·|cos angle| in y. Only pt[0] and
	 * pt[1] are read.
	 */
	public static boolean isInterSprtByLine(CCSprite sp, CGPoint[] pt, float angle, float wid)
	{
		CGRect spRect1 = sp.getBoundingBox();
		CGRect spRect2 = CGRect.make((float)(Math.min(pt[0].x, pt[1].x) - wid * Math.abs(Math.sin(angle))), (float)(Math.min(pt[0].y, pt[1].y) - wid * Math.abs(Math.cos(angle))), (float)(Math.abs(pt[0].x - pt[1].x) + 2 * wid * Math.abs(Math.sin(angle))), (float)(Math.abs(pt[0].y - pt[1].y) + 2 * wid * Math.abs(Math.cos(angle))));
		
		
		if (!CGRect.intersects(spRect1, spRect2)) return false;
		
		CGPoint[] pt1 = new CGPoint[4];
		CGPoint[] pt2 = new CGPoint[4];
		for (int k = 0; k < 4; k++)
			pt1[k] = CGPoint.make(0, 0);

		getSprtAngleRect(pt1, sp);
		
		// Widens the line by wid on both sides along the normal given by angle in radians,
		// producing four corners in order around the band.
		pt2[0] = CGPoint.make(pt[0].x + (float)Math.sin(angle) * wid, pt[0].y + (float)Math.cos(angle) * wid);
		pt2[1] = CGPoint.make(pt[1].x + (float)Math.sin(angle) * wid, pt[1].y + (float)Math.cos(angle) * wid);
		pt2[2] = CGPoint.make(pt[1].x - (float)Math.sin(angle) * wid, pt[1].y - (float)Math.cos(angle) * wid);
		pt2[3] = CGPoint.make(pt[0].x - (float)Math.sin(angle) * wid, pt[0].y - (float)Math.cos(angle) * wid);

		float s=0, t=0;
		int i, j;
		for (i = 0; i < 4; i++)
		{
			int i1, i2;
			if (i == 4 - 1)
			{
				i1 = 4 - 1;
				i2 = 0;
			}
			else
			{
				i1 = i;
				i2 = i + 1;
			}
			
			for (j = 0; j < 4; j++)
			{
				int j1, j2;
				if (j == 4 - 1)
				{
					j1 = 4 - 1;
					j2 = 0;					
				}
				else
				{
					j1 = j;
					j2 = j + 1;
				}
				CGPoint hit = CGPoint.make(s, t);
				if (CGPoint.ccpLineIntersect(pt1[i1], pt1[i2], pt2[j1], pt2[j2], hit) == true)
				{
					s = hit.x;
					t = hit.y;
					if (s > 0 && s < 1 && t > 0 && t < 1)
						return true;
				}
			}
		}
		return false;
	}

	/**
	 * The sprite itself still refers to the texture after it leaves the shared cache.
	 */
	public static void sp_removeTexture(CCSprite sp)
	{
		CCTexture2D ctex = sp.getTexture();	
		
		CCTextureCache.sharedTextureCache().removeTexture(ctex);
	}
	
	/**
	 * Returns the point half a width to the right of the origin and half a height below it, so
	 * origin (10,100) with size 20 by 40 gives (20,80).
	 */
	public static CGPoint getCCP(CGRect rect)
	{
		float x = rect.origin.x;
		float y = rect.origin.y;
		float width = rect.size.width;
		float height = rect.size.height;
		return CGPoint.make(x + (width / 2.0f), y - (height / 2.0f));
	}
}
