// Stand-in for the Play Games sign-in helper (GameHelper): signing in always succeeds on this machine,
// when asked (connect on start, or beginUserInitiatedSignIn). The outcome is posted to the main looper,
// never told inside the caller's call; the signed-in state changes with it.
package com.lordalin.nobodies.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.common.api.GoogleApiClient;

public class GameHelper {

    public interface GameHelperListener {
        void onSignInSucceeded();

        void onSignInFailed();
    }

    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final GoogleApiClient mApiClient;
    private boolean mConnectOnStart = true;
    private GameHelperListener mListener;
    private boolean mSignedIn;
    /** The posted sign-in that has not run yet, if any. */
    private Runnable mPendingSignIn;

    public GameHelper(Activity activity, int clientsToUse) {
        mApiClient = new GoogleApiClient(activity);
    }

    /** There are no error dialogs here: sign-in never fails. */
    public void setShowErrorDialogs(boolean show) {
    }

    /** Sign-in succeeds at the first attempt. */
    public void setMaxAutoSignInAttempts(int max) {
    }

    public synchronized void setup(GameHelperListener listener) {
        mListener = listener;
    }

    public synchronized void setConnectOnStart(boolean connectOnStart) {
        mConnectOnStart = connectOnStart;
    }

    /** Signs in when connect-on-start is set and the player is not signed in yet. */
    public synchronized void onStart(Activity activity) {
        if (mConnectOnStart && !mSignedIn)
            signIn();
    }

    /** Nothing to disconnect: the player stays signed in across stop/start. */
    public void onStop() {
    }

    /** Sign-in never goes through another activity here, so there is nothing to handle. */
    public void onActivityResult(int requestCode, int responseCode, Intent intent) {
    }

    public synchronized boolean isSignedIn() {
        return mSignedIn;
    }

    public synchronized void beginUserInitiatedSignIn() {
        signIn();
    }

    /**
     * Signs out at once and drops a sign-in still pending. Tells the listener nothing: the caller
     * updates its own buttons.
     */
    public synchronized void signOut() {
        if (mPendingSignIn != null) {
            mMainHandler.removeCallbacks(mPendingSignIn);
            mPendingSignIn = null;
        }
        mSignedIn = false;
    }

    public GoogleApiClient getApiClient() {
        return mApiClient;
    }

    /** Posts the (always successful) sign-in unless one is already on its way. */
    private void signIn() {
        if (mPendingSignIn != null)
            return;
        mPendingSignIn = new Runnable() {
            @Override
            public void run() {
                GameHelperListener listener;
                synchronized (GameHelper.this) {
                    if (mPendingSignIn != this)
                        return;
                    mPendingSignIn = null;
                    mSignedIn = true;
                    listener = mListener;
                }
                if (listener != null)
                    listener.onSignInSucceeded();
            }
        };
        mMainHandler.post(mPendingSignIn);
    }
}
