/*
 * Checks what plays between the end of an episode and the city. labDone marks the lab ready to
 * leave through saved progress, so the HUD exit ends the episode at once. Each test changes the
 * shared ad, premium or sign-in settings before that exit, then searches the screen text
 * Device.run returns for ad lines and reads the unlocked achievements.
 */
package com.lordalin.nobodies.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.lab.LabStage;
import com.lordalin.nobodies.stages.lab.WorkRoomStage;
import com.lordalin.nobodies.utils.AchievementManager.Achievement;
import com.lordalin.nobodies.utils.Configuration;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AdsTest {

    /** The lab's first room, the lab played through (saved progress stands for it): its exit ends the episode. */
    static Device labDone() {
        // Takes the fax's mission and the notebook, so the restart opens in the lab's first room.
        Device d = new Device().install().start();
        for (String line : new String[] {"tap office_notebook", "tap office_fax_click", "tap letter", "tap office_notebook"})
            d.run(line);
        // readyToGo stands for having played the lab and is flushed so the restart loads it.
        Progress.set(LabStage.class, Progress.Type.readyToGo, true);
        Pref.flush();
        d.restart();
        assertTrue(d.stage() instanceof WorkRoomStage);
        return d;
    }

    @Test
    public void episodeEndShowsTheInterstitialThenTheCityAndUnlocksTheAchievement() throws Exception {
        Device d = labDone();
        String screen = d.run("tap hud_exit");
        assertTrue(d.stage() instanceof CityStage);
        // Exactly one kind of ad: the interstitial line appears and no rewarded one does.
        assertTrue(screen, screen.contains("ad: interstitial\n") && !screen.contains("ad: rewarded"));
        // the lab was not really played (its items are not back in place): not flawless
        assertEquals(Arrays.asList(Achievement.LAB.id), Games.Achievements.unlocked());
    }

    @Test
    public void rewardedVideoWhenFinishPlaysTheVideoThenTheCity() throws Exception {
        Device d = labDone();
        // Set after labDone and before the exit, so it is in force when the episode ends.
        Configuration.rewardedVideoWhenFinish = true;
        String screen = d.run("tap hud_exit");
        assertTrue(d.stage() instanceof CityStage);
        assertTrue(screen, screen.contains("ad: rewarded video, rewarded\n") && !screen.contains("ad: interstitial"));
    }

    @Test
    public void fullVersionGoesStraightToTheCityAndSignedOutUnlocksNothing() throws Exception {
        Device d = labDone();
        // Premium skips every ad line; signing out first keeps the finished episode from unlocking
        // anything.
        Tools.setPremium();
        ScreenManager.getPlatformUtils().getAchievementManager().signOut();
        String screen = d.run("tap hud_exit");
        assertTrue(d.stage() instanceof CityStage);
        assertFalse(screen, screen.contains("ad: "));
        assertEquals(Collections.emptyList(), Games.Achievements.unlocked());
    }
}
