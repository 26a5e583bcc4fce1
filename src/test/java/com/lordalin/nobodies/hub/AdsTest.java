package com.lordalin.nobodies.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;
import com.google.android.gms.games.Games;
import com.lordalin.nobodies.AndroidLauncher;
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

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class AdsTest {

    /** The lab's first room, the lab played through (saved progress stands for it): its exit ends the episode. */
    static Device labDone() {
        Device d = new Device().install().start();
        for (String line : new String[] {"tap office_notebook", "tap office_fax_click", "tap letter", "tap office_notebook"})
            d.run(line);
        Progress.set(LabStage.class, Progress.Type.readyToGo, true);
        Pref.flush();
        d.restart();
        assertTrue(d.stage() instanceof WorkRoomStage);
        return d;
    }

    /** Records the ads the stand-ins show ("interstitial" when opened, "video" when it rewards), passing every callback on. */
    static List<String> ads(Device d) throws ReflectiveOperationException {
        final List<String> seen = new ArrayList<String>();
        InterstitialAd interstitial = (InterstitialAd) field(AndroidLauncher.class, "interstitial").get(d.activity);
        final AdListener inner = (AdListener) field(InterstitialAd.class, "mListener").get(interstitial);
        interstitial.setAdListener(new AdListener() {
            @Override public void onAdLoaded() { inner.onAdLoaded(); }
            @Override public void onAdFailedToLoad(int errorCode) { inner.onAdFailedToLoad(errorCode); }
            @Override public void onAdOpened() { seen.add("interstitial"); inner.onAdOpened(); }
            @Override public void onAdClosed() { inner.onAdClosed(); }
        });
        RewardedVideoAd video = (RewardedVideoAd) field(AndroidLauncher.class, "mRewardedVideoAd").get(d.activity);
        final Object listener = field(RewardedVideoAd.class, "mListener").get(video);
        video.setRewardedVideoAdListener((RewardedVideoAdListener) Proxy.newProxyInstance(RewardedVideoAdListener.class.getClassLoader(),
                new Class<?>[] {RewardedVideoAdListener.class}, (proxy, method, args) -> {
                    if (method.getName().equals("onRewarded")) seen.add("video");
                    return method.invoke(listener, args);
                }));
        return seen;
    }

    private static Field field(Class<?> type, String name) throws NoSuchFieldException {
        Field f = type.getDeclaredField(name);
        f.setAccessible(true);
        return f;
    }

    @Test
    public void episodeEndShowsTheInterstitialThenTheCityAndUnlocksTheAchievement() throws Exception {
        Device d = labDone();
        List<String> seen = ads(d);
        d.tap("hud_exit");
        assertTrue(d.stage() instanceof CityStage);
        assertEquals(Arrays.asList("interstitial"), seen);
        // the lab was not really played (its items are not back in place): not flawless
        assertEquals(Arrays.asList(Achievement.LAB.id), Games.Achievements.unlocked());
    }

    @Test
    public void rewardedVideoWhenFinishPlaysTheVideoThenTheCity() throws Exception {
        Device d = labDone();
        Configuration.rewardedVideoWhenFinish = true;
        List<String> seen = ads(d);
        d.tap("hud_exit");
        assertTrue(d.stage() instanceof CityStage);
        assertEquals(Arrays.asList("video"), seen);
    }

    @Test
    public void fullVersionGoesStraightToTheCityAndSignedOutUnlocksNothing() throws Exception {
        Device d = labDone();
        Tools.setPremium();
        ScreenManager.getPlatformUtils().getAchievementManager().signOut();
        List<String> seen = ads(d);
        d.tap("hud_exit");
        assertTrue(d.stage() instanceof CityStage);
        assertEquals(Collections.emptyList(), seen);
        assertEquals(Collections.emptyList(), Games.Achievements.unlocked());
    }
}
