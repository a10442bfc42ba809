/*
 * Runs one toss level (slot 4 of G.g_pLevelInfo) as a cocos2d layer. The player drags from the
 * object at its start point upward, and the release direction sets a throw angle. The object first
 * follows a scripted track from G.g_Tracker frame by frame in moveAction. At Track.UP_FRAME_NUM it
 * becomes a Box2D body that update steps under gravity plus a sideways wind from the randomly
 * chosen fan. Contact results arrive through shared G flags (g_fBottomContact, g_fMonsterContact,
 * g_fOtherBottomContact, g_fThrowSuccess), which moveAction reads to end the throw, score it,
 * award a time bonus and reset the round through initGame.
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

public   class WheelLayer  extends CCLayer
{
	/**
	 * Seeded from the clock, so fan direction and wind strength differ between runs.
	 */
	public Random					mRandom = new Random(System.currentTimeMillis());

	/**
	 * Ordinals double as node tags and z-orders in addChild and reorderChild, so an entry's
	 * position decides what it draws over, with later entries on top. For example MONSTER_ANI is 9
	 * and STONE_ANI is 11, so swapping these two puts the thrown object behind the monster;
	 * reordering entries changes layering everywhere.
	 */
	public enum BackGround5SpriteTag {
		BACK_Background5,
		FAN_ANI_Background5,
		
		BACK_OVERWRITE_Background5,
		
		MONSTER_SHADOW_Background5,
		OBJECT_THROW_SHADOW_Background5,
		
		WIND_ANI_Background5,
		WIND_VALUE_Background5,
		
		FLAG_ANI_Background5,
		MASK_MONSTER_Background5,
		MONSTER_ANI_Background5,
		
		ARROW_DIRECTION_Background5,
		STONE_ANI_Background5,
		ARROW_DIRECTION_OVERWIRTE_Background5,
		
		SCORE_Background5,
		LEVEL_LABEL_Background5,
		TIMER_Background5,

		SCOREVALUE_Background5,
		BESTVALUE_Background5,

		BONUS_Background5,
		MENU_Background5,
	}
	
	/**
	 * Seconds per frame of the fan animations; eight frames give a 0.8 s loop.
	 */
	public float   BACKGROUND5_DELAY_TIME	=	0.1f;
	/**
	 * Height, in layout units before scaling by G.rPY, of the ground line built in
	 * addBoundaryPhysics and of where update pins the object after it touches the bottom.
	 */
	public float   WORLD_INIT_Y		=	535.0f;
	/**
	 * Bounciness given to every fixture of the thrown body.
	 */
	public float   RESTITUTION_5			=	0.45f;
	
	/**
	 * True once the normal monster sprite exists, letting dispMonster just reorder it.
	 * monsterSpecialAction clears it so the next dispMonster rebuilds the normal monster after the
	 * throw animation.
	 */
	public boolean   m_fInitMonsterLoad;

	public CCSprite   throwSprite;

	/**
	 * Touch-down and release points in GL coordinates; the release point against the object's
	 * position gives the throw angle.
	 */
	public CGPoint   m_startPt;
	public CGPoint   m_endPt;
	/**
	 * m_fMove is set by a valid release and blocks further releases until initGame clears it.
	 * m_fTouchDown is set only when the touch began inside m_compareRect.
	 */
	public boolean   m_fMove;
	public boolean   m_fTouchDown;

	/**
	 * m_fUpFrame turns true when the scripted rise ends and the physics body takes over.
	 */
	public boolean   m_fUpFrame;
	public boolean   m_fEngineState;

	/**
	 * Monster centre height in scaled units, before it is multiplied by the level's monster scale.
	 */
	public int m_nMonsterY;

	/**
	 * m_nFrameNum counts steps in both the scripted and physics phases, and m_nObjIdx is the
	 * current rotation frame of the object sprite. m_nStraightTimes counts consecutive successes
	 * and is zeroed by a miss.
	 */
	public int m_nFrameNum;
	public int m_nObjIdx;
	public int m_nStraightTimes;

	/**
	 * Throw angle in radians from atan2; it lies in (0, π) whenever calcAlpha accepts a release.
	 */
	public float m_rAlpha;

	public int m_nScore;
	public int m_nBest;

	public int m_nMonsterIdx;
	/**
	 * m_nStopFrame counts steps after the throw has ended. m_nBoxFrame counts physics steps and
	 * gates the monster-contact ending at 100.
	 */
	public int m_nStopFrame;
	public int m_nBoxFrame;

	/**
	 * m_nDirection is -1 for a left fan and 1 otherwise. m_rFan_A is the wind strength from
	 * setFanV, between 0.01 and 5.99.
	 */
	public Def.FanDir   m_nFanDir;
	public int m_nDirection;
	public float m_rFan_A;

	public CCSprite   	arrowSprite;

	public CCAnimate leftFanAnimate;
	public CCAnimate rightFanAnimate;
	public CCSprite  fanSprite;
	public CCSprite  bonusSprite;

	public CCSprite   windArrow;

	public CCAnimate   monSpAni;
	public CCAnimate   monNorAni;
	public CCSprite    monsterSprite;
	public CCAnimate   flagAnimate;

	public CCSprite   maskMonsterSprite;

	/**
	 * Resting positions captured at load: the arrow returns to m_arrowPt each round, and the
	 * floating score labels fly to m_scorePt and m_bestPt.
	 */
	public CGPoint   m_arrowPt;
	public CGPoint   m_bestPt;
	public CGPoint   m_scorePt;
	/**
	 * Touch target: the object's starting rectangle at the tracker's initial scale.
	 */
	public CGRect   m_compareRect;

	/**
	 * Object start point; Y is converted from a top-down level value into bottom-up layer
	 * coordinates.
	 */
	public float   m_rInitObjX;
	public float   m_rInitObjY;

	/**
	 * Seconds since the round began, shown by timerValue and used by checkBonus.
	 */
	public float   m_rTime;

	public CCLabel windValue;
	public CCLabel timerValue;
	public CCLabel bestValue;
	public CCLabel scoreValue;

	public float   m_rMonsterScale;
	/**
	 * Current object scale, shrinking from the tracker's initial scale toward its top scale during
	 * the rise, then toward its last scale during flight.
	 */
	public float   m_rScale;

	public Track.LevelInformation   m_levelInfo;

	public MyListener   m_pContactListener;

	/**
	 * Before building the scene, sets MonsterToss.m_nBlockInterstitial and hides the banner
	 * through Com.g_Activity.
	 */
	public WheelLayer()
	{
		MonsterToss.m_nBlockInterstitial	=	1;
		Com.g_Activity.hideBanner();
		initLoad();
	}
	
	/**
	 * Tears down the physics world and cached images when the scene leaves the stage; super.onExit
	 * runs last so the node is still live while its children are removed.
	 */
	@Override
	public void  onExit()
	{
		// world physics 제거
		Iterator<Body>   allbody	=	G.world.getBodies();
		// Every body's user data is cast to SI, whose node is removed from its parent before the
		// body is destroyed.
		while  (allbody.hasNext())
		{
			Body   b	=	allbody.next();
			SI   info	=	(SI)b.getUserData();
			info.removeFromParentAndCleanup(true);
			G.world.destroyBody(b);
		}
		removeAllChildren(true);
		// Frees all cached sprite frames and any texture no node still uses.
		CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
		CCTextureCache.sharedTextureCache().removeUnusedTextures();		
		super.onExit();
	}

	/**
	 * Builds every sprite, label, animation and static physics boundary once, then starts the
	 * first round with initGame. Positions are written on a 768-by-1024 layout scaled by G.rPX and
	 * G.rPY, and sprite sizes by G.rX and G.rY.
	 */
	public void  initLoad()
	{
		// Score and best are kept in slot 4 of the shared level table; onMenu writes them back to
		// the same slot.
		m_nScore	=	G.g_pLevelInfo[4].nScore;
		m_nBest	=	G.g_pLevelInfo[4].nBestScore;
		m_nMonsterY	=	 (int) (1225 * G.rPY);
		
		// level 선택
		G.g_Tracker.SetLevel(4);
		// Level 4 must be selected on the tracker before GetLevelInfo, GetInitScale and the other
		// tracker calls below return this level's values.
		m_levelInfo =	 G.g_Tracker.GetLevelInfo();

		// fan 방향셋팅
		this.m_nFanDir	=	Def.FanDir.FAN_NON_DIR;
		
		// Thrown obj 초기화
		this.m_rInitObjX	=	m_levelInfo.nPaperInitX;
		// nPaperInitY is measured from the top, so it is subtracted from the layout height. For
		// example, with rPY 1 and nPaperInitY 200 the object starts at y 824.
		this.m_rInitObjY	=	 1024 * G.rPY - m_levelInfo.nPaperInitY;
	
		setIsTouchEnabled(true);
		
		// background Sprite
		CCSprite   backSprite   =   CCSprite.sprite   (Tool.backimageNameForName("bg05/bg05"));
		backSprite.setTag(BackGround5SpriteTag.BACK_Background5.ordinal());
		backSprite.setScaleX(G.rX);
		backSprite.setScaleY(G.rY);
		backSprite.setPosition(384 * G.rPX, 512 * G.rPY);
		addChild(backSprite, BackGround5SpriteTag.BACK_Background5.ordinal());

		// background overwrite Sprite
		CCSprite   overwriteSprite  = CCSprite.sprite   (Tool.backimageNameForName("bg05/bg05_01"));
		overwriteSprite.setScaleX(G.rX);
		overwriteSprite.setScaleY(G.rY);
		int   nHeight   = (int) (overwriteSprite.getContentSize().height * G.rY);
		overwriteSprite.setTag(BackGround5SpriteTag.BACK_OVERWRITE_Background5.ordinal());
		// Using half the scaled height as Y puts the overlay's bottom edge on the screen bottom.
		overwriteSprite.setPosition(384 * G.rPX, nHeight / 2.0f );
		addChild(overwriteSprite, BackGround5SpriteTag.BACK_OVERWRITE_Background5.ordinal());

		// fan animation load...
		ArrayList<CCSpriteFrame>   frameArray = new ArrayList<CCSpriteFrame>();
		// bar direction sprite
		arrowSprite = CCSprite.sprite   (Tool.backimageNameForName("score/arrow_t"));
		arrowSprite.setTag(BackGround5SpriteTag.ARROW_DIRECTION_Background5.ordinal());
		arrowSprite.setScaleX(G.rX);
		arrowSprite.setScaleY(G.rY);
		arrowSprite.setPosition(384 * G.rPX, 250 * G.rPY);
		addChild(arrowSprite, BackGround5SpriteTag.ARROW_DIRECTION_Background5.ordinal());
		// Kept so initGame can return the arrow here after dispArrow moves it.
		m_arrowPt   =   arrowSprite.getPosition();
		
		// Eight frames per fan direction, each loaded through the shared texture cache and framed
		// over the whole texture.
		for (int i = 0; i < 8; i++)
		{
			String    strName   = String.format   ("bg05/fan_l000%d", i);
			CCTexture2D   text1   = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
			CCSpriteFrame   frame   =   CCSpriteFrame.frame(text1, CGRect.make(0, 0, text1.getContentSize().width, text1.getContentSize().height), CGPoint.ccp(0, 0));
			frameArray.add(frame);
		}

		CCAnimation animation   =	CCAnimation.animation   (null, BACKGROUND5_DELAY_TIME, frameArray);
		leftFanAnimate  =	CCAnimate.action   (animation, true);
		frameArray.clear();
		
		for (int i = 0; i < 8; i++)
		{
			String    strName   = String.format   ("bg05/fan_r000%d", i);
			CCTexture2D   text1   = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
			CCSpriteFrame   frame   =   CCSpriteFrame.frame(text1, CGRect.make(0, 0, text1.getContentSize().width, text1.getContentSize().height), CGPoint.make(0, 0));
			frameArray.add(frame);
		}
		animation   =	CCAnimation.animation   (null, BACKGROUND5_DELAY_TIME, frameArray);
		rightFanAnimate =   CCAnimate.action   (animation, true);
		frameArray.clear();

		// fan 초기 셋팅
			
		fanSprite   = CCSprite.sprite   (Tool.backimageNameForName("bg05/fan_l0000"));
		fanSprite.setScaleX(G.rX);
		fanSprite.setScaleY(G.rY);
		fanSprite.setTag(BackGround5SpriteTag.FAN_ANI_Background5.ordinal());
		fanSprite.setAnchorPoint(0,1);
		// This first fan has no position; setFanDir, run by initGame at the end of this method,
		// replaces it with a positioned one.
		addChild(fanSprite, 	BackGround5SpriteTag.FAN_ANI_Background5.ordinal());

		// monster animation load
		for (int i = 0; i < 9; i++)
		{
			String    strName   = String.format   ("monster/monster01_normal_00%d", i);
			CCTexture2D   text1   = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
			CCSpriteFrame   frame   =   CCSpriteFrame.frame(text1, CGRect.make(0, 0, text1.getContentSize().width, text1.getContentSize().height), CGPoint.make(0, 0));
			frameArray.add(frame);
		}
		// The normal monster animation has nine frames and the throw animation eight, both at 0.1
		// s a frame. monsterSpecialAction waits eight 0.1 s ticks to match the throw animation.
		animation  =   CCAnimation.animation   (null, 0.10f, frameArray);
		monNorAni   =   CCAnimate.action   (animation, true);
		frameArray.clear();

		for (int i = 0; i < 8; i++)
		{
			String    strName   = String.format   ("monster/monster01_throw_00%d", i);
			CCTexture2D   text1   = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
			CCSpriteFrame   frame   =   CCSpriteFrame.frame(text1, CGRect.make(0, 0, text1.getContentSize().width, text1.getContentSize().height), CGPoint.make(0, 0));
			frameArray.add(frame);
		}
		animation  =	CCAnimation.animation   (null, 0.10f, frameArray);
		monSpAni	=	CCAnimate.action   (animation, true);
		frameArray.clear();

		// score background
		CCSprite   scoreSprite   = CCSprite.sprite   (Tool.backimageNameForName("score/score_back"));
		scoreSprite.setTag(BackGround5SpriteTag.FLAG_ANI_Background5.ordinal());
		scoreSprite.setScaleX(G.rX);
		scoreSprite.setScaleY(G.rY);
		scoreSprite.setAnchorPoint(0, 1);
		scoreSprite.setPosition(0, 1024  *  G.rPY);
		addChild(scoreSprite,   BackGround5SpriteTag.SCORE_Background5.ordinal());

		// wind value
		windArrow   =   CCSprite.sprite   (Tool.backimageNameForName("score/arrow_l"));
		windArrow.setTag(BackGround5SpriteTag.FLAG_ANI_Background5.ordinal());
		windArrow.setPosition(384 *  G.rPX, 720 *  G.rPY);
		addChild(windArrow, BackGround5SpriteTag.WIND_ANI_Background5.ordinal());


		//-----------------------------------------------------
		
		// throw obj
		throwSprite =   RM.returnObjSprite   (Def.ThrowObj.WHEEL_OBJ_TYPE.ordinal());
		// This first object sprite is replaced in initGame; it is placed here so m_compareRect can
		// be measured from it.
		throwSprite.setTag(BackGround5SpriteTag.STONE_ANI_Background5.ordinal());
		throwSprite.setPosition(m_rInitObjX, m_rInitObjY);
		addChild(throwSprite, BackGround5SpriteTag.STONE_ANI_Background5.ordinal());
		throwSprite.setScale(G.g_Tracker.GetInitScale());

		int   nWidth   = (int) (throwSprite.getContentSize().width * G.g_Tracker.GetInitScale());
		nHeight   = (int) (throwSprite.getContentSize().height * G.g_Tracker.GetInitScale());

		// Rectangle centred on the start point. For example, a 100 by 80 sprite at initial scale
		// 0.5 starting at (384, 824) gives a 50 by 40 box from (359, 804).
		m_compareRect   = CGRect.make(this.m_rInitObjX - nWidth / 2.0f, this.m_rInitObjY - nHeight / 2.0f, nWidth, nHeight);

		// shadow monster
		CCSprite   monsterShadowSprite   = CCSprite.sprite   (Tool.backimageNameForName ( "score/monster_shadow"));
		monsterShadowSprite.setTag(BackGround5SpriteTag.MONSTER_SHADOW_Background5.ordinal());
		// The shadow sits 138 layout units below the monster, and the whole Y is multiplied by the
		// monster scale like the monster's own Y.
		monsterShadowSprite.setPosition(384 *  G.rPX, (m_nMonsterY - 138 * G.rPY) * m_levelInfo.rMonsterScale );
		monsterShadowSprite.setScale(m_levelInfo.rMonsterScale);
		addChild(monsterShadowSprite, BackGround5SpriteTag.MONSTER_SHADOW_Background5.ordinal());

		// mask monster
		maskMonsterSprite   = CCSprite.sprite   (Tool.backimageNameForName ( "monster/monster01_mask"));
		maskMonsterSprite.setTag(BackGround5SpriteTag.FLAG_ANI_Background5.ordinal());
		// The mask is placed exactly over the monster; initGame shows it, and a success hides it
		// while the throw animation plays.
		maskMonsterSprite.setPosition(384 *  G.rPX, m_nMonsterY * m_levelInfo.rMonsterScale );
		maskMonsterSprite.setScale(m_levelInfo.rMonsterScale *  G.rX);
		addChild(maskMonsterSprite, BackGround5SpriteTag.MASK_MONSTER_Background5.ordinal());

		// linetext

		CCLabel   levelLabel   =   CCLabel.makeLabel("Level:6", "score/fawn.ttf", 18);
		levelLabel.setScaleX(G.rX);
		levelLabel.setScaleY(G.rY);
		levelLabel.setColor(new ccColor3B(255, 255, 255));
		levelLabel.setPosition( 100 *  G.rPX -  20 *  G.rPX, 989 *  G.rPY);
		addChild(levelLabel, BackGround5SpriteTag.LEVEL_LABEL_Background5.ordinal());

		windValue   =   CCLabel.makeLabel("Level:1", "score/fawn.ttf", 15);
		windValue.setScaleX(G.rX);
		windValue.setScaleY(G.rY);
		addChild(windValue, BackGround5SpriteTag.WIND_VALUE_Background5.ordinal());
				
		windValue.setPosition( 384 *  G.rPX, 749 *  G.rPY);

		// menu button
		CCLabel   menuLabel = CCLabel.makeLabel("Menu", "score/fawn.ttf", 18);
		menuLabel.setColor  (new ccColor3B  (255, 255, 0));
		CCMenuItemLabel   btnMenu   =   CCMenuItemLabel.item(menuLabel,   this,  "onMenu");
		btnMenu.setScaleX(G.rX);
		btnMenu.setScaleY(G.rY);
		btnMenu.setPosition(725  *   G.rPX  - 20 * G.rX, 989  *  G.rPY);
		CCMenu   menu   =   CCMenu.menu(btnMenu);
		menu.setPosition(0,   0);
		addChild(menu,   BackGround5SpriteTag.MENU_Background5.ordinal());

		bestValue   =	CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		bestValue.setScaleX(G.rX);
		bestValue.setScaleY(G.rY);
		addChild(bestValue, 	BackGround5SpriteTag.BESTVALUE_Background5.ordinal());
		
		bestValue.setPosition(280  *  G.rPX - 20 * G.rX, 989  *  G.rPY);
		bestValue.setString(String.format("Best %d", this.m_nBest));
		bestValue.setColor(new ccColor3B(255, 255, 0));
		scoreValue  =	CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		scoreValue.setScaleX(G.rX);
		scoreValue.setScaleY(G.rY);
		addChild(scoreValue, 	BackGround5SpriteTag.SCOREVALUE_Background5.ordinal());
		scoreValue.setPosition(570  *  G.rPX - 20 * G.rX, 989  *  G.rPY);
		scoreValue.setString(java.lang.String.format("Score %d", this.m_nScore));
		m_bestPt	=	bestValue.getPosition();
		m_scorePt	=	scoreValue.getPosition();

		m_rTime =   0.0f;
		timerValue  =	CCLabel.makeLabel("1.12", "score/fawn.ttf", 14);
		timerValue.setScaleX(G.rX);
		timerValue.setScaleY(G.rY);
		addChild(timerValue,	BackGround5SpriteTag.TIMER_Background5.ordinal());
		timerValue.setColor  (new ccColor3B(0, 0, 0));
		
		timerValue.setPosition(395  *   G.rPX, 985  *   G.rPY);
		timerValue.setString(java.lang.String.format("%.1f", this.m_rTime));

		m_fInitMonsterLoad	=	false;

		m_nStraightTimes	=	0;

		// The contact listener is installed on the shared world before any body exists. Continuous
		// physics keeps the fast thrown body from passing through the thin boundaries.
		m_pContactListener  =   new MyListener();
		G.world.setContactListener(m_pContactListener);
		G.world.setContinuousPhysics   (true);

		// Static boundaries are created once here; deleteThrowObj later removes only the thrown
		// body, so these persist across rounds.
		addBoundaryPhysics();
		setMonsterBoxBoundaries();

		this.initGame();
	}

	/**
	 * Stops every scheduled selector so no loop runs after the layer is replaced.
	 */
	public void releaseLoad( )
	{
		unscheduleAllSelectors();
	}

	/**
	 * Resets one round. The selectors are unscheduled first so no loop fires against the sprites
	 * being replaced. Then a new fan direction and wind strength are drawn, the old throw body is
	 * destroyed, the timer restarts, the monster is shown or reordered, and the counters and
	 * contact flags are cleared.
	 */
	public void  initGame( )
	{
		unschedule("fanAction");
		unschedule("timerAction");
		unschedule("moveAction");
		unschedule("bonusAction");
		unschedule("update");

		// common
		G.g_fThrowSuccess	=	false;
		G.g_fOtherBottomContact	=	false;

		// fan direction
		setFanDir();
		setFanV();

		deleteThrowObj();
		dispTimer();

		// monster
		dispMonster();

		// Wind sign is -1 for a left fan and 1 for a right one; the tracker and
		// addThrowObjectPhysics both use it for the sideways push.
		m_nDirection	=	this.m_nFanDir	==	Def.FanDir.FAN_DIR_LEFT ? -1 : 1;
		G.g_Tracker.SetWindSpeed(m_nDirection, m_rFan_A);

		m_fTouchDown	=	false;
		m_fUpFrame	=	false;
		m_fEngineState	=	false;

		m_nMonsterIdx	=	0;
		m_nObjIdx	=	0;
		m_nFrameNum	=	0;
		m_nStopFrame	=	0;
		m_nBoxFrame	=	0;

		// The shared track centre is cleared so the last throw's position does not carry over.
		G.m_nCenterX  =   0;
		G.m_nCenterY   =   0;

		m_rScale	=	G.g_Tracker.GetInitScale();

		G.g_fBottomContact  =   false;
		G.g_fMonsterContact =   false;

		// A mask hidden by a success is shown again for the new round.
		maskMonsterSprite.setVisible(true);

		// Thrown obj  
		this.removeChild(bonusSprite, true);
		// The old bonus and object sprites are dropped, and the object is rebuilt at its start
		// point with the initial scale.
		this.removeChild(throwSprite, true);
		throwSprite =   RM.returnObjSprite   (Def.ThrowObj.WHEEL_OBJ_TYPE.ordinal());
		throwSprite.setTag(BackGround5SpriteTag.STONE_ANI_Background5.ordinal());
		throwSprite.setPosition(m_rInitObjX, m_rInitObjY);
		throwSprite.setScale(m_rScale);
		addChild(throwSprite, BackGround5SpriteTag.STONE_ANI_Background5.ordinal());
		
		CCAction   actionTo   = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
		arrowSprite.runAction   (actionTo);

		// update may have moved the arrow to the overlay z-order; this puts it back before
		// restoring its position.
		reorderChild(arrowSprite, BackGround5SpriteTag.ARROW_DIRECTION_Background5.ordinal());
		arrowSprite.setPosition(this.m_arrowPt);

		m_fMove	=	false;
		m_fTouchDown	=	false;
	}

	/**
	 * Picks the wind side with a fair draw: a value equal to FAN_DIR_LEFT's ordinal gives a left
	 * fan, and any other value a right one. The wind arrow turns to 0° or -180°, and the fan
	 * sprite is rebuilt at x 700 for left or x 68 for right and set looping its animation.
	 */
	public void  setFanDir( )
	{
		int nTemp	=	mRandom.nextInt(2);
		if  ( nTemp ==  Def.FanDir.FAN_DIR_LEFT.ordinal())
		{
			m_nFanDir	=	Def.FanDir.FAN_DIR_LEFT;
			CCAction   actionTo  =	CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
			windArrow.runAction   (actionTo);

			removeChild(fanSprite, true);
			fanSprite	= CCSprite.sprite   (Tool.backimageNameForName("bg05/fan_l0000"));
			fanSprite.setScaleX(G.rX);
			fanSprite.setScaleY(G.rY);
			fanSprite.setTag(BackGround5SpriteTag.FAN_ANI_Background5.ordinal());
			this.addChild(fanSprite, BackGround5SpriteTag.FAN_ANI_Background5.ordinal());
			fanSprite.setPosition( 700 *  G.rPX,  G.rPY * 150);
			fanSprite.stopAllActions();
			fanSprite.runAction  (CCRepeatForever.action(leftFanAnimate));
		}
		else
		{
			m_nFanDir	=	Def.FanDir.FAN_DIR_RIGHT;
			CCAction   actionTo   =   CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -180);
			windArrow.runAction   (actionTo);

			removeChild(fanSprite, true);
			fanSprite   = CCSprite.sprite   (Tool.backimageNameForName("bg05/fan_r0000"));
			fanSprite.setTag(BackGround5SpriteTag.FAN_ANI_Background5.ordinal());
			fanSprite.setScaleX(G.rX);
			fanSprite.setScaleY(G.rY);
			this.addChild(fanSprite,	BackGround5SpriteTag.FAN_ANI_Background5.ordinal());
			fanSprite.setPosition(68  *   G.rPX,  G.rPY * 150);
			fanSprite.stopAllActions();
			fanSprite.runAction(CCRepeatForever.action  (rightFanAnimate));
		}
	}


	/**
	 * Wind strength is a whole part 0–5 plus hundredths 0–99; for example, draws 3 and 45 give
	 * 3.45. Draws of 0 and 0 are raised to 0.01 so the wind is never zero.
	 */
	public void  setFanV( )
	{
		int   i = mRandom.nextInt(6);
		int   j = mRandom.nextInt(100);
		float   rTemp   =   j  / 100.0f;
		this.m_rFan_A   = i + rTemp;
		this.m_rFan_A   =   (this.m_rFan_A < 0.01f) ? 0.01f : this.m_rFan_A;
		
		dispWindValue();
		schedule("fanAction", 0.05f);
	}
	
	public void  fanAction(float dt )
	{
	}

	/**
	 * Two decimals, so a wind of 3.45 shows as "3.45".
	 */
	public void  dispWindValue( )
	{
		String   str = String.format("%.2f",   m_rFan_A);
		this.windValue.setString(str);
	}

	/**
	 * Moves the direction arrow onto the throw line, keeping its height above the start, nValue,
	 * as the radius and swinging it by m_rAlpha. For m_rAlpha ≥ 0 it is placed nValue along the
	 * angle from half the screen width and rotated to 90° minus the angle in degrees. So straight
	 * up (π/2) gives rotation 0 at centre x, and 45° gives rotation 45°.
	 */
	public void  dispArrow( )
	{
		int   nValue = (int) (arrowSprite.getPosition().y - this.m_rInitObjY);
		int   nAlpha = (int) (this.m_rAlpha / G.PI * 180);
		int   x, y;
		if  (this.m_rAlpha >= 0)
		{
			x = (int) (nValue * Math.cos(m_rAlpha) + G.rwidth / 2.0f);
			y = (int) (this.m_rInitObjY + nValue * Math.sin(m_rAlpha));
			nAlpha  =	90 - nAlpha;

			CCAction   actionTo   = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, nAlpha);
			arrowSprite.runAction(actionTo);
		}
		else
		{
			x  = (int) (-nValue * Math.cos(m_rAlpha) + G.rwidth);
			y   =   (int) (this.m_rInitObjY + nValue * Math.sin(m_rAlpha));
			nAlpha =   (nAlpha - 90);
			CCAction   actionTo   =   CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -nAlpha);
			arrowSprite.runAction(actionTo);
		}
		arrowSprite.setPosition(x, y);
	}

	/**
	 * Zeroes the round time and ticks timerAction every 0.1 s until a valid release unschedules
	 * it.
	 */
	public void  dispTimer( )
	{
		m_rTime	=	0;

		this.schedule("timerAction", 0.1f);
	}
	
	/**
	 * Each tick adds at most 0.1 s, so a stalled frame cannot jump the clock; once the total
	 * reaches Def.MAX_TIMER it is set to 4.0.
	 */
	public void  timerAction(float time)
	{
		float   rtime   =   time;
		if  (rtime > 0.1f) rtime = 0.1f;
		
		this.m_rTime	+=	rtime;
		
		if (this.m_rTime >= Def.MAX_TIMER) this.m_rTime = 4.0f;
		this.timerValue.setString(String.format("%.1f", m_rTime));
	}

	/**
	 * After a success it hides the object, rebuilds the monster with the throw animation and
	 * starts monsterSpecialAction. Otherwise it builds the looping normal monster the first time,
	 * and afterwards only restores its z-order, which update swaps during a flight.
	 */
	public void  dispMonster( )
	{
		
		String   strMonsterName;
		// special monster
		if  (G.g_fThrowSuccess)
		{
			strMonsterName   = String.format("monster/monster01_throw_000");
			throwSprite.setVisible(false);
		}
		else	// normal monster 
		{
			if (m_fInitMonsterLoad)
			{
				reorderChild(monsterSprite, BackGround5SpriteTag.MONSTER_ANI_Background5.ordinal());
				return;
			}
			else
			{
				strMonsterName	=	String.format   ("monster/monster01_normal_000");
				m_fInitMonsterLoad	=	true;
			}
		}
		// Reached only when a new monster sprite is built. The animation counter and the monster
		// selectors restart so an earlier run cannot fire on the new sprite.
		m_nMonsterIdx	=	0;

		this.unschedule("monsterNormalAction");
		this.unschedule("monsterSpecialAction");

		this.removeChild(monsterSprite, true);
		monsterSprite   =   CCSprite.sprite   (Tool.backimageNameForName(strMonsterName));
		monsterSprite.setTag(BackGround5SpriteTag.MONSTER_ANI_Background5.ordinal());
		monsterSprite.setPosition(384  *   G.rPX, m_nMonsterY * m_levelInfo.rMonsterScale);
		monsterSprite.setScale(m_levelInfo.rMonsterScale *  G.rX);
		addChild(monsterSprite, BackGround5SpriteTag.MONSTER_ANI_Background5.ordinal());

		if  (G.g_fThrowSuccess)
		{
			monsterSprite.stopAction(CCRepeatForever.action(monNorAni));
			monsterSprite.runAction(this.monSpAni);
			schedule("monsterSpecialAction", 0.1f);
			this.maskMonsterSprite.setVisible(false);
		}
		else
			monsterSprite.runAction(CCRepeatForever.action(monNorAni));
	}
	
	/**
	 * Counts 0.1 s ticks of the throw animation. The eighth tick (0.8 s, the animation's length)
	 * clears m_fInitMonsterLoad so the normal monster is rebuilt, then starts a new round.
	 */
	public void  monsterSpecialAction(float time )
	{
		m_nMonsterIdx++;
		if (m_nMonsterIdx == 8)
		{
			m_fInitMonsterLoad	=	false;
			unschedule("monsterSpecialAction");
			this.initGame();
		}
		else
			m_nMonsterIdx %= 8;
	}

	/**
	 * Accepts a release only if it is above the object's current position (rh > 0), then stores
	 * the angle from the object to the release point. For example, a release 100 right and 100
	 * above gives atan2(100, 100) = π/4. A release at the same height or below returns false and
	 * leaves m_rAlpha unchanged.
	 */
	public boolean   calcAlpha( )
	{
		boolean   bRetVal;
		float   rw   = m_endPt.x - throwSprite.getPosition().x;
		float   rh   = m_endPt.y - throwSprite.getPosition().y;
		if  (rh <= 0)
			bRetVal = false;
		else
		{
			bRetVal = true;
			m_rAlpha = (float) Math.atan2(rh, rw);
		}
		return bRetVal;
	}

	/**
	 * Runs every Def.BALL_ANIMATION_INTERVAL after a valid release and drives the throw in two
	 * stages. Until Track.UP_FRAME_NUM frames it moves the object along the tracker's path and
	 * shrinks it, and at that frame it hands the object to physics. Once the throw has ended
	 * (bottom contact, success, or monster contact after 100 physics steps) it scores and resets.
	 */
	public void  moveAction(float time )
	{
		if (time > Def.BALL_ANIMATION_INTERVAL)	time = Def.BALL_ANIMATION_INTERVAL;

		if  (G.g_fBottomContact || G.g_fThrowSuccess || ( (m_nBoxFrame >= 100)	&&    G.g_fMonsterContact))
		{
			m_nStopFrame++;
			// Monster contact after 100 physics steps ends the throw at once, while the other
			// endings wait Track.STOP_FRAME_NUM steps. The check uses equality, so the counter
			// must start at 0, which initGame ensures.
			if  ((m_nStopFrame == Track.STOP_FRAME_NUM) ||  (   (m_nBoxFrame >= 100)	&&    G.g_fMonsterContact))
			{
				// monster special/normal action
				int   nScoreChange =   this.m_nScore;
				// Old values are kept so only an actual change triggers the floating label
				// animation; a miss at score 0 shows none.
				int   nBestChange =   this.m_nBest;

				if (G.g_fThrowSuccess)
				{
					calcScore();
					this.checkMonsterSuccessSound();
				}
				else
				{
					this.checkMonsterFailSound();
					
					this.m_nScore	=	0;
					this.m_nStraightTimes	=	0;
				}
				
				// The bonus is judged on m_rTime, which stopped at release because timerAction was
				// unscheduled then.
				this.checkBonus();

				// Both loops stop before the round is reset, so neither runs on the sprites and
				// body that initGame replaces.
				this.unschedule( "moveAction");
				this.unschedule( "update");

				// After a success the round restarts later from monsterSpecialAction; after a miss
				// it restarts now.
				if  (G.g_fThrowSuccess)
					dispMonster();
				else
					initGame();

				// score change 
				if (this.m_nScore != nScoreChange)	updateScore();
				if (m_nBest != nBestChange) updateBest();

			}
		}
		else if (m_fMove && true  !=  m_fUpFrame)
		{
			// Scripted rise. Reaching UP_FRAME_NUM sets m_fUpFrame, which ends this branch and
			// leaves movement to update.
			m_nFrameNum++;
			if  (m_nFrameNum == Track.UP_FRAME_NUM)
			{
				m_fUpFrame	=	true;
				addThrowObjectPhysics();
			}
			else
			{
				calcObjIdx();
				G.g_Tracker.GetTrack(m_nFrameNum, G.m_nCenterX, G.m_nCenterY);
				// Equal steps from the initial scale toward the top scale. For example, initial
				// 1.0, top 0.4 and UP_FRAME_NUM 20 take 0.03 off per frame.
				m_rScale	-=	 (G.g_Tracker.GetInitScale() - G.g_Tracker.GetTopScale()) / Track.UP_FRAME_NUM;
				if (m_nFrameNum < G.g_Tracker.GetRealFrameNum()) 
					calcBallInfo();
			}
		}
	}
	
	/**
	 * Advances the object's rotation frame every third step and wraps at Track.IPHONE_ROUND_LIMIT;
	 * for example, steps 3, 6 and 9 give frames 1, 2 and 3.
	 */
	public void  calcObjIdx( )
	{
		int   nRoundLimit   =   Track.IPHONE_ROUND_LIMIT;
		if  (m_nFrameNum % 3  ==  0)
			m_nObjIdx++;

		if (m_nObjIdx	==	nRoundLimit)	m_nObjIdx	=	0;
	}

	public void  playEffectSound(int  nState )
	{
	}
	
	/**
	 * Replaces the object sprite with the frame for m_nObjIdx, applies the current scale and
	 * places it at the shared track centre. Y is flipped from top-down track values to layer
	 * coordinates.
	 */
	public void  calcBallInfo( )
	{
		this.removeChild(throwSprite, true);
		this.setBall(this.m_nObjIdx);

		if (m_fUpFrame  &&  G.g_Tracker.GetSuccess())
		{
			this.addChild(throwSprite, BackGround5SpriteTag.MONSTER_ANI_Background5.ordinal());
			this.reorderChild(monsterSprite, BackGround5SpriteTag.STONE_ANI_Background5.ordinal());
			this.reorderChild(arrowSprite, BackGround5SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background5.ordinal());
		}
		else
		{
			this.addChild(throwSprite, BackGround5SpriteTag.STONE_ANI_Background5.ordinal());
		}

		throwSprite.setScaleX(this.m_rScale);
		throwSprite.setScaleY(this.m_rScale);
		

		
		if (m_nObjIdx < 0) m_nObjIdx = 0;

		throwSprite.setPosition(G.m_nCenterX,  1024 * G.rPY - G.m_nCenterY);
	}

	/**
	 * Awards more points for stronger wind: up to 4.0 gives 1, up to 6.5 gives 2, and above that
	 * 3. For example, wind 3.45 adds 1 and 5.20 adds 2. The best score follows whenever the new
	 * score reaches it.
	 */
	public void  calcScore( )
	{
		if  ( this.m_rFan_A <=  4.0)
		{
			m_nScore++;
		}
		else if ( this.m_rFan_A <=  6.5)
		{
			this.m_nScore +=   2;
		}
		else
		{
			this.m_nScore  +=  3;
		}

		this.m_nBest  =   (this.m_nScore >= this.m_nBest) ? this.m_nScore  :  this.m_nBest;
		this.m_nStraightTimes++;
	}
	
	/**
	 * A negative index is treated as frame 0. The sprite comes from RM for the shared
	 * G.g_nThrowState and is not added here, so callers add and place it.
	 */
	public void setBall(int nIdx)
	{
		int   nUsedIdx   = (nIdx  <  0) ? 0 : nIdx;
		throwSprite =   RM.returnAniObjSprite   (G.g_nThrowState.ordinal(), nUsedIdx);
		throwSprite.setVisible(true);
	}

	/**
	 * A temporary label appears at (700, 250), grows to 2x in 0.2 s, flies to the score position
	 * in 1 s and shrinks back in 0.2 s. The 1.4 s delay on the layer matches that length before
	 * onScoreLabel removes it and updates the fixed label.
	 */
	public void  updateScore( )
	{
		String   score  = String.format("Score %d", m_nScore);
		CCLabel   scoreTempLabel   =	CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		this.addChild(scoreTempLabel,	BackGround5SpriteTag.SCOREVALUE_Background5.ordinal());

		scoreTempLabel.setColor  (new ccColor3B(255, 255, 255));
		scoreTempLabel.setString(score);
		scoreTempLabel.setPosition(700  *  G.rPX,  250 *  G.rPY);
		CCFiniteTimeAction   actionScale1_1   =   CCScaleTo.action(0.20f, 2.0f);
		CCFiniteTimeAction   actionScale1_2   =   CCScaleTo.action(0.20f, 1.0f);
		CCFiniteTimeAction   actionMove1	=   CCMoveTo.action(1.0f, m_scorePt);

		scoreTempLabel.runAction(CCSequence.actions(actionScale1_1, actionMove1, actionScale1_2));

		this.runAction(CCSequence.actions(
							CCDelayTime.action(1.4f),
							CCCallFuncND.action(this, "onScoreLabel", scoreTempLabel)));
	}
	
	/**
	 * Called by CCCallFuncND with the temporary label as its data argument.
	 */
	public void  onScoreLabel (Object sender, Object node)
	{
		CCLabel   label   = (CCLabel)node;
		
		removeChild(label, true);
		
		scoreValue.setString(String.format("Score %d", this.m_nScore));
	}
	
	/**
	 * Same float-and-settle animation as updateScore, starting at (150, 250) and ending on the
	 * best-score position, 1.4 s in total.
	 */
	public void  updateBest( )
	{
		String   bestScore  = String.format("Best %d", this.m_nBest);
		CCLabel   bestTempLabel   = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		this.addChild(bestTempLabel,	BackGround5SpriteTag.BESTVALUE_Background5.ordinal());

		bestTempLabel.setColor  (new ccColor3B(255, 255, 0));
		bestTempLabel.setString(bestScore);
		bestTempLabel.setPosition(150  *  G.rPX,  250  *  G.rPY);
		CCFiniteTimeAction   actionScale2_1   =   CCScaleTo.action(0.20f, 2.0f);
		CCFiniteTimeAction   actionScale2_2   =   CCScaleTo.action(0.20f, 1.0f);
		CCFiniteTimeAction   actionMove2	=   CCMoveTo.action(1.0f, m_bestPt);

		bestTempLabel.runAction(CCSequence.actions(actionScale2_1, actionMove2, actionScale2_2));

		runAction(CCSequence.actions(
							CCDelayTime.action(1.4f),
							CCCallFuncND.action(this, "onBestLabel", bestTempLabel)));
	}
	
	public void  onBestLabel (Object sender, Object node)
	{
		CCLabel   label   = (CCLabel)node;
		
		removeChild(label, true);
		bestValue.setString(String.format("Best %d", this.m_nBest));
	}

	/**
	 * Quicker releases earn bigger bonuses: under 1.0 s gives THREE, up to 1.5 s TWO, under 2.0 s
	 * ONE, and later none. For example, m_rTime 1.2 picks TWO. The image name is built from the
	 * type's ordinal, and bonusAction animates it until initGame unschedules it.
	 */
	public void  checkBonus( )
	{
		Def.BonusType   bonusType;
		
		if  (m_rTime  <  1.0)
			bonusType   =	 Def.BonusType.THREE_BONUS_TYPE;
		else if ( this.m_rTime  <= 1.5f)
			bonusType   =	 Def.BonusType.TWO_BONUS_TYPE;
		else if ( this.m_rTime  <  2.0)
			bonusType   =	Def.BonusType.ONE_BONUS_TYPE;
		else
			bonusType   =	Def.BonusType.NON_BONUS_TYPE;
				
		if  (bonusType  !=   Def.BonusType.NON_BONUS_TYPE)
		{
			this.removeChild(bonusSprite, true);

			// bonus sprite
			String   strBonusName   = String.format   ("score/bonus0%d", bonusType.ordinal());
			bonusSprite =   CCSprite.sprite   (Tool.backimageNameForName(strBonusName));
			bonusSprite.setTag(BackGround5SpriteTag.BONUS_Background5.ordinal());
			bonusSprite.setPosition(384  *   G.rPX,  450 *   G.rPY);
			addChild(bonusSprite, BackGround5SpriteTag.BONUS_Background5.ordinal());
			
			this.schedule("bonusAction", 0.03f);
		}
	}

	public void  checkMonsterSuccessSound( )
	{
	}

	public void  checkMonsterFailSound( )
	{
	}
	
	/**
	 * Every 0.03 s the sprite rises 7 units and shrinks by 3 %; after 10 ticks it is 70 units
	 * higher at about 0.74 of its size.
	 */
	public void  bonusAction (float time)
	{
		CGPoint   bonusPt  = bonusSprite.getPosition();
		bonusPt.y  +=  7;
		bonusSprite.setScaleX(bonusSprite.getScaleX() * 0.97f);
		bonusSprite.setScaleY(bonusSprite.getScaleY() * 0.97f);
		bonusSprite.setPosition(bonusPt);
	}

	 /**
	  * A drag counts only if it starts inside m_compareRect; touches elsewhere are still consumed
	  * but change nothing.
	  */
	 @Override
	 public boolean   ccTouchesBegan   (MotionEvent event)
	 {
		 CGPoint location = CCDirector.sharedDirector().convertToGL(CGPoint.ccp   (event.getX(), event.getY()));

		 	if   (CGRect.containsPoint(m_compareRect, location))
		 	{
		 		m_startPt	=   location;
				m_fTouchDown	=	true;
		 	}
			return true;
	 }

	/**
	 * Turns a release into a throw; nothing happens while an earlier throw is in flight or without
	 * a valid touch-down. A release on the start point cancels. A release not above the object, or
	 * an angle the tracker rejects (SetThrowAngle returning 0), clears the touch and returns
	 * false. Otherwise the timer stops, the arrow points along the angle and moveAction starts.
	 */
	@Override
	public   boolean   ccTouchesEnded   (MotionEvent event)
	{
		boolean  bRetVal   = false;
		CGPoint   location   = CCDirector.sharedDirector().convertToGL(CGPoint.ccp   (event.getX(), event.getY()));

		if  (m_fTouchDown  &&  (true  !=  m_fMove))
		{
			m_endPt	=	location;
			if (CGPoint.equalToPoint(m_startPt, m_endPt))
			{
				m_fMove	= false;
				m_fTouchDown	= false;
			}
			else
			{
				boolean  fSuccess  = this.calcAlpha();
				if (false  ==  fSuccess)
				{
					m_fTouchDown  =   false;
					return bRetVal;
				}
				if (G.g_Tracker.SetThrowAngle(m_rAlpha) == 0)
				{
					m_fTouchDown	=	false;
					return bRetVal;
				}
				
				m_fMove	= true;
				unschedule("timerAction");
				dispArrow();
				schedule("moveAction",	Def.BALL_ANIMATION_INTERVAL);
			}
			bRetVal =   true;
		}
		 return bRetVal;
	}

	/**
	 * Saves score and best into slot 4 and persists them before stopping this layer's loops and
	 * fading into a new MenuScene over 0.3 s. onExit then tears down the physics world.
	 */
	public void onMenu( )
	{
		G.g_pLevelInfo[4].nScore  = this.m_nScore;
		G.g_pLevelInfo[4].nBestScore = this.m_nBest;
		G.saveHistory();
		this.releaseLoad();
		
		CCScene   scene			=	 CCScene.node();
		MenuScene   menuLayer	= new MenuScene();
		scene.addChild(menuLayer, 1);
		
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(0.3F, scene));
	}

	/**
	 * Destroys only bodies tagged THROWOBJ_TAG; boundary bodies and bodies without user data are
	 * kept.
	 */
	public void  deleteThrowObj( )
	{
		Iterator<Body>   allbody   =   G.world.getBodies();
		while  (allbody.hasNext())
		{
			Body   b	=	allbody.next();
			if (b.getUserData()  !=  null)
			{
				SI   myActor	=	 (SI)b.getUserData();
				if (myActor.m_nTag	==	 Def.PhysicsTag.THROWOBJ_TAG)
				{
					
					 G.world.destroyBody(b);
				}
			}
		}
	}

	/**
	 * Static ground at height WORLD_INIT_Y·rPY, given as two points reaching far past both screen
	 * edges. All coordinates are divided by G.PTM_RATIO to turn layer units into world units.
	 */
	public void  addBoundaryPhysics( )
	{
		// Create a static physics body for the ground

		BodyDef   groundBodyDef1   = new BodyDef();
		groundBodyDef1.type = BodyDef.BodyType.StaticBody;
		groundBodyDef1.position.set(0.0f, 0.0f);
		SI   info1 = new SI();
		info1.initSpriteInfo(Def.PhysicsTag.BOTTOM_GROUND_TAG);
		Body   groundBody1	=	 G.world.createBody(groundBodyDef1);
		groundBody1.setUserData(info1);


		// create Vec
		Vector2[]   vert_0 =   {
						new Vector2(-5000.0f /G.PTM_RATIO,  WORLD_INIT_Y * G.rPY / G.PTM_RATIO),
						new Vector2(5000.0f * G.rPX /G.PTM_RATIO,  WORLD_INIT_Y * G.rPY / G.PTM_RATIO),
					};

		PolygonShape   groundBox   = new PolygonShape();
		groundBox.set(vert_0);

		groundBody1.createFixture(groundBox, 0.0f);
	}

	/**
	 * Builds one static segment per monster box point pair, tagged MONSTER_BOX1_TAG plus its
	 * index, which requires those tags to be consecutive in Def.PhysicsTag. RM gives the points
	 * inside a square whose side is the monster width, with Y measured from the top. Each point is
	 * scaled by the monster scale, flipped with rWidth − y and offset from the square's lower-left
	 * corner, which is centred on the monster. For example, rWidth 200 and a point (50, 20) land
	 * at the origin plus (50, 180), then are divided by PTM_RATIO.
	 */
	public void  setMonsterBoxBoundaries( )
	{
		for( int i = 0; i < Def.MONSTER_BOXSPT_NUM;  i++)
		{
			BodyDef   groundBodyDef1   = new BodyDef();
			groundBodyDef1.type = BodyDef.BodyType.StaticBody;
			groundBodyDef1.position.set(0, 0);
			
			int  Tag	=	(Def.PhysicsTag.MONSTER_BOX1_TAG.ordinal() + i);
			SI   info1 = new SI();
			info1.initSpriteInfo(Def.PhysicsTag.values()[Tag]);
			
			Body   groundBody1	=	 G.world.createBody(groundBodyDef1);
			groundBody1.setUserData(info1);
			
			CGPoint   pt1   =	RM.returnPtsOfBox2d(i, true);
			CGPoint   pt2   =	RM.returnPtsOfBox2d(i, false);
			pt1	=	CGPoint.make(pt1.x * m_levelInfo.rMonsterScale, pt1.y * m_levelInfo.rMonsterScale);
			pt2	=	CGPoint.make(pt2.x * m_levelInfo.rMonsterScale, pt2.y * m_levelInfo.rMonsterScale);

			// calc original point
			float   rWidth = RM.returnMonsterWidth() * m_levelInfo.rMonsterScale;
			
			CGPoint   originPt	=	 CGPoint.make(384  *  G.rPX -  rWidth / 2, (m_nMonsterY * m_levelInfo.rMonsterScale - rWidth / 2));
			Vector2   vec1   = new Vector2((pt1.x + originPt.x) / G.PTM_RATIO, (originPt.y + (rWidth - pt1.y)) / G.PTM_RATIO);
			Vector2   vec2   = new Vector2((pt2.x + originPt.x) / G.PTM_RATIO, (originPt.y + (rWidth - pt2.y)) / G.PTM_RATIO);

			// define shape
			// create Vec
			PolygonShape   groundBox   =	new PolygonShape();
			Vector2[]   ver_0   =   {vec1, vec2};
			groundBox.set(ver_0);
			groundBody1.createFixture(groundBox, 0.0f);
		}
	}
	
	/**
	 * Converts the object into a dynamic Box2D body at the end of the scripted rise, then
	 * schedules update to step the world, while moveAction keeps running only to detect the end of
	 * the throw. The position is read first because setBall replaces the sprite.
	 */
	public void  addThrowObjectPhysics( )  
	{
		SI   info   = new SI();
		info.initSpriteInfo(Def.PhysicsTag.THROWOBJ_TAG);
		CGPoint   pt   = throwSprite.getPosition();
		
		this.removeChild(throwSprite, true);
		this.setBall(m_nObjIdx);
		this.addChild(throwSprite, BackGround5SpriteTag.STONE_ANI_Background5.ordinal());
		throwSprite.setScaleX(m_rScale);
		throwSprite.setScaleY(m_rScale);
		
		BodyDef   bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;

		bodyDef.position.set  (pt.x / G.PTM_RATIO, pt.y / G.PTM_RATIO);
		Body   ballBody	=	G.world.createBody(bodyDef);
		
		ballBody.setUserData(info);

		FixtureDef   shapeDef = new FixtureDef();

		PolygonShape   shape = new PolygonShape();
		float  rWidth  = throwSprite.getContentSize().width * m_rScale;
		float  rHeight  = throwSprite.getContentSize().height * m_rScale;
		
		// Box half-extents are the scaled size divided by twice PTM_RATIO; for example, a 64-unit
		// sprite at scale 0.5 with PTM_RATIO 32 gives a half-width of 0.5.
		shape.setAsBox(rWidth  / (G.PTM_RATIO * 2),  rHeight  / (G.PTM_RATIO * 2));
		shapeDef.shape	= shape;
		shapeDef.density	= 1.0f;
		shapeDef.friction	= 1.0f;
		shapeDef.restitution   = RESTITUTION_5;
		ballBody.createFixture(shapeDef);

		Vector2   gravity = new Vector2();
		// Wind is applied as sideways gravity: level X gravity times wind strength times
		// direction, for example 1.0 × 3.45 × −1 = −3.45, with the level's Y gravity as the
		// vertical part.
		gravity.set(m_levelInfo.xGravityValue * m_rFan_A * m_nDirection, m_levelInfo.yGravityValue);
		G.world.setGravity(gravity);
		
		// physics update schedule
		this.schedule("update", Def.BALL_ANIMATION_INTERVAL);
	}

	/**
	 * Steps the physics world and keeps the object sprite in step with its body. The step length
	 * is capped at one animation interval, with 8 velocity iterations and 1 position iteration.
	 */
	public void  update   (float dt )
	{
		float  rUpdate   =   dt;
	   if  (rUpdate  >   Def.BALL_ANIMATION_INTERVAL)   rUpdate   =   Def.BALL_ANIMATION_INTERVAL;
	   
	   int   velocityIterations = 8;
	   int   positionIterations = 1;

	   G.world.step(rUpdate, velocityIterations, positionIterations);
	   
		// Both counters advance per physics step; the rotation frame keeps turning only while no
		// contact flag is set.
		m_nFrameNum++;
		m_nBoxFrame++;
		if  (!G.g_fBottomContact  &&  false == G.g_fMonsterContact  &&  false == G.g_fOtherBottomContact)
			calcObjIdx();

		Iterator<Body>   iter   =   G.world.getBodies();
		while  (iter.hasNext())
		{
			Body   ball   = iter.next();
			if  (ball.getUserData()  !=  null)
			{
				SI   myActor =  (SI)ball.getUserData();

				if (myActor.m_nTag ==  Def.PhysicsTag.THROWOBJ_TAG)
				{
					// After ground contact the sideways wind is dropped and the sprite is pinned
					// to the ground height; continue skips the sprite rebuild below.
					if (G.g_fBottomContact )
					{
						Vector2   gravity  = new Vector2();
						gravity.set(0, m_levelInfo.yGravityValue);
						G.world.setGravity(gravity);
						
						CGPoint   pt   =	throwSprite.getPosition();
						
						throwSprite.setPosition  (pt.x, WORLD_INIT_Y * G.rPY);
						continue;
					}
					else if (!G.g_fMonsterContact  && false == G.g_fOtherBottomContact )
					{
						// In free flight the fixtures are rebuilt each step so the collision box
						// shrinks with the sprite. Scale falls by one thirtieth of (top − last)
						// per step and stops at the last scale; for example, top 0.4 and last 0.1
						// take 0.01 off per step.
						ArrayList<Fixture>fix = ball.getFixtureList();
						for (int i = 0; i < fix.size(); i++)
						{
							Fixture fixture =  fix.get(i);
							ball.destroyFixture(fixture);
						}

						FixtureDef   shapeDef = new FixtureDef();

						PolygonShape   shape = new PolygonShape();
						m_rScale  -=  (G.g_Tracker.GetTopScale() - G.g_Tracker.GetLastScale()) / 30;
						if (m_rScale < G.g_Tracker.GetLastScale()) m_rScale = G.g_Tracker.GetLastScale();
						float  rWidth  = throwSprite.getContentSize().width * m_rScale;
						float  rHeight  = throwSprite.getContentSize().height * m_rScale;
						
						shape.setAsBox(rWidth  / (G.PTM_RATIO * 2),  rHeight  / (G.PTM_RATIO * 2));
						shapeDef.shape = shape;
						shapeDef.density = 1.0f;
						shapeDef.friction = 1.0f;
						shapeDef.restitution   = RESTITUTION_5;
						ball.createFixture(shapeDef);
						shape.dispose();
					}
					else
					{
						// After contact with the monster or another bottom surface the wind is
						// removed, and the sprite follows the body's angle converted with
						// G.RADIAN. The angle is negated because Box2D angles run
						// counter-clockwise while cocos2d rotation runs clockwise.
						throwSprite.setPosition(ball.getPosition().x * G.PTM_RATIO, ball.getPosition().y * G.PTM_RATIO);
						throwSprite.setRotation(-1 * G.RADIAN * ball.getAngle());
						// set gravity
						Vector2   gravity  = new Vector2();
						gravity.set(0, m_levelInfo.yGravityValue);
						G.world.setGravity(gravity);
					}
					
					// Each step rebuilds the object sprite at the current frame, scale and body
					// position. It is drawn at MONSTER_ANI's z-order with the monster moved to
					// STONE_ANI's, so the monster draws over the object until dispMonster restores
					// its place.
					removeChild(throwSprite, true);
					this.setBall(m_nObjIdx);
					throwSprite.setScaleX(m_rScale);
					throwSprite.setScaleY(m_rScale);
					throwSprite.setPosition(ball.getPosition().x * G.PTM_RATIO, ball.getPosition().y * G.PTM_RATIO);
					addChild(throwSprite, 	BackGround5SpriteTag.MONSTER_ANI_Background5.ordinal());
					// reordering
					reorderChild(monsterSprite, BackGround5SpriteTag.STONE_ANI_Background5.ordinal());
					reorderChild(arrowSprite, BackGround5SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background5.ordinal());
				}
			}
		}
	}

}
