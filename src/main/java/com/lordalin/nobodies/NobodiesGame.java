/*
 * Runs the libGDX game: create catches the back key and opens the splash screen through
 * ScreenManager, and dispose tears down the screen, asset and stage singletons. Platform features
 * reach it through the platformUtils field and an ad request handler that a launcher may supply.
 */
package com.lordalin.nobodies;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Gdx;
import com.lordalin.nobodies.interfaces.IActivityRequestHandler;
import com.lordalin.nobodies.interfaces.IPlatformUtils;
import com.lordalin.nobodies.screens.SplashScreen;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.utils.AssetsHandler;
import com.lordalin.nobodies.utils.Log;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;

public class NobodiesGame extends Game {

	public IPlatformUtils platformUtils = null;

	public NobodiesGame() {}

	/**
	 * Field initializers run before the constructor body, so the handler passed here replaces the
	 * default below.
	 */
	public NobodiesGame(IActivityRequestHandler rh) {
		myRequestHandler = rh;
	}
	
	/**
	 * Default handler used when none is passed: it shows nothing, runs onAdClosed or onReward at
	 * once and returns false, so a reward is granted without any ad.
	 */
	private IActivityRequestHandler myRequestHandler = new IActivityRequestHandler() {

		@Override
		public boolean showInterstitial(Runnable onAdClosed) {
			Log.i("showInterstitial(onAdClosed)");
			onAdClosed.run();
			return false;
		}

		@Override
		public void loadInterstitial() {
			Log.i("loadInterstitial()");
		}

		@Override
		public boolean showRewardedVideo(Runnable onReward, Runnable onClosed) {
			Log.i("showRewardedVideo(onReward)");
			onReward.run();
			return false;
		}

		@Override
		public void loadRewardedVideo() {
			Log.i("loadRewardedVideo()");
		}
	};
	
	public IActivityRequestHandler getHandler() {
		return myRequestHandler;
	}

	@Override
	public void create () {
		Log.i(this);

		Gdx.input.setCatchBackKey(true);

		// ScreenManager needs the game before any screen is pushed.
		ScreenManager.getInstance().initialize(this);
		ScreenManager.getInstance().pushScreen(new SplashScreen());
		
	}

    @Override
    public void resize(int width, int height) {
    }

    @Override
	public void dispose() {
    	// Clears the static HUD reference so a later game instance does not reuse this one's
    	// stage.
    	HUDStage.instance = null;
    	ScreenManager.getInstance().dispose();
    	AssetsHandler.dispose();
		StageManager.dispose();
	}
}
