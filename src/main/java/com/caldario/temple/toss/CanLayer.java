/*
 * Runs one level of a throwing game as a cocos2d layer: it builds the scene, lets the player flick
 * an object toward the monster sprite, animates the flight and scores the result. initLoad creates
 * the sprites, animations, labels and the static Box2D ground and monster outline, then calls
 * initGame, which resets state for each round. A touch that starts on the resting object and ends
 * above it sets the throw angle. moveAction then plays a scripted rise from G.g_Tracker for
 * Track.UP_FRAME_NUM frames, after which addThrowObjectPhysics hands the object to a dynamic body
 * that update steps. Contact and success flags in G end the flight, and after a settling count the
 * score, bonus and next round follow, while the random wind scrolls the sky and pushes the body
 * sideways.
 */
package com.caldario.temple.toss;

import android.view.MotionEvent;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.physics.box2d.Body;
import com.badlogic.gdx.physics.box2d.BodyDef;
import com.badlogic.gdx.physics.box2d.Fixture;
import com.badlogic.gdx.physics.box2d.FixtureDef;
import com.badlogic.gdx.physics.box2d.PolygonShape;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Random;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.actions.base.CCFiniteTimeAction;
import org.cocos2d.actions.base.CCRepeatForever;
import org.cocos2d.actions.instant.CCCallFuncND;
import org.cocos2d.actions.interval.CCAnimate;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCMoveTo;
import org.cocos2d.actions.interval.CCRotateTo;
import org.cocos2d.actions.interval.CCScaleTo;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemLabel;
import org.cocos2d.nodes.CCAnimation;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCSpriteFrame;
import org.cocos2d.nodes.CCSpriteFrameCache;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCTexture2D;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.ccColor3B;
import org.zenvevo.Common.Com;
import org.zenvevo.Common.Def;
import org.zenvevo.Common.G;
import org.zenvevo.Common.MyListener;
import org.zenvevo.Common.RM;
import org.zenvevo.Common.SI;
import org.zenvevo.Common.Tool;
import org.zenvevo.Common.Track;

/**
 * Holds all per-level state in public fields. Positions are written on a 768 by 1024 layout and
 * multiplied by G.rPX/G.rPY, with 384 as the horizontal centre and 1024 as the top edge.
 */
public class CanLayer extends CCLayer {
/**
 * Each constant's ordinal is used both as a node tag and as the z-order passed to addChild, so
 * declaration order is draw order: later constants draw above earlier ones (SKY_ANI1 is 0,
 * STONE_ANI is 16, MENU is 26). Inserting or moving a constant shifts the layering of everything
 * after it.
 */
public enum BackGround3SpriteTag {
	SKY_ANI1_Background3,
	SKY_ANI2_Background3,
	SKY_ANI3_Background3,
	WAVE_Background3,
	BACK_Background3,
	BACK_CHAIR_OVERWRITE_Background3,
	BACK_TREE_OVERWRITE_Background3,
	MONSTER_SHADOW_Background3,
	OBJECT_THROW_SHADOW_Background3,
	WIND_ANI_Background3,
	WIND_VALUE_Background3,
	FLAG_ANI_Background3,
	TREE_ANI_Background3,
	MASK_MONSTER_Background3,
	MONSTER_ANI_Background3,
	ARROW_DIRECTION_Background3,
	STONE_ANI_Background3,	
	ARROW_DIRECTION_OVERWIRTE_Background3,	
	OTHERBACK_CHAIR_OVERWRITE_Background3,
	OTHERBACK_TREE_OVERWRITE_Background3,	
	
	SCORE_Background3,
	LEVEL_LABEL_Background3,
	TIMER_Background3,
	SCOREVALUE_Background3,
	BESTVALUE_Background3,
	BONUS_Background3,
	MENU_Background3,
};

/**
 * Seconds per frame of the eight-frame wave animation.
 */
public float		BACKGROUND3_DELAY_TIME	= 0.2f;
public float	    WORLD_INIT_Y_3					= 125;
/**
 * Bounciness of the thrown object's fixture, used when the body is created and again each time
 * update rebuilds its fixture.
 */
public float 		RESTITUTION_3						= 0.45f;


/**
 * Seeded from the clock, so the wind direction and strength differ from run to run.
 */
public Random		mRandom = new Random(System.currentTimeMillis());
			
public int m_nBest;
public int m_nScore;
/**
 * Count of consecutive successful throws; calcScore raises it and a failed throw resets it to 0.
 */
public int m_nStraightTimes;
public int m_nMonsterY;			// monster center y position

/**
 * Throw angle in radians from atan2. calcAlpha only accepts releases above the object, so the
 * angle stored here lies strictly between 0 and pi.
 */
public float m_rAlpha;
public CGPoint	m_startPt;
public CGPoint  m_endPt;
/**
 * Resting position of the aiming arrow, restored by initGame after dispArrow has moved it.
 */
public CGPoint m_arrowPt;
public CGPoint m_bestPt;
public CGPoint m_scorePt;
/**
 * Touch target around the object at its starting position and starting scale; a touch only arms a
 * throw if it begins inside this rectangle.
 */
public CGRect	m_compareRect;

/**
 * True from an accepted throw until initGame; while set, further touch releases are ignored.
 */
public boolean		m_fMove;
public boolean 	m_fTouchDown;
public boolean 	m_fInitMonsterLoad;
/**
 * Set when the scripted rise reaches Track.UP_FRAME_NUM; from then on update drives the object and
 * moveAction skips the track.
 */
public boolean 	m_fUpFrame;				
public boolean  	m_fEngineState;	

public int  m_nMonsterIdx;
/**
 * Frames since the throw, advanced by moveAction during the rise and by update during the physics
 * phase.
 */
public int  m_nFrameNum;	
/**
 * moveAction ticks counted after the flight has ended, compared against Track.STOP_FRAME_NUM.
 */
public int  m_nStopFrame;
/**
 * Physics steps since the body was created; at 100 or more together with monster contact, the
 * throw is resolved without waiting for the stop count.
 */
public int  m_nBoxFrame;
/**
 * Animation frame of the thrown object, advanced every third frame by calcObjIdx and passed to
 * setBall.
 */
public int  m_nObjIdx;
public int  m_nDirection;		// 1:right, -1:left wind direction
public float m_rInitObjX;
/**
 * Starting Y in layer coordinates, already flipped from the tracker's top-down value in initLoad.
 */
public float m_rInitObjY;
/**
 * Seconds from the start of the round until the throw; checkBonus turns it into a bonus grade.
 */
public float m_rTime;
public float m_rMonsterScale;

public Track.LevelInformation m_levelInfo;

public Def.FanDir	m_nFanDir;
public float	m_rFan_A;				// air wind a

/**
 * Current scale of the thrown sprite and of its physics box; it shrinks during the rise and again
 * in free flight.
 */
public float m_rScale;

public CCSprite maskMonsterSprite;
public CCSprite skySprite1;
public CCSprite skySprite3;
public CCSprite skySprite2;
public CCSprite windArrow;
public CCSprite throwSprite;
public CCSprite monsterSprite;
public CCSprite bonusSprite;
public CCSprite treeSprite;
public CCSprite chairSprite;
public CCSprite waveSprite;
public CCSprite arrowSprite;

public CCLabel bestValue;
public CCLabel scoreValue;
public CCLabel timerValue;
public CCLabel windValue;


/**
 * Looping idle animation of the monster; monSpAni below is the one-shot animation played after a
 * successful throw.
 */
public CCAnimate monNorAni;
public CCAnimate monSpAni;


public MyListener m_pContactListener;


/**
 * Sets MonsterToss.m_nBlockInterstitial and hides the banner before any scene content is built.
 */
public CanLayer ( )
{
	super();
	
	MonsterToss.m_nBlockInterstitial = 1;
	Com.g_Activity.hideBanner();
	
	initLoad();			
}

/**
 * Destroys every body in the shared G.world, not only the ones this layer made. Each body's user
 * data is cast to SI and removed from its parent, which holds for every body this layer creates.
 * Children are removed before removeUnusedTextures so that their textures count as unused and are
 * actually released.
 */
@Override 
public void	onExit ( )
{
	Iterator<Body> allbody = G.world.getBodies();
    
    while (allbody.hasNext())
    {
    	Body b = allbody.next();
    	SI info = (SI) b.getUserData();
    	info.removeFromParentAndCleanup(true);
    	G.world.destroyBody(b);
    }    	

	removeAllChildren(true);

	CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
	CCTextureCache.sharedTextureCache().removeUnusedTextures();
	
	super.onExit();
}

public void initLoad ( )
{
	// Level slot 2 of G.g_pLevelInfo holds this level's running and best score; onMenu writes them
	// back to the same slot.
	m_nScore = G.g_pLevelInfo[2].nScore;
	m_nBest = (G.g_pLevelInfo[2].nBestScore);
	m_nMonsterY	= (int)(890.0f * G.rPY);
	
	G.g_Tracker.SetLevel(2);
	m_levelInfo = G.g_Tracker.GetLevelInfo();
	
	m_nFanDir = Def.FanDir.FAN_NON_DIR;
	m_rInitObjX = m_levelInfo.nPaperInitX;
	// The tracker measures Y from the top while cocos2d measures it from the bottom; with rPY 1
	// and nPaperInitY 100, the object starts at 1024 - 100 = 924.
	m_rInitObjY = 1024.0f * G.rPY - m_levelInfo.nPaperInitY;

	this.setIsTouchEnabled(true);

	// The back image is anchored at its bottom-left corner and scaled by G.rX/G.rY so that it
	// covers the whole screen.
	CCSprite backSprite = CCSprite.sprite(Tool.backimageNameForName("bg03/bg003_back"));
	backSprite.setTag(BackGround3SpriteTag.BACK_Background3.ordinal());
	backSprite.setAnchorPoint(0.0f, 0.0f);
	backSprite.setScaleX(G.rX);
	backSprite.setScaleY(G.rY);
	backSprite.setPosition(0.0f, 0.0f);
	addChild(backSprite, BackGround3SpriteTag.BACK_Background3.ordinal());

	chairSprite = CCSprite.sprite(Tool.backimageNameForName("bg03/bg003_chair"));
	chairSprite.setScaleX(G.rX);
	chairSprite.setScaleY(G.rY);
	chairSprite.setTag(BackGround3SpriteTag.BACK_CHAIR_OVERWRITE_Background3.ordinal());
	chairSprite.setPosition(690*G.rPX, 555.0f * G.rPY);	
	
	addChild(chairSprite, BackGround3SpriteTag.BACK_CHAIR_OVERWRITE_Background3.ordinal());
	
	treeSprite = CCSprite.sprite(Tool.backimageNameForName("bg03/bg003_tree"));
	treeSprite.setScaleX(G.rX);
	treeSprite.setScaleY(G.rY);
	treeSprite.setTag(BackGround3SpriteTag.BACK_TREE_OVERWRITE_Background3.ordinal());
	treeSprite.setAnchorPoint(0.0f, 1.0f);

	// Anchored at its top-left corner, so this pins the tree to the top-left of the screen.
	treeSprite.setPosition(0.0f, 1024.0f*G.rPY);	
	addChild(treeSprite, BackGround3SpriteTag.BACK_TREE_OVERWRITE_Background3.ordinal());
	
	// One frame list is filled and reused for the wave, idle and throw animations.
	final ArrayList<CCSpriteFrame>	flagArray = new ArrayList<CCSpriteFrame>();
	CCTexture2D			texture;
	CCSpriteFrame		tempFrame;
		
	arrowSprite = CCSprite.sprite(Tool.backimageNameForName("score/arrow_t"));
	arrowSprite.setTag(BackGround3SpriteTag.ARROW_DIRECTION_Background3.ordinal());
	arrowSprite.setScaleX(G.rX);
	arrowSprite.setScaleY(G.rY);
	arrowSprite.setPosition(384*G.rPX, 250*G.rPY);
	addChild(arrowSprite, BackGround3SpriteTag.ARROW_DIRECTION_Background3.ordinal());
	m_arrowPt = arrowSprite.getPosition();
	
	for ( int nLoop = 0; nLoop < 8; nLoop++ )
	{
		// Builds names with a literal "00" prefix, so loop 3 gives "bg03/bg03_wave_003"; this only
		// works for single-digit frame counts.
		final String  strName = String.format("bg03/bg03_wave_00%d", nLoop);

		texture  = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));				
		tempFrame = CCSpriteFrame.frame (texture,
					CGRect.make (0, 0, texture.getContentSize().width, texture.getContentSize().height),
								CGPoint.ccp(0, 0));
	    		    	
		flagArray.add ( tempFrame );
	}
		    
	// The wave animation runs on waveSprite; flagArray is cleared and reused for the next set.
	CCAnimation animation = CCAnimation.animation (null, BACKGROUND3_DELAY_TIME, flagArray );

	

	final CCAnimate		waveAnimate = CCAnimate.action ( animation, true );
	flagArray.clear();

	//monster get ready animation
	for ( int nLoop = 0; nLoop < 9; nLoop++ )
	{
		// Nine idle frames at 0.1 s each give a 0.9 s loop.
		final String strName = String.format("monster/monster01_normal_00%d", nLoop);		
		texture  = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));				
		tempFrame = CCSpriteFrame.frame (texture,
					CGRect.make (0, 0, texture.getContentSize().width, texture.getContentSize().height),
							CGPoint.make (0, 0));
		flagArray.add ( tempFrame );
	}
	animation	= CCAnimation.animation (null, 0.1f, flagArray );
	monNorAni = CCAnimate.action (animation, true);
	
	flagArray.clear();

	//monster throw ball animation
	for ( int nLoop = 0; nLoop < 8; nLoop++ )
	{
		// Eight throw frames at 0.1 s each give 0.8 s, the same span as the eight 0.1 s ticks that
		// monsterSpecialAction counts before starting the next round.
		final String strName = String.format("monster/monster01_throw_00%d", nLoop);		
		texture  = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));			
		tempFrame = CCSpriteFrame.frame (texture,
					CGRect.make (0, 0, texture.getContentSize().width, texture.getContentSize().height), 
							CGPoint.make (0, 0));
		flagArray.add ( tempFrame );
	}
	animation	= CCAnimation.animation (null, 0.1f, flagArray );
	monSpAni	= CCAnimate.action ( animation, true );
	
	flagArray.clear();
	

	// The sprite is created on the first wave frame so that it has the right size before the
	// looping animation starts.
	waveSprite = CCSprite.sprite(Tool.backimageNameForName("bg03/bg03_wave_000"));
	waveSprite.setTag(BackGround3SpriteTag.WAVE_Background3.ordinal());
	waveSprite.setScaleX(G.rX);
	waveSprite.setScaleY(G.rY);
	waveSprite.setAnchorPoint(0.0f, 1.0f);
	waveSprite.setPosition(0.0f, 950*G.rPY);
	addChild(waveSprite, BackGround3SpriteTag.WAVE_Background3.ordinal());
	waveSprite.runAction(CCRepeatForever.action(waveAnimate));
	
	CCSprite scoreSprite = CCSprite.sprite(Tool.backimageNameForName("score/score_back"));
	// This tag is shared with windArrow and maskMonsterSprite, so a tag lookup cannot tell them
	// apart; the layer reaches them through its fields.
	scoreSprite.setTag(BackGround3SpriteTag.FLAG_ANI_Background3.ordinal());
	scoreSprite.setScaleX(G.rX);
	scoreSprite.setScaleY(G.rY);
	scoreSprite.setAnchorPoint(0.0f, 1.0f);
	scoreSprite.setPosition(0.0f, 1024.0f*G.rPY);

	addChild(scoreSprite, BackGround3SpriteTag.SCORE_Background3.ordinal());
	
	windArrow = CCSprite.sprite(Tool.backimageNameForName("score/arrow_l"));
	windArrow.setTag(BackGround3SpriteTag.FLAG_ANI_Background3.ordinal());
	windArrow.setScaleX(G.rX);
	windArrow.setScaleY(G.rY);
	windArrow.setPosition(384*G.rPX, 870*G.rPY);
	addChild(windArrow, BackGround3SpriteTag.WIND_ANI_Background3.ordinal());



	// The resting object; initGame replaces it each round and setBall replaces it during flight.
	throwSprite = RM.returnObjSprite(Def.ThrowObj.CAN_OBJ_TYPE.ordinal());
	
	throwSprite.setTag(BackGround3SpriteTag.STONE_ANI_Background3.ordinal());
	throwSprite.setPosition(m_rInitObjX, m_rInitObjY);
	addChild(throwSprite, BackGround3SpriteTag.STONE_ANI_Background3.ordinal());
	throwSprite.setScale(G.g_Tracker.GetInitScale());

	
	// Size of the hit box; for example, a 80 by 60 sprite at initial scale 0.5 gives a 40 by 30
	// rectangle centred on the start point.
	final int nWidth = (int)(throwSprite.getContentSize().width * G.g_Tracker.GetInitScale());
	final int nHeight = (int)(throwSprite.getContentSize().height * G.g_Tracker.GetInitScale());
	m_compareRect = CGRect.make(m_rInitObjX - nWidth / 2.0f,
							m_rInitObjY - nHeight / 2.0f, nWidth, nHeight);

	// background	
	skySprite1 = CCSprite.sprite(Tool.backimageNameForName("bg03/bg03_sky01"));
	// Three sky tiles sit side by side so fanAction can scroll them endlessly.
	skySprite1.setTag(BackGround3SpriteTag.SKY_ANI1_Background3.ordinal());  
	skySprite1.setAnchorPoint(0.0f, 1.0f);
	skySprite1.setScaleX(G.rX);
	skySprite1.setScaleY(G.rY);
	addChild(skySprite1, BackGround3SpriteTag.SKY_ANI1_Background3.ordinal());

	skySprite2 = CCSprite.sprite(Tool.backimageNameForName("bg03/bg03_sky02"));
	skySprite2.setTag(BackGround3SpriteTag.SKY_ANI2_Background3.ordinal());
	skySprite2.setScaleX(G.rX);
	skySprite2.setScaleY(G.rY);
	skySprite2.setAnchorPoint(0.0f, 1.0f);		
	addChild(skySprite2, BackGround3SpriteTag.SKY_ANI2_Background3.ordinal());

	skySprite3 = CCSprite.sprite(Tool.backimageNameForName("bg03/bg03_sky03"));
	skySprite3.setTag(BackGround3SpriteTag.SKY_ANI3_Background3.ordinal());
	skySprite3.setScaleX(G.rX);
	skySprite3.setScaleY(G.rY);
	skySprite3.setAnchorPoint(0.0f, 1.0f);
	addChild(skySprite3, BackGround3SpriteTag.SKY_ANI3_Background3.ordinal());


	// Tiles overlap by 2 scaled pixels to hide seams; with a 768-pixel tile and rPX 1, the x
	// positions are -766, 0 and 766.
	int skyWidth = (int)(skySprite1.getContentSize().width * G.rX);			

	skySprite1.setPosition(-skyWidth + 2.0f*G.rPX, 1024.0f*G.rPY);	
	skySprite2.setPosition(0.0f, 1024.0f*G.rPY);
	skySprite3.setPosition(skyWidth - 2.0f*G.rPX, 1024.0f*G.rPY);

	CCSprite monsterShadowSprite = CCSprite.sprite(Tool.backimageNameForName("score/monster_shadow"));
	monsterShadowSprite.setTag(BackGround3SpriteTag.MONSTER_SHADOW_Background3.ordinal());
	monsterShadowSprite.setScaleX(G.rX);
	monsterShadowSprite.setScaleY(G.rY);
	// The monster scale multiplies the whole position as well as the size, so a smaller monster
	// also sits lower; with rPY 1 and scale 0.8 the shadow lands at (890 - 138) * 0.8 = 601.6.
	monsterShadowSprite.setPosition(384.0f*G.rPX, (m_nMonsterY-138.0f*G.rPY) * m_levelInfo.rMonsterScale);
	monsterShadowSprite.setScale(m_levelInfo.rMonsterScale);
	addChild(monsterShadowSprite, BackGround3SpriteTag.MONSTER_SHADOW_Background3.ordinal());

	maskMonsterSprite = CCSprite.sprite(Tool.backimageNameForName("monster/monster01_mask"));
	maskMonsterSprite.setTag(BackGround3SpriteTag.FLAG_ANI_Background3.ordinal());
	// The mask uses the same position and scale as the monster and is drawn just below it;
	// dispMonster hides it during the success animation and initGame shows it again.
	maskMonsterSprite.setPosition(384.0f*G.rPX, m_nMonsterY*m_levelInfo.rMonsterScale);
	maskMonsterSprite.setScale(m_levelInfo.rMonsterScale*G.rX);
	addChild(maskMonsterSprite, BackGround3SpriteTag.MASK_MONSTER_Background3.ordinal());


	CCLabel levelLabel = CCLabel.makeLabel("Level:4", "score/fawn.ttf", 18.0f);
	levelLabel.setScaleX(G.rX);
	levelLabel.setScaleY(G.rY);
	levelLabel.setColor(new ccColor3B(255, 255, 255));
	levelLabel.setPosition(100*G.rPX - 20.0f*G.rPX, 989.0f*G.rPY);
	addChild(levelLabel, BackGround3SpriteTag.LEVEL_LABEL_Background3.ordinal());
	
	// Placeholder text that dispWindValue replaces during the first initGame.
	windValue = CCLabel.makeLabel("Level:1", "score/fawn.ttf", 15.0f);
	windValue.setScaleX(G.rX);
	windValue.setScaleY(G.rY);
	addChild(windValue, BackGround3SpriteTag.WIND_VALUE_Background3.ordinal());
	windValue.setPosition(384*G.rPX, 893.0f*G.rPY);
	windValue.setColor(new ccColor3B(0,0,0));
	
	// Menu button
	 CCLabel menuLabel = CCLabel.makeLabel("Menu", "score/fawn.ttf", 18.0f);
	 menuLabel.setScaleX(G.rX);
	 menuLabel.setScaleY(G.rY);
	 menuLabel.setColor(new ccColor3B(255, 255, 0));
	 // The selector is bound by method name, so renaming onMenu breaks the button without a
	 // compile error; the same holds for every schedule, unschedule and CCCallFuncND string in
	 // this class.
	 CCMenuItemLabel btnMenu = CCMenuItemLabel.item(menuLabel, this , "onMenu");	
	 btnMenu.setScaleX(G.rX);
	 btnMenu.setScaleY(G.rY);
	 btnMenu.setPosition(725*G.rPX - 20.0f*G.rPX, 989.0f*G.rPY);
	 CCMenu menu = CCMenu.menu(btnMenu);
	 // With the menu at the origin, the item's position is read in layer coordinates.
	 menu.setPosition(0, 0);
	 
	 addChild(menu, BackGround3SpriteTag.MENU_Background3.ordinal());
	 
	 // The placeholder text only sizes the label; setString below shows the real value.
	 bestValue = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18.0f);
	 addChild(bestValue, BackGround3SpriteTag.BESTVALUE_Background3.ordinal());
	 bestValue.setScaleX(G.rX);
	 bestValue.setScaleY(G.rY);
	 bestValue.setPosition(280.0f*G.rPX - 20.0f*G.rPX, 989.0f*G.rPY);     
	 bestValue.setString(String.format("Best %d", m_nBest));
	 bestValue.setColor(new ccColor3B(255, 255, 0));
	 
	 scoreValue = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18.0f);
	 addChild(scoreValue, BackGround3SpriteTag.SCOREVALUE_Background3.ordinal());
	 scoreValue.setPosition(570*G.rPX - 20.0f*G.rPX, 989.0f*G.rPY);     
	 scoreValue.setScaleX(G.rX);
	 scoreValue.setScaleY(G.rY);
	 scoreValue.setString(String.format("Score %d", m_nScore));
	 
	 // Targets that the floating labels in updateScore and updateBest fly to.
	 m_bestPt = bestValue.getPosition();
	 m_scorePt = scoreValue.getPosition();

	 
	 m_rTime = 0.0f;
	 timerValue = CCLabel.makeLabel("1.12", "score/fawn.ttf", 15.0f);
	 addChild(timerValue, BackGround3SpriteTag.TIMER_Background3.ordinal());
	 timerValue.setColor(new ccColor3B(0,0,0));
	 timerValue.setScaleX(G.rX);
	 timerValue.setScaleY(G.rY);
	 timerValue.setPosition(395.0f*G.rPX, 985.0f*G.rPY);
	 timerValue.setString(String.format("%.1f", m_rTime));
	 
	 
	 m_fInitMonsterLoad = false;
	 m_nStraightTimes = 0;

	 //Set 2d physics
	m_pContactListener = new MyListener(); //instance of CollisionListener class
	// The listener is installed on the shared world, and continuous physics turns on Box2D's
	// continuous collision so that the fast-moving body does not tunnel through the thin ground
	// and monster edges.
	G.world.setContactListener(m_pContactListener); //set listener to world
	G.world.setContinuousPhysics(true);
	// Ground and monster bodies are created once per layer; deleteThrowObj only removes THROWOBJ
	// bodies, so these stay until onExit.
	addBoundaryPhysics();
	setMonsterBoxBoundaries();
	
	this.initGame();
}

public void	releaseLoad ( )		
{  
     // Stops every scheduled selector before the scene is replaced, so no timer fires on this
     // layer during the transition.
     this.unscheduleAllSelectors ();
}

/**
 * Starts a round. It is called at load, after a failed throw, and when the success animation ends.
 * It first cancels all per-throw timers, and setFanV and dispTimer then schedule fanAction and
 * timerAction again.
 */
public void initGame ( )
{
	this.unschedule("fanAction");
	this.unschedule("timerAction");
	this.unschedule("moveAction");
	this.unschedule("bonusAction");
	this.unschedule("update");
	
	// Clearing g_fThrowSuccess before dispMonster makes dispMonster take the idle branch.
	G.g_fThrowSuccess = false;
	G.g_fOtherBottomContact = false;

	// The direction has to be chosen before the sign in m_nDirection is derived from it below;
	// deleteThrowObj removes the previous dynamic body before a new resting sprite is made.
	setFanDir();
	setFanV();
	deleteThrowObj();
	dispTimer();
	dispMonster();

	// -1 for left wind and +1 otherwise; addThrowObjectPhysics multiplies this into the sideways
	// gravity.
	m_nDirection =  (m_nFanDir == Def.FanDir.FAN_DIR_LEFT)  ? -1 : 1;	
	G.g_Tracker.SetWindSpeed(m_nDirection, m_rFan_A);

	m_fTouchDown = false;
	m_fUpFrame	 = false;
	m_fEngineState = false;
	m_nMonsterIdx = 0;
	m_nObjIdx = 0;
	m_nFrameNum = 0;
	m_nStopFrame = 0;
	m_nBoxFrame = 0;

	m_rScale = G.g_Tracker.GetInitScale();


	G.g_fBottomContact = false;
	G.g_fMonsterContact = false;

	maskMonsterSprite.setVisible(true);
	
	this.removeChild(bonusSprite, true);
	this.removeChild(throwSprite, true);
	
	// Moves the chair and tree back below the object (z 5 and 6 below 16); moveAction raised them
	// to 18 and 19 so that the falling object passes behind them.
	this.reorderChild(chairSprite, BackGround3SpriteTag.BACK_CHAIR_OVERWRITE_Background3.ordinal());
	this.reorderChild(treeSprite, BackGround3SpriteTag.BACK_TREE_OVERWRITE_Background3.ordinal());

	throwSprite = RM.returnObjSprite(Def.ThrowObj.CAN_OBJ_TYPE.ordinal());
	throwSprite.setTag(BackGround3SpriteTag.STONE_ANI_Background3.ordinal());
	throwSprite.setPosition(m_rInitObjX, m_rInitObjY);
	addChild(throwSprite, BackGround3SpriteTag.STONE_ANI_Background3.ordinal());

	// Points the arrow straight up again and returns it to m_arrowPt; dispArrow measures its
	// radius from this position.
	CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
	arrowSprite.runAction(actionTo);
	this.reorderChild(arrowSprite, BackGround3SpriteTag.ARROW_DIRECTION_Background3.ordinal());		
	arrowSprite.setPosition(m_arrowPt);
	
	m_fMove = false;
	m_fTouchDown = false;
}

public void setFanDir ( )
//////////////////////////////////////////////////////////////////////////
// Purpose: fan direction
// Input: none
// Output: none
//////////////////////////////////////////////////////////////////////////
{			
	int nTemp;

	// Produces 0 or 1, compared with the ordinal of FAN_DIR_LEFT; any other value selects right.
	nTemp =	mRandom.nextInt(2);
	
	if ( nTemp == Def.FanDir.FAN_DIR_LEFT.ordinal() )
	{
		m_nFanDir = Def.FanDir.FAN_DIR_LEFT;
		
		// Left keeps the arrow sprite unrotated, while right turns it by -180 degrees so that it
		// points the other way.
		CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0.0f);
		windArrow.runAction(actionTo);
	}
	else
	{
		m_nFanDir = Def.FanDir.FAN_DIR_RIGHT;
		CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -180.0f);
		windArrow.runAction(actionTo);		
	}			
}


public void setFanV ( )
/////////////////////////////////////////////////////////////////////////
// Purpose: Set the Fan Velocity Value 
// Input: none
// Output: none
/////////////////////////////////////////////////////////////////////////
{									
	// i is 0 to 5 and j is 0 to 99, so the strength runs from 0.00 to 5.99 in steps of 0.01; for
	// example, i 3 and j 47 give 3.47.
	final int i = mRandom.nextInt(6);
	final int j = mRandom.nextInt(100);
	
	final float rTemp = j / 100.0f;

	m_rFan_A = i + rTemp;

	// Only i 0 with j 0 gives 0, and it is raised to 0.01 so the wind is never exactly zero.
	if ( m_rFan_A < 0.01f )	
		m_rFan_A = 0.01f;

	dispWindValue();
	// The sky scrolls every 0.05 s for the whole round until initGame cancels it.
	this.schedule ("fanAction", 0.05f);
}
    
     public void fanAction ( float time)
//////////////////////////////////////////////////////////////////////////
//Purpose: Fan running 
//Input:  none
//Output: none
//////////////////////////////////////////////////////////////////////////
{
    // Pixels per tick, rounded to a whole number: strength 3.47 gives 8.675, which rounds to 9
    // (about 180 px/s), while 0.01 rounds to 0 and the sky does not move.
    float rStep = 2.5f * m_rFan_A;
    rStep = Math.round(rStep);


    
    final int skyWidth = (int)(skySprite1.getContentSize().width * G.rX);


    final CGPoint pt1 = skySprite1.getPosition();
    final CGPoint pt2 = skySprite2.getPosition();
    final CGPoint pt3 = skySprite3.getPosition();    
        
    int nCompareWidth;
    int nStep	= 0;
    int nAddStep = 0;
    
    // On screens where rPX is not 1, the wrap threshold and the seam overlap shift by 2 pixels.
    if ( G.rPX != 1.0f )
    {
    	nStep = 2;
    	nAddStep = 2;
    }
    
    // Screen width in pixels; a tile whose left edge passes this point is fully off the right
    // side.
    nCompareWidth	= (int)(768.0f * G.rPX);

    if ( m_nFanDir == Def.FanDir.FAN_DIR_LEFT )
    {    
        // Moving left, a tile that has slid a full width off the left edge jumps to the right of
        // the tile before it in the cycle 1, 2, 3. The if-else chain wraps at most one tile per
        // tick, and the z-orders are rotated so that the three tiles keep a consistent overlap.
        if ( (pt1.x <= -skyWidth + nStep) || (pt2.x <= -skyWidth + nStep) || (pt3.x <= -skyWidth + nStep) )
        {
            if ( pt1.x <= -skyWidth + nStep )
            {
                // For example, with skyWidth 768 and rPX 1, once pt1.x reaches -768 it becomes 768
                // + pt3.x, just right of tile 3.
                pt1.x = skyWidth + pt3.x - nAddStep;
            	skySprite1.setPosition(pt1);
            	this.reorderChild(skySprite1, BackGround3SpriteTag.SKY_ANI3_Background3.ordinal());
            	this.reorderChild(skySprite2, BackGround3SpriteTag.SKY_ANI1_Background3.ordinal());
            	this.reorderChild(skySprite3, BackGround3SpriteTag.SKY_ANI2_Background3.ordinal());
            }
            else if ( pt2.x <= -skyWidth + nStep )
            {
                pt2.x = pt1.x + skyWidth - nAddStep;
            	skySprite2.setPosition(pt2);
            	this.reorderChild(skySprite1, BackGround3SpriteTag.SKY_ANI2_Background3.ordinal());
            	this.reorderChild(skySprite2, BackGround3SpriteTag.SKY_ANI3_Background3.ordinal());
            	this.reorderChild(skySprite3, BackGround3SpriteTag.SKY_ANI1_Background3.ordinal());
            }
            else
            {
                pt3.x = pt2.x + skyWidth - nAddStep;
           		skySprite3.setPosition(pt3);
            	this.reorderChild(skySprite1, BackGround3SpriteTag.SKY_ANI1_Background3.ordinal());
            	this.reorderChild(skySprite2, BackGround3SpriteTag.SKY_ANI2_Background3.ordinal());
            	this.reorderChild(skySprite3, BackGround3SpriteTag.SKY_ANI3_Background3.ordinal());

            }
            
            skySprite1.setPosition(pt1);
            skySprite2.setPosition(pt2);
            skySprite3.setPosition(pt3);            	
        }
        
        pt1.x+= rStep * -1.0f;
        pt2.x += rStep * -1.0f;
        pt3.x += rStep * -1.0f;        
    }
    else
    {
        // Moving right, a tile whose left edge has passed the screen width jumps to the left of
        // the tile after it in the cycle.
        if ( (pt1.x >= nCompareWidth + nStep) || (pt2.x >= nCompareWidth+ nStep) || (pt3.x >= nCompareWidth+ nStep) )
        {

            if ( pt1.x >= (nCompareWidth + nStep) )
            {
                pt1.x = pt2.x - skyWidth + nAddStep;
            	skySprite1.setPosition(pt1);
            	this.reorderChild(skySprite1, BackGround3SpriteTag.SKY_ANI1_Background3.ordinal());
            	this.reorderChild(skySprite2, BackGround3SpriteTag.SKY_ANI2_Background3.ordinal());
            	this.reorderChild(skySprite3, BackGround3SpriteTag.SKY_ANI3_Background3.ordinal());
            }
            else if ( pt2.x >= (nCompareWidth + nStep) )
            {
                pt2.x = pt3.x - skyWidth + nAddStep;
               	skySprite2.setPosition(pt2);
            	this.reorderChild(skySprite1, BackGround3SpriteTag.SKY_ANI3_Background3.ordinal());
            	this.reorderChild(skySprite2, BackGround3SpriteTag.SKY_ANI1_Background3.ordinal());
            	this.reorderChild(skySprite3, BackGround3SpriteTag.SKY_ANI2_Background3.ordinal());
            }
            else
            {
                pt3.x = pt1.x - skyWidth + nAddStep;
               	skySprite3.setPosition(pt3);
            	this.reorderChild(skySprite1, BackGround3SpriteTag.SKY_ANI2_Background3.ordinal());
            	this.reorderChild(skySprite2, BackGround3SpriteTag.SKY_ANI3_Background3.ordinal());
            	this.reorderChild(skySprite3, BackGround3SpriteTag.SKY_ANI1_Background3.ordinal());

            }
            
            skySprite1.setPosition(pt1);
            skySprite2.setPosition(pt2);
            skySprite3.setPosition(pt3);            	          
        }
            
        pt1.x += rStep;	
        pt2.x += rStep;
        pt3.x += rStep;
    }
    // Applies this tick's step; the wrap above only repositions the tile that left the screen.
    skySprite1.setPosition(pt1);
    skySprite2.setPosition(pt2);
    skySprite3.setPosition(pt3);     
}    


public void dispWindValue ( )
//////////////////////////////////////////////////////////////////////////
//Purpose: Update the fan value 
//Input:  none
//Output: none
//////////////////////////////////////////////////////////////////////////
{
 
	// Shows the strength with two decimals, for example 3.47.
	final String str  = String.format("%.2f", m_rFan_A);
	windValue.setString(str);	
} 
     
public void	dispArrow ( )
//////////////////////////////////////////////////////////////////////////
// Purpose: Display the arrow 
// Input: none
// Output: none
//////////////////////////////////////////////////////////////////////////
{
	// Places the arrow on a circle centred at the screen centre and the start height, with a
	// radius equal to the arrow's current height above the object start. It must therefore run
	// while the arrow is still at m_arrowPt.
	CGPoint	pt = CGPoint.make(0.0f, 0.0f);
	CGPoint	arrowPt = arrowSprite.getPosition();
	
	final int nValue = (int)(arrowPt.y - m_rInitObjY);
	// Converts the angle to whole degrees; a throw at pi/3 gives 60.
	final int nAlpha = (int)(m_rAlpha / G.PI * 180.0f);
	
	if ( m_rAlpha >= 0.0f)
	{
	    // With radius 150 and a 60-degree angle, the arrow moves 75 px right of centre and about
	    // 129 px above the start.
	    pt.x = (int)(nValue * Math.cos(m_rAlpha) + G.rwidth / 2.0f );
	    pt.y = (int)(m_rInitObjY + nValue * Math.sin(m_rAlpha)) ;
	    
	    // An arrow rotation of 0 means straight up, so 60 degrees from horizontal becomes a
	    // rotation of 30 and 120 degrees becomes -30.
	    final int nSet = 90 - nAlpha;
	    final CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, nSet);
	    arrowSprite.runAction(actionTo);
	}
	else
	{
	    pt.x = (int)(-nValue * Math.cos(m_rAlpha) + G.rwidth / 2.0f);
	    pt.y = (int)(m_rInitObjY + nValue * Math.sin(m_rAlpha));
	
	    int nSet	= nAlpha - 90;
	    final CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -nSet);
	    arrowSprite.runAction(actionTo);   
	  
	}
	
	arrowSprite.setPosition(pt.x, pt.y);
}


public void dispTimer ( )
//////////////////////////////////////////////////////////////////////////
//Purpose: Set the Timer schedule 
//Input:   None
//Output:  None
/////////////////////////////////////////////////////////////////////////
{
	m_rTime = 0.0f;
	// The timer ticks every 0.1 s from the start of the round until ccTouchesEnded stops it, so
	// m_rTime holds the aiming time.
	this.schedule("timerAction", 0.1f);																							
}

public void timerAction ( float time )
//////////////////////////////////////////////////////////////////////////
//Purpose: Timer run and display
//Input:   None
//Output:  None
/////////////////////////////////////////////////////////////////////////
{
	
	// Caps each tick at 0.1 s so that a stalled frame cannot make the timer jump.
	if ( time > 0.1f ) time = 0.1f;
	m_rTime += time;

	// Once Def.MAX_TIMER is reached, the value is pinned at 4.0 on every tick.
	if ( m_rTime >= Def.MAX_TIMER )
		m_rTime = 4.0f;

	timerValue.setString(String.format("%.1f", m_rTime));															
}

/**
 * Has two modes. After a success it rebuilds the monster on the throw art, plays monSpAni once,
 * hides the mask and schedules monsterSpecialAction to restart the round. Otherwise it builds the
 * idle sprite once and, while m_fInitMonsterLoad stays set, only restores its z-order, leaving the
 * running loop untouched.
 */
public void dispMonster ( )
//////////////////////////////////////////////////////////////////////////
//Purpose: Display the monster action
//Input:   None
//Output:  None
///////////////////////////////////////////////////////////////////////// 
{
	String strMonsterName;
	
	if ( G.g_fThrowSuccess )
	{
		strMonsterName = String.format("monster/monster01_throw_000");
		throwSprite.setVisible(false);
	}	
	else
	{
		// Set when the idle sprite is built and cleared by monsterSpecialAction, so only the round
		// after a success rebuilds the idle monster.
		if ( m_fInitMonsterLoad  )
		{
			this.reorderChild(monsterSprite, BackGround3SpriteTag.MONSTER_ANI_Background3.ordinal());		
			return;
		}
		strMonsterName = String.format("monster/monster01_normal_000");
		m_fInitMonsterLoad = true;
	}
	
	// display		
	m_nMonsterIdx = 0;
	unschedule("monsterNormalAction");
	unschedule("monsterSpecialAction");
	// The old monster sprite is removed before a new one is assigned, so only one monster node is
	// ever on the layer.
	this.removeChild(monsterSprite, true);							// remove the sprite

	monsterSprite = CCSprite.sprite(Tool.backimageNameForName(strMonsterName));
	monsterSprite.setTag(BackGround3SpriteTag.MONSTER_ANI_Background3.ordinal());
	monsterSprite.setPosition(384.0f*G.rPX, m_nMonsterY*m_levelInfo.rMonsterScale);
	monsterSprite.setScale(m_levelInfo.rMonsterScale*G.rX);
	addChild(monsterSprite, BackGround3SpriteTag.MONSTER_ANI_Background3.ordinal());
	
	if ( G.g_fThrowSuccess )
	{
		monsterSprite.stopAction(CCRepeatForever.action(monNorAni));
		monsterSprite.runAction(monSpAni);
		this.schedule("monsterSpecialAction", 0.1f);
		// The mask is hidden while the throw animation plays; initGame shows it again.
		maskMonsterSprite.setVisible(false);
		return;
	}
	else
	{
		monsterSprite.runAction(CCRepeatForever.action(monNorAni));
	}
}



public void monsterSpecialAction ( float time )
//////////////////////////////////////////////////////////////////////////
//Purpose: monster animation throw many special actions			
//Input: none
//output: none
//////////////////////////////////////////////////////////////////////////	
{
	// Counts 0.1 s ticks; the eighth tick (0.8 s) matches the end of the eight-frame throw
	// animation.
	m_nMonsterIdx++;
	
	if ( m_nMonsterIdx == 8 )
	{
		// Clearing the flag first makes the dispMonster call inside initGame rebuild the idle
		// sprite instead of keeping the throw sprite.
		m_fInitMonsterLoad = false;
		this.unschedule("monsterSpecialAction");
		this.initGame();
	}
	else
	{
		m_nMonsterIdx = (m_nMonsterIdx % 8);
	}
}


public boolean calcAlpha ( )
//////////////////////////////////////////////////////////////////////////
//Purpose: Calculate the alpha
//Input:	none
//Output:  is the screen click in ball
//////////////////////////////////////////////////////////////////////////	
{
	// The angle is measured from the object's current position to the release point; the touch
	// start point is not used.
	final float rw = m_endPt.x - throwSprite.getPosition().x;
	final float rh = m_endPt.y  - throwSprite.getPosition().y;

	// Only releases above the object are accepted, so atan2 returns a value strictly between 0 and
	// pi; a release 100 right and 100 up gives pi/4.
	if ( rh <= 0 )			return false;
	
	m_rAlpha = (float)Math.atan2(rh, rw);
	return  true;
}

public void moveAction ( float time )
//////////////////////////////////////////////////////////////////////////
//Purpose: Display the ball animation 
//Input:	none
//Output:  none
//////////////////////////////////////////////////////////////////////////
{
	// The flight is still open while there is no ground contact, no success, and no monster
	// contact that has lasted 100 or more physics steps. Otherwise the else branch counts settle
	// ticks and resolves the throw.
	if ( !G.g_fBottomContact  && !G.g_fThrowSuccess && !(m_nBoxFrame >= 100 && G.g_fMonsterContact) )
	{
		// Nothing happens before a throw. After the rise, update moves the object, so this branch
		// idles until a flag ends the flight.
		if ( !m_fMove || m_fUpFrame )	return;
		m_nFrameNum++;
		
	// At the end of the scripted rise, the chair and tree are raised above the object and control
	// passes to the physics body.
	if ( m_nFrameNum == Track.UP_FRAME_NUM )
	{
			
		m_fUpFrame = true;
		this.reorderChild(chairSprite, BackGround3SpriteTag.OTHERBACK_CHAIR_OVERWRITE_Background3.ordinal());
		this.reorderChild(treeSprite, BackGround3SpriteTag.OTHERBACK_TREE_OVERWRITE_Background3.ordinal());
		addThrowObjectPhysics();
		return;
			}

	calcObjIdx();

	// calcBallInfo reads the new track position from G.m_nCenterX and G.m_nCenterY.
	G.g_Tracker.GetTrack(m_nFrameNum, G.m_nCenterX, G.m_nCenterY);

	// Shrinks linearly from the start scale to the top scale over the rise; for example, 1.0 to
	// 0.5 over 20 frames is 0.025 per frame.
	m_rScale -= ( G.g_Tracker.GetInitScale() - G.g_Tracker.GetTopScale() ) / Track.UP_FRAME_NUM;
	
	if ( m_nFrameNum < G.g_Tracker.GetRealFrameNum() )
		calcBallInfo();

	}
	else
	{
	// Counts ticks after the flight has ended so that the object can come to rest on screen before
	// scoring.
	m_nStopFrame++;
	
	if ( (m_nStopFrame == Track.STOP_FRAME_NUM) || (m_nBoxFrame >= 100 && G.g_fMonsterContact) )
	{
		// Snapshots of the old values, so the flying labels only appear when a value actually
		// changed.
		int nScoreChange = m_nScore;
		int nBestChange  = m_nBest;

		if ( G.g_fThrowSuccess == true )
		{
			this.calcScore();
			checkMonsterSuccessSound();
		}
		else
		{
			// A miss resets the running score and the streak; the best score is kept.
			checkMonsterFailSound();
			m_nScore = 0;
			m_nStraightTimes = 0;

			
		}
		
		// The bonus is graded from the aiming time on every resolved throw and is only displayed;
		// it does not change m_nScore.
		this.checkBonus();

		// Both timers stop before the next step: a success waits for the monster animation, and a
		// miss starts the next round at once.
		this.unschedule("moveAction");
		this.unschedule("update");
		if ( G.g_fThrowSuccess )
			dispMonster();
		else
			this.initGame();
		
		// The labels are created after the reset, so their delayed callbacks read the final
		// m_nScore and m_nBest.
		if ( m_nScore != nScoreChange )		updateScore();
		if ( m_nBest != nBestChange  )		updateBest();
	}
	}
}


public void calcObjIdx ( )
//////////////////////////////////////////////////////////////////////////
//Purpose: Update the owner game information
//Input:  none
//Output: none
//////////////////////////////////////////////////////////////////////////
{
	
	// The frame index advances every third frame and wraps at the limit; with a limit of 8, frames
	// 3, 6, … 24 give 1 … 8, and 8 wraps to 0.
	final int nRoundLimit = Track.IPHONE_ROUND_LIMIT;

	if ( (m_nFrameNum % 3) == 0 )
		m_nObjIdx++;
	
	if ( m_nObjIdx == nRoundLimit )
	{
		m_nObjIdx = 0;
	}
}
public void playEffectSound (int nState)
//////////////////////////////////////////////////////////////////////////
//Purpose: Play the Effect Sound, in win, in lose....
//Input: nState = 1:success, 2:fail
//Output: None
//////////////////////////////////////////////////////////////////////////
{		
	
}
public void calcBallInfo ( )
//////////////////////////////////////////////////////////////////////////
//Purpose: Update the ball information
//Input: none
//Output: None
//////////////////////////////////////////////////////////////////////////
{
    // The old frame sprite is detached before setBall replaces the field with a new one; otherwise
    // the old node would stay on screen.
    this.removeChild(throwSprite, true);

    this.setBall(m_nObjIdx);
    
    // When the tracker reports success after the rise, the object is drawn behind the monster (14
    // under 16) and the arrow moves above the monster at 17.
    if ( m_fUpFrame && G.g_Tracker.GetSuccess() )
    {
        this.addChild(throwSprite, BackGround3SpriteTag.MONSTER_ANI_Background3.ordinal());
    	this.reorderChild(monsterSprite, BackGround3SpriteTag.STONE_ANI_Background3.ordinal());
    	this.reorderChild(arrowSprite, BackGround3SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background3.ordinal());
    }
    else
    {
        this.addChild(throwSprite, BackGround3SpriteTag.STONE_ANI_Background3.ordinal());
    }

    throwSprite.setScaleX(m_rScale);
    throwSprite.setScaleY(m_rScale);
	
	if ( m_nObjIdx < 0 )	m_nObjIdx = 0;
    // The track's Y is top-down, so it is flipped into layer coordinates, as for the start
    // position.
    throwSprite.setPosition(G.m_nCenterX, 1024.0f*G.rPY-G.m_nCenterY);

}


public void	calcScore ( )
//////////////////////////////////////////////////////////////////////////
//Purpose: Update the score
//Input:	none
//Output:  none
//////////////////////////////////////////////////////////////////////////
{
	// Stronger wind scores more: 3.47 adds 1, 5.2 adds 2, and anything above 6.5 adds 3.
	if ( m_rFan_A <= 4.0 )
	{
		m_nScore++;
	}
	else if ( m_rFan_A <= 6.5 )
	{
		m_nScore += 2;
	}
	else
	{
		m_nScore += 3;
	}
	// Best follows the running score whenever it reaches or passes it.
	m_nBest = m_nScore >= m_nBest ? m_nScore : m_nBest;
	m_nStraightTimes++;
}

public void setBall ( int nIdx )
//////////////////////////////////////////////////////////////////////////
//Purpose: Update the ball information
//Input: nIdx:frame index for ball
//Output: none
//////////////////////////////////////////////////////////////////////////
{

		
		// Negative indices are clamped to frame 0.
		final int idx = nIdx < 0 ? 0 : nIdx;
		// Only the field is replaced; callers remove the previous sprite before this call and add
		// the new one afterwards, then set its scale and position.
		throwSprite = RM.returnAniObjSprite(G.g_nThrowState.ordinal(), idx);	
		throwSprite.setVisible(true);
}


public void updateScore ( )
//////////////////////////////////////////////////////////////////////////
//Purpose: Update the score on screen
//Input: none
//Output: none			
//////////////////////////////////////////////////////////////////////////	
{
	final String strValue  = String.format("Score %d", m_nScore);

	CCLabel scoreTempLabel;
	scoreTempLabel = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18.0f);
	addChild(scoreTempLabel, BackGround3SpriteTag.SCOREVALUE_Background3.ordinal());
	scoreTempLabel.setColor(new ccColor3B(255, 255, 255));
	scoreTempLabel.setString(strValue);
	scoreTempLabel.setPosition(700.0f*G.rPX, 250.0f*G.rPY);

	// The label grows to 2x in 0.2 s, flies to the score position in 1.0 s and shrinks back in 0.2
	// s, which totals the 1.4 s delay below.
	CCFiniteTimeAction actionScale1_1 = CCScaleTo.action(0.2f, 2.0f);
	CCFiniteTimeAction actionScale1_2 = CCScaleTo.action(0.2f, 1.0f);
	CCFiniteTimeAction actionMove1 = CCMoveTo.action(1.0f, m_scorePt);

	scoreTempLabel.runAction(CCSequence.actions(actionScale1_1, actionMove1, actionScale1_2));
	
	// After 1.4 s, exactly when the flying label arrives, onScoreLabel receives it as its data
	// argument.
	this.runAction(CCSequence.actions(CCDelayTime.action(1.4f),
					CCCallFuncND.action ( this, "onScoreLabel",   scoreTempLabel	)
													 ));
}	
public void onScoreLabel ( Object sender, Object o )
//////////////////////////////////////////////////////////////////////////
//Purpose: Remove the score label and update the score on screen 
//Input: none
//Output: none			
//////////////////////////////////////////////////////////////////////////	
{
	// The data argument is the temporary label passed in by updateScore. The text is taken from
	// m_nScore at callback time, not from when the animation started.
	CCLabel label = (CCLabel)o;

	removeChild(label, true);
	final String strValue  = String.format("Score %d", m_nScore);
	scoreValue.setString(strValue);
}

public void updateBest ( )
//////////////////////////////////////////////////////////////////////////
//Purpose: Update the biggest score on screen
//Input: none
//Output: none			
//////////////////////////////////////////////////////////////////////////	
{
	// Same timing as updateScore: 0.2 s + 1.0 s + 0.2 s of animation, then the 1.4 s callback
	// swaps in the new best value.
	String strValue  = String.format("Best %d", m_nBest);	
	CCLabel bestTempLabel;

	bestTempLabel = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18.0f);
	addChild(bestTempLabel, BackGround3SpriteTag.BESTVALUE_Background3.ordinal());
	bestTempLabel.setColor(new ccColor3B(255, 255, 0));
	bestTempLabel.setString(strValue);
	bestTempLabel.setPosition(150.0f*G.rPX, 250.0f*G.rPY);


	CCFiniteTimeAction actionScale2_1 = CCScaleTo.action(0.2f, 2.0f);
	CCFiniteTimeAction actionScale2_2 = CCScaleTo.action(0.2f, 1.0f);
	CCFiniteTimeAction actionMove2 = CCMoveTo.action(1.0f, m_bestPt);

	bestTempLabel.runAction(CCSequence.actions(actionScale2_1, actionMove2, actionScale2_2));
	
	this.runAction(CCSequence.actions(CCDelayTime.action(1.4f),
			CCCallFuncND.action ( this, "onBestLabel",   bestTempLabel	)
	 ));
}

public void onBestLabel ( Object sender, Object o )
//////////////////////////////////////////////////////////////////////////
//Purpose: Remove the big label and display the new score 
//Input: none
//Output: none			
//////////////////////////////////////////////////////////////////////////	
{
	// Removes the flying label and shows m_nBest as it stands when the callback runs.
	CCLabel label = (CCLabel)o;
	removeChild(label, true);

	final String strValue  = String.format("Best %d", m_nBest);	
	bestValue.setString(strValue);
}

public void checkBonus ( )
//////////////////////////////////////////////////////////////////////////
//Purpose: Display the bonus score
//Input:   none
//Output: none
//////////////////////////////////////////////////////////////////////////
{

	Def.BonusType nBonus;

	// Grades the aiming time: under 1.0 s gives three, 1.0 to 1.5 s gives two, under 2.0 s gives
	// one, and anything longer gives none; for example, 1.2 s gives TWO_BONUS_TYPE.
	if ( m_rTime < 1.0 )
	{
		nBonus = Def.BonusType.THREE_BONUS_TYPE;
	}
	else if (  1.0f <= m_rTime && m_rTime <= 1.5f  )
	{
		nBonus = Def.BonusType.TWO_BONUS_TYPE;
	}
	else if ( m_rTime < 2.0 )	
	{
		nBonus = Def.BonusType.ONE_BONUS_TYPE;
	}
	else
	{			
		nBonus = Def.BonusType.NON_BONUS_TYPE;	
	}

	if (nBonus != Def.BonusType.NON_BONUS_TYPE)
	{
		this.removeChild(bonusSprite, true);

		// The image is chosen by the enum ordinal, so reordering Def.BonusType changes which
		// picture is shown.
		final String strBonusName = String.format("score/bonus0%d", nBonus.ordinal());
		bonusSprite = CCSprite.sprite(Tool.backimageNameForName(strBonusName));
		bonusSprite.setTag(BackGround3SpriteTag.BONUS_Background3.ordinal());	
		bonusSprite.setPosition(384.0f*G.rPX, 450.0f*G.rPY);
		addChild(bonusSprite, BackGround3SpriteTag.BONUS_Background3.ordinal());

		// bonusAction animates the badge until the next initGame unschedules it and removes the
		// sprite.
		this.schedule("bonusAction", 0.03f);
	}
}

public void checkMonsterSuccessSound ()
{
}

public void checkMonsterFailSound ()
{
}

public void bonusAction ( float time )
//////////////////////////////////////////////////////////////////////////
//Purpose: Display the bonus score animation
//Input: none
//Output: none
//////////////////////////////////////////////////////////////////////////
{
	final CGPoint pt = bonusSprite.getPosition();
	
	// Each 0.03 s tick lifts the badge 7 px and shrinks it by 3 percent; after 30 ticks (about 0.9
	// s) it has risen 210 px and is at about 0.40 of its size.
	pt.y += 7;
	bonusSprite.setScaleX(bonusSprite.getScaleX() * 0.97f);
	bonusSprite.setScaleY(bonusSprite.getScaleY() * 0.97f);
	bonusSprite.setPosition(pt);
}

// touch event

@Override
public boolean ccTouchesBegan ( MotionEvent event )
/////////////////////////////////////////////////////////////////
// Purpose: remember the start point when the touch hits the object
////////////////////////////////////////////////////////////////
{	
	// Converts the Android view point (origin at top-left) to GL coordinates (origin at
	// bottom-left) so that it can be compared with m_compareRect. Only touches starting on the
	// resting object arm a throw, but the event is always consumed.
	final CGPoint convertedPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
	if ( CGRect.containsPoint(m_compareRect, convertedPoint) )
	{
		m_startPt = convertedPoint;
		m_fTouchDown = true;		

	}
							
	return true;
}



/**
 * Turns an armed touch into a throw. Releases while the object is already moving, taps without
 * motion, downward drags and angles refused by the tracker all disarm or ignore the touch.
 */
@Override
public boolean ccTouchesEnded ( MotionEvent event )
/////////////////////////////////////////////////////////////////
// Purpose: throw the object toward the end point of the touch
////////////////////////////////////////////////////////////////
{
	final CGPoint convertedPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
	if ( m_fTouchDown && !m_fMove )
	{	
		m_endPt =  convertedPoint;
		// A tap with no movement throws nothing and disarms the touch.
		if ( CGPoint.equalToPoint(m_startPt, m_endPt) )
		{
			m_fMove = false;
			m_fTouchDown = false;
			return true;
		}
		
		// Stores the angle in m_rAlpha, which SetThrowAngle and dispArrow then read.
		boolean fSuccess = calcAlpha();
		if ( !fSuccess )
		{
			m_fTouchDown = false;
			return false;
		}
		else
		{
			// A return value of 0 from the tracker refuses the angle and disarms the touch.
			if ( G.g_Tracker.SetThrowAngle(m_rAlpha) == 0 )
			{
				m_fTouchDown = false;
				return false;
			}
		}
		
		m_fMove = true;
		// Freezing the timer here fixes the aiming time that checkBonus grades after the flight.
		this.unschedule("timerAction");
		dispArrow();
		// moveAction now advances the scripted rise at the ball animation rate.
		this.schedule("moveAction", Def.BALL_ANIMATION_INTERVAL);
		
		return true;
	}

	return false;
}


public void onMenu()
{


    // Writes the score back to slot 2 and saves it before leaving, so the values survive the scene
    // change.
    G.g_pLevelInfo[2].nScore = m_nScore;
    G.g_pLevelInfo[2].nBestScore = m_nBest;
    G.saveHistory();

	this.releaseLoad ();
	
	CCScene scene = CCScene.node();
	scene.addChild(new MenuScene(), 1);		
	// Replaces this scene with a fresh MenuScene via a 0.3 s fade; this layer's onExit then clears
	// the world and the caches.
	CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.3f, scene));

}






//////// +++++++++++++++++++++++ Box 2D Physics ++++++++++++++++++++++++++++
public void deleteThrowObj()
{
    // Removes only bodies tagged THROWOBJ, leaving the ground and monster outline in place for the
    // next round. Bodies without user data are skipped.
    Iterator<Body> allbody = G.world.getBodies();
    
	while(allbody.hasNext())
	{
		Body b = allbody.next();
		if (b.getUserData() != null)
		{
			SI myActor = (SI) b.getUserData();
			if ( myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG )
				G.world.destroyBody(b);
		}
	}
}


public void addBoundaryPhysics()
{
	// #1 add bottom for box2d
	BodyDef groundBodyDef1 = new BodyDef();
	// Builds the ground as three chained static segments in design pixels divided by G.PTM_RATIO:
	// a flat one at y 494 from far left to x 451, a slope up to (547, 591), and a flat one at 591
	// to the far right. All three carry BOTTOM_GROUND_TAG.
	groundBodyDef1.type = BodyDef.BodyType.StaticBody;
	groundBodyDef1.position.set(0, 0);
	

	SI info1 = new SI();
	info1.initSpriteInfo(Def.PhysicsTag.BOTTOM_GROUND_TAG);
	Body groundBody1 = G.world.createBody(groundBodyDef1);
	groundBody1.setUserData(info1);


	PolygonShape groundBox = new PolygonShape();		

	// The outer ends use ±5000 without rPX scaling so that the ground stretches far past either
	// edge on any screen.
	final
	Vector2	ver_0[] = {new Vector2(-5000.0f / G.PTM_RATIO, 494*G.rPY / G.PTM_RATIO ),	
			          	   new Vector2(451*G.rPX / G.PTM_RATIO, 494*G.rPY / G.PTM_RATIO )};
	
	groundBox.set(ver_0);
	groundBody1.createFixture(groundBox, 0.0f);


	//slope of bottom for box2d
	BodyDef groundBodyDef2 = new BodyDef();
	groundBodyDef2.type = BodyDef.BodyType.StaticBody;
	groundBodyDef2.position.set(0, 0);
	
	
	SI info2 = new SI();
	info2.initSpriteInfo(Def.PhysicsTag.BOTTOM_GROUND_TAG);
	Body groundBody2 = G.world.createBody(groundBodyDef2);
	groundBody2.setUserData(info2);

	PolygonShape groundBox2 = new PolygonShape();

	final	
	Vector2	ver_1[] = {new Vector2(451*G.rPX / G.PTM_RATIO, 494*G.rPY / G.PTM_RATIO ),	
			          	   new Vector2(547*G.rPX / G.PTM_RATIO, 591*G.rPY / G.PTM_RATIO )};
	

	groundBox2.set(ver_1);
	groundBody2.createFixture(groundBox2, 0.0f);		

	
	BodyDef groundBodyDef3 = new BodyDef();
	groundBodyDef3.type = BodyDef.BodyType.StaticBody;
	groundBodyDef3.position.set(0, 0);
	

	SI info3 = new SI();
	info3.initSpriteInfo(Def.PhysicsTag.BOTTOM_GROUND_TAG);
	Body groundBody3 = G.world.createBody(groundBodyDef3);
	groundBody3.setUserData(info3);


	PolygonShape groundBox3 = new PolygonShape();		
	final
	Vector2	ver_2[] = {new Vector2(547*G.rPX / G.PTM_RATIO, 591*G.rPY / G.PTM_RATIO ),	
			          	   new Vector2(5000.0f / G.PTM_RATIO, 591*G.rPY / G.PTM_RATIO )};		          	   
	
	groundBox3.set(ver_2);
	groundBody3.createFixture(groundBox3, 0.0f);
	
}

public void setMonsterBoxBoundaries ( )
//////////////////////////////////////////////////////////////////////////
//Purpose:Set the monster boundary information
//Input:none
//Output: none
//////////////////////////////////////////////////////////////////////////	
{
	// Adds one static segment per outline piece of the monster, all with zero mass.
	for ( int nLoop = 0; nLoop < Def.MONSTER_BOXSPT_NUM; nLoop++ )
	{		
		BodyDef groundBodyDef1 = new BodyDef();
		groundBodyDef1.type = BodyDef.BodyType.StaticBody;
		groundBodyDef1.position.set(0, 0);			
		
		
		// Tags are taken as consecutive PhysicsTag values starting at MONSTER_BOX1_TAG, so those
		// constants must stay consecutive in that enum.
		final int Tag = Def.PhysicsTag.MONSTER_BOX1_TAG.ordinal() + nLoop;
		final SI info1 = new SI();
        info1.initSpriteInfo(Def.PhysicsTag.values()[Tag]);

		final Body groundBody1 = G.world.createBody(groundBodyDef1);		

		groundBody1.setUserData(info1);

		CGPoint pt1 = RM.returnPtsOfBox2d(nLoop, true);
		CGPoint pt2 = RM.returnPtsOfBox2d(nLoop, false);

		// Outline points are in monster-image units and are scaled with the monster so that the
		// physics outline matches the drawn size.
		pt1 = CGPoint.make(pt1.x * m_levelInfo.rMonsterScale, pt1.y * m_levelInfo.rMonsterScale);
		pt2 = CGPoint.make(pt2.x * m_levelInfo.rMonsterScale, pt2.y * m_levelInfo.rMonsterScale);

		// The image is treated as a square of side rWidth centred on the monster's screen
		// position; originPt is its lower-left corner.
		float rWidth = RM.returnMonsterWidth() * m_levelInfo.rMonsterScale;
		CGPoint originPt = CGPoint.make(384*G.rPX - rWidth / 2, m_nMonsterY*m_levelInfo.rMonsterScale - rWidth / 2);
		
		
		// Image Y runs downward, so it is flipped within the square; with rWidth 200, origin (284,
		// 790) and image point (50, 20), the vertex lands at (334, 970) before division by
		// G.PTM_RATIO.
		final Vector2 vec1 = new Vector2((pt1.x + originPt.x) / G.PTM_RATIO, (originPt.y + (rWidth - pt1.y)) / G.PTM_RATIO );			

		final Vector2 vec2 = new Vector2((pt2.x + originPt.x) / G.PTM_RATIO, (originPt.y + (rWidth - pt2.y)) / G.PTM_RATIO);

		final
		Vector2	vert[] = {	vec1,
						  	vec2	
											};					

		final PolygonShape groundBox1 = new PolygonShape();	
		groundBox1.set(vert);
		groundBody1.createFixture(groundBox1, 0.0f);				// zero mass
	}
}


/**
 * Runs once at the end of the scripted rise. It swaps in the current frame sprite, creates a
 * dynamic box body where the sprite was, turns the wind into sideways gravity and starts the
 * physics timer.
 */
public void addThrowObjectPhysics()
{
	
	SI info = new SI();
	info.initSpriteInfo(Def.PhysicsTag.THROWOBJ_TAG);
	
	// The position is captured before the sprite is removed and replaced, so the body starts where
	// the rise ended.
	final CGPoint pt = throwSprite.getPosition();

	removeChild(throwSprite, true);

	this.setBall(m_nObjIdx);
    this.addChild(throwSprite, BackGround3SpriteTag.STONE_ANI_Background3.ordinal());

    throwSprite.setScaleX(m_rScale);
    throwSprite.setScaleY(m_rScale);

	
	BodyDef bodyDef = new BodyDef();
	bodyDef.type = BodyDef.BodyType.DynamicBody; 
	bodyDef.position.set(pt.x / G.PTM_RATIO, pt.y / G.PTM_RATIO);
	final Body ballBody = G.world.createBody(bodyDef);
	ballBody.setUserData(info);	

	final 	FixtureDef	shapeDef = new FixtureDef();
			
	final PolygonShape shape = new PolygonShape ();
	
	float rWidth = throwSprite.getContentSize().width * m_rScale;
	float rHeight = throwSprite.getContentSize().height * m_rScale ;

	
	// setAsBox takes half-extents, so the sprite's scaled width and height in pixels are halved
	// and divided by G.PTM_RATIO.
	shape.setAsBox( rWidth / ( G.PTM_RATIO * 2 ),rHeight / ( G.PTM_RATIO * 2 ));

	shapeDef.shape = shape;
	shapeDef.density = 1.0f;
	shapeDef.friction = 1.0f;
	shapeDef.restitution = RESTITUTION_3;
	
	
	ballBody.createFixture (shapeDef);


	Vector2 gravity = new Vector2 ();
	// Wind acts as horizontal gravity: xGravityValue 1, strength 3.47 and direction -1 give -3.47
	// sideways.
	gravity.set (m_levelInfo.xGravityValue * m_rFan_A * m_nDirection, m_levelInfo.yGravityValue);
	G.world.setGravity (gravity);
	
	// From here update steps the world; moveAction keeps running but idles until a flag ends the
	// flight.
	this.schedule ("update", Def.BALL_ANIMATION_INTERVAL);
}


public void update ( float dt)
{
	// Caps the step at the scheduled interval so that a long frame cannot make the body jump
	// through the thin edges.
	if (dt > Def.BALL_ANIMATION_INTERVAL) 
		dt = Def.BALL_ANIMATION_INTERVAL;
	
	int velocityIterations = 8;
	int positionIterations = 1;
		
	// Uses eight velocity iterations and one position iteration per step.
	G.world.step(dt, velocityIterations, positionIterations);

	m_nFrameNum++;
	m_nBoxFrame++;
	// The object keeps spinning through its frames only while it has touched nothing.
	if ( !G.g_fBottomContact && !G.g_fMonsterContact && !G.g_fOtherBottomContact )
		calcObjIdx();

    Iterator<Body> allbody = G.world.getBodies();
	while( allbody.hasNext())
	{
		Body b = allbody.next();
		
		if (b.getUserData() != null)
		{
			SI myActor = (SI) b.getUserData();
			if ( myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG )		
			{
				// After ground contact the wind is removed and the sprite is left where it is,
				// because continue skips the sprite update below.
				if ( G.g_fBottomContact )
				{
					Vector2 gravity = new Vector2 ();
					gravity.set (0, m_levelInfo.yGravityValue);
					G.world.setGravity (gravity);
					continue;
				}
				else if ( G.g_fMonsterContact  || G.g_fOtherBottomContact   )
				{
					throwSprite.setPosition(b.getPosition().x * G.PTM_RATIO, b.getPosition().y * G.PTM_RATIO);
					throwSprite.setRotation(-1 * G.RADIAN * b.getAngle());						
					Vector2 gravity = new Vector2 ();
					gravity.set (0, m_levelInfo.yGravityValue);
					G.world.setGravity (gravity);					
				}					
				else
				{
					// In free flight the fixture is rebuilt each step with a smaller box, so the
					// collision size keeps matching the shrinking sprite.
					final ArrayList<Fixture> fix = b.getFixtureList();
					
					for ( int i = 0; i < fix.size(); i++ )
					{
						final Fixture fixture = fix.get(i);
						b.destroyFixture(fixture);
					}
					
			        FixtureDef	shapeDef = new FixtureDef();
			        PolygonShape shape = new PolygonShape ();
			        	        
					// Shrinks from the top scale to the last scale over 30 steps and then holds;
					// for example, 0.5 to 0.2 is 0.01 per step.
					m_rScale -= ( G.g_Tracker.GetTopScale() - G.g_Tracker.GetLastScale() ) / 30;
					if (m_rScale < G.g_Tracker.GetLastScale()) m_rScale = G.g_Tracker.GetLastScale();
					
					float rWidth = throwSprite.getContentSize().width * m_rScale;
					float rHeight = throwSprite.getContentSize().height * m_rScale;
					
					shape.setAsBox( rWidth / ( G.PTM_RATIO * 2 ), rHeight / ( G.PTM_RATIO * 2 ));
					
					shapeDef.shape = shape;
					shapeDef.density = 1.0f;
					shapeDef.friction = 1.0f;
					shapeDef.restitution = RESTITUTION_3;

					b.createFixture(shapeDef);						
					// Box2D copies the shape into the fixture, so the native shape can be freed
					// right after createFixture.
					shape.dispose();
					
				}


		        // The sprite is replaced with the current frame and placed at the body's position,
		        // converted back from meters to pixels.
		        removeChild(throwSprite, true);

			    this.setBall(m_nObjIdx);
			    
			    throwSprite.setScaleX(m_rScale);
			    throwSprite.setScaleY(m_rScale);

			    throwSprite.setPosition(b.getPosition().x * G.PTM_RATIO, b.getPosition().y * G.PTM_RATIO );
							
			    // In the physics phase the object is drawn behind the monster (14 under 16), with
			    // the arrow above both at 17.
			    this.addChild(throwSprite, BackGround3SpriteTag.MONSTER_ANI_Background3.ordinal());
		    	this.reorderChild(monsterSprite, BackGround3SpriteTag.STONE_ANI_Background3.ordinal());
		    	this.reorderChild(arrowSprite, BackGround3SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background3.ordinal());			
			}
		}
	}	
}

}
