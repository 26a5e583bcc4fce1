package com.lordalin.nobodies.hospital;

import static org.junit.Assert.assertTrue;

import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.Progress.Type;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class HospitalRouteTest {

    @Test
    public void route() throws Exception {
        Device d = new Device().install().start();
        for (String l : new String[] {"tap office_notebook", "tap office_fax_click", "tap letter", "tap office_notebook"})
            d.run(l);
        Progress.set(OfficeStage.class, Type.current, "SnowStage");
        Progress.set(OfficeStage.class, Type.next, "HospitalStage");
        Progress.incrby(CityStage.class, Type.intro, 1);
        Pref.flush();
        d.tap("office_door_click");
        System.out.print(d.run("show"));
        for (String line : Files.readAllLines(Paths.get("play/hospital.txt"))) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            System.out.print("== " + line.trim() + "\n" + d.run(line));
        }
    }
}
