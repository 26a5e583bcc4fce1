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
import com.lordalin.nobodies.stages.house.HouseStage;
import com.lordalin.nobodies.stages.snow.SnowStage;
import com.lordalin.nobodies.utils.AchievementManager;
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

    /** Saved progress as the House episode leaves it, then the city it ends in. */
    static Device afterHouse() {
        Device d = new Device().install().start();
        Progress.set(OfficeStage.class, Progress.Type.intro, 2);
        Progress.set(OfficeStage.class, Progress.Type.current, "HouseStage");
        Progress.set(OfficeStage.class, Progress.Type.next, "SnowStage");
        Progress.set(HouseStage.class, Progress.Type.reset, 1);
        Progress.incrby(CityStage.class, Progress.Type.intro, 2);
        NotebookStage.balanceAdd(HouseStage.class, 1500, "balance_income", "balance_mission_ok");
        Pref.set("office_notebookhide", true);
        Pref.flush();
        d.restart();
        d.tap("letter");
        StageManager.getInstance().changeToStage(CityStage.class);
        HUDStage.getInstance().reset();
        d.waitSeconds(1);
        return d;
    }

    @Test
    public void playsTheRouteFromTheCityToTheCity() throws IOException {
        Device d = afterHouse();
        int balance = NotebookStage.balanceResult();
        for (String line : Files.readAllLines(Paths.get("play/snow.txt"))) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            System.out.print("== " + line.trim() + "\n" + d.run(line));
        }
        assertTrue(d.stage() instanceof CityStage);
        assertEquals("HospitalStage", Progress.get(OfficeStage.class, Progress.Type.next));
        assertEquals(1, Progress.getInt(SnowStage.class, Progress.Type.reset));
        assertEquals(balance + 1000, NotebookStage.balanceResult());
        assertTrue(Games.Achievements.unlocked().contains(AchievementManager.Achievement.FLSNOW.id));
    }
}
