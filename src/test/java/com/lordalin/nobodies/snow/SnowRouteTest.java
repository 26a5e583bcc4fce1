/*
 * Replays play/snow.txt end to end. The test starts from afterHouse, raises the city intro count
 * by 2 and restarts, reads the House letter, switches to the city stage directly with a reset HUD,
 * and runs each command of the file. Along the way it checks that the airport tap shows loading
 * and that after "wait 12" the cabin exterior is shown. At the end the game must be back in the
 * city with the hospital next, one Snow reset, 1000 more on the balance and FLSNOW as the first
 * unlocked achievement.
 */
package com.lordalin.nobodies.snow;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.snow.CabinExteriorStage;
import com.lordalin.nobodies.stages.snow.SnowStage;
import com.lordalin.nobodies.utils.AchievementManager.Achievement;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.StageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class SnowRouteTest {

    /** play/snow.txt from the city the House episode ends in to the city again, flawless. */
    @Test
    public void playFileGoesFromTheCityThroughTheSnowToTheCity() throws IOException {
        Device d = Snow.afterHouse();
        Progress.incrby(CityStage.class, Progress.Type.intro, 2);
        Pref.flush();
        d.restart();
        // the House episode's end: its letter read, the city shown
        d.tap("letter");
        // The city is reached by changing the stage and resetting the HUD directly, not by taps.
        StageManager.getInstance().changeToStage(CityStage.class);
        HUDStage.getInstance().reset();
        d.waitSeconds(1);
        int balance = NotebookStage.balanceResult();
        for (String line : Files.readAllLines(Paths.get("play/snow.txt"))) {
            // Unlike LabTest.play, the comment test here uses the untrimmed line, so only comments
            // at column 0 are skipped.
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            String screen = Snow.play(d, line);
            // Both checks use equality, so only a line written exactly "tap city_airport" or "wait
            // 12" triggers them.
            if (line.equals("tap city_airport")) assertTrue(screen, screen.contains("loading"));
            if (line.equals("wait 12")) assertTrue(screen, d.stage() instanceof CabinExteriorStage);
        }
        assertTrue(d.stage() instanceof CityStage);
        assertEquals("HospitalStage", Progress.get(OfficeStage.class, Progress.Type.next));
        assertEquals(1, Progress.getInt(SnowStage.class, Progress.Type.reset));
        // The balance is read after the city is shown, so the 1000 is the net change over the
        // whole file.
        assertEquals(balance + 1000, NotebookStage.balanceResult());
        assertEquals(Achievement.FLSNOW.id, Games.Achievements.unlocked().get(0));
    }
}
