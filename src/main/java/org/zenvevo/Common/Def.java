/*
 * Shared constants and enums: level and object counts, timing values, drawing orders, physics
 * tags, sound and throw-object kinds, and the per-level score record.
 */
package org.zenvevo.Common;

public class Def {
	/**
	 * Sizes g_fLevels and g_pLevelInfo in G and bounds their save loops.
	 */
	public static int MAX_LEVEL = 8;

	public static int MENU_BUTTON_COUNT = 8;
	public static int OBJECT_NUM = 8;
	public static float BALL_ANIMATION_INTERVAL = 0.04f;
	public static float FAN_ANIMATION_INTERVAL = 0.1f;
	public static float MAX_TIMER = 3.0f;
	/**
	 * Equals the number of MONSTER_BOX tags in PhysicsTag.
	 */
	public static int MONSTER_BOXSPT_NUM = 28;
	
	public static int FRONT_VIEW = 3;
	public static int LEVEL_NUM = 8;
	
	/**
	 * These are cocos2d z-orders, where higher values draw over lower ones.
	 */
	public static int BACK_ORDER = 0;
	public static int FAN_ORDER = 1;
	public static int ARROW_ORDER = 7;
	public static int WIND_ARROW_ORDER = 7;
	public static int BALL_ORDER = 5;
	public static int TUTORIAL_ORDER = 2;
	public static int CANFRONT_ORDER = 6;
	public static int FRONT_ORDER = 6;
	public static int MENUBTN_ORDER = 0;
	public static int WINDVALUE_ORDER = 7;
	public static int MOVE_SCORE_ORDER = 4;
	
	/**
	 * The box tags are consecutive, with ordinals 3 through 30, so inserting a constant before
	 * them shifts every ordinal after it.
	 */
	public static enum PhysicsTag {
		THROWOBJ_TAG,
		BOTTOM_GROUND_TAG,
		OTHER_BOTTOM_GROUND_TAG,
		
		MONSTER_BOX1_TAG,
		MONSTER_BOX2_TAG,
		MONSTER_BOX3_TAG,
		MONSTER_BOX4_TAG,
		MONSTER_BOX5_TAG,
		MONSTER_BOX6_TAG,
		MONSTER_BOX7_TAG,
		MONSTER_BOX8_TAG,
		MONSTER_BOX9_TAG,
		MONSTER_BOX10_TAG,
		MONSTER_BOX11_TAG,
		MONSTER_BOX12_TAG,
		MONSTER_BOX13_TAG,
		MONSTER_BOX14_TAG,
		MONSTER_BOX15_TAG,
		MONSTER_BOX16_TAG,
		MONSTER_BOX17_TAG,
		MONSTER_BOX18_TAG,
		MONSTER_BOX19_TAG,
		MONSTER_BOX20_TAG,
		MONSTER_BOX21_TAG,
		MONSTER_BOX22_TAG,
		MONSTER_BOX23_TAG,
		MONSTER_BOX24_TAG,
		MONSTER_BOX25_TAG,
		MONSTER_BOX26_TAG,
		MONSTER_BOX27_TAG,
		MONSTER_BOX28_TAG
	};

	public static enum BackgroundSoundType {
		MENU_BACKGROUND_SOUND,
		CASTLE_BACKGROUND_SOUND,
		TORCH_BACKGROUND_SOUND,
		CAN_BACKGROUND_SOUND,
		NINJA_BACKGROUND_SOUND,
		WHEEL_BACKGROUND_SOUND,
		TOILET_BACKGROUND_SOUND,
		HELMET_BACKGROUND_SOUND,
		TENNIS_BACKGROUND_SOUND
	}
	
	/**
	 * Eight kinds, each with a matching non-menu entry in BackgroundSoundType.
	 */
	public static enum ThrowObj {
		STONE_OBJ_TYPE,
		TORCH_OBJ_TYPE,
		CAN_OBJ_TYPE,
		NINJA_OBJ_TYPE,
		WHEEL_OBJ_TYPE,
		TOILETBOX_OBJ_TYPE,
		HELMET_TYPE,
		TENNISBALL_OBJ_TYPE
	}
	
	public static enum BonusType {
		NON_BONUS_TYPE,
		ONE_BONUS_TYPE,
		TWO_BONUS_TYPE,
		THREE_BONUS_TYPE
	}
			
	public static enum EffectSoundType {
		BOUNCEIN_EFFECT_SOUND,
		CRUMPLE_EFFECT_SOUND,
		IN_EFFECT_SOUND,
		OUT_EFFECT_SOUND,
		RIMIN_EFFECT_SOUND,
		RIMOUT_EFFECT_SOUND,
		OUT_CAF_EFFECT_SOUND,
		MONSTER1_EFFECT_SOUND,
		MONSTER2_EFFECT_SOUND,
		MONSTER3_EFFECT_SOUND,
		MONSTER4_EFFECT_SOUND,
		MONSTER5_EFFECT_SOUND,
		MONSTER6_EFFECT_SOUND,
		MONSTER7_EFFECT_SOUND
	}
	
	public static enum FanDir {
		FAN_DIR_LEFT,
		FAN_DIR_RIGHT,
		FAN_NON_DIR
	}
	
	
	/**
	 * G.saveHistory and G.loadHistory persist only nBestScore; nScore is never stored.
	 */
	public static class LEVEL_INFO {
		public int nScore;
		public int nBestScore;
		
		public LEVEL_INFO() {
			nScore = 0;
			nBestScore = 0;
		}
	};

	
	
}
