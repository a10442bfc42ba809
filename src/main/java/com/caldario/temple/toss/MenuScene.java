/*
 * Builds the level-select screen: a three-tile sky that scrolls left without end behind a
 * background, decorative sprites, eight level buttons laid out around the back03 sprite, and a
 * sound toggle. The constructor frees any level music, builds everything through initLoad and
 * starts the menu music. initLoad must create back03 before calling dispBtnLevels, which places
 * the buttons relative to it, and ends by scheduling skyAction every 0.05 s. Each onSelectLevel_N
 * handler is bound by its selector string in dispBtnLevels; it loads that level's data and music
 * and swaps in that level's layer. onExit tears the layer down and releases unused textures.
 */
package com.caldario.temple.toss;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItemImage;
import org.cocos2d.menus.CCMenuItemToggle;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;
import org.zenvevo.Common.Com;
import org.zenvevo.Common.Def;
import org.zenvevo.Common.G;
import org.zenvevo.Common.RM;
import org.zenvevo.Common.SM;
import org.zenvevo.Common.Tool;

public class MenuScene extends CCLayer {
	// Sky sprites
	CCSprite skySprite1, skySprite2, skySprite3, back03;

	// Level menu
	CCMenu levelMenu;

	String[] classNames = { "CastleLayer", "TorchLayer", "CanLayer",
			"NinjaLayer", "WheelLayer", "ToiletBoxLayer", "HelmetLayer",
			"TennisBallLayer" };

	public MenuScene() {
		// Calls through Com.g_Activity, so the activity must have stored itself there before this
		// layer is constructed.
		Com.g_Activity.showBanner();

		// Free game music
		if (SM.fSound)
			SM.freePartMusic();

		initLoad();

		// Menu music starts only when sound is on and the player exists, and it loops until a
		// level handler or onSound pauses it.
		if (SM.fSound && SM.m_back != null) {
			SM.m_back.start();
			SM.m_back.setVolume(10, 10);
			SM.m_back.setLooping(true);
		}
	}

	/**
	 * Stops the scheduled skyAction and any actions first, so no tick runs against sprites that
	 * are being removed.
	 */
	public void onExit() {
		this.pauseSchedulerAndActions();

		// Children are removed before the cache sweep so their textures are no longer held by this
		// layer when unused textures are dropped.
		removeAllChildren(true);
		CCTextureCache.sharedTextureCache().removeUnusedTextures();
		cleanup();

		super.onExit();
	}

	private void initLoad() {

		// make background skysprite form
		// sky sprite - object 1
		skySprite1 = CCSprite.sprite(Tool
				.backimageNameForName("menu/back_sky01"));
		skySprite1.setTag(MenuSpriteTag.SKY_Menu1.ordinal());
		// Anchor (0,1) makes the position the tile's top-left corner, so y = G.rheight pins every
		// tile's top edge to the top of the screen.
		skySprite1.setAnchorPoint(0, 1);
		skySprite1.setScaleX(G.rX);
		skySprite1.setScaleY(G.rY);
		addChild(skySprite1, MenuSpriteTag.SKY_Menu1.ordinal());

		// sky sprite - object 2
		skySprite2 = CCSprite.sprite(Tool
				.backimageNameForName("menu/back_sky02"));
		skySprite2.setTag(MenuSpriteTag.SKY_Menu2.ordinal());
		skySprite2.setAnchorPoint(0, 1);
		skySprite2.setScaleX(G.rX);
		skySprite2.setScaleY(G.rY);
		addChild(skySprite2, MenuSpriteTag.SKY_Menu2.ordinal());

		// sky sprite - object 3
		skySprite3 = CCSprite.sprite(Tool
				.backimageNameForName("menu/back_sky03"));
		skySprite3.setTag(MenuSpriteTag.SKY_Menu3.ordinal());
		skySprite3.setAnchorPoint(0, 1);
		skySprite3.setScaleX(G.rX);
		skySprite3.setScaleY(G.rY);
		addChild(skySprite3, MenuSpriteTag.SKY_Menu3.ordinal());

		// Only skySprite1's width is measured; all three tiles are assumed to share it, both here
		// and in skyAction.
		float nSkyWidth = skySprite1.getContentSize().width * G.rX; // same
																	// with sky
																	// sprite 2,
																	// sprite 3

		// Set position of sky sprites, overlapping slightly.
		skySprite1.setPosition(-nSkyWidth + 2, G.rheight);
		// With a scaled width of 480 the tiles start at x = -478, 0 and 478, so they cover -478 to
		// 958 and each overlaps the next by 2 pixels, hiding any seam.
		skySprite2.setPosition(0, G.rheight);
		skySprite3.setPosition(nSkyWidth - 2, G.rheight);

		// Show background
		CCSprite backSprite = CCSprite.sprite(Tool
				.backimageNameForName("menu/back01"));
		backSprite.setTag(MenuSpriteTag.BACK_Menu.ordinal());
		backSprite.setScaleX(G.rX);
		backSprite.setScaleY(G.rY);
		float nHeight = backSprite.getContentSize().height * G.rY;
		// Centring at half the scaled height puts the background's bottom edge at y = 0.
		backSprite.setPosition(G.rwidth / 2, nHeight / 2);
		addChild(backSprite, MenuSpriteTag.BACK_Menu.ordinal());

		// Show wooden doors
		back03 = CCSprite.sprite(Tool.backimageNameForName("menu/back03"));
		back03.setTag(MenuSpriteTag.Other_Menu.ordinal());
		back03.setScaleX(G.rX);
		back03.setScaleY(G.rX);
		// Positions here and below are fixed layout coordinates multiplied by G.rX and G.rY.
		back03.setPosition(122 * G.rX, 209 * G.rY);
		addChild(back03, MenuSpriteTag.Other_Menu.ordinal());

		CCSprite eyesprite = CCSprite.sprite(Tool
				.backimageNameForName("menu/eyeball"));
		eyesprite.setTag(MenuSpriteTag.Other_Menu.ordinal());
		eyesprite.setScaleX(G.rX);
		eyesprite.setScaleY(G.rY);
		eyesprite.setPosition(118 * G.rX, 200 * G.rY);
		addChild(eyesprite, MenuSpriteTag.Other_Menu.ordinal());

		// Monster
		CCSprite monsterSprite = CCSprite.sprite(Tool
				.backimageNameForName("menu/monster"));
		monsterSprite.setTag(MenuSpriteTag.Other_Menu.ordinal());
		monsterSprite.setScaleX(G.rX);
		monsterSprite.setScaleY(G.rY);
		monsterSprite.setPosition(260 * G.rX, 77 * G.rY);
		addChild(monsterSprite, MenuSpriteTag.Other_Menu.ordinal());

		// Monster Text
		CCSprite monsterTxtSprite1 = CCSprite.sprite(Tool
				.backimageNameForName("menu/text01"));
		monsterTxtSprite1.setTag(MenuSpriteTag.Other_Menu.ordinal());
		monsterTxtSprite1.setScaleX(G.rX);
		monsterTxtSprite1.setScaleY(G.rY);
		monsterTxtSprite1.setPosition(111 * G.rX, 380 * G.rY);
		addChild(monsterTxtSprite1, MenuSpriteTag.Other_Menu.ordinal());

		// Monster Text
		CCSprite monsterTxtSprite2 = CCSprite.sprite(Tool
				.backimageNameForName("menu/text02"));
		monsterTxtSprite2.setTag(MenuSpriteTag.Other_Menu.ordinal());
		monsterTxtSprite2.setScaleX(G.rX);
		monsterTxtSprite2.setScaleY(G.rY);
		monsterTxtSprite2.setPosition(201 * G.rX, 335 * G.rY);
		addChild(monsterTxtSprite2, MenuSpriteTag.Other_Menu.ordinal());

		// Must run after back03 is created and positioned, because the button layout reads
		// back03's position and size.
		dispBtnLevels();

		// Sound
		CCMenuItemImage btnSoundOn = CCMenuItemImage.item((Tool
				.backimageNameForName("menu/bt_sound01")),
				(Tool.backimageNameForName("menu/bt_sound01")));
		CCMenuItemImage btnSoundOff = CCMenuItemImage.item((Tool
				.backimageNameForName("menu/bt_sound02")),
				(Tool.backimageNameForName("menu/bt_sound02")));
		// Index 0 shows the on image and index 1 the off image; each tap flips the index and calls
		// onSound.
		CCMenuItemToggle btnSound = CCMenuItemToggle.item(this, "onSound",
				btnSoundOn, btnSoundOff);
		btnSound.setScaleX(G.rX);
		btnSound.setScaleY(G.rY);
		btnSound.setPosition(0.2f * G.rwidth, 0.1f * G.rheight);
		// The starting index mirrors the current sound flag, so the icon matches the sound state
		// when the menu opens.
		if (SM.fSound)
			btnSound.setSelectedIndex(0);
		else
			btnSound.setSelectedIndex(1);

		// A menu at the origin makes item positions plain layer coordinates.
		CCMenu menu = CCMenu.menu(btnSound);
		menu.setPosition(0, 0);
		addChild(menu, MenuSpriteTag.Other_Menu.ordinal());

		// Start scrolling the sky sprites
		this.schedule("skyAction", 0.05f);

	}

	// Action for sky sprite
	public void skyAction(float dt) {
		// Each tick moves all three tiles left by rStep. Before that, any tile that has reached x
		// <= -nSkyWidth + nStep is moved to the right end of the strip. rStep and the scaled width
		// are recomputed on every call.
		float rStep = 7 * G.rX;
		float nSkyWidth = skySprite1.getContentSize().width * G.rX;

		CGPoint pt1 = skySprite1.getPosition();
		CGPoint pt2 = skySprite2.getPosition();
		CGPoint pt3 = skySprite3.getPosition();

		float nStep = 2 * G.rX;
		float overwriteStep = 2 * G.rX;

		// Trace with width 480, G.rX = 1 and tile 3 at 10: tile 1 at -478 meets the -478 limit and
		// jumps to 10 + 480 - 2 = 488. All three then shift left by 7, giving -7 (tile 2), 3 and
		// 481. Only one tile is wrapped per tick; the if/else checks tile 1 first.
		if (pt1.x <= -nSkyWidth + nStep || pt2.x <= -nSkyWidth + nStep
				|| pt3.x <= -nSkyWidth + nStep) {

			if (pt1.x <= -nSkyWidth + nStep) { // Over sprite1
				// The wrapped tile goes after the tile currently to its right (1 after 3, 2 after
				// 1, 3 after 2). It takes the highest sky z (the SKY_Menu3 ordinal), and the other
				// two keep their left-to-right order below it, so each 2-pixel overlap draws the
				// right-hand tile on top.
				pt1.x = pt3.x + nSkyWidth - overwriteStep;
				skySprite1.setPosition(pt1);

				// Change Z order
				reorderChild(skySprite1, MenuSpriteTag.SKY_Menu3.ordinal());
				reorderChild(skySprite2, MenuSpriteTag.SKY_Menu1.ordinal());
				reorderChild(skySprite3, MenuSpriteTag.SKY_Menu2.ordinal());
			} else if (pt2.x <= -nSkyWidth + nStep) { // Over sprite2
				pt2.x = pt1.x + nSkyWidth - overwriteStep;
				skySprite2.setPosition(pt2);

				// Change Z order
				reorderChild(skySprite1, MenuSpriteTag.SKY_Menu2.ordinal());
				reorderChild(skySprite2, MenuSpriteTag.SKY_Menu3.ordinal());
				reorderChild(skySprite3, MenuSpriteTag.SKY_Menu1.ordinal());
			} else { // Over sprite3
				pt3.x = pt2.x + nSkyWidth - overwriteStep;
				skySprite3.setPosition(pt3);

				// Change Z order
				reorderChild(skySprite1, MenuSpriteTag.SKY_Menu1.ordinal());
				reorderChild(skySprite2, MenuSpriteTag.SKY_Menu2.ordinal());
				reorderChild(skySprite3, MenuSpriteTag.SKY_Menu3.ordinal());
			}

			// All three points are written back before the common shift below moves every tile.
			skySprite1.setPosition(pt1);
			skySprite2.setPosition(pt2);
			skySprite3.setPosition(pt3);
		}

		pt1.x += rStep * -1;
		pt2.x += rStep * -1;
		pt3.x += rStep * -1;

		skySprite1.setPosition(pt1);
		skySprite2.setPosition(pt2);
		skySprite3.setPosition(pt3);
	}

	/**
	 * Sized by Def.MAX_LEVEL, but the layout and menu in dispBtnLevels index slots 0 to 7, so
	 * Def.MAX_LEVEL must be at least 8.
	 */
	CCMenuItemImage[] btnLevels = new CCMenuItemImage[Def.MAX_LEVEL];

	// Show level button
	void dispBtnLevels() {
		/**
		 * 1. Button images file name - main menu, Level Select menu 2. Button
		 * position in back03 file 3. back03 file transform matrix info
		 */
		String disableLevelName = "", enableLevelName = "", pushLevelName = "";
		String selectorName = "";
		// For i = 0 the names are menu/bt_01_01 (locked), bt_01_02 (normal) and bt_01_03
		// (pressed), and the selector is onSelectLevel_1.
		for (int i = 0; i < Def.MAX_LEVEL; i++) {
			disableLevelName = String.format("menu/bt_0%d_01", i + 1);
			enableLevelName = String.format("menu/bt_0%d_02", i + 1);
			pushLevelName = String.format("menu/bt_0%d_03", i + 1);
			selectorName = String.format("onSelectLevel_%d", i + 1);

			// The unlock flag at the same index decides whether the button gets its normal and
			// pressed images.
			if (G.g_fLevels[i]) {
				btnLevels[i] = CCMenuItemImage.item(
						Tool.backimageNameForName(enableLevelName),
						Tool.backimageNameForName(pushLevelName), this,
						selectorName);
				btnLevels[i].setScaleX(G.rX);
				btnLevels[i].setScaleY(G.rX);
			} else { // When level can't be selected
				// A locked button shows its locked image in both states but is still wired to its
				// handler, which returns early while the flag is false.
				btnLevels[i] = CCMenuItemImage.item(
						Tool.backimageNameForName(disableLevelName),
						Tool.backimageNameForName(disableLevelName), this,
						selectorName);
				btnLevels[i].setScaleX(G.rX);
				btnLevels[i].setScaleY(G.rX);
			}
		}

		// Offsets are fractions of back03's scaled width, measured from its centre (the default
		// sprite anchor). With rad = 200, button 0 lands at (px - 12.4, py + 69.92).
		float px = back03.getPosition().x;
		float py = back03.getPosition().y;
		float rad = back03.getContentSize().width * G.rX;
		btnLevels[0].setPosition(px - 0.0620f * rad, py + 0.3496f * rad);
		btnLevels[1].setPosition(px + 0.2460f * rad, py + 0.2960f * rad);

		btnLevels[2].setPosition(px - 0.3050f * rad, py + 0.2300f * rad);
		btnLevels[3].setPosition(px + 0.3540f * rad, py + 0.0487f * rad);

		btnLevels[4].setPosition(px - 0.3496f * rad, py - 0.0700f * rad);
		btnLevels[5].setPosition(px - 0.2390f * rad, py - 0.3053f * rad);

		btnLevels[6].setPosition(px + 0.0575f * rad, py - 0.3520f * rad);
		btnLevels[7].setPosition(px + 0.2960f * rad, py - 0.2478f * rad);

		// The eight buttons are passed to the menu one by one.
		levelMenu = CCMenu.menu(btnLevels[0], btnLevels[1], btnLevels[2],
				btnLevels[3], btnLevels[4], btnLevels[5], btnLevels[6],
				btnLevels[7]);
		levelMenu.setPosition(0, 0);
		addChild(levelMenu, MenuSpriteTag.Other_Menu.ordinal());

	}

	// Click Level1 Button
	public void onSelectLevel_1() {

		// if level is unlocked, move to gameplay. else, return.
		if (!G.g_fLevels[0]) {
			return;
		}

		// The throw state takes the ThrowObj constant at the same zero-based index as the unlock
		// flag; the part-music number below is one-based.
		G.g_nThrowState = Def.ThrowObj.values()[0];
		// Load level status
		RM.loadData(0);

		// Loading part music
		if (SM.fSound)
			SM.loadPartMusic(1);

		// The new scene holds only this level's layer and fades in over one second.
		CCScene scene = CCScene.node();
		scene.addChild(new CastleLayer(), 1);
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(1.0f, scene));
		// The menu track is paused and the level track looped only when sound is on and a level
		// track exists.
		if (SM.fSound && SM.m_playback != null) {
			SM.m_back.pause();

			SM.m_playback.start();
			SM.m_playback.setVolume(10, 10);
			SM.m_playback.setLooping(true);
		}
	}

	// Click Level2 Button
	public void onSelectLevel_2() {

		// if level is unlocked, move to gameplay. else, return.
		if (!G.g_fLevels[1]) {
			return;
		}
		// Same steps as onSelectLevel_1, for zero-based index 1 with TorchLayer and music part 2.
		G.g_nThrowState = Def.ThrowObj.values()[1];
		// Load level status
		RM.loadData(1);

		// Loading part music
		SM.loadPartMusic(2);

		CCScene scene = CCScene.node();
		scene.addChild(new TorchLayer(), 1);
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(1.0f, scene));
		if (SM.fSound && SM.m_playback != null) {
			SM.m_back.pause();

			SM.m_playback.start();
			SM.m_playback.setVolume(10, 10);
			SM.m_playback.setLooping(true);
		}
	}

	// Click Level3 Button
	public void onSelectLevel_3() {
		if (!G.g_fLevels[2]) {
			return;
		}

		// Index 2 opens CanLayer with music part 3.
		G.g_nThrowState = Def.ThrowObj.values()[2];
		// Load level status
		RM.loadData(2);

		// Loading part music
		SM.loadPartMusic(3);

		CCScene scene = CCScene.node();
		scene.addChild(new CanLayer(), 1);
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(1.0f, scene));

		if (SM.fSound && SM.m_playback != null) {
			SM.m_back.pause();

			SM.m_playback.start();
			SM.m_playback.setVolume(10, 10);
			SM.m_playback.setLooping(true);
		}

	}

	// Click Level4 Button
	public void onSelectLevel_4() {
		if (!G.g_fLevels[3]) {
			return;
		}

		// Index 3 opens NinjaLayer with music part 4.
		G.g_nThrowState = Def.ThrowObj.values()[3];

		// Load level status
		RM.loadData(3);

		// Loading part music
		SM.loadPartMusic(4);

		CCScene scene = CCScene.node();
		scene.addChild(new NinjaLayer(), 1);
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(1.0f, scene));

		if (SM.fSound && SM.m_playback != null) {
			SM.m_back.pause();

			SM.m_playback.start();
			SM.m_playback.setVolume(10, 10);
			SM.m_playback.setLooping(true);
		}
	}

	// Click Level5 Button
	public void onSelectLevel_5() {
		if (!G.g_fLevels[4]) {
			return;
		}

		// Index 4 opens WheelLayer with music part 5.
		G.g_nThrowState = Def.ThrowObj.values()[4];

		// Load level status
		RM.loadData(4);

		// Loading part music
		SM.loadPartMusic(5);

		CCScene scene = CCScene.node();
		scene.addChild(new WheelLayer(), 1);
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(1.0f, scene));
		if (SM.fSound && SM.m_playback != null) {
			SM.m_back.pause();

			SM.m_playback.start();
			SM.m_playback.setVolume(10, 10);
			SM.m_playback.setLooping(true);
		}
	}

	// Click Level6 Button
	public void onSelectLevel_6() {
		if (!G.g_fLevels[5]) {
			return;
		}

		// Index 5 opens ToiletBoxLayer with music part 6.
		G.g_nThrowState = Def.ThrowObj.values()[5];

		// Load level status
		RM.loadData(5);

		// Loading part music
		SM.loadPartMusic(6);

		CCScene scene = CCScene.node();
		scene.addChild(new ToiletBoxLayer(), 1);
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(1.0f, scene));

		if (SM.fSound && SM.m_playback != null) {
			SM.m_back.pause();

			SM.m_playback.start();
			SM.m_playback.setVolume(10, 10);
			SM.m_playback.setLooping(true);
		}
	}

	// Click Level7 Button
	public void onSelectLevel_7() {
		if (!G.g_fLevels[6]) {
			return;
		}

		// Index 6 opens HelmetLayer with music part 7.
		G.g_nThrowState = Def.ThrowObj.values()[6];

		// Load level status
		RM.loadData(6);

		// Loading part music
		SM.loadPartMusic(7);

		CCScene scene = CCScene.node();
		scene.addChild(new HelmetLayer(), 1);
		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(1.0f, scene));

		if (SM.fSound && SM.m_playback != null) {
			SM.m_back.pause();

			SM.m_playback.start();
			SM.m_playback.setVolume(10, 10);
			SM.m_playback.setLooping(true);
		}
	}

	// Click Level8 Button
	public void onSelectLevel_8() {
		if (!G.g_fLevels[7]) {
			return;
		}

		// Index 7, the last slot laid out in dispBtnLevels, opens TennisBallLayer with music part
		// 8.
		G.g_nThrowState = Def.ThrowObj.values()[7];

		// Load level status
		RM.loadData(7);

		// Loading part music
		SM.loadPartMusic(8);

		CCScene scene = CCScene.node();
		scene.addChild(new TennisBallLayer(), 1);

		CCDirector.sharedDirector().replaceScene(
				CCFadeTransition.transition(1.0f, scene));

		if (SM.fSound && SM.m_playback != null) {
			SM.m_back.pause();

			SM.m_playback.start();
			SM.m_playback.setVolume(10, 10);
			SM.m_playback.setLooping(true);
		}
	}

	public void onHighScore() {

	}

	public void onRemoveAds() {

	}

	/**
	 * Called by the sound toggle after it has already switched its icon, so the flag and the icon
	 * stay in step.
	 */
	public void onSound() {
		// Toggle sound on/off
		SM.fSound = !SM.fSound;

		// Both branches check that the menu track exists before starting or pausing it.
		if (SM.fSound && SM.m_back != null) {
			SM.m_back.start();
			SM.m_back.setLooping(true);
		} else if (!SM.fSound && null != SM.m_back) {
			SM.m_back.pause();
		}
	}

	/**
	 * Ordinals serve as both tags and z-orders, so the sky tiles (0 to 2) draw beneath the
	 * background (3), and every other element (4) draws above both.
	 */
	enum MenuSpriteTag {
		SKY_Menu1, SKY_Menu2, SKY_Menu3, BACK_Menu, Other_Menu, Monster_Menu
	}
}
