// Stand-in for cocos2d-android's CCNode (no registry serves cocos2d-android). The stand-in engine
// draws nothing; it keeps the node tree, runs schedules and actions while a node is in the running
// scene, and answers positions and sizes.
package org.cocos2d.nodes;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

import org.cocos2d.actions.base.CCAction;
import org.cocos2d.types.CGPoint;
import org.cocos2d.types.CGRect;
import org.cocos2d.types.CGSize;

public class CCNode {
	private final List<CCNode> children = new ArrayList<>();
	private CCNode parent;
	private int zOrder, tag;
	private float x, y, scaleX = 1, scaleY = 1, rotation, anchorX = 0.5f, anchorY = 0.5f;
	private boolean visible = true, running, paused;
	protected CGSize contentSize = CGSize.make(0, 0);

	private static class Timer {
		final String selector;
		final Method method;
		float interval, elapsed;

		Timer(String selector, Method method, float interval) {
			this.selector = selector;
			this.method = method;
			this.interval = interval;
		}
	}

	private final List<Timer> timers = new ArrayList<>();
	private final List<CCAction> actions = new ArrayList<>();
	private final List<CCAction> actionOrigins = new ArrayList<>();

	public CCNode addChild(CCNode child, int z) {
		child.parent = this;
		insert(child, z);
		if (running)
			child.onEnter();
		return this;
	}

	/** Keeps children sorted by z order, a new one after those of equal z. */
	private void insert(CCNode child, int z) {
		child.zOrder = z;
		int i = 0;
		while (i < children.size() && children.get(i).zOrder <= z)
			i++;
		children.add(i, child);
	}

	/** Does nothing for null or a node that is not a child of this one. */
	public void removeChild(CCNode child, boolean cleanup) {
		if (child == null || child.parent != this)
			return;
		detach(child, cleanup);
		children.remove(child);
	}

	private void detach(CCNode child, boolean cleanup) {
		if (child.running)
			child.onExit();
		if (cleanup)
			child.cleanup();
		child.parent = null;
	}

	public void removeAllChildren(boolean cleanup) {
		for (CCNode child : new ArrayList<>(children))
			detach(child, cleanup);
		children.clear();
	}

	public void removeFromParentAndCleanup(boolean cleanup) {
		if (parent != null)
			parent.removeChild(this, cleanup);
	}

	public void reorderChild(CCNode child, int z) {
		if (child == null || child.parent != this)
			return;
		children.remove(child);
		insert(child, z);
	}

	public List<CCNode> getChildren() {
		return children;
	}

	public CCNode getParent() {
		return parent;
	}

	public void onEnter() {
		running = true;
		for (CCNode child : new ArrayList<>(children))
			child.onEnter();
	}

	public void onExit() {
		for (CCNode child : new ArrayList<>(children))
			child.onExit();
		running = false;
	}

	public boolean isRunning() {
		return running;
	}

	/** Stops every schedule and action of this node and of its children. */
	public void cleanup() {
		unscheduleAllSelectors();
		stopAllActions();
		for (CCNode child : new ArrayList<>(children))
			child.cleanup();
	}

	public void pauseSchedulerAndActions() {
		paused = true;
	}

	// ---- scheduling ----

	public void schedule(String selector, float interval) {
		for (Timer t : timers) {
			if (t.selector.equals(selector)) {
				t.interval = interval;
				return;
			}
		}
		timers.add(new Timer(selector, findMethod(this, selector, float.class), interval));
	}

	public void unschedule(String selector) {
		timers.removeIf(t -> t.selector.equals(selector));
	}

	public void unscheduleAllSelectors() {
		timers.clear();
	}

	public CCAction runAction(CCAction action) {
		// cocos2d runs the given action itself; this stub starts and returns a copy, and
		// stopAction accepts either.
		CCAction copy = action.copy();
		copy.start(this);
		actions.add(copy);
		actionOrigins.add(action);
		return copy;
	}

	/** Stops the runs started from this action; an action that never ran here does nothing. */
	public void stopAction(CCAction action) {
		for (int i = actions.size() - 1; i >= 0; i--) {
			if (actionOrigins.get(i) == action || actions.get(i) == action)
				stopActionAt(i);
		}
	}

	public void stopAllActions() {
		for (int i = actions.size() - 1; i >= 0; i--)
			stopActionAt(i);
	}

	private void stopActionAt(int i) {
		CCAction a = actions.remove(i);
		actionOrigins.remove(i);
		a.stop();
	}

	/** One frame of this node alone: due schedules fire with their elapsed time, actions step. */
	void tick(float dt) {
		if (!running || paused)
			return;
		for (Timer t : new ArrayList<>(timers)) {
			if (!running || !timers.contains(t))
				continue;
			t.elapsed += dt;
			if (t.elapsed >= t.interval) {
				float elapsed = t.elapsed;
				t.elapsed = 0;
				invoke(this, t.method, elapsed);
			}
		}
		for (CCAction a : new ArrayList<>(actions)) {
			if (!running || !actions.contains(a))
				continue;
			a.step(dt);
			if (a.isDone() && actions.contains(a))
				stopActionAt(actions.indexOf(a));
		}
	}

	/** Finds the public method of that name and parameter types on the target's class. */
	public static Method findMethod(Object target, String selector, Class<?>... params) {
		try {
			Method m = target.getClass().getMethod(selector, params);
			m.setAccessible(true);
			return m;
		} catch (NoSuchMethodException e) {
			throw new IllegalArgumentException(target.getClass().getName() + " has no " + selector, e);
		}
	}

	public static void invoke(Object target, Method method, Object... args) {
		try {
			method.invoke(target, args);
		} catch (InvocationTargetException e) {
			Throwable cause = e.getCause();
			if (cause instanceof RuntimeException)
				throw (RuntimeException) cause;
			if (cause instanceof Error)
				throw (Error) cause;
			throw new RuntimeException(cause);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	// ---- geometry ----

	public void setPosition(float x, float y) {
		this.x = x;
		this.y = y;
	}

	public void setPosition(CGPoint p) {
		setPosition(p.x, p.y);
	}

	/** A copy: changing it does not move the node. */
	public CGPoint getPosition() {
		return CGPoint.make(x, y);
	}

	public void setAnchorPoint(float ax, float ay) {
		anchorX = ax;
		anchorY = ay;
	}

	public CGSize getContentSize() {
		return CGSize.make(contentSize.width, contentSize.height);
	}

	public void setScale(float s) {
		scaleX = s;
		scaleY = s;
	}

	public float getScale() {
		return scaleX;
	}

	public void setScaleX(float s) {
		scaleX = s;
	}

	public void setScaleY(float s) {
		scaleY = s;
	}

	public float getScaleX() {
		return scaleX;
	}

	public float getScaleY() {
		return scaleY;
	}

	public void setRotation(float degrees) {
		rotation = degrees;
	}

	public float getRotation() {
		return rotation;
	}

	public void setVisible(boolean v) {
		visible = v;
	}

	public boolean getVisible() {
		return visible;
	}

	public void setTag(int tag) {
		this.tag = tag;
	}

	public int getTag() {
		return tag;
	}

	/** A point of this node's own space (origin at its box's bottom-left) in screen space. */
	public CGPoint convertToWorldSpace(float lx, float ly) {
		// Rotation is ignored here, unlike cocos2d, which applies each node's full transform.
		CGPoint p = CGPoint.make(x + (lx - anchorX * contentSize.width) * scaleX,
				y + (ly - anchorY * contentSize.height) * scaleY);
		return parent == null ? p : parent.convertToWorldSpace(p.x, p.y);
	}

	/** The node's box in its parent's space, rotation left out. */
	public CGRect getBoundingBox() {
		// cocos2d applies the full transform here, so its box grows with rotation.
		float w = contentSize.width * scaleX, h = contentSize.height * scaleY;
		return CGRect.make(x - anchorX * w, y - anchorY * h, w, h);
	}
}
