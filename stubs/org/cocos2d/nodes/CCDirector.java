// Stand-in for cocos2d-android's CCDirector (no registry serves cocos2d-android). It draws
// nothing: a frame loop on the main Looper (about 60 a second) ticks the running scene's schedules
// and actions with the elapsed time, swaps scenes, and hands the view's touches to the running
// scene's menus and touch-enabled layers.
package org.cocos2d.nodes;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.menus.CCMenu;
import org.cocos2d.menus.CCMenuItem;
import org.cocos2d.transitions.CCFadeTransition;
import org.cocos2d.types.CGPoint;

public class CCDirector {
	private static final long FRAME_MILLIS = 16;
	private static final CCDirector shared = new CCDirector();

	private Activity activity;
	private Handler handler;
	private boolean animating;
	private long lastFrame;
	private CCScene runningScene, nextScene;
	private float transitionLeft;
	private CCMenuItem touchedItem;
	private boolean menuTouch;

	private final Runnable frame = new Runnable() {
		public void run() {
			if (!animating)
				return;
			long now = SystemClock.uptimeMillis();
			float dt = (now - lastFrame) / 1000f;
			lastFrame = now;
			handler.postDelayed(this, FRAME_MILLIS);
			mainLoop(dt);
		}
	};

	public static CCDirector sharedDirector() {
		return shared;
	}

	public Activity getActivity() {
		return activity;
	}

	/** Called by the GL view when it is made for an activity. */
	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	/** Starts afresh with this view: no scene yet, and the frame loop running. */
	public boolean attachInView(View view) {
		if (handler != null)
			handler.removeCallbacks(frame);
		handler = new Handler(Looper.getMainLooper());
		runningScene = null;
		nextScene = null;
		touchedItem = null;
		animating = false;
		resume();
		return true;
	}

	public void pause() {
		animating = false;
		if (handler != null)
			handler.removeCallbacks(frame);
	}

	public void resume() {
		if (animating || handler == null)
			return;
		animating = true;
		lastFrame = SystemClock.uptimeMillis();
		handler.postDelayed(frame, FRAME_MILLIS);
	}

	public void runWithScene(CCScene scene) {
		runningScene = scene;
		scene.onEnter();
	}

	/** The new scene takes over at a coming frame, after the transition's time. */
	public void replaceScene(CCScene scene) {
		if (scene instanceof CCFadeTransition) {
			nextScene = ((CCFadeTransition) scene).getInScene();
			transitionLeft = ((CCFadeTransition) scene).getDuration();
		} else {
			nextScene = scene;
			transitionLeft = 0;
		}
	}

	public CCScene getRunningScene() {
		return runningScene;
	}

	private void mainLoop(float dt) {
		if (nextScene != null) {
			transitionLeft -= dt;
			if (transitionLeft <= 0) {
				CCScene old = runningScene;
				runningScene = nextScene;
				nextScene = null;
				if (old != null)
					old.onExit();
				runningScene.onEnter();
			}
		}
		if (runningScene != null) {
			for (CCNode node : nodesOf(runningScene, new ArrayList<>()))
				node.tick(dt);
		}
	}

	private static List<CCNode> nodesOf(CCNode node, List<CCNode> into) {
		into.add(node);
		for (CCNode child : node.getChildren())
			nodesOf(child, into);
		return into;
	}

	/** Android view coordinates (y down) to GL coordinates (y up), in screen pixels. */
	public CGPoint convertToGL(CGPoint p) {
		DisplayMetrics dm = new DisplayMetrics();
		activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
		return CGPoint.ccp(p.x, dm.heightPixels - p.y);
	}

	/** No touches reach a scene while a transition is under way. */
	public void onTouch(MotionEvent event) {
		if (runningScene == null || nextScene != null)
			return;
		CGPoint p = convertToGL(CGPoint.ccp(event.getX(), event.getY()));
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			touchedItem = itemAt(p);
			menuTouch = touchedItem != null;
			if (menuTouch)
				touchedItem.selected();
		}
		if (menuTouch) {
			if (action == MotionEvent.ACTION_UP && touchedItem != null) {
				CCMenuItem item = touchedItem;
				touchedItem = null;
				item.unselected();
				if (item.contains(p))
					item.activate();
			}
			return;
		}
		for (CCNode node : nodesOf(runningScene, new ArrayList<>())) {
			if (node instanceof CCLayer && node.isRunning() && ((CCLayer) node).isTouchEnabled()) {
				if (action == MotionEvent.ACTION_DOWN)
					((CCLayer) node).ccTouchesBegan(event);
				else if (action == MotionEvent.ACTION_UP)
					((CCLayer) node).ccTouchesEnded(event);
			}
		}
	}

	/** The topmost enabled item of a shown menu whose box holds the point. */
	private CCMenuItem itemAt(CGPoint p) {
		List<CCNode> nodes = nodesOf(runningScene, new ArrayList<>());
		for (int i = nodes.size() - 1; i >= 0; i--) {
			if (nodes.get(i) instanceof CCMenu && shown(nodes.get(i))) {
				CCMenuItem item = ((CCMenu) nodes.get(i)).itemAt(p);
				if (item != null)
					return item;
			}
		}
		return null;
	}

	private static boolean shown(CCNode node) {
		for (CCNode n = node; n != null; n = n.getParent())
			if (!n.getVisible())
				return false;
		return node.isRunning();
	}
}
