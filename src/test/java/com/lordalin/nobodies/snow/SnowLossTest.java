/*
 * Tests of losing the Snow episode. Each test enters Snow from saved progress, sometimes with done
 * flags from earlier episodes, drives the truck with scripted commands, and checks the achievement
 * unlocked, the truck's stored node, the balance change and what follows the loss. In these tests
 * a loss costs 450 or 500 and leaves the truck at node 34 or sends the player back to the cabin.
 * The last test checks that an exit at the police node does not advance.
 */
package com.lordalin.nobodies.snow;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.snow.CabinExteriorStage;
import com.lordalin.nobodies.stages.snow.SnowStage.Item;
import com.lordalin.nobodies.stages.snow.StationStage;
import com.lordalin.nobodies.stages.snow.TruckStage;
import com.lordalin.nobodies.utils.AchievementManager.Achievement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class SnowLossTest {

    @Test
    public void burningTheStationAfterTheCabinIsPyroThenThePoliceAndTheFirstTimeTheAdvice() {
        // burn_cabin means the cabin was burned earlier, which makes burning the station unlock
        // PYRO.
        Device d = Snow.inSnow("burn_cabin");
        int balance = NotebookStage.balanceResult();
        // The sunshade and glove box taps give the keys and the lighter used below. The keys used
        // on the gas start the truck.
        Snow.play(d, "tap cabin_exterior_truck_click", "tap truck_sunshade_left_open", "tap truck_sunshade_left_open",
                "tap truck_gbox", "tap truck_gbox", "tap truck_gbox",
                "tap hud_inventory_open", "tap inv_truck_keys_sunshade", "tap truck_gas_click");
        Snow.play(d, Snow.DRIVE_TO_CROSSING);
        Snow.play(d, "tap truck_routes_w2e1_click", "wait 1.5",
                "tap hud_inventory_open", "tap inv_truck_gbox_lighter", "tap station_supplier_right_click", "wait 6");
        // After six seconds the truck stands at node 34, 450 has been deducted, and PYRO is the
        // only achievement.
        assertEquals(asList(Achievement.PYRO.id), Games.Achievements.unlocked());
        assertTrue(d.stage() instanceof TruckStage);
        assertEquals(34, Progress.getInt(TruckStage.class, Progress.Type.currentNodeIndex));
        assertEquals(balance - 450, NotebookStage.balanceResult());
        // The screen tap opens the notebook's advice letter. Run output joins the letter's lines
        // with " | ", so the expected text does the same.
        String screen = Snow.play(d, "tap screen");
        assertTrue(d.stage() instanceof NotebookStage);
        assertTrue(screen, screen.contains("letter: " + Snow.t("advice_letter").replace("\n", " | ")));
        // The station item is not left marked as burned after the loss.
        assertFalse(Snow.on(StationStage.class, Item.station_supplier_right_click).dataBool("burned"));
    }

    @Test
    public void shootingThePoliceAfterALabKillIsPsycoAndASecondLossGoesOnAtTheCabin() {
        Device d = Snow.inSnow("one_kill_lab");
        // Raising balanceSub by one makes this loss the second, which goes on at the cabin instead
        // of the advice letter.
        Progress.incrby(NotebookStage.class, Progress.Type.balanceSub, 1);
        int balance = NotebookStage.balanceResult();
        Snow.play(d, "tap cabin_exterior_build_right_click", "tap cabin_interior_sniper", "tap cabin_interior_exit_i1_click",
                "tap cabin_exterior_truck_click", "tap truck_sunshade_left_open", "tap truck_sunshade_left_open",
                "tap hud_inventory_open", "tap inv_truck_keys_sunshade", "tap truck_gas_click");
        Snow.play(d, Snow.DRIVE_TO_CROSSING);
        Snow.play(d, "tap truck_routes_w2e2_click", "wait 1.5",
                "tap hud_inventory_open", "tap inv_cabin_interior_sniper", "tap truck_routes_w2e2_click");
        assertEquals(asList(Achievement.PSYCO.id), Games.Achievements.unlocked());
        Snow.play(d, "tap truck_routes_w2e1_click", "wait 1.5", "tap screen", "wait 1");
        assertTrue(d.stage() instanceof CabinExteriorStage);
        // A second loss costs 500, not 450.
        assertEquals(balance - 500, NotebookStage.balanceResult());
        // the stages are restored: the next drive goes on instead of to the police
        Snow.play(d, "tap cabin_exterior_truck_click", "tap truck_roads_w2e1_click", "wait 1.5");
        // Node 2 after one road drive shows the route restarted instead of heading to the police.
        assertEquals(2, Progress.getInt(TruckStage.class, Progress.Type.currentNodeIndex));
    }

    @Test
    public void leavingByTheExitBeforeTheFinishWithTheBodyBuriedDrivesToThePolice() {
        Device d = Snow.inSnow();
        int balance = NotebookStage.balanceResult();
        Snow.play(d, "tap cabin_exterior_truck_click", "tap truck_sunshade_left_open", "tap truck_sunshade_left_open",
                "tap truck_exit_left_click", "tap cabin_exterior_build_right_click", "tap cabin_interior_body",
                "tap cabin_interior_exit_i1_click", "tap hud_inventory_open", "tap inv_cabin_interior_body",
                "tap cabin_exterior_hole", "wait 1");
        assertTrue(Snow.find(d, Item.cabin_exterior_mound).isShow());
        String screen = Snow.play(d, "tap hud_exit");
        assertTrue(screen, screen.contains("text: " + Snow.t("hunter_acknowledged_body")));
        assertTrue(d.stage() instanceof TruckStage);
        assertEquals(34, Progress.getInt(TruckStage.class, Progress.Type.currentNodeIndex));
        assertEquals(balance - 450, NotebookStage.balanceResult());
    }

    @Test
    public void anExitAtThePoliceAfterTheFirstLossOnAMirroredRouteDoesNotAdvance() {
        Device d = Snow.inSnow();
        Snow.play(d, "tap cabin_exterior_build_right_click", "tap cabin_interior_sniper", "tap cabin_interior_exit_i1_click",
                "tap cabin_exterior_truck_click", "tap truck_sunshade_left_open", "tap truck_sunshade_left_open",
                "tap truck_gbox", "tap truck_gbox", "tap hud_inventory_open", "tap inv_truck_keys_sunshade", "tap truck_gas_click");
        Snow.play(d, Snow.DRIVE_TO_CROSSING);
        // a full tank at the station; the police at node 8 (a mirrored scene) shot and driven on from, so
        // node 34 keeps the scene's exits; back in the truck after the first loss's advice
        Snow.play(d, "tap truck_routes_w2e1_click", "wait 1.5", "tap hud_inventory_open", "tap inv_truck_gbox_wallet",
                "tap station_supplier_right_click", "tap station_truck_click", "wait 2",
                "tap hud_inventory_open", "tap inv_cabin_interior_sniper", "tap truck_routes_w2e2_click",
                "tap truck_routes_w2e1_click", "wait 1.5", "tap screen", "tap letter", "tap background");
        assertTrue(d.stage() instanceof TruckStage);
        assertEquals(34, Progress.getInt(TruckStage.class, Progress.Type.currentNodeIndex));
        // Tapping the exit again only shows dont_advance, and the node stays 34.
        String screen = Snow.play(d, "tap truck_routes_w2e1_click");
        assertTrue(screen, screen.contains("text: " + Snow.t("dont_advance")));
        assertEquals(34, Progress.getInt(TruckStage.class, Progress.Type.currentNodeIndex));
    }
}
