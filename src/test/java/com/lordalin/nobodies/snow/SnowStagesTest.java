package com.lordalin.nobodies.snow;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.snow.CabinExteriorStage;
import com.lordalin.nobodies.stages.snow.CabinInteriorStage;
import com.lordalin.nobodies.stages.snow.SnowStage.Item;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class SnowStagesTest {

    @Test
    public void aNewStartInTheMissionOpensTheCabinWithTheItemsAsTheyWere() {
        Device d = Snow.inSnow();
        assertTrue(d.stage() instanceof CabinExteriorStage);
        Snow.play(d, "tap cabin_exterior_shells", "tap cabin_exterior_build_right_click", "tap cabin_interior_machete",
                "tap cabin_interior_exit_i1_click");
        d.restart();
        assertTrue(d.stage() instanceof CabinExteriorStage);
        Snow.play(d, "tap hud_inventory_open");
        assertEquals(asList("inv_cabin_exterior_shells", "inv_cabin_interior_machete", "inv_notebook"), d.inventory());
        assertTrue(Snow.find(d, Item.cabin_exterior_shells).isHide());
        assertTrue(Snow.on(CabinInteriorStage.class, Item.cabin_interior_machete).isHide());
    }

    @Test
    public void anItemUsedWhereItDoesNotWorkSaysSoAndChangesNothing() {
        Device d = Snow.inSnow();
        Snow.play(d, "tap cabin_exterior_shells", "tap cabin_exterior_build_right_click", "tap cabin_interior_machete",
                "tap hud_inventory_open", "tap inv_cabin_interior_machete");
        String screen = Snow.play(d, "tap cabin_interior_body");
        assertTrue(screen, screen.contains("text: " + Snow.t("dont_works")));
        assertEquals(asList("inv_cabin_exterior_shells", "inv_cabin_interior_machete", "inv_notebook"), d.inventory());
        assertTrue(Snow.find(d, Item.cabin_interior_body).isShow());
        // the body has a message of its own
        Snow.play(d, "tap cabin_interior_body", "tap hud_inventory_open", "tap inv_cabin_interior_body");
        screen = Snow.play(d, "tap cabin_interior_bed_i1_click");
        assertTrue(screen, screen.contains("text: " + Snow.t("dont_leave_there")));
        // before the finish the shells give a hint and are not taken in hand
        screen = Snow.play(d, "tap hud_inventory_open", "tap inv_cabin_exterior_shells");
        assertTrue(screen, screen.contains("text: " + Snow.t("they_were_used")));
        assertEquals(4, d.inventory().size());
    }
}
