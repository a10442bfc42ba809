/*
 * Runs one level of a throwing game as a cocos2d layer: it builds the background, an animated fan,
 * a monster target, score labels and Box2D static edges, then plays repeated rounds. A round
 * starts in initGame, which picks a random wind direction and speed and resets the object. A swipe
 * that starts on the object sets a throw angle. moveAction then moves the sprite along a track
 * supplied by G.g_Tracker for Track.UP_FRAME_NUM ticks. After that, a dynamic Box2D body takes
 * over, stepped by update. The contact flags in G end the flight; the round is scored and a new
 * one begins. Frame counters, scale and the G flags are shared between moveAction, update and the
 * reset code.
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

public class ToiletBoxLayer extends CCLayer {
	/**
	 * Seeded from the clock; supplies the fan direction and wind speed chosen at the start of
	 * every round.
	 */
	public Random mRandom=new Random(System.currentTimeMillis());
	
	/**
	 * Fetched in initLoad after G.g_Tracker.SetLevel(5); gives the object start point, monster
	 * scale and the x/y gravity values.
	 */
	public	Track.LevelInformation m_levelInfo;
	
	/**
	 * Start position of the thrown object in layer coordinates; the Y value is flipped from a
	 * top-based offset in initLoad.
	 */
	public float m_rInitObjX;
	public float m_rInitObjY;
	/**
	 * Current object scale: shrinks toward the tracker's top scale during the track phase, then
	 * toward its last scale during the physics phase.
	 */
	public float m_rScale;
		
	//touch
	public	boolean 	m_fTouchDown;
	/**
	 * Set only when a touch begins inside m_compareRect; compared with m_endPt to tell a tap from
	 * a swipe.
	 */
	public	CGPoint 	m_startPt;	

	public	CGPoint 	m_endPt;	
	/**
	 * Throw angle in radians from atan2; calcAlpha only stores it when the swipe goes upward, so
	 * stored values lie between 0 and π.
	 */
	public	float 	m_rAlpha;	
	
	public	Def.FanDir m_nFanDir;
	/**
	 * Wind speed from setFanV: an integer 0..5 plus hundredths 0..0.99, floored at 0.01, so it
	 * ranges from 0.01 to 5.99.
	 */
	public	float	m_rFan_A;	

	/**
	 * Tick counter for the current throw, advanced by moveAction in the track phase and by update
	 * in the physics phase; reset in initGame.
	 */
	public	int		m_nFrameNum;	
	/**
	 * Becomes true when the track phase reaches Track.UP_FRAME_NUM and the physics body has been
	 * created.
	 */
	public	boolean	m_fUpFrame;	
	/**
	 * True from an accepted swipe until initGame; while set, ccTouchesEnded ignores new throws.
	 */
	public	boolean	m_fMove;

	/**
	 * Spin frame of the thrown object's animation, advanced every third tick and wrapped at
	 * Track.IPHONE_ROUND_LIMIT.
	 */
	public	int		m_nObjIdx;	
	/**
	 * Counts moveAction ticks after the flight has stopped; the round resolves when it reaches
	 * Track.STOP_FRAME_NUM.
	 */
	public	int		m_nStopFrame;	
	/**
	 * Counts physics steps; once it is at least 100 and the monster has been touched, the flight
	 * is treated as over.
	 */
	public int		m_nBoxFrame;		

	//fan
	public CCAnimate	leftFanAnimate;
	public CCAnimate rightFanAnimate;

				
	public	boolean	m_fEngineState;
	
	/**
	 * Registered as G.world's contact listener in initLoad.
	 */
	public	MyListener 	m_pContactListener; //for physics engine

	//sprite
	public CCSprite fanSprite;
	public CCSprite monsterSprite;
	public CCSprite maskMonsterSprite;
	public CCSprite throwSprite;	
	public CCSprite arrowSprite;
	public CCSprite windArrow;
	public CCSprite bonusSprite;

    //label
	public CCLabel windValue;
	public CCLabel timerValue;
	public CCLabel bestValue;
	public CCLabel scoreValue;
	public	int 	m_nScore;
	public	int 	m_nBest;
	
	/**
	 * Seconds since the round began, counted by timerAction until release; checkBonus grades it.
	 */
	public	float 	m_rTime;

	/**
	 * Home positions of the best and score labels; the temporary labels in updateBest and
	 * updateScore fly to these points.
	 */
	public	CGPoint	m_bestPt;
	public	CGPoint	m_scorePt;
	
	/**
	 * Rest position of the direction arrow, restored by initGame after dispArrow has moved it.
	 */
	public	CGPoint	m_arrowPt;
	
	public	float 	BACKGROUND6_DELAY_TIME = 0.1f; 
	
	/**
	 * Guards dispMonster so the normal monster sprite is rebuilt only once, until
	 * monsterSpecialAction clears the flag after a success.
	 */
	public	boolean	m_fInitMonsterLoad;
	//animation frames
	public CCAnimate	flagAnimate;	
	public CCAnimate monNorAni;
	public CCAnimate monSpAni;
	/**
	 * Ground line height in design pixels, scaled by G.rPY; it is used both for the Box2D ground
	 * edge and to pin the sprite on ground contact.
	 */
	public	float WORLD_INIT_Y = 200;
		
	//etc
 	public int		m_nMonsterIdx;
 	public int		m_nMonsterY;
 	
 	public	int		m_nDirection;	

 	public float		m_rMonsterScale;

 	/**
 	 * Touch hit area centred on the object's start point and sized by the initial scale.
 	 */
 	public CGRect			m_compareRect;
 	/**
 	 * Consecutive successful throws; calcScore increments it and a failed throw in moveAction
 	 * resets it.
 	 */
 	public	int				m_nStraightTimes;
 	
 	/**
 	 * Bounciness given to every fixture of the thrown body, both at creation and when update
 	 * rebuilds it.
 	 */
 	public float RESTITUTION_6	= 0.45f;	
	
	/**
	 * Each ordinal is used as a node tag and as a z-order, so a later constant draws above an
	 * earlier one. For example, giving the object MONSTER_ANI and the monster STONE_ANI puts the
	 * monster in front of the object.
	 */
	public enum BackGround6SpriteTag{
		BACK_Background6,
    	FAN_ANI_Background6,
    	BACK_OVERWRITE_Background6, 
    	MONSTER_SHADOW_Background6,
    	OBJECT_THROW_SHADOW_Background6,
    	WIND_ANI_Background6,
    	WIND_VALUE_Background6,
    	FLAG_ANI_Background6,
    	MASK_MONSTER_Background6,
    	MONSTER_ANI_Background6,
    	ARROW_DIRECTION_Background6, 
    	STONE_ANI_Background6,
    	ARROW_DIRECTION_OVERWIRTE_Background6,
    	SCORE_Background6,		
    	LEVEL_LABEL_Background6,
    	TIMER_Background6,
    	SCOREVALUE_Background6,
    	BESTVALUE_Background6,
    	BONUS_Background6,

    	MENU_Background6,
    	FAN_UP_ANI_Background6,
	};
	
	/**
	 * Sets MonsterToss.m_nBlockInterstitial, hides the banner, then initLoad builds the scene and
	 * starts the first round.
	 */
	public ToiletBoxLayer()
	{	
		MonsterToss.m_nBlockInterstitial=1;
	  	Com.g_Activity.hideBanner();
		initLoad();
	}
	
	

    @Override
    public void onExit() {
    	// G.world is a static shared world. Every body is destroyed here, after its SI user data
    	// is removed from its parent, so the next user of the world does not keep this level's
    	// edges or object.
    	Iterator <Body>allbody = G.world.getBodies();
        while (allbody.hasNext()) {
        	Body b = allbody.next();
			SI info=(SI) b.getUserData();
        	info.removeFromParentAndCleanup(true); 
            G.world.destroyBody(b);
        }    

    	// Frees the nodes, then the cached frames and unused textures loaded by initLoad.
    	removeAllChildren(true);
    	CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
    	CCTextureCache.sharedTextureCache().removeUnusedTextures();
        super.onExit();
    }
	public void initLoad(){
		
		// Restores score and best from slot 5, the same slot onMenu writes back before leaving.
		m_nScore	=	G.g_pLevelInfo[5].nScore;
		m_nBest	=	G.g_pLevelInfo[5].nBestScore;
	
		m_nMonsterY	=	(int)(410*G.rPY);		

		G.g_Tracker.SetLevel(5);
		m_levelInfo	=	G.g_Tracker.GetLevelInfo();
		
		m_nFanDir	=	Def.FanDir.FAN_NON_DIR;
		
		m_rInitObjX		=	m_levelInfo.nPaperInitX;
		// nPaperInitY is measured from the top of a 1024-high design screen; subtracting it from
		// 1024*G.rPY converts it to a bottom-based coordinate.
		m_rInitObjY		=	1024*G.rPY-m_levelInfo.nPaperInitY;
	
		this.setIsTouchEnabled(true);

		CCSprite backSprite		=	CCSprite.sprite(Tool.backimageNameForName("bg06/bg06"));
		backSprite.setTag(BackGround6SpriteTag.BACK_Background6.ordinal());
		backSprite.setScaleX(G.rX);
		backSprite.setScaleY(G.rY);
		backSprite.setPosition(384*G.rPX, 512*G.rPY);
		addChild(backSprite,BackGround6SpriteTag.BACK_Background6.ordinal());

    	ArrayList <CCSpriteFrame> flagArray = new ArrayList <CCSpriteFrame>();
    	CCSpriteFrame frame;
    	CCTexture2D	texture;
    	String 	strName;
 
    	
		arrowSprite				=	CCSprite.sprite(Tool.backimageNameForName("score/arrow_t"));
		arrowSprite.setTag(BackGround6SpriteTag.ARROW_DIRECTION_Background6.ordinal());
		arrowSprite.setScaleX(G.rX);
		arrowSprite.setScaleY(G.rY);
		arrowSprite.setPosition(384*G.rPX, 250*G.rPY);
		addChild(arrowSprite,BackGround6SpriteTag.ARROW_DIRECTION_Background6.ordinal());	

		m_arrowPt	=	arrowSprite.getPosition();
    	// Builds an 8-frame looping fan animation from fan_l0000 to fan_l0007, with
    	// BACKGROUND6_DELAY_TIME per frame; the next loop does the same for the right fan.
    	for(int i =0; i < 8; i++){
    		strName	=	String.format("bg05/fan_l000%d",i);
     		texture		=	CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
    		frame	=	CCSpriteFrame.frame(texture, (CGRect.make(0,0,texture.getContentSize().width,texture.getContentSize().height)),CGPoint.ccp(0,0));
    		flagArray.add(frame);
    	}
    	CCAnimation animation	=	CCAnimation.animation(null, BACKGROUND6_DELAY_TIME, flagArray);
 		leftFanAnimate	=	CCAnimate.action(animation, true);
    	flagArray.clear();
    	
    	for(int i =0; i < 8; i++){
    		strName	=	String.format("bg05/fan_r000%d",i);
    		texture		=	CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
    		frame	=	CCSpriteFrame.frame(texture, (CGRect.make(0,0,texture.getContentSize().width,texture.getContentSize().height)),CGPoint.make(0,0));
    		flagArray.add(frame);
    	}
    	animation	=	CCAnimation.animation(null, BACKGROUND6_DELAY_TIME, flagArray);
 		rightFanAnimate	=	CCAnimate.action(animation, true);
    	flagArray.clear();
    	
    	
		// Placeholder fan; setFanDir replaces it with a positioned, animated fan on the first
		// initGame.
		fanSprite				=	CCSprite.sprite(Tool.backimageNameForName("bg05/fan_l0000"));
		fanSprite.setScaleX(G.rX);
		fanSprite.setScaleY(G.rY);
		fanSprite.setTag(BackGround6SpriteTag.FAN_ANI_Background6.ordinal());
		fanSprite.setAnchorPoint(0.0f, 1); 									
		
		addChild(fanSprite,BackGround6SpriteTag.FAN_ANI_Background6.ordinal());		
   
    	// Monster idle animation of 9 frames and throw animation of 8 frames at 0.1 s each.
    	// monsterSpecialAction's 8 ticks of 0.1 s line up with the throw animation.
    	for(int i =0; i < 9; i++){
    		strName	=	String.format("monster/monster01_normal_00%d",i);
    		texture		=	CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
    		frame	=	CCSpriteFrame.frame(texture, (CGRect.make(0,0,texture.getContentSize().width,texture.getContentSize().height)),CGPoint.make(0,0));
    		flagArray.add(frame);
    	}
    	animation	=	CCAnimation.animation(null, 0.1f, flagArray);
    	monNorAni	=	CCAnimate.action(animation, true);
    	flagArray.clear();
 	
    	
    	for(int i =0; i < 8; i++){
    		strName	=	String.format("monster/monster01_throw_00%d",i);
    		texture		=	CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
    		frame	=	CCSpriteFrame.frame(texture, (CGRect.make(0,0,texture.getContentSize().width,texture.getContentSize().height)),CGPoint.make(0,0));
    		flagArray.add(frame);
    	}
    	
    	animation	=	CCAnimation.animation(null, 0.1f, flagArray);
    	monSpAni	=	CCAnimate.action(animation, true);
    	flagArray.clear();

		CCSprite scoreSprite		=	CCSprite.sprite(Tool.backimageNameForName("score/score_back"));
		scoreSprite.setTag(BackGround6SpriteTag.FLAG_ANI_Background6.ordinal());
		scoreSprite.setScaleX(G.rX);
		scoreSprite.setScaleY(G.rY);
		scoreSprite.setAnchorPoint(0,1);
		scoreSprite.setPosition(0,1024*G.rPY);

		addChild(scoreSprite,BackGround6SpriteTag.SCORE_Background6.ordinal());

		windArrow				=	CCSprite.sprite(Tool.backimageNameForName("score/arrow_l"));
		windArrow.setTag(BackGround6SpriteTag.FLAG_ANI_Background6.ordinal());
		windArrow.setPosition(384*G.rPX, 570*G.rPY);
		addChild(windArrow,BackGround6SpriteTag.WIND_ANI_Background6.ordinal());
   		
		// Initial object sprite at the start point; initGame removes it and adds a fresh one each
		// round.
		throwSprite		=	RM.returnObjSprite(Def.ThrowObj.TOILETBOX_OBJ_TYPE.ordinal());
		throwSprite.setTag(BackGround6SpriteTag.STONE_ANI_Background6.ordinal());
		throwSprite.setPosition(m_rInitObjX,m_rInitObjY);
		addChild(throwSprite,BackGround6SpriteTag.STONE_ANI_Background6.ordinal());
		throwSprite.setScale(G.g_Tracker.GetInitScale());
		// Sizes are truncated to int before building the hit rect. Example: a content size of
		// 100x80 at scale 0.5 gives a 50x40 rect whose left edge is x-25 and bottom edge is y-20.
		int nWidth=(int)(throwSprite.getContentSize().width*G.g_Tracker.GetInitScale());
		int nHeight=(int)(throwSprite.getContentSize().height*G.g_Tracker.GetInitScale());
		
		m_compareRect=CGRect.make(m_rInitObjX-nWidth/2.0f,m_rInitObjY-nHeight/2.0f,nWidth,nHeight);

		CCSprite monsterShadowSprite	=	CCSprite.sprite(Tool.backimageNameForName("score/monster_shadow"));
		monsterShadowSprite.setTag(BackGround6SpriteTag.MONSTER_SHADOW_Background6.ordinal());
		// Shadow sits 138 design pixels below the monster line, scaled together with the monster.
		monsterShadowSprite.setPosition(384*G.rPX,(m_nMonsterY-138*G.rPY)*m_levelInfo.rMonsterScale);
		monsterShadowSprite.setScale(m_levelInfo.rMonsterScale);
		addChild(monsterShadowSprite,BackGround6SpriteTag.MONSTER_SHADOW_Background6.ordinal());
		
		maskMonsterSprite				=	CCSprite.sprite(Tool.backimageNameForName("monster/monster01_mask"));
		maskMonsterSprite.setTag(BackGround6SpriteTag.FLAG_ANI_Background6.ordinal());
		maskMonsterSprite.setPosition(384*G.rPX, m_nMonsterY*m_levelInfo.rMonsterScale);
		maskMonsterSprite.setScale(m_levelInfo.rMonsterScale*G.rX);											
		addChild(maskMonsterSprite,BackGround6SpriteTag.MASK_MONSTER_Background6.ordinal());
		
		CCLabel levelLabel		=	CCLabel.makeLabel("Level:2", "score/fawn.ttf", 18);
		levelLabel.setScaleX(G.rX);
		levelLabel.setScaleY(G.rY);
		levelLabel.setColor(new ccColor3B(255,255,255));
		levelLabel.setPosition(100*G.rPX-20*G.rPX,989*G.rPY);
		addChild(levelLabel,BackGround6SpriteTag.LEVEL_LABEL_Background6.ordinal());

		windValue = CCLabel.makeLabel("Level:1", "score/fawn.ttf", 15);
		windValue.setScaleX(G.rX);
		windValue.setScaleY(G.rY);
		windValue.setColor(new ccColor3B(0,0,0));		
		addChild(windValue,BackGround6SpriteTag.WIND_VALUE_Background6.ordinal());
		windValue.setPosition(384*G.rPX,593*G.rPY);
		
		CCLabel menuLabel		=	CCLabel.makeLabel("Menu", "score/fawn.ttf", 18);
		menuLabel.setColor(new ccColor3B(255,255,0));
		// The menu item calls onMenu on this layer by its method name.
		CCMenuItemLabel btnMenu	=	CCMenuItemLabel.item(menuLabel,this,"onMenu");			
		btnMenu.setScaleX(G.rX);
		btnMenu.setScaleY(G.rY);
		btnMenu.setPosition(725*G.rPX-20*G.rX,989*G.rPY);
		CCMenu	menu	=	CCMenu.menu(btnMenu);
		menu.setPosition(0,0);
		addChild(menu,BackGround6SpriteTag.MENU_Background6.ordinal());	

		bestValue = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);	
		bestValue.setScaleX(G.rX);
		bestValue.setScaleY(G.rY);
		addChild(bestValue,BackGround6SpriteTag.BESTVALUE_Background6.ordinal());
		bestValue.setPosition(280*G.rPX-20*G.rX,989*G.rPY);
		bestValue.setString(String.format("Best %d", m_nBest));
		bestValue.setColor(new ccColor3B(255,255,0));
				
		scoreValue = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);	
		scoreValue.setScaleX(G.rX);
		scoreValue.setScaleY(G.rY);
		addChild(scoreValue,BackGround6SpriteTag.SCOREVALUE_Background6.ordinal());
		scoreValue.setPosition(570*G.rPX-20*G.rX,989*G.rPY);
		scoreValue.setString(String.format("Score %d", m_nScore));									
		
		// Captured after setPosition so the flying labels land exactly on the permanent ones.
		m_bestPt	=	bestValue.getPosition();
		m_scorePt	=	scoreValue.getPosition();
		     
		m_rTime		=	0;
    	timerValue = CCLabel.makeLabel("1.12", "score/fawn.ttf", 14);
				
		timerValue.setScaleX(G.rX);
		timerValue.setScaleY(G.rY);
		addChild(timerValue,BackGround6SpriteTag.TIMER_Background6.ordinal());
		timerValue.setColor(new ccColor3B(0,0,0));
		timerValue.setPosition(395*G.rPX,985*G.rPY);
		timerValue.setString(String.format("%.1f", m_rTime));
		
		// Physics is wired before initGame runs so the first round already has the listener,
		// continuous collision and the ground and box edges.
		m_fInitMonsterLoad	=	false;
		m_nStraightTimes	=	0;
		m_pContactListener	=	new MyListener();
		G.world.setContactListener(m_pContactListener);
		G.world.setContinuousPhysics(true);
		addBoundaryPhysics();		
		setMonsterBoxBoundaries();
		this.initGame();
	}
	
	/**
	 * Stops every scheduled selector so no timer, move or physics tick fires after the scene is
	 * replaced.
	 */
	public void releaseLoad()
	{
		this.unscheduleAllSelectors();
	}
	

	public void initGame()
	{
		// Unscheduling first lets initGame be re-entered from moveAction or monsterSpecialAction
		// without leaving duplicate schedules.
		unschedule("fanAction");
		unschedule("timerAction");
		unschedule("moveAction");
		unschedule("bonusAction");
		unschedule("update");
		G.g_fThrowSuccess		=	false;
		G.g_fOtherBottomContact	=	false;
		// setFanDir must run before m_nDirection is derived, and setFanV before SetWindSpeed,
		// because both read the fresh fan state.
		this.setFanDir();
		this.setFanV();
		this.deleteThrowObj();
		this.dispTimer();
		this.dispMonster();	
		// -1 for a left fan, +1 otherwise; this sign multiplies the horizontal gravity in
		// addThrowObjectPhysics.
		m_nDirection		=	(m_nFanDir	==	Def.FanDir.FAN_DIR_LEFT)	?	-1 : 1;
		G.g_Tracker.SetWindSpeed(m_nDirection, m_rFan_A);
		
		m_fTouchDown	=	false;

		m_fUpFrame		=	false;
		m_fEngineState	=	false;
		
		m_nMonsterIdx	=	0;
		m_nObjIdx		=	0;
		m_nFrameNum		=	0;	
		m_nStopFrame	=	0;	
		m_nBoxFrame		=	0;
		
		G.m_nCenterX=0;	
		G.m_nCenterY=0;	
 
		m_rScale	=	G.g_Tracker.GetInitScale();			

		G.g_fBottomContact		=	false;
		G.g_fMonsterContact		=	false;
		maskMonsterSprite.setVisible(true);
		// Drops the previous bonus image and the animated object sprite, then adds a fresh object
		// sprite at the start point with the initial scale.
		removeChild(bonusSprite,true);
		removeChild(throwSprite,true);
	
		throwSprite		=	RM.returnObjSprite(Def.ThrowObj.TOILETBOX_OBJ_TYPE.ordinal());
		throwSprite.setTag(BackGround6SpriteTag.STONE_ANI_Background6.ordinal());
		throwSprite.setPosition(m_rInitObjX, m_rInitObjY);
		throwSprite.setScale(m_rScale);		
		addChild(throwSprite,BackGround6SpriteTag.STONE_ANI_Background6.ordinal());
		
		// Turns the arrow back to 0 degrees and returns it to its normal z-order and rest point.
		CCAction actionTo	=	CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
		arrowSprite.runAction(actionTo);
		reorderChild(arrowSprite,BackGround6SpriteTag.ARROW_DIRECTION_Background6.ordinal());
		arrowSprite.setPosition(m_arrowPt);

		m_fMove			=	false;

		m_fTouchDown	=	false;

    }	

	public void setFanDir()
	{   
		// nextInt(2) gives 0 or 1; whichever value matches FAN_DIR_LEFT's ordinal selects left,
		// and the other selects right.
		int nTemp	=	mRandom.nextInt(2);
	
		if(nTemp == Def.FanDir.FAN_DIR_LEFT.ordinal())
		{
			// A left fan is drawn near the right edge (x 700) with the wind arrow at 0 degrees. A
			// right fan is drawn near the left edge (x 68) with the arrow turned to -180.
			m_nFanDir	=	Def.FanDir.FAN_DIR_LEFT;
			CCAction actionTo	=	CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
			windArrow.runAction(actionTo);
		
			removeChild(fanSprite,true);			
		
			fanSprite				=	CCSprite.sprite(Tool.backimageNameForName("bg05/fan_l0000"));
			fanSprite.setScaleX(G.rX);
			fanSprite.setScaleY(G.rY);
			fanSprite.setTag(BackGround6SpriteTag.FAN_ANI_Background6.ordinal());								
			addChild(fanSprite,BackGround6SpriteTag.FAN_ANI_Background6.ordinal());
			fanSprite.setPosition(700*G.rPX,G.rPY*150);		
		    fanSprite.stopAllActions();
		    fanSprite.runAction(CCRepeatForever.action(leftFanAnimate));
		  
		}
		else 
		{
			m_nFanDir	=	Def.FanDir.FAN_DIR_RIGHT;
			CCAction actionTo	=	CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -180);
			windArrow.runAction(actionTo);
			
			removeChild(fanSprite,true);

			fanSprite				=	CCSprite.sprite(Tool.backimageNameForName("bg05/fan_r0000"));		
			fanSprite.setTag(BackGround6SpriteTag.FAN_ANI_Background6.ordinal());
			fanSprite.setScaleX(G.rX);
			fanSprite.setScaleY(G.rY);
		
			addChild(fanSprite,BackGround6SpriteTag.FAN_ANI_Background6.ordinal());
			fanSprite.setPosition(68*G.rPX,G.rPY*150);		
		    fanSprite.stopAllActions();
		    fanSprite.runAction(CCRepeatForever.action(rightFanAnimate));
		}

	}
		
	public void setFanV()
	{
		//set Fan 
		int i 		=	mRandom.nextInt(6);
		int j		=	mRandom.nextInt(100);

		float rTemp	=	j/100f;
		m_rFan_A	=	i + rTemp;
		m_rFan_A	=	(m_rFan_A<0.01f)?0.01f:m_rFan_A;
		
		this.dispWindValue();
		schedule("fanAction", 0.05f);
	}

	public void fanAction(float dt)
	{		
	}
	
	
	
	public void dispWindValue()
	{
		String str	=	String.format("%.2f",m_rFan_A);
		windValue.setString(str);		
	}

	/**
	 * Moves the arrow along the throw direction at the distance it already sits above the start
	 * point, and rotates it to match. Example: m_rAlpha = π/3 gives nAlpha 60, then a rotation of
	 * 30 degrees. m_rAlpha = π/2 gives x = G.rwidth/2 and a rotation of 0 (straight up).
	 */
	public void dispArrow()
	{
		int nValue	=	(int)(arrowSprite.getPosition().y - m_rInitObjY);
		int x,y;
		int nAlpha	=	(int) ((m_rAlpha/G.PI) *180);
		if(m_rAlpha>=0)					//right
		{
			x =	(int) (nValue * Math.cos(m_rAlpha) + G.rwidth/2.0f );
			y = (int) (m_rInitObjY + nValue * Math.sin(m_rAlpha));
			nAlpha	=	90-nAlpha;	
			CCAction actionTo	=	CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, nAlpha);
			arrowSprite.runAction(actionTo);	
	
		}
		else
		{
			x =	(int) (-nValue * Math.cos(m_rAlpha) + G.rwidth);
			y = (int) (m_rInitObjY + nValue * Math.sin(m_rAlpha));


			nAlpha	=	nAlpha-90;
			
			CCAction actionTo	=	CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -nAlpha);
			arrowSprite.runAction(actionTo);	
		}
	
		arrowSprite.setPosition(x,y);
	}


	/**
	 * Restarts the round clock at zero and ticks it every 0.1 s; ccTouchesEnded unschedules it on
	 * release.
	 */
	public void dispTimer()
	{			
		m_rTime	=	0;		
		schedule("timerAction", 0.1f);
	}

	public void timerAction(float time){
		float	rTime;
		rTime	=	time;
		// Each tick adds at most 0.1 s, so a stalled frame cannot inflate the time and the bonus
		// grade.
		if(time > 0.1f)		rTime	=	0.1f;
	
		m_rTime	+=	rTime;
		// Once the clock reaches Def.MAX_TIMER it is held at 4.0.
		if(m_rTime	>=	Def.MAX_TIMER) m_rTime	=	4.0f;
		timerValue.setString(String.format("%.1f", m_rTime));
	}


	/**
	 * Three cases. On success, a throw-pose monster is built, the object and mask are hidden, the
	 * 8-frame throw animation runs and monsterSpecialAction is scheduled. Otherwise, on the first
	 * load, the idle monster is built and looped. In all other cases only the monster's z-order is
	 * restored, undoing the swap made during the physics phase.
	 */
	public void dispMonster()
  {
    	String	strMonsterName;
    	if(G.g_fThrowSuccess == true)
    	{
    		strMonsterName	=	String.format("monster/monster01_throw_000");
    		throwSprite.setVisible(false);
    	}
    	else
    	{
    		if(m_fInitMonsterLoad == false)
    		{
    			strMonsterName	=	String.format("monster/monster01_normal_000");
    			m_fInitMonsterLoad = true;
    		}
    		else
    		{
    			reorderChild(monsterSprite,BackGround6SpriteTag.MONSTER_ANI_Background6.ordinal());
    			return;
    		}
    	}
  		m_nMonsterIdx	=	0;
    	unschedule("monsterNormalAction");
    	unschedule("monsterSpecialAction");

		removeChild(monsterSprite,true);

        
		monsterSprite	=	CCSprite.sprite(Tool.backimageNameForName(strMonsterName));
		monsterSprite.setTag(BackGround6SpriteTag.MONSTER_ANI_Background6.ordinal());
		monsterSprite.setPosition(384*G.rPX, m_nMonsterY*m_levelInfo.rMonsterScale);
		monsterSprite.setScale(m_levelInfo.rMonsterScale*G.rX);
		addChild(monsterSprite,BackGround6SpriteTag.MONSTER_ANI_Background6.ordinal());
		
		if(G.g_fThrowSuccess == true)
		{
			monsterSprite.stopAction(CCRepeatForever.action(this.monNorAni));
			monsterSprite.runAction(this.monSpAni);
			schedule("monsterSpecialAction", 0.1f);		
			maskMonsterSprite.setVisible(false);
		}
		else
		{
			monsterSprite.runAction(CCRepeatForever.action(this.monNorAni));
		}
	}

	/**
	 * Ticks every 0.1 s after a success; on the 8th tick (0.8 s) it clears m_fInitMonsterLoad so
	 * the idle monster is rebuilt, then starts a new round.
	 */
	public void monsterSpecialAction(float time)
	{
		m_nMonsterIdx++;
		if(m_nMonsterIdx == 8)
		{
  			m_fInitMonsterLoad	=	false;
		    unschedule("monsterSpecialAction");
	    	this.initGame();
		}
		else m_nMonsterIdx  %= 8;
	}

	public boolean calcAlpha()
	{
		// Example: end point (400,500) with the object at (384,300) gives rw 16 and rh 200, so the
		// angle is about 1.49 rad. A level or downward swipe returns false and leaves m_rAlpha
		// unchanged.
		float  rw	=	m_endPt.x - throwSprite.getPosition().x; 
		float  rh	=	m_endPt.y - throwSprite.getPosition().y;
		if(rh <= 0) return false;
		m_rAlpha	=	 (float) Math.atan2(rh, rw);
		return true;
	}



	public void moveAction(float time)
	{
		
		// The flight continues while there is no ground contact and no success, unless the monster
		// has been touched after at least 100 physics steps.
		if((G.g_fBottomContact == false) && (G.g_fThrowSuccess == false) &&((m_nBoxFrame <	100	||	G.g_fMonsterContact == false))){

			// Track phase only: after the handoff to physics, this branch idles and update drives
			// the object.
			if(m_fMove == true	&&	m_fUpFrame == false)
			{
			
				m_nFrameNum++;
				
				// At exactly Track.UP_FRAME_NUM, the fan is raised in z-order and a Box2D body
				// replaces the scripted track.
				if(m_nFrameNum == Track.UP_FRAME_NUM)
				{
					m_fUpFrame	=	true;	
					reorderChild(fanSprite,BackGround6SpriteTag.FAN_UP_ANI_Background6.ordinal());
					//addthrowobject
					addThrowObjectPhysics();
				
				}
				else
				{	
					this.calcObjIdx();
					G.g_Tracker.GetTrack(m_nFrameNum,G.m_nCenterX,G.m_nCenterY);
					// Linear shrink toward the top scale. Example: an initial scale of 1.0, a top
					// scale of 0.5 and 25 up frames remove 0.02 per tick.
					m_rScale	-=	(G.g_Tracker.GetInitScale() - G.g_Tracker.GetTopScale())/Track.UP_FRAME_NUM;
					if(m_nFrameNum < G.g_Tracker.GetRealFrameNum())	//real frame num
					{
						this.calcBallInfo();
					}
				}
			}
		}

		else
		{

			// After the flight, ticks are counted until Track.STOP_FRAME_NUM, or the round ends at
			// once on monster contact after 100 physics steps.
			m_nStopFrame++;

			if(m_nStopFrame == Track.STOP_FRAME_NUM	||	(m_nBoxFrame >=	100	&&	G.g_fMonsterContact == true))
			{
				// Old values are kept so the score and best animations play only when a value
				// actually changed.
				int nScoreChange	=	m_nScore;
				int nBestChange		=	m_nBest;
				if(G.g_fThrowSuccess == true)
				{
					this.calcScore();		
					this.checkMonsterSuccessSound();
				}
				else
				{
					this.checkMonsterFailSound();					
					m_nScore		=	0;	
					m_nStraightTimes	=	0;
				}
				this.checkBonus();			
				this.unschedule("moveAction");
				this.unschedule("update");
				
				// A success first plays the monster animation, which later calls initGame; a
				// failure resets the round immediately.
				if(G.g_fThrowSuccess == true)	this.dispMonster();
				else this.initGame();

				if(m_nScore != nScoreChange)	this.updateScore();				
				if(m_nBest != nBestChange)	this.updateBest();				
			}
	
		}
	}
	

	public void calcObjIdx()
	{
		// Every third frame advances the spin frame. Example: frames 3, 6 and 9 give indices 1, 2
		// and 3. The index goes back to 0 when it equals the limit.
		int nRoundLimit	=	Track.IPHONE_ROUND_LIMIT;
		if(m_nFrameNum%3	==	0)
		{	
			m_nObjIdx++;
		}
		if(m_nObjIdx == nRoundLimit) m_nObjIdx	=	0;
	}
	

	public void playEffectSound(int nState)
	{
	
	}

	/**
	 * Swaps in the sprite for the current spin frame, chooses its z-order, applies the current
	 * scale and places it at the tracker centre, flipping Y from top-based coordinates.
	 */
	public void calcBallInfo()
	{				 
		removeChild(throwSprite,true);
		this.setBall(m_nObjIdx);
		
		if(m_fUpFrame == true && G.g_Tracker.GetSuccess() == true){
			// Swapping the object and monster z-orders draws the monster in front of the object.
			addChild(throwSprite,BackGround6SpriteTag.MONSTER_ANI_Background6.ordinal());
			reorderChild(monsterSprite,BackGround6SpriteTag.STONE_ANI_Background6.ordinal());
			reorderChild(arrowSprite,BackGround6SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background6.ordinal());
		}
		else addChild(throwSprite,BackGround6SpriteTag.STONE_ANI_Background6.ordinal());
		throwSprite.setScaleX(m_rScale);
		throwSprite.setScaleY(m_rScale);
		if(m_nObjIdx < 0) m_nObjIdx	=	0;

		throwSprite.setPosition(G.m_nCenterX,1024*G.rPY-	G.m_nCenterY);
	}

	public void calcScore()
	{
		// Points depend on wind strength. Example: wind 4.00 gives +1, 4.01 gives +2. The best
		// score follows the score whenever the score reaches it.
		if(m_rFan_A <= 4.0)
		{
			m_nScore	+=	1;
		}
		else if(m_rFan_A <= 6.5)
		{
			m_nScore	+=	2;
		}
		else m_nScore	+=	3; 
		m_nBest	=	(m_nScore >= m_nBest) ? m_nScore:m_nBest;	
		m_nStraightTimes++; 
		
	
	}
	
	public void setBall(int nIdx)
	{
		// Clamps negative indices. The new sprite is not added to the layer here; every caller
		// adds it after scaling.
		if(nIdx	<	0) nIdx	=	0;
		throwSprite		=	RM.returnAniObjSprite(G.g_nThrowState.ordinal(), nIdx);
		throwSprite.setVisible(true);
	}
	
	public void updateScore()
	{		
		// A temporary label grows for 0.2 s, flies for 1.0 s to the score slot and shrinks for 0.2
		// s. The 1.4 s delay matches that total, after which onScoreLabel swaps in the real text.
		String score = String.format("Score %d", m_nScore);		
 		CCLabel scoreTempLabel = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
  		addChild(scoreTempLabel,BackGround6SpriteTag.SCOREVALUE_Background6.ordinal());
		scoreTempLabel.setColor(new ccColor3B(255,255,255));
		scoreTempLabel.setString(score);									
 		scoreTempLabel.setPosition(700*G.rPX,250*G.rPY);
		CCFiniteTimeAction actionScale1_1	=	CCScaleTo.action(0.2f, 2.0f);
		CCFiniteTimeAction actionScale1_2	=	CCScaleTo.action(0.2f, 1.0f);
		
		CCFiniteTimeAction actionMove1		=	CCMoveTo.action(1.0f, m_scorePt);			
		scoreTempLabel.runAction(CCSequence.actions(actionScale1_1,actionMove1,actionScale1_2));

		runAction(CCSequence.actions(CCDelayTime.action(1.4f),CCCallFuncND.action(this, "onScoreLabel",scoreTempLabel)));	
		
	}
	
	
	public   void onScoreLabel(Object sender,Object node)
	{
		// node is the temporary label passed to CCCallFuncND; it is removed once its flight has
		// finished.
		CCLabel label = (CCLabel) node;
		removeChild(label,true);	
		scoreValue.setString(String.format("Score %d", m_nScore));										
	}
	
	/**
	 * Same 1.4 s fly-in as updateScore, starting from the left side and landing on m_bestPt.
	 */
	public void updateBest()
	{		
		String bestScore = String.format("Best %d", m_nBest);
		
		CCLabel bestTempLabel = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
  		addChild(bestTempLabel,BackGround6SpriteTag.BESTVALUE_Background6.ordinal());
		bestTempLabel.setColor(new ccColor3B(255,255,0));
		bestTempLabel.setString(bestScore);									
 		bestTempLabel.setPosition(150*G.rPX,250*G.rPY);
				
		CCFiniteTimeAction actionScale2_1	=	CCScaleTo.action(0.2f, 2.0f);
		CCFiniteTimeAction actionScale2_2	=	CCScaleTo.action(0.2f, 1.0f);				
		CCFiniteTimeAction actionMove2		=	CCMoveTo.action(1.0f, m_bestPt);			
		bestTempLabel.runAction(CCSequence.actions(actionScale2_1,actionMove2,actionScale2_2));
	
		runAction(CCSequence.actions(	CCDelayTime.action(1.4f),
										CCCallFuncND.action(this, "onBestLabel",bestTempLabel)));	
	}
	

	public   void onBestLabel(Object sender,Object node)
	{
		CCLabel label = (CCLabel) node;
		removeChild(label,true);		
		bestValue.setString(String.format("Best %d", m_nBest));										
	}

	public void checkBonus()
	{
		Def.BonusType nBonus;
		
		// Grades the time from round start to release. Example: 0.9 s gives three, 1.5 s gives
		// two, 1.7 s gives one, and 2.0 s gives none.
		if(m_rTime < 1.0) nBonus	=	Def.BonusType.THREE_BONUS_TYPE;
		else if(m_rTime <=	1.5f) nBonus	=	Def.BonusType.TWO_BONUS_TYPE;
		else if(m_rTime < 2.0) nBonus	=	Def.BonusType.ONE_BONUS_TYPE;
		else 	nBonus	=	Def.BonusType.NON_BONUS_TYPE;
		
		if(nBonus	==	Def.BonusType.NON_BONUS_TYPE)	return;
		
		removeChild(bonusSprite,true);					
		// The image name comes from the bonus type's ordinal; the image rises from mid-screen via
		// bonusAction.
		String strBonusName	=	String.format("score/bonus0%d",nBonus.ordinal());
		bonusSprite	=	CCSprite.sprite(Tool.backimageNameForName(strBonusName));
		bonusSprite.setTag(BackGround6SpriteTag.BONUS_Background6.ordinal());
		bonusSprite.setPosition(384*G.rPX,450*G.rPY);
		addChild(bonusSprite,BackGround6SpriteTag.BONUS_Background6.ordinal());
		schedule("bonusAction", 0.03f);
	}
	
	public void checkMonsterSuccessSound()
	{
	}
	

	public void checkMonsterFailSound()
	{
	}
	 
	/**
	 * Every 0.03 s the bonus image moves up 7 pixels and shrinks 3%. After 10 ticks its scale is
	 * about 0.74 of the original. It runs until initGame unschedules it.
	 */
	public void bonusAction(float time)
	{

		CGPoint bonusPt	=	bonusSprite.getPosition();
		bonusPt.y += 7;
		bonusSprite.setScaleX(bonusSprite.getScaleX()*0.97f);
		bonusSprite.setScaleY(bonusSprite.getScaleY()*0.97f);
		
		bonusSprite.setPosition(bonusPt);
	}

	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		// Converts the touch into GL coordinates with a bottom-left origin, the same space as
		// m_compareRect.
		CGPoint  pt = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		
		if(CGRect.containsPoint(m_compareRect,pt))
		{
			m_startPt			=	pt;		
			m_fTouchDown	=	true;
		
		}
		// Always returns true, so the end of the touch is still delivered even when the touch
		// missed the object.
		return true;
	}
	
	@Override
	public boolean ccTouchesEnded(MotionEvent event)
	{
		boolean	fSuccess	=	false;
		CGPoint  pt = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		// Only an armed touch with no throw already in flight is handled; a release at the exact
		// press point is treated as a tap and disarms.
		if(m_fTouchDown == true	&&	m_fMove == false)
		{
			m_endPt				=	pt;		
			if(CGPoint.equalToPoint(m_startPt,m_endPt))	{	m_fMove		=	false;	m_fTouchDown	=	false;	}
			else
			{		
				fSuccess	=	this.calcAlpha();
				if(fSuccess == false){
					m_fTouchDown	=	false;
					return false;					
				}
				//input the alpha
	
				int result	=	G.g_Tracker.SetThrowAngle(m_rAlpha);
				if(result == 0) {
					m_fTouchDown	=	false;
					return false;
				}
				// Commits the throw: blocks further throws, freezes the bonus clock, points the
				// arrow and starts the track ticks.
				m_fMove	=	true;
				this.unschedule("timerAction");
				this.dispArrow();
				this.schedule("moveAction", Def.BALL_ANIMATION_INTERVAL);
			}
			return true;
		}
		return false;
	}
	
	
		
	public void onMenu(){
		// Writes score and best back to slot 5 before saving and leaving, so initLoad restores
		// them next time.
		G.g_pLevelInfo[5].nScore			=	m_nScore;
		G.g_pLevelInfo[5].nBestScore		=	m_nBest;
		G.saveHistory();
		releaseLoad();
		CCScene pScene				=	CCScene.node();
		MenuScene menuLayer	=	new MenuScene();
		pScene.addChild(menuLayer,1);
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.3f, pScene));														
	} 

	/**
	 * Destroys every body tagged THROWOBJ_TAG and skips bodies with no user data. Called from
	 * initGame so a new round starts without the previous throw's body.
	 */
	public void deleteThrowObj()
	{

		Iterator <Body>allbody = G.world.getBodies();
	    while (allbody.hasNext()) {
	    	Body b = allbody.next(); 
				
	    	if( b.getUserData() != null) {
	    		SI myActor=(SI) b.getUserData();
	    				
	    		if(myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG)
	    		{
 	    			G.world.destroyBody(b);
	    		}
  	    	}
    	}
	}	
	
	
    /**
     * Adds one static edge, a two-vertex polygon, along the ground line at WORLD_INIT_Y. It spans
     * a wide horizontal range and is converted from pixels to Box2D units by G.PTM_RATIO.
     */
    public void addBoundaryPhysics() {

    	//Ground
    	
    	BodyDef groundBodyDef1 =new BodyDef();

        groundBodyDef1.type = BodyDef.BodyType.StaticBody;
    	groundBodyDef1.position.set(0.0f, 0.0f);
    	SI info1	=	new SI();
    	info1.initSpriteInfo(Def.PhysicsTag.BOTTOM_GROUND_TAG);
        
        Body groundBody1 = G.world.createBody( groundBodyDef1 );
        groundBody1.setUserData(info1);
        
        PolygonShape  groundBox = new  PolygonShape();

		Vector2[] vert_0 = new Vector2[2];
		vert_0[0] = new Vector2(-5000.0f/G.PTM_RATIO,G.rPY*WORLD_INIT_Y/G.PTM_RATIO);
		vert_0[1] = new Vector2(5000.0f*G.rPX/G.PTM_RATIO,G.rPY*WORLD_INIT_Y/G.PTM_RATIO);
	
    	groundBox.set(vert_0);
        groundBody1.createFixture(groundBox,0);        

    }
 
    
    /**
     * Adds one static edge per monster box segment. The tags are MONSTER_BOX1_TAG plus the index,
     * so the box tags must be consecutive enum constants.
     */
    public void setMonsterBoxBoundaries()
    {
    	 for(int i = 0 ; i < Def.MONSTER_BOXSPT_NUM ; i++){
      		BodyDef groundBodyDef1 =new BodyDef();
      		
             groundBodyDef1.type = BodyDef.BodyType.StaticBody;
     		 groundBodyDef1.position.set(0.0f, 0.0f);
     		 int Tag	=	Def.PhysicsTag.MONSTER_BOX1_TAG.ordinal() + i;
     		 SI info1	=	new SI();
             info1.initSpriteInfo(Def.PhysicsTag.values()[Tag]);
        
             Body groundBody1 = G.world.createBody( groundBodyDef1 );
             groundBody1.setUserData(info1);

             // RM gives segment end points in box-local coordinates, which are scaled here by the
             // monster scale.
             CGPoint pt1	=	RM.returnPtsOfBox2d(i, true);
             CGPoint pt2	=	RM.returnPtsOfBox2d(i, false);
             pt1	=	CGPoint.make(pt1.x*m_levelInfo.rMonsterScale, pt1.y*	m_levelInfo.rMonsterScale); 
             pt2	=	CGPoint.make(pt2.x*m_levelInfo.rMonsterScale, pt2.y*	m_levelInfo.rMonsterScale); 
             
         	float  rWidth	=	RM.returnMonsterWidth()*m_levelInfo.rMonsterScale;
     	 
     		 // The box is a square of side rWidth centred at (384*G.rPX, monster Y). Local y is
     		 // measured downward, so rWidth - y flips it; a point with y 0 lands on the square's
     		 // top edge.
     		 CGPoint	originPt	=	CGPoint.make((384*G.rPX-rWidth/2),(m_nMonsterY*m_levelInfo.rMonsterScale-rWidth/2));
      	
     		 Vector2 vec1	=	new Vector2((pt1.x + originPt.x)/G.PTM_RATIO,(originPt.y+(rWidth-pt1.y))/G.PTM_RATIO);
     		 Vector2 vec2	=	new Vector2((pt2.x + originPt.x)/G.PTM_RATIO,(originPt.y+(rWidth-pt2.y))/G.PTM_RATIO);
    	
             PolygonShape  groundBox = new  PolygonShape();

        	 Vector2[] ver_0 = new Vector2[2]; 


         	ver_0[0]	=  vec1;
         	ver_0[1]	=  vec2;
         	groundBox.set(ver_0);
             groundBody1.createFixture(groundBox,0);
    	 }
    }
 	
    /**
     * Hands the object over to physics at the end of the track. A dynamic box body is created at
     * the sprite's current position with the sprite's scaled size.
     */
    public void addThrowObjectPhysics() {							//add box2d
    	SI info	=	new SI();
    	info.initSpriteInfo(Def.PhysicsTag.THROWOBJ_TAG);
 
    	CGPoint	pt	=	throwSprite.getPosition();
    	removeChild(throwSprite,true);
    	this.setBall(m_nObjIdx);
    	addChild(throwSprite,BackGround6SpriteTag.STONE_ANI_Background6.ordinal());
		throwSprite.setScaleX(m_rScale);
		throwSprite.setScaleY(m_rScale);	   
 
    	BodyDef bodyDef = new BodyDef();
    	bodyDef.type = BodyDef.BodyType.DynamicBody;
    	bodyDef.position.set(pt.x / G.PTM_RATIO, pt.y / G.PTM_RATIO);
    	Body ballBody = G.world.createBody(bodyDef);
  		ballBody.setUserData(info);
      
        
        FixtureDef shapeDef = new FixtureDef();
     
        PolygonShape shape = new PolygonShape();
        float rWidth	=	throwSprite.getContentSize().width*m_rScale;
        float rHeight	=	throwSprite.getContentSize().height*m_rScale;

        // setAsBox takes half extents in Box2D units, hence the division by twice G.PTM_RATIO.
        shape.setAsBox(rWidth / (G.PTM_RATIO*2),rHeight / (G.PTM_RATIO*2));
        shapeDef.shape = shape;
        shapeDef.density = 1f;
        shapeDef.friction = 1.0f;
        shapeDef.restitution = RESTITUTION_6;
        ballBody.createFixture(shapeDef);
      
    	Vector2 gravity = new Vector2();
        // The fan is modelled as sideways gravity: level x gravity times wind speed times
        // direction. Example: 1.0 × 3.47 × -1 gives -3.47.
        gravity.set(m_levelInfo.xGravityValue * m_rFan_A * m_nDirection, m_levelInfo.yGravityValue);
   			
        G.world.setGravity(gravity);
		schedule("update",Def.BALL_ANIMATION_INTERVAL);	

    }

    
    public void update(float dt)
    {
    	// Clamping the step to Def.BALL_ANIMATION_INTERVAL keeps a slow frame from producing one
    	// large, tunnelling physics step.
    	float rTime	=	(dt > Def.BALL_ANIMATION_INTERVAL)	?	Def.BALL_ANIMATION_INTERVAL : dt;
    	
		int velocityIterations = 8;			
		int positionIterations = 1;			
        G.world.step(rTime, velocityIterations, positionIterations);     
        m_nFrameNum++;
        m_nBoxFrame++;
       	// The object only keeps spinning while it is airborne; any contact freezes its frame.
       	if(G.g_fBottomContact == false	&&	G.g_fMonsterContact == false &&	G.g_fOtherBottomContact == false)	this.calcObjIdx();
		Iterator <Body>allbody = G.world.getBodies();
    	while (allbody.hasNext()) {

    		Body b = allbody.next(); 
				
    		if( b.getUserData() != null)
    		{
    			SI myActor=(SI) b.getUserData();
    				
    			if(myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG)
    			{
    				// On ground contact, the sideways wind is removed and the sprite is pinned to
    				// the ground line. continue skips the sprite rebuild below.
    				if(G.g_fBottomContact == true)							//when hit bottomground
					{					
						Vector2	gravity	=	new Vector2();
        				gravity.set(0,m_levelInfo.yGravityValue);
        				G.world.setGravity(gravity);
        				
						CGPoint pt	=	throwSprite.getPosition();
						throwSprite.setPosition(pt.x, WORLD_INIT_Y*G.rPY);
						continue;
    				}
					else if(G.g_fMonsterContact == true || G.g_fOtherBottomContact == true)
    				{
    					throwSprite.setPosition(b.getPosition().x*G.PTM_RATIO, b.getPosition().y*G.PTM_RATIO);
    					// Negated because Box2D angles increase counterclockwise while cocos2d
    					// rotation increases clockwise.
    					throwSprite.setRotation(-1*G.RADIAN*b.getAngle());
        				Vector2 gravity	=	new Vector2();
        				// After touching the monster or another surface, only vertical gravity
        				// remains, so the object settles without wind.
        				gravity.set(0,m_levelInfo.yGravityValue);	
        				G.world.setGravity(gravity);
      					
    				}
    				else
    				{					
    					// While airborne, the fixture is rebuilt every step at the new scale so
    					// the collision box shrinks along with the sprite.
    					ArrayList<Fixture> fix	=	b.getFixtureList();
    					for(int i	=	0	;i < fix.size();i++)
    					{
    						Fixture	fixture	=	fix.get(i);
    						b.destroyFixture(fixture);
    					}
    					
    					FixtureDef shapeDef = new FixtureDef();
    					PolygonShape shape = new PolygonShape();            
    					// Shrinks by a thirtieth of the gap between the top and last scales per
    					// step, clamped at the last scale, so it arrives there after 30 airborne
    					// steps.
    					m_rScale	-=	(G.g_Tracker.GetTopScale() - G.g_Tracker.GetLastScale())/30;
    					if (m_rScale < G.g_Tracker.GetLastScale()) m_rScale = G.g_Tracker.GetLastScale();
    					float rWidth	=	throwSprite.getContentSize().width*m_rScale;
    					float rHeight	=	throwSprite.getContentSize().height*m_rScale;    					
    					shape.setAsBox(rWidth / (G.PTM_RATIO*2),rHeight / (G.PTM_RATIO*2));
    					shapeDef.shape = shape;
    					shapeDef.density = 1f;
    					shapeDef.friction = 1.0f;
    					shapeDef.restitution = RESTITUTION_6;
        				b.createFixture(shapeDef);
        				shape.dispose();
    				}    			
		
    				// Rebuilds the sprite for the current spin frame at the body's position,
    				// converted to pixels, and swaps the z-orders so the monster draws in front of
    				// the object.
    				removeChild(throwSprite,true);
    				this.setBall(m_nObjIdx);
    				throwSprite.setScaleX(m_rScale);
    				throwSprite.setScaleY(m_rScale);
    				throwSprite.setPosition(b.getPosition().x*G.PTM_RATIO, b.getPosition().y*G.PTM_RATIO);
    				addChild(throwSprite,BackGround6SpriteTag.MONSTER_ANI_Background6.ordinal());
    				reorderChild(monsterSprite,BackGround6SpriteTag.STONE_ANI_Background6.ordinal());
    				reorderChild(arrowSprite,BackGround6SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background6.ordinal());
    			}

    		}

    	}
  
    }
 }
