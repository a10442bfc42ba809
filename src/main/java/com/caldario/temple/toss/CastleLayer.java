/*
 * Runs one playable screen of a throwing game as a cocos2d layer, with a Box2D world and round
 * flags held in the shared G state. initLoad builds the scenery, looping animations, labels and
 * static edge bodies for the ground and around the monster, then calls initGame to start a round
 * with a random wind, a scrolling sky, a running timer and the idle monster. A swipe that starts
 * on the object and ends above it sets the throw angle. moveAction then replays tracker positions
 * frame by frame until Track.UP_FRAME_NUM, after which addThrowObjectPhysics hands the object to
 * Box2D and update steps the world. When the contact or success flags in G end the flight,
 * moveAction waits out the stop frames, scores, shows a bonus, and either plays the monster's
 * throw animation or calls initGame again.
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
 * The layer owns every sprite and label on the screen and all per-round state. Its scheduled
 * selectors (fanAction, timerAction, moveAction, update, bonusAction, monsterSpecialAction) are
 * found by method name, so renaming any of these methods stops that step without a compile error.
 */
public class CastleLayer extends CCLayer
{
	/**
	 * Current wind direction. initLoad sets it to FAN_NON_DIR before the first setFanDir, and
	 * setFanDir compares the new random pick with it to decide whether the flag sprite must be
	 * rebuilt.
	 */
	public Def.FanDir m_nFanDir;
	/**
	 * Armed by ccTouchesBegan when a touch lands inside m_compareRect; ccTouchesEnded only
	 * launches a throw while this is set.
	 */
	public boolean m_fTouchDown;		
	/**
	 * True from a successful launch until initGame, and it blocks a second launch. While it is
	 * false, moveAction's flight branch does nothing.
	 */
	public boolean m_fMove;					
	/**
	 * Set when the scripted track reaches Track.UP_FRAME_NUM. From then on moveAction's flight
	 * branch returns at once and update drives the object through Box2D.
	 */
	public boolean m_fUpFrame;				
	/**
	 * Tick counter shared by moveAction during the scripted part and by update during the physics
	 * part. calcObjIdx reads it to advance the animation frame.
	 */
	public int m_nFrameNum;			
	/**
	 * Counts moveAction ticks after the flight has ended. The throw is resolved when it equals
	 * Track.STOP_FRAME_NUM, so it must be reset to 0 each round, which initGame does.
	 */
	public int m_nStopFrame;
	/**
	 * -1 when the wind blows left and +1 otherwise. It gives the sign of the sideways gravity in
	 * addThrowObjectPhysics and the direction passed to SetWindSpeed.
	 */
	public int m_nDirection;
	/**
	 * Current scale of the throw sprite. It starts at the tracker's initial scale, shrinks toward
	 * the top scale during the scripted frames, then shrinks toward the last scale in update.
	 */
	public float m_rScale;
	/**
	 * Throw angle in radians from calcAlpha. Because calcAlpha rejects swipes that do not end
	 * above the object, an accepted angle lies strictly between 0 and π.
	 */
	public float m_rAlpha;
	/**
	 * Start position of the throw object in layer coordinates. The Y value is flipped from the
	 * level's top-based value in initLoad.
	 */
	public float m_rInitObjX;			
	public float m_rInitObjY;
	public int m_nScore;
	public int m_nBest;
	public CGPoint m_startPt;
	public CGPoint m_endPt;
	public CGPoint m_bestPt;
	public CGPoint m_scorePt;
	/**
	 * Touch hit box around the object's start position, sized from its scaled content. It is fixed
	 * in initLoad and never moves with the object.
	 */
	public CGRect m_compareRect;
	public Track.LevelInformation m_levelInfo;
	/**
	 * Home position of the direction arrow. initGame puts the arrow back here, and dispArrow uses
	 * its height as the radius for placing the arrow.
	 */
	public CGPoint m_arrowPt;
	public boolean m_fEngineState;
	/**
	 * Animation frame of the throw object passed to setBall. It is advanced every third tick and
	 * wraps at Track.IPHONE_ROUND_LIMIT.
	 */
	public int m_nObjIdx;
	
	/**
	 * Wind strength from setFanV, between 0.01 and 5.99. It sets the sky scroll speed, the score
	 * step in calcScore and the sideways gravity once physics takes over.
	 */
	public float m_rFan_A;			
	/**
	 * Seconds since the round began. timerAction stops adding to it when a throw is launched, so
	 * checkBonus sees the time taken to release.
	 */
	public float m_rTime;			
		
	public CCSprite flagSprite;
	public CCAnimate flagAnimate;
	public CCSprite maskMonsterSprite;
	public CCSprite monsterSprite;
	/**
	 * Tick counter for monsterSpecialAction. After 8 ticks the special animation is treated as
	 * finished.
	 */
	public int m_nMonsterIdx;
	/**
	 * Set once the idle monster sprite exists, so dispMonster only re-layers it instead of
	 * rebuilding it. monsterSpecialAction clears it so the next initGame recreates the idle
	 * monster.
	 */
	public boolean m_fInitMonsterLoad;
	
	public CCSprite windArrow;
	public CCSprite skySprite1;
	public CCSprite skySprite2;
	public CCSprite skySprite3;
	
	public CCSprite bonusSprite;		
	/**
	 * Physics ticks counted by update. Once it reaches 100 while G.g_fMonsterContact is set,
	 * moveAction resolves the throw without waiting for the stop frames.
	 */
	public int m_nBoxFrame;
	
	public CCLabel windValue;
	public CCLabel bestValue;
	public CCLabel scoreValue;
	public CCSprite arrowSprite;
	public CCLabel timerValue;
	public CCSprite throwSprite;
	/**
	 * Consecutive successful throws. calcScore increments it, and a miss in moveAction resets it
	 * to 0.
	 */
	public int m_nStraightTimes;
	/**
	 * Ground line height in design units, multiplied by G.rPY. It places the Box2D ground edge and
	 * pins the sprite's Y after a bottom contact.
	 */
	public float WORLD_INIT_Y = 125.0f;
	public float RESTITUTION = 0.45f;
	/**
	 * Seeded from the clock, so the wind direction and strength differ between runs.
	 */
	public Random mRandom;
	/**
	 * Idle and throw animations of the monster. They are built once in initLoad with 0.1 s per
	 * frame and reused by dispMonster.
	 */
	public CCAnimate monNorAni;
	public CCAnimate monSpAni;
	public float BACKGROUND1_DELAY_TIME = 0.2f;
	public MyListener m_pContactListener;
	
public CastleLayer()
{
	// Sets MonsterToss.m_nBlockInterstitial to 1 and hides the banner before the screen is built.
	mRandom = new Random( System.currentTimeMillis() );
	MonsterToss.m_nBlockInterstitial = 1;
	Com.g_Activity.hideBanner();
	
	// Builds the whole screen and starts the first round through initGame.
	initLoad();
}

/**
 * Each ordinal is used both as a node tag and as a z-order, so later constants draw above earlier
 * ones. Reordering the constants changes the layering, and update relies on MONSTER_ANI being
 * below STONE_ANI so that swapping them puts the object behind the monster.
 */
public enum BackGround1SpriteTag
{
	SKY_ANI1_Background1,
	SKY_ANI2_Background1,
	SKY_ANI3_Background1,
	BACK_Background1,
	MONSTER_SHADOW_Background1,
	OBJECT_THROW_SHADOW_Background1,
	WIND_ANI_Background1,
	WIND_VALUE_Background1,
	BACK_OVERWRITE_Background1,			
	FLAG_ANI_Background1,
	TREE_ANI_Background1,
	MASK_MONSTER_Background1,
	MONSTER_ANI_Background1,			
	ARROW_DIRECTION_Background1,		
	STONE_ANI_Background1,							
	ARROW_DIRECTION_OVERWIRTE_Background1,
	SCORE_Background1,
	LEVEL_LABEL_Background1,
	TIMER_Background1,
	SCOREVALUE_Background1,
	BESTVALUE_Background1,
	BONUS_Background1,
	MENU_Background1
};
    
@Override
public void onExit() 
{	
	// Destroys every Box2D body and first removes its SI user data from any parent. The cast has
	// no null check, which holds because each body this class creates gets an SI.
	Iterator<Body> allbody = G.world.getBodies();
	while (allbody.hasNext()) 
	{
		Body b = allbody.next();
		SI info = (SI) b.getUserData();
		info.removeFromParentAndCleanup(true);		
		G.world.destroyBody(b);
	}
	// After the bodies are gone, the layer's children are cleared and the cached sprite frames and
	// unused textures are purged before the base class exits.
	this.removeAllChildren(true);
	
	CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
	CCTextureCache.sharedTextureCache().removeUnusedTextures();
	super.onExit();	
}		

void initLoad()
{			
	// Score and best come from slot 0 of the saved level table; onMenu writes them back to the
	// same slot.
	m_nScore = G.g_pLevelInfo[0].nScore;
	m_nBest = G.g_pLevelInfo[0].nBestScore;
	
	G.g_Tracker.SetLevel( 0 );
	m_levelInfo = G.g_Tracker.GetLevelInfo();
	
	m_nFanDir = Def.FanDir.FAN_NON_DIR;
	m_rInitObjX = m_levelInfo.nPaperInitX;
	// The level's Y is measured from the top, and cocos2d measures from the bottom, so it is
	// subtracted from the screen height.
	m_rInitObjY = G.rheight - m_levelInfo.nPaperInitY;
	
	setIsTouchEnabled( true );
	
	CCSprite backSprite =  CCSprite.sprite(Tool.backimageNameForName("bg01/bg01"));
	backSprite.setTag( BackGround1SpriteTag.BACK_Background1.ordinal() );
	backSprite.setScaleX( G.rX );
	backSprite.setScaleY( G.rY );
	backSprite.setPosition( G.rwidth / 2.0f, G.rheight / 2.0f );
	addChild( backSprite, BackGround1SpriteTag.BACK_Background1.ordinal() );			
	CCSprite overwriteSprite =  CCSprite.sprite(Tool.backimageNameForName("bg01/bg-overwrite"));
	overwriteSprite.setScaleX( G.rX );
	overwriteSprite.setScaleY( G.rY );
	int nHeight = ( int )( overwriteSprite.getContentSize().height * G.rY );
	overwriteSprite.setTag( BackGround1SpriteTag.BACK_OVERWRITE_Background1.ordinal() );
	// The overwrite image is centre-anchored, so a Y of half its scaled height puts its bottom
	// edge on the screen bottom.
	overwriteSprite.setPosition( G.rwidth / 2.0f, nHeight / 2.0f );
	addChild( overwriteSprite, BackGround1SpriteTag.BACK_OVERWRITE_Background1.ordinal() );
				
	// Loads nine frames, flag0000 through flag0008, into one animation. flagAnimate is kept in a
	// field because setFanDir restarts it on each new flag sprite.
	ArrayList<CCSpriteFrame> flagArray = new ArrayList<CCSpriteFrame>();
	int num = 0;
	for( num = 0; num < 9; num++ )
	{
		String strName = String.format( "bg01/flag000%d", num );				
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
		CCSpriteFrame frame = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getContentSize().width, texture.getContentSize().height), CGPoint.make(0, 0));
		flagArray.add(frame) ;	
	}		
	CCAnimation animation = CCAnimation.animation( null, BACKGROUND1_DELAY_TIME, flagArray );
	flagAnimate = CCAnimate.action( animation, true );
	// The frame list is cleared and reused for each of the following animations.
	flagArray.clear();
	
	flagSprite =  CCSprite.sprite(Tool.backimageNameForName("bg01/flag0000"));
	flagSprite.setTag( BackGround1SpriteTag.FLAG_ANI_Background1.ordinal() );
	flagSprite.setScaleX( G.rX );
	flagSprite.setScaleY( G.rY );
	flagSprite.setAnchorPoint( 1.0f, 0.0f );
	flagSprite.setPosition( 138.0f * G.rX, 309.0f * G.rY );
	addChild( flagSprite, BackGround1SpriteTag.FLAG_ANI_Background1.ordinal() );
	
	arrowSprite =  CCSprite.sprite(Tool.backimageNameForName("score/arrow_t"));
	arrowSprite.setTag( BackGround1SpriteTag.ARROW_DIRECTION_Background1.ordinal() );
	arrowSprite.setScaleX( G.rX );
	arrowSprite.setScaleY( G.rY );
	arrowSprite.setPosition( G.rwidth / 2.0f, 250.0f * G.rPY );
	addChild( arrowSprite, BackGround1SpriteTag.ARROW_DIRECTION_Background1.ordinal() );
	m_arrowPt = arrowSprite.getPosition();
	
	// Same loading pattern for the tree, which loops forever from here on.
	for( num = 0; num < 9; num++ )
	{
		String strName = String.format( "bg01/tree000%d", num );				
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
		CCSpriteFrame frame = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getContentSize().width, texture.getContentSize().height), CGPoint.make(0, 0));
		flagArray.add(frame) ;	
	}		
	animation = CCAnimation.animation( null, BACKGROUND1_DELAY_TIME, flagArray );
	CCAnimate treeAnimate = CCAnimate.action( animation, true );
	flagArray.clear();
	
	CCSprite treeSprite =  CCSprite.sprite(Tool.backimageNameForName("bg01/tree0000"));
	treeSprite.setTag( BackGround1SpriteTag.FLAG_ANI_Background1.ordinal() );
	treeSprite.setAnchorPoint( 1.0f, 1.0f );
	treeSprite.setScaleX( G.rX );
	treeSprite.setScaleY( G.rY );
	treeSprite.setPosition( G.rwidth + 5.0f, G.rheight + 5.0f );
	addChild( treeSprite, BackGround1SpriteTag.TREE_ANI_Background1.ordinal() );
	CCTextureCache.sharedTextureCache().removeTexture( treeSprite.getTexture() );
	treeSprite.runAction( CCRepeatForever.action( treeAnimate ) );				
	
	for( num = 0; num < 9; num++ )
	{
		// Nine idle frames (normal_000 to normal_008) and then eight throw frames, each shown for
		// 0.1 s. The eight throw frames last 0.8 s, which matches the eight 0.1 s ticks
		// monsterSpecialAction waits.
		String strName = String.format( "monster/monster01_normal_00%d", num );				
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
		CCSpriteFrame frame = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getContentSize().width, texture.getContentSize().height), CGPoint.make(0, 0));
		flagArray.add(frame) ;	
	}		
	animation = CCAnimation.animation( null, 0.1f, flagArray );
	monNorAni = CCAnimate.action( animation, true );
	flagArray.clear();
	
	for( num = 0; num < 8; num++ )
	{
		String strName = String.format( "monster/monster01_throw_00%d", num );				
		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
		CCSpriteFrame frame = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getContentSize().width, texture.getContentSize().height), CGPoint.make(0, 0));
		flagArray.add(frame) ;	
	}		
	animation = CCAnimation.animation( null, 0.1f, flagArray );
	monSpAni = CCAnimate.action( animation, true );
	flagArray.clear();
		
	// Anchored at its top-left corner at 1024 design units high, so the score bar hugs the top
	// edge.
	CCSprite scoreSprite =  CCSprite.sprite(Tool.backimageNameForName("score/score_back"));
	scoreSprite.setTag( BackGround1SpriteTag.FLAG_ANI_Background1.ordinal() );
	scoreSprite.setAnchorPoint( 0.0f, 1.0f );
	scoreSprite.setScaleX( G.rX );
	scoreSprite.setScaleY( G.rY );
	scoreSprite.setPosition( 0.0f, 1024.0f * G.rPY );
	addChild( scoreSprite, BackGround1SpriteTag.SCORE_Background1.ordinal() );
	
	windArrow =  CCSprite.sprite(Tool.backimageNameForName("score/arrow_l"));
	windArrow.setTag( BackGround1SpriteTag.FLAG_ANI_Background1.ordinal() );
	windArrow.setPosition( 384.0f * G.rPX, 500.0f * G.rPY );
	addChild( windArrow, BackGround1SpriteTag.WIND_ANI_Background1.ordinal() );
	
	// Initial object sprite at the start position, scaled to the tracker's initial scale. initGame
	// replaces it each round.
	throwSprite = RM.returnObjSprite( Def.ThrowObj.STONE_OBJ_TYPE.ordinal() );
	throwSprite.setTag( BackGround1SpriteTag.STONE_ANI_Background1.ordinal() );
	throwSprite.setPosition( m_rInitObjX, m_rInitObjY );
	addChild( throwSprite, BackGround1SpriteTag.STONE_ANI_Background1.ordinal() );
	
	throwSprite.setScale( G.g_Tracker.GetInitScale() );
	int nWidth = ( int )( throwSprite.getContentSize().width * G.g_Tracker.GetInitScale() );
	nHeight = ( int )( throwSprite.getContentSize().height * G.g_Tracker.GetInitScale() );	
	
	// The hit box is the scaled sprite centred on the start point. For example, a 64x64 sprite at
	// scale 0.5 gives a 32x32 box whose corner is 16 px left of and below the start point.
	m_compareRect = CGRect.make( m_rInitObjX - nWidth / 2.0f, m_rInitObjY - nHeight / 2.0f,
								nWidth, nHeight );
    	
	skySprite1 =  CCSprite.sprite(Tool.backimageNameForName("bg01/sky01"));
	skySprite1.setTag( BackGround1SpriteTag.SKY_ANI1_Background1.ordinal() );
	skySprite1.setAnchorPoint( 0.0f, 1.0f );
	skySprite1.setScaleX( G.rX );
	skySprite1.setScaleY( G.rY );
	addChild( skySprite1, BackGround1SpriteTag.SKY_ANI1_Background1.ordinal() );
	
	skySprite2 =  CCSprite.sprite(Tool.backimageNameForName("bg01/sky02"));
	skySprite2.setTag( BackGround1SpriteTag.SKY_ANI2_Background1.ordinal() );
	skySprite2.setAnchorPoint( 0.0f, 1.0f );
	skySprite2.setScaleX( G.rX );
	skySprite2.setScaleY( G.rY );
	addChild( skySprite2, BackGround1SpriteTag.SKY_ANI2_Background1.ordinal() );
	
	skySprite3 =  CCSprite.sprite(Tool.backimageNameForName("bg01/sky03"));
	skySprite3.setTag( BackGround1SpriteTag.SKY_ANI3_Background1.ordinal() );
	skySprite3.setAnchorPoint( 0.0f, 1.0f );
	skySprite3.setScaleX( G.rX );
	skySprite3.setScaleY( G.rY );
	addChild( skySprite3, BackGround1SpriteTag.SKY_ANI3_Background1.ordinal() );
		
	// The three sky tiles sit side by side at -w+2, 0 and w-2, overlapping by 2 px so no seam
	// shows. fanAction keeps this spacing as it scrolls and wraps them.
	int nSkyWidth = ( int )( skySprite1.getContentSize().width * G.rX );	
	skySprite1.setPosition( -nSkyWidth + 2, 1024.0f * G.rPY );
	skySprite2.setPosition( 0.0f, 1024.0f * G.rPY );
	skySprite3.setPosition( nSkyWidth - 2, 1024.0f * G.rPY );
	
	CCSprite monsterShadowSprite =  CCSprite.sprite(Tool.backimageNameForName("score/monster_shadow"));
	monsterShadowSprite.setTag( BackGround1SpriteTag.MONSTER_SHADOW_Background1.ordinal() );
	monsterShadowSprite.setScaleX( G.rX );
	monsterShadowSprite.setScaleY( G.rY );
	monsterShadowSprite.setPosition( 384.0f * G.rPX, 162.0f * G.rPY );
	addChild( monsterShadowSprite, BackGround1SpriteTag.MONSTER_SHADOW_Background1.ordinal() );
	
	maskMonsterSprite =  CCSprite.sprite(Tool.backimageNameForName("monster/monster01_mask"));
	maskMonsterSprite.setTag( BackGround1SpriteTag.FLAG_ANI_Background1.ordinal() );
	// The mask uses the same scale and position as the monster sprite built in dispMonster, so the
	// two line up. It is hidden only during the monster's throw animation.
	maskMonsterSprite.setScale( m_levelInfo.rMonsterScale * G.rX ); 						
	maskMonsterSprite.setPosition( 384.0f * G.rPX, 290.0f * G.rPY );
	addChild( maskMonsterSprite, BackGround1SpriteTag.MASK_MONSTER_Background1.ordinal() );	
		
	CCLabel levelLabel = CCLabel.makeLabel( "Level:1", "score/fawn.ttf", 18 );
	levelLabel.setScaleX( G.rX );
	levelLabel.setScaleY( G.rY );
	levelLabel.setColor( new ccColor3B( 255, 255, 255 ) );
	levelLabel.setPosition( 100.0f * G.rPX - 20.0f * G.rPX, 989.0f * G.rPY );			
	addChild( levelLabel, BackGround1SpriteTag.LEVEL_LABEL_Background1.ordinal() );
	
	// The placeholder text is replaced by dispWindValue on every round.
	windValue = CCLabel.makeLabel( "Level:1", "score/fawn.ttf", 15 );
	windValue.setScaleX( G.rX );
	windValue.setScaleY( G.rY );
	addChild( windValue, BackGround1SpriteTag.WIND_VALUE_Background1.ordinal() );	
	windValue.setPosition( 384.0f * G.rPX, 523.0f * G.rPY );	
	
	CCLabel menuLabel = CCLabel.makeLabel( "Menu", "score/fawn.ttf", 18 );
	menuLabel.setScaleX( G.rX );
	menuLabel.setScaleY( G.rY );
	menuLabel.setColor( new ccColor3B( 255, 255, 0 ) );
	// The button calls onMenu by name through reflection.
	CCMenuItemLabel btnMenu = CCMenuItemLabel.item( menuLabel, this, "onMenu" );
	btnMenu.setScaleX( G.rX );
	btnMenu.setScaleY( G.rY );
	btnMenu.setPosition( 725.0f * G.rPX - 20.0f * G.rPX, 989.0f * G.rPY );
    CCMenu menu = CCMenu.menu( btnMenu );
    menu.setPosition( 0.0f, 0.0f );	        		    	
    addChild( menu,  BackGround1SpriteTag.MENU_Background1.ordinal() );
	
	bestValue = CCLabel.makeLabel( "1.12", "score/fawn.ttf", 18 );
	bestValue.setScaleX( G.rX );
	bestValue.setScaleY( G.rY );
	addChild( bestValue, BackGround1SpriteTag.BESTVALUE_Background1.ordinal() );
	bestValue.setPosition( 250.0f * G.rPX - 20.0f * G.rPX, 989.0f * G.rPY );
	bestValue.setString( String.format( "Best %d", m_nBest ) );
	bestValue.setColor( new ccColor3B( 255, 255, 0 ) );
	
	scoreValue = CCLabel.makeLabel( "1.12", "score/fawn.ttf", 18 );
	scoreValue.setScaleX( G.rX );
	scoreValue.setScaleY( G.rY );
	addChild( scoreValue, BackGround1SpriteTag.SCOREVALUE_Background1.ordinal() );
	scoreValue.setPosition( 570.0f * G.rPX - 20.0f * G.rPX, 989.0f * G.rPY );
	scoreValue.setString( String.format( "Score %d", m_nScore ) );
	
	// Where the flying labels in updateScore and updateBest end their move, so the temporary label
	// lands on the permanent one.
	m_bestPt = bestValue.getPosition();
	m_scorePt = scoreValue.getPosition();			
	
	m_rTime = 0.0f;
	timerValue = CCLabel.makeLabel( "1.12", "score/fawn.ttf", 14 );
	timerValue.setScaleX( G.rX );
	timerValue.setScaleY( G.rY );
	addChild( timerValue, BackGround1SpriteTag.TIMER_Background1.ordinal() );
	timerValue.setColor( new ccColor3B( 0, 0, 0 ) );
	timerValue.setPosition( 395.0f * G.rPX, 985.0f * G.rPY );
	timerValue.setString( String.format( "%.1f", m_rTime ) );	
				
	m_fInitMonsterLoad = false;
	m_nStraightTimes = 0;
	
	// Contacts are reported through MyListener. Continuous physics keeps the fast object from
	// passing through the thin edge bodies.
	m_pContactListener = new MyListener();
	G.world.setContactListener( m_pContactListener );
	G.world.setContinuousPhysics( true );
		
	// The static ground and monster edges are created once per screen. Only throw bodies are
	// removed between rounds.
	addBoundaryPhysics();
	setMonsterBoxBoundaries();		
				
	initGame();
}

public void releaseLoad()
{
	// Called before leaving the screen. It stops the shared flag animation and every scheduled
	// selector so nothing fires on the old layer during the transition.
	if( flagAnimate != null )
	{
		flagAnimate.stop();
		flagAnimate = null;
	}				
	
	unscheduleAllSelectors();
}

public void initGame()
{		
	// Unschedules every round selector first, because setFanV, dispTimer and checkBonus schedule
	// them again. Without this a replayed round would start duplicate timers.
	unschedule( "fanAction" );
	unschedule( "timerAction" );	
	unschedule( "moveAction" );
	unschedule( "bonusAction" );
	unschedule( "update" );
			
	G.g_fThrowSuccess = false;	
	// The direction must be chosen before m_nDirection is derived below. setFanV also restarts the
	// sky scrolling.
	setFanDir();
	setFanV();											
	// Removes any throw body left by the previous round; the ground and monster edges stay.
	deleteThrowObj();					
	dispTimer();				
	dispMonster();					
	
	// For example, a left wind gives -1, and the tracker receives -1 with the current strength,
	// such as 3.47.
	m_nDirection = ( m_nFanDir == Def.FanDir.FAN_DIR_LEFT ) ? -1 : 1;
	G.g_Tracker.SetWindSpeed( m_nDirection, m_rFan_A );
	
	m_fTouchDown = false;			
	
	m_fUpFrame = false;
	
	m_fEngineState = false;
	
	m_nMonsterIdx = 0;
	m_nObjIdx = 0;
	m_nFrameNum = 0;			
	m_nStopFrame = 0;
	m_nBoxFrame = 0;
	
	G.m_nCenterX = 0;
	G.m_nCenterY = 0;
	
	m_rScale = G.g_Tracker.GetInitScale();
	
	G.g_fBottomContact = false;
	G.g_fMonsterContact = false;			
	
	maskMonsterSprite.setVisible( true );
	
	removeChild( bonusSprite, true );
	
	// During flight the object sprite is swapped for animation frames, so a fresh start-frame
	// sprite is built at the start position.
	removeChild( throwSprite, true );
			
	throwSprite = RM.returnObjSprite( Def.ThrowObj.STONE_OBJ_TYPE.ordinal() );
	throwSprite.setTag( BackGround1SpriteTag.STONE_ANI_Background1.ordinal() );
	throwSprite.setPosition( m_rInitObjX, m_rInitObjY );
	addChild( throwSprite, BackGround1SpriteTag.STONE_ANI_Background1.ordinal() );
	
	
	// Turns the arrow back to straight up, puts it back on its own layer (update may have raised
	// it) and returns it to its home point.
	CCAction actionTo = CCRotateTo.action( Def.FAN_ANIMATION_INTERVAL, 0 );
	arrowSprite.runAction( actionTo );
	reorderChild( arrowSprite, BackGround1SpriteTag.ARROW_DIRECTION_Background1.ordinal() );
	arrowSprite.setPosition( m_arrowPt );
	
	m_fMove = false;			
	m_fTouchDown = false;			
}

public void setFanDir()
{
	// Picks 0 or 1 and compares it with FAN_DIR_LEFT's ordinal. The flag sprite is rebuilt only
	// when the pick differs from the current direction; otherwise the running flag animation
	// continues.
	int nTemp = mRandom.nextInt( 2 );
	if( nTemp == Def.FanDir.FAN_DIR_LEFT.ordinal() )
	{		
		if( nTemp != m_nFanDir.ordinal() )
		{
			removeChild( flagSprite, true );
			CCTextureCache.sharedTextureCache().removeUnusedTextures();
			flagSprite =  CCSprite.sprite(Tool.backimageNameForName("bg01/flag0000"));
			flagSprite.setTag( BackGround1SpriteTag.FLAG_ANI_Background1.ordinal() );
			flagSprite.setAnchorPoint( 1.0f, 0.0f );
			addChild( flagSprite, BackGround1SpriteTag.FLAG_ANI_Background1.ordinal() );
			flagSprite.setScaleX( G.rX );
			flagSprite.setScaleY( G.rY );
			// Left wind shows the flag unmirrored at X 139.
			flagSprite.setPosition( 139.0f * G.rX, G.rY * 309.0f );				
			flagSprite.stopAllActions();
			flagSprite.runAction( CCRepeatForever.action( flagAnimate ) );
		}
		
		m_nFanDir = Def.FanDir.FAN_DIR_LEFT;
		
		CCAction actionTo = CCRotateTo.action( Def.FAN_ANIMATION_INTERVAL, 0 );
		windArrow.runAction( actionTo );
	}
	else
	{						
		if( nTemp != m_nFanDir.ordinal() )
		{
			removeChild( flagSprite, true );
			CCTextureCache.sharedTextureCache().removeUnusedTextures();
			flagSprite =  CCSprite.sprite(Tool.backimageNameForName("bg01/flag0000"));
			flagSprite.setTag( BackGround1SpriteTag.FLAG_ANI_Background1.ordinal() );
			flagSprite.setAnchorPoint( 1.0f, 0.0f );
			addChild( flagSprite, BackGround1SpriteTag.FLAG_ANI_Background1.ordinal() );				
			// Right wind mirrors the flag with a negative X scale and places it at 137, 2 units
			// left of the left-wind position.
			flagSprite.setScaleX( - G.rX );
			flagSprite.setScaleY( G.rY );
			flagSprite.setPosition( 137.0f * G.rX, G.rY * 309.0f  );				
			flagSprite.stopAllActions();
			flagSprite.runAction( CCRepeatForever.action( flagAnimate ) );
		}										
		
		m_nFanDir = Def.FanDir.FAN_DIR_RIGHT;
		
		// The wind arrow points left at 0 degrees and is turned to -180 for a right wind.
		CCAction actionTo = CCRotateTo.action( Def.FAN_ANIMATION_INTERVAL, -180 );
		windArrow.runAction( actionTo );
	}
}

public void setFanV()
{
	// A whole part from 0 to 5 plus hundredths from 0.00 to 0.99 gives 0.00 to 5.99. For example,
	// i = 3 and j = 47 give 3.47, and a draw of 0.00 is raised to 0.01.
	int i = mRandom.nextInt( 6 );
	int j = mRandom.nextInt( 100 );
	
	float rTemp = j / 100.0f;
	m_rFan_A = i + rTemp;
	m_rFan_A = ( m_rFan_A < 0.01f ) ? 0.01f : m_rFan_A ;			
	
	dispWindValue();
	
	// Starts the sky scrolling at 20 ticks per second; initGame unschedules it before the next
	// call.
	schedule( "fanAction", 0.05f );
}

public void fanAction( float time )
{		
	// Pixels moved per tick, rounded. For example, wind 3.47 gives 8.675 and moves 9 px every 0.05
	// s, while wind 0.01 rounds to 0 and the sky stands still.
	float rStep = 2.5f * m_rFan_A;
	rStep = Math.round( rStep );		
	
	int nSkyWidth = ( int )( skySprite1.getContentSize().width * G.rX );
	CGPoint pt1 = skySprite1.getPosition();
	CGPoint pt2 = skySprite2.getPosition();
	CGPoint pt3 = skySprite3.getPosition();
	
	int nStep = 2;
	int overwriteStep = 2;
	int nCompareWidth = ( int )G.rwidth;
	
	if( m_nFanDir == Def.FanDir.FAN_DIR_LEFT )
	{						
		// Leftward scrolling: a tile that has slid fully off the left edge (X at or below -w+2) is
		// moved to just right of the tile that currently trails it, overlapping by 2 px. The
		// z-orders are rotated so the overlap draws consistently.
		if( pt1.x <= ( -nSkyWidth + nStep ) ||
			pt2.x <= ( -nSkyWidth + nStep ) ||
			pt3.x <= ( -nSkyWidth + nStep ) )
		{									
			// Only one tile is wrapped per tick, checked in the order 1, 2, 3. Tile 1 follows tile
			// 3, tile 2 follows tile 1, and tile 3 follows tile 2.
			if( pt1.x <= ( -nSkyWidth + nStep ) )
			{
				pt1.x = nSkyWidth + pt3.x - overwriteStep;					
				skySprite1.setPosition( pt1 );											
				this.reorderChild( skySprite1, BackGround1SpriteTag.SKY_ANI3_Background1.ordinal() );
				this.reorderChild( skySprite2, BackGround1SpriteTag.SKY_ANI1_Background1.ordinal() );
				this.reorderChild( skySprite3, BackGround1SpriteTag.SKY_ANI2_Background1.ordinal() );
			}
			else if( pt2.x <= ( -nSkyWidth + nStep ) )
			{
				pt2.x = pt1.x + nSkyWidth - overwriteStep;
				skySprite2.setPosition( pt2 );
				this.reorderChild( skySprite1, BackGround1SpriteTag.SKY_ANI2_Background1.ordinal() );
				this.reorderChild( skySprite2, BackGround1SpriteTag.SKY_ANI3_Background1.ordinal() );
				this.reorderChild( skySprite3, BackGround1SpriteTag.SKY_ANI1_Background1.ordinal() );
			}
			else
			{
				pt3.x = pt2.x + nSkyWidth - overwriteStep;
				skySprite3.setPosition( pt3 );
				this.reorderChild( skySprite1, BackGround1SpriteTag.SKY_ANI1_Background1.ordinal() );
				this.reorderChild( skySprite2, BackGround1SpriteTag.SKY_ANI2_Background1.ordinal() );
				this.reorderChild( skySprite3, BackGround1SpriteTag.SKY_ANI3_Background1.ordinal() );
			}				
			
			skySprite1.setPosition( pt1 );
			skySprite2.setPosition( pt2 );
			skySprite3.setPosition( pt3 );				
		}	
		
		pt1.x += ( rStep * -1 );
		pt2.x += ( rStep * -1 );
		pt3.x += ( rStep * -1 );
	}
	else
	{					
		// Rightward scrolling mirrors this: a tile whose left edge has passed the screen width
		// plus 2 is moved to just left of the leading tile. Tile 1 goes before 2, tile 2 before 3,
		// and tile 3 before 1.
		if( pt1.x >= ( nCompareWidth + nStep ) ||
			pt2.x >= ( nCompareWidth + nStep ) ||
		  	pt3.x >= ( nCompareWidth + nStep ) )
		{
			if( pt1.x >= ( nCompareWidth + nStep ) )
			{						
				pt1.x = pt2.x - nSkyWidth + overwriteStep;					
				skySprite1.setPosition( pt1 );
				this.reorderChild( skySprite1, BackGround1SpriteTag.SKY_ANI1_Background1.ordinal() );	
				this.reorderChild( skySprite2, BackGround1SpriteTag.SKY_ANI2_Background1.ordinal() );
				this.reorderChild( skySprite3, BackGround1SpriteTag.SKY_ANI3_Background1.ordinal() );
			}
			else if( pt2.x >= ( nCompareWidth + nStep ) )
			{
				pt2.x = pt3.x - nSkyWidth + overwriteStep;
				skySprite2.setPosition( pt2 );
				this.reorderChild( skySprite1, BackGround1SpriteTag.SKY_ANI3_Background1.ordinal() );	
				this.reorderChild( skySprite2, BackGround1SpriteTag.SKY_ANI1_Background1.ordinal() );
				this.reorderChild( skySprite3, BackGround1SpriteTag.SKY_ANI2_Background1.ordinal() );
			}
			else
			{
				pt3.x = pt1.x - nSkyWidth + overwriteStep;
				skySprite3.setPosition( pt3 );
				this.reorderChild( skySprite1, BackGround1SpriteTag.SKY_ANI1_Background1.ordinal() );	
				this.reorderChild( skySprite2, BackGround1SpriteTag.SKY_ANI2_Background1.ordinal() );
				this.reorderChild( skySprite3, BackGround1SpriteTag.SKY_ANI3_Background1.ordinal() );
			}
			
			skySprite1.setPosition( pt1 );
			skySprite2.setPosition( pt2 );
			skySprite3.setPosition( pt3 );
		}									
		
		pt1.x += rStep;
		pt2.x += rStep;
		pt3.x += rStep;				
	}
	
	// The shift is applied after any wrap, so a wrapped tile also moves this tick.
	skySprite1.setPosition( pt1 );
	skySprite2.setPosition( pt2 );
	skySprite3.setPosition( pt3 );				
}

public void dispWindValue()
{
	// Shows the wind strength with two decimals, for example 3.47.
	String valueText = String.format( "%.2f", m_rFan_A );
	windValue.setString( valueText );
}				


public void dispArrow()
{
	// The radius is the arrow's height above the object's start point. initGame has just restored
	// the arrow to its home point, so this is the home height.
	int nValue = ( int )( arrowSprite.getPosition().y - m_rInitObjY );
	// Converts the angle to whole degrees using G.PI.
	int nAlpha = ( int )( ( m_rAlpha / G.PI ) * 180.0f );
		
	int x;
	int y;				
	
	if( m_rAlpha >= 0 )
	{
		// Places the arrow on a circle around the screen centre at the throw angle. For example,
		// 60 degrees with a radius of 100 on a 768-wide screen gives X 434 and Y about 86 above
		// the start. The arrow turns 90 - 60 = 30 degrees clockwise from straight up.
		x = ( int )( nValue * Math.cos( m_rAlpha ) + G.rwidth / 2.0f );
		y = ( int )( m_rInitObjY + nValue * Math.sin( m_rAlpha ) );
		nAlpha =  90 - nAlpha;
		
		CCAction actionTo = CCRotateTo.action( Def.FAN_ANIMATION_INTERVAL, nAlpha );
		arrowSprite.runAction( actionTo );
	}
	else
	{					
		x = ( int )( -nValue * Math.cos( m_rAlpha ) + G.rwidth / 2.0f );
		y = ( int )( m_rInitObjY + nValue * Math.sin( m_rAlpha ) );
		nAlpha = nAlpha - 90;
		
		CCAction actionTo = CCRotateTo.action( Def.FAN_ANIMATION_INTERVAL, -nAlpha );
		arrowSprite.runAction( actionTo );
	}
	
	// Integer coordinates are used, so the arrow snaps to whole pixels.
	arrowSprite.setPosition( x, y );			
}

public void dispTimer()
{
	m_rTime = 0.0f;
	schedule( "timerAction", 0.1f );
}

/**
 * dt is capped at 0.1 s, so a long stall adds at most one tick's worth. The value is clamped to
 * 4.0 once it reaches Def.MAX_TIMER.
 */
public void timerAction( float dt )
{			
	float time = ( dt > 0.1f ) ? 0.1f : dt;
	m_rTime += time;		
	
	if( m_rTime >= Def.MAX_TIMER )
	{					
		m_rTime = 4.0f;
	}
	
	timerValue.setString( String.format( "%.1f", m_rTime ) );
}	

public void dispMonster()
{
	String strMonsterName;
	
	// After a hit, the monster is rebuilt on its first throw frame and the flying object is
	// hidden.
	if( G.g_fThrowSuccess )
	{
		strMonsterName = String.format( "monster/monster01_throw_000" );		
		throwSprite.setVisible( false );
  	}
	else
	{
		// Without a hit, an existing idle monster is kept and only moved back to its own layer,
		// because update and calcBallInfo can raise it above the object.
		if( m_fInitMonsterLoad )
		{
			reorderChild( monsterSprite, BackGround1SpriteTag.MONSTER_ANI_Background1.ordinal() );
			return;
		}
		
		strMonsterName = String.format( "monster/monster01_normal_000" );
		m_fInitMonsterLoad = true;
	}

	m_nMonsterIdx = 0;

	if( monsterSprite != null )
	{
		removeChild( monsterSprite, true );
	}
	
	monsterSprite = CCSprite.sprite(Tool.backimageNameForName(strMonsterName));
	monsterSprite.setTag( BackGround1SpriteTag.MONSTER_ANI_Background1.ordinal() );
	monsterSprite.setScale( m_levelInfo.rMonsterScale * G.rX );
	monsterSprite.setPosition( 384.0f * G.rPX, 290.0f * G.rPY );
	addChild( monsterSprite, BackGround1SpriteTag.MONSTER_ANI_Background1.ordinal() );
	
	if( G.g_fThrowSuccess )
	{
		// The throw animation runs once, while monsterSpecialAction counts the ticks until the
		// round restarts. The mask is hidden for that time.
		monsterSprite.stopAction( CCRepeatForever.action( monNorAni ) );
		monsterSprite.runAction( monSpAni );				
		schedule( "monsterSpecialAction", 0.1f );
		maskMonsterSprite.setVisible( false );
	}
	else
	{
		monsterSprite.runAction( CCRepeatForever.action( monNorAni ) );				
	}				
}

public void monsterSpecialAction( float time )
{
	// After 8 ticks of 0.1 s (0.8 s, the length of the throw animation), the flag is cleared and
	// the selector stops before initGame runs. initGame clears G.g_fThrowSuccess, so its
	// dispMonster rebuilds the idle monster.
	m_nMonsterIdx++;
	if( m_nMonsterIdx == 8 )
	{
		m_fInitMonsterLoad = false;
		unschedule( "monsterSpecialAction" );
		initGame();
		return;
	}
	else
	{
		m_nMonsterIdx %= 8;
	}
}

public boolean calcAlpha()
{
	// The swipe is measured from the object's current position to the release point. For example,
	// an object at (384,200) and a release at (484,300) give atan2(100,100) = π/4.
	float rw = m_endPt.x - throwSprite.getPosition().x;
	float rh = m_endPt.y - throwSprite.getPosition().y;
	
	// A release at or below the object's height is rejected, so no downward or flat throw can
	// start.
	if( rh <= 0.0f )
	{				
		return false;
	}
	
	m_rAlpha = ( float )Math.atan2( rh, rw );
	return true;
}

public void moveAction( float time )
{						
	// The capped time is not used further; each tick advances one track frame whatever the real
	// frame time.
	if( time > Def.BALL_ANIMATION_INTERVAL )
	{
		time = Def.BALL_ANIMATION_INTERVAL;
	}				
	
	// While the flight has not ended (no ground contact, no hit, and not 100 physics ticks pressed
	// against the monster), this branch runs the scripted rise. Once any of these holds, the else
	// branch counts stop frames.
	if( !G.g_fBottomContact && !G.g_fThrowSuccess && !( m_nBoxFrame >= 100 && G.g_fMonsterContact ) )
	{					
		// Nothing happens before a launch, and once Box2D has taken over, update moves the object
		// instead.
		if( m_fMove == false || m_fUpFrame == true )
		{
			return;
		}	
		
		m_nFrameNum++;						
		
		// The handoff frame does not move or shrink the sprite. addThrowObjectPhysics builds the
		// dynamic body where the sprite stands.
		if( m_nFrameNum == Track.UP_FRAME_NUM )
		{
			m_fUpFrame = true;
										
			addThrowObjectPhysics();
			return;
		}
								
		calcObjIdx();
		
		// The tracker is asked for this frame's position; calcBallInfo then places the sprite at
		// G.m_nCenterX and G.m_nCenterY.
		G.g_Tracker.GetTrack( m_nFrameNum, G.m_nCenterX, G.m_nCenterY );
		// Shrinks linearly over the scripted frames. For example, with an initial scale of 1.0, a
		// top scale of 0.5 and 10 up frames, each tick subtracts 0.05. Only frames 1 to 9
		// subtract, so the scale is 0.55 at handoff.
		m_rScale -= ( G.g_Tracker.GetInitScale() - G.g_Tracker.GetTopScale() ) / Track.UP_FRAME_NUM;
		
		if( m_nFrameNum < G.g_Tracker.GetRealFrameNum() )
		{
			calcBallInfo();
		}			
	}
	else
	{					
		m_nStopFrame++;			
		
		// Resolves once the stop count reaches Track.STOP_FRAME_NUM exactly, or right away after
		// 100 physics ticks in contact with the monster.
		if( m_nStopFrame == Track.STOP_FRAME_NUM || ( m_nBoxFrame >= 100 && G.g_fMonsterContact ) )
		{
			// The old values are kept so the flying labels below are shown only when the score or
			// best actually changed. A miss at score 0 shows nothing.
			int nScoreChange = m_nScore;
			int nBestChange = m_nBest;
			
			if( G.g_fThrowSuccess )
			{						
				calcScore();											
				checkMonsterSuccessSound();
			}
			else
			{
				checkMonsterFailSound();
				m_nScore = 0;
				m_nStraightTimes = 0;
			}					
						
			// The bonus is judged on the release time for hits and misses alike.
			checkBonus();
			
			// Both the flight and the physics step stop here. The next round then starts through
			// monsterSpecialAction after the monster animation on a hit, or through initGame right
			// away on a miss.
			unschedule( "moveAction" );
			unschedule( "update" );
															
			if( G.g_fThrowSuccess )
			{
				dispMonster();
			}
			else
			{
				initGame();
			}
			
            if( m_nScore != nScoreChange )
            {
                updateScore();
            }
            
            if( m_nBest != nBestChange )
            {
                updateBest();
            }
		}
	}
}

public void calcObjIdx()
{
	// Advances the object's frame on every third tick (ticks 3, 6, 9 and so on) and wraps to 0 at
	// Track.IPHONE_ROUND_LIMIT.
	int nRoundLimit = Track.IPHONE_ROUND_LIMIT;		
	
	if( ( m_nFrameNum % 3 ) == 0 )
	{
		m_nObjIdx++;
	}
	
	if( m_nObjIdx == nRoundLimit )
	{
		m_nObjIdx = 0;
	}				
}

public void playEffectSound( int nState )
{
	
}


/**
 * Replaces the object sprite with frame m_nObjIdx for the current throw state, then reapplies the
 * scale and the track position.
 */
public void calcBallInfo()
{
	removeChild( throwSprite, true );
									
	setBall( m_nObjIdx );
	
	if( m_fUpFrame == true && G.g_Tracker.GetSuccess() )
	{
		// Drawing the object at the monster's z-order and raising the monster to the object's puts
		// the object behind the monster; the arrow is lifted above both.
		addChild( throwSprite, BackGround1SpriteTag.MONSTER_ANI_Background1.ordinal() );					
		this.reorderChild( monsterSprite, BackGround1SpriteTag.STONE_ANI_Background1.ordinal() );
		this.reorderChild( arrowSprite, BackGround1SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background1.ordinal() );
	}
	else
	{
		addChild( throwSprite, BackGround1SpriteTag.STONE_ANI_Background1.ordinal() );
		
	}
	
	throwSprite.setScaleX( m_rScale );
	throwSprite.setScaleY( m_rScale );
	
	if(  m_nObjIdx < 0 )
	{
		m_nObjIdx = 0;		
	}
	
	// Track Y counts down from the 1024-unit design top, so it is flipped into cocos2d's bottom-up
	// coordinates.
	throwSprite.setPosition( G.m_nCenterX , 1024.0f * G.rPY - G.m_nCenterY );  				
}

public void calcScore()
{		
	// Stronger wind scores more: up to 4.0 adds 1, up to 6.5 adds 2, otherwise 3. For example,
	// wind 4.50 adds 2 points.
	if( m_rFan_A <= 4.0 )
	{
		m_nScore++;
	}
	else if( m_rFan_A <= 6.5 )
	{
		m_nScore += 2;
	}
	else
	{
		m_nScore += 3;
	}
			                 
	// Best follows the score upward whenever it is matched or passed.
	m_nBest = ( m_nScore >= m_nBest ) ? m_nScore : m_nBest;
	
	m_nStraightTimes++;
}

public void setBall( int nIdx )
{
	// Builds a new sprite for the current throw state and frame, with a negative index treated as
	// 0. Callers remove the old sprite first, then add this one and set its scale and position.
	int i = ( nIdx < 0 ) ? 0 : nIdx;
	throwSprite = RM.returnAniObjSprite( G.g_nThrowState.ordinal(), i );
	throwSprite.setVisible( true );
}

@SuppressWarnings( "unchecked" )
public void updateScore()
{
	// A temporary white label pops to double size in 0.2 s, flies to the score display in 1.0 s
	// and shrinks back in 0.2 s, 1.4 s in all.
	String score = String.format( "Score %d", m_nScore );
	
	CCLabel scoreTempLabel = CCLabel.makeLabel( "1.12", "score/fawn.ttf", 18 );
	scoreTempLabel.setScaleX( G.rX );
	scoreTempLabel.setScaleY( G.rY );
	addChild( scoreTempLabel, BackGround1SpriteTag.SCOREVALUE_Background1.ordinal() );
	
	scoreTempLabel.setColor( new ccColor3B( 255, 255, 255 ) );
	scoreTempLabel.setString( score );
	scoreTempLabel.setPosition( 700.0f * G.rPX, 250.0f * G.rPY );
    
	CCFiniteTimeAction actionScale1_1 = CCScaleTo.action( 0.2f, 2.0f );
	CCFiniteTimeAction actionScale1_2 = CCScaleTo.action( 0.2f, 1.0f );	
	CCFiniteTimeAction actionMove1 = CCMoveTo.action( 1.0f, m_scorePt );
    
	scoreTempLabel.runAction( CCSequence.actions( actionScale1_1, actionMove1, actionScale1_2 ) );
	// A 1.4 s delay on the layer matches the label's sequence, then onScoreLabel is called by name
	// with the label as its data.
	this.runAction(CCSequence.actions(CCDelayTime.action(1.4f),
            CCCallFuncND.action(this,"onScoreLabel",scoreTempLabel)));
}

public void onScoreLabel( Object sender, Object node )
{
	// Removes the temporary label and writes the score that holds at callback time into the
	// permanent label.
	CCLabel label = ( CCLabel )node;
	removeChild( label, true );	
	scoreValue.setString( String.format( "Score %d", m_nScore ) );
}

@SuppressWarnings( "unchecked" )
public void updateBest()
{
	// Same 1.4 s pop-and-fly sequence as updateScore, in yellow from the left side, ending at the
	// best display.
	String bestScore = String.format( "Best %d", m_nBest );
	CCLabel bestTempLabel = CCLabel.makeLabel( "1.12", "score/fawn.ttf", 18 );
	bestTempLabel.setScaleX( G.rX );
	bestTempLabel.setScaleY( G.rY );
	addChild( bestTempLabel, BackGround1SpriteTag.BESTVALUE_Background1.ordinal() );
	
	bestTempLabel.setColor( new ccColor3B( 255, 255, 0 ) );
	bestTempLabel.setString( bestScore );
	bestTempLabel.setPosition( 150.0f * G.rPX, 250.0f * G.rPY );
    
	CCFiniteTimeAction actionScale2_1 = CCScaleTo.action( 0.2f, 2.0f );
	CCFiniteTimeAction actionScale2_2 = CCScaleTo.action( 0.2f, 1.0f );
	CCFiniteTimeAction actionMove2 = CCMoveTo.action( 1.0f, m_bestPt );
    
	bestTempLabel.runAction( CCSequence.actions( actionScale2_1, actionMove2, actionScale2_2 ) );
	this.runAction(CCSequence.actions(CCDelayTime.action(1.4f),
            CCCallFuncND.action(this,"onBestLabel",bestTempLabel)));
}

public void onBestLabel( Object sender, Object node )
{
	// Removes the temporary label and writes the best that holds at callback time.
	CCLabel label = ( CCLabel )node;
	removeChild( label, true );
		
	bestValue.setString( String.format( "Best %d", m_nBest ) );
}

public void checkBonus()
{		
	Def.BonusType bonusType;
	// Release time decides the bonus: under 1.0 s gives three, 1.0 to 1.5 s gives two, over 1.5
	// and under 2.0 s gives one, and 2.0 s or more gives none. For example, a release at 1.2 s
	// gives TWO_BONUS_TYPE.
	if( m_rTime < 1.0f )
	{
		bonusType = Def.BonusType.THREE_BONUS_TYPE;
	}
	else if( m_rTime <= 1.5f )
	{
		bonusType = Def.BonusType.TWO_BONUS_TYPE;
	}
	else if( m_rTime < 2.0f )
	{
		bonusType = Def.BonusType.ONE_BONUS_TYPE;
	}
	else
	{
		bonusType = Def.BonusType.NON_BONUS_TYPE;
	}
	
	if( bonusType != Def.BonusType.NON_BONUS_TYPE )
	{	
		removeChild( bonusSprite, true );
		// The image name is built from the bonus type's ordinal.
		String strBonusName = String.format( "score/bonus0%d", bonusType.ordinal() );
		bonusSprite = CCSprite.sprite(Tool.backimageNameForName(strBonusName));
		bonusSprite.setTag( BackGround1SpriteTag.BONUS_Background1.ordinal() );
		bonusSprite.setPosition( 384.0f * G.rPX, 450.0f * G.rPY );
		addChild( bonusSprite, BackGround1SpriteTag.BONUS_Background1.ordinal() );
		
		// The bonus drifts upward until initGame unschedules bonusAction and removes the sprite.
		schedule( "bonusAction", 0.03f );
	}
}

public void checkMonsterSuccessSound()
{
}

public void checkMonsterFailSound()
{
}

public void bonusAction( float time )
{
	// Each 0.03 s tick raises the sprite 7 px and shrinks it by 3%. After 10 ticks (0.3 s) it has
	// risen 70 px and is at about 0.74 of its size.
	CGPoint bonusPt = bonusSprite.getPosition();
	bonusPt.y += 7.0f;
	bonusSprite.setScaleX( bonusSprite.getScaleX() * 0.97f );
	bonusSprite.setScaleY( bonusSprite.getScaleY() * 0.97f );
	bonusSprite.setPosition( bonusPt );
}

@Override  
public boolean ccTouchesBegan( MotionEvent event ) 
{  
	// Touch coordinates are converted to cocos2d's bottom-up GL space before the hit test. The
	// touch is always consumed, whether or not it arms a throw.
	CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));			
	if( CGRect.containsPoint( m_compareRect, touchPoint ) )
	{
		m_startPt = touchPoint;
		m_fTouchDown = true;			
	}
	
	return true;  
} 
 
@Override  
public boolean ccTouchesEnded( MotionEvent event )
{  			
	boolean fSuccess = false;
	CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
	// A launch needs a touch that began on the object and no throw in flight.
	if( m_fTouchDown && ( m_fMove == false ) )
	{			
		m_endPt = touchPoint;
		
		// A tap without movement is consumed but starts nothing.
		if( CGPoint.equalToPoint( m_startPt, m_endPt ) )
		{
			m_fMove = false;
			m_fTouchDown = false;
			fSuccess = true;
		}
		else
		{					
			fSuccess = calcAlpha();
			// Both rejections, a release not above the object and an angle the tracker refuses
			// (returns 0), disarm the touch, so the next swipe must start on the object again.
			if( fSuccess == false )
			{
				m_fTouchDown = false;
				return fSuccess;
			}
			
			if( G.g_Tracker.SetThrowAngle( m_rAlpha ) == 0 )
			{
				m_fTouchDown = false;
				return false;
			}
			
			// Stopping the timer freezes the release time that checkBonus judges. The arrow is
			// turned to the angle, and the flight advances one track frame per
			// Def.BALL_ANIMATION_INTERVAL.
			m_fMove = true;
			unschedule( "timerAction" );
			dispArrow();
			schedule( "moveAction", Def.BALL_ANIMATION_INTERVAL );
		}						
	}		
	return fSuccess;
}

//menu button selector
public void onMenu() 
{
	// Saves score and best to slot 0 and stops this layer's actions and selectors before fading to
	// the menu in 0.3 s.
	G.g_pLevelInfo[0].nScore = m_nScore;
	G.g_pLevelInfo[0].nBestScore = m_nBest;				
	G.saveHistory();
	releaseLoad();
	
	CCScene scene = CCScene.node();
	scene.addChild( new MenuScene(), 1 );
	CCDirector.sharedDirector().replaceScene( CCFadeTransition.transition( 0.3f, scene ) );
}

public void deleteThrowObj()
{
	// Only bodies tagged THROWOBJ_TAG are destroyed. The ground and monster edges stay, and bodies
	// without user data are skipped.
	Iterator<Body> allbody = G.world.getBodies();
	while (allbody.hasNext()) 
	{
		Body b = allbody.next();
		if( b.getUserData() != null ) 
		{
			SI myActor = (SI) b.getUserData();		
			if( myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG )
			{
				G.world.destroyBody( b );
			}
		}
	}		
}

public void addBoundaryPhysics()
{
	// A static body at the origin whose fixture is a single line, X from -5000 to 5000 px, at the
	// ground height. Pixel values are divided by G.PTM_RATIO to get Box2D units.
	BodyDef groundBodyDef1 = new BodyDef();
	groundBodyDef1.type = BodyDef.BodyType.StaticBody;
	groundBodyDef1.position.set(0,0);
	
	SI info1 = new SI();  	
	// The tag in the SI user data identifies this body as the ground.
	info1.initSpriteInfo( Def.PhysicsTag.BOTTOM_GROUND_TAG );
	Body groundBody1 = G.world.createBody( groundBodyDef1 );
	groundBody1.setUserData( info1 );			
    
	PolygonShape groundBox = new PolygonShape();   
	Vector2[] vertic = new Vector2[]{ 
						   new Vector2( -5000.0f / G.PTM_RATIO, WORLD_INIT_Y * G.rPY / G.PTM_RATIO ),
						   new Vector2( 5000.0f / G.PTM_RATIO, WORLD_INIT_Y * G.rPY / G.PTM_RATIO ) };
	groundBox.set( vertic );
	
	groundBody1.createFixture( groundBox, 0 ); 	
}

public void setMonsterBoxBoundaries()
{
	// Builds one static line per monster edge segment. The tag is MONSTER_BOX1_TAG plus the index,
	// so the box tags in Def.PhysicsTag must be consecutive and at least Def.MONSTER_BOXSPT_NUM
	// long.
	for( int i = 0; i < Def.MONSTER_BOXSPT_NUM; i++ )
	{
		BodyDef groundBodyDef1 = new BodyDef();
		groundBodyDef1.type = BodyDef.BodyType.StaticBody;
		groundBodyDef1.position.set(0,0);
		
		int Tag = Def.PhysicsTag.MONSTER_BOX1_TAG.ordinal() + i;			
		SI info1 = new SI();
		info1.initSpriteInfo( Def.PhysicsTag.values()[ Tag ] );
		Body groundBody1 = G.world.createBody(groundBodyDef1);
		groundBody1.setUserData( info1 );		
		
		CGPoint pt1 = RM.returnPtsOfBox2d( i, true );
		CGPoint pt2 = RM.returnPtsOfBox2d( i, false );
		
		float rWidth = RM.returnMonsterWidth();
		// The origin is the bottom-left corner of an rWidth square centred at (384, 300) in design
		// units. RM's points are top-based inside that square, hence rWidth minus Y. For example,
		// with rWidth 200 the point (0,0) maps to the square's top-left corner.
		CGPoint originPt = CGPoint.make( 384.0f * G.rPX - rWidth / 2.0f,
				 						300.0f * G.rPY - rWidth / 2.0f );
		Vector2 vec1 = new Vector2( ( pt1.x + originPt.x ) / G.PTM_RATIO,
								( originPt.y + ( rWidth - pt1.y ) ) / G.PTM_RATIO );
		Vector2 vec2 = new Vector2( ( pt2.x + originPt.x ) / G.PTM_RATIO,
								( originPt.y + ( rWidth - pt2.y ) ) / G.PTM_RATIO );
		
		PolygonShape groundBox = new PolygonShape();   
		Vector2[] vert = new Vector2[]{ vec1, vec2 };
		groundBox.set( vert );
		
		groundBody1.createFixture( groundBox, 0 );
	}	
}

public void addThrowObjectPhysics()
{
	SI info = new SI();
	// The new body is tagged as the throw object, so deleteThrowObj and update can find it.
	info.initSpriteInfo( Def.PhysicsTag.THROWOBJ_TAG );
	// The body starts where the scripted flight left the sprite, so the handoff has no jump.
	CGPoint pt = throwSprite.getPosition();
	removeChild( throwSprite, true );
									
	setBall( m_nObjIdx );
	
	addChild( throwSprite, BackGround1SpriteTag.STONE_ANI_Background1.ordinal() );
	throwSprite.setScaleX( m_rScale );
	throwSprite.setScaleY( m_rScale );
				
	BodyDef bodyDef = new BodyDef();
	bodyDef.type = BodyDef.BodyType.DynamicBody;
	bodyDef.position.set( pt.x / G.PTM_RATIO, pt.y  / G.PTM_RATIO );
	Body ballBody = G.world.createBody( bodyDef );	
	ballBody.setUserData( info );
	
	FixtureDef shapeDef = new FixtureDef();
	
	PolygonShape shape = new PolygonShape();
	float rWidth = throwSprite.getContentSize().width * m_rScale;
	float rHeight = throwSprite.getContentSize().height * m_rScale;
	
	// setAsBox takes half-extents, so the scaled sprite size is halved and divided by G.PTM_RATIO.
	shape.setAsBox( rWidth / ( G.PTM_RATIO * 2.0f ), rHeight / ( G.PTM_RATIO * 2.0f ) );
	shapeDef.shape = shape;
	shapeDef.density = 1.0f;
	shapeDef.friction = 1.0f;
	shapeDef.restitution = RESTITUTION;
	
	ballBody.createFixture( shapeDef );
	
	Vector2 gravity = new Vector2();
	// Wind becomes sideways gravity: the level's X gravity times the wind strength times the
	// direction sign. For example, wind 2.0 blowing left gives -2 times xGravityValue.
	gravity.set( m_levelInfo.xGravityValue * m_rFan_A * m_nDirection, m_levelInfo.yGravityValue );			
	G.world.setGravity( gravity );
	
	// From here the world is stepped once per animation interval. moveAction keeps running but
	// waits for a contact flag.
	schedule( "update", Def.BALL_ANIMATION_INTERVAL );		
}

public void update( float dt )
{		
	// The step is capped at one animation interval so a long frame cannot push the object through
	// an edge. The step uses 8 velocity and 1 position iterations.
	float time = ( dt > Def.BALL_ANIMATION_INTERVAL ) ? Def.BALL_ANIMATION_INTERVAL : dt;
	int velocityIterations = 8;
	int positionIterations = 1;

	G.world.step( time, velocityIterations, positionIterations );
	
	m_nFrameNum++;
	m_nBoxFrame++;
		
	// After any contact the animation frame stops advancing, so the object stops tumbling through
	// its frames.
	if( !G.g_fBottomContact && !G.g_fMonsterContact )
	{
		calcObjIdx();
	}
		
	Iterator<Body> allbody = G.world.getBodies();
	while (allbody.hasNext()) 
	{
		Body b = allbody.next();
		if( b.getUserData() != null ) 
		{
			SI myActor = (SI) b.getUserData();		
			if( myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG )
			{			
				// On the ground, the gravity loses its wind part and the sprite is pinned to the
				// ground line. The continue skips the sprite rebuild below, so it keeps its last
				// frame and X.
				if( G.g_fBottomContact )
				{								
					Vector2 gravity = new Vector2();
					gravity.set( 0.0f, m_levelInfo.yGravityValue );
					G.world.setGravity( gravity );
					
					CGPoint pt = throwSprite.getPosition();
					throwSprite.setPosition( pt.x, WORLD_INIT_Y * G.rPY );
					continue;								
				}
				else if( !G.g_fMonsterContact )
				{								
					// rebuild the fixture so the collision box shrinks with the sprite
					ArrayList<Fixture> fix = b.getFixtureList();
					for( int i = 0; i < fix.size(); i++ )
					{
						Fixture fixture = fix.get( i );
						b.destroyFixture( fixture );
					}
					
					FixtureDef shapeDef = new FixtureDef();
					PolygonShape shape = new PolygonShape();
					
					// Shrinks the scale linearly from the top scale toward the last scale over 30
					// ticks, so after 30 physics ticks the object reaches GetLastScale() and stays
					// there if still airborne.
					m_rScale -= ( G.g_Tracker.GetTopScale() - G.g_Tracker.GetLastScale() ) / 30.0f;
					if( m_rScale < G.g_Tracker.GetLastScale() ) m_rScale = G.g_Tracker.GetLastScale();
					float rWidth = throwSprite.getContentSize().width * m_rScale;
					float rHeight = throwSprite.getContentSize().height * m_rScale;
					
					shape.setAsBox( rWidth / ( G.PTM_RATIO * 2.0f ), rHeight / ( G.PTM_RATIO * 2.0f ) );
					shapeDef.shape = shape;
					shapeDef.density = 1.0f;
					shapeDef.friction = 1.0f;
					shapeDef.restitution = RESTITUTION;
					
					b.createFixture( shapeDef );								
					shape.dispose();
				}
				else
				{					
					// After hitting the monster, the sprite follows the body, and its angle is
					// scaled by G.RADIAN and negated, because Box2D angles increase
					// counter-clockwise while cocos2d rotation increases clockwise. The wind part
					// of gravity is dropped.
					throwSprite.setPosition( b.getPosition().x * G.PTM_RATIO, b.getPosition().y * G.PTM_RATIO );				
					throwSprite.setRotation( -1f *  G.RADIAN * b.getAngle() );
					
					Vector2 gravity = new Vector2();
					gravity.set( 0.0f, m_levelInfo.yGravityValue );
					G.world.setGravity( gravity );								
				}
				
				// For the airborne and monster cases the sprite is rebuilt on the current frame at
				// the body's position and scale. It is drawn at the monster's z-order with the
				// monster raised above it, so the object appears behind the monster, and the arrow
				// stays on top.
				removeChild( throwSprite, true );
												
				setBall( m_nObjIdx );			
				throwSprite.setScaleX( m_rScale );
				throwSprite.setScaleY( m_rScale );
				throwSprite.setPosition( b.getPosition().x * G.PTM_RATIO, b.getPosition().y * G.PTM_RATIO );
				
				addChild( throwSprite, BackGround1SpriteTag.MONSTER_ANI_Background1.ordinal() );
				this.reorderChild( monsterSprite, BackGround1SpriteTag.STONE_ANI_Background1.ordinal() );
				this.reorderChild( arrowSprite, BackGround1SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background1.ordinal() );						
			} 
		}
	}
}
}
