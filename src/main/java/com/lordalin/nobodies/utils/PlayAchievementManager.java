/*
 * Connects the game's achievement interface to Google Play Games through a GameHelper supplied at
 * construction. The sign-in and sign-out requests are queued to run on the libGDX application
 * thread. Unlocking and showing achievements both use the helper's API client. An unlock is only
 * attempted while a player is signed in.
 */
package com.lordalin.nobodies.utils;

import android.content.Intent;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.android.AndroidApplication;
import com.google.android.gms.games.Games;

public class PlayAchievementManager implements AchievementManager {

  private GameHelper mGameHelper;
  private static AchievementManager instance = null;

  public PlayAchievementManager(GameHelper pGameHelper) {
    mGameHelper = pGameHelper;
    // The static instance is overwritten on each construction, so the most recently built manager
    // is the one stored.
    instance = this;
  }

  @Override
  public void init() {
  }

  @Override
  public boolean isSignIn() {
    return mGameHelper.isSignedIn();
  }

  @Override
  public void signIn() {
    Gdx.app.postRunnable(new Runnable() {
      public void run() {
        mGameHelper.beginUserInitiatedSignIn();
      }
    });
  }

  @Override
  public void signOut() {
    Gdx.app.postRunnable(new Runnable() {
      public void run() {
        mGameHelper.signOut();
      }
    });
  }

  @Override
  public void clearAchivements() {

  }

  @Override
  public boolean saveAchievement(Achievement pAchievement) {
    Log.i("saveAchievement", pAchievement.name());
    // Unlock is skipped when signed out, and any exception from the Play call is swallowed, so a
    // failure is never reported to the caller.
    try {
      if (mGameHelper.isSignedIn()) {
        Games.Achievements.unlock(mGameHelper.getApiClient(), pAchievement.id);
      }
    } catch (Exception e) {


    }
    // The result is false in every case, whether or not the unlock was sent.
    return false;
  }

  @Override
  public void showAchivements() {
    // The achievements screen is started for a result with request code 101 from the client's
    // context. That context must be the AndroidApplication.
    Intent intent = Games.Achievements.getAchievementsIntent(mGameHelper.getApiClient());
    ((AndroidApplication) mGameHelper.getApiClient().getContext()).startActivityForResult(intent, 101);
  }

  @Override
  public void dispose() {

  }
}
