package com.lordalin.nobodies.hotel;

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
import com.lordalin.nobodies.stages.lab.LabStage;
import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.StageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class HotelRouteTest {

    /** The city right after the lab's end: the hotel fax waits in the office. */
    static Device afterLab() {
        Device d = new Device().install().start();
        d.tap("office_notebook"); // skips the intro
        Progress.set(OfficeStage.class, Progress.Type.current, "LabStage");
        Progress.set(OfficeStage.class, Progress.Type.next, "HotelStage");
        Progress.set(LabStage.class, Progress.Type.reset, 1);
        Progress.incrby(CityStage.class, Progress.Type.intro, 1);
        NotebookStage.setNoteDone(NotebookStage.Note.pick_notebook);
        Pref.flush();
        d.restart();
        StageManager.getInstance().changeToStage(CityStage.class);
        HUDStage.getInstance().reset();
        d.waitSeconds(1);
        return d;
    }

    @Test
    public void playFileEndsInTheCityWithTheAchievement() throws Exception {
        Device d = afterLab();
        for (String line : Files.readAllLines(Paths.get("play/hotel.txt")))
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) System.out.print("== " + line + "\n" + d.run(line));
        assertTrue(d.stage() instanceof CityStage);
        assertTrue(Games.Achievements.unlocked().contains(AchievementManager.Achievement.FLHOTEL.id));
        assertEquals("HouseStage", Progress.get(OfficeStage.class, Progress.Type.next));
    }
}
