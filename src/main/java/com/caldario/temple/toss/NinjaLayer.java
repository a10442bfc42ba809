/*
 * Runs one level of a throwing game as a cocos2d layer: it builds a scrolling sky, a monster
 * target and score labels, lets the player drag upward from the throwing object to launch it, and
 * animates the flight first along a scripted track and then under Box2D physics. Each round cycles
 * through initGame (reset, random wind, round timer), the touch handlers (angle capture),
 * moveAction (track frames and end-of-throw checks) and update (physics stepping and sprite sync).
 * State is shared through instance fields and through static values on G, including G.world and
 * contact and success flags that this class resets and reads but never sets true. A hit plays the
 * monster's throw animation before the next round starts; a miss resets the score and starts a new
 * round at once.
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

public class NinjaLayer extends CCLayer { 

	/**
	 * Each constant's ordinal is used both as a node tag and as a z-order in addChild and
	 * reorderChild, so the order of the constants is the drawing order, back to front. Inserting
	 * or moving a constant changes the layering of every sprite after it.
	 */
	public enum BackGround4SpriteTag {
		SKY_ANI1_Background4,
		SKY_ANI2_Background4,
		SKY_ANI3_Background4,
		BACK_Background4,
		HOUSE_Background4,
		SUN_Background4,
		MONSTER_SHADOW_Background4,
		OBJECT_THROW_SHADOW_Background4,
		WIND_ANI_Background4,
		WIND_VALUE_Background4,
		TREE_ANI_Background4,
		MASK_MONSTER_Background4,
		MONSTER_ANI_Background4,
		BACK_OVERWRITE_Background4,
		ARROW_DIRECTION_Background4,
		STONE_ANI_Background4,
		ARROW_DIRECTION_OVERWIRTE_Background4,
		FLAG_ANI_Background4,
		OTHER_BACK_OVERWRITE_Background4,
		SCORE_Background4,
		LEVEL_LABEL_Background4,
		TIMER_Background4,
		SCOREVALUE_Background4,
		BESTVALUE_Background4,
		BONUS_Background4,
		MENU_Background4
	}
	
	/**
	 * Delay between frames of the looping flower animation built in initLoad.
	 */
	public	float						BACKGROUND4_DELAY_TIME = 0.2f;
	/**
	 * Height of the static ground edge built in addBoundaryPhysics; update also pins the sprite to
	 * this height, times G.rPY, once the object touches the ground.
	 */
	public	float						WORLD_INIT_Y_4	=   435.0f;
	/**
	 * Bounciness given to every fixture of the thrown body, both at creation and each time update
	 * rebuilds it.
	 */
	public	float						RESTITUTION_4	=	0.45f;

	public CCSprite skySprite1;
	public CCSprite skySprite2;
	public CCSprite skySprite3;
	public CGPoint m_scorePt;
	public CGPoint m_bestPt;
	
	public boolean						m_fEngineState;
	
	/**
	 * Start position of the thrown object. The y value is nPaperInitY flipped against 1024*G.rPY,
	 * so the level data measures it down from the top.
	 */
	public float						m_rInitObjX;
	public float						m_rInitObjY;
	
	public int							m_nObjIdx;
	public int							m_nMonsterIdx;
	/**
	 * Counts track frames in moveAction and keeps counting physics ticks in update; calcObjIdx
	 * uses it to pick the spinning frame.
	 */
	public int							m_nFrameNum;
	/**
	 * Ticks counted after an end condition appears; the round ends when it reaches
	 * Track.STOP_FRAME_NUM, which lets the object settle first.
	 */
	public int							m_nStopFrame;
	/**
	 * Physics ticks since the body was created; a monster contact only ends the round once this
	 * reaches 100.
	 */
	public int							m_nBoxFrame;
	/**
	 * -1 for left wind and 1 for right, multiplied into the sideways gravity in
	 * addThrowObjectPhysics.
	 */
	public int							m_nDirection;
	/**
	 * Counts consecutive hits; calcScore adds one and a miss resets it to zero.
	 */
	public int							m_nStraightTimes;
	
	/**
	 * Throw angle in radians from calcAlpha, between 0 and PI because only upward drags are
	 * accepted.
	 */
	public float						m_rAlpha;
	/**
	 * Wind speed from setFanV, between 0.01 and 5.99; it drives the sky scroll speed, the score
	 * step and the sideways gravity.
	 */
	public float						m_rFan_A;
	
	public CGPoint						m_startPt;
	public CGPoint						m_endPt;
	
	/**
	 * True from an accepted release until initGame; while set, new releases are ignored.
	 */
	public boolean 						m_fMove;
	
	public Def.FanDir					m_nFanDir;	// current wind direction
	
	public MyListener 					m_pContactListener;
		
	/**
	 * Set only when a touch begins inside m_compareRect; a release without it is not treated as a
	 * throw.
	 */
	public boolean						m_fTouchDown;
	/**
	 * Set at Track.UP_FRAME_NUM, when the physics body replaces the scripted track; moveAction
	 * then stops advancing the track.
	 */
	public boolean						m_fUpFrame;

	public Track.LevelInformation		m_levelInfo;
	
	public float						m_rMonsterScale;
	public int							m_nMonsterY;
	/**
	 * Seconds from the start of the round to the release, capped by timerAction; checkBonus grades
	 * it.
	 */
	public float						m_rTime;
	
	/**
	 * True while the looping normal monster sprite is already shown, so dispMonster can keep it
	 * rather than rebuild it.
	 */
	public boolean						m_fInitMonsterLoad;

	// Flag Animate
	public CCAnimate 					flagAnimate;
	/**
	 * Looping idle animation of the monster, nine frames at 0.1 s.
	 */
	public CCAnimate 					monNorAni;
	/**
	 * One-shot animation of eight frames at 0.1 s, played after a hit; monsterSpecialAction counts
	 * the same eight ticks before the next round.
	 */
	public CCAnimate 					monSpAni;
		
	public CCSprite						arrowSprite;
	public CCSprite						bonusSprite;
	public CCSprite						throwSprite;
	public CCSprite						windArrow;
	public CCSprite						overwriteSprite;
	
	public CCSprite						maskMonsterSprite;
	public CCSprite						monsterSprite;
	
	public CCLabel						timerValue;
	public CCLabel						windValue;							
	public CCLabel						bestValue;							
	public CCLabel						scoreValue;
	
	// score information
	public int							m_nScore;
	public int							m_nBest;
	
	/**
	 * Current scale of the thrown object; it shrinks from the tracker's initial scale to its top
	 * scale along the track, then toward its last scale in flight.
	 */
	public float 						m_rScale;

	public Random 						mRandom;

	/**
	 * Home position of the aim arrow; dispArrow moves the arrow and initGame puts it back here, so
	 * every throw measures its radius from the same point.
	 */
	public CGPoint						m_arrowPt;
	/**
	 * Touch area around the object's start position at the initial scale; only touches that begin
	 * inside it can start a throw.
	 */
	public CGRect                       m_compareRect;
	
	/**
	 * The random source is seeded from the clock, so wind direction and speed differ between runs.
	 */
	public NinjaLayer() { 
		MonsterToss.m_nBlockInterstitial = 1; 
		Com.g_Activity.hideBanner();
		mRandom = new Random(System.currentTimeMillis());
		initLoad();
    }
                                   
    @Override
    public void onExit() {
		// Destroys every body in the world and removes the node stored as its user data, so no
		// physics objects or their sprites outlive this layer.
		Iterator<Body> allbody = G.world.getBodies(); 
        while (allbody.hasNext()) { 
        	Body body = allbody.next(); 
            SI info = (SI) body.getUserData(); 
            info.removeFromParentAndCleanup(true); 
            G.world.destroyBody(body);
        } 
    	// The layer's children, cached sprite frames and unused textures are released after the
    	// bodies, since the user data nodes are among those children.
    	removeAllChildren(true);
    	CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
    	CCTextureCache.sharedTextureCache().removeUnusedTextures();
    	
		super.onExit();    
    } 
	
    public void initLoad() { 
		int	 nWidth = 0, nHeight = 0;

    	// Score and best come from slot 3 of the saved level info, the same slot onMenu writes
    	// back and the level passed to G.g_Tracker.SetLevel.
    	m_nScore		= G.g_pLevelInfo[3].nScore;
		m_nBest			= G.g_pLevelInfo[3].nBestScore;
    	
    	m_nMonsterY		= (int) (890.0f*G.rPY);
    	
		G.g_Tracker.SetLevel(3);
		m_levelInfo = G.g_Tracker.GetLevelInfo();
    	
    	m_nFanDir		= Def.FanDir.FAN_NON_DIR;

    	m_rInitObjX = m_levelInfo.nPaperInitX;
    	// The level's start height is flipped against 1024*G.rPY; for example, nPaperInitY 200
    	// with G.rPY 1 puts the object at y 824.
    	m_rInitObjY = 1024.0f*G.rPY - m_levelInfo.nPaperInitY;
		
		this.setIsTouchEnabled(true); 
		
    	CCSprite backSprite = CCSprite.sprite(Tool.backimageNameForName("bg04/bg04_back"));
    	backSprite.setTag(BackGround4SpriteTag.BACK_Background4.ordinal());
    	backSprite.setAnchorPoint(0.0f, 0.0f);
    	backSprite.setScaleX(G.rX);
    	backSprite.setScaleY(G.rY);
    	backSprite.setPosition(0, 0);
		addChild(backSprite, BackGround4SpriteTag.BACK_Background4.ordinal());

		// background overwriting object for stone
		overwriteSprite = CCSprite.sprite(Tool.backimageNameForName("bg04/bg04_overwrite"));
		overwriteSprite.setScaleX(G.rX);
		overwriteSprite.setScaleY(G.rY);
    	nHeight = (int) (overwriteSprite.getContentSize().height*G.rY);
		overwriteSprite.setTag(BackGround4SpriteTag.BACK_OVERWRITE_Background4.ordinal());
		overwriteSprite.setPosition(384.0f*G.rPX, nHeight/2.0f);
		addChild(overwriteSprite, BackGround4SpriteTag.BACK_OVERWRITE_Background4.ordinal());
    	
		// sun image
		CCSprite sunSprite = CCSprite.sprite(Tool.backimageNameForName("bg04/bg04_sun"));
    	sunSprite.setTag(BackGround4SpriteTag.SUN_Background4.ordinal());
		sunSprite.setScaleX(G.rX);
		sunSprite.setScaleY(G.rY);
    	sunSprite.setAnchorPoint(0.0f, 1.0f);
		sunSprite.setPosition(170.0f*G.rPX, 1024.0f*G.rPY);
		addChild(sunSprite, BackGround4SpriteTag.SUN_Background4.ordinal());

    	// house image
    	CCSprite houseSprite = CCSprite.sprite(Tool.backimageNameForName("bg04/bg04_house"));
		houseSprite.setScaleX(G.rX);
		houseSprite.setScaleY(G.rY);
		// The house gets the BACK_OVERWRITE tag but is drawn at the HOUSE z-order, so tag and
		// z-order differ for this sprite.
		houseSprite.setTag(BackGround4SpriteTag.BACK_OVERWRITE_Background4.ordinal());
		houseSprite.setPosition(384.0f*G.rPX, 663.0f*G.rPY);
		addChild(houseSprite, BackGround4SpriteTag.HOUSE_Background4.ordinal());

		// set tree animation image
		ArrayList<CCSpriteFrame> flagArray = new ArrayList<CCSpriteFrame>();
		CCTexture2D texture = null;
		
		arrowSprite = CCSprite.sprite(Tool.backimageNameForName("score/arrow_t"));
		arrowSprite.setTag(BackGround4SpriteTag.ARROW_DIRECTION_Background4.ordinal());
		arrowSprite.setScaleX(G.rX);
		arrowSprite.setScaleY(G.rY);
    	arrowSprite.setPosition((384.0f*G.rPX), (250.0f*G.rPY));
		addChild(arrowSprite, BackGround4SpriteTag.ARROW_DIRECTION_Background4.ordinal());
		// Saved so initGame can return the arrow here after dispArrow has moved it.
		m_arrowPt = arrowSprite.getPosition();

		int num;
		// Loads frames bg04_flower_000 to bg04_flower_007 into one list; the list is cleared after
		// each animation so the same list can collect the monster frames next.
		for (num = 0; num < 8; num++) {
			String strName = String.format("bg04/bg04_flower_00%d", num);

			texture = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
			CCSpriteFrame frame = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getContentSize().width, texture.getContentSize().height), CGPoint.make(0, 0));
			flagArray.add(frame);
		}
		
		CCAnimation temp = CCAnimation.animation(null, BACKGROUND4_DELAY_TIME, flagArray);
		CCAnimate flowerAnimate = CCAnimate.action(temp, true);
		flagArray.clear();
		
		// flower animation sprite
		CCSprite flowerSprite = CCSprite.sprite(Tool.backimageNameForName("bg04/bg04_flower_000"));
		flowerSprite.setScaleX(G.rX);
		flowerSprite.setScaleY(G.rY);
    	flowerSprite.setTag(BackGround4SpriteTag.FLAG_ANI_Background4.ordinal());
    	flowerSprite.setAnchorPoint(0.0f, 1.0f);
    	
		flowerSprite.setPosition(0, 1024.0f*G.rPY);
		addChild(flowerSprite, BackGround4SpriteTag.TREE_ANI_Background4.ordinal());
		// Repeating the animate action keeps the flower moving for the whole life of the layer.
		flowerSprite.runAction(CCRepeatForever.action(flowerAnimate));

		// monster normal animation image
		for (num = 0; num < 9; num++) {
			String strName = String.format("monster/monster01_normal_00%d", num);

			texture = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
			CCSpriteFrame frame = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getContentSize().width, texture.getContentSize().height), CGPoint.make(0, 0));
			flagArray.add(frame);
		}
		
		CCAnimation temp1 = CCAnimation.animation(null, 0.1f, flagArray);
		monNorAni = CCAnimate.action(temp1, true);
		flagArray.clear();
		
		// monster special animation image
		for (num = 0; num < 8; num++) {
			String strName = String.format("monster/monster01_throw_00%d", num);

			texture = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
			CCSpriteFrame frame = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getContentSize().width, texture.getContentSize().height), CGPoint.make(0, 0));
			flagArray.add(frame);
		}
		
		CCAnimation temp2 = CCAnimation.animation(null, 0.1f, flagArray);
		monSpAni = CCAnimate.action(temp2, true);
		flagArray.clear();
		
		// score board background
		CCSprite overSprite = CCSprite.sprite(Tool.backimageNameForName("score/score_back"));
		overSprite.setTag(BackGround4SpriteTag.FLAG_ANI_Background4.ordinal());
		overSprite.setScaleX(G.rX);
		overSprite.setScaleY(G.rY);
		overSprite.setAnchorPoint(0.0f, 1.0f);
    	
		overSprite.setPosition(0, 1024.0f*G.rPY);
		addChild(overSprite, BackGround4SpriteTag.SCORE_Background4.ordinal());
				
    	// wind 
   		windArrow = CCSprite.sprite(Tool.backimageNameForName("score/arrow_l"));
   		windArrow.setTag(BackGround4SpriteTag.FLAG_ANI_Background4.ordinal());
   		windArrow.setPosition(384.0f*G.rPX, 720.0f*G.rPY); 
   		addChild(windArrow, BackGround4SpriteTag.WIND_ANI_Background4.ordinal());

		// set throw object
    	throwSprite = RM.returnObjSprite(Def.ThrowObj.NINJA_OBJ_TYPE.ordinal());
		throwSprite.setTag(BackGround4SpriteTag.STONE_ANI_Background4.ordinal());	

    	throwSprite.setPosition(m_rInitObjX, m_rInitObjY); 
		addChild(throwSprite, BackGround4SpriteTag.STONE_ANI_Background4.ordinal());		

		// calculate the compare rectangle
		// width and height
		throwSprite.setScale(G.g_Tracker.GetInitScale());
		nWidth	= (int) (throwSprite.getContentSize().width*G.g_Tracker.GetInitScale());
   		nHeight	= (int) (throwSprite.getContentSize().height*G.g_Tracker.GetInitScale());
   		
   		m_compareRect = CGRect.make(m_rInitObjX-nWidth/2.0f, m_rInitObjY-nHeight/2.0f, nWidth, nHeight);
    	
		skySprite1 = CCSprite.sprite(Tool.backimageNameForName("bg04/bg04_sky01"));
		skySprite1.setTag(BackGround4SpriteTag.SKY_ANI1_Background4.ordinal());
		skySprite1.setScaleX(G.rX);
		skySprite1.setScaleY(G.rY);
		skySprite1.setAnchorPoint(0.0f, 1.0f);
		addChild(skySprite1, BackGround4SpriteTag.SKY_ANI1_Background4.ordinal());

		skySprite2 = CCSprite.sprite(Tool.backimageNameForName("bg04/bg04_sky02"));
		skySprite2.setTag(BackGround4SpriteTag.SKY_ANI2_Background4.ordinal());
		skySprite2.setScaleX(G.rX);
		skySprite2.setScaleY(G.rY);
		skySprite2.setAnchorPoint(0.0f, 1.0f);
		addChild(skySprite2, BackGround4SpriteTag.SKY_ANI2_Background4.ordinal()); 

		skySprite3 = CCSprite.sprite(Tool.backimageNameForName("bg04/bg04_sky03"));
		skySprite3.setTag(BackGround4SpriteTag.SKY_ANI3_Background4.ordinal());
		skySprite3.setAnchorPoint(0.0f, 1.0f);
		skySprite3.setScaleX(G.rX);
		skySprite3.setScaleY(G.rY);
		addChild(skySprite3, BackGround4SpriteTag.SKY_ANI3_Background4.ordinal()); 

		// Three sky tiles with a top-left anchor are laid side by side, each overlapping the next
		// by 1 pixel so no seam shows; fanAction then scrolls and wraps them.
		nWidth = (int) (skySprite1.getContentSize().width*G.rX);
		skySprite1.setPosition(-nWidth+1, 1024.0f*G.rPY);
		skySprite2.setPosition(0, 1024.0f*G.rPY);
		skySprite3.setPosition(nWidth-1, 1024.0f*G.rPY);
		
		CCSprite monsterShadowSprite = CCSprite.sprite(Tool.backimageNameForName("score/monster_shadow"));
		monsterShadowSprite.setTag(BackGround4SpriteTag.MONSTER_SHADOW_Background4.ordinal());
		
		// Shadow, mask and monster positions are all multiplied by the level's monster scale, so a
		// smaller monster also sits lower on the screen.
		monsterShadowSprite.setPosition(384.0f*G.rPX, (m_nMonsterY-138.0f*G.rPY)*m_levelInfo.rMonsterScale);
		monsterShadowSprite.setScale(m_levelInfo.rMonsterScale);
		addChild(monsterShadowSprite, BackGround4SpriteTag.MONSTER_SHADOW_Background4.ordinal());
			
		maskMonsterSprite = CCSprite.sprite(Tool.backimageNameForName("monster/monster01_mask"));
		maskMonsterSprite.setTag(BackGround4SpriteTag.FLAG_ANI_Background4.ordinal());
	    	
		maskMonsterSprite.setPosition(384.0f*G.rPX, m_nMonsterY*m_levelInfo.rMonsterScale);
		maskMonsterSprite.setScale(m_levelInfo.rMonsterScale*G.rX);
		addChild(maskMonsterSprite, BackGround4SpriteTag.MASK_MONSTER_Background4.ordinal());
		
		// set up the level information
		CCLabel textLabel;
		// The level label text is fixed and is not read from m_levelInfo.
		String strLevel = String.format("Level:5");
		textLabel = CCLabel.makeLabel(strLevel, "score/fawn.ttf", 18);
		textLabel.setScaleX(G.rX);
		textLabel.setScaleY(G.rY);
		textLabel.setColor(new ccColor3B(255, 255, 255));
		textLabel.setPosition(100.0f*G.rPX-20*G.rPX, 989.0f*G.rPY);
		addChild(textLabel, BackGround4SpriteTag.LEVEL_LABEL_Background4.ordinal());	
	 		
		// set up the wind value
		strLevel = String.format("Level:1");
		windValue = CCLabel.makeLabel(strLevel, "score/fawn.ttf", 15);
		windValue.setScaleX(G.rX);
		windValue.setScaleY(G.rY);
		addChild(windValue, BackGround4SpriteTag.WIND_VALUE_Background4.ordinal());	
		windValue.setPosition(384.0f*G.rPX, 749.0f*G.rPY);
		
		// set up go to main menu
		CCMenuItemLabel btnMenu;

		textLabel = CCLabel.makeLabel("Menu", "score/fawn.ttf", 18);
		textLabel.setColor(new ccColor3B(255, 255, 0));
		// The selector string must match the public onMenu method, which is called when the label
		// is tapped.
		btnMenu = CCMenuItemLabel.item(textLabel, this, "onMenu");
		btnMenu.setScaleX(G.rX);
		btnMenu.setScaleY(G.rY);
		btnMenu.setPosition((725.0f*G.rPX-20*G.rX), 989.0f*G.rPY);

		CCMenu menu = CCMenu.menu(btnMenu);
		menu.setPosition(0, 0);
		addChild(menu, BackGround4SpriteTag.MENU_Background4.ordinal());	

		// set up best value
		bestValue = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		bestValue.setScaleX(G.rX);
		bestValue.setScaleY(G.rY);
		addChild(bestValue, BackGround4SpriteTag.BESTVALUE_Background4.ordinal());	
		bestValue.setPosition(280.0f*G.rPX-20*G.rX, 989.0f*G.rPY);
		bestValue.setString(String.format("Best %d", m_nBest));
		bestValue.setColor(new ccColor3B(255, 255, 0));
	
		// set up score value
		scoreValue = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		scoreValue.setScaleX(G.rX);
		scoreValue.setScaleY(G.rY);
		addChild(scoreValue, BackGround4SpriteTag.SCOREVALUE_Background4.ordinal());	
		scoreValue.setPosition(570.0f*G.rPX-20*G.rX, 989.0f*G.rPY);
		scoreValue.setString(String.format("Score %d", m_nScore));

		// Targets that the temporary labels in updateScore and updateBest fly to before the real
		// labels are updated.
		m_bestPt = bestValue.getPosition();
		m_scorePt = scoreValue.getPosition();

		// set up user score and time
		m_rTime	= 0.0f;
    	timerValue = CCLabel.makeLabel("1.12", "score/fawn.ttf", 14);
		timerValue.setScaleX(G.rX);
		timerValue.setScaleY(G.rY);
    	addChild(timerValue, BackGround4SpriteTag.TIMER_Background4.ordinal());
    	timerValue.setColor(new ccColor3B(0, 0, 0));
    	timerValue.setPosition(395.0f*G.rPX, 985.0f*G.rPY);
    	timerValue.setString(String.format("%.1f", m_rTime));
		
    	m_fInitMonsterLoad = false;
    	
    	m_nStraightTimes = 0;
    	
        // The contact listener and continuous collision are set before any body is created so the
        // first throw already reports contacts.
        m_pContactListener = new MyListener(); 
        G.world.setContactListener(m_pContactListener); 
        G.world.setContinuousPhysics(true);	
		
		// The static ground and monster edges are built once per layer; deleteThrowObj removes
		// only THROWOBJ_TAG bodies, so these edges survive every new round.
		addBoundaryPhysics(); 
		setMonsterBoxBoundaries();
    	initGame();	
	} 
    
    public void releaseLoad() {   
    	// Stops every scheduled selector, so no per-tick callback runs while the scene is being
    	// replaced.
    	unscheduleAllSelectors();
    } 
		
	// set up the initial setting
	public void initGame() {
		// set up the fan direction
		unschedule("fanAction");
		unschedule("timerAction");
		unschedule("moveAction");// stop moving the throwing object
		unschedule("bonusAction");
		
		unschedule("update");
	
		// the boolean variable
		G.g_fThrowSuccess	= false;
		G.g_fOtherBottomContact	= false;
		
    	// Direction is chosen before m_nDirection is derived from it a few lines below.
    	setFanDir();
    	setFanV();

		// Removes the previous throw's body so the next throw starts with only static bodies in
		// the world.
		deleteThrowObj();
    	dispTimer();
		
		// display monster picture
		dispMonster();

		// display wind force
		m_nDirection = (m_nFanDir==Def.FanDir.FAN_DIR_LEFT)?-1:1;
		G.g_Tracker.SetWindSpeed(m_nDirection, m_rFan_A);

		m_fTouchDown = false;
		m_fUpFrame = false;
		
		m_fEngineState = false;
		
		m_nMonsterIdx= 0;
		
		m_nObjIdx = 0;
		m_nFrameNum = 0;
		m_nStopFrame = 0;
    	m_nBoxFrame = 0;
		
		// Track position is cleared so the first track frame of the next throw does not start from
		// the last throw's point.
		G.m_nCenterX	= 0;
		G.m_nCenterY	= 0;
		
		m_rScale = G.g_Tracker.GetInitScale();
		
    	G.g_fBottomContact	= false;
    	G.g_fMonsterContact	= false;
    	
    	// dispMonster hides the mask after a hit, so it is shown again here for the new round.
    	maskMonsterSprite.setVisible(true);	

    	// delete the bonus sprite
    	removeChild(bonusSprite, true);
    	
    	// The old object sprite is removed and a fresh one is placed at the start point with the
    	// initial scale, because flight swapped in animation frames and a different z-order.
    	removeChild(throwSprite, true);
    	reorderChild(overwriteSprite, BackGround4SpriteTag.BACK_OVERWRITE_Background4.ordinal());

		throwSprite = RM.returnObjSprite(Def.ThrowObj.NINJA_OBJ_TYPE.ordinal());
		throwSprite.setTag(BackGround4SpriteTag.STONE_ANI_Background4.ordinal());	
		throwSprite.setPosition(m_rInitObjX, m_rInitObjY); 
		throwSprite.setScale(m_rScale);
		addChild(throwSprite, BackGround4SpriteTag.STONE_ANI_Background4.ordinal());

		// setup the arrow direction information
    	CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
		arrowSprite.runAction(actionTo);
		reorderChild(arrowSprite, BackGround4SpriteTag.ARROW_DIRECTION_Background4.ordinal());
    	arrowSprite.setPosition(m_arrowPt);

		m_fMove = false;

		m_fTouchDown = false;	
	}
	
    // set the initial wind direction   
    public void setFanDir() {    
		// A draw of 0 or 1 sets left wind when it equals FAN_DIR_LEFT's ordinal and right wind
		// otherwise; the wind arrow turns to 0 degrees for left and -180 for right.
		int nTemp = mRandom.nextInt(2);

		if (nTemp == Def.FanDir.FAN_DIR_LEFT.ordinal()) {
			m_nFanDir = Def.FanDir.FAN_DIR_LEFT;

			CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
			windArrow.runAction(actionTo);
		} else {
			m_nFanDir = Def.FanDir.FAN_DIR_RIGHT;
			
			CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -180);
			windArrow.runAction(actionTo);
		}   
	} 

    // set the initial wind velocity 
    public void setFanV() { 
		// Whole part 0 to 5 plus hundredths 0 to 99 give speeds from 0.00 to 5.99; for example 3
		// and 47 give 3.47. A draw of 0 and 0 is raised to 0.01.
		int nWhole = mRandom.nextInt(6);
		int nFraction = mRandom.nextInt(100);
		float rFraction = nFraction/100.0f;
		m_rFan_A = nWhole+rFraction;
		m_rFan_A = (m_rFan_A < 0.01f)?0.01f:m_rFan_A;
		dispWindValue();
		
		// Scrolling the sky every 0.05 s shows the wind; rescheduling by name is preceded by the
		// unschedule in initGame.
		schedule("fanAction", 0.05f);
	}  
    
    public void fanAction(float dt) {
		float	rStep;
		int		nWidth;
		int		nCompareWidth;
		int		nValue = 0;
		int		nValue_2 = 0;
		
		// The scroll step grows with wind speed and is rounded to whole pixels; a speed of 3.47
		// gives 8.675, so the sky moves 9 pixels per tick.
		rStep = 2.5f*m_rFan_A; 
		rStep = Math.round(rStep);
		nWidth = (int) (skySprite1.getContentSize().width*G.rX);

		CGPoint pt1 = skySprite1.getPosition();
		CGPoint pt2 = skySprite2.getPosition();
		CGPoint pt3 = skySprite3.getPosition();
		
		// When G.rX is exactly 1.0 the wrap thresholds move by 2 and wrapped tiles overlap their
		// neighbour by 2 pixels; otherwise thresholds and overlap use 0.
		if (G.rX == 1.0f) {
			nValue = nValue_2 = 2;
		}

		nCompareWidth = (int) (768.0f*G.rPX);
		
		if (m_nFanDir == Def.FanDir.FAN_DIR_LEFT) { 
			// With left wind a tile whose left edge has moved a full width off screen is moved to
			// the right of the tile behind it. Z-orders are then reassigned so the tiles, read
			// left to right, get rising z-orders; for example after tile 1 wraps the order is 2,
			// 3, 1.
			if (pt1.x <= (-nWidth+nValue) || pt2.x <= (-nWidth+nValue) || pt3.x <= (-nWidth+nValue)) {			
				if (pt1.x <= (-nWidth+nValue)) {
					pt1.x = pt3.x+nWidth-nValue_2;
					skySprite1.setPosition(pt1);
					reorderChild(skySprite1, BackGround4SpriteTag.SKY_ANI3_Background4.ordinal());
					reorderChild(skySprite2, BackGround4SpriteTag.SKY_ANI1_Background4.ordinal());
					reorderChild(skySprite3, BackGround4SpriteTag.SKY_ANI2_Background4.ordinal());
				} else if(pt2.x <= (-nWidth+nValue)) {
					pt2.x = pt1.x+nWidth-nValue_2;
					skySprite2.setPosition(pt2);
					reorderChild(skySprite1, BackGround4SpriteTag.SKY_ANI2_Background4.ordinal());
					reorderChild(skySprite2, BackGround4SpriteTag.SKY_ANI3_Background4.ordinal());
					reorderChild(skySprite3, BackGround4SpriteTag.SKY_ANI1_Background4.ordinal());
				} else {
					pt3.x = pt2.x+nWidth-nValue_2;
					skySprite3.setPosition(pt3);
					reorderChild(skySprite1, BackGround4SpriteTag.SKY_ANI1_Background4.ordinal());
					reorderChild(skySprite2, BackGround4SpriteTag.SKY_ANI2_Background4.ordinal());
					reorderChild(skySprite3, BackGround4SpriteTag.SKY_ANI3_Background4.ordinal());
				}
				
				skySprite1.setPosition(pt1);
				skySprite2.setPosition(pt2);
				skySprite3.setPosition(pt3);
			}

			pt1.x += rStep*-1.f;
			pt2.x += rStep*-1.f;
			pt3.x += rStep*-1.f;
		} else {
			// With right wind a tile whose left edge passes 768*G.rPX is moved a full width to the
			// left of the next tile, and z-orders are reassigned the same way; after tile 2 wraps
			// the order is 2, 3, 1 from left to right.
			if (pt1.x >= (nCompareWidth+nValue) 
				|| pt2.x >= (nCompareWidth+nValue)
				|| pt3.x >= (nCompareWidth+nValue)) {
				
				if (pt1.x >= (nCompareWidth+nValue)) {
					pt1.x = pt2.x-nWidth+nValue_2;
					skySprite1.setPosition(pt1);
					reorderChild(skySprite1, BackGround4SpriteTag.SKY_ANI1_Background4.ordinal());
					reorderChild(skySprite2, BackGround4SpriteTag.SKY_ANI2_Background4.ordinal());
					reorderChild(skySprite3, BackGround4SpriteTag.SKY_ANI3_Background4.ordinal());
				} else if (pt2.x >= (nCompareWidth+nValue)) {
					pt2.x = pt3.x-nWidth+nValue_2;
					skySprite2.setPosition(pt2);
					reorderChild(skySprite1, BackGround4SpriteTag.SKY_ANI3_Background4.ordinal());
					reorderChild(skySprite2, BackGround4SpriteTag.SKY_ANI1_Background4.ordinal());
					reorderChild(skySprite3, BackGround4SpriteTag.SKY_ANI2_Background4.ordinal());
				} else {
					pt3.x = pt1.x-nWidth+nValue_2;
					skySprite3.setPosition(pt3);
					reorderChild(skySprite1, BackGround4SpriteTag.SKY_ANI2_Background4.ordinal());
					reorderChild(skySprite2, BackGround4SpriteTag.SKY_ANI3_Background4.ordinal());
					reorderChild(skySprite3, BackGround4SpriteTag.SKY_ANI1_Background4.ordinal());
				}
				
				skySprite1.setPosition(pt1);
				skySprite2.setPosition(pt2);
				skySprite3.setPosition(pt3);
			}

			pt1.x += rStep;
			pt2.x += rStep;
			pt3.x += rStep;
		}
	
		skySprite1.setPosition(pt1);
		skySprite2.setPosition(pt2);
		skySprite3.setPosition(pt3);
	}
    
    public void dispWindValue() {
		String	str;

		// Shown with two decimals, for example 3.47.
		str = String.format("%.2f", m_rFan_A);
		windValue.setString(str);
	}
    
    public void dispArrow() {
		float	rAngle;
		int		nX, nY;
		int		nRadius;

		// The radius is the arrow's current height above the object's start; this relies on
		// initGame having put the arrow back at m_arrowPt.
		nRadius = (int) (arrowSprite.getPosition().y-m_rInitObjY);
		// Converts the angle to whole degrees; an angle of PI/3 gives 60.
		rAngle = (int) (m_rAlpha/G.PI*180.0f);

		// The arrow is placed on a circle around the horizontal point G.rwidth/2 at the start
		// height, and rotated so that 90 degrees, straight up, means rotation 0. For PI/3 it turns
		// to 30; for PI/2 it stays at 0 and sits directly above the start point.
		if (m_rAlpha >= 0.0f) {
			// set the arrow direction
			nX = (int) (nRadius*Math.cos(m_rAlpha) + G.rwidth/2.0f);
			nY = (int) (m_rInitObjY + nRadius*Math.sin(m_rAlpha));

			rAngle = 90-rAngle;
        	CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, rAngle);
			arrowSprite.runAction(actionTo);
		} else {
			// set the arrow direction
			nX = (int) (-nRadius*Math.cos(m_rAlpha) + G.rwidth);
			nY = (int) (m_rInitObjY + nRadius*Math.sin(m_rAlpha));

			rAngle -= 90 ;
        	CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -rAngle);
			arrowSprite.runAction(actionTo);
		}

		arrowSprite.setPosition(nX, nY);
	}
    
    public void	dispTimer() {
		m_rTime	= 0.0f;
		// The timer runs until ccTouchesEnded unschedules it, so m_rTime measures the time from
		// the round's start to the release.
		schedule("timerAction", 0.1f);
	}
	
	public void	timerAction(float dt) { 
		// A long frame counts as at most 0.1 s, so a pause or stall cannot jump the timer ahead.
		if (dt > 0.1f) {
			dt = 0.1f;
		}

    	m_rTime	+= dt;

    	// Once the timer reaches Def.MAX_TIMER it is held at 4.0, which lies above every bonus
    	// threshold in checkBonus.
    	if (m_rTime >= Def.MAX_TIMER) {
    		m_rTime	= 4.0f;
    	}

    	timerValue.setString(String.format("%.1f", m_rTime));
    }
		
	public void dispMonster() {
		String	str;

		// check the throw object success or fail
		if (G.g_fThrowSuccess) {
			str = String.format("monster/monster01_throw_000");
			throwSprite.setVisible(false);
		} else {
			if (m_fInitMonsterLoad) {
				reorderChild(monsterSprite, BackGround4SpriteTag.MONSTER_ANI_Background4.ordinal());
				return;
			}

			str = String.format("monster/monster01_normal_000");
			m_fInitMonsterLoad = true;
		}
		
		// Any monster timers from a previous call are stopped before the sprite is replaced, so an
		// old schedule cannot count against the new animation.
		m_nMonsterIdx = 0;
		unschedule("monsterNormalAction");
		unschedule("monsterSpecialAction");
		
		this.removeChild(monsterSprite, true);
		monsterSprite = CCSprite.sprite(Tool.backimageNameForName(str));
		monsterSprite.setTag(BackGround4SpriteTag.MONSTER_ANI_Background4.ordinal());
		monsterSprite.setPosition(384.0f*G.rPX, m_nMonsterY*m_levelInfo.rMonsterScale); 
		monsterSprite.setScale(m_levelInfo.rMonsterScale*G.rX);
		addChild(monsterSprite, BackGround4SpriteTag.MONSTER_ANI_Background4.ordinal());
		
		// The hit path runs the one-shot animation and schedules monsterSpecialAction at the
		// animation's own 0.1 s frame rate, so the next round starts when the eight frames end.
		if (G.g_fThrowSuccess) {
			monsterSprite.stopAction(CCRepeatForever.action(monNorAni));
			monsterSprite.runAction(monSpAni);
			schedule("monsterSpecialAction", 0.1f);
			
			maskMonsterSprite.setVisible(false);
		} else {
			monsterSprite.runAction(CCRepeatForever.action(monNorAni));
		}
	}
	
	// the special animation for the monster
	public void monsterSpecialAction(float dt) {
		// The eighth tick matches the eighth frame of the throw animation; clearing
		// m_fInitMonsterLoad first makes the dispMonster call inside initGame rebuild the idle
		// monster.
		m_nMonsterIdx++;
		if (m_nMonsterIdx == 8) {
			m_fInitMonsterLoad = false;
			unschedule("monsterSpecialAction");

			initGame();
		}
		else
			m_nMonsterIdx %= 8;
	}
		
	// calculate the angle of start point and end point
	public boolean calcAlpha() {
		// The angle is measured from the object's current position to the release point. A release
		// at or below the object returns false; otherwise atan2 gives a value between 0 and PI,
		// for example PI/4 for a release 100 right and 100 up.
		float rw = m_endPt.x-throwSprite.getPosition().x;
		float rh = m_endPt.y-throwSprite.getPosition().y;
		boolean	fAlpha;
		if (rh <= 0) {
			fAlpha = false;
		} else {
			m_rAlpha = (float)Math.atan2(rh, rw);
			fAlpha = true;
		}
		
		return fAlpha;
	}
	
    public void moveAction(float dt) {
		// Long frames are capped at one animation interval, like the other tick callbacks.
		if (dt > Def.BALL_ANIMATION_INTERVAL) {
			dt = Def.BALL_ANIMATION_INTERVAL;
		}

		// This check comes before the m_fUpFrame return below, so it keeps running after physics
		// takes over and is how the round ends. Ground contact or a hit waits Track.STOP_FRAME_NUM
		// ticks; a monster contact after at least 100 physics ticks ends the round at once.
		if (G.g_fBottomContact || G.g_fThrowSuccess || (m_nBoxFrame >= 100 && G.g_fMonsterContact)) {
			m_nStopFrame++;

			if (m_nStopFrame == Track.STOP_FRAME_NUM || (m_nBoxFrame >= 100 && G.g_fMonsterContact)) {
				// The old values are kept so the fly-in label animations run only for a score or
				// best that actually changed.
				int	nScore = m_nScore;
				int	nBest = m_nBest;

				if (G.g_fThrowSuccess) {
					// calculate score
					calcScore();
					checkMonsterSuccessSound();
				} else {
					checkMonsterFailSound();
					// reset score
					m_nScore = 0;
					m_nStraightTimes = 0;
				}

				// show the time bonus
				checkBonus(); 
				
				// Stops both flight callbacks before the next round is set up, so no physics tick
				// runs against a reset scene.
				unschedule("moveAction");
				unschedule("update");

				if (G.g_fThrowSuccess) {
					dispMonster();
				} else {
					initGame();
				}

				if (m_nScore != nScore) {
					updateScore();
				}

				if (m_nBest != nBest) {
					updateBest();
				}
			}

			return;
		}

		// Nothing moves before a throw is accepted, and once physics has taken over the track is
		// no longer advanced here.
		if (!m_fMove || m_fUpFrame) {
			return;
		}
		
		m_nFrameNum++;
		
		// at the top of the track the physics engine takes over
		if (m_nFrameNum == Track.UP_FRAME_NUM) {
			m_fUpFrame = true;
			
			// At the top of the track the object is lifted above the overwrite sprite and the
			// physics body is created from the object's current position and scale.
			reorderChild(overwriteSprite, BackGround4SpriteTag.OTHER_BACK_OVERWRITE_Background4.ordinal());
			
			addThrowObjectPhysics();
			
			return;
		}

		calcObjIdx();
		
		G.g_Tracker.GetTrack(m_nFrameNum, G.m_nCenterX, G.m_nCenterY);	
		// The scale shrinks by an equal step each frame, so the object looks smaller as it climbs
		// toward the top scale.
		m_rScale -= (G.g_Tracker.GetInitScale()-G.g_Tracker.GetTopScale())/Track.UP_FRAME_NUM;
		
		// Track points are only placed while the frame number stays below the tracker's real frame
		// count.
		if (m_nFrameNum < G.g_Tracker.GetRealFrameNum()) {
			calcBallInfo();
		}
	}
	
	// calculate the index of the ninja star
	public void calcObjIdx() {
		int		nRoundLimit;
		

		nRoundLimit = Track.IPHONE_ROUND_LIMIT;
		
		// The spinning frame advances every third frame and wraps at Track.IPHONE_ROUND_LIMIT;
		// frames 3, 6 and 9 give indices 1, 2 and 3.
		if ((m_nFrameNum % 3) == 0) {
			++m_nObjIdx;
		}

		if (m_nObjIdx == nRoundLimit) {
			m_nObjIdx = 0;
		}
	}
    
	public void playEffectSound(int nState) {
	}
	
    public void calcBallInfo() {
		// The object sprite is replaced by the animation frame for m_nObjIdx, then scaled and
		// placed at the current track point.
		this.removeChild(throwSprite, true);
		setBall(m_nObjIdx);

		// When the tracker reports success after the top frame, the object is drawn above the
		// monster and the arrow above both.
		if (m_fUpFrame && G.g_Tracker.GetSuccess()) {
			this.addChild(throwSprite, BackGround4SpriteTag.MONSTER_ANI_Background4.ordinal());
			reorderChild(monsterSprite, BackGround4SpriteTag.STONE_ANI_Background4.ordinal());
			reorderChild(arrowSprite, BackGround4SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background4.ordinal());
		} else {
			this.addChild(throwSprite, BackGround4SpriteTag.STONE_ANI_Background4.ordinal());
		}	
		
		throwSprite.setScaleX(m_rScale);
		throwSprite.setScaleY(m_rScale);
		
		// move the object
		if (m_nObjIdx < 0) {
			m_nObjIdx = 0;
		}

		// The track's y value is flipped against 1024*G.rPY before it is used as a layer position.
		throwSprite.setPosition(G.m_nCenterX, 1024.0f*G.rPY-G.m_nCenterY); 
	}
	
	public void calcScore() { 
		// The points for a hit grow with the wind: a speed of 3.47 adds 1 and a speed of 4.5 adds
		// 2. The best score follows the running score whenever it is equalled or beaten.
		if (m_rFan_A <= 4) {
			m_nScore++;
		} else if (m_rFan_A <= 6.5) {
			m_nScore+=2;
		} else {
			m_nScore+=3; 
		}
		
		m_nBest = (m_nScore >= m_nBest)?m_nScore:m_nBest;

		m_nStraightTimes++;
	}

	public void setBall(int nIdx) {
		// A negative index is raised to 0 before the frame is looked up.
		if (nIdx < 0) {
			nIdx = 0;
		}

		// The new sprite is not yet in the layer; callers add it with their own z-order, scale and
		// position.
		throwSprite = RM.returnAniObjSprite(G.g_nThrowState.ordinal(), nIdx);
		throwSprite.setVisible(true); 
	}

	public void updateScore() {
		CCLabel scoreTempLabel;

		String score;
		score = String.format("Score %d", m_nScore);

		// set up score value
		scoreTempLabel = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);

		addChild(scoreTempLabel, BackGround4SpriteTag.SCOREVALUE_Background4.ordinal());	
		scoreTempLabel.setColor(new ccColor3B(255, 255, 255));
		scoreTempLabel.setString(score);
		scoreTempLabel.setPosition(700.0f*G.rPX, 250.0f*G.rPY);
			
    	CCFiniteTimeAction	actionScale1_1 = CCScaleTo.action(0.2f, 2.f);
    	CCFiniteTimeAction	actionScale1_2 = CCScaleTo.action(0.2f, 1.f);						

		CCFiniteTimeAction	actionMove1 = CCMoveTo.action(1.f, m_scorePt);
		scoreTempLabel.runAction(CCSequence.actions(actionScale1_1, actionMove1, actionScale1_2));

		// After the 1.4 s delay the temporary label is passed to onScoreLabel as the node
		// argument.
		runAction(CCSequence.actions(CCDelayTime.action(1.4f), CCCallFuncND.action(this, "onScoreLabel", scoreTempLabel)));
	}

	public void onScoreLabel(Object sender,Object node) {
		// Removes the temporary label and only then writes the new score into the fixed label, so
		// the value changes when the flying copy arrives.
		CCLabel label = (CCLabel) node;
		removeChild(label, true);
		scoreValue.setString(String.format("Score %d", m_nScore));
	}

	public void updateBest() {
		CCLabel bestTempLabel;

		String bestScore;
		bestScore = String.format("Best %d", m_nBest);

		// set up best value
		bestTempLabel = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);

		addChild(bestTempLabel, BackGround4SpriteTag.BESTVALUE_Background4.ordinal());	
		bestTempLabel.setColor(new ccColor3B(255, 255, 0));
		bestTempLabel.setString(bestScore);
		bestTempLabel.setPosition(150.0f*G.rPX, 250.0f*G.rPY);
		
    	CCFiniteTimeAction	actionScale2_1 = CCScaleTo.action(0.2f, 2.f);
    	CCFiniteTimeAction	actionScale2_2 = CCScaleTo.action(0.2f, 1.f);						

		CCFiniteTimeAction	actionMove2 = CCMoveTo.action(1.f, m_bestPt);
		bestTempLabel.runAction(CCSequence.actions(actionScale2_1, actionMove2, actionScale2_2));	

		runAction(CCSequence.actions(CCDelayTime.action(1.4f), CCCallFuncND.action(this, "onBestLabel", bestTempLabel)));
	}

	/**
	 * Removes the temporary label and writes the new best into the fixed label once the flying
	 * copy has arrived.
	 */
	public void onBestLabel(Object sender,Object node) {
		CCLabel label = (CCLabel) node;
		removeChild(label, true);
		bestValue.setString(String.format("Best %d", m_nBest));
	}
	
	public void checkBonus() {
		String	strBonusName;
		Def.BonusType eBonus;

		// The bonus depends on how fast the throw was released: 0.8 s gives THREE, 1.5 s gives TWO
		// because that bound is inclusive, 1.7 s gives ONE, and 2.0 s or more gives none.
		if (m_rTime < 1.0) {
			eBonus = Def.BonusType.THREE_BONUS_TYPE; 
		} else if (m_rTime <= 1.5f) {
			eBonus = Def.BonusType.TWO_BONUS_TYPE;
		} else if (m_rTime < 2.0) {
			eBonus = Def.BonusType.ONE_BONUS_TYPE;
		} else {
			eBonus = Def.BonusType.NON_BONUS_TYPE;
		}

		if (eBonus != Def.BonusType.NON_BONUS_TYPE) {
			// Any earlier bonus sprite is removed first so only one bonus is shown at a time.
			removeChild(bonusSprite, true);

			strBonusName = String.format("score/bonus0%d", eBonus.ordinal());
			bonusSprite = CCSprite.sprite(Tool.backimageNameForName(strBonusName));
			bonusSprite.setTag(BackGround4SpriteTag.BONUS_Background4.ordinal());
			bonusSprite.setPosition(384.0f*G.rPX, 450.0f*G.rPY);
			addChild(bonusSprite, BackGround4SpriteTag.BONUS_Background4.ordinal());
			// bonusAction keeps running until initGame unschedules it and removes the sprite.
			schedule("bonusAction", 0.03f);
		}
	}

	public void checkMonsterSuccessSound() {
	}

	public void checkMonsterFailSound() {
	}
		
	public void bonusAction(float dt) {
		CGPoint	bonusPt;

		bonusPt = bonusSprite.getPosition();
		// Every 0.03 s the bonus rises 7 units and shrinks by 3 percent; after 10 ticks it has
		// risen 70 and its scale is about 0.74 of the start.
		bonusPt.y += 7.0f;
		
		bonusSprite.setScaleX(bonusSprite.getScaleX()*0.97f);
		bonusSprite.setScaleY(bonusSprite.getScaleY()*0.97f);
		
		bonusSprite.setPosition(bonusPt);
	}
	
	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		// The touch point is converted to GL coordinates, with y up, so it can be compared with
		// m_compareRect and sprite positions.
		CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));

		// check the launch the object or not
		if (CGRect.containsPoint(m_compareRect, touchPoint)) {
			m_startPt = touchPoint;
			m_fTouchDown = true;
		}
		
		// Returning true for every touch lets the release always reach ccTouchesEnded.
		return true;
	}

	@Override
	public boolean ccTouchesEnded(MotionEvent event)
	{
		boolean	fSuccess;

		CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));

		// A release counts only if the touch began on the object and no throw is already in
		// flight.
		if (m_fTouchDown && !m_fMove) {
			m_endPt = touchPoint;
			
			// a tap without dragging does not throw
			if (CGPoint.equalToPoint(m_startPt, m_endPt))
			{
				m_fMove = false;
				m_fTouchDown = false;

				return true;
			}

			// calculate the slope
			fSuccess = calcAlpha();

			// A release at or below the object gives no angle, so the touch is dropped and the
			// player can try again.
			if (!fSuccess) { 
				m_fTouchDown = false;

				return false;
			}

			// set the angle
			if (G.g_Tracker.SetThrowAngle(m_rAlpha) == 0)
			{
				m_fTouchDown = false;
				return false;
			}
			
			// move the object
			m_fMove = true;
			
			// Stopping the timer fixes m_rTime at the release, which checkBonus grades when the
			// round ends.
			unschedule("timerAction");
			dispArrow();
			schedule("moveAction", Def.BALL_ANIMATION_INTERVAL); 
			
			return true;
		}

		return false;
	}

	public void onMenu()
	{
		// Writes score and best back to slot 3 and saves before the scene changes, so the next
		// visit to this level resumes from them.
		G.g_pLevelInfo[3].nScore = m_nScore;
		G.g_pLevelInfo[3].nBestScore = m_nBest;
		G.saveHistory();
		
		// Selectors are stopped before the scene is replaced; onExit then tears down the bodies
		// and sprites.
		releaseLoad();
		
        CCScene pScene = CCScene.node() ;
			
		MenuScene menuLayer = new MenuScene(); 
        pScene.addChild(menuLayer ,1); 
       
        CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.3f, pScene));
	}
	
	public void deleteThrowObj() {
		 
		Iterator<Body> allbody = G.world.getBodies(); 
		// Only bodies whose user data carries THROWOBJ_TAG are destroyed, so the ground and
		// monster edges stay in the world for the next round.
		while (allbody.hasNext()) { 
			Body body = allbody.next();   
			if (body.getUserData() != null) {      
				SI myActor = (SI) body.getUserData();       
				if (myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG) {        
					G.world.destroyBody(body);  
				}      
			}   
		}
	}

	public void addBoundaryPhysics() {
		// A single static edge at height WORLD_INIT_Y_4, wide enough to catch objects blown far
		// off either side of the screen. Coordinates are divided by G.PTM_RATIO because update
		// multiplies body positions by it to get layer positions.
		BodyDef groundBodyDef = new BodyDef(); 
		groundBodyDef.type = BodyDef.BodyType.StaticBody; 
		groundBodyDef.position.set(0, 0); 
			
		SI info1 = new SI();  
		info1.initSpriteInfo(Def.PhysicsTag.BOTTOM_GROUND_TAG); 
			
		Body groundBody1 = G.world.createBody(groundBodyDef);
		groundBody1.setUserData(info1);
		
		PolygonShape groundBox;
		groundBox = new PolygonShape();
		Vector2[] vert_0 = {
			new Vector2(-5000.0f/G.PTM_RATIO, WORLD_INIT_Y_4*G.rPY/G.PTM_RATIO),
			new Vector2(5000.0f*G.rPX/G.PTM_RATIO, WORLD_INIT_Y_4*G.rPY/G.PTM_RATIO)
		}; 
		groundBox.set(vert_0);
			
		groundBody1.createFixture(groundBox, 0.0f);
	}
	
	public void setMonsterBoxBoundaries() { 
		// One static edge per monster box segment. Tags run from MONSTER_BOX1_TAG upward, so
		// Def.PhysicsTag must hold Def.MONSTER_BOXSPT_NUM consecutive box tags starting there.
		for (int i = 0; i < Def.MONSTER_BOXSPT_NUM; i++) { 
			BodyDef groundBodyDef = new BodyDef();   
			groundBodyDef.type = BodyDef.BodyType.StaticBody; 
			groundBodyDef.position.set(0, 0);
				
			int Tag = Def.PhysicsTag.MONSTER_BOX1_TAG.ordinal()+i;
			
			SI info1 = new SI();    
			info1.initSpriteInfo(Def.PhysicsTag.values()[Tag]); 
			
			Body groundBody1 = G.world.createBody(groundBodyDef);
			groundBody1.setUserData(info1);
			
			CGPoint	pt1;
			CGPoint	pt2;
			
			pt1 = RM.returnPtsOfBox2d(i, true);
			pt2 = RM.returnPtsOfBox2d(i, false);
			
			// Segment ends are scaled by the level's monster scale, like the monster sprite's
			// position and size.
			pt1 = CGPoint.make(pt1.x*m_levelInfo.rMonsterScale, pt1.y*m_levelInfo.rMonsterScale);
			pt2 = CGPoint.make(pt2.x*m_levelInfo.rMonsterScale, pt2.y*m_levelInfo.rMonsterScale);

			float	rWidth;
			rWidth = RM.returnMonsterWidth()*m_levelInfo.rMonsterScale;
			
			// The box is laid out around the monster's centre, the same point used for the monster
			// sprite, offset by half the scaled width on both axes.
			CGPoint originPt = CGPoint.make(384.0f*G.rPX-rWidth/2.0f, m_nMonsterY*m_levelInfo.rMonsterScale-rWidth/2.0f);
			
			// RM's point y values are flipped inside the box: with a width of 200, a point at y 50
			// ends up 150 above the box origin.
			Vector2 vec1 = new Vector2((pt1.x+originPt.x)/G.PTM_RATIO, (originPt.y+(rWidth-pt1.y))/G.PTM_RATIO);
			Vector2 vec2 = new Vector2((pt2.x+originPt.x)/G.PTM_RATIO, (originPt.y+(rWidth-pt2.y))/G.PTM_RATIO);

			PolygonShape groundBox;
			groundBox = new PolygonShape();
			Vector2[] ver_0 = {
				vec1,
				vec2
			}; 
			groundBox.set(ver_0);
			
			groundBody1.createFixture(groundBox, 0.0f);
		}
	}
	
	public void addThrowObjectPhysics() {
		CGPoint	pt;

		SI info = new SI();  
		info.initSpriteInfo(Def.PhysicsTag.THROWOBJ_TAG);

		// The position is read before the sprite is replaced, so the body starts exactly where the
		// track left the object.
		pt = throwSprite.getPosition();

		BodyDef bodyDef = new BodyDef();
		this.removeChild(throwSprite, true);

		setBall(m_nObjIdx);
		addChild(throwSprite, BackGround4SpriteTag.STONE_ANI_Background4.ordinal());	
		
		throwSprite.setScaleX(m_rScale);
		throwSprite.setScaleY(m_rScale);
		
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.position.set(pt.x/G.PTM_RATIO, pt.y/G.PTM_RATIO);
		
		Body ballBody = G.world.createBody(bodyDef);
	    ballBody.setUserData(info);

		FixtureDef shapeDef = new FixtureDef();
		PolygonShape shape = new PolygonShape();

		float rWidth = throwSprite.getContentSize().width * m_rScale;
		float rHeight = throwSprite.getContentSize().height * m_rScale;
		// Box half-extents are half the scaled sprite size in world units; for example, a 64-pixel
		// sprite at scale 0.5 with a ratio of 32 gives a half-extent of 0.5.
		shape.setAsBox(rWidth/(G.PTM_RATIO*2), rHeight/(G.PTM_RATIO*2));
		shapeDef.shape = shape;
		shapeDef.density = 1.0f;
		shapeDef.friction = 1.0f;
		shapeDef.restitution = RESTITUTION_4; 

		ballBody.createFixture(shapeDef); 

		// set up the gravity force
		Vector2 gravity = new Vector2();
		// Wind acts as sideways gravity scaled by wind speed and direction; with xGravityValue 1,
		// speed 3.47 and left wind the x gravity is -3.47.
		gravity.set(m_levelInfo.xGravityValue*m_rFan_A*m_nDirection, m_levelInfo.yGravityValue);
		G.world.setGravity(gravity); 
		
		// From here update steps the world every animation interval while moveAction keeps
		// checking for the end of the round.
		schedule("update", Def.BALL_ANIMATION_INTERVAL);
	}
	
	public void update(float dt) {
		float	rStepTime = dt;
		
		// The physics step is capped at one animation interval so a slow frame cannot make the
		// body jump.
		if (rStepTime > Def.BALL_ANIMATION_INTERVAL) {
			rStepTime = Def.BALL_ANIMATION_INTERVAL;
		} 
		
		// Eight velocity iterations and one position iteration per step.
		int velocityIterations = 8;
	    int positionIterations = 1;
		 	
		G.world.step(rStepTime,velocityIterations,positionIterations);
		
		++m_nFrameNum;
		++m_nBoxFrame;

		// The spinning frame only advances while the object is still airborne with no contact.
		if (!G.g_fBottomContact && !G.g_fMonsterContact && !G.g_fOtherBottomContact) {
			calcObjIdx();
		}

		Iterator<Body> allbody = G.world.getBodies(); 
		while (allbody.hasNext()) { 
			Body body = allbody.next();   
			if (body.getUserData() != null) {      
				SI myActor = (SI) body.getUserData();       
				if (myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG) {
					
					// After ground contact the wind is removed, the object is held at ground
					// height and the sprite is no longer rebuilt each tick.
					if (G.g_fBottomContact) {
						Vector2 gravity = new Vector2();
						gravity.set(0, m_levelInfo.yGravityValue);
						G.world.setGravity(gravity);
						
						CGPoint pt;
						pt = throwSprite.getPosition();
						throwSprite.setPosition(pt.x, WORLD_INIT_Y_4*G.rPY);

						continue;
					}
					
					if (!G.g_fMonsterContact && !G.g_fOtherBottomContact) {
						// While airborne the body's fixtures are destroyed and rebuilt each tick
						// so its collision box shrinks along with the sprite.
						ArrayList<Fixture> fix = body.getFixtureList();
						for (int nFixture = 0; nFixture < fix.size(); nFixture++) {
							Fixture fixture = fix.get(nFixture);
							body.destroyFixture(fixture);
						}
						
						// set up the fixture
						FixtureDef shapeDef = new FixtureDef();
						PolygonShape shape = new PolygonShape();

						// The scale falls from the top scale toward the last scale by one
						// thirtieth of the difference per tick, so it reaches the last scale after
						// 30 airborne ticks and stays there if the object stays airborne longer.
						m_rScale -= (G.g_Tracker.GetTopScale()-G.g_Tracker.GetLastScale())/30.0f;
						if (m_rScale < G.g_Tracker.GetLastScale()) m_rScale = G.g_Tracker.GetLastScale();
						float rWidth = throwSprite.getContentSize().width * m_rScale;
						float rHeight = throwSprite.getContentSize().height * m_rScale;
						shape.setAsBox(rWidth/(G.PTM_RATIO*2), rHeight/(G.PTM_RATIO*2));
						shapeDef.shape = shape;
						shapeDef.density = 1.0f;
						shapeDef.friction = 1.0f;
						shapeDef.restitution = RESTITUTION_4; 

						body.createFixture(shapeDef);
						shape.dispose();
					} else {
						// according to the physics object to 
						// move the sprite
						throwSprite.setPosition(body.getPosition().x*G.PTM_RATIO, body.getPosition().y*G.PTM_RATIO);
						
						// set the sprite angle according to the body angle
						// using the radian
						throwSprite.setRotation(-1.0f*G.RADIAN*body.getAngle());

						// set up the gravity force
						Vector2 gravity = new Vector2();
						gravity.set(0, m_levelInfo.yGravityValue);
						G.world.setGravity(gravity);
					}
					
					// The object sprite is rebuilt at the current spin frame and scale and placed
					// at the body's position, drawn above the monster, with the arrow raised above
					// both.
					this.removeChild(throwSprite, true);
					
					setBall(m_nObjIdx);
					
					throwSprite.setScaleX(m_rScale);
					throwSprite.setScaleY(m_rScale);	
					
					throwSprite.setPosition(body.getPosition().x*G.PTM_RATIO, body.getPosition().y*G.PTM_RATIO);
					
					addChild(throwSprite, BackGround4SpriteTag.MONSTER_ANI_Background4.ordinal());
					reorderChild(monsterSprite, BackGround4SpriteTag.STONE_ANI_Background4.ordinal());
					reorderChild(arrowSprite, BackGround4SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background4.ordinal());
				}
			}
		}
	}
}
