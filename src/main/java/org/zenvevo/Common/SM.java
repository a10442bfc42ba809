/*
 * Plays the game's audio through shared static state: the cocos2d SoundEngine plays short
 * preloaded effects, and two Android MediaPlayer objects hold a background track and a per-stage
 * track. loadMusic has to run first, because it is the only code here that assigns sound_engine,
 * and playEffect dereferences it. loadPartMusic and freePartMusic create and release the stage
 * track. The pause and resume helpers do nothing while the matching player is null, so they are
 * harmless after a free. Every resource is resolved through the activity held by
 * CCDirector.sharedDirector(), so an activity must already be attached.
 */
package org.zenvevo.Common;

import android.media.MediaPlayer;

import com.caldario.temple.toss.R;

import org.cocos2d.nodes.CCDirector;
import org.cocos2d.sound.SoundEngine;

public class SM {
	/**
	 * Global switch for effects: when false, playEffect returns without playing anything. Neither
	 * MediaPlayer is affected by it.
	 */
	public static boolean fSound = true;
	int nBackSoundId;
	/**
	 * Set by loadMusic. It stays null until then, so calling playEffect earlier throws.
	 */
	public static SoundEngine sound_engine;
	
	/**
	 * Background player created in loadMusic. MediaPlayer.create returns null when it cannot
	 * create the player, which is why the helpers below check for null.
	 */
	public static MediaPlayer 		m_back;
	public static MediaPlayer m_playback;
	/**
	 * Each constant plays the raw resource of the same name; MONSTER_1 to MONSTER_7 map in order
	 * to blue_monsr_1 to blue_monsr_7.
	 */
	public enum Effect_Type
	{
	      BOUNCEIN,
	      CRUMPLE,
	      IN,
	      OUT,
	      RIMIN,
	      RIMOUT,
	      MONSTER_1,
	      MONSTER_2,
	      MONSTER_3,
	      MONSTER_4,
	      MONSTER_5,
	      MONSTER_6,
	      MONSTER_7
	};
	/**
	 * Preloads every resource that playEffect can request, so the first play of each effect does
	 * not load from disk. Each call replaces m_back with a new player without releasing the old
	 * one.
	 */
	public static void loadMusic(){
		sound_engine = SoundEngine.sharedEngine();
		m_back = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.background);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.bouncein);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.crumple);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.in);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.out);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.rimin);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.rimout);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.blue_monsr_1);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.blue_monsr_2);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.blue_monsr_3);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.blue_monsr_4);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.blue_monsr_5);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.blue_monsr_6);
		sound_engine.preloadEffect(CCDirector.sharedDirector().getActivity().getApplication(), R.raw.blue_monsr_7);
		
	}
	/**
	 * Turns 1 to 8 each select one stage track. Any other value leaves m_playback as it was. A
	 * valid turn overwrites the reference without stopping or releasing the earlier player, so
	 * freePartMusic is the step that frees it.
	 */
	public static void loadPartMusic(int nTurn)
	{
	
		switch(nTurn)
		{
		case 1:
			m_playback = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.castle);

			break;
		case 2:
			m_playback = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.torchback);
			break;
		case 3:
			m_playback = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.beach);
			break;
		case 4:
			m_playback = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.japan);
			break;
		case 5:
			m_playback = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.garbage);
			break;
		case 6:
			m_playback = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.bathroom_paper);
			break;
		case 7:
			m_playback = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.helmet);
			break;
		case 8:
			m_playback = MediaPlayer.create(CCDirector.sharedDirector().getActivity().getApplicationContext(), R.raw.tennis);
			break;
		}
		
	}
	public static void freePartMusic()
	{
	    // Setting the field to null after release keeps later pause and resume calls from touching
	    // a released player.
	    if (m_playback != null)    {
	    	m_playback.stop();
	    	m_playback.release();
	    	m_playback = null;
	    }   
	}
	public static void pausePartMusic(){
		if (m_playback != null) {
			m_playback.pause();
		}
	}
	public static void resumePartMusic(){
		if (m_playback != null) {
			m_playback.start();
		}
	}
	public static void playEffect(Effect_Type type)
	{
		if(fSound)	{
			// The effects volume is set again on every call, before the effect is chosen.
			sound_engine.setEffectsVolume(30f);
			switch(type)
			{
			case BOUNCEIN:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.bouncein);
				break;
			case CRUMPLE:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.crumple);
				break;
			case IN:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.in);
				break;
			case OUT:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.out);
				break;
			case RIMIN:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.rimin);
				break;
			case RIMOUT:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.rimout);
				break;
			case MONSTER_1:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.blue_monsr_1);
				break;
			case MONSTER_2:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.blue_monsr_2);
				break;
			case MONSTER_3:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.blue_monsr_3);
				break;
			case MONSTER_4:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.blue_monsr_4);
				break;
			case MONSTER_5:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.blue_monsr_5);
				break;
			case MONSTER_6:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.blue_monsr_6);
				break;
			case MONSTER_7:
				sound_engine.playEffect(CCDirector.sharedDirector().getActivity(), R.raw.blue_monsr_7);
				break;
			}
		}
	}
	
	
	/**
	 * Stops, releases and clears the background player; after this, pauseSound does nothing until
	 * loadMusic creates a new one.
	 */
	public static void freeSound(){
		if (m_back != null)    {
	    	m_back.stop();
	    	m_back.release();
	    	m_back = null;
	    }  
	}
	public static void pauseSound(){
		if (m_back != null) {
			m_back.pause();
		}
	}
}
