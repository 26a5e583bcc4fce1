package com.lordalin.nobodies.hospital;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.Progress.Type;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class DebugProbeTest {
    @Test
    public void probe() throws Exception {
        Device d = new Device().install().start();
        for (String l : new String[] {"tap office_notebook", "tap office_fax_click", "tap letter", "tap office_notebook"})
            d.run(l);
        Progress.set(OfficeStage.class, Type.current, "SnowStage");
        Progress.set(OfficeStage.class, Type.next, "HospitalStage");
        Progress.incrby(CityStage.class, Type.intro, 1);
        Pref.flush();
        d.tap("office_door_click");
        for (String line : Files.readAllLines(Paths.get(System.getProperty("probe", "/tmp/probe.txt")))) {
            if (line.trim().isEmpty() || line.trim().startsWith("#")) continue;
            if (line.startsWith("probe ")) {
                String n = line.substring(6).trim();
                Actor a = d.find(n);
                Vector2 p = a.localToStageCoordinates(new Vector2(a.getWidth() / 2, a.getHeight() / 2));
                Actor h = a.getStage().hit(p.x, p.y, true);
                System.out.println("PROBE " + n + " a=" + a + " vis=" + a.isVisible() + " touch=" + a.getTouchable() + " bounds=" + a.getX() + "," + a.getY() + "," + a.getWidth() + "x" + a.getHeight() + " p=" + p + " hit=" + (h == null ? null : h.getName() + "/" + h.getClass().getSimpleName() + " par=" + h.getParent().getName()) + " cur=" + ScenarioStage.currentItem + " block=" + ScenarioStage.block);
                continue;
            }
            System.out.print("== " + line.trim() + "\n" + d.run(line));
        }
    }
}
