/*
 * Runs one level of a toss game on a cocos2d layer. The player drags upward from a tennis ball,
 * which first follows a precomputed track from G.g_Tracker and then hands over to a Box2D body
 * pushed sideways by a random wind; the round is scored when the ball lands or settles. initLoad
 * builds the sprites and static physics once, and initGame resets every round. ccTouchesEnded
 * starts moveAction, which steps the scripted climb and, at Track.UP_FRAME_NUM, calls
 * addThrowObjectPhysics to schedule update for the physics phase. Progress is shared through
 * fields and through contact and success flags in G, which this class only ever clears; moveAction
 * reads them to end the round.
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

public class TennisBallLayer extends CCLayer {
	
	/**
	 * Each constant serves as both a node tag and a z-order through ordinal(), so their order is
	 * the draw stack: a later constant draws above an earlier one, and reordering them changes
	 * layering. calcBallInfo and update swap the ball and monster between the MONSTER_ANI and
	 * STONE_ANI depths.
	 */
	public enum Background8SpriteTag
	{
		TREE_ANI_Background8,
		BACK_Background8,
		MONSTER_SHADOW_Background8,		
		OBJECT_THROW_SHADOW_Background8,
		WIND_ANI_Background8,	
		WIND_VALUE_Background8,
		FLAG_ANI_Background8,	
		MASK_MONSTER_Background8,
		MONSTER_ANI_Background8,
		ARROW_DIRECTION_Background8,
		STONE_ANI_Background8,
		ARROW_DIRECTION_OVERWIRTE_Background8,
		SCORE_Background8,
		LEVEL_LABEL_Background8,
		TIMER_Background8,
		SCOREVALUE_Background8,
		BESTVALUE_Background8,
		BONUS_Background8,
		MENU_Background8,
	}
	
	
	/**
	 * Seeded with the clock, so wind direction and strength differ between launches.
	 */
	public Random	mRandom = new Random(System.currentTimeMillis());

	/**
	 * Chosen each round by setFanDir; FAN_NON_DIR only until the first initGame.
	 */
	public Def.FanDir	m_nFanDir;
	public int m_nScore, m_nBest;
	
	/**
	 * Monster centre y in screen units before scaling; the monster, its mask and shadow, and the
	 * Box2D monster segments all multiply it by m_levelInfo.rMonsterScale.
	 */
	public int m_nMonsterY;
	/**
	 * -1 for left wind, +1 otherwise; it gives the sign of the sideways gravity in
	 * addThrowObjectPhysics and is passed to the tracker.
	 */
	public int m_nDirection;
	public boolean				m_fEngineState;				// engine state
	
	public Track.LevelInformation	m_levelInfo;
	public float	m_rInitObjX;
	/**
	 * Ball start y in bottom-up cocos2d coordinates, derived in initLoad from the level's top-down
	 * nPaperInitY.
	 */
	public float	m_rInitObjY;
	/**
	 * Current ball scale: starts at the tracker's initial scale and shrinks during both the climb
	 * and the physics phase.
	 */
	public float	m_rScale;
	
	/**
	 * m_nObjIdx is the ball rotation frame from calcObjIdx; m_nFrameNum counts ticks since
	 * release, through the climb and on in update; m_nStopFrame counts ticks after the flight
	 * ended; m_nMonsterIdx counts ticks of monsterSpecialAction.
	 */
	public int		m_nMonsterIdx, m_nObjIdx, m_nFrameNum, m_nStopFrame;
	/**
	 * Wind strength from setFanV, 0.01 to 5.99; shown with two decimals, it scales the sideways
	 * gravity and decides the points a hit earns.
	 */
	public float 	m_rFan_A;
	public boolean	m_fUpFrame;							// set once the upward track is done and physics takes over
	/**
	 * Touch target: the ball's start rectangle at initial scale; a drag is armed only if it begins
	 * inside it.
	 */
	public CGRect	m_compareRect;
	/**
	 * m_fTouchDown is set when a touch begins inside m_compareRect; m_fMove stays true from an
	 * accepted release until initGame, blocking a second throw.
	 */
	public boolean m_fTouchDown;
	public boolean	m_fMove;

	/**
	 * Registered with G.world in initLoad, before any body is created.
	 */
	public MyListener m_pContactListener;
	
	/**
	 * Sets MonsterToss.m_nBlockInterstitial to 1 and hides the banner, then builds the whole level
	 * during construction.
	 */
	public TennisBallLayer() {
		MonsterToss.m_nBlockInterstitial = 1;
		Com.g_Activity.hideBanner();
		initLoad();
	}
	@Override
	public void onExit(){
		
		  // Every body created by this class carries an SI as user data (ground, monster segments,
		  // ball), and the loop relies on that to detach each one from its parent before
		  // destroying the body.
		  Iterator<Body> allbody = G.world.getBodies();
		  while(allbody.hasNext()){
			  
			  Body b = allbody.next();
		    
			  	SI info = (SI)b.getUserData();
			  	info.removeFromParentAndCleanup(true);
			  	
				G.world.destroyBody(b);
		    
		  } 
		  

		 // With the bodies gone, children and cached frames are dropped and unused textures
		 // released, so the next scene loads its own images.
		 removeAllChildren(true);
	     CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();   
	     CCTextureCache.sharedTextureCache().removeUnusedTextures();	
		 
		 super.onExit();
		 
	}
	 
	public float Background8_DELAY_TIME = 0.2f ;
	/**
	 * Ground line y in design units; scaled by rPY for both the static ground edge and the height
	 * where the ball sprite is pinned on bottom contact.
	 */
	public float WORLD_INIT_Y_8 = 615f;					// real world init y pos
	/**
	 * Bounce of the ball fixture, applied when the body is created and on every fixture rebuild in
	 * update.
	 */
	public float	RESTITUTION_8	= 0.45f;
	
	/**
	 * Counts update ticks since the ball body was created; moveAction ignores monster contact as a
	 * round-ender until this reaches 100.
	 */
	public int					m_nBoxFrame;
	/**
	 * Successful throws in a row: calcScore increments it and a miss resets it.
	 */
	public int	m_nStraightTimes;
	public float m_rMonsterScale;
	
	/**
	 * Seconds from round start until release, capped; checkBonus chooses the bonus from it.
	 */
	public float	m_rTime;
	
	public CCSprite	monsterSprite, arrowSprite;					
	public CCSprite	windArrow;							// wind arrow
	public CCSprite	bonusSprite;
	public CCSprite	maskMonsterSprite;
	public CCSprite	throwSprite;
	public CCAnimate	flagAnimate, monNorAni, monSpAni;
	public CCLabel		windValue, timerValue, bestValue, scoreValue;

	
	/**
	 * m_scorePt and m_bestPt are where the floating labels of updateScore and updateBest fly to;
	 * m_arrowPt is the arrow's rest position, restored by initGame and used by dispArrow as its
	 * radius reference; m_startPt and m_endPt are the drag ends in GL coordinates.
	 */
	public CGPoint		m_scorePt, m_bestPt, m_arrowPt, m_startPt, m_endPt;
	/**
	 * Throw angle in radians from calcAlpha, in (0, π) whenever a drag is accepted.
	 */
	public float		m_rAlpha;
	
	/**
	 * Reads the saved score and best from slot 7 of G.g_pLevelInfo and selects tracker level 7
	 * before anything else, because start positions and monster scale come from m_levelInfo. Every
	 * sprite initGame touches (windArrow, arrowSprite, maskMonsterSprite, windValue, timerValue)
	 * must exist before initGame is called at the end.
	 */
	public void initLoad(){
		
		m_nScore = G.g_pLevelInfo[7].nScore;
		m_nBest = G.g_pLevelInfo[7].nBestScore;
		m_nMonsterY = (int)(2640 * G.rPY);

		G.g_Tracker.SetLevel(7);
		m_levelInfo = G.g_Tracker.GetLevelInfo();
		
		m_nFanDir = Def.FanDir.FAN_NON_DIR;
		m_rInitObjX = m_levelInfo.nPaperInitX;
		// Track values are measured down from the top of a 1024-unit tall design screen;
		// subtracting from 1024*rPY gives cocos2d bottom-up y. With rPY 1 and nPaperInitY 900, the
		// ball starts at y 124.
		m_rInitObjY = 1024*G.rPY - m_levelInfo.nPaperInitY;
	
		setIsTouchEnabled( true );
        CCSprite backSprite = CCSprite.sprite(Tool.backimageNameForName("bg08/bg08_01"));		// back scene
        
        backSprite.setTag(Background8SpriteTag.BACK_Background8.ordinal());
        backSprite.setScaleX(G.rX); backSprite.setScaleY(G.rY); 
        backSprite.setAnchorPoint(0.0f, 0.0f);
        backSprite.setPosition(0.0f, 0.0f);
        this.addChild(backSprite, Background8SpriteTag.BACK_Background8.ordinal());
 		CCAnimate treeAnimate;
        
        int i;
		CCSpriteFrame	frame;
	   	CCTexture2D texture;  		
	   	ArrayList<CCSpriteFrame>	flagArray = new ArrayList<CCSpriteFrame>();
	   	 
		arrowSprite = CCSprite.sprite(Tool.backimageNameForName("score/arrow_t"));
        arrowSprite.setTag(Background8SpriteTag.ARROW_DIRECTION_Background8.ordinal());
        arrowSprite.setScaleX(G.rX); arrowSprite.setScaleY(G.rY); 
        arrowSprite.setPosition(384 * G.rPX, 250*G.rPY);
        addChild(arrowSprite, Background8SpriteTag.ARROW_DIRECTION_Background8.ordinal());
		m_arrowPt = arrowSprite.getPosition();
		
		// Frames bg08_02 and bg08_03 (i = 2, 3) are each shown for 0.2 s, so the looping tree
		// animation cycles every 0.4 s; each frame covers its whole texture with no offset.
		for (i = 2; i < 4; i++) {
										
			String strName = String.format( "bg08/bg08_0%d", i );
			texture = CCTextureCache.sharedTextureCache ().addImage (Tool.backimageNameForName(strName));

			 frame = CCSpriteFrame.frame (
			    texture,
			    CGRect.make (0, 0, texture.getContentSize ().width,
						  texture.getContentSize ().height),
			    CGPoint.make (0, 0));
		
			flagArray.add (frame);
		}
		CCAnimation animation = 
			CCAnimation.animation(null, 
					     Background8_DELAY_TIME,
					     flagArray);
		
		
		treeAnimate = CCAnimate.action (animation, (true));
		flagArray.clear();
		
		CCSprite treeSprite = CCSprite.sprite(Tool.backimageNameForName("bg08/bg08_02"));
        treeSprite.setScaleX(G.rX); treeSprite.setScaleY(G.rY); 
        treeSprite.setTag(Background8SpriteTag.FLAG_ANI_Background8.ordinal());
        treeSprite.setAnchorPoint(1, 1);
        treeSprite.setPosition(768 * G.rPX, 1024*G.rPY);
        
  

        this.addChild(treeSprite, Background8SpriteTag.TREE_ANI_Background8.ordinal());
        treeSprite.runAction(CCRepeatForever.action (treeAnimate));
        
        // Nine idle frames, monster01_normal_000 to 008, at 0.1 s each; dispMonster loops them
        // while the player aims.
        for ( i = 0; i < 9; i++) {
				
			String strName = String.format( "monster/monster01_normal_00%d", i );
			texture = CCTextureCache.sharedTextureCache ().addImage (Tool.backimageNameForName(strName));

			 frame = CCSpriteFrame.frame (
			    texture,
			    CGRect.make (0, 0, texture.getContentSize ().width,
						  texture.getContentSize ().height),
			    CGPoint.make (0, 0));
		
			flagArray.add (frame);
		}
        
		animation = 
			CCAnimation.animation(null, 
					     0.1f,
					     flagArray);
		
		
		monNorAni = CCAnimate.action (animation, (true));
		flagArray.clear();
		
        // Eight throw frames, 000 to 007, at 0.1 s each, 0.8 s in all, matching the eight 0.1 s
        // ticks monsterSpecialAction counts before the next round.
        for ( i = 0; i < 8; i++) {
			
			String strName = String.format( "monster/monster01_throw_00%d", i );
			texture = CCTextureCache.sharedTextureCache ().addImage (Tool.backimageNameForName(strName));

			 frame = CCSpriteFrame.frame (
			    texture,
			    CGRect.make (0, 0, texture.getContentSize ().width,
						  texture.getContentSize ().height),
			    CGPoint.make (0, 0));
		
			flagArray.add (frame);
		}
        
		animation = 
			CCAnimation.animation(null, 
					     0.1f,
					     flagArray);
		
		
		monSpAni = CCAnimate.action (animation, (true));
		flagArray.clear();
      
        
        CCSprite scoreSprite = CCSprite.sprite(Tool.backimageNameForName("score/score_back"));
        scoreSprite.setTag(Background8SpriteTag.FLAG_ANI_Background8.ordinal());
        scoreSprite.setScaleX(G.rX); scoreSprite.setScaleY(G.rY); 
        scoreSprite.setAnchorPoint(0, 1);
        scoreSprite.setPosition(0, 1024*G.rPY);
        
      
        addChild(scoreSprite, Background8SpriteTag.SCORE_Background8.ordinal());
        
        windArrow = CCSprite.sprite(Tool.backimageNameForName("score/arrow_l"));
        windArrow.setTag(Background8SpriteTag.FLAG_ANI_Background8.ordinal());
        windArrow.setPosition(384 * G.rPX, 770*G.rPY);
     
        addChild(windArrow, Background8SpriteTag.WIND_ANI_Background8.ordinal());
        
        throwSprite = RM.returnObjSprite( Def.ThrowObj.TENNISBALL_OBJ_TYPE.ordinal());	
        throwSprite.setTag(Background8SpriteTag.STONE_ANI_Background8.ordinal());
        throwSprite.setPosition(m_rInitObjX, m_rInitObjY);

        this.addChild(throwSprite, Background8SpriteTag.STONE_ANI_Background8.ordinal());
        
        throwSprite.setScale(G.g_Tracker.GetInitScale());
        int nWidth = (int)(throwSprite.getContentSize().width * G.g_Tracker.GetInitScale());
        int nHeight = (int)(throwSprite.getContentSize().height * G.g_Tracker.GetInitScale());
        // The hit box is centred on the start point: content 40 units wide at initial scale 0.5
        // gives a rectangle 20 wide, from x − 10 to x + 10.
        m_compareRect = CGRect.make(m_rInitObjX - nWidth/2.0f, m_rInitObjY - nHeight/2.0f, nWidth, nHeight);
      
        CCSprite monsterShadowSprite = CCSprite.sprite(Tool.backimageNameForName("score/monster_shadow"));
        monsterShadowSprite.setTag(Background8SpriteTag.MONSTER_SHADOW_Background8.ordinal());
 
        // The shadow sits 138 design units below the monster centre before the level's monster
        // scale is applied.
        monsterShadowSprite.setPosition(384*G.rPX, (m_nMonsterY - (138*G.rPY)) * m_levelInfo.rMonsterScale);
        monsterShadowSprite.setScale( m_levelInfo.rMonsterScale );		
        addChild(monsterShadowSprite, Background8SpriteTag.MONSTER_SHADOW_Background8.ordinal());
        
        maskMonsterSprite = CCSprite.sprite(Tool.backimageNameForName("monster/monster01_mask"));
        maskMonsterSprite.setTag(Background8SpriteTag.FLAG_ANI_Background8.ordinal());
        
        maskMonsterSprite.setPosition(384*G.rPX, m_nMonsterY * m_levelInfo.rMonsterScale);
        maskMonsterSprite.setScale( m_levelInfo.rMonsterScale * G.rX );
        addChild(maskMonsterSprite, Background8SpriteTag.MASK_MONSTER_Background8.ordinal());
        int nFontSize = 18;
        
        CCLabel levelLabel = CCLabel.makeLabel("Level:8", "score/fawn.ttf", nFontSize);;
		levelLabel.setScaleX(G.rX); levelLabel.setScaleY(G.rY);
		levelLabel.setColor(new ccColor3B(255, 255, 255));
		levelLabel.setPosition(100*G.rPX - 20*G.rPX, 989*G.rPY);
		addChild(levelLabel, Background8SpriteTag.LEVEL_LABEL_Background8.ordinal());
			                

		
		windValue = CCLabel.makeLabel("Level:1", "score/fawn.ttf", 15);;
		windValue.setScaleX(G.rX); windValue.setScaleY(G.rY);
		addChild(windValue, Background8SpriteTag.WIND_VALUE_Background8.ordinal());
		windValue.setPosition(384*G.rPX, 793*G.rPY);								
		
		
		CCLabel menuLabel = CCLabel.makeLabel("Menu","score/fawn.ttf", nFontSize);
		menuLabel.setColor(new ccColor3B(255, 255, 0));
		CCMenuItemLabel btnMenu = CCMenuItemLabel.item( menuLabel, this, "onMenu");
		btnMenu.setScaleX(G.rX); btnMenu.setScaleY(G.rY); 
		btnMenu.setPosition(725*G.rPX - 20*G.rX, 989*G.rPY);
		CCMenu menu = CCMenu.menu(btnMenu);
		menu.setPosition(0, 0);
		addChild(menu, Background8SpriteTag.MENU_Background8.ordinal());
		
		
		bestValue = CCLabel.makeLabel("1.12","score/fawn.ttf", nFontSize);;							
		bestValue.setScaleX(G.rX); bestValue.setScaleY(G.rY);
		addChild(bestValue, Background8SpriteTag.BESTVALUE_Background8.ordinal());
		bestValue.setPosition(280*G.rPX - 20*G.rX,989*G.rPY);								
		bestValue.setString(String.format( "Best %d", m_nBest) );
		bestValue.setColor(new ccColor3B(255, 255, 0));
		
	
		scoreValue = CCLabel.makeLabel( "1.12","score/fawn.ttf", nFontSize);;	
		scoreValue.setScaleX(G.rX); scoreValue.setScaleY(G.rY);
		addChild(scoreValue, Background8SpriteTag.SCOREVALUE_Background8.ordinal());
		scoreValue.setPosition(570*G.rPX - 20*G.rX,989*G.rPY);								
		scoreValue.setString(String.format( "Score %d", m_nScore) );
	
		m_bestPt = bestValue.getPosition();
		m_scorePt = scoreValue.getPosition();
		
		m_rTime = 0.0f;
		timerValue =  CCLabel.makeLabel("1.12","score/fawn.ttf", 14);;							
		timerValue.setScaleX(G.rX); timerValue.setScaleY(G.rY);
		addChild(timerValue, Background8SpriteTag.TIMER_Background8.ordinal());
		timerValue.setColor(new ccColor3B(0, 0, 0));
		timerValue.setPosition(395*G.rPX,985*G.rPY);								
		timerValue.setString(String.format( "%.1f", m_rTime) );

		
		// Cleared so the first dispMonster builds the idle monster sprite.
		m_fInitMonsterLoad = false;
		
		m_nStraightTimes = 0;
		m_pContactListener = new MyListener();			 
		// Continuous physics keeps a fast ball from passing through the thin ground and monster
		// edges between steps.
		G.world.setContactListener (m_pContactListener);	
		G.world.setContinuousPhysics( true );																				
		addBoundaryPhysics();
		
		// The monster segments depend on m_nMonsterY and the level's monster scale, both set
		// above.
		setMonsterBoxBoundaries();		// to decide monster pts
	
		initGame();
	}
	public void	releaseLoad(){
		unscheduleAllSelectors();
	}
	public boolean m_fInitMonsterLoad;
	/**
	 * Cancels every per-round schedule first, so no tick from the previous throw runs against
	 * reset state. It then picks new wind, destroys any leftover ball body, restarts the timer and
	 * restores the monster.
	 */
	public void initGame(){
	
		this.unschedule("fanAction");
		
		this.unschedule("timerAction");
		
		this.unschedule("moveAction");
		this.unschedule("bonusAction");
		this.unschedule("update");
	
		// These G flags end a flight in moveAction; they must be false before the next throw.
		G.g_fThrowSuccess = false;
		G.g_fOtherBottomContact = false;
		
		setFanDir();				// random dir
		setFanV();					// random speed		
		deleteThrowObj();		// delete throw obj
		
		dispTimer();
		dispMonster();
			
		// FAN_DIR_LEFT gives -1, and anything else gives +1; the tracker receives the same signed
		// wind.
		if (m_nFanDir == Def.FanDir.FAN_DIR_LEFT)
			m_nDirection = -1;
		else
			m_nDirection = 1;
				
		G.g_Tracker.SetWindSpeed(m_nDirection, m_rFan_A);
		
		m_fTouchDown = false;
		m_fUpFrame = false;
		m_fEngineState = false;
		m_nMonsterIdx = m_nObjIdx = m_nFrameNum = m_nStopFrame = m_nBoxFrame = 0;
		G.m_nCenterX = G.m_nCenterY = 0;
		m_rScale = G.g_Tracker.GetInitScale();
		G.g_fBottomContact = false;
		G.g_fMonsterContact = false;
		
		maskMonsterSprite.setVisible(true);
		
		
		// The old bonus and ball sprites are removed and a fresh ball placed at the start with
		// initial scale, so m_compareRect still matches it.
		removeChild(bonusSprite, true);

		removeChild(throwSprite, true);
		
		throwSprite = RM.returnObjSprite(Def.ThrowObj.TENNISBALL_OBJ_TYPE.ordinal());
        throwSprite.setTag(Background8SpriteTag.STONE_ANI_Background8.ordinal());
        throwSprite.setPosition(m_rInitObjX, m_rInitObjY);
        throwSprite.setScale(m_rScale);
        addChild(throwSprite, Background8SpriteTag.STONE_ANI_Background8.ordinal());
        	
		CCAction actionTo;
		
		// The arrow returns upright to its rest position, which dispArrow uses as the reference
		// for its radius.
		actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
		
		arrowSprite.runAction(actionTo);
	
		reorderChild(arrowSprite, Background8SpriteTag.ARROW_DIRECTION_Background8.ordinal());

		arrowSprite.setPosition(m_arrowPt);
		
		m_fMove = false;
		m_fTouchDown = false;
	
		
	}
	/**
	 * nextInt(2) yields 0 or 1; left when it equals FAN_DIR_LEFT's ordinal, right otherwise. The
	 * wind arrow turns to 0 degrees for left or −180 for right over FAN_ANIMATION_INTERVAL.
	 */
	public void	setFanDir(){
		
		int		nTemp;
		
		nTemp = mRandom.nextInt(2);

		if (nTemp == Def.FanDir.FAN_DIR_LEFT.ordinal())
		{
			m_nFanDir = Def.FanDir.FAN_DIR_LEFT;
		
			CCAction actionTo;
			
			actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
			
			windArrow.runAction(actionTo);
			
		}
		else{
			
			m_nFanDir = Def.FanDir.FAN_DIR_RIGHT;
			
			
			CCAction actionTo;
			
			actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -180);
			
			windArrow.runAction(actionTo);			
		}
	}
	public void	setFanV(){
		
		int	i, j;
		float 	rTemp;
		
		// nextInt(6) gives the whole part 0 to 5 and nextInt(100) the hundredths, so i = 3, j = 47
		// yields 3.47. Only the 0/0 draw falls below 0.01, and it is raised to 0.01.
		i = mRandom.nextInt(6);
		j = mRandom.nextInt(100);
		
		rTemp = j / 100.0f;

		
		m_rFan_A = i + rTemp;
	

		m_rFan_A = (m_rFan_A < 0.01f) ? 0.01f : m_rFan_A;
		dispWindValue();
		this.schedule("fanAction",0.05f);		
	}
	public void	fanAction(float interval){
		
	}
	public void	dispWindValue(){
		
		String buf = String.format( "%.2f", m_rFan_A );
		windValue.setString(buf);
	}
	
	
	
	/**
	 * Places the arrow on a circle around the ball start, with radius rY equal to the arrow's rest
	 * height above the start, along the throw angle. It also turns the arrow to point that way.
	 * For α ≥ 0: x = rY·cos α + G.rwidth/2, y = start y + rY·sin α, rotation 90 − degrees. For α =
	 * π/2: nA 90, x = rwidth/2, rotation 0 (upright); α = π/4 gives rotation 45, leaning right
	 * since cocos2d rotation is clockwise.
	 */
	public void	dispArrow(){
		
		int rY = (int)(arrowSprite.getPosition().y - m_rInitObjY); 
		int x,y,nA;
		
		// Radians to whole degrees, truncated toward zero.
		nA = (int)(m_rAlpha/G.PI * 180);
		
		if (m_rAlpha >= 0){

			x = (int) (rY * Math.cos(m_rAlpha)+ G.rwidth/2);						
			y = (int) (m_rInitObjY + rY * Math.sin(m_rAlpha));
			nA = 90 - nA;
			
		
			CCAction actionTo;
					
			actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, nA);
					
			arrowSprite.runAction(actionTo);	


		}		
		else{
			x = (int) (-rY * Math.cos(m_rAlpha) + G.rwidth);						
			y = (int) (m_rInitObjY + rY * Math.sin(m_rAlpha));			
			nA = nA - 90;
				
			CCAction actionTo;
					
			actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -nA);
			
			arrowSprite.runAction(actionTo);
				
		}
			
		arrowSprite.setPosition(x,y);
	
	}
	
	
	public void	dispTimer(){
		
		m_rTime = 0.f;
		
		this.schedule("timerAction",0.1f);
		
	}
	/**
	 * The frame delta is capped at 0.1 s, so a stall cannot jump the clock; once m_rTime reaches
	 * Def.MAX_TIMER it is set to 4.0. ccTouchesEnded stops this schedule on release, so the value
	 * holds the time taken to throw.
	 */
	public void	timerAction(float interval){
	
		if (interval > 0.1f)
			interval  = 0.1f;
		
		m_rTime += interval;
		
		if (m_rTime >= Def.MAX_TIMER)
			m_rTime = 4.0f;

		timerValue.setString(String.format( "%.1f", m_rTime) );
	}
	/**
	 * After a success it swaps in the throw-pose sprite, hides ball and mask, plays monSpAni once
	 * and starts monsterSpecialAction to count it down. Otherwise an existing idle monster is only
	 * restacked to MONSTER_ANI depth, because update and calcBallInfo may have moved it, and it
	 * keeps its looping animation. The idle sprite is rebuilt only while m_fInitMonsterLoad is
	 * false.
	 */
	public void dispMonster(){
		
		String		strMonsterName;
		
		if (G.g_fThrowSuccess){
					
			strMonsterName = String.format( "monster/monster01_throw_000" );
			
			throwSprite.setVisible(false);
		}
		else{
			
			if (m_fInitMonsterLoad == true){
				
				this.reorderChild(monsterSprite, Background8SpriteTag.MONSTER_ANI_Background8.ordinal());
				return;
			}
			
			strMonsterName = String.format( "monster/monster01_normal_000" );
			m_fInitMonsterLoad = true;
		}
		// The old monster sprite and its tick schedules are dropped before the replacement is
		// added.
		m_nMonsterIdx = 0;
		this.unschedule("monsterNormalAction");
		this.unschedule("monsterSpecialAction");
		removeChild(monsterSprite, true);
		
		monsterSprite = CCSprite.sprite(Tool.backimageNameForName(strMonsterName));
		monsterSprite.setTag(Background8SpriteTag.MONSTER_ANI_Background8.ordinal());
    
		monsterSprite.setPosition(384*G.rPX, m_nMonsterY * m_levelInfo.rMonsterScale);   
		
		monsterSprite.setScale( m_levelInfo.rMonsterScale * G.rX  );
		
		addChild(monsterSprite, Background8SpriteTag.MONSTER_ANI_Background8.ordinal());
		
		if (G.g_fThrowSuccess){		

			monsterSprite.stopAction(CCRepeatForever.action(monNorAni));
	
			monsterSprite.runAction(monSpAni);
			
			this.schedule("monsterSpecialAction", 0.1f);
			
			maskMonsterSprite.setVisible(false);			
		}
		else
			monsterSprite.runAction(CCRepeatForever.action(monNorAni));
	
			
	}
	
	/**
	 * On the eighth 0.1 s tick (0.8 s, the length of monSpAni) it clears m_fInitMonsterLoad so
	 * initGame's dispMonster rebuilds the idle monster, then starts the next round.
	 */
	public void	monsterSpecialAction(float interval){
	
		m_nMonsterIdx++;
		
		if (m_nMonsterIdx == 8){
			
			m_fInitMonsterLoad = false;
			this.unschedule("monsterSpecialAction");
					
			initGame();
		}
		else{
			m_nMonsterIdx %= 8;
		}
	}

	/**
	 * Angle from the ball's current position to the release point. A release at or below the ball
	 * (rh ≤ 0) is rejected and m_rAlpha kept. Otherwise atan2 gives (0, π): rw = 100, rh = 100
	 * gives π/4; rw = −100, rh = 100 gives 3π/4; rw = 0 gives π/2.
	 */
	public boolean calcAlpha(){
		
		float	rw,rh; 
		boolean		fSuccess;
		
		
		rw = m_endPt.x - throwSprite.getPosition().x;
		rh = m_endPt.y - throwSprite.getPosition().y;
		if (rh <= 0)
			fSuccess = false;
		else{
		
		m_rAlpha = (float)Math.atan2(rh, rw);
			fSuccess = true;
		}
		
		return fSuccess;
		
	}
	/**
	 * Runs every BALL_ANIMATION_INTERVAL from release to the end of the round. While there is no
	 * bottom contact, no success and no monster contact after 100 physics ticks, it advances the
	 * scripted climb; once m_fUpFrame is set it does nothing in flight and update moves the ball.
	 * After the flight ends it counts m_nStopFrame to STOP_FRAME_NUM, or settles at once on
	 * monster contact after 100 ticks. It then scores, shows the bonus, stops both schedules and
	 * moves on.
	 */
	public void	moveAction(float interval){
	
	
		if (interval > Def.BALL_ANIMATION_INTERVAL)
			interval = Def.BALL_ANIMATION_INTERVAL;
		
		int	nScoreChange, nBestChange;
		
		if ( G.g_fBottomContact == false  && !G.g_fThrowSuccess && ( !(m_nBoxFrame >= 100 && G.g_fMonsterContact) )){
			
			if (m_fMove){
		
				if (m_fUpFrame == false)	// up
				{		
					
					m_nFrameNum++;
								
					// At UP_FRAME_NUM the climb ends and a Box2D body is created at the sprite's
					// current position; earlier frames follow the track.
					if (m_nFrameNum == Track.UP_FRAME_NUM){
			
						m_fUpFrame = true;
						
						addThrowObjectPhysics();
					}
					else{
			
						// for middle frame, stone rotate
						calcObjIdx();				// for rotate
						G.g_Tracker.GetTrack(m_nFrameNum, G.m_nCenterX,G.m_nCenterY);
					
						// Scale shrinks by (init − top)/UP_FRAME_NUM per climb frame; with init
						// 1.0, top 0.4 and 20 up frames that is 0.03 each.
						m_rScale -= (G.g_Tracker.GetInitScale() - G.g_Tracker.GetTopScale())/(Track.UP_FRAME_NUM);
						
						int		nRealFrame = G.g_Tracker.GetRealFrameNum();
						
						// The sprite is redrawn only for frames the tracker reports as real; past
						// that it holds position while the scale keeps shrinking.
						if (m_nFrameNum < nRealFrame){
													
							calcBallInfo();			// up move
						}
					}
				}
			}
		}
		else{
			
			m_nStopFrame++;

			if (m_nStopFrame == Track.STOP_FRAME_NUM || (m_nBoxFrame >= 100 && G.g_fMonsterContact) ){
		
				// The old values are kept so only counters that changed get a floating label.
				nScoreChange = m_nScore;
				nBestChange = m_nBest;

				if (G.g_fThrowSuccess){

					calcScore();
					checkMonsterSuccessSound();
				}
				else{
			
					 checkMonsterFailSound();
					
						// A miss resets both the score and the streak to zero.
						m_nScore = 0;
					
					m_nStraightTimes = 0;
		
				}
				checkBonus();
				
				this.unschedule("moveAction");
				this.unschedule("update");
				
				// A success lets dispMonster play the throw animation, and initGame follows
				// through monsterSpecialAction; a miss starts the next round immediately.
				if (G.g_fThrowSuccess)
					dispMonster();
				else
					initGame();
				
				if (m_nScore != nScoreChange){
					
					updateScore();
				
				}
				if (m_nBest != nBestChange){
					
					updateBest();
				}
					
			}
			
		}
	}

	
	/**
	 * Advances the rotation frame every third tick and wraps at IPHONE_ROUND_LIMIT: with a limit
	 * of 8, frames 3, 6, …, 21 give indices 1 to 7 and frame 24 wraps to 0.
	 */
	public void	calcObjIdx(){
		
		int nRoundLimit;
		
		nRoundLimit = Track.IPHONE_ROUND_LIMIT;
		
		if (m_nFrameNum%3 == 0)
			m_nObjIdx++;
		if (m_nObjIdx == nRoundLimit)
			m_nObjIdx = 0;
	}
	public void	playEffectSound(int nState){		
		
	}
	/**
	 * Replaces the ball sprite with rotation frame m_nObjIdx, applies m_rScale and places it at
	 * the track point in G.m_nCenterX/Y, flipping y from top-down. When the climb is done and the
	 * tracker reports success, depths are swapped so the monster draws over the ball and the arrow
	 * over both.
	 */
	public void	calcBallInfo(){

		removeChild(throwSprite, true);
		setBall(m_nObjIdx);
		 
		if (m_fUpFrame && G.g_Tracker.GetSuccess()){
			
			this.addChild(throwSprite, Background8SpriteTag.MONSTER_ANI_Background8.ordinal());

			reorderChild(monsterSprite, Background8SpriteTag.STONE_ANI_Background8.ordinal());
			reorderChild(arrowSprite, Background8SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background8.ordinal());
		}
		else
			this.addChild(throwSprite, Background8SpriteTag.STONE_ANI_Background8.ordinal());
		
		
		throwSprite.setScaleX(m_rScale);
		throwSprite.setScaleY(m_rScale);
		
		float nYPos;

	
	
	
		if (m_nObjIdx < 0 )
			m_nObjIdx = 0;	
		
		nYPos = (1024 * G.rPY) - G.m_nCenterY;
		throwSprite.setPosition(G.m_nCenterX, nYPos );
	}
	
	/**
	 * Points depend on wind: up to 4.0 earns 1, up to 6.5 earns 2, above that 3; 3.47 gives +1 and
	 * 5.2 gives +2. Best is raised whenever the score reaches it.
	 */
	public void	calcScore(){
		
	
		if( m_rFan_A <= 4.0)
			m_nScore ++;
		else if(m_rFan_A <= 6.5)
			m_nScore += 2;
		else
			m_nScore += 3;
					
			
		
			
		m_nBest = (m_nScore >= m_nBest) ? m_nScore : m_nBest;
		
		m_nStraightTimes ++;				
	}
	
	/**
	 * Builds a new sprite on each call for G.g_nThrowState and frame nIdx, with a negative index
	 * treated as 0. It is not added to the layer, so callers remove the old sprite and add this
	 * one.
	 */
	public void setBall(int nIdx){
		
		int nTemp;
		
		nTemp = nIdx;
		nTemp = (nTemp < 0) ? 0 : nTemp;

		throwSprite = RM.returnAniObjSprite(G.g_nThrowState.ordinal(), nTemp);
		throwSprite.setVisible(true);
		
	}
	/**
	 * The temporary label grows to 2× over 0.2 s, flies to m_scorePt over 1.0 s and shrinks back
	 * over 0.2 s: 1.4 s in all. That is exactly the delay before onScoreLabel removes it and
	 * writes the permanent label, so the text changes as the flyer arrives.
	 */
	public void	updateScore(){
		
		String buf = String.format( "Score %d", m_nScore );

		CCLabel scoreTempLabel =  CCLabel.makeLabel("1.12","score/fawn.ttf", 18);;
		addChild(scoreTempLabel, Background8SpriteTag.SCOREVALUE_Background8.ordinal());
		scoreTempLabel.setColor(new ccColor3B(255, 255, 255));
		scoreTempLabel.setString(buf);
		scoreTempLabel.setPosition(700 * G.rPX,250 * G.rPY);


		CCFiniteTimeAction  actionScale1_1, actionScale1_2,actionMove1;
		actionScale1_1 = CCScaleTo.action(0.2f, 2);			
		
		
		actionScale1_2 = CCScaleTo.action(0.2f, 1);
		
		actionMove1 = CCMoveTo.action(1.0f, m_scorePt);
	
		
		scoreTempLabel.runAction(CCSequence.actions(actionScale1_1, actionMove1, actionScale1_2));
		
		this.runAction(
				CCSequence.actions(
				CCDelayTime.action(1.4f),
				CCCallFuncND.action (this, "onScoreLabel", scoreTempLabel)));
				
	}
	/**
	 * node is the temporary label handed through CCCallFuncND.
	 */
	public void	 onScoreLabel(Object sender, Object node){
		
		CCLabel	label;
		
		label = (CCLabel)node;
		removeChild(label, true);
		
		scoreValue.setString(String.format( "Score %d", m_nScore) );
	}
	
	/**
	 * Same 1.4 s pop-fly-shrink pattern as updateScore, in yellow from the left side toward
	 * m_bestPt.
	 */
	public void	updateBest(){
		
		String buf = String.format( "Best %d", m_nBest );
		
		CCLabel bestTempLabel = CCLabel.makeLabel("1.12","score/fawn.ttf", 18);;
		addChild(bestTempLabel, Background8SpriteTag.BESTVALUE_Background8.ordinal());
		bestTempLabel.setColor(new ccColor3B(255, 255, 0));
		bestTempLabel.setString(buf);
		bestTempLabel.setPosition(150 * G.rPX,250*G.rPY);

		CCFiniteTimeAction  actionScale1, actionScale2, actionMove2;
		
		actionScale1 = CCScaleTo.action(0.2f, 2);
		
		
		actionScale2 = CCScaleTo.action(0.2f, 1);
		
		actionMove2 = CCMoveTo.action(1.0f, m_bestPt);
		
	
		bestTempLabel.runAction(CCSequence.actions(actionScale1, actionMove2, actionScale2));
		
		this.runAction(
				CCSequence.actions(
				CCDelayTime.action(1.4f) ,
				CCCallFuncND.action (this, "onBestLabel", bestTempLabel) ) );
			
		
	}
	public void	 onBestLabel(Object sender , Object node){
		
		CCLabel	label;
		
		label = (CCLabel)node;
		removeChild(label, true);
		
		bestValue.setString(String.format( "Best %d", m_nBest) );
	}
	/**
	 * Bonus tier from time to release: below 1.0 s three, 1.0 to 1.5 s two, above 1.5 and below
	 * 2.0 s one, 2.0 s or more none. The image name comes from the tier's ordinal; m_rTime 1.2
	 * picks TWO_BONUS_TYPE and file "score/bonus0" followed by its ordinal. A previous bonus
	 * sprite is replaced, and bonusAction runs until initGame unschedules it.
	 */
	public void	checkBonus(){
		
		Def.BonusType nBonus;
		
		
		
		if (m_rTime < 1.0)
			nBonus = Def.BonusType.THREE_BONUS_TYPE;
		else if (m_rTime <= 1.5f)
			nBonus = Def.BonusType.TWO_BONUS_TYPE;
		else if (m_rTime < 2.0)
			nBonus = Def.BonusType.ONE_BONUS_TYPE;
		else
			nBonus = Def.BonusType.NON_BONUS_TYPE;
		
		if (nBonus != Def.BonusType.NON_BONUS_TYPE){
			
			removeChild(bonusSprite, true);
			
			String 	strBonusName = String.format( "score/bonus0%d", nBonus.ordinal());
			bonusSprite = CCSprite.sprite(Tool.backimageNameForName(strBonusName));
			bonusSprite.setTag(Background8SpriteTag.BONUS_Background8.ordinal());// BONUS ANIMATION
        
			bonusSprite.setPosition(384*G.rPX, 450*G.rPY);   
		
			addChild(bonusSprite, Background8SpriteTag.BONUS_Background8.ordinal());

			this.schedule("bonusAction", 0.03f);

		}
		
	}
	public void	checkMonsterSuccessSound(){
		
	}
	public void	checkMonsterFailSound(){
		
	}
	/**
	 * Every 0.03 s the bonus rises 7 units and shrinks 3%: after 10 ticks it has risen 70 units at
	 * scale 0.97^10 ≈ 0.74.
	 */
	public void	bonusAction(float interval){
		
		CGPoint	pt;
		
		
		pt = bonusSprite.getPosition();
		
		pt.y += 7;
	
		bonusSprite.setScaleX(bonusSprite.getScaleX()*.97f);
		bonusSprite.setScaleY(bonusSprite.getScaleY()*.97f);
		
		bonusSprite.setPosition(pt);	
		
	}
	
	/**
	 * Converts to GL coordinates and arms the throw only if the touch lands inside m_compareRect;
	 * it always returns true so the touch is consumed.
	 */
	@Override
	public boolean ccTouchesBegan(MotionEvent event)
	{
		CGPoint		location;
		
		location = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		
		// do compare
		if (CGRect.containsPoint(m_compareRect, location)){
				
			m_startPt = location;			
			m_fTouchDown = true;
		}

		return true;
	}
	/**
	 * Acts only when armed and no throw is in flight. A tap (same start and end point) disarms. A
	 * rejected angle, or a tracker refusal (SetThrowAngle returning 0), disarms and returns false.
	 * An accepted drag locks out further throws, freezes the timer for the bonus, shows the arrow
	 * and starts moveAction.
	 */
	@Override
	public boolean ccTouchesEnded( MotionEvent event){

		CGPoint	location;
		boolean	fSuccess; 
		
		location = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));

		if (m_fTouchDown && !m_fMove){
		
			m_endPt = location;			

			if (CGPoint.equalToPoint(m_startPt, m_endPt)){
				m_fMove = false;
				m_fTouchDown = false;
			}
			else{
				
				fSuccess = calcAlpha();			
												
				if (fSuccess == false){
				
					
					m_fTouchDown = false;
					
					return false;
				}
				else{
				
					fSuccess = G.g_Tracker.SetThrowAngle(m_rAlpha) != 0;
					if (fSuccess == false){
						
						m_fTouchDown = false;
						return false;
					}
				}
				
				m_fMove = true;

				this.unschedule("timerAction");
				
				dispArrow();
														
				this.schedule("moveAction", Def.BALL_ANIMATION_INTERVAL);
			}
			
			return true;
		}				
		return false;
	}
	/**
	 * Writes score and best to slot 7 and saves before leaving, stops schedules, then fades over
	 * 0.3 s to MenuScene; onExit then tears down bodies and caches.
	 */
	public void onMenu(){
	
		G.g_pLevelInfo[7].nScore = m_nScore;
		G.g_pLevelInfo[7].nBestScore = m_nBest;
		
		G.saveHistory();
		
		releaseLoad();
		
		CCScene		pScene;
		
		pScene = CCScene.node();
		pScene.addChild(new MenuScene(), 1);
		
		CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.3f, pScene));
	}
	
	/**
	 * Destroys only bodies tagged THROWOBJ_TAG and skips bodies without user data, keeping the
	 * ground and monster segments created once in initLoad.
	 */
	public void	deleteThrowObj(){
		
	  Iterator<Body> allbody = G.world.getBodies();
	  
	  while(allbody.hasNext()){
		  
		Body b = allbody.next();
	   if(b.getUserData()!=null){
	    
	    SI myActor  = (SI) b.getUserData();
	    if(myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG) 
			G.world.destroyBody(b);
	   }
	  }
	  
	}

	/**
	 * One static edge at WORLD_INIT_Y_8·rPY, from x = −5000 to 5000·rPX screen units, converted to
	 * meters by PTM_RATIO and tagged BOTTOM_GROUND_TAG; density 0 suits a static body.
	 */
	public void	addBoundaryPhysics(){
	  
		BodyDef groundBodyDef1 = new BodyDef();  
		groundBodyDef1.type = BodyDef.BodyType.StaticBody;
		
		groundBodyDef1.position.set(0, 0);
	
	  	// make wall..
		 
		SI info1 = new SI();
		info1.initSpriteInfo(Def.PhysicsTag.BOTTOM_GROUND_TAG);

		Body groundBody1 = G.world.createBody(groundBodyDef1);
		
	
		
		groundBody1.setUserData(info1);

		PolygonShape groundBox = new PolygonShape();
		Vector2[] vert_0 = new Vector2[] {
				new Vector2(-5f* 1000/G.PTM_RATIO,WORLD_INIT_Y_8 * G.rPY/G.PTM_RATIO),
				new Vector2(5f * 1000 * G.rPX/G.PTM_RATIO,WORLD_INIT_Y_8 * G.rPY/G.PTM_RATIO) };  
		groundBox.set(vert_0);
    	
		groundBody1.createFixture(groundBox, 0.0f);

	}
	
	/**
	 * Each segment gets its own static body with one two-point edge and its own tag,
	 * MONSTER_BOX1_TAG + i. RM gives endpoints inside a square measured from its top-left. Both
	 * are scaled by rMonsterScale, flipped as rWidth − y and offset by the square's bottom-left
	 * corner originPt, centred on the monster.
	 */
	public void setMonsterBoxBoundaries(){

		int i;
		int Tag;
		
		for (i = 0; i < Def.MONSTER_BOXSPT_NUM; i++){
			
			BodyDef groundBodyDef1 = new BodyDef();  
			groundBodyDef1.type = BodyDef.BodyType.StaticBody;
			
			groundBodyDef1.position.set(0,0);
		
			Tag = Def.PhysicsTag.MONSTER_BOX1_TAG.ordinal() + i;
			SI info1 = new SI();
			info1.initSpriteInfo(Def.PhysicsTag.values()[Tag]);
			
			Body groundBody1 = G.world.createBody(groundBodyDef1);
			
		
		
			groundBody1.setUserData(info1);

			CGPoint	pt1, pt2;
			
			pt1 = RM.returnPtsOfBox2d(i, true);
			pt2 = RM.returnPtsOfBox2d(i, false);		

			pt1 = CGPoint.make(pt1.x * m_levelInfo.rMonsterScale, pt1.y * m_levelInfo.rMonsterScale);
			pt2 = CGPoint.make(pt2.x * m_levelInfo.rMonsterScale, pt2.y * m_levelInfo.rMonsterScale);
			
			float rWidth = RM.returnMonsterWidth(); 
			rWidth *= m_levelInfo.rMonsterScale; 	
			
			CGPoint originPt;
			

			// With rWidth 200, rPX 1 and a scaled monster centre y of 500, originPt is (284, 400);
			// RM point (50, 30) maps to (334, 570) before dividing by PTM_RATIO.
			originPt = CGPoint.make(384*G.rPX - rWidth/2, m_nMonsterY * m_levelInfo.rMonsterScale - rWidth/2);
			
			
			Vector2	vec1, vec2;

			vec1 = new Vector2((pt1.x+originPt.x)/ G.PTM_RATIO, (originPt.y + (rWidth-pt1.y))/G.PTM_RATIO);
			vec2 = new Vector2((pt2.x+originPt.x)/ G.PTM_RATIO, (originPt.y + (rWidth-pt2.y))/G.PTM_RATIO);
	
			PolygonShape groundBox = new PolygonShape();
			Vector2[] ver_0 = new Vector2[] { vec1, vec2 };  
		
			groundBox.set(ver_0);
	    	
			groundBody1.createFixture(groundBox, 0.0f);				
		}
	}
	
	
	/**
	 * Hands the ball from the scripted climb to physics. Position is read before the sprite is
	 * replaced; the dynamic body is placed there with a box fixture matching the scaled sprite
	 * (half-extents size / (2·PTM)). Wind acts as world gravity x =
	 * xGravityValue·m_rFan_A·m_nDirection; for example 1·3.47·(−1) = −3.47, with y from the level.
	 * update is then scheduled.
	 */
	public void addThrowObjectPhysics(){
		
		
		
		SI info = new SI();
		info.initSpriteInfo(Def.PhysicsTag.THROWOBJ_TAG);
	
		CGPoint	pt;
		
		// Create the body for the ball
		
		pt = throwSprite.getPosition();
		
		
		// The replacement sprite uses the current rotation frame and scale at ordinary ball depth.
		removeChild(throwSprite, true);
		setBall(m_nObjIdx);
		addChild(throwSprite, Background8SpriteTag.STONE_ANI_Background8.ordinal());
		
		throwSprite.setScaleX(m_rScale);
		throwSprite.setScaleY(m_rScale);
		
		BodyDef bodyDef = new BodyDef();
		
		bodyDef.type = BodyDef.BodyType.DynamicBody;
		bodyDef.position.set(pt.x/G.PTM_RATIO, pt.y/G.PTM_RATIO);
		Body ballBody = G.world.createBody(bodyDef);
		
	
		ballBody.setUserData(info);
		
		FixtureDef 	shapeDef = new FixtureDef();
		PolygonShape shape1 = new  PolygonShape();
		float	rWidth, rHeight;
		
		rWidth = throwSprite.getContentSize().width * m_rScale;
		rHeight = throwSprite.getContentSize().height * m_rScale;
		
	
		shape1.setAsBox(rWidth/ (2 * G.PTM_RATIO), rHeight/(2 * G.PTM_RATIO));
		
		shapeDef.shape = shape1;
		shapeDef.density = 1.0f;
		shapeDef.friction = (1.0f);
		shapeDef.restitution = RESTITUTION_8;
	
		ballBody.createFixture(shapeDef);
		
		
		
		Vector2  gravity1 = new Vector2();

	
		gravity1.set(m_levelInfo.xGravityValue *m_rFan_A * m_nDirection, m_levelInfo.yGravityValue);
		
		 G.world.setGravity(gravity1);
				 
		this.schedule("update", Def.BALL_ANIMATION_INTERVAL);
	}
	/**
	 * Steps the world with a capped delta, 8 velocity and 1 position iterations, and counts
	 * frames; m_nBoxFrame gates monster contact in moveAction. Spin advances only while there is
	 * no contact. It then syncs the ball sprite according to the contact state.
	 */
	public void update(float interval){
		
	

		if (interval > Def.BALL_ANIMATION_INTERVAL)
			interval = Def.BALL_ANIMATION_INTERVAL;
		
		int velocityIterations = 8;
		int positionIterations = 1;
		
		G.world.step(interval,  velocityIterations,  positionIterations);
		
		m_nFrameNum++;
		
		m_nBoxFrame ++;
		
		if (G.g_fBottomContact == false && G.g_fMonsterContact == false && G.g_fOtherBottomContact == false)
			calcObjIdx();				// for animation
	
		Iterator<Body> allbody = G.world.getBodies();
		  
		while(allbody.hasNext())
		{

			Body b = allbody.next();
			if(b.getUserData()!=null)
			{

				SI myActor  = (SI)b.getUserData();
				if(myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG)
				{
					// Landed: wind is removed (vertical gravity only), the sprite is pinned at the
					// ground line, and continue skips the redraw below.
					if (G.g_fBottomContact){
					
						Vector2  gravity = new Vector2();

					
						gravity.set(0,m_levelInfo.yGravityValue);
						
						G.world.setGravity(gravity);
						
						CGPoint	pt;
						
						pt = throwSprite.getPosition();
						throwSprite.setPosition(pt.x, WORLD_INIT_Y_8 * G.rPY);
						continue;
					}
					else if (G.g_fMonsterContact || G.g_fOtherBottomContact){
						
						throwSprite.setPosition(b.getPosition().x * G.PTM_RATIO, b.getPosition().y * G.PTM_RATIO);
						// rotate
						throwSprite.setRotation((-1* G.RADIAN * b.getAngle()));
						
						Vector2  gravity = new Vector2();

					
						gravity.set(0,m_levelInfo.yGravityValue);
						
						G.world.setGravity(gravity);												
					}
					else{
						
					
						// Airborne: the fixture is rebuilt each tick so the collision box shrinks
						// with the sprite. Scale drops by (top − last)/30 per tick and clamps at
						// last, reaching it after 30 ticks.
						ArrayList<Fixture> fix = b.getFixtureList();
		
	
						for (int i = 0; i < fix.size(); i++){
							
							Fixture fixture = fix.get(i);
						
							b.destroyFixture(fixture);
						}					
				
						FixtureDef 	shapeDef = new FixtureDef();
						PolygonShape shape1 = new  PolygonShape();
						float	rWidth, rHeight;

						m_rScale -= (G.g_Tracker.GetTopScale() - G.g_Tracker.GetLastScale())/30.f;
						if (m_rScale < G.g_Tracker.GetLastScale()) m_rScale = G.g_Tracker.GetLastScale();
				
						rWidth = throwSprite.getContentSize().width * m_rScale;
						rHeight = throwSprite.getContentSize().height * m_rScale;
						
					
						shape1.setAsBox(rWidth/ (2 * G.PTM_RATIO), rHeight/(2 * G.PTM_RATIO));
						
						shapeDef.shape = shape1;
						shapeDef.density = 1.0f;
						shapeDef.friction = (1.0f);
						shapeDef.restitution = RESTITUTION_8;
					
						b.createFixture(shapeDef);
						shape1.dispose();
					}
					// The sprite is rebuilt at the body position (meters × PTM_RATIO) and drawn at
					// monster depth, with the monster moved to ball depth and the arrow above
					// both.
					removeChild(throwSprite, true);
					setBall(m_nObjIdx);	
							
					throwSprite.setScaleX(m_rScale);
					throwSprite.setScaleY(m_rScale);
				
					throwSprite.setPosition(b.getPosition().x * G.PTM_RATIO, b.getPosition().y * G.PTM_RATIO);
					addChild(throwSprite, Background8SpriteTag.MONSTER_ANI_Background8.ordinal());
					reorderChild(monsterSprite, Background8SpriteTag.STONE_ANI_Background8.ordinal());
					reorderChild(arrowSprite, Background8SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background8.ordinal());
			
				}	
			}	
		}
	}
}
