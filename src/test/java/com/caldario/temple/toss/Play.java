package com.caldario.temple.toss;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.List;

import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCLabel;
import org.cocos2d.nodes.CCNode;
import org.cocos2d.nodes.CCSprite;
import org.cocos2d.types.CGPoint;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.zenvevo.Common.SM;

/**
 * The start runner: starts MonsterToss under Robolectric and plays the script named by -Dplay
 * (wait S, tap X Y, swipe X1 Y1 X2 Y2, key back, dialog yes|no, pause, resume, restart, show),
 * printing after each line. Screen positions are pixels, y down, as show prints them.
 */
@RunWith(RobolectricTestRunner.class)
public class Play {
	ActivityController<MonsterToss> controller;

	@Test
	public void play() throws Exception {
		// -Dplay must name a script file; it is read whole before the game starts.
		List<String> script = Files.readAllLines(Paths.get(System.getProperty("play")));
		// Sounds play as on a device: every player the game makes gets a minute-long track.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
		controller = Robolectric.buildActivity(MonsterToss.class).setup();
		System.out.println("started: " + status());
		for (String line : script) {
			String[] w = line.trim().split("\\s+");
			// A blank line splits to one empty word; it and lines starting with # are skipped.
			if (w[0].isEmpty() || w[0].startsWith("#"))
				continue;
			System.out.println("> " + line.trim());
			run(w);
			System.out.println(w[0].equals("show") ? show() : status());
		}
	}

	void run(String[] w) {
		// Taken anew for each line, since restart replaces the controller.
		MonsterToss activity = controller.get();
		switch (w[0]) {
		case "wait":
			idle(Float.parseFloat(w[1]));
			break;
		case "tap":
			swipe(activity, f(w[1]), f(w[2]), f(w[1]), f(w[2]));
			break;
		case "swipe":
			swipe(activity, f(w[1]), f(w[2]), f(w[3]), f(w[4]));
			break;
		case "key":
			back(activity);
			break;
		case "dialog":
			// Any word but yes presses the negative button.
			ShadowAlertDialog.getLatestAlertDialog().getButton(w[1].equals("yes")
					? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			break;
		case "pause":
			controller.pause();
			break;
		case "resume":
			controller.resume();
			break;
		case "restart":
			activity.finish();
			// The old activity is taken through pause, stop and destroy before a new one is built.
			controller.pause().stop().destroy();
			controller = Robolectric.buildActivity(MonsterToss.class).setup();
			break;
		case "show":
			break;
		default:
			throw new IllegalArgumentException("unknown command " + w[0]);
		}
	}

	static void idle(float seconds) {
		// Advances the main looper's clock and runs what falls due; fractions of a millisecond are
		// dropped, so 0.3 s gives 300 ms.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis((long) (seconds * 1000)));
	}

	/** The Back key pressed and let go; true when the game took the press. */
	static boolean back(MonsterToss activity) {
		// Only the key-down's result is returned; the key-up is still sent so the press is
		// complete.
		boolean taken = activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
		return taken;
	}

	static float f(String number) {
		return Float.parseFloat(number);
	}

	/** A finger down at (x1, y1) and up at (x2, y2) on the game view, screen pixels, y down. */
	static void swipe(MonsterToss activity, float x1, float y1, float x2, float y2) {
		touch(activity, MotionEvent.ACTION_DOWN, x1, y1);
		touch(activity, MotionEvent.ACTION_UP, x2, y2);
	}

	static void touch(MonsterToss activity, int action, float x, float y) {
		long now = SystemClock.uptimeMillis();
		MotionEvent e = MotionEvent.obtain(now, now, action, x, y, 0);
		// Sent to the GL surface view, not to the activity.
		activity.mGLSurfaceView.dispatchTouchEvent(e);
		// The event goes back to the pool and must not be used after this.
		e.recycle();
	}

	/** The screen centre (pixels, y down) of the first shown image or label shown as what. */
	static float[] find(String what) {
		for (String line : show().split("\n")) {
			// A line reads "name at x,y size wxh", which splits into three parts; the first match
			// in tree order wins.
			String[] w = line.trim().split("\\s+at\\s+|\\s+size\\s+");
			if (w.length == 3 && w[0].equals(what)) {
				String[] xy = w[1].split(",");
				// The coordinates are padded by %4d, hence the trims.
				return new float[] { f(xy[0].trim()), f(xy[1].trim()) };
			}
		}
		throw new AssertionError(what + " is not on screen:\n" + show());
	}

	String status() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		MonsterToss activity = controller.get();
		String s = "screen " + layerName() + ", sound " + (SM.fSound ? "on" : "off") + ", music "
				+ (playing(SM.m_back) ? "menu" : playing(SM.m_playback) ? "level" : "none") + ", banner "
				+ (activity.adView != null && activity.adView.getVisibility() == View.VISIBLE ? "shown" : "hidden");
		if (dialog != null && dialog.isShowing())
			s += ", dialog \"" + shadowOf(dialog).getTitle() + "\"";
		if (activity.isFinishing())
			s += ", activity finished";
		return s;
	}

	static boolean playing(MediaPlayer player) {
		return player != null && player.isPlaying();
	}

	static String layerName() {
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		// The first layer's class name, or "none" when no scene runs or it has no children.
		return scene == null || scene.getChildren().isEmpty() ? "none"
				: scene.getChildren().get(0).getClass().getSimpleName();
	}

	/** The running layer, then each shown image or label: its centre and size on screen. */
	static String show() {
		StringBuilder out = new StringBuilder("screen " + layerName() + "\n");
		CCScene scene = CCDirector.sharedDirector().getRunningScene();
		if (scene != null)
			show(scene, out);
		return out.toString().trim();
	}

	static void show(CCNode node, StringBuilder out) {
		// A hidden node hides its children too, so the whole branch is skipped.
		if (!node.getVisible())
			return;
		String what = node instanceof CCSprite ? ((CCSprite) node).getTexture().getName()
				: node instanceof CCLabel ? "\"" + ((CCLabel) node).getString() + "\"" : null;
		if (what != null) {
			// GL y runs up, so the top-left (0, 0) converts to the screen height; on a 480 px
			// screen GL y 400 prints as 80.
			float h = CCDirector.sharedDirector().convertToGL(CGPoint.ccp(0, 0)).y;
			CGPoint a = node.convertToWorldSpace(0, 0);
			// Opposite corners of the content box in world space; abs keeps the size positive when
			// a rotation turns them round.
			CGPoint b = node.convertToWorldSpace(node.getContentSize().width, node.getContentSize().height);
			out.append(String.format("  %-34s at %4d,%4d  size %dx%d%n", what, Math.round((a.x + b.x) / 2),
					Math.round(h - (a.y + b.y) / 2), Math.round(Math.abs(b.x - a.x)), Math.round(Math.abs(b.y - a.y))));
		}
		for (CCNode child : node.getChildren())
			show(child, out);
	}
}
