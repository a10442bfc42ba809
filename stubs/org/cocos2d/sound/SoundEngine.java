// Stand-in for cocos2d-android's SoundEngine (no registry serves cocos2d-android): sound effects
// by raw resource id, handed on to android.media.SoundPool.
package org.cocos2d.sound;

import android.content.Context;
import android.media.SoundPool;

import java.util.HashMap;
import java.util.Map;

public class SoundEngine {
	private static final SoundEngine shared = new SoundEngine();
	private final SoundPool pool = new SoundPool.Builder().setMaxStreams(4).build();
	private final Map<Integer, Integer> sounds = new HashMap<>();
	private float effectsVolume = 1;

	public static SoundEngine sharedEngine() {
		return shared;
	}

	public void preloadEffect(Context context, int resId) {
		if (!sounds.containsKey(resId))
			sounds.put(resId, pool.load(context, resId, 1));
	}

	public void playEffect(Context context, int resId) {
		preloadEffect(context, resId);
		pool.play(sounds.get(resId), effectsVolume, effectsVolume, 1, 0, 1);
	}

	public void setEffectsVolume(float volume) {
		effectsVolume = volume;
	}
}
