package com.lordalin.nobodies.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.Screen;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.utils.Align;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.AssetsHandler;
import com.lordalin.nobodies.utils.Configuration;
import com.lordalin.nobodies.utils.Log;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.Tools;

/**
 * Splash that shows a loading bar while AssetsHandler's manager loads, then switches once to
 * GameplayScreen.
 */
public class SplashScreen implements Screen, InputProcessor {

    private boolean mExecuted;
    private Stage mStage;
    private TextureAtlas mTexAtlasSplash;
    private OverlayerActor loadingBar;

    /**
     * AssetsHandler.init() has to run before GameplayScreen.loadAssets(), which queues the episode
     * assets.
     */
    public SplashScreen() {

        Log.i(this);

        // set the full version flag
        Configuration.isFullVersion = Tools.isPremium();

        // set definition for the game
        Tools.setGameDefinition();

        // set up the stage and the viewport
        mStage = new Stage(Tools.getViewPort());

        // scale the splash
        int scale = 2;

        // Retrieve atlas file for the splash
        mTexAtlasSplash = new TextureAtlas("gfx/" + Tools.getDefFolder() + "splash.atlas");

        // retrieve image
        Image imgSplash = new Image(mTexAtlasSplash.findRegion("splash_lordalin"));

        // scale around the center of the image
        imgSplash.setOrigin(Align.center);

        // ... and position it into the center of the mStage
        float xOffset = (mStage.getWidth() - imgSplash.getWidth()) / 2;
        // Centred by the unscaled size; with the origin at the centre, the scale of 2 keeps it
        // centred.
        float yOffset = (mStage.getHeight() - imgSplash.getHeight()) / 2;

        // set the offsets
        imgSplash.setPosition(xOffset, yOffset);

        // set scale for better effect.
        imgSplash.setScale(scale);

        // load the standard resources
        AssetsHandler.init();

        // load global assets
        GameplayScreen.loadAssets();

        // create the loading bar
        float y = Tools.getScreenPixels(90);
        Color whiteTranslucent = new Color(1, 1, 1, .5f);
        loadingBar = new OverlayerActor(0, y, mStage.getWidth(),
                Tools.getScreenPixels(7), whiteTranslucent);
        // The bar starts empty; its X scale follows the loading progress from 0 to 1. For example,
        // 0.5 gives half the stage width.
        loadingBar.setScaleX(0);

        // push the actor onto the scene!
        mStage.addActor(imgSplash);
        mStage.addActor(loadingBar);
    }

    @Override
    public void render(float delta) {

        // clear the scene
        Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

        // update the mStage
        mStage.act(delta);

        // let the mStage to perform its tasks
        mStage.draw();

        // check if the loading has finished
        boolean loaded = AssetsHandler.assetManager.update();

        // Each update() call advances loading; it returns true once everything queued is loaded.
        if (loaded) {
            // loaded stays true on later frames, so this flag keeps a new GameplayScreen from
            // being created every frame. The back key also sets it to stop the switch.
            if (!mExecuted) {

                // change screen only once
                mExecuted = true;

                // call next stage
                ScreenManager.getInstance().changeScreen(new GameplayScreen());

            }
        } else {
            // update loading indicator
            float progress = AssetsHandler.assetManager.getProgress();
            loadingBar.setScaleX(progress);
        }
    }

    @Override
    public void resize(int width, int height) {
    }

    @Override
    public void show() {

        // put the current mStage to the multiplexer
        Gdx.input.setInputProcessor(new InputMultiplexer(mStage, this));

    }

    @Override
    public void hide() {
    }

    @Override
    public void pause() {
    }

    @Override
    public void resume() {
    }

    @Override
    public void dispose() {

        // dispose graphics
        mTexAtlasSplash.dispose();

        // those are for stages
        mStage.dispose();
    }

    @Override
    public boolean keyDown(int keycode) {

        boolean returnCode = false;

        // Back during loading drops queued assets and exits the app, consuming the event.
        if (keycode == Keys.BACK) {

            // prevent the screen change
            mExecuted = true;

            // clear the standard resources
            AssetsHandler.assetManager.clear();

            // exit to home screen
            Gdx.app.exit();

            // bypass event
            returnCode = true;
        }

        return returnCode;
    }

    @Override
    public boolean keyUp(int keycode) {
        return false;
    }

    @Override
    public boolean keyTyped(char character) {
        return false;
    }

    @Override
    public boolean touchDown(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchUp(int screenX, int screenY, int pointer, int button) {
        return false;
    }

    @Override
    public boolean touchDragged(int screenX, int screenY, int pointer) {
        return false;
    }

    @Override
    public boolean mouseMoved(int screenX, int screenY) {
        return false;
    }

    @Override
    public boolean scrolled(float amountX, float amountY) {
        return false;
    }

}
