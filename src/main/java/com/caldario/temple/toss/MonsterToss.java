/*
 * Hosts the game. On creation the activity sets up a full-screen cocos2d GL view, an interstitial
 * ad and a banner ad pinned top-centre, then reads the screen size, loads music and saved history,
 * and runs a StartView that fades into MenuScene after one second. It stores itself in
 * Com.g_Activity so layers can call showBanner and hideBanner. Lifecycle callbacks pause and
 * resume the director and music, save history on pause and destroy, and set m_nBlockInterstitial
 * so an interstitial that finishes loading later is not shown. The Back key opens a confirmation
 * dialog that finishes the activity on Yes.
 */
package com.caldario.temple.toss;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;

import org.cocos2d.actions.instant.CCCallFunc;
import org.cocos2d.actions.interval.CCDelayTime;
import org.cocos2d.actions.interval.CCSequence;
import org.cocos2d.layers.CCLayer;
import org.cocos2d.layers.CCScene;
import org.cocos2d.nodes.CCDirector;
import org.cocos2d.nodes.CCTextureCache;
import org.cocos2d.opengl.CCGLSurfaceView;
import org.cocos2d.transitions.CCFadeTransition;
import org.zenvevo.Common.Com;
import org.zenvevo.Common.G;
import org.zenvevo.Common.SM;

public class MonsterToss extends Activity {
	public CCGLSurfaceView mGLSurfaceView;

	static {
		// The static block loads the native library when the class is initialised, before onCreate
		// runs.
		System.loadLibrary("gdx");
	}

	private static final String ADMOB_PUBLISH_ID = "ca-app-pub-0000000000000000/0000000000";
	/**
	 * 0 lets a freshly loaded interstitial show; onPause and onDestroy set it to 1.
	 */
	public static int m_nBlockInterstitial = 0;
	public AdView adView;
	private InterstitialAd interstitial;

	private boolean isCreated = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// A repeat call on the same instance does nothing, so the view, ads and scene are built
		// once.
		if (!isCreated) {
			isCreated = true;

			super.onCreate(savedInstanceState);
			getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

			m_nBlockInterstitial = 0;

			// Any exception during interstitial setup is swallowed, so the game still starts
			// without the ad.
			try {
				interstitial = new InterstitialAd(this);
				interstitial
						.setAdUnitId("ca-app-pub-0000000000000000/1111111111");

				interstitial.setAdListener(new AdListener() {
					@Override
					public void onAdLoaded() {
						// The ad shows as soon as it loads, unless the activity has already paused
						// or been destroyed.
						if (interstitial.isLoaded() && m_nBlockInterstitial == 0) {
							interstitial.show();
						}
					}

					@Override
					public void onAdFailedToLoad(int errorCode) {

					}
				});
				interstitial.loadAd(new AdRequest.Builder().build());
			} catch (Exception e) {

			}

			// Android requires window features to be requested before setContentView adds content.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(
					WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);

			mGLSurfaceView = new CCGLSurfaceView(this);

			setContentView(mGLSurfaceView);

			// Must be set before the UI-thread runnable below and before MenuScene calls
			// showBanner, since both read it.
			Com.g_Activity = this;

			// The banner is built on the UI thread and added with addContentView, so it overlays
			// the GL view.
			this.runOnUiThread(new Runnable() {
				public void run() {
					adView = new AdView(Com.g_Activity);
					adView.setAdUnitId(ADMOB_PUBLISH_ID);
					adView.setAdSize(AdSize.BANNER);

					// Banner centered at the top
					FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.WRAP_CONTENT,
							FrameLayout.LayoutParams.WRAP_CONTENT, Gravity.CENTER
									| Gravity.TOP);
					AdRequest adRequest = new AdRequest.Builder().build();
					adView.loadAd(adRequest);

					CCDirector.sharedDirector().getActivity()
							.addContentView(adView, layoutParams);
					adView.setVisibility(View.VISIBLE);
				}
			});

			// Screen size is read after the view is attached and before any layer is built,
			// because the layers position and scale sprites with G.rwidth, G.rheight and related
			// values.
			CCDirector.sharedDirector().attachInView(mGLSurfaceView);
			getScaledCoordinate();

			SM.loadMusic();
			G.loadHistory();

			CCScene scene = CCScene.node();

			scene.addChild(new StartView(), 1);

			CCDirector.sharedDirector().runWithScene(scene);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	@Override
	public void onPause() {
		super.onPause();
		// Blocks the interstitial, so an ad that loads after the user leaves is not shown.
		m_nBlockInterstitial = 1;

		SM.pauseSound();
		SM.pausePartMusic();

		// Save history
		G.saveHistory();

		CCDirector.sharedDirector().pause();

	}

	@Override
	public void onResume() {
		super.onResume();
		CCDirector.sharedDirector().resume();
		// Level music resumes only when sound is on; onPause pauses it either way.
		if (SM.fSound)
			SM.resumePartMusic();

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		m_nBlockInterstitial = 1;

		SM.freeSound();
		SM.freePartMusic();
		if (adView != null)
			adView.destroy();

		// Save history
		G.saveHistory();
		// Runs last, after music and the banner are released and history is saved.
		CCTextureCache.sharedTextureCache().removeAllTextures();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		boolean retVal = true;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			exitGameDialog();
			// The Back key is consumed here; the activity is only closed by choosing Yes.
			retVal = true;
		} else
			retVal = super.onKeyDown(keyCode, event);

		return retVal;
	}

	public void exitGameDialog() {
		AlertDialog.Builder exitbuild = new AlertDialog.Builder(this)
				.setIcon(R.drawable.ic_launcher).setTitle("Exit the Game?")
				.setMessage("Are you sure?")
				.setNegativeButton("No", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
					}
				})
				.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int whichButton) {
						// Exit application.
						finish();
					}
				});

		AlertDialog alertDlg = exitbuild.create();
		alertDlg.show();
	}

	/**
	 * Splash layer: waits one second, then convMenu swaps in MenuScene with a 0.3 s fade.
	 */
	static class StartView extends CCLayer {
		public StartView() {
			// schedule to go into the menu scene soon
			this.runAction(CCSequence.actions(
					CCDelayTime.action(1.0f),
					CCCallFunc.action(this, "convMenu")
			));
		}

		public void convMenu() {
			CCScene scene = CCScene.node();
			scene.addChild(new MenuScene(), 1);
			CCDirector.sharedDirector().replaceScene(
					CCFadeTransition.transition(0.3f, scene));
		}

		@Override
		public void onExit() {
			// Stopping actions first keeps a still-pending convMenu call from firing after this
			// layer has left.
			this.stopAllActions();
			removeAllChildren(true);
			CCTextureCache.sharedTextureCache().removeUnusedTextures();
			System.gc();

			super.onExit();
		}

	}

	private void getScaledCoordinate() {
		DisplayMetrics dMetrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dMetrics);

		// Both pixel sizes are stored before G.initParam runs.
		G.rwidth = dMetrics.widthPixels;
		G.rheight = dMetrics.heightPixels;

		G.initParam();
	}

	public void showBanner() {
		Com.g_Activity.runOnUiThread(new Runnable() {
			public void run() {
				// adView is created in a runnable posted from onCreate, so it may still be null
				// here; changes run on the UI thread because the view belongs to it.
				if (Com.g_Activity.adView != null)
					Com.g_Activity.adView.setVisibility(View.VISIBLE);
			}
		});
	}

	public void hideBanner() {
		Com.g_Activity.runOnUiThread(new Runnable() {
			public void run() {
				if (Com.g_Activity.adView != null)
					Com.g_Activity.adView.setVisibility(View.GONE);
			}
		});
	}

}
