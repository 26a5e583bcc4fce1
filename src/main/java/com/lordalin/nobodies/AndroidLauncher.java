/*
 * Hosts the libGDX game on Android and serves its requests for ads, billing and Play Games
 * sign-in. onCreate builds the game and hands it this activity as its ad request handler plus a
 * platform-utils object. It then starts the ad SDK and preloads one rewarded video and one
 * interstitial. Shown ads report back through listeners that run the caller's stored Runnable
 * fields, clear them and request the next ad. Billing and the Play Games helper exist only when
 * Tools.isGooglePlay() holds, which is why the lifecycle and activity-result hooks check them for
 * null.
 */
package com.lordalin.nobodies;

import android.content.Intent;
import android.os.Bundle;

import com.badlogic.gdx.backends.android.AndroidApplication;
import com.badlogic.gdx.backends.android.AndroidApplicationConfiguration;
import com.lordalin.nobodies.billing.AndroidBillingHelper;
import com.lordalin.nobodies.interfaces.Callback;
import com.lordalin.nobodies.interfaces.IActivityRequestHandler;
import com.lordalin.nobodies.stages.GameStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.utils.AndroidPlatformUtils;
import com.lordalin.nobodies.utils.Configuration;
import com.lordalin.nobodies.utils.GameHelper;
import com.lordalin.nobodies.utils.Log;
import com.lordalin.nobodies.utils.PlayAchievementManager;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;
import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

import java.util.List;

public class AndroidLauncher extends AndroidApplication implements IActivityRequestHandler {

    private AndroidBillingHelper mInAppHelper;
    /**
     * Also handed to the game as platformUtils; onActivityResult reaches the billing helper
     * through its inAppHelper field.
     */
    private AndroidPlatformUtils mPlatformUtilsImple;

    private static final String ADMOB_PUB_ID = "pub-XXXXXXXXXXXXXXXX";
    private static final String ADMOB_INTERSTITIAL_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/INTERSTITIAL_ID";
    private final int SHOW_INTER = 2;
    private InterstitialAd interstitial;
    /**
     * Set only by onAdLoaded and cleared on close or load failure; showInterstitial shows the ad
     * only while it is true.
     */
    private boolean mOnInterReceived;
    /**
     * Callback from the latest showInterstitial call; the listener runs it once on close or on a
     * load failure, then nulls it so it cannot fire twice.
     */
    private Runnable mOnInterClosed = null;
    /**
     * Counts load failures; the listener retries while the count stays below 3, then resets it to
     * 0.
     */
    int mInterstitialLoadRetry = 0;

    private static final String ADMOB_REWARDED_ID = "ca-app-pub-XXXXXXXXXXXXXXXX/REWARDED_ID";
    private RewardedVideoAd mRewardedVideoAd;
    /**
     * True between a load request and its loaded or failed event, so loadRewardedVideo does not
     * start a second request meanwhile.
     */
    private boolean mIsRewardedVideoLoading = false;
    /**
     * Guards the check-and-set of mIsRewardedVideoLoading, since loads are requested from
     * onCreate, onResume's posted task and the close listener.
     */
    private final Object mLock = new Object();
    /**
     * Run when the user earns the reward; onRewarded nulls it, and onRewardedVideoAdClosed uses
     * that null to tell a rewarded close from an early one.
     */
    private Runnable mOnReward = null;
    private Runnable mOnRewardClosed = null;

    private GameHelper mGameHelper = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AndroidApplicationConfiguration config = new AndroidApplicationConfiguration();
        config.useImmersiveMode = true;
        config.useWakelock = true;
		// The game receives this activity as its ad request handler, replacing its default one,
		// and gets its platform utilities before initialize so both are in place before the game
		// starts.
		NobodiesGame game = new NobodiesGame(this);
        mPlatformUtilsImple = new AndroidPlatformUtils(this);
        game.platformUtils = mPlatformUtilsImple;
		initialize(game, config);

        // Both listeners are attached before their first load, so no loaded or failed event from
        // those requests is missed.
        MobileAds.initialize(this, ADMOB_PUB_ID);
        setupRewardedVideo();
        loadRewardedVideo();
        setupInterstitial();
        loadInterstitial();

        // Billing and Play Games sign-in are set up only for Google Play builds; otherwise
        // mInAppHelper and mGameHelper stay null.
        if(Tools.isGooglePlay()) {
            mInAppHelper = new AndroidBillingHelper(this);
            mInAppHelper.setup(new Callback<List<String>>() {
                @Override
                public void onCallback(List<String> pCallbackValue) {
                    Log.i("mInAppHelper.setup", pCallbackValue);
                    // An entry matching the no-ads product, or the platform's static test product
                    // ID, switches the game to full version, which makes showInterstitial run its
                    // callback at once.
                    if(pCallbackValue.contains(Configuration.provider.iapNoAds) || pCallbackValue.contains("android.test.purchased"))
                        Configuration.isFullVersion = true;
                }
            });
            mPlatformUtilsImple.inAppHelper = mInAppHelper;
            // Both sign-in outcomes refresh the notebook's Play buttons; a success also saves
            // gplaysign, which getAchievementManager reads to decide whether to connect
            // automatically on a later start.
            mPlatformUtilsImple.mAchievementManager = getAchievementManager(new Runnable() {
                @Override
                public void run() {
                    updateGooglePlayButtons();

                    Pref.set("gplaysign", true);
                    Pref.flush();
                }
            }, new Runnable() {
                @Override
                public void run() {
                    updateGooglePlayButtons();
                }
            });
        }

	}

	/**
	 * Lets the notebook stage redraw its Play buttons if StageManager holds one; with no notebook
	 * stage yet, nothing happens.
	 */
	protected void updateGooglePlayButtons(){
        GameStage notebook = StageManager.getInstance().get(NotebookStage.class);
        if(notebook != null) {
            ((NotebookStage) notebook).updateGooglePlayButtons();
        }
    }

    /**
     * Creates the Play Games helper with error dialogs off and one automatic sign-in attempt,
     * forwards its two sign-in outcomes to the given Runnables, and wraps it in a
     * PlayAchievementManager. gplaysign defaults to true, so a first launch tries to connect on
     * start.
     */
    protected PlayAchievementManager getAchievementManager(final Runnable onSignInSucceeded, final Runnable onSignInFailed) {
        mGameHelper = new GameHelper(this, 1);

        mGameHelper.setShowErrorDialogs(false);
        mGameHelper.setMaxAutoSignInAttempts(1);

        mGameHelper.setup(new GameHelper.GameHelperListener() {
            @Override
            public void onSignInSucceeded() {
                onSignInSucceeded.run();
            }

            @Override
            public void onSignInFailed() {
                onSignInFailed.run();
            }
        });
        boolean connectOnStart = Pref.getBool("gplaysign", true);
        mGameHelper.setConnectOnStart(connectOnStart);
        return new PlayAchievementManager(mGameHelper);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // mGameHelper is null outside Google Play builds, hence the checks here and in onStop.
        if(mGameHelper != null)
            mGameHelper.onStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        if(mGameHelper != null)
            mGameHelper.onStop();
    }

    /**
     * Builds the interstitial once, and its listener keeps one ad ready by reloading after each
     * close and after failures, up to the retry limit. An exception during setup is logged and can
     * leave interstitial null, which showInterstitial and loadInterstitial check for.
     */
    private void setupInterstitial() {
        try {
            this.interstitial = new InterstitialAd(getApplicationContext());
            this.interstitial.setAdUnitId(ADMOB_INTERSTITIAL_ID);
            this.interstitial.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    mOnInterReceived = false;
                    // The next ad is requested before the callback runs, as soon as this one
                    // closes.
                    loadInterstitial();
                    if (mOnInterClosed != null) {
                        mOnInterClosed.run();
                        mOnInterClosed = null;
                    }
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    mOnInterReceived = false;
                    // Starting from 0, the first failure makes the count 1 and reloads, the second
                    // makes it 2 and reloads, and the third reaches 3, resets it to 0 and stops.
                    if (++mInterstitialLoadRetry < 3)
                        loadInterstitial();
                    else
                        mInterstitialLoadRetry = 0;

                    // Runs a pending callback even though nothing was shown, so a caller waiting
                    // on showInterstitial still resumes.
                    if (mOnInterClosed != null) {
                        mOnInterClosed.run();
                        mOnInterClosed = null;
                    }
                    super.onAdFailedToLoad(errorCode);
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdLoaded() {
                    Log.i("onReceiveAd insterstitial..");
                    mOnInterReceived = true;
                }
            });
        } catch (Exception e) {
            Log.e(e);
        }
    }

    /**
     * Registers the listener on the SDK's shared rewarded-video instance; the loaded and failed
     * events clear the loading flag so the next loadRewardedVideo may try again.
     */
    private void setupRewardedVideo() {
        mRewardedVideoAd = MobileAds.getRewardedVideoAdInstance(this);
        mRewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                Log.i(getClass().getSimpleName(), "onRewardedVideoAdLoaded()");
                mIsRewardedVideoLoading = false;
            }

            @Override
            public void onRewardedVideoAdOpened() {
                Log.i(getClass().getSimpleName(), "onRewardedVideoAdOpened()");
            }

            @Override
            public void onRewardedVideoStarted() {
                Log.i(getClass().getSimpleName(), "onRewardedVideoStarted()");
            }

            @Override
            public void onRewardedVideoAdClosed() {
                Log.i(getClass().getSimpleName(), "onRewardedVideoAdClosed()");
                // onRewarded nulls mOnReward, so onClosed runs only when the ad closes after no
                // reward was granted; mOnRewardClosed is cleared either way.
                if(mOnRewardClosed != null && mOnReward != null)
                    mOnRewardClosed.run();
                mOnRewardClosed = null;

                // Preloads the next video right after this one closes.
                loadRewardedVideo();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                Log.i(getClass().getSimpleName(), "onRewarded()");
                if(mOnReward != null)
                    mOnReward.run();
                mOnReward = null;
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                Log.i(getClass().getSimpleName(), "onRewardedVideoAdLeftApplication()");
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                Log.i(getClass().getSimpleName(), "onRewardedVideoAdFailedToLoad()");
                mIsRewardedVideoLoading = false;
            }
        });
    }

    /**
     * In full version, onAdClosed runs at once and true is returned. Otherwise the callback is
     * stored. If an ad is loaded, showing is posted to the UI thread and true returned, and the
     * listener runs the callback on close. If no ad is ready, a load is requested and false
     * returned, yet the stored callback still runs on a later close or load failure.
     */
    @Override
    public boolean showInterstitial(Runnable onAdClosed) {
        Log.i(getClass().getSimpleName(), "showInterstitial()");
        if (Configuration.isFullVersion) {
            onAdClosed.run();
        } else {
            mOnInterClosed = onAdClosed;

            if (interstitial != null)
                if (mOnInterReceived) {
                    Log.i(getClass().getSimpleName(), "showInterstitial", "mOnInterReceived");

                    if (mOnInterReceived) {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    interstitial.show();
                                } catch (Exception e) {
                                    Log.i("ERROR showInterstitial", e);
                                }
                            }
                        });
                        return true;
                    } else {
                        onAdClosed.run();
                        loadInterstitial();
                        return true;
                    }
                } else {
                    loadInterstitial();
                }
            return false;
        }
        return true;
    }

    /**
     * Posts the request to the UI thread, where the ad object is used, so it may be called from
     * any thread; it does nothing if interstitial is null.
     */
    @Override
    public void loadInterstitial() {
        Log.i(getClass().getSimpleName(), "loadInterstitial()");
        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Log.i(getClass().getSimpleName(), "Loading interstitial ad request!");
                if (interstitial != null) {
                    AdRequest.Builder adBuilder = new AdRequest.Builder();
                    interstitial.loadAd(adBuilder.build());
                }
            }
        });
    }

    /**
     * Requests a video only when none is loaded and none is in flight; the flag is set inside the
     * lock, so two near-simultaneous calls yield one request.
     */
    @Override
    public void loadRewardedVideo() {
        Log.i(getClass().getSimpleName(), "loadRewardedVideo()");
        synchronized(mLock){
            if (!mIsRewardedVideoLoading && !mRewardedVideoAd.isLoaded()) {
                mIsRewardedVideoLoading = true;

                Bundle extras = new Bundle();
                extras.putBoolean("_noRefresh", true);
                AdRequest adRequest = new AdRequest.Builder()
                        .addNetworkExtrasBundle(AdMobAdapter.class, extras)
                        .build();

                mRewardedVideoAd.loadAd(ADMOB_REWARDED_ID, adRequest);
            }
        }
    }

    /**
     * Stores both callbacks before posting, then shows on the UI thread if a video is loaded;
     * otherwise onClosed runs at once without onReward. It returns true in every case, so callers
     * learn the outcome only through the callbacks.
     */
    @Override
    public boolean showRewardedVideo(Runnable onReward, Runnable onClosed) {
        Log.i(getClass().getSimpleName(), "showRewardedVideo(onReward)");

        mOnReward = onReward;
        mOnRewardClosed = onClosed;

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRewardedVideoAd.isLoaded()) {
                    try {
                        mRewardedVideoAd.show();
                    } catch (Exception e) {
                        Log.i("ERROR showRewardedVideo", e);
                    }
                } else {
                    mOnRewardClosed.run();
                }
            }
        });

        return true;
    }

    @Override
    protected void onResume() {
        // Re-requests a rewarded video whenever the activity resumes without one ready, e.g. after
        // an earlier load failure left nothing loaded.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!mRewardedVideoAd.isLoaded()) {
                    loadRewardedVideo();
                }
            }
        });
        super.onResume();
    }

    /**
     * Forwards each result to the billing helper and the Play Games helper when present, so
     * purchase flows and sign-in resolutions started from this activity receive their results.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.i("onActivityResult", requestCode, resultCode, data);
        if (mPlatformUtilsImple.inAppHelper != null)
            mPlatformUtilsImple.inAppHelper.helper.handleActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (mGameHelper != null)
            mGameHelper.onActivityResult(requestCode, resultCode, data);
    }
}
