/*
 * Runs one playable level of a throwing game. The player drags from the helmet to aim, and the
 * throw first follows positions from G.g_Tracker, then becomes a Box2D body pushed sideways by a
 * random wind. Scheduled selectors drive play: fanAction scrolls three sky panels at a speed tied
 * to the wind, timerAction runs the aiming clock, moveAction steps the tracked flight and resolves
 * each throw, update steps the physics world, and bonusAction floats the bonus badge. The contact
 * flags in G end a throw; moveAction then scores it and either plays the monster's throw
 * animation, whose end calls initGame, or calls initGame at once. Score and best are read from and
 * written back to entry 6 of G.g_pLevelInfo.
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
 * Every field is reset or rebuilt in initLoad and initGame, and is then mutated by scheduled
 * callbacks on the cocos2d scheduler.
 */
public class HelmetLayer extends CCLayer {

	/**
	 * Each ordinal serves as both a node tag and the z-order passed to addChild and reorderChild,
	 * so declaration order is drawing order: sky panels at the back, then the backdrop, monster
	 * and helmet, then the HUD and menu on top. Inserting or reordering constants changes what
	 * draws over what.
	 */
	public enum BackGround7SpriteTag {
		SKY_ANI1_Background7,
		SKY_ANI2_Background7,
		SKY_ANI3_Background7,

		BACK_Background7,
		MONSTER_SHADOW_Background7,
		OBJECT_THROW_SHADOW_Background7,
		WIND_ANI_Background7,
		WIND_VALUE_Background7,
		FLAG_ANI_Background7,
		TREE_ANI_Background7,

		MASK_MONSTER_Background7,
		MONSTER_ANI_Background7,
		ARROW_DIRECTION_Background7,
		STONE_ANI_Background7,
		ARROW_DIRECTION_OVERWIRTE_Background7,

		SCORE_Background7,
		LEVEL_LABEL_Background7,
		TIMER_Background7,
		SCOREVALUE_Background7,
		BESTVALUE_Background7,
		BONUS_Background7,
		MENU_Background7,
	};

	/**
	 * Touch points in GL coordinates; m_startPt is set only when a touch begins inside
	 * m_compareRect.
	 */
	public CGPoint m_startPt;
	public CGPoint m_endPt;
	/**
	 * -1 when the wind blows left and +1 otherwise; it is multiplied into the horizontal gravity
	 * of the thrown body.
	 */
	public int m_nDirection;
	/**
	 * Wind strength from setFanV, between 0.01 and 5.99, which sets the sky scroll speed, the
	 * sideways gravity and the points a hit is worth.
	 */
	public float m_rFan_A;
	public Def.FanDir m_nFanDir;

	/**
	 * Hit box around the helmet's starting spot at the initial track scale, computed once in
	 * initLoad.
	 */
	public CGRect m_compareRect;
	/**
	 * m_fTouchDown arms a swipe that began on the helmet; m_fUpFrame turns true when the tracked
	 * phase ends and physics takes over.
	 */
	public boolean m_fTouchDown;
	public boolean m_fUpFrame;
	public boolean m_fEngineState;
	/**
	 * True while the looping normal monster sprite is in place, so dispMonster only restores its
	 * z-order instead of rebuilding it.
	 */
	public boolean m_fInitMonsterLoad;
	/**
	 * Current helmet scale; it shrinks from the initial to the top scale during tracked frames,
	 * then toward the last scale during physics.
	 */
	public float m_rScale;
	/**
	 * Aiming time in seconds, frozen when a throw is accepted and read by checkBonus.
	 */
	public float m_rTime;

	// For Move
	public boolean m_fMove;
	/**
	 * Ticks counted by monsterSpecialAction while the monster's throw animation plays.
	 */
	public int m_nMonsterIdx;
	/**
	 * Animation frame of the thrown object, advanced by calcObjIdx.
	 */
	public int m_nObjIdx;
	/**
	 * Frames since release, counted by moveAction and then by update.
	 */
	public int m_nFrameNum;
	/**
	 * Ticks since the helmet hit the ground or succeeded, used to let it settle before the throw
	 * is resolved.
	 */
	public int m_nStopFrame;
	/**
	 * Physics steps taken; monster contact only ends a throw once this reaches 100.
	 */
	public int m_nBoxFrame;

	// for Tracker
	public float m_rAlpha;
	/**
	 * Helmet start position; the Y value is flipped from the level data's top-down measure.
	 */
	public float m_rInitObjX;
	public float m_rInitObjY;

	public CCSprite maskMonsterSprite;
	public CCSprite monsterSprite;
	public CCSprite arrowSprite;
	public CCSprite throwSprite;
	public CCSprite windArrow;
	/**
	 * Monster animations built in initLoad: nine normal frames and eight throw frames, each shown
	 * for 0.1 s.
	 */
	public CCAnimate monNorAni;
	public CCAnimate monSpAni;
	public CCAnimate flagAnimate;

	/**
	 * Three sky panels laid side by side and recycled by fanAction to scroll without a gap.
	 */
	public CCSprite skySprite1;
	public CCSprite skySprite2;
	public CCSprite skySprite3;

	/**
	 * Monster base height; every use multiplies it by the level's monster scale.
	 */
	public int m_nMonsterY;

	public CCLabel timerValue;
	public CCLabel windValue;
	public CCLabel bestValue;
	public CCLabel scoreValue;
	public int m_nScore;
	public int m_nBest;

	/**
	 * Home positions: the arrow returns to m_arrowPt, and the temporary score and best labels fly
	 * to the other two.
	 */
	public CGPoint m_arrowPt;
	public CGPoint m_bestPt;
	public CGPoint m_scorePt;

	public CCSprite bonusSprite;

	// for Physics
	public MyListener m_pContactListener;

	/**
	 * Level data from G.g_Tracker, supplying the monster scale, start position and gravity
	 * components.
	 */
	public Track.LevelInformation m_levelInfo;

	/**
	 * Consecutive successful throws, raised in calcScore and reset to zero on a miss.
	 */
	public int m_nStraightTimes;

	public float BACKGROUND7_DELAY_TIME = 0.2f;
	/**
	 * Ground height in design units, scaled by G.rPY for both the physics edge and the landed
	 * sprite.
	 */
	public float WORLD_INIT_Y_7 = 620.0f;
	public float RESTITUTION_7 = 0.45f;

	/**
	 * Seeded from the clock, so wind direction and strength differ between runs.
	 */
	public Random mRandom;

	/**
	 * initLoad does all the building and ends by starting the first throw, so the layer is
	 * playable as soon as it is constructed.
	 */
	public HelmetLayer(){

		mRandom = new Random(System.currentTimeMillis());
		MonsterToss.m_nBlockInterstitial = 1;
		Com.g_Activity.hideBanner();
		initLoad();
	}

	/**
	 * Destroys every body in G.world, including the static ground and monster edges, because the
	 * world outlives this layer; each body's user-data node is detached first. Children, sprite
	 * frames and unused textures are released before super.onExit.
	 */
	@Override
	public void onExit()
	{
		Iterator<Body> allbody = G.world.getBodies();
		while(allbody.hasNext()) {
			Body b = allbody.next();

			SI info = (SI) b.getUserData();
			info.removeFromParentAndCleanup(true);
			G.world.destroyBody(b);
		}

		// Cleanup also stops every action still running on the children.
		removeAllChildren(true);
		CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
		
		super.onExit();
	}

	/**
	 * Builds the level once: sprites and labels, the contact listener and static physics edges,
	 * then initGame. Order matters: m_levelInfo must be loaded before anything that uses the
	 * monster scale or start position, and initGame comes last because it uses windArrow,
	 * arrowSprite and throwSprite.
	 */
	public void initLoad(){
		// Entry 6 is the slot this level uses throughout, matching the "Level:7" label.
		m_nScore = G.g_pLevelInfo[6].nScore;
		m_nBest = G.g_pLevelInfo[6].nBestScore;

		// 1390 design units scaled to the screen; it is later multiplied by rMonsterScale, so a
		// scale of 0.5 puts the monster at 695 × rPY.
		m_nMonsterY = (int)(1390.0f * G.rPY);

		// SetLevel must come before GetLevelInfo, which returns that level's data.
		G.g_Tracker.SetLevel(6);
		m_levelInfo = G.g_Tracker.GetLevelInfo();
		m_nFanDir = Def.FanDir.FAN_NON_DIR;

		m_rInitObjX = m_levelInfo.nPaperInitX;
		// nPaperInitY is measured down from the top of a 1024-unit screen; with rPY 1 and
		// nPaperInitY 200, the helmet starts at y 824.
		m_rInitObjY = (1024.0f * G.rPY - m_levelInfo.nPaperInitY);

		this.setIsTouchEnabled(true);

		CCSprite backSprite = CCSprite.sprite(Tool.backimageNameForName("bg07/bg07_01"));
		backSprite.setTag(BackGround7SpriteTag.BACK_Background7.ordinal());
		backSprite.setScaleX(G.rX);
		backSprite.setScaleY(G.rY);
		backSprite.setAnchorPoint(0f, 0f);
		backSprite.setPosition(0f, 0f);
		this.addChild(backSprite, BackGround7SpriteTag.BACK_Background7.ordinal());

		arrowSprite = CCSprite.sprite(Tool.backimageNameForName("score/arrow_t"));
		arrowSprite.setTag(BackGround7SpriteTag.ARROW_DIRECTION_Background7.ordinal());
		arrowSprite.setScaleX(G.rX);
		arrowSprite.setScaleY(G.rY);
		// The x of 384 design units is half of the 768-unit width that fanAction uses as its right
		// edge.
		arrowSprite.setPosition(384 * G.rPX, 250 * G.rPY);
		this.addChild(arrowSprite, BackGround7SpriteTag.ARROW_DIRECTION_Background7.ordinal());
		m_arrowPt = arrowSprite.getPosition();

		// The same list collects frames for both animations and is cleared between them; each
		// frame spans its whole texture.
		ArrayList<CCSpriteFrame> flagArray = new ArrayList<CCSpriteFrame>();
		for (int num = 0; num < 9; num++) {
			String strName = String.format("monster/monster01_normal_00%d", num);
			CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
			CCSpriteFrame frame = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getContentSize().width, texture.getContentSize().height), CGPoint.make(0, 0));
			flagArray.add(frame);
		}
		CCAnimation animation = CCAnimation.animation(null, 0.1f, flagArray);
		monNorAni = CCAnimate.action(animation, true);
		flagArray.clear();

		// Eight frames at 0.1 s give 0.8 s, the same span as the eight 0.1 s ticks
		// monsterSpecialAction counts.
		for (int num = 0; num < 8; num++) {
			String strName = String.format("monster/monster01_throw_00%d", num);
			CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage(Tool.backimageNameForName(strName));
			CCSpriteFrame frame = CCSpriteFrame.frame(texture, CGRect.make(0, 0, texture.getContentSize().width, texture.getContentSize().height), CGPoint.make(0, 0));
			flagArray.add(frame);
		}
		animation = CCAnimation.animation(null, 0.1f, flagArray);
		monSpAni = CCAnimate.action(animation, true);
		flagArray.clear();

		CCSprite scoreSprite = CCSprite.sprite(Tool.backimageNameForName("score/score_back"));
		scoreSprite.setTag(BackGround7SpriteTag.FLAG_ANI_Background7.ordinal());
		scoreSprite.setScaleX(G.rX);
		scoreSprite.setScaleY(G.rY);
		scoreSprite.setAnchorPoint(0f, 1f);
		scoreSprite.setPosition(0, 1024 * G.rPY);
		this.addChild(scoreSprite, BackGround7SpriteTag.SCORE_Background7.ordinal());

		// The wind arrow is rotated to 0 for left wind and -180 for right wind in setFanDir.
		windArrow = CCSprite.sprite(Tool.backimageNameForName("score/arrow_l"));
		windArrow.setTag(BackGround7SpriteTag.FLAG_ANI_Background7.ordinal());
		windArrow.setPosition(384 * G.rPX, 820 * G.rPY);
		this.addChild(windArrow, BackGround7SpriteTag.WIND_ANI_Background7.ordinal());

		throwSprite = RM.returnObjSprite(Def.ThrowObj.HELMET_TYPE.ordinal());
		throwSprite.setTag(BackGround7SpriteTag.STONE_ANI_Background7.ordinal());
		throwSprite.setPosition(m_rInitObjX, m_rInitObjY);
		this.addChild(throwSprite, BackGround7SpriteTag.STONE_ANI_Background7.ordinal());

		throwSprite.setScale(G.g_Tracker.GetInitScale());
		// The hit box is centred on the start point; for example, a 100×80 sprite at scale 0.5
		// gives a 50×40 box from (x-25, y-20), truncated to ints.
		int nWidth = (int) (throwSprite.getContentSize().width * G.g_Tracker.GetInitScale());
		int nHeight = (int) (throwSprite.getContentSize().height * G.g_Tracker.GetInitScale());
		m_compareRect = CGRect.make(m_rInitObjX - nWidth / 2.0f, m_rInitObjY - nHeight / 2.0f, nWidth, nHeight);

		skySprite1 = CCSprite.sprite(Tool.backimageNameForName("bg07/bg07_back01"));
		skySprite1.setTag(BackGround7SpriteTag.SKY_ANI1_Background7.ordinal());
		skySprite1.setScaleX(G.rX);
		skySprite1.setScaleY(G.rY);
		skySprite1.setAnchorPoint(0f, 1f);
		this.addChild(skySprite1, BackGround7SpriteTag.SKY_ANI1_Background7.ordinal());

		skySprite2 = CCSprite.sprite(Tool.backimageNameForName("bg07/bg07_back02"));
		skySprite2.setTag(BackGround7SpriteTag.SKY_ANI2_Background7.ordinal());
		skySprite2.setScaleX(G.rX);
		skySprite2.setScaleY(G.rY);
		skySprite2.setAnchorPoint(0f, 1f);
		this.addChild(skySprite2, BackGround7SpriteTag.SKY_ANI2_Background7.ordinal());

		skySprite3 = CCSprite.sprite(Tool.backimageNameForName("bg07/bg07_back03"));
		skySprite3.setTag(BackGround7SpriteTag.SKY_ANI3_Background7.ordinal());
		skySprite3.setAnchorPoint(0f, 1f);
		skySprite3.setScaleX(G.rX);
		skySprite3.setScaleY(G.rY);
		this.addChild(skySprite3, BackGround7SpriteTag.SKY_ANI3_Background7.ordinal());

		// Panels are one screen-scaled width apart at -w, 0 and w, so the middle one covers the
		// view and one spare waits on each side.
		int nSkyWidth = (int) (skySprite1.getContentSize().width * G.rX);
		skySprite1.setPosition(-nSkyWidth + 0, 1024 * G.rPY);
		skySprite2.setPosition(0, 1024 * G.rPY);
		skySprite3.setPosition(nSkyWidth + 0, 1024 * G.rPY);

		CCSprite monsterShadowSprite = CCSprite.sprite(Tool.backimageNameForName("score/monster_shadow"));
		monsterShadowSprite.setTag(BackGround7SpriteTag.MONSTER_SHADOW_Background7.ordinal());
		// The shadow sits 138 design units below the monster, and the whole height is multiplied
		// by the monster scale.
		monsterShadowSprite.setPosition(384 * G.rPX, (m_nMonsterY - 138 * G.rPY) * m_levelInfo.rMonsterScale);
		monsterShadowSprite.setScale(m_levelInfo.rMonsterScale);
		this.addChild(monsterShadowSprite, BackGround7SpriteTag.MONSTER_SHADOW_Background7.ordinal());

		maskMonsterSprite = CCSprite.sprite(Tool.backimageNameForName("monster/monster01_mask"));
		maskMonsterSprite.setTag(BackGround7SpriteTag.FLAG_ANI_Background7.ordinal());
		maskMonsterSprite.setPosition(384 * G.rPX, m_nMonsterY * m_levelInfo.rMonsterScale);
		maskMonsterSprite.setScale(m_levelInfo.rMonsterScale * G.rX);
		this.addChild(maskMonsterSprite, BackGround7SpriteTag.MASK_MONSTER_Background7.ordinal());

		CCLabel levelLabel = CCLabel.makeLabel("Level:7", "score/fawn.ttf", 18);
		levelLabel.setScaleX(G.rX);
		levelLabel.setScaleY(G.rY);
		levelLabel.setColor(new ccColor3B(255, 255, 255));
		levelLabel.setPosition(100 * G.rPX - 20 * G.rPX, 989 * G.rPY);
		this.addChild(levelLabel, BackGround7SpriteTag.LEVEL_LABEL_Background7.ordinal());

		// Placeholder text; dispWindValue writes the real wind value during initGame.
		windValue = CCLabel.makeLabel("Level:1", "score/fawn.ttf", 15);
		windValue.setScaleX(G.rX);
		windValue.setScaleY(G.rY);
		this.addChild(windValue, BackGround7SpriteTag.WIND_VALUE_Background7.ordinal());
		windValue.setPosition(384 * G.rPX, 843 * G.rPY);

		CCLabel menuLabel = CCLabel.makeLabel("Menu", "score/fawn.ttf", 18);
		menuLabel.setColor(new ccColor3B(255, 255, 0));
		// The selector is looked up by the name "onMenu", so renaming that method disconnects the
		// button.
		CCMenuItemLabel btnMenu = CCMenuItemLabel.item(menuLabel, this, "onMenu");
		btnMenu.setScaleX(G.rX);
		btnMenu.setScaleY(G.rY);
		btnMenu.setPosition(725 * G.rPX - 20 * G.rX, 989 * G.rPY);
		CCMenu menu = CCMenu.menu(btnMenu);
		// With the menu at the origin, the item's position is in layer coordinates.
		menu.setPosition(0f, 0f);
		this.addChild(menu, BackGround7SpriteTag.MENU_Background7.ordinal());

		bestValue = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		bestValue.setScaleX(G.rX);
		bestValue.setScaleY(G.rY);
		this.addChild(bestValue, BackGround7SpriteTag.BESTVALUE_Background7.ordinal());
		bestValue.setPosition(280 * G.rPX - 20 * G.rX, 989 * G.rPY);
		bestValue.setString(String.format("Best %d", m_nBest));
		bestValue.setColor(new ccColor3B(255, 255, 0)); //gold color


		scoreValue = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		scoreValue.setScaleX(G.rX);
		scoreValue.setScaleY(G.rY);
		this.addChild(scoreValue, BackGround7SpriteTag.SCOREVALUE_Background7.ordinal());
		scoreValue.setPosition(570 * G.rPX - 20 * G.rX, 989 * G.rPY);
		scoreValue.setString(String.format("Score %d", m_nScore));

		// Captured after positioning so updateScore and updateBest know where their temporary
		// labels should land.
		m_bestPt = bestValue.getPosition();
		m_scorePt = scoreValue.getPosition();

		m_rTime = 0.0f;
		timerValue = CCLabel.makeLabel("1.12", "score/fawn.ttf", 14);
		timerValue.setScaleX(G.rX);
		timerValue.setScaleY(G.rY);
		this.addChild(timerValue, BackGround7SpriteTag.TIMER_Background7.ordinal());
		timerValue.setColor(new ccColor3B(0, 0, 0));
		timerValue.setPosition(395 * G.rPX, 985 * G.rPY);
		timerValue.setString(String.format("%.1f", m_rTime));

		// False so the first dispMonster call creates the monster sprite.
		m_fInitMonsterLoad = false;
		m_nStraightTimes = 0;

		m_pContactListener = new MyListener();
		G.world.setContactListener(m_pContactListener);

		// Continuous collision keeps the fast helmet box from passing through the thin static
		// edges between steps.
		G.world.setContinuousPhysics(true);

		// Static edges are built once per layer and only destroyed in onExit.
		addBoundaryPhysics();
		setMonsterBoxBoundaries();

		initGame();
	}

	/**
	 * Stops every scheduled selector so no callback runs during the fade to the menu.
	 */
	public void releaseLoad(){

		this.unscheduleAllSelectors();
	}

	/**
	 * Resets for a new throw; it runs at load, after a miss from moveAction, and when
	 * monsterSpecialAction ends. Unscheduling first stops repeated calls from stacking schedules,
	 * and setFanV and dispTimer then restart fanAction and timerAction.
	 */
	public void initGame() {

		this.unschedule("fanAction");
		this.unschedule("timerAction");
		this.unschedule("moveAction");
		this.unschedule("bonusAction");
		this.unschedule("update");


		// Flags are cleared before dispMonster so it takes the normal-monster path; deleteThrowObj
		// then removes the previous dynamic body.
		G.g_fThrowSuccess = false;
		G.g_fOtherBottomContact = false;
		setFanDir();
		setFanV();
		deleteThrowObj();
		dispTimer();
		dispMonster();

		// Must follow setFanDir, since the direction is read from the new m_nFanDir.
		m_nDirection = (m_nFanDir == Def.FanDir.FAN_DIR_LEFT) ? -1 : 1;

		G.g_Tracker.SetWindSpeed(m_nDirection, m_rFan_A);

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

		// Throw Object
		maskMonsterSprite.setVisible(true);
		this.removeChild(bonusSprite, true);

		// The throw sprite was swapped for animation frames during flight, so it is rebuilt as a
		// fresh helmet at the start point and initial scale.
		this.removeChild(throwSprite, true);
		throwSprite = RM.returnObjSprite(Def.ThrowObj.HELMET_TYPE.ordinal());
		throwSprite.setTag(BackGround7SpriteTag.STONE_ANI_Background7.ordinal());
		throwSprite.setPosition(m_rInitObjX, m_rInitObjY);
		throwSprite.setScale(m_rScale);
		this.addChild(throwSprite, BackGround7SpriteTag.STONE_ANI_Background7.ordinal());

		// The arrow is turned back to 0, returned to its home spot, and its z-order restored after
		// flight may have raised it to ARROW_DIRECTION_OVERWIRTE.
		CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
		arrowSprite.runAction(actionTo);
		reorderChild(arrowSprite, BackGround7SpriteTag.ARROW_DIRECTION_Background7.ordinal());
		arrowSprite.setPosition(m_arrowPt);

		m_fMove = false;
		m_fTouchDown = false;
	}

	public void setFanDir() {

		// A random 0 or 1 is compared with the FAN_DIR_LEFT ordinal; anything else means right.
		int nTemp = mRandom.nextInt(2);
		if (nTemp == Def.FanDir.FAN_DIR_LEFT.ordinal()) {
			// Left
			m_nFanDir = Def.FanDir.FAN_DIR_LEFT;
			// Rotate Arrow
			CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
			windArrow.runAction(actionTo);
		}
		else {
			// Right
			m_nFanDir = Def.FanDir.FAN_DIR_RIGHT;
			// Rotate Arrow
			CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -180);
			windArrow.runAction(actionTo);
		}
	}

	/**
	 * i in 0..5 and j in 0..99 give strengths in 0.01 steps; i=3 and j=47 give 3.47. The one case
	 * i=0, j=0 is raised to 0.01, and fanAction then scrolls every 0.05 s.
	 */
	public void setFanV() {
		int i = mRandom.nextInt(6);
		int j = mRandom.nextInt(100);

		float rTemp = j / 100.0f;
		m_rFan_A = i + rTemp;
		m_rFan_A = m_rFan_A < 0.01f ? 0.01f : m_rFan_A;

		dispWindValue();

		this.schedule("fanAction", 0.05f);
	}

	// for Fan Animation
	public void fanAction(float dt){

		// for Background Animation
		float rStep = m_rFan_A * 2.5f;
		rStep = Math.round(rStep);
		int nSkyWidth = (int)(skySprite1.getContentSize().width * G.rX);

		CGPoint pt1 = skySprite1.getPosition();
		CGPoint pt2 = skySprite2.getPosition();
		CGPoint pt3 = skySprite3.getPosition();
		int nStep = 0;
		int overwriteStep = 0;
		int nCompareWidth = (int)(768 * G.rPX);

		if (m_nFanDir == Def.FanDir.FAN_DIR_LEFT) {
			// Only one panel wraps per tick, because of the else-if chain. It jumps one width
			// beyond the panel that is now rightmost, and the reorderChild calls give it the front
			// sky z-order.
			if (pt1.x <= -nSkyWidth + nStep || pt2.x <= -nSkyWidth + nStep || pt3.x <= -nSkyWidth + nStep) {
				if (pt1.x <= -nSkyWidth + nStep) {
					pt1.x = nSkyWidth + pt3.x - overwriteStep;
					skySprite1.setPosition(pt1);

					reorderChild(skySprite1, BackGround7SpriteTag.SKY_ANI3_Background7.ordinal());
					reorderChild(skySprite2, BackGround7SpriteTag.SKY_ANI1_Background7.ordinal());
					reorderChild(skySprite3, BackGround7SpriteTag.SKY_ANI2_Background7.ordinal());
				}
				else if (pt2.x <= -nSkyWidth + nStep) {
					pt2.x = pt1.x + nSkyWidth - overwriteStep;
					skySprite2.setPosition(pt2);

					reorderChild(skySprite1, BackGround7SpriteTag.SKY_ANI2_Background7.ordinal());
					reorderChild(skySprite2, BackGround7SpriteTag.SKY_ANI3_Background7.ordinal());
					reorderChild(skySprite3, BackGround7SpriteTag.SKY_ANI1_Background7.ordinal());
				}
				else {
					pt3.x = pt2.x + nSkyWidth - overwriteStep;
					skySprite3.setPosition(pt3);

					reorderChild(skySprite1, BackGround7SpriteTag.SKY_ANI1_Background7.ordinal());
					reorderChild(skySprite2, BackGround7SpriteTag.SKY_ANI2_Background7.ordinal());
					reorderChild(skySprite3, BackGround7SpriteTag.SKY_ANI3_Background7.ordinal());
				}

				skySprite1.setPosition(pt1);
				skySprite2.setPosition(pt2);
				skySprite3.setPosition(pt3);
			}

			// All three panels shift together after any wrap, keeping them one width apart.
			pt1.x += (rStep * -1);
			pt2.x += (rStep * -1);
			pt3.x += (rStep * -1);
		}
		else {
			// For right wind, a panel whose left edge passes the right edge of the view is moved
			// one width to the left of the current leftmost panel.
			if (pt1.x >= nCompareWidth + nStep || pt2.x >= nCompareWidth + nStep || pt3.x >= nCompareWidth + nStep) {
				if (pt1.x >= nCompareWidth + nStep) {
					pt1.x = pt2.x - nSkyWidth + overwriteStep;
					skySprite1.setPosition(pt1);

					reorderChild(skySprite1, BackGround7SpriteTag.SKY_ANI1_Background7.ordinal());
					reorderChild(skySprite2, BackGround7SpriteTag.SKY_ANI2_Background7.ordinal());
					reorderChild(skySprite3, BackGround7SpriteTag.SKY_ANI3_Background7.ordinal());
				}
				else if (pt2.x >= nCompareWidth + nStep) {
					pt2.x = pt3.x - nSkyWidth + overwriteStep;
					skySprite2.setPosition(pt2);

					reorderChild(skySprite1, BackGround7SpriteTag.SKY_ANI3_Background7.ordinal());
					reorderChild(skySprite2, BackGround7SpriteTag.SKY_ANI1_Background7.ordinal());
					reorderChild(skySprite3, BackGround7SpriteTag.SKY_ANI2_Background7.ordinal());
				}
				else {
					pt3.x = pt1.x - nSkyWidth + overwriteStep;
					skySprite3.setPosition(pt3);

					reorderChild(skySprite1, BackGround7SpriteTag.SKY_ANI2_Background7.ordinal());
					reorderChild(skySprite2, BackGround7SpriteTag.SKY_ANI3_Background7.ordinal());
					reorderChild(skySprite3, BackGround7SpriteTag.SKY_ANI1_Background7.ordinal());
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

	/**
	 * Two decimals, so 3.47 shows as "3.47".
	 */
	public void dispWindValue() {
		String str = String.format("%.2f", m_rFan_A);
		windValue.setString(str);
	}

	/**
	 * Places the arrow along the throw direction, at its current distance above the helmet start,
	 * and turns it to match. For α=π/2 the rotation is 90-90=0 and x is the screen centre; for
	 * α=π/4 the rotation is 45 degrees clockwise and x = 0.707 × distance + half the width.
	 */
	public void dispArrow() {
		int nValue = (int)(arrowSprite.getPosition().y - m_rInitObjY);
		int nAlpha = (int)((m_rAlpha / G.PI) * 180);

		int x;
		int y;
		if (m_rAlpha >= 0) {
			x = (int)((nValue * Math.cos(m_rAlpha)) + G.rwidth / 2.f);
			y = (int)(m_rInitObjY + (nValue * Math.sin(m_rAlpha)));

			nAlpha = 90 - (nAlpha);
			//Rotate Arrow
			CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, nAlpha);
			arrowSprite.runAction(actionTo);
		}
		else {
			x = (int)((-nValue * Math.cos(m_rAlpha)) + G.rwidth);
			y = (int)(m_rInitObjY + (nValue * Math.sin(m_rAlpha)));

			nAlpha = -90 + (nAlpha);

			//Rotate Arrow
			CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -nAlpha);
			arrowSprite.runAction(actionTo);
		}

		arrowSprite.setPosition(x, y);
	}

	public void dispTimer() {
		m_rTime = 0.0f;
		this.schedule("timerAction", 0.1f);
	}

	/**
	 * Each tick adds at most 0.1 s, so a stalled frame cannot jump the clock. Once it reaches
	 * Def.MAX_TIMER, the value is set to 4.0.
	 */
	public void timerAction(float time) {
		float f = (time > 0.1f) ? 0.1f : time;
		m_rTime += f;

		if (m_rTime >= Def.MAX_TIMER) {
			m_rTime = 4.0f;
		}
		timerValue.setString(String.format("%.1f" , m_rTime));	}


	/**
	 * After a hit, swaps in the monster's throw frames, hides the helmet and the mask, and counts
	 * the animation with monsterSpecialAction. Otherwise it rebuilds the looping normal monster
	 * only when it is not already loaded, and in that case just restores its z-order, which flight
	 * may have lowered.
	 */
	public void dispMonster() {
		String strMonsterName;
		if (G.g_fThrowSuccess) {
			strMonsterName = String.format("monster/monster01_throw_000");
			throwSprite.setVisible(false);
		}
		else {
			if (m_fInitMonsterLoad) {
				reorderChild(monsterSprite, BackGround7SpriteTag.MONSTER_ANI_Background7.ordinal());
				return;
			}
			strMonsterName = String.format("monster/monster01_normal_000");
			m_fInitMonsterLoad = true;
		}

		// Old monster schedules and the old sprite are cleared before the replacement is added, so
		// only one monster sprite exists.
		m_nMonsterIdx = 0;
		this.unschedule("monsterNormalAction");
		this.unschedule("monsterSpecialAction");
		this.removeChild(monsterSprite, true);

		monsterSprite = CCSprite.sprite(Tool.backimageNameForName(strMonsterName));
		monsterSprite.setTag(BackGround7SpriteTag.MONSTER_ANI_Background7.ordinal());
		monsterSprite.setPosition(384 * G.rPX, m_nMonsterY * m_levelInfo.rMonsterScale);
		monsterSprite.setScale(m_levelInfo.rMonsterScale * G.rX);
		this.addChild(monsterSprite, BackGround7SpriteTag.MONSTER_ANI_Background7.ordinal());

		if(G.g_fThrowSuccess){
			monsterSprite.stopAction(CCRepeatForever.action(monNorAni));
			monsterSprite.runAction(monSpAni);
			this.schedule("monsterSpecialAction", 0.1f);

			// The mask stays hidden during the throw animation until initGame shows it again.
			maskMonsterSprite.setVisible(false);
		}
		else {
			monsterSprite.runAction(CCRepeatForever.action(monNorAni));
		}
	}

	// for Monster Animation
	public void monsterSpecialAction(float time){
		m_nMonsterIdx++;
		if(m_nMonsterIdx == 8){
			m_fInitMonsterLoad = false;
			this.unschedule("monsterSpecialAction");
			initGame();
		}
		m_nMonsterIdx %= 8;
	}

	/**
	 * Measures the drag from the helmet's current position to the release point and returns false
	 * for a flat or downward drag. For rw=100 and rh=100, atan2 gives π/4; a drag straight up
	 * gives π/2.
	 */
	public boolean calcAlpha()
	{
		float rw = (m_endPt.x - throwSprite.getPosition().x);
		float rh = (m_endPt.y - throwSprite.getPosition().y);

		if(rh <= 0) {
			return false;
		}

		m_rAlpha = (float) Math.atan2(rh, rw);

		return true;
	}

	/**
	 * Runs from an accepted swipe. A ground hit or a success starts the stop count, and the throw
	 * resolves when the count reaches Track.STOP_FRAME_NUM. Monster contact after 100 physics
	 * steps resolves it at once. Before handoff, each tick advances the tracked flight.
	 */
	public void moveAction(float time) {
		if (G.g_fBottomContact == true || G.g_fThrowSuccess == true || (m_nBoxFrame >= 100 && G.g_fMonsterContact == true)) {
			m_nStopFrame++;
			if (m_nStopFrame == Track.STOP_FRAME_NUM || (m_nBoxFrame >= 100 && G.g_fMonsterContact == true)) {
				boolean fChangedScore = false;
				boolean fChangedBest = false;
				// Snapshots taken so the fly-in labels show only when scoring or the miss reset
				// changed a value.
				int nScoreChange = m_nScore;
				int nBestChange = m_nBest;

				if (G.g_fThrowSuccess == true) {
					calcScore();

					checkMonsterSuccessSound();
				} else {
					checkMonsterFailSound();

					// A miss resets the score and the streak but leaves the best score unchanged.
					m_nScore = 0;
					m_nStraightTimes = 0;
				}

				// The bonus depends only on aiming time, so it is checked on misses too.
				checkBonus();
				// Both flight phases stop before the next step; after a hit, initGame follows
				// later from monsterSpecialAction.
				this.unschedule("moveAction");
				this.unschedule("update");
				if (G.g_fThrowSuccess == true) {
					dispMonster();
				} else {
					initGame();
				}

				// If a miss leaves a score of 0 unchanged, no fly-in label appears.
				if(m_nScore != nScoreChange) fChangedScore = true;
				if(m_nBest != nBestChange) fChangedBest = true;

				if(fChangedScore) updateScore();
				if(fChangedBest) updateBest();
			}
			return;
		}

		// Reaching Track.UP_FRAME_NUM hands off to physics. Earlier frames shrink the scale by an
		// equal share; from 1.0 to 0.4 over 30 frames, that is 0.02 per frame.
		if (m_fMove && (m_fUpFrame == false)) {
			m_nFrameNum++;
			if (m_nFrameNum == Track.UP_FRAME_NUM) {
				m_fUpFrame = true;

				addThrowObjectPhysics();
			}
			else{
				calcObjIdx();
				G.g_Tracker.GetTrack(m_nFrameNum, G.m_nCenterX, G.m_nCenterY);
				m_rScale -= (G.g_Tracker.GetInitScale() - G.g_Tracker.GetTopScale()) / Track.UP_FRAME_NUM;
				// The sprite is redrawn only for frames inside the tracker's real frame count.
				if (m_nFrameNum < G.g_Tracker.GetRealFrameNum()) {
					calcBallInfo();
				}
			}
		}
	}

	/**
	 * Advances the object's frame on every third flight frame and wraps to 0 at
	 * Track.IPHONE_ROUND_LIMIT; frames 3 and 6 give indices 1 and 2. It is shared by both flight
	 * phases.
	 */
	public void calcObjIdx() {
		int nRoundLimit = Track.IPHONE_ROUND_LIMIT;
		if (m_nFrameNum % 3 == 0)
			m_nObjIdx++;

		if (m_nObjIdx == nRoundLimit)
			m_nObjIdx = 0;
	}


	public void playEffectSound(int nState){
	}

	/**
	 * Replaces the sprite with animation frame m_nObjIdx at the current scale. It is placed at
	 * G.m_nCenterX and at G.m_nCenterY flipped from the top; with rPY 1, a centre Y of 300 gives
	 * 724.
	 */
	public void calcBallInfo() {
		this.removeChild(throwSprite, true);

		setBall(m_nObjIdx);

		if (m_fUpFrame == true && G.g_Tracker.GetSuccess() == true) {
			this.addChild(throwSprite, BackGround7SpriteTag.MONSTER_ANI_Background7.ordinal());
			reorderChild(monsterSprite, BackGround7SpriteTag.STONE_ANI_Background7.ordinal());
			reorderChild(arrowSprite, BackGround7SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background7.ordinal());
		}
		else {
			this.addChild(throwSprite, BackGround7SpriteTag.STONE_ANI_Background7.ordinal());
		}

		throwSprite.setScaleX(m_rScale);
		throwSprite.setScaleY(m_rScale);

		if (m_nObjIdx < 0) {
			m_nObjIdx = 0;
		}

		throwSprite.setPosition(G.m_nCenterX,  1024 * G.rPY - G.m_nCenterY);
	}

	/**
	 * Points depend on wind: up to 4.0 gives 1, up to 6.5 gives 2, and above that 3, so wind 4.37
	 * adds 2. Best is raised whenever the score reaches it.
	 */
	public void calcScore() {
		if (m_rFan_A <= 4.0) {
			m_nScore += 1;
		}
		else if(m_rFan_A <= 6.5){
			m_nScore += 2;
		}
		else{
			m_nScore += 3;
		}

		m_nBest = (m_nScore >= m_nBest) ? m_nScore : m_nBest;
		m_nStraightTimes++;
	}

	/**
	 * Returns a new, unattached sprite for the frame, with negative indices clamped to 0. Callers
	 * must add it to the layer and set its scale and position.
	 */
	public void setBall(int nIdx) {
		int i = (nIdx < 0) ? 0 : nIdx;
		throwSprite = RM.returnAniObjSprite(G.g_nThrowState.ordinal(), i);
		throwSprite.setVisible(true);
	}

	// for Score
	public void updateScore() {
		String score = String.format("Score %d", m_nScore);

		CCLabel scoreTempLabel = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		this.addChild(scoreTempLabel, BackGround7SpriteTag.SCOREVALUE_Background7.ordinal());
		scoreTempLabel.setColor(new ccColor3B(255, 255, 255));
		scoreTempLabel.setString(score);
		scoreTempLabel.setPosition(700 * G.rPX, 250 * G.rPY);
		 
		CCFiniteTimeAction actionScale1_1 = CCScaleTo.action(0.2f, 2.f);
		CCFiniteTimeAction actionScale1_2 = CCScaleTo.action(0.2f, 1.f);
		CCFiniteTimeAction actionMove1 = CCMoveTo.action(1, m_scorePt);

		scoreTempLabel.runAction(CCSequence.actions(actionScale1_1, actionMove1, actionScale1_2));
		// The label travels as the callback's data, so each label in flight removes only itself.
		this.runAction(CCSequence.actions(
				CCDelayTime.action(1.4f),
				CCCallFuncND.action(this, "onScoreLabel",  scoreTempLabel)
				));
	}

	/**
	 * The text uses m_nScore at the time of the callback, not the value from when the animation
	 * started.
	 */
	public void onScoreLabel(Object sender, Object node)
	{
		CCLabel label = (CCLabel)node;
		this.removeChild(label, true);
		
		scoreValue.setString(String.format("Score %d", m_nScore));
	}

	/**
	 * Same fly-in as updateScore, starting from the lower left in gold and landing on the best
	 * label.
	 */
	public void updateBest() {
		String bestScore = String.format("Best %d", m_nBest);

		CCLabel bestTempLabel = CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		this.addChild(bestTempLabel, BackGround7SpriteTag.BESTVALUE_Background7.ordinal());
		bestTempLabel.setColor(new ccColor3B(255, 255, 0));
		bestTempLabel.setString(bestScore);
		bestTempLabel.setPosition(150 * G.rPX, 250 * G.rPY);
		 
		CCFiniteTimeAction actionScale2_1 = CCScaleTo.action(0.2f, 2.f);
		CCFiniteTimeAction actionScale2_2 = CCScaleTo.action(0.2f, 1.f);
		CCFiniteTimeAction actionMove2 = CCMoveTo.action(1, m_bestPt);

		bestTempLabel.runAction(CCSequence.actions(actionScale2_1, actionMove2, actionScale2_2));
		this.runAction(CCSequence.actions(
				CCDelayTime.action(1.4f),
				CCCallFuncND.action(this, "onBestLabel",  bestTempLabel)
				));
	}

	public void onBestLabel(Object sender, Object node)
	{
		CCLabel label = (CCLabel)node;
		this.removeChild(label, true);
		
		bestValue.setString(String.format("Best %d", m_nBest));
	}

	/**
	 * Aiming time picks the bonus: under 1.0 s gives THREE, 1.0 to 1.5 s inclusive gives TWO, and
	 * under 2.0 s gives ONE. At 1.5 s exactly the result is TWO, at 1.7 s ONE, and from 2.0 s
	 * there is none. The image name takes the type's ordinal.
	 */
	public void checkBonus() {
		Def.BonusType nBonusType;
		float rBonusTime = m_rTime;

		if (rBonusTime < 1.f) {
			nBonusType = Def.BonusType.THREE_BONUS_TYPE;
		}
		else if (rBonusTime <= 1.5f) {
			nBonusType = Def.BonusType.TWO_BONUS_TYPE;
		}
		else if (rBonusTime < 2.f) {
			nBonusType = Def.BonusType.ONE_BONUS_TYPE;
		}
		else {
			nBonusType = Def.BonusType.NON_BONUS_TYPE;
		}

		if (nBonusType != Def.BonusType.NON_BONUS_TYPE) {

			this.removeChild(bonusSprite, true);

			String strBonusName = String.format("score/bonus0%d", nBonusType.ordinal());
			bonusSprite = CCSprite.sprite(Tool.backimageNameForName(strBonusName));
			bonusSprite.setTag(BackGround7SpriteTag.BONUS_Background7.ordinal());
			bonusSprite.setPosition(384 * G.rPX, 450 * G.rPY);
			this.addChild(bonusSprite, BackGround7SpriteTag.BONUS_Background7.ordinal());

			this.schedule("bonusAction", 0.03f);
		}
	}

	public void checkMonsterSuccessSound() {
	}

	public void checkMonsterFailSound() {
	}
	/**
	 * Every 0.03 s the badge rises 7 units and shrinks by 3%; after 30 ticks (0.9 s) it has risen
	 * 210 units at about 0.40 of its size. It runs until initGame unschedules it.
	 */
	public void bonusAction(float time) {
		CGPoint bonusPt = bonusSprite.getPosition();

		bonusPt.y += 7.0f;
		bonusSprite.setScaleX(bonusSprite.getScaleX() * 0.97f);
		bonusSprite.setScaleY(bonusSprite.getScaleY() * 0.97f);
		bonusSprite.setPosition(bonusPt);
	}

	// for Touch
	@Override
	public boolean ccTouchesBegan(MotionEvent event) {
		CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		if(CGRect.containsPoint(m_compareRect, touchPoint)) {
			m_startPt = touchPoint;
			m_fTouchDown = true;
		}
		return true;
	}

	/**
	 * Accepts a release only when armed and not already in flight. A flat or downward drag, or a
	 * zero from SetThrowAngle, disarms the touch and returns false. On acceptance it freezes the
	 * aiming clock for checkBonus, aims the arrow and starts moveAction.
	 */
	@Override
	public boolean ccTouchesEnded(MotionEvent event) {

		boolean fSuccess;
		CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		if(m_fTouchDown && (m_fMove == false)){
			m_endPt = touchPoint;

			// A tap without movement gives no direction; it is ignored and the touch disarmed.
			if(CGPoint.equalToPoint(m_startPt, m_endPt))
			{
				m_fMove = false;
				m_fTouchDown = false;
				return true;
			}

			fSuccess = calcAlpha();
			if(fSuccess == false){
				m_fTouchDown = false;
				return false;
			}

			if (G.g_Tracker.SetThrowAngle(m_rAlpha) == 0) {
				m_fTouchDown = false;
				return false;
			}

			m_fMove = true;
			this.unschedule("timerAction");
			dispArrow();
			
			this.schedule("moveAction", Def.BALL_ANIMATION_INTERVAL);
			return true;
		}
		
		return false;
	}

	// for MenuButton
	public void onMenu() {

		G.g_pLevelInfo[6].nScore = m_nScore;
		G.g_pLevelInfo[6].nBestScore = m_nBest;
		G.saveHistory();

		releaseLoad();

		CCScene s = CCScene.node();
		MenuScene menu = new MenuScene();

		s.addChild(menu, 1);
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.3f, s));
	}

	// for Physics
	public void deleteThrowObj() {
		Iterator<Body> allbody = G.world.getBodies();
		while(allbody.hasNext()) {
			Body b = allbody.next();

			if (b.getUserData() == null) {
				continue;
			}
			SI myActor = (SI) b.getUserData();
			if (myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG) {
				G.world.destroyBody(b);
			}
		}
	}

	/**
	 * One static body holding a two-vertex shape at WORLD_INIT_Y_7, spanning well beyond both
	 * screen edges, converted to metres by dividing by G.PTM_RATIO.
	 */
	public void addBoundaryPhysics() {

		// Box2D: Create FLOOR with rigid body.
		BodyDef groundBodyDef1 = new BodyDef();
		groundBodyDef1.type = BodyDef.BodyType.StaticBody;
		groundBodyDef1.position.set(0.0f, 0.0f); // bottom-left corner

		SI info1 = new SI();
		info1.initSpriteInfo(Def.PhysicsTag.BOTTOM_GROUND_TAG);

		Body groundBody1 = G.world.  createBody(groundBodyDef1);
		groundBody1.setUserData(info1);
		PolygonShape groundBox = new PolygonShape();
		Vector2 vert_0[] = { new Vector2(-5000.0f / G.PTM_RATIO, WORLD_INIT_Y_7 * G.rPY / G.PTM_RATIO),
				new Vector2(5000.0f * G.rPX / G.PTM_RATIO, WORLD_INIT_Y_7 * G.rPY / G.PTM_RATIO) };

		groundBox.set(vert_0);
		groundBody1.createFixture(groundBox, 0.0f); // ground
	}

	/**
	 * One static edge per monster box segment. The tag is MONSTER_BOX1_TAG plus the loop index, so
	 * those tags must be consecutive in PhysicsTag. Points are flipped within a square of monster
	 * width, scaled, and centred on the monster. For width 400 and scale 0.5, the square is 200,
	 * and a point (40,60) becomes (20,30), giving x = origin + 20 and y = origin + 170.
	 */
	public void setMonsterBoxBoundaries() {
		for (int i = 0; i < Def.MONSTER_BOXSPT_NUM; i++) {
			// Box2D: static edge of the monster box
			BodyDef groundBodyDef1 = new BodyDef();
			groundBodyDef1.type = BodyDef.BodyType.StaticBody;
			groundBodyDef1.position.set(0.0f, 0.0f); // bottom-left corner

			int Tag = Def.PhysicsTag.MONSTER_BOX1_TAG.ordinal() + i;
			SI info1 = new SI();
			info1.initSpriteInfo(Def.PhysicsTag.values()[Tag]);

			Body groundBody1 = G.world.  createBody(groundBodyDef1);
			groundBody1.setUserData(info1);

			CGPoint pt1 = RM.returnPtsOfBox2d(i, true);
			CGPoint pt2 = RM.returnPtsOfBox2d(i, false);

			pt1 = CGPoint.make(pt1.x * m_levelInfo.rMonsterScale, pt1.y * m_levelInfo.rMonsterScale);
			pt2 = CGPoint.make(pt2.x * m_levelInfo.rMonsterScale, pt2.y * m_levelInfo.rMonsterScale);
			float rWidth = RM.returnMonsterWidth() * m_levelInfo.rMonsterScale;

			CGPoint originPt = CGPoint.make(384 * G.rPX - rWidth / 2, m_nMonsterY * m_levelInfo.rMonsterScale - rWidth / 2);
			Vector2 vec1 = new Vector2((pt1.x + originPt.x) / G.PTM_RATIO, (originPt.y + (rWidth - pt1.y)) / G.PTM_RATIO);
			Vector2 vec2 = new Vector2((pt2.x + originPt.x) / G.PTM_RATIO, (originPt.y + (rWidth - pt2.y)) / G.PTM_RATIO);

			PolygonShape groundBox = new PolygonShape();
			Vector2 ver_0[] = {vec1, vec2};
			groundBox.set(ver_0);
			groundBody1.createFixture(groundBox, 0.0f);
		}
	}
	
	/**
	 * Hands off at UP_FRAME_NUM: a dynamic box at the sprite's last tracked position and current
	 * size, with restitution RESTITUTION_7. Wind enters as sideways gravity; for example,
	 * xGravityValue 1, wind 3.47 and left direction give -3.47. Then update is scheduled.
	 */
	public void addThrowObjectPhysics() {

		SI info = new SI();
		info.initSpriteInfo(Def.PhysicsTag.THROWOBJ_TAG);

		CGPoint pt = throwSprite.getPosition();
		this.removeChild(throwSprite, true);
		setBall(m_nObjIdx);
		this.addChild(throwSprite, BackGround7SpriteTag.STONE_ANI_Background7.ordinal());
		throwSprite.setScaleX(m_rScale);
		throwSprite.setScaleY(m_rScale);

		BodyDef bodyDef = new BodyDef();
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.position.set(pt.x / G.PTM_RATIO, pt.y / G.PTM_RATIO);
		Body ballBody = G.world.createBody(bodyDef);
		ballBody.setUserData(info);

		FixtureDef shapeDef = new FixtureDef();
		PolygonShape shape = new PolygonShape();
		float rWidth = throwSprite.getContentSize().width * m_rScale;
		float rHeight = throwSprite.getContentSize().height * m_rScale;
		// setAsBox takes half extents in metres, hence the division by 2 × PTM_RATIO.
		shape.setAsBox(rWidth / (G.PTM_RATIO * 2), rHeight / (G.PTM_RATIO * 2));
		shapeDef.shape = shape;
		shapeDef.density = 1.0f;
		shapeDef.friction = 1.0f;
		shapeDef.restitution = RESTITUTION_7;

		ballBody.createFixture(shapeDef);
		Vector2 gravity = new Vector2();
		gravity.set(m_levelInfo.xGravityValue * m_rFan_A * m_nDirection, m_levelInfo.yGravityValue);
		G.world.setGravity(gravity);
		this.schedule("update", Def.BALL_ANIMATION_INTERVAL);
	}

	/**
	 * Steps the world with dt capped at one ball interval, then handles each thrown body. After a
	 * ground hit, the wind is dropped and the sprite pinned to the ground line. After a monster or
	 * other contact, the sprite follows the body with wind dropped. In free flight, the fixture is
	 * rebuilt smaller every step.
	 */
	public void update(float dt) {

		float f = (dt > Def.BALL_ANIMATION_INTERVAL) ? Def.BALL_ANIMATION_INTERVAL : dt;
		int velocityIterations = 8;
		int positionIterations = 1;
		G.world.step(f, velocityIterations, positionIterations);
		m_nFrameNum++;
		m_nBoxFrame++;
		// The object's animation frame only advances while it touches nothing.
		if (!G.g_fBottomContact && !G.g_fMonsterContact && !G.g_fOtherBottomContact) {
			calcObjIdx();
		}

		Iterator<Body> allbody = G.world.getBodies();
		while(allbody.hasNext()) {
			Body b = allbody.next();

			if (b.getUserData() == null) {
				continue;
			}

			SI myActor = (SI)b.getUserData();
			if (myActor.m_nTag != Def.PhysicsTag.THROWOBJ_TAG) {
				continue;
			}

			if (G.g_fBottomContact) {
				Vector2 gravity = new Vector2();
				gravity.set(0, m_levelInfo.yGravityValue);
				G.world.setGravity(gravity);

				CGPoint pt = throwSprite.getPosition();
				throwSprite.setPosition(pt.x, WORLD_INIT_Y_7 * G.rPY);
				// Skipping the sprite refresh leaves the landed sprite pinned to the ground line.
				continue;
			}
			else if (G.g_fMonsterContact || G.g_fOtherBottomContact) {
				throwSprite.setPosition(b.getPosition().x * G.PTM_RATIO, b.getPosition().y * G.PTM_RATIO);
				// Negated because Box2D angles increase counter-clockwise while cocos2d rotation
				// increases clockwise.
				throwSprite.setRotation(-1 * G.RADIAN * b.getAngle());

				Vector2 gravity = new Vector2();
				gravity.set(0, m_levelInfo.yGravityValue);
				G.world.setGravity(gravity);
			}
			else
			{
				ArrayList<Fixture> fix = b.getFixtureList();
				for(int i=0; i<fix.size(); i++)
				{
					Fixture fixture = fix.get(i);
					b.destroyFixture(fixture);
				}

				FixtureDef shapeDef = new FixtureDef();
				PolygonShape shape = new PolygonShape();

				// Shrinks toward the last scale by a thirtieth of the gap per step and is clamped
				// there; from 0.4 to 0.1 that is 0.01 per step, for 30 steps.
				m_rScale -= ((G.g_Tracker.GetTopScale() - G.g_Tracker.GetLastScale()) / 30.0f);
				if (m_rScale < G.g_Tracker.GetLastScale()) m_rScale = G.g_Tracker.GetLastScale();

				float rWidth = throwSprite.getContentSize().width * m_rScale;
				float rHeight = throwSprite.getContentSize().height * m_rScale;
				shape.setAsBox(rWidth / (G.PTM_RATIO * 2), rHeight / (G.PTM_RATIO * 2));
				shapeDef.shape = shape;
				shapeDef.density = 1.0f;
				shapeDef.friction = 1.0f;
				shapeDef.restitution = RESTITUTION_7;

				b.createFixture(shapeDef);
				// The fixture holds its own copy of the shape, so the native shape can be freed at
				// once.
				shape.dispose();
			}

			removeChild(throwSprite, true);
			setBall(m_nObjIdx);
			throwSprite.setScaleX(m_rScale);
			throwSprite.setScaleY(m_rScale);
			throwSprite.setPosition(b.getPosition().x * G.PTM_RATIO, b.getPosition().y * G.PTM_RATIO);
			// Drawing the helmet at the monster's z and lowering the monster puts the helmet in
			// front; the arrow is raised above both.
			this.addChild(throwSprite, BackGround7SpriteTag.MONSTER_ANI_Background7.ordinal());
			reorderChild(monsterSprite, BackGround7SpriteTag.STONE_ANI_Background7.ordinal());
			reorderChild(arrowSprite, BackGround7SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background7.ordinal());
		}
	}
}
