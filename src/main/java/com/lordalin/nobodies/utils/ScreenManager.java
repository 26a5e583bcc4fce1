/*
 * Lazily creates a single manager that keeps a stack of libGDX screens for the NobodiesGame.
 * initialize must run before pushScreen or changeScreen have any effect, because both do nothing
 * while no game is set. Pushing shows a new screen on top of the stack. Changing replaces the top
 * screen, and popping returns to the screen below. Both change and pop dispose the screen they
 * remove. dispose clears the whole stack and drops the singleton, so the next getInstance needs
 * initialize again.
 */
package com.lordalin.nobodies.utils;

import com.badlogic.gdx.Game;
import com.badlogic.gdx.Screen;
import com.lordalin.nobodies.NobodiesGame;
import com.lordalin.nobodies.interfaces.IActivityRequestHandler;
import com.lordalin.nobodies.interfaces.IPlatformUtils;

import java.util.Stack;

public class ScreenManager {

    private NobodiesGame mGame;
    private Stack<Screen> mScreens = new Stack<Screen>();
    private static ScreenManager instance;

    public IPlatformUtils platformUtils;

    public static ScreenManager getInstance() {
        if (instance == null)
            instance = new ScreenManager();

        return instance;
    }

    public void initialize(final NobodiesGame pGame) {
        mGame = pGame;
    }

    public void pushScreen(final Screen pScreen) {
        // Without a game the screen is neither stacked nor shown.
        if (mGame != null) {
            mScreens.push(pScreen);
            mGame.setScreen(pScreen);
        }
    }

    public void changeScreen(final Screen pScreen) {
        if (mGame != null) {
            Screen screenToDispose = null;
            if (!mScreens.empty()) {
                screenToDispose = mScreens.pop();
            }
            mScreens.push(pScreen);
            // The new screen is set before the old one is disposed, so Game.setScreen can still
            // call hide on the outgoing screen.
            mGame.setScreen(pScreen);
            if (screenToDispose != null) {
                screenToDispose.dispose();
            }
        }
    }

    /**
     * Throws EmptyStackException when no screen has been pushed.
     */
    public Screen peekScreen() { return mScreens.peek(); }

    /**
     * Unlike push and change, this does not check for a game. When only one screen was stacked,
     * setScreen is not called after the pop.
     */
    public void popScreen() {
        Screen screenToDispose = null;
        if (!mScreens.empty()) {
            screenToDispose = mScreens.pop();
        }
        if (!mScreens.empty()) {
            mGame.setScreen(mScreens.peek());
        }
        if (screenToDispose != null) {
            screenToDispose.dispose();
        }
    }

    /**
     * Screens are disposed from the top of the stack down.
     */
    public void dispose() {
        while(!mScreens.empty()) {
            Screen screen = mScreens.pop();
            screen.dispose();
        }
        instance = null;
    }

    public Game getGame() {
        return mGame;
    }

    public static IPlatformUtils getPlatformUtils() {
        // Both static accessors go through the singleton's game, so they need initialize to have
        // been called first.
        return ScreenManager.getInstance().mGame.platformUtils;
    }

    public static IActivityRequestHandler getHandler() {
        return ScreenManager.getInstance().mGame.getHandler();
    }

}
