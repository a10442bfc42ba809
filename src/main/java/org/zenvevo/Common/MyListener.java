/*
 * Turns Box2D contacts that involve the thrown object into shared game flags and crumple sounds,
 * and can unlock joint limits on tagged bodies. The physics world calls beginContact, which reads
 * the SI tag held as user data on each body. It then sets fields on G that stay true once set:
 * bottom contact, other-bottom contact, monster contact and throw success. The sound plays only
 * when one of these flags first turns on, except for boxes 24 and 26, which sound on every
 * contact. The other callbacks do nothing.
 */
package org.zenvevo.Common;

import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.Contact;
import com.badlogic.gdx.physics.box2d.ContactImpulse;
import com.badlogic.gdx.physics.box2d.ContactListener;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.Joint;
import com.badlogic.gdx.physics.box2d.Manifold;
import com.badlogic.gdx.physics.box2d.World;
import com.badlogic.gdx.physics.box2d.joints.RevoluteJoint;

import java.util.Iterator;

import org.cocos2d.nodes.CCSprite;

public class MyListener implements ContactListener {
	
	public float BALL_SOUND_IPAD_TH	= 850;
	public float BALL_SOUND_IPHONE_TH	= 180;
	
	/**
	 * Walks every joint in G.world and switches off the angle limit on each joint whose body A has
	 * user data with a tag equal to the given one. Any joint that matches must be a RevoluteJoint,
	 * or the cast throws ClassCastException.
	 */
	public void freeBodyJoint(int tag)
	{
		World world = G.world;
		Iterator<Joint> j = world.getJoints();
		while (j.hasNext()) {
			Joint aJoint = j.next();
			
			Body bodyA = aJoint.getBodyA();
			// Joints whose first body has no user data cannot be matched by tag, so they are
			// passed over.
			if( bodyA.getUserData() == null )
			    continue;
			CCSprite ccSprite = (CCSprite) bodyA.getUserData();
			
			if( ccSprite != null ) {
				if( ccSprite.getTag() == tag ) {
					RevoluteJoint revoluteJoint = (RevoluteJoint) aJoint;
					
					revoluteJoint.enableLimit(false);
				}
			}
		}
	}

	@Override
	public void beginContact(Contact contact) {
		
		// Every body in a contact must carry a non-null SI with a tag set, because both tags are
		// read without checks. Contacts that do not involve THROWOBJ_TAG are ignored.
		Fixture fixtureA = contact.getFixtureA();
		Fixture fixtureB = contact.getFixtureB();
		
		Body bodyA = fixtureA.getBody();
		Body bodyB = fixtureB.getBody();
		
		SI siA = (SI) bodyA.getUserData();
		SI siB = (SI) bodyB.getUserData();
		
		// The two branches mirror each other, since Box2D gives no fixed order for fixtures A and
		// B. With the throw object as A, B's tag chooses the case, and the other way round.
		if( siA.m_nTag == Def.PhysicsTag.THROWOBJ_TAG ) {
			
			if( siB.m_nTag == Def.PhysicsTag.BOTTOM_GROUND_TAG ) {
				
				// The flag stops repeat sounds while the object keeps touching or bounces back
				// onto the bottom ground.
				if( G.g_fBottomContact == false )
					SM.playEffect(SM.Effect_Type.CRUMPLE);
				
				G.g_fBottomContact = true;
			} 
			else if( siB.m_nTag.ordinal() >= Def.PhysicsTag.MONSTER_BOX1_TAG.ordinal() && siB.m_nTag.ordinal() <= Def.PhysicsTag.MONSTER_BOX28_TAG.ordinal() )
			{
				// The monster range is tested by enum ordinal, so every tag declared from
				// MONSTER_BOX1_TAG through MONSTER_BOX28_TAG counts, and reordering PhysicsTag
				// changes which tags qualify.
				G.g_fMonsterContact = true;
				
				if( siB.m_nTag == Def.PhysicsTag.MONSTER_BOX28_TAG ) {
					
					if( G.g_fThrowSuccess == false )
						SM.playEffect(SM.Effect_Type.CRUMPLE);
					
					G.g_fThrowSuccess = true;
				}
				else
				if( siB.m_nTag == Def.PhysicsTag.MONSTER_BOX24_TAG || 
					siB.m_nTag == Def.PhysicsTag.MONSTER_BOX26_TAG ) {
					// Unlike box 28, these two boxes keep no flag, so each new contact plays the
					// sound again.
					SM.playEffect(SM.Effect_Type.CRUMPLE);
				}
			}
			else if( siB.m_nTag == Def.PhysicsTag.OTHER_BOTTOM_GROUND_TAG ) {
				
				if( G.g_fOtherBottomContact == false )
					SM.playEffect(SM.Effect_Type.CRUMPLE);
				
				G.g_fOtherBottomContact = true;
			}
		} else if( siB.m_nTag == Def.PhysicsTag.THROWOBJ_TAG ) {
			
			if( siA.m_nTag == Def.PhysicsTag.BOTTOM_GROUND_TAG ) {
				
				if( G.g_fBottomContact == false )
					SM.playEffect(SM.Effect_Type.CRUMPLE);
				
				G.g_fBottomContact = true;
			} 
			else if( siA.m_nTag.ordinal() >= Def.PhysicsTag.MONSTER_BOX1_TAG.ordinal() && siA.m_nTag.ordinal() <= Def.PhysicsTag.MONSTER_BOX28_TAG.ordinal() )
			{
				G.g_fMonsterContact = true;
				
				if( siA.m_nTag == Def.PhysicsTag.MONSTER_BOX28_TAG ) {
					
					if( G.g_fThrowSuccess == false )
						SM.playEffect(SM.Effect_Type.CRUMPLE);
					
					G.g_fThrowSuccess = true;
				} else 
				if( siA.m_nTag == Def.PhysicsTag.MONSTER_BOX24_TAG || 
					siA.m_nTag == Def.PhysicsTag.MONSTER_BOX26_TAG)  {
					SM.playEffect(SM.Effect_Type.CRUMPLE);
				}
			}
			else if( siA.m_nTag == Def.PhysicsTag.OTHER_BOTTOM_GROUND_TAG ) {
				
				if( G.g_fOtherBottomContact == false )
					SM.playEffect(SM.Effect_Type.CRUMPLE);
				
				G.g_fOtherBottomContact = true;
			}
		}
	}

	@Override
	public void endContact(Contact contact) {

	}

	@Override
	public void postSolve(Contact contact, ContactImpulse impulse) {
	}

	@Override
	public void preSolve(Contact contact, Manifold oldManifold) {

	}

}
