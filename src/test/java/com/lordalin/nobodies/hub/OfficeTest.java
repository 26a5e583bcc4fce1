package com.lordalin.nobodies.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.lab.WorkRoomStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class OfficeTest {

    @Test
    public void secondStartOpensWhereThePlayerLeftOff() {
        Device device = new Device().install().start();
        device.tap("office_notebook");
        device.tap("office_fax_click");
        device.tap("letter");
        device.tap("office_notebook");
        device.restart();
        System.out.println(device.screenText());
        // the mission was taken: the game opens in its first stage, with no intro
        assertTrue(device.stage() instanceof WorkRoomStage);
    }
}
