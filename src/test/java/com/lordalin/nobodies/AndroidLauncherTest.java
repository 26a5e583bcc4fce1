/*
 * Boots AndroidLauncher under Robolectric on a fresh install and checks that its creation wired
 * the game, billing and achievements together. It then checks that the interstitial and
 * rewarded-video callbacks fire in the expected order.
 */
package com.lordalin.nobodies;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.utils.AndroidPlatformUtils;
import com.lordalin.nobodies.utils.Configuration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AndroidLauncherTest {

    @Test
    public void onCreateJoinsTheParts() {
        // Resets the app's static state and the stubbed services, so the launcher starts as on a
        // new install.
        new Device().install();
        AndroidLauncher activity = Robolectric.buildActivity(AndroidLauncher.class).setup().get();
        // Drains the main looper so work posted during creation is done before the asserts read
        // its results.
        shadowOf(Looper.getMainLooper()).idle();
        NobodiesGame game = (NobodiesGame) activity.getApplicationListener();
        AndroidPlatformUtils utils = (AndroidPlatformUtils) game.platformUtils;
        assertTrue(game.getHandler() == activity);
        assertTrue(utils.isBillingSupported());
        // A new install has bought nothing, so the full version stays off.
        assertFalse(Configuration.isFullVersion);
        assertTrue(utils.getAchievementManager().isSignIn());

        final List<String> seen = new ArrayList<String>();
        // The interstitial must report that it was shown; closing it adds "closed".
        assertTrue(activity.showInterstitial(() -> seen.add("closed")));
        activity.showRewardedVideo(() -> seen.add("rewarded"), () -> seen.add("video closed"));
        // Runs the posted ad callbacks before the list is compared.
        shadowOf(Looper.getMainLooper()).idle();
        // a video watched to its reward does not run the closed-without-reward callback
        assertEquals("[closed, rewarded]", seen.toString());
    }
}
