package com.lordalin.nobodies.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.Progress.Type;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.hotel.HotelStage;
import com.lordalin.nobodies.stages.lab.LabStage;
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
public class HouseTest {

    /** Saved progress as the hotel's end leaves it, and the city shown as backToCity shows it. */
    static Device afterHotel() {
        Device d = new Device().install().start();
        d.tap("office_notebook"); // skips the intro
        d.tap("office_notebook");
        Progress.set(OfficeStage.class, Type.current, HotelStage.class.getSimpleName());
        Progress.set(OfficeStage.class, Type.next, "HouseStage");
        Progress.set(LabStage.class, Type.reset, 1);
        Progress.set(HotelStage.class, Type.reset, 1);
        Progress.incrby(LabStage.class, 1);
        Progress.incrby(CityStage.class, Type.intro, 1);
        NotebookStage.balanceAdd(LabStage.class, 1000, "balance_income", "balance_mission_ok");
        NotebookStage.balanceAdd(HotelStage.class, 1000, "balance_income", "balance_mission_ok");
        Pref.flush();
        d.restart().tap("letter");
        StageManager.getInstance().changeToStage(CityStage.class);
        HUDStage.getInstance().reset();
        d.waitSeconds(1);
        return d;
    }

    @Test
    public void route() throws Exception {
        Device d = afterHotel();
        System.out.print(d.screenText());
        for (String line : Files.readAllLines(Paths.get(System.getProperty("play", "play/house.txt")))) {
            if (line.trim().isEmpty() || line.startsWith("#")) continue;
            System.out.print("== " + line + "\n" + d.run(line));
        }
    }
}
