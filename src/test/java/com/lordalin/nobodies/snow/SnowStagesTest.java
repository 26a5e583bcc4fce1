/*
 * Tests of the Snow stages' own rules from inside the episode. Taken items survive a restart, and
 * items used in the wrong place give a message and change nothing. The truck's gas gauge shows the
 * fuel left, and the radio's sound source moves between positions and pauses at each one. gauge()
 * reads which of the four gauge images TruckStage shows. The radio test advances single frames
 * until the sound's x reaches a target.
 */
package com.lordalin.nobodies.snow;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.snow.CabinExteriorStage;
import com.lordalin.nobodies.stages.snow.CabinInteriorStage;
import com.lordalin.nobodies.stages.snow.SnowStage.Item;
import com.lordalin.nobodies.stages.snow.SnowStage.Sfx;
import com.lordalin.nobodies.stages.snow.TruckStage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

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
        // Pick-ups are listed in order with the notebook last. Both taken items stay hidden,
        // including the machete on the cabin interior, which is not the stage shown.
        assertEquals(asList("inv_cabin_exterior_shells", "inv_cabin_interior_machete", "inv_notebook"), d.inventory());
        assertTrue(Snow.find(d, Item.cabin_exterior_shells).isHide());
        assertTrue(Snow.on(CabinInteriorStage.class, Item.cabin_interior_machete).isHide());
    }

    @Test
    public void anItemUsedWhereItDoesNotWorkSaysSoAndChangesNothing() {
        Device d = Snow.inSnow();
        Snow.play(d, "tap cabin_exterior_shells", "tap cabin_exterior_build_right_click", "tap cabin_interior_machete",
                "tap hud_inventory_open", "tap inv_cabin_interior_machete");
        // The machete does not work on the body, so the message appears and the body stays shown.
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
        // Four entries (shells, machete, body and notebook) show that the shells were not used up.
        assertEquals(4, d.inventory().size());
    }

    @Test
    public void theGasGaugeShowsTheLevelLeftAfterEachDriveAndAfterTheRefill() {
        Device d = Snow.inSnow();
        Snow.play(d, "tap cabin_exterior_truck_click", "tap truck_sunshade_left_open", "tap truck_sunshade_left_open",
                "tap hud_inventory_open", "tap inv_truck_keys_sunshade", "tap truck_gas_click");
        // 9 at the cabin, one spent getting in: 8 is two bars
        assertEquals(asList(2), gauge());
        // four drives on, 4 is one bar
        Snow.play(d, Arrays.copyOf(Snow.DRIVE_TO_CROSSING, 8));
        assertEquals(asList(1), gauge());
        // Three more drives take the fuel from 4 to 1.
        Snow.play(d, "tap truck_roads_w2e2_click", "wait 1.5", "tap truck_routes_w2e2_click", "wait 1.5",
                "tap truck_routes_w2e1_click", "wait 1.5");
        // 1 left: the next exit drives back to the hut, and the tank is filled to 9, three bars
        String screen = Snow.play(d, "tap truck_routes_w3e1_click");
        assertTrue(screen, screen.contains("text: " + Snow.t("fuel_return_hut")));
        assertEquals(asList(3), gauge());
    }

    /** The gauge bars shown in the truck. */
    private static List<Integer> gauge() {
        List<Integer> shown = new ArrayList<Integer>();
        // Each truck_gas_lN image stands for a level, and the list holds the N of every image
        // shown; for example, fuel 8 shows only l2, giving [2].
        for (int j = 1; j <= 4; j++) if (Snow.on(TruckStage.class, Item.valueOf("truck_gas_l" + j)).isShow()) shown.add(j);
        return shown;
    }

    @Test
    public void theTruckRadioRestsAtEachPlaceForItsPause() {
        Device d = Snow.inSnow();
        Snow.play(d, "tap cabin_exterior_truck_click", "tap truck_radio_on");
        SfxActor radio = HUDStage.getInstance().sfx.find(Sfx.loop_ohwell);
        // Steps at most 900 frames until x is exactly 0.5, then at most 900 more until it is 0.0,
        // so the wait below starts as the sound reaches the middle.
        for (int i = 0; i < 900 && radio.getX() != 0.5f; i++) d.frame();
        assertEquals(0.5f, radio.getX(), 0f);
        for (int i = 0; i < 900 && radio.getX() != 0.0f; i++) d.frame();
        // back at the middle from the right: every pause is 3 s or more
        d.waitSeconds(2.9f);
        assertEquals(0.0f, radio.getX(), 0f);
    }
}
