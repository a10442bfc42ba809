/*
 * Runs one throwing round of the game as a cocos2d layer on top of the static Box2D world in
 * G.world. After a drag from the object's start area sets an angle, the object follows a scripted
 * track from G.g_Tracker for its first frames, then becomes a dynamic body that the wind pushes
 * sideways. initLoad builds the sprites, animations, labels and static edges once, and initGame
 * resets per-round state and draws a new wind. A release schedules moveAction, which hands over to
 * addThrowObjectPhysics and update and finally settles score, bonus and monster animation before
 * the next initGame. The G contact and success flags decide the outcome; this layer reads them and
 * resets them to false but never sets them true.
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
 * Round state lives in public fields that initGame resets and the scheduled selectors advance, so
 * a change to one phase usually needs a matching reset in initGame.
 */
public class TorchLayer extends CCLayer{
	public float BACKGROUND2_DELAY_TIME = 0.2f;
	/**
	 * Ordinals act both as node tags and as z-orders for addChild and reorderChild, so a later
	 * constant draws above an earlier one; for example MONSTER_ANI_Background2 is 12 and
	 * STONE_ANI_Background2 is 14, which is what the flight-time z swaps rely on.
	 */
	public enum BackGround2SpriteTag
	{
		BACK_Background2,
		SKY_ANI1_Background2,
		SKY_ANI2_Background2,
		SKY_ANI3_Background2,
		BACK_OVERWRITE_Background2,
		MONSTER_SHADOW_Background2,
		OBJECT_THROW_SHADOW_Background2,
		WIND_ANI_Background2,
		WIND_VALUE_Background2,
		FLAG_ANI_Background2,
		TREE_ANI_Background2,
		MASK_MONSTER_Background2,
	    MONSTER_ANI_Background2,
		ARROW_DIRECTION_Background2,
		STONE_ANI_Background2,
		ARROW_DIRECTION_OVERWIRTE_Background2,
	    SCORE_Background2,
	    LEVEL_LABEL_Background2,
	    TIMER_Background2,
	    SCOREVALUE_Background2,
	    BESTVALUE_Background2,
	    BONUS_Background2,
	    MENU_Background2
	}
	
	/**
	 * Height in unscaled screen units of the left floor edge; update also pins a landed object to
	 * this y after multiplying it by G.rPY.
	 */
	public float WORLD_INIT_Y_2 = 267.0f;
	/**
	 * Bounce factor for every fixture given to the thrown body, both at launch and each time
	 * update rebuilds it.
	 */
	public float RESTITUTION_2 = 0.45f;
	/**
	 * True once the idle monster sprite exists; dispMonster then only restores its z-order, and
	 * monsterSpecialAction clears it so the next round rebuilds the idle monster.
	 */
	public boolean	m_fInitMonsterLoad;
	/**
	 * Hits in a row: calcScore adds one and a miss in moveAction resets it to zero.
	 */
	public int		m_nStraightTimes;
	public Random	mRandom = new Random(System.currentTimeMillis());
	/**
	 * Wind direction for the round, drawn by setFanDir; m_nDirection mirrors it as -1 for left and
	 * +1 for right.
	 */
	public Def.FanDir		m_nFanDir;
	/**
	 * Wind speed from setFanV, between 0.01 and 5.99; it sets cloud scroll speed, sideways gravity
	 * and the points a hit earns.
	 */
	public float	m_rFan_A;
	/**
	 * Resting position of the direction arrow, restored by initGame after dispArrow has moved it.
	 */
	public CGPoint	m_arrowPt;
	public CGPoint	m_bestPt;
	public CGPoint	m_scorePt;
	/**
	 * Press and release points in GL coordinates; calcAlpha turns the release point into the throw
	 * angle.
	 */
	public CGPoint	m_startPt, m_endPt;
	/**
	 * True from an accepted release until initGame; while set, ccTouchesEnded ignores releases and
	 * moveAction runs the scripted rise.
	 */
	public boolean	m_fMove;
	public boolean	m_fEngineState;
	/**
	 * Set when the scripted rise ends and the physics body takes over.
	 */
	public boolean	m_fUpFrame;
	/**
	 * Flight frame counter, advanced by moveAction during the rise and by update afterwards;
	 * calcObjIdx reads it to pace the spin.
	 */
	public int		m_nFrameNum;
	public int		m_nStopFrame;
	/**
	 * Counts physics steps only; once it reaches 100, monster contact ends the round in moveAction
	 * at once.
	 */
	public int		m_nBoxFrame;
	/**
	 * Start position of the object in GL coordinates; the level gives y from the top, so it is
	 * flipped against the 1024-unit screen height.
	 */
	public float	m_rInitObjX, m_rInitObjY;
	/**
	 * Area a touch must start in to arm a throw: the object's scaled bounds at its start position.
	 */
	public CGRect	m_compareRect;
	public CCSprite	throwSprite;
	public CCSprite		skySprite1;
	public CCSprite		skySprite2;
	public CCSprite		skySprite3;
	public CCSprite		maskMonsterSprite;
	public CCSprite		monsterSprite;
	public CCSprite		windArrow;
	public CCSprite		arrowSprite;
	public CCSprite		bonusSprite;
	public CCAnimate	flagAnimate;
	public CCLabel		timerValue;
	public CCLabel		windValue;
	public CCLabel		bestValue;
	public CCLabel		scoreValue;
	public CCAnimate	monNorAni;
	public CCAnimate	monSpAni;
	/**
	 * Throw angle in radians from calcAlpha, strictly between 0 and pi because only upward drags
	 * are accepted.
	 */
	public float	m_rAlpha;
	/**
	 * Current draw and fixture scale of the object, shrinking from the tracker's initial scale
	 * toward its top scale and then its last scale.
	 */
	public float	m_rScale;
	MyListener		m_pContactListener;
	
	public float	m_rMonsterScale;
	public int		m_nMonsterY;
	public int		m_nMonsterIdx;
	public int		m_nObjIdx;
	public int      m_nDirection;

	/**
	 * Seconds since the round began, frozen when a throw is released; checkBonus grades the bonus
	 * on it.
	 */
	public float	m_rTime;
	public int		m_nScore;
	public int		m_nBest;

	public boolean m_fTouchDown;

	Track.LevelInformation m_levelInfo;

    /**
     * Sets the interstitial flag and hides the banner, then builds everything through initLoad, so
     * the layer is ready to show once constructed.
     */
    public TorchLayer()
    {
        MonsterToss.m_nBlockInterstitial = 1;
        Com.g_Activity.hideBanner();
        initLoad();
    }
    
    /**
     * G.world is a static field that outlives this layer, so every body left in it is destroyed
     * here; otherwise the next layer would inherit floors and monster edges. Each body's SI user
     * data is removed from its parent first, and every body created in this class gets an SI.
     */
    @Override
    public void onExit()
    {   
        // free memory
        // Going to check for bodies remaining and destroy them
        Iterator<Body> allbody = G.world.getBodies();
        while(allbody.hasNext())
        {
        	Body b = allbody.next();
    		SI info = (SI)b.getUserData();
  			info.removeFromParentAndCleanup(true);
	 		G.world.destroyBody(b);
      	}
    
        removeAllChildren(true);

        // Sprite frames and textures loaded for this layer are dropped after all children are
        // gone.
        CCSpriteFrameCache.sharedSpriteFrameCache().removeAllSpriteFrames();
        CCTextureCache.sharedTextureCache().removeUnusedTextures(); 
        super.onExit();
    }
    
    /**
     * Build order matters: the wind arrow, clouds, mask, direction arrow and object sprite must
     * exist before the physics setup and the closing initGame call, which all touch them.
     */
    public void initLoad()
    {
		// Score and best come from slot 1 of the level table, and onMenu writes them back to the
		// same slot, matching the tracker level set just below.
		m_nScore = G.g_pLevelInfo[1].nScore;
		m_nBest = G.g_pLevelInfo[1].nBestScore;
		// Monster centre height before the level's monster scale; every monster-related position
		// multiplies it by rMonsterScale.
		m_nMonsterY = (int) (490.0f*G.rPY);

        G.g_Tracker.SetLevel(1);
        m_levelInfo = G.g_Tracker.GetLevelInfo();
    	
        m_nFanDir = Def.FanDir.FAN_NON_DIR;
    	m_rInitObjX = m_levelInfo.nPaperInitX;
        // Example: with G.rPY of 1 and nPaperInitY of 900, the object starts at y = 124.
        m_rInitObjY = 1024.0f*G.rPY - m_levelInfo.nPaperInitY;

    	this.setIsTouchEnabled( true );

    	/** Create Background */
    	CCSprite backSprite =
    			CCSprite.sprite(Tool.backimageNameForName( "bg02/bg02_sky" ));
    	backSprite.setTag(BackGround2SpriteTag.BACK_Background2.ordinal());
    	backSprite.setScaleX(G.rX); backSprite.setScaleY(G.rY);
    	backSprite.setPosition( 384.0f*G.rPX, 512.0f*G.rPY );
    	addChild(backSprite, BackGround2SpriteTag.BACK_Background2.ordinal());
    	
		CCSprite overwriteSprite =
				CCSprite.sprite(Tool.backimageNameForName( "bg02/bg02_0000" ));
		overwriteSprite.setScaleX(G.rX); overwriteSprite.setScaleY(G.rY);
		int nHeight = (int)(overwriteSprite.getContentSize().height*G.rY);
    	overwriteSprite.setTag(BackGround2SpriteTag.BACK_OVERWRITE_Background2.ordinal());
    	// Placed at half its scaled height so its bottom edge sits on the bottom of the screen.
    	overwriteSprite.setPosition( 384.0f*G.rPX, nHeight/2.0f);
    	addChild(overwriteSprite, BackGround2SpriteTag.BACK_OVERWRITE_Background2.ordinal());
		
    	// One list gathers the frames of each animation in turn (tree, idle monster, throwing
    	// monster) and is cleared before the next sequence.
    	ArrayList<CCSpriteFrame> flagArray = new ArrayList<CCSpriteFrame>();
		
    	int i;
    	arrowSprite =
    			CCSprite.sprite(Tool.backimageNameForName( "score/arrow_t" ));
		arrowSprite.setTag(BackGround2SpriteTag.ARROW_DIRECTION_Background2.ordinal());
		arrowSprite.setScaleX(G.rX); arrowSprite.setScaleY(G.rY);
    	arrowSprite.setPosition( 384.0f*G.rPX, 250.0f*G.rPY );
    	addChild(arrowSprite, BackGround2SpriteTag.ARROW_DIRECTION_Background2.ordinal());
    	m_arrowPt = arrowSprite.getPosition();
		
    	String strName;
    	CCSpriteFrame frame;
    	// background 2 animation
    	for(i=0; i<8; i++)
    	{
    		// Frame names carry the loop index, 0 to 7 here, 0 to 8 for the idle monster and 0 to
    		// 7 for the throw.
    		strName = String.format("bg02/bg02_tree_00%d", i );
			
    		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage( Tool.backimageNameForName( strName ));				

    		frame = CCSpriteFrame.frame(texture, 
    								CGRect.make( 0,0, texture.getContentSize().width, texture.getContentSize().height),
    								CGPoint.make(0,0));
    		flagArray.add(frame);
        }
    	
    	// Eight frames at 0.2 seconds each give a 1.6-second tree loop.
    	CCAnimation animation = CCAnimation.animation(null, BACKGROUND2_DELAY_TIME, flagArray );
    		
    	CCAnimate treeAnimate = CCAnimate.action(animation, true);
		
    	flagArray.clear(); // release memory 
    	
		CCSprite treeSprite =
				CCSprite.sprite(Tool.backimageNameForName( "bg02/bg02_tree_000" ));
		treeSprite.setScaleX(G.rX); treeSprite.setScaleY(G.rY);
		treeSprite.setTag(BackGround2SpriteTag.FLAG_ANI_Background2.ordinal());
		// Anchored at its top-right corner so it hugs the top-right of the screen at any scale.
		treeSprite.setAnchorPoint(1,1);
		treeSprite.setPosition(768.0f*G.rPX, 1024.0f*G.rPY);
		addChild(treeSprite, BackGround2SpriteTag.TREE_ANI_Background2.ordinal());
		treeSprite.runAction(CCRepeatForever.action(treeAnimate));
		
		// monster normal animation 
		for(i=0; i<9; i++)
		{
			strName = String.format("monster/monster01_normal_00%d", i );
			
    		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage( Tool.backimageNameForName( strName ));				

    		frame = CCSpriteFrame.frame(texture, 
					CGRect.make( 0,0, texture.getContentSize().width, texture.getContentSize().height),
					CGPoint.make(0,0));
    		flagArray.add(frame);
		}
		
    	// Nine frames at 0.1 seconds; dispMonster wraps this in a repeat for the idle monster.
    	animation = CCAnimation.animation(null, 0.1f, flagArray );		
    	monNorAni = CCAnimate.action(animation, true);

    	flagArray.clear(); // release memory 
    	
		// monster special animation
		for(i=0; i<8; i++)
		{
			strName = String.format("monster/monster01_throw_00%d", i );

    		CCTexture2D texture = CCTextureCache.sharedTextureCache().addImage( Tool.backimageNameForName( strName ));				
    		
    		frame = CCSpriteFrame.frame(texture, 
					CGRect.make( 0,0, texture.getContentSize().width, texture.getContentSize().height),
					CGPoint.make(0,0));
    		flagArray.add(frame);
		}
    	// Eight frames at 0.1 seconds last 0.8 seconds, the same span monsterSpecialAction counts
    	// with eight 0.1-second ticks before starting the next round.
    	animation = CCAnimation.animation(null,  0.1f, flagArray );		
    	monSpAni = CCAnimate.action(animation, true);		
    	
    	flagArray.clear(); // release memory 
		
    	// add score box
		CCSprite scoreSprite =
				CCSprite.sprite(Tool.backimageNameForName( "score/score_back" ));
		scoreSprite.setTag(BackGround2SpriteTag.FLAG_ANI_Background2.ordinal());
		scoreSprite.setScaleX(G.rX); scoreSprite.setScaleY(G.rY);
		scoreSprite.setAnchorPoint(0,1);
		scoreSprite.setPosition(0, 1024.0f*G.rPY);
		addChild(scoreSprite, BackGround2SpriteTag.SCORE_Background2.ordinal());
		
		// add arrow
    	windArrow =
    			CCSprite.sprite(Tool.backimageNameForName( "score/arrow_l" ));
		windArrow.setTag(BackGround2SpriteTag.FLAG_ANI_Background2.ordinal());
		windArrow.setPosition(384.0f*G.rPX, 570.0f*G.rPY);
		addChild(windArrow, BackGround2SpriteTag.WIND_ANI_Background2.ordinal());

		// add throw obj 
		throwSprite = RM.returnObjSprite(Def.ThrowObj.TORCH_OBJ_TYPE.ordinal());
		throwSprite.setTag(BackGround2SpriteTag.STONE_ANI_Background2.ordinal());
		throwSprite.setPosition(m_rInitObjX, m_rInitObjY);
		addChild(throwSprite, BackGround2SpriteTag.STONE_ANI_Background2.ordinal());
		// initGame replaces this sprite straight away, but its scaled size is what defines the
		// touch area computed below.
		throwSprite.setScale(G.g_Tracker.GetInitScale());
		int nWidth  = (int) (throwSprite.getContentSize().width*(G.g_Tracker.GetInitScale()));
		nHeight = (int) (throwSprite.getContentSize().height*(G.g_Tracker.GetInitScale()));
        // Example: content of 100 by 80 at an initial scale of 0.8 gives an 80 by 64 rectangle
        // centred on the start point.
        m_compareRect = CGRect.make(m_rInitObjX-nWidth/2.0f, 
                    m_rInitObjY-nHeight/2.0f,
                    nWidth,
                    nHeight);
        
		// create sky layer
		skySprite1 =
				CCSprite.sprite(Tool.backimageNameForName( "bg02/bg02_cloud01" ));
		skySprite1.setTag(BackGround2SpriteTag.SKY_ANI1_Background2.ordinal());
		skySprite1.setScaleX(G.rX); skySprite1.setScaleY(G.rY);
		skySprite1.setAnchorPoint(0,1);
		addChild(skySprite1, BackGround2SpriteTag.SKY_ANI1_Background2.ordinal());
		
		skySprite2 =
				CCSprite.sprite(Tool.backimageNameForName( "bg02/bg02_cloud02" ));
		skySprite2.setTag(BackGround2SpriteTag.SKY_ANI2_Background2.ordinal());
		skySprite2.setScaleX(G.rX); skySprite2.setScaleY(G.rY);
		skySprite2.setAnchorPoint(0,1);
		addChild(skySprite2, BackGround2SpriteTag.SKY_ANI2_Background2.ordinal());
		
		skySprite3 =
				CCSprite.sprite(Tool.backimageNameForName( "bg02/bg02_cloud03" ));
		skySprite3.setTag(BackGround2SpriteTag.SKY_ANI3_Background2.ordinal());
		skySprite3.setAnchorPoint(0,1);
		skySprite3.setScaleX(G.rX); skySprite3.setScaleY(G.rY);
		addChild(skySprite3, BackGround2SpriteTag.SKY_ANI3_Background2.ordinal());
		
		// The three clouds are top-left anchored and laid side by side at -width, 0 and +width;
		// fanAction keeps rotating them as a ring.
		int nSkyWidth = (int) (skySprite1.getContentSize().width*G.rX);
		skySprite1.setPosition(-nSkyWidth+0 , 1024.0f*G.rPY);
		skySprite2.setPosition(0, 1024.0f*G.rPY);
		skySprite3.setPosition(nSkyWidth+0, 1024.0f*G.rPY );

		// add monster shadow
		CCSprite monsterShadowSprite = 
				CCSprite.sprite(Tool.backimageNameForName( "score/monster_shadow") );
		monsterShadowSprite.setTag(BackGround2SpriteTag.MONSTER_SHADOW_Background2.ordinal());
		// The shadow sits 138 scaled units below the monster centre, and the whole height is also
		// multiplied by the monster scale.
		monsterShadowSprite.setPosition( 384.0f*G.rPX,
				(m_nMonsterY-138.0f*G.rPY)*m_levelInfo.rMonsterScale );
		monsterShadowSprite.setScale(m_levelInfo.rMonsterScale);
		addChild(monsterShadowSprite, BackGround2SpriteTag.MONSTER_SHADOW_Background2.ordinal());
		
		// add mask monster
		maskMonsterSprite = 
				CCSprite.sprite(Tool.backimageNameForName( "monster/monster01_mask" ));
		maskMonsterSprite.setTag(BackGround2SpriteTag.FLAG_ANI_Background2.ordinal());
		// Same position and scale as the monster; dispMonster hides it during the throw animation
		// and initGame shows it again.
		maskMonsterSprite.setPosition(384.0f*G.rPX, m_nMonsterY*m_levelInfo.rMonsterScale);
		maskMonsterSprite.setScale(m_levelInfo.rMonsterScale*G.rX);
		addChild(maskMonsterSprite, BackGround2SpriteTag.MASK_MONSTER_Background2.ordinal());
		
    	// level label
		CCLabel levelLabel = CCLabel.makeLabel("Level:3", "score/fawn.ttf", 18);
		levelLabel.setScaleX(G.rX); levelLabel.setScaleY(G.rY);
		levelLabel.setColor(new ccColor3B(255,255,255));				
    	levelLabel.setPosition(100.0f*G.rPX - 20.0f*G.rPX, 989.0f*G.rPY);
		addChild(levelLabel, BackGround2SpriteTag.LEVEL_LABEL_Background2.ordinal());
		
		// wind value
    	windValue =
    			CCLabel.makeLabel("Level:1", "score/fawn.ttf", 15); 
		windValue.setScaleX(G.rX); windValue.setScaleY(G.rY);
		addChild(windValue, BackGround2SpriteTag.WIND_VALUE_Background2.ordinal());
    	windValue.setPosition(384.0f*G.rPX, 593.0f*G.rPY);
	
        CCLabel menuLabel = CCLabel.makeLabel("Menu", "score/fawn.ttf", 18);
        menuLabel.setColor(new ccColor3B(255,255,0));
        	
		// Tapping the label calls onMenu by its name, so that method must stay public with this
		// name.
		CCMenuItemLabel btnMenu = 
				CCMenuItemLabel.item(menuLabel,this,"onMenu");
		btnMenu.setScaleX(G.rX); btnMenu.setScaleY(G.rY);
    	btnMenu.setPosition(725.0f*G.rPX - 20.0f*G.rX , 989.0f*G.rPY);
    	
    	CCMenu menu = CCMenu.menu(btnMenu);
    	menu.setPosition(0, 0);
    	addChild(menu, BackGround2SpriteTag.MENU_Background2.ordinal());
    	
    	// best label
		bestValue = 
				CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		bestValue.setScaleX(G.rX); bestValue.setScaleY(G.rY);
		addChild(bestValue, BackGround2SpriteTag.BESTVALUE_Background2.ordinal());
    	bestValue.setPosition(280.0f*G.rPX - 20.0f*G.rX, 989.0f*G.rPY);
    	bestValue.setString(String.format("Best %d", m_nBest));
    	bestValue.setColor(new ccColor3B(255,255,0));
		
		// score label
		 scoreValue =
 	    			CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		scoreValue.setScaleX(G.rX); scoreValue.setScaleY(G.rY);
		addChild(scoreValue, BackGround2SpriteTag.SCOREVALUE_Background2.ordinal());
		scoreValue.setPosition(570.0f*G.rPX - 20.0f*G.rX , 989.0f*G.rPY);
		scoreValue.setString(String.format("Score %d", m_nScore));
		// Resting spots of the two labels, used as targets by the fly-in animations in updateScore
		// and updateBest.
		m_bestPt = bestValue.getPosition();
		m_scorePt = scoreValue.getPosition();
		
		// timer label
		m_rTime = 0.0f;
		timerValue =
		    			CCLabel.makeLabel("1.12", "score/fawn.ttf", 14);
		timerValue.setScaleX(G.rX); timerValue.setScaleY(G.rY);
		addChild(timerValue, BackGround2SpriteTag.TIMER_Background2.ordinal());
		timerValue.setColor(new ccColor3B(0,0,0));				
		timerValue.setPosition(395.0f*G.rPX, 985.0f*G.rPY);
		timerValue.setString(String.format("%.1f", m_rTime));
	
		// The monster is first built by dispMonster inside the initGame call below, which checks
		// this flag.
		m_fInitMonsterLoad = false;
		m_nStraightTimes = 0;
    	
		// Initialise Physics
    	m_pContactListener = new MyListener();
    	G.world.setContactListener(m_pContactListener);
    	G.world.setContinuousPhysics(true);
    	     	
    	// add ground boundaries
    	addBoundaryPhysics();

    	// Static edges are made once per layer and survive rounds, because deleteThrowObj removes
    	// only bodies tagged as the thrown object.
    	setMonsterBoxBoundaries();
    	initGame();
    }

    /**
     * Stops every scheduled selector; onMenu calls it before changing scenes.
     */
    public void releaseLoad()
    {
	  	unscheduleAllSelectors();	
    }
    
    /**
     * Resets everything for a new throw. Every per-round selector is unscheduled first, so the
     * schedule calls below and in setFanV and dispTimer never stack a second copy.
     */
    public void initGame()
    {
		unschedule("fanAction");
		unschedule("timerAction");
		unschedule("moveAction");
		unschedule("bonusAction");
		unschedule("update");
		
		// Clears the outcome flags so moveAction starts from an undecided round.
		G.g_fThrowSuccess = false;
		G.g_fOtherBottomContact = false;
		
		setFanDir();
		setFanV();
    	
		// Removes the previous round's dynamic body before addThrowObjectPhysics can create a new
		// one.
		deleteThrowObj();
		
		dispTimer();
		dispMonster();
		
		// Must follow setFanDir; the sign scales the sideways gravity in addThrowObjectPhysics.
		m_nDirection = m_nFanDir==Def.FanDir.FAN_DIR_LEFT?-1:1;
		
		G.g_Tracker.SetWindSpeed(m_nDirection, m_rFan_A);

		m_fTouchDown = false;	    	 
		m_fUpFrame = false;
		m_fEngineState = false;
		m_nMonsterIdx = 0;
	 	m_nObjIdx = 0;
    	m_nFrameNum = 0;
    	m_nStopFrame = 0;
    	m_nBoxFrame = 0;
    	// The shared track centre is cleared so the first scripted frame does not start from the
    	// last flight's point.
    	G.m_nCenterX      = 0;
        G.m_nCenterY      = 0;    	
        m_rScale = G.g_Tracker.GetInitScale();

        G.g_fBottomContact = false;
        G.g_fMonsterContact = false;
        
        maskMonsterSprite.setVisible(true);

        // Drops any leftover bonus and the old object sprite; a fresh object is made at the start
        // position with the current scale.
        removeChild(bonusSprite, true);
		removeChild(throwSprite, true);
		
		// add throw obj
		throwSprite = RM.returnObjSprite(Def.ThrowObj.TORCH_OBJ_TYPE.ordinal());
		throwSprite.setTag(BackGround2SpriteTag.STONE_ANI_Background2.ordinal());
		throwSprite.setPosition(m_rInitObjX, m_rInitObjY);
		throwSprite.setScale( m_rScale );
		addChild(throwSprite, BackGround2SpriteTag.STONE_ANI_Background2.ordinal());
		
		// Turns the direction arrow upright again and returns it to its resting spot and z-order
		// after a flight.
		CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
		arrowSprite.runAction(actionTo);
		this.reorderChild(arrowSprite, BackGround2SpriteTag.ARROW_DIRECTION_Background2.ordinal());
		arrowSprite.setPosition( m_arrowPt );
		
		// Unlocks touch input for the next throw.
		m_fMove = false;
    	m_fTouchDown = false;
    }
   
   
    /**
     * Draws 0 or 1; a match with FAN_DIR_LEFT's ordinal picks left and turns the wind arrow to 0
     * degrees, anything else picks right and turns it to -180.
     */
    public void setFanDir()
    {
    	int nTemp = mRandom.nextInt(2);
    	if(nTemp==Def.FanDir.FAN_DIR_LEFT.ordinal())
    	{
    		m_nFanDir = Def.FanDir.FAN_DIR_LEFT;
    		CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 0);
    		windArrow.runAction(actionTo);
    	}
    	else 
    	{
    		m_nFanDir = Def.FanDir.FAN_DIR_RIGHT;
    		CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -180);
    		windArrow.runAction(actionTo);
    	}
    }
    
    /**
     * Builds the speed from a whole part of 0 to 5 plus hundredths of 0 to 99, so 3 and 47 give
     * 3.47 and the full range is 0.00 to 5.99.
     */
    public void setFanV()
    {
        int nTempInt = mRandom.nextInt(6);
        int	nFloat = mRandom.nextInt(100);
        float rTemp = nFloat/100.0f;
        m_rFan_A = nTempInt + rTemp;
        // A draw of exactly 0.00 becomes 0.01, so the wind speed is never zero.
        m_rFan_A = m_rFan_A < 0.01f ? 0.01f : m_rFan_A;
        dispWindValue();
    	 // Scrolls the clouds every 0.05 seconds for the whole round; initGame unschedules it
    	 // before the next call here.
    	 this.schedule("fanAction", 0.05f);
    }
    
    /**
     * Moves the three clouds with the wind and moves a cloud that has left the screen to the far
     * side of its neighbour. Only one cloud is moved across per tick because of the else-if chain.
     */
    public void fanAction(float dt)
    {
        final float  rSkyA    = 2.5f * m_rFan_A;
        final int nR      = -1;
        final int nStep   = 0;
		int nOverwriteStep = 0;
		
		int nSkyWidth = (int) (skySprite1.getContentSize().width*G.rX);
		// Speed in whole units per tick: 2.5 times the wind, rounded. Example: wind 3.47 gives
		// 8.675, rounded to 9 units every 0.05 seconds.
		float rSkyV = Math.round(rSkyA);
		
		CGPoint pt1 = skySprite1.getPosition();  
		CGPoint pt2 = skySprite2.getPosition();
		CGPoint pt3 = skySprite3.getPosition();  
		// Right edge of the screen, past which a right-moving cloud counts as gone.
		int nCompareWidth = (int) (768.0f*G.rPX);

		if(m_nFanDir == Def.FanDir.FAN_DIR_LEFT) {
            // A top-left anchored cloud at or left of -width has fully left the screen on the
            // left.
            if(pt1.x <= nR * nSkyWidth + nStep ||
		              pt2.x <= nR * nSkyWidth + nStep ||
		              pt3.x <= nR * nSkyWidth + nStep) {
				if(pt1.x <= nR * nSkyWidth + nStep) {
					// The cloud goes right after the one trailing it in the ring 1, 2, 3, and the
					// z-orders rotate so the moved cloud draws on top; e.g. with width 768 and
					// cloud 3 at 700, cloud 1 moves to 1468.
					pt1.x = pt3.x + nSkyWidth - nOverwriteStep;
					skySprite1.setPosition(pt1);
					this.reorderChild(skySprite1, BackGround2SpriteTag.SKY_ANI3_Background2.ordinal());
					this.reorderChild(skySprite2, BackGround2SpriteTag.SKY_ANI1_Background2.ordinal());
					this.reorderChild(skySprite3, BackGround2SpriteTag.SKY_ANI2_Background2.ordinal());
			    }else if(pt2.x <= nR * nSkyWidth + nStep) {
				    	pt2.x = pt1.x + nSkyWidth - nOverwriteStep;
			    	skySprite2.setPosition(pt2);
			    	this.reorderChild(skySprite1, BackGround2SpriteTag.SKY_ANI2_Background2.ordinal());
			    	this.reorderChild(skySprite2, BackGround2SpriteTag.SKY_ANI3_Background2.ordinal());
			    	this.reorderChild(skySprite3, BackGround2SpriteTag.SKY_ANI1_Background2.ordinal());
			    }else{
				    	pt3.x = pt2.x + nSkyWidth - nOverwriteStep;
				    skySprite3.setPosition(pt3);
				    this.reorderChild(skySprite1, BackGround2SpriteTag.SKY_ANI1_Background2.ordinal());
				    this.reorderChild(skySprite2, BackGround2SpriteTag.SKY_ANI2_Background2.ordinal());
				    this.reorderChild(skySprite3, BackGround2SpriteTag.SKY_ANI3_Background2.ordinal());
			    }
		    skySprite1.setPosition(pt1);
		    skySprite2.setPosition(pt2);
		    skySprite3.setPosition(pt3);
		}

            // The leftward step is applied after any move across, to the already adjusted points.
            pt1.x += (rSkyV * nR);
            pt2.x += (rSkyV * nR);
            pt3.x += (rSkyV * nR);
		}
		else
		{
			if(pt1.x >= nCompareWidth + nStep ||
		              pt2.x >= nCompareWidth + nStep ||
		              pt3.x >= nCompareWidth + nStep)
			{
				// Moving right, the cloud goes one width left of its neighbour, following the ring
				// in the opposite order.
				if(pt1.x >= nCompareWidth + nStep) {
					pt1.x = pt2.x - nSkyWidth + nOverwriteStep;
					skySprite1.setPosition(pt1);
					this.reorderChild(skySprite1, BackGround2SpriteTag.SKY_ANI1_Background2.ordinal());
					this.reorderChild(skySprite2, BackGround2SpriteTag.SKY_ANI2_Background2.ordinal());
					this.reorderChild(skySprite3, BackGround2SpriteTag.SKY_ANI3_Background2.ordinal());
			    }else if(pt2.x >= nCompareWidth + nStep) {
				    	pt2.x = pt3.x - nSkyWidth + nOverwriteStep;
				    	skySprite2.setPosition(pt2);
				    	this.reorderChild(skySprite1, BackGround2SpriteTag.SKY_ANI3_Background2.ordinal());
				    	this.reorderChild(skySprite2, BackGround2SpriteTag.SKY_ANI1_Background2.ordinal());
				    	this.reorderChild(skySprite3, BackGround2SpriteTag.SKY_ANI2_Background2.ordinal());
			    }else{
				    	pt3.x = pt1.x - nSkyWidth + nOverwriteStep;
				    	skySprite3.setPosition(pt3);
				    	this.reorderChild(skySprite1, BackGround2SpriteTag.SKY_ANI2_Background2.ordinal());
				    	this.reorderChild(skySprite2, BackGround2SpriteTag.SKY_ANI3_Background2.ordinal());
				    	this.reorderChild(skySprite3, BackGround2SpriteTag.SKY_ANI1_Background2.ordinal());
			    }
			    skySprite1.setPosition(pt1);
			    skySprite2.setPosition(pt2);
			    skySprite3.setPosition(pt3);
		}
		
			pt1.x += rSkyV;
			pt2.x += rSkyV;
			pt3.x += rSkyV;
    }
		
		// Writes the stepped points back; the earlier setPosition calls only placed a cloud that
		// moved across.
		skySprite1.setPosition(pt1);
		skySprite2.setPosition(pt2);
		skySprite3.setPosition(pt3);
	}
    
    /**
     * Shows the wind speed with two decimals, e.g. 3.47.
     */
    public void dispWindValue()
    {
    	String windText = String.format("%.2f", m_rFan_A);
		windValue.setString( windText );
    }
    
    /**
     * Puts the direction arrow on a circle around the start point along the throw angle and turns
     * it to match.
     */
    public void dispArrow()
    {
		// Radius is the vertical gap from the object's start to the arrow's current y, so it is
		// read before the arrow moves.
		int nValue = (int)(arrowSprite.getPosition().y-m_rInitObjY);
		int x, y;
        {
        	// Degrees from radians, cut to an integer; pi/3 gives 60.
        	int nAlpha = (int) (m_rAlpha / G.PI * 180.0f);
		    if(m_rAlpha>=0.0f)
		    {
		    	// x is measured from half the screen width and y rises from the start height.
		    	// Example: radius 100 at 60 degrees gives x = centre + 50 and y = start + 86.
		    	x = (int) (nValue*Math.cos(m_rAlpha)+G.rwidth/2.0f);
			    y = (int) (m_rInitObjY + nValue*Math.sin(m_rAlpha));
			    
		   	    // Rotates to 90 minus the angle, so 60 degrees turns the arrow 30 degrees; cocos2d
		   	    // rotations run clockwise.
		   	    CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, 90-nAlpha);
    			arrowSprite.runAction(actionTo);
		    }
		    else
		    {
        		x = (int) (-nValue*Math.cos(m_rAlpha)+G.rwidth);
        		y = (int) (m_rInitObjY + nValue*Math.sin(m_rAlpha));
    
            	CCAction actionTo = CCRotateTo.action(Def.FAN_ANIMATION_INTERVAL, -(nAlpha-90));
    			arrowSprite.runAction(actionTo);        		
  		    }
        }
		arrowSprite.setPosition( x, y);        	
    }
    
    /**
     * Restarts the round clock at zero, ticking every 0.1 seconds.
     */
    public void dispTimer()
    {
		m_rTime = 0.0f;
		this.schedule("timerAction", 0.1f);	
    }
    
    public void timerAction(float time)
    {
        // Caps one tick at 0.1 seconds so a stalled frame adds at most one tick's worth.
        float	rdt	= time > 0.1f ? 0.1f : time;

    	m_rTime += rdt;
    	// Once Def.MAX_TIMER is reached the clock is held at 4.0.
    	if(m_rTime >= Def.MAX_TIMER)
    		m_rTime = 4.0f;
    	
   	 	timerValue.setString(String.format("%.1f", m_rTime));
    }
    
    /**
     * Three cases: after a hit the monster is rebuilt with the throw animation; in any later round
     * without a hit only its z-order is restored, undoing the flight swap; on first use the idle
     * monster is built.
     */
    public void dispMonster()
    {
    	
    	String strMonsterName;
		if(G.g_fThrowSuccess)
		{
			strMonsterName = String.format("monster/monster01_throw_000" );
			// The thrown object is hidden while the monster plays its throw.
			throwSprite.setVisible(false);
		}
    	else
    	{
    		if(m_fInitMonsterLoad)
    		{
    			this.reorderChild(monsterSprite, BackGround2SpriteTag.MONSTER_ANI_Background2.ordinal());
    			return;
    		}
    		else 
    		{
    			strMonsterName = String.format("monster/monster01_normal_000");
    			m_fInitMonsterLoad = true;
    		}
    	}
    	
    	// Both monster tick selectors stop before the old sprite is removed, so none runs against
    	// a replaced sprite.
    	m_nMonsterIdx = 0;
        this.unschedule("monsterNormalAction");
        this.unschedule("monsterSpecialAction");
   	
        this.removeChild(monsterSprite, true);

        monsterSprite =
        		CCSprite.sprite(Tool.backimageNameForName( strMonsterName) );
        monsterSprite.setTag(BackGround2SpriteTag.MONSTER_ANI_Background2.ordinal());
        monsterSprite.setPosition( 384.0f*G.rPX, m_nMonsterY*m_levelInfo.rMonsterScale );
        monsterSprite.setScale(m_levelInfo.rMonsterScale*G.rX);
        this.addChild(monsterSprite, BackGround2SpriteTag.MONSTER_ANI_Background2.ordinal());
		
		// run animation
		if(G.g_fThrowSuccess)
		{
			monsterSprite.stopAction(CCRepeatForever.action(monNorAni));
			// The throw animation runs once; monsterSpecialAction measures its length and starts
			// the next round.
			monsterSprite.runAction(monSpAni);
			this.schedule("monsterSpecialAction", 0.1f);
			maskMonsterSprite.setVisible(false);
		}
		else 
		{
			monsterSprite.runAction(CCRepeatForever.action(monNorAni));
		}
    }

    /**
     * Counts 0.1-second ticks. On the eighth, about when the eight-frame throw animation ends, it
     * clears the monster flag so dispMonster rebuilds the idle monster, then calls initGame.
     */
    public void monsterSpecialAction(float time)
    {
    	m_nMonsterIdx++;
    	if(m_nMonsterIdx==8)
    	{
    		m_fInitMonsterLoad = false;
        	unschedule("monsterSpecialAction");
           	initGame();
    	}
    	else
    		m_nMonsterIdx %= 8;
    }
    
    /**
     * Angle from the object's current position to the release point. A release at or below the
     * object returns false, so only upward throws go ahead. Example: object at (384, 200) and
     * release at (484, 300) give atan2(100, 100) = pi/4.
     */
    public boolean calcAlpha()
    {
    	float rw = m_endPt.x - throwSprite.getPosition().x;   
    	float rh = m_endPt.y - throwSprite.getPosition().y;
    	
    	if(rh<=0.0f)
    		return false;
    	
        m_rAlpha = (float) Math.atan2(rh, rw);
        
    	return true;
    }
    
   	/**
   	 * Runs at Def.BALL_ANIMATION_INTERVAL from a release until the round settles: first a scripted
   	 * rise, then only a wait for an outcome while update drives the physics.
   	 */
   	public void moveAction(float time)
    {
		if(time > Def.BALL_ANIMATION_INTERVAL) time = Def.BALL_ANIMATION_INTERVAL;
    
		// An outcome is reached by floor contact, a hit, or monster contact after at least 100
		// physics steps.
		if(G.g_fBottomContact || G.g_fThrowSuccess || (m_nBoxFrame>=100&&G.g_fMonsterContact) )
		{
			m_nStopFrame++;
			// Floor contact and hits wait STOP_FRAME_NUM ticks of this selector before settling;
			// late monster contact settles at once.
			if( m_nStopFrame == Track.STOP_FRAME_NUM || (m_nBoxFrame>=100&&G.g_fMonsterContact) )
		    {
				// Old values are kept so the score and best animations run only when something
				// changed.
				int nScoreChange = m_nScore;
				int nBestChange = m_nBest;
				
				if(G.g_fThrowSuccess)
				{
					calcScore();
					checkMonsterSuccessSound();
				}
				else
				{
					// A miss clears score and streak; updateScore then shows the drop to 0 when
					// there were points.
					checkMonsterFailSound();
					m_nScore = 0;
					m_nStraightTimes = 0;
				}
				// The bonus is graded before initGame can run on a miss, since initGame resets the
				// clock and removes the bonus sprite.
				checkBonus();
				
				unschedule("moveAction");
				unschedule("update");
				
				// A hit waits for the monster's throw animation, which calls initGame itself; a
				// miss starts the next round now.
				if(G.g_fThrowSuccess) dispMonster();
				else   initGame();

				if(m_nScore!=nScoreChange) {
					updateScore();
				}
				if(m_nBest!=nBestChange) {
					updateBest();
				}
			}
		}
		else
		{
			// Scripted rise, before any body exists.
			if(m_fMove && !m_fUpFrame)
			{
				m_nFrameNum++;
				// At frame UP_FRAME_NUM the rise ends and the object becomes a physics body; that
				// frame neither moves nor shrinks the sprite.
				if(m_nFrameNum == Track.UP_FRAME_NUM) 
				{
					m_fUpFrame = true;
					addThrowObjectPhysics();
				}
				else
				{
					calcObjIdx();
					G.g_Tracker.GetTrack(m_nFrameNum, G.m_nCenterX, G.m_nCenterY );
					// Shrinks evenly over the rise. Example: initial scale 1.0, top scale 0.5 and
					// UP_FRAME_NUM 10 take 0.05 per frame.
					m_rScale -= ((G.g_Tracker.GetInitScale()-G.g_Tracker.GetTopScale())/Track.UP_FRAME_NUM);
					
					// The sprite is redrawn only while the frame is within the tracker's real
					// frame count.
					if(m_nFrameNum <  G.g_Tracker.GetRealFrameNum()) {
						calcBallInfo();
					}
                }
            }
        }
    }

 	/**
 	 * Moves the spin frame on every third flight frame and wraps to 0 at IPHONE_ROUND_LIMIT;
 	 * frames 3, 6 and 9 step the index from 0 to 1, 2 and 3.
 	 */
 	public void calcObjIdx()
    {
		final int	nRoundLimit = Track.IPHONE_ROUND_LIMIT;
		
        if( (m_nFrameNum % 3) == 0) m_nObjIdx++;
		if( m_nObjIdx == nRoundLimit ) m_nObjIdx = 0;
	}

	public void playEffectSound(int nState)
    {
	}

	/**
	 * Swaps the object sprite for the current spin frame and places it at the shared centre, whose
	 * y is measured down from the top.
	 */
	public void calcBallInfo()
    {
    	removeChild(throwSprite, true);
        setBall(m_nObjIdx);

		// With the rise over and a successful track, the object goes below the monster's z and the
		// arrow above both, so the monster is drawn in front.
		if(m_fUpFrame && G.g_Tracker.GetSuccess())
		{
			addChild(throwSprite, BackGround2SpriteTag.MONSTER_ANI_Background2.ordinal());
			this.reorderChild(monsterSprite, BackGround2SpriteTag.STONE_ANI_Background2.ordinal());// top
			this.reorderChild(arrowSprite, BackGround2SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background2.ordinal());
		}
        else
			addChild(throwSprite, BackGround2SpriteTag.STONE_ANI_Background2.ordinal());

        // Fresh sprites come at their own scale, so the flight scale is applied after each swap.
        throwSprite.setScaleX(m_rScale);
        throwSprite.setScaleY(m_rScale);
    
        if(m_nObjIdx < 0) m_nObjIdx = 0;
        
        throwSprite.setPosition( G.m_nCenterX, 1024.0f*G.rPY-G.m_nCenterY);

	}
	
	/**
	 * Points grow with the wind: up to 4 gives 1, up to 6.5 gives 2, otherwise 3. Example: 3.47
	 * adds 1 and 4.25 adds 2. Best follows the score when it ties or passes it.
	 */
	public void calcScore()
    {
    	if(m_rFan_A <= 4) m_nScore++;
    	else if(m_rFan_A <= 6.5) m_nScore += 2;
    	else m_nScore += 3;
    	m_nBest = m_nScore>=m_nBest?m_nScore:m_nBest;
    	m_nStraightTimes++;
    }

	/**
	 * Negative indexes are taken as 0; the sprite comes from RM for the current throw state and
	 * spin frame.
	 */
	public void	 setBall(int nIdx)
    {
    	if(nIdx<0) nIdx=0;
		throwSprite = RM.returnAniObjSprite(G.g_nThrowState.ordinal(), nIdx);
		throwSprite.setVisible(true);
	}
    
	/**
	 * Flies a temporary label from the lower right to the score label: scale up over 0.2 s, move
	 * over 1.0 s, scale back over 0.2 s, 1.4 s in all.
	 */
	public void updateScore()
    {    
        String	score = String.format("Score %d",m_nScore);
		CCLabel	scoreTempLabel =
		    			CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		addChild(scoreTempLabel, BackGround2SpriteTag.SCOREVALUE_Background2.ordinal());
		scoreTempLabel.setColor(new ccColor3B(255,255,255));
		scoreTempLabel.setString( score );
		scoreTempLabel.setPosition(700.0f*G.rPX , 250.0f*G.rPY);

        // action
    	CCFiniteTimeAction actionScale = CCScaleTo.action(0.2f, 2.0f);
    	CCFiniteTimeAction  actionScale2 = CCScaleTo.action(0.2f, 1.0f);       
    	CCFiniteTimeAction actionMove = CCMoveTo.action(1.0f, m_scorePt);       
    	scoreTempLabel.runAction(CCSequence.actions(actionScale, actionMove, actionScale2));

    	// The layer's own 1.4-second delay matches that sequence, then onScoreLabel removes the
    	// temporary label and updates the real one, which keeps its old text until then.
    	runAction(CCSequence.actions(CCDelayTime.action(1.4f), 
    							CCCallFuncND.action(this, "onScoreLabel", scoreTempLabel)));     	
    }
	
	/**
	 * Called by name with the temporary label passed as the data argument.
	 */
	public void onScoreLabel(Object sender ,Object node)
	{
		CCLabel label = (CCLabel) node;
		removeChild(label, true);
		scoreValue.setString(String.format("Score %d", m_nScore));
	}
 
	/**
	 * Same 1.4-second fly-in as updateScore, starting at the lower left and ending on the best
	 * label.
	 */
	public void	updateBest()
    {
        String bestScore = String.format("Best %d",m_nBest);
		CCLabel bestTempLabel =
	    			CCLabel.makeLabel("1.12", "score/fawn.ttf", 18);
		addChild(bestTempLabel, BackGround2SpriteTag.BESTVALUE_Background2.ordinal());
		bestTempLabel.setColor(new ccColor3B(255,255,0));
		bestTempLabel.setString( bestScore );
		bestTempLabel.setPosition(150.0f*G.rPX , 250.0f*G.rPY);
	
		// action
    	CCFiniteTimeAction actionScale = CCScaleTo.action(0.2f, 2.0f);
    	CCFiniteTimeAction  actionScale2 = CCScaleTo.action(0.2f, 1.0f);       
    	CCFiniteTimeAction actionMove = CCMoveTo.action(1.0f, m_bestPt);       
    	bestTempLabel.runAction(CCSequence.actions(actionScale, actionMove, actionScale2));

    	runAction(CCSequence.actions(CCDelayTime.action(1.4f), 
				CCCallFuncND.action(this, "onBestLabel", bestTempLabel)));     		
    }
    
	/**
	 * Called by name after the fly-in; removes the temporary label and refreshes the best label.
	 */
	public void onBestLabel(Object sender ,Object node)
	{
		CCLabel label = (CCLabel) node;
        removeChild(label, true);
        bestValue.setString(String.format("Best %d", m_nBest));
	}
 
    // show a bonus sprite depending on how fast the throw was made
    public void checkBonus()
    {
        // Under 1.0 s gives THREE_BONUS_TYPE, up to 1.5 s TWO, under 2.0 s ONE, otherwise none.
        // Example: a release at 1.2 s picks TWO_BONUS_TYPE.
        Def.BonusType nBonusType;
        if(m_rTime<1.0)
        {
            nBonusType = Def.BonusType.THREE_BONUS_TYPE;
        }
        else if(m_rTime<=1.5f)
        {
            nBonusType = Def.BonusType.TWO_BONUS_TYPE;
        }
        else if(m_rTime<2.0)
        {
            nBonusType = Def.BonusType.ONE_BONUS_TYPE;
        }
        else nBonusType = Def.BonusType.NON_BONUS_TYPE;
        
        if(nBonusType!=Def.BonusType.NON_BONUS_TYPE)
        {
    		removeChild(bonusSprite, true);

            // The image name uses the bonus type's ordinal.
            String strBonusName = String.format("score/bonus0%d", nBonusType.ordinal());
			bonusSprite = 
					CCSprite.sprite(Tool.backimageNameForName(strBonusName));
	        bonusSprite.setTag(BackGround2SpriteTag.BONUS_Background2.ordinal());
	        bonusSprite.setPosition( 384.0f*G.rPX, 450*G.rPY );
	                
	        addChild(bonusSprite, BackGround2SpriteTag.BONUS_Background2.ordinal());
	        // Animates the bonus until initGame unschedules it and removes the sprite.
	        this.schedule("bonusAction", 0.03f);    
        }
    }
    
    public void checkMonsterSuccessSound()
    {
    }
   
	public void checkMonsterFailSound()
    { 
    }
    
	/**
	 * Every 0.03 seconds the bonus rises 7 units and shrinks to 97 percent; after 10 ticks it is
	 * 70 units higher at about 0.74 of its size.
	 */
	public void bonusAction(float time)
    {
    	CGPoint bonusPt = bonusSprite.getPosition();
    	bonusPt.y +=7.0f;
    	bonusSprite.setScaleX(bonusSprite.getScaleX()*0.97f);
    	bonusSprite.setScaleY(bonusSprite.getScaleY()*0.97f);
   	 	bonusSprite.setPosition(bonusPt);
    }
    
    /**
     * Converts the Android touch to GL coordinates, with y up, and arms a throw only when the
     * press starts inside the object's start area.
     */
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
     * Launches a throw from an armed press released somewhere else, as long as the drag points
     * upward and the tracker accepts the angle.
     */
    @Override
    public boolean ccTouchesEnded(MotionEvent event) {
    	CGPoint touchPoint = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(event.getX(), event.getY()));
    	if(m_fTouchDown) {
    		// Releases are ignored while a throw is already in flight.
    		if(!m_fMove) {
    			m_endPt = touchPoint;

    			// A tap without a drag throws nothing and disarms the touch.
    			if(CGPoint.equalToPoint(m_startPt,m_endPt)) {
    				m_fMove = false;
    				m_fTouchDown = false;
    				return true;
    			}
    			// A downward or level drag disarms the press without throwing.
    			boolean fSuccess = calcAlpha();
    			if(!fSuccess) {
    				m_fTouchDown = false;
    				return false;
    			}
    			// The tracker can refuse an angle; a 0 result also disarms.
    			if(G.g_Tracker.SetThrowAngle(m_rAlpha)==0)
                {
    				m_fTouchDown = false;
    				return false;
                }
                // Locks input and freezes the clock at the release time that checkBonus grades.
                m_fMove = true;
    			this.unschedule("timerAction");
    			dispArrow();
    			// From here moveAction drives the rest of the round.
    			this.schedule("moveAction", Def.BALL_ANIMATION_INTERVAL);
    			return true;
    		}
    	}    	
    	return false;
    }

    /**
     * Saves score and best back to level slot 1, writes history, stops all selectors and fades to
     * the menu over 0.3 seconds; onExit then clears the shared world.
     */
    public void onMenu()
    {
        G.g_pLevelInfo[1].nScore = m_nScore;
        G.g_pLevelInfo[1].nBestScore = m_nBest;
        G.saveHistory();        
    	releaseLoad();

        CCScene scene = CCScene.node();

        scene.addChild(new MenuScene(), 1);
        CCDirector.sharedDirector().replaceScene(CCFadeTransition.transition(0.3f,scene));  
  	}
    
    /**
     * Destroys only bodies tagged as the thrown object and skips bodies without user data, so the
     * boundary edges stay for the next round.
     */
    public void deleteThrowObj()
    {
        Iterator<Body> allbody = G.world.getBodies();
        while(allbody.hasNext())
        {
        	Body b = allbody.next();
        	if(b.getUserData()==null) continue;
    	
    		SI myActor = (SI)b.getUserData();
            if(myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG)
    	 		G.world.destroyBody(b);
      	}   	
    }
    
    /**
     * Builds static edges in world units (screen units divided by PTM_RATIO): a left floor at y
     * 267 ending at x 90, a right floor at y 240 starting at x 106, and a post between x 90 and
     * 106 that reaches y 389. The floors carry BOTTOM_GROUND_TAG and the three post sides carry
     * OTHER_BOTTOM_GROUND_TAG.
     */
    public void addBoundaryPhysics()
    {  
        BodyDef groundBodyDef1 = new BodyDef();  
        groundBodyDef1.type = BodyDef.BodyType.StaticBody;
        groundBodyDef1.position.set(0.0F, 0.0F);

        SI info = new SI();
    	info.initSpriteInfo(Def.PhysicsTag.BOTTOM_GROUND_TAG);

        Body groundBody1 = G.world.createBody(groundBodyDef1);
        groundBody1.setUserData(info);
     
        PolygonShape groundBox = new PolygonShape();
        Vector2[] vert_0 = new Vector2[2];
        // The outer floor ends lie 5000 unscaled units out, far past the screen on either side.
        vert_0[0]= new Vector2((-5000.0f)/G.PTM_RATIO,(WORLD_INIT_Y_2*G.rPY)/G.PTM_RATIO);
        vert_0[1]= new Vector2((90*G.rPX)/G.PTM_RATIO,(WORLD_INIT_Y_2*G.rPY)/G.PTM_RATIO);
        groundBox.set(vert_0);
        
        groundBody1.createFixture(groundBox, 0.0f);
        
        // bottom ground2
        BodyDef groundBodyDef2 = new BodyDef();  
        groundBodyDef2.type = BodyDef.BodyType.StaticBody;
        groundBodyDef2.position.set(0.0F, 0.0F);

        info = new SI();
    	info.initSpriteInfo(Def.PhysicsTag.BOTTOM_GROUND_TAG);

        Body groundBody2 = G.world.createBody(groundBodyDef2);
        groundBody2.setUserData(info);
     
        PolygonShape groundBox2 = new PolygonShape();
        Vector2[] vert_1 = new Vector2[2];
        vert_1[0]= new Vector2((106*G.rPX)/G.PTM_RATIO,(240*G.rPY)/G.PTM_RATIO);
        vert_1[1]= new Vector2((5000.0f)/G.PTM_RATIO,(240*G.rPY)/G.PTM_RATIO);
        groundBox2.set(vert_1);
        
        groundBody2.createFixture(groundBox2, 0.0f);

        // middle
        BodyDef groundBodyDef3 = new BodyDef();  
        groundBodyDef3.type = BodyDef.BodyType.StaticBody;
        groundBodyDef3.position.set(0.0F, 0.0F);

        info = new SI();
    	info.initSpriteInfo(Def.PhysicsTag.OTHER_BOTTOM_GROUND_TAG);

        Body groundBody3 = G.world.createBody(groundBodyDef3);
        groundBody3.setUserData(info);
     
        PolygonShape groundBox3 = new PolygonShape();
        Vector2[] vert_2 = new Vector2[2];
        // Right side of the post, from the right floor up to its top.
        vert_2[0]= new Vector2((106*G.rPX)/G.PTM_RATIO,(240*G.rPY)/G.PTM_RATIO);
        vert_2[1]= new Vector2((106*G.rPX)/G.PTM_RATIO,(389*G.rPY)/G.PTM_RATIO);
        groundBox3.set(vert_2);
        
        groundBody3.createFixture(groundBox3, 0.0f);

        // bottom ground3
        BodyDef groundBodyDef4 = new BodyDef();  
        groundBodyDef4.type = BodyDef.BodyType.StaticBody;
        groundBodyDef4.position.set(0.0F, 0.0F);

        info = new SI();
    	info.initSpriteInfo(Def.PhysicsTag.OTHER_BOTTOM_GROUND_TAG);

        Body groundBody4 = G.world.createBody(groundBodyDef4);
        groundBody4.setUserData(info);
     
        PolygonShape groundBox4 = new PolygonShape();
        Vector2[] vert_3 = new Vector2[2];
        // Top of the post, 16 scaled units wide.
        vert_3[0]= new Vector2((90*G.rPX)/G.PTM_RATIO,(389*G.rPY)/G.PTM_RATIO);
        vert_3[1]= new Vector2((106*G.rPX)/G.PTM_RATIO,(389*G.rPY)/G.PTM_RATIO);
        groundBox4.set(vert_3);
        
        groundBody4.createFixture(groundBox4, 0.0f);

        // bottom ground4
        BodyDef groundBodyDef5 = new BodyDef();  
        groundBodyDef5.type = BodyDef.BodyType.StaticBody;
        groundBodyDef5.position.set(0.0F, 0.0F);

        info = new SI();
    	info.initSpriteInfo(Def.PhysicsTag.OTHER_BOTTOM_GROUND_TAG);

        Body groundBody5 = G.world.createBody(groundBodyDef5);
        groundBody5.setUserData(info);
     
        PolygonShape groundBox5 = new PolygonShape();
        Vector2[] vert_4 = new Vector2[2];
        // Left side of the post, down to the left floor's height, which closes the post's outline.
        vert_4[0]= new Vector2((90*G.rPX)/G.PTM_RATIO,(389*G.rPY)/G.PTM_RATIO);
        vert_4[1]= new Vector2((90*G.rPX)/G.PTM_RATIO,(WORLD_INIT_Y_2*G.rPY)/G.PTM_RATIO);
        groundBox5.set(vert_4);
        
        groundBody5.createFixture(groundBox5, 0.0f);
    }

    /**
     * Adds one static edge per monster box segment, tagged MONSTER_BOX1_TAG plus the index, so
     * PhysicsTag must list its box tags one after another.
     */
    public void setMonsterBoxBoundaries()
    {   
	  	for(int i=0; i< Def.MONSTER_BOXSPT_NUM; i++)
        {   
	          BodyDef groundBodyDef1 = new BodyDef();  
	          groundBodyDef1.type = BodyDef.BodyType.StaticBody;
	          groundBodyDef1.position.set(0.0F, 0.0F);

	          int tag = Def.PhysicsTag.MONSTER_BOX1_TAG.ordinal()+i;
	          SI info = new SI();
	      	  info.initSpriteInfo(Def.PhysicsTag.values()[tag]);

	          Body groundBody1 = G.world.createBody(groundBodyDef1);
	          groundBody1.setUserData(info);
	     
	          // Segment end points come in monster image coordinates and are scaled by the level's
	          // monster scale.
	          CGPoint pt1 = RM.returnPtsOfBox2d(i, true);
	          CGPoint pt2 = RM.returnPtsOfBox2d(i, false);
	          	  
	          pt1 = CGPoint.make( pt1.x*m_levelInfo.rMonsterScale, pt1.y*m_levelInfo.rMonsterScale );
	          pt2 = CGPoint.make( pt2.x*m_levelInfo.rMonsterScale, pt2.y*m_levelInfo.rMonsterScale );
	          
	          float rWidth = RM.returnMonsterWidth()*m_levelInfo.rMonsterScale;  
	          
	          // The origin is the bottom-left corner of a square of side rWidth centred on the
	          // monster.
	          CGPoint originPt = CGPoint.make(384.0f*G.rPX-rWidth/2, m_nMonsterY*m_levelInfo.rMonsterScale-rWidth/2);
	          
	          // Image y runs downward, so it is flipped against rWidth; with rWidth 200, a point
	          // at y 50 lands 150 above the origin.
	          Vector2 vec1 = new Vector2((pt1.x+originPt.x)/G.PTM_RATIO, (originPt.y+(rWidth-pt1.y))/G.PTM_RATIO);
	          Vector2 vec2 = new Vector2((pt2.x+originPt.x)/G.PTM_RATIO, (originPt.y+(rWidth-pt2.y))/G.PTM_RATIO);

	          PolygonShape groundBox = new PolygonShape();
	          Vector2[] ver_0  = { vec1, vec2 };
	          groundBox.set(ver_0);
	          groundBody1.createFixture(groundBox, 0.0f);
        }
    }
    
    /**
     * Turns the object into a dynamic box where the scripted rise ended, sized to its current
     * scale, then sets the wind gravity and starts update.
     */
    public void addThrowObjectPhysics()
    {
        // add dynamic body
        SI info = new SI();
    	info.initSpriteInfo(Def.PhysicsTag.THROWOBJ_TAG);
        CGPoint pt  = throwSprite.getPosition();
    
        // The sprite is rebuilt for the current spin frame and scale at the normal object z.
        removeChild(throwSprite, true);
        setBall(m_nObjIdx);
        addChild(throwSprite, BackGround2SpriteTag.STONE_ANI_Background2.ordinal());

        throwSprite.setScaleX(m_rScale);
        throwSprite.setScaleY(m_rScale);
        
        // add body 
        BodyDef ballBodyDef = new BodyDef();  
        ballBodyDef.type = BodyDef.BodyType.DynamicBody;
        ballBodyDef.position.set(pt.x/G.PTM_RATIO, pt.y/G.PTM_RATIO);

        Body ballBody = G.world.createBody(ballBodyDef);
        ballBody.setUserData(info);
        
        // adds fixture to ballbody
        FixtureDef shapeDef = new FixtureDef();
        PolygonShape shape  = new PolygonShape(); 
        float rWidth         = throwSprite.getContentSize().width * m_rScale;   
        float rHeight        = throwSprite.getContentSize().height * m_rScale;
        // Half-extents are half the scaled sprite size, divided by PTM_RATIO to reach world units.
        shape.setAsBox( rWidth/(2*G.PTM_RATIO), 
                          rHeight/(2*G.PTM_RATIO) );  
        shapeDef.shape        = shape;  
        shapeDef.density      = 1.0f;  
        shapeDef.friction     = 1.0f;
        shapeDef.restitution  = RESTITUTION_2;

        ballBody.createFixture(shapeDef);
        
        Vector2 gravity = new Vector2();
        // Wind acts as sideways gravity: level x gravity times wind speed times direction.
        // Example: 1.0, 3.47 and left give -3.47, with the level's y gravity as is.
        gravity.set(m_levelInfo.xGravityValue*m_rFan_A*m_nDirection, m_levelInfo.yGravityValue);
        G.world.setGravity(gravity);
        
		// update steps the world on the same interval as moveAction.
		this.schedule("update", Def.BALL_ANIMATION_INTERVAL);	
    }
    
    /**
     * Steps the shared world and keeps the object's sprite and fixture in line with its body,
     * removing the wind once anything has been touched.
     */
    public void update(float dt)
    { 
	 	// Capping the step keeps a stalled frame from moving the body further than one interval.
	 	if(dt > Def.BALL_ANIMATION_INTERVAL) dt = Def.BALL_ANIMATION_INTERVAL;
        
		int velocityIterations = 8, positionIterations = 1;
        G.world.step(dt, velocityIterations, positionIterations);
		m_nFrameNum++;
		// Both counters move on every step; m_nBoxFrame drives the late-monster-contact end in
		// moveAction.
		m_nBoxFrame++;

        // The spin continues only while nothing has been touched.
        if(!G.g_fBottomContact && !G.g_fMonsterContact && !G.g_fOtherBottomContact) {
            calcObjIdx();
        }

	    // check contact
        // iterate through bodies and update sprite position
        Iterator<Body> allbody = G.world.getBodies();
        while(allbody.hasNext())
        {
        	Body b = allbody.next();
        	if(b.getUserData()==null) continue;
    	
    		SI myActor = (SI)b.getUserData();
            if(myActor.m_nTag == Def.PhysicsTag.THROWOBJ_TAG)
            {
                // After floor contact the wind is removed and the sprite is held at the left
                // floor's height; continue skips the redraw below, so the sprite stops following
                // the body.
                if(G.g_fBottomContact) {
                    Vector2 gravity = new Vector2();
                    gravity.set(0, m_levelInfo.yGravityValue);
                    G.world.setGravity(gravity);
                    CGPoint pt = throwSprite.getPosition();
                    throwSprite.setPosition( pt.x, WORLD_INIT_Y_2*G.rPY );
                    continue;
                }
                else if(G.g_fMonsterContact || G.g_fOtherBottomContact)
                {
                    // On monster or post contact the sprite follows the body's position and angle,
                    // converted with G.RADIAN and negated for cocos2d's clockwise rotation, and
                    // the wind is removed.
                    throwSprite.setPosition( b.getPosition().x*G.PTM_RATIO,  b.getPosition().y*G.PTM_RATIO);
                    throwSprite.setRotation(-1*G.RADIAN*b.getAngle() );
                    
                    Vector2 gravity = new Vector2();
                    gravity.set(0.0f, m_levelInfo.yGravityValue);
                    G.world.setGravity(gravity);
                }
                else
                {
                    // delete fixture
                    ArrayList<Fixture> fix = b.getFixtureList();
                    for(int i=0; i<fix.size(); i++)
                    {
                        Fixture fixture = fix.get(i);
                        b.destroyFixture(fixture);
                    }
                    
                    // adds fixture to ballbody
                    FixtureDef shapeDef   = new FixtureDef();
                    PolygonShape shape    = new PolygonShape(); 
                    // Shrinks the scale by one thirtieth of the top-to-last gap each physics step
                    // while airborne, so the object keeps getting smaller as it flies toward the
                    // monster, down to the last scale.
                    m_rScale -= ((G.g_Tracker.GetTopScale()-G.g_Tracker.GetLastScale())/30.0f);
                    // Example: top scale 0.6 and last scale 0.3 take 0.01 per step, reaching 0.3
                    // after 30 steps and holding there.
                    if (m_rScale < G.g_Tracker.GetLastScale()) m_rScale = G.g_Tracker.GetLastScale();
                    float rWidth         = throwSprite.getContentSize().width * m_rScale;            
                    float rHeight        = throwSprite.getContentSize().height * m_rScale;  
                	
                    shape.setAsBox( rWidth/(2*G.PTM_RATIO), 
                            rHeight/(2*G.PTM_RATIO) ); 
                    shapeDef.shape        = shape;  
                    shapeDef.density      = 1.0f;  
                    shapeDef.friction     = 1.0f;
                    shapeDef.restitution  = RESTITUTION_2;
                    b.createFixture(shapeDef);
                    // The shape is released once the fixture has been created from it.
                    shape.dispose();
                    
                }
                
                // Redraws the current spin frame at the body's position in screen units, with the
                // monster drawn above the object and the arrow above both.
                removeChild(throwSprite, true);
                setBall(m_nObjIdx);
                throwSprite.setScaleX(m_rScale);
                throwSprite.setScaleY(m_rScale);
                
              	throwSprite.setPosition( b.getPosition().x*G.PTM_RATIO,  b.getPosition().y*G.PTM_RATIO);
                addChild(throwSprite, BackGround2SpriteTag.MONSTER_ANI_Background2.ordinal());
                this.reorderChild(monsterSprite, BackGround2SpriteTag.STONE_ANI_Background2.ordinal());// top
                this.reorderChild(arrowSprite, BackGround2SpriteTag.ARROW_DIRECTION_OVERWIRTE_Background2.ordinal());
            }
        }
    }
}
