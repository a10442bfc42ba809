/*
 * Holds global game state: the physics world, screen scale factors, physics constants, per-level
 * records and contact flags. initParam derives the scales from rwidth and rheight, so those must
 * be set first. initParam also allocates the level records and creates the world, so it must run
 * before the Com body helpers and before loadHistory. saveHistory and loadHistory store best
 * scores in the "play_score" preferences.
 */
package org.zenvevo.Common;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.DisplayMetrics;

import com.badlogic.gdx.physics.box2d.World;

import org.cocos2d.nodes.CCDirector;

public class G {
	public static World world = null;
	public static Track g_Tracker;
	
	public final static float GAME_PLAY_INTERVAL = 0.02f;//Timer Running interval
	public final static float TRANSITION_DURATION_TIME = 1.0f;
	
	
	
	public static float rwidth = 0;
	public static float rheight = 0;
	public static float rX = 0;
	public static float rY = 0;
	
	/**
	 * These are ratios to 768 by 1024 and to 320 by 480, so rwidth 480 gives rPX 0.625 and rX 1.5.
	 */
	public static float rPX = 0;
	public static float rPY = 0;
	
	public static float PI = 3.141592f;
	/**
	 * This is pixels per meter and stays zero until initParam runs. The screen width spans ten
	 * meters, so rwidth 480 gives 48.
	 */
	public static float PTM_RATIO = 0;
	public static float RADIAN = 0;

	
	public static float BODY_DENSITY = 5.0f;
	public static float BODY_FRICTION = 0.5f; 
	public static float BODY_RESTITUTION = 0.3f;
	
	public static int m_nCenterX = 0;
	public static int m_nCenterY = 0;
	
	/////////////////////Game Function///////////////////////
	
	public static Def.ThrowObj g_nThrowState = Def.ThrowObj.STONE_OBJ_TYPE;  //save the kind of throwing object.
	
	public static Def.LEVEL_INFO[] g_pLevelInfo = new Def.LEVEL_INFO[Def.MAX_LEVEL];
	
	public static boolean g_fRemoveAds = false;

	public static boolean g_fBottomContact = false;
	public static boolean g_fMonsterContact = false;
	public static boolean g_fOtherBottomContact = false;
	public static boolean g_fThrowSuccess = false;
	
	public static boolean[] g_fLevels = new boolean[Def.MAX_LEVEL];
	
	//////////////////////Game Status///////////////////////
	public static int g_nGameState = 0;
	
	//////////////////////Emulator Setting//////////////////
	public static boolean isHighRes = false;
	public static boolean IS_IPAD = false;
	
	public static void initParam()
	{
		rPX = rwidth / 768;
		rPY = rheight / 1024;
		
		rX = rwidth / 320;
		rY = rheight / 480;
		
		PTM_RATIO = rwidth / 10;
		
		RADIAN = 180 / PI;
		
		// Calling initParam again replaces every record, discarding any scores already loaded.
		for (int i = 0; i < Def.MAX_LEVEL; i++)
		{
			g_pLevelInfo[i] = new Def.LEVEL_INFO();
			g_fLevels[i] = true;
		}
		g_fRemoveAds = true;

		isHighRes = false;
		
		// High-density screens use the tablet layout
		DisplayMetrics dm = new DisplayMetrics();
		CCDirector.sharedDirector().getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);
		if (dm.densityDpi == 240)
		{
			IS_IPAD = true;
		}
		else
		{
			IS_IPAD = false;
		}
	
		world = Com.getWorld();
		
		g_Tracker = new Track();
	}
	
	/**
	 * G.world reads null afterwards until initParam creates a new world.
	 */
	public static void deleteWorld()
	{
		world.clearForces();
		world = null;
	}

	
	/**
	 * Key "0" stores a marker, and keys "1" through MAX_LEVEL hold each level's best score, so
	 * level 0 is stored under "1". Mode 0 keeps the file private to the app.
	 */
	public static void saveHistory() {
		
		CCDirector director = CCDirector.sharedDirector();
		Activity activity = director.getActivity();	
		SharedPreferences prefs = activity.getSharedPreferences("play_score", 0);
	    SharedPreferences.Editor editor = prefs.edit();
	    int n = 0;
	    
	    editor.putBoolean(Integer.toString(n), true);
	    ++n;
	    
	    for (int i = 0; i < Def.MAX_LEVEL; ++i)
	    {
	    	editor.putInt(Integer.toString(n), G.g_pLevelInfo[i].nBestScore);
	    	++n;
	    }
	    editor.commit();
	}
	
	public static void loadHistory() {
		CCDirector director = CCDirector.sharedDirector();
		Activity activity = director.getActivity();
		SharedPreferences prefs = activity.getSharedPreferences("play_score", 0);		
		int n = 0;
		// Without the marker, the stored scores are left untouched, and a missing score key reads
		// as 0.
		if (prefs.getBoolean(Integer.toString(n), false)!=false)
    	{
    		++n;
    		for (int i = 0; i < Def.MAX_LEVEL; ++i)
    		{
    			G.g_pLevelInfo[i].nBestScore = prefs.getInt(Integer.toString(n), 0);
    			++n;
    		}
    	}
	}

}
