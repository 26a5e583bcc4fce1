/*
 * Robolectric tests of the lab episode, driven through a Device by tapping actor names and by
 * replaying text files under play/. play() runs each non-blank, non-comment line of a file as a
 * device command and can stop at a "# <until>" comment, so one file serves as both a full route
 * and a checkpoint. enterLab() replays the office file and taps the city's lab to reach the work
 * room. The helpers text, item and marks build an expected HUD line, fetch an actor and count the
 * hint marks. The tests check items, messages, stage changes, Progress values and unlocked
 * achievements.
 */
package com.lordalin.nobodies.lab;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.google.android.gms.games.Games;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.lab.CorridorStage;
import com.lordalin.nobodies.stages.lab.EngineRoomStage;
import com.lordalin.nobodies.stages.lab.LabStage;
import com.lordalin.nobodies.stages.lab.ShelfStage;
import com.lordalin.nobodies.stages.lab.WorkRoomStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.AchievementManager.Achievement;
import com.lordalin.nobodies.utils.AchievementManager.Actions;
import com.lordalin.nobodies.utils.AssetsHandler;
import com.lordalin.nobodies.utils.LanguagesManager;
import com.lordalin.nobodies.utils.StageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class LabTest {

    private static void play(Device d, String file) throws IOException {
        // A null until plays the whole file.
        play(d, file, null);
    }

    /** Plays the file up to the comment that starts with until. */
    private static void play(Device d, String file, String until) throws IOException {
        for (String line : Files.readAllLines(Paths.get(file))) {
            // The stop check runs before the comment filter and matches the raw line, so the stop
            // comment must begin with "# " at column 0. The stop line itself is not run.
            if (until != null && line.startsWith("# " + until)) return;
            // The trimming means indented blank lines and indented comments are skipped too.
            if (!line.trim().isEmpty() && !line.trim().startsWith("#")) d.run(line);
        }
    }

    /** A fresh game played from the office to the lab's first room. */
    private static Device enterLab() throws IOException {
        Device d = new Device().install().start();
        play(d, "play/office.txt");
        d.tap("city_lab");
        // waitSeconds returns the device, so the caller gets it back after two seconds of play
        // inside the lab.
        return d.waitSeconds(2);
    }

    private static String text(String key) {
        // The trailing newline makes the expected line match a whole HUD line, not the start of a
        // longer string.
        return "text: " + LanguagesManager.getInstance().getString(key) + "\n";
    }

    private static ItemImage item(String name) {
        // The cast assumes the named actor is an ItemImage.
        return (ItemImage) StageManager.getInstance().findActor(name);
    }

    private static int marks(Device d) {
        Group marks = d.stage().getRoot().findActor("marks");
        // A stage with no marks group counts as zero marks, so a count taken before the first long
        // press is 0.
        return marks == null ? 0 : marks.getChildren().size;
    }

    @Test
    public void theCityOpensTheLabAndANewStartKeepsItsItems() throws IOException {
        Device d = enterLab();
        assertTrue(d.stage() instanceof WorkRoomStage);
        assertTrue(AssetsHandler.isLoaded("gfx/hidef/lab/workroom_elements.atlas"));
        d.tap("workroom_smock");
        d.tap("workroom_pipet");
        // After the restart, taken items must stay in the inventory in pick-up order with the
        // notebook last and stay hidden in the room. Items not taken stay shown.
        d.restart();
        assertTrue(d.stage() instanceof WorkRoomStage);
        assertEquals(Arrays.asList("inv_workroom_smock", "inv_workroom_pipet", "inv_notebook"), d.inventory());
        assertTrue(item("workroom_smock").isHide());
        assertTrue(item("workroom_body").isShow());
    }

    @Test
    public void itemsGoIntoTheCaseAndWorkOnTheRoomsByTheRules() throws IOException {
        Device d = enterLab();
        d.tap("workroom_door_up_click");
        // Tapping the door before the smock is taken only shows a message.
        assertTrue(d.hudText().contains(text("there_are_look_precisely")));
        d.tap("workroom_smock");
        assertTrue(d.hudText().contains(text("now_scientific_true")));
        d.tap("hud_inventory_open");
        // Choosing the smock from the case gives a message instead of using it.
        d.tap("inv_workroom_smock");
        assertTrue(d.hudText().contains(text("take_since")));
        d.tap("hud_inventory_open"); // the case stays open over the room
        d.tap("workroom_pipet");
        d.tap("workroom_shelf_click");
        assertTrue(d.stage() instanceof ShelfStage);
        d.tap("hud_inventory_open");
        d.tap("inv_workroom_pipet");
        // Using the empty pipette on this bottle loads it, and the inventory entry changes to its
        // _full form.
        d.tap("shelf_poison_i1080_click");
        assertTrue(d.hudText().contains(text("pipette_loaded")));
        assertTrue(d.inventory().contains("inv_workroom_pipet_full"));
        // Tapping the shelf background returns to the work room, whose door then opens onto the
        // corridor.
        d.tap("shelf");
        d.tap("workroom_door_up_click");
        assertTrue(d.stage() instanceof CorridorStage);
        // the coffee takes no drug before a rat has shown what it does
        d.tap("hud_inventory_open");
        d.tap("inv_workroom_pipet");
        d.tap("corridor_coffee_click");
        assertTrue(d.hudText().contains(text("dont_before_effect")));
        // The engine room door does not open at this point, so the stage stays the corridor.
        d.tap("corridor_door_engine_click");
        assertTrue(d.stage() instanceof CorridorStage);
        d.tap("corridor_door_work_click");
        d.tap("hud_inventory_open");
        d.tap("inv_workroom_pipet");
        // The loaded pipette used on the standing rat is emptied, and two seconds later the dead
        // rat is shown.
        d.tap("workroom_rat_standing");
        assertTrue(d.hudText().contains(text("compound_used_poison")));
        assertFalse(d.inventory().contains("inv_workroom_pipet_full"));
        d.waitSeconds(2);
        assertTrue(item("workroom_rat_dead").isShow());
    }

    @Test
    public void theRouteEndsInTheCityWithTheFlawlessAchievement() throws IOException {
        Device d = new Device().install().start();
        // the other three drugs were tried on the guard in earlier plays: putting him to sleep earns PIG
        Progress.setDone(Actions.drug_poison);
        Progress.setDone(Actions.drug_trip);
        Progress.setDone(Actions.drug_up);
        // Unlike anItemLeftOutCostsAndGivesThePlainAchievement, the full route leaves no
        // balance_lab_ entry and gives FLLAB without LAB.
        play(d, "play/office.txt");
        play(d, "play/lab.txt");
        assertTrue(d.stage() instanceof CityStage);
        assertEquals("HotelStage", Progress.get(OfficeStage.class, Progress.Type.next));
        assertEquals(1, Progress.getInt(LabStage.class, Progress.Type.reset));
        String balance = Progress.get(NotebookStage.class, Progress.Type.balance);
        assertTrue(balance.contains("balance_mission_ok"));
        assertFalse(balance.contains("balance_lab_"));
        assertTrue(Games.Achievements.unlocked().containsAll(Arrays.asList(Achievement.FLLAB.id, Achievement.PIG.id)));
        assertFalse(Games.Achievements.unlocked().contains(Achievement.LAB.id));
    }

    @Test
    public void theValveTheAquariumDoorAndTheTimerKeepTheirOrder() throws IOException {
        Device d = enterLab();
        // Stops lab.txt at its EngineRoom comment, leaving the device in the engine room before
        // any valve step.
        play(d, "play/lab.txt", "EngineRoom");
        assertTrue(d.stage() instanceof EngineRoomStage);
        // Before the tube is used, the valve does not move and the aquarium door button only
        // reports the gate as fully open.
        d.tap("engineroom_valve");
        assertTrue(d.hudText().contains(text("dont_movel_valve")));
        d.tap("engineroom_aq_door_boton_click");
        assertTrue(d.hudText().contains(text("gate_open_full")));
        d.tap("hud_inventory_open");
        d.tap("inv_corridor_tube");
        // With the tube selected, the valve is tapped twice. While the valve is working, the door
        // button refuses with dont_while_valve.
        d.tap("engineroom_valve");
        d.tap("engineroom_valve");
        d.tap("engineroom_aq_door_boton_click");
        assertTrue(d.hudText().contains(text("dont_while_valve")));
        // After three seconds the body is offered at the stairs, but the door is closed, so the
        // body stays in the inventory.
        d.waitSeconds(3);
        d.tap("hud_inventory_open");
        d.tap("inv_workroom_body");
        d.tap("engineroom_stairs_click");
        assertTrue(d.hudText().contains(text("dont_door_closed")));
        assertTrue(d.inventory().contains("inv_workroom_body"));
        // a sixth step of the disk sets the timer going again
        d.tap("engineroom_timer_click");
        for (int i = 0; i < 6; i++)
            d.tap("timer_disk");
        d.tap("timer");
        assertTrue(d.stage() instanceof EngineRoomStage);
        assertFalse(item("engineroom_light_timer").isHide());
    }

    @Test
    public void anItemLeftOutCostsAndGivesThePlainAchievement() throws IOException {
        Device d = enterLab();
        d.tap("workroom_pipet");
        // the lampreys have done their work
        Progress.set(LabStage.class, Progress.Type.readyToGo, true);
        // The pipette stays in the inventory, so exiting costs a balance_lab_pipet entry and
        // unlocks LAB rather than FLLAB.
        for (int i = 0; i < 4; i++)
            d.tap("workroom");
        d.tap("hud_exit");
        d.waitSeconds(1);
        assertTrue(d.stage() instanceof CityStage);
        assertTrue(Progress.get(NotebookStage.class, Progress.Type.balance).contains("balance_lab_pipet"));
        assertTrue(Games.Achievements.unlocked().contains(Achievement.LAB.id));
        assertFalse(Games.Achievements.unlocked().contains(Achievement.FLLAB.id));
    }

    @Test
    public void theFourthLampreyGivesTheAquariumMessages() throws IOException {
        Device d = enterLab();
        // Polls every half second, at most 120 times (60 seconds), until the fourth lamprey's
        // alpha reaches 1. The assertion then requires the tap to hit it.
        for (int i = 0; i < 120 && item("workroom_aq_lamprey_i4").getColor().a < 1; i++)
            d.waitSeconds(0.5f);
        assertTrue(d.tap("workroom_aq_lamprey_i4"));
        String screen = d.hudText();
        // Any of three messages passes, because the lamprey answers with one of several texts.
        assertTrue(screen, screen.contains(text("lampreas_without_mandubulas")) || screen.contains(text("they_feed_fish_marine"))
                || screen.contains(text("are_you_genetically_modified")));
    }

    @Test
    public void longPressesGiveHintsAndTheNextTapStillWorks() throws IOException {
        Device d = enterLab();
        // The processor tap followed by a room tap gives the spotlight hint. The long press then
        // adds marks, none of them on the processor.
        d.tap("workroom_processor");
        d.tap("workroom");
        assertTrue(d.hudText().contains(text("spotlight_hint")));
        int before = marks(d);
        d.hold("workroom");
        assertTrue(marks(d) > before);
        Group marks = d.stage().getRoot().findActor("marks");
        // Only the marks this long press added, from index before onward, are checked.
        for (int i = before; i < marks.getChildren().size; i++)
            assertFalse(marks.getChildren().get(i).getName().startsWith("workroom_processor"));
        // the tap after the long press is a tap
        d.tap("workroom_smock");
        assertTrue(d.inventory().contains("inv_workroom_smock"));
        before = marks(d);
        // The F key adds marks in the same way as a long press.
        d.key("F");
        assertTrue(marks(d) > before);
        d.tap("hud_inventory_open");
        // A long press on an inventory item shows its _look text.
        d.hold("inv_workroom_smock");
        assertTrue(d.hudText().contains(text("inv_workroom_smock_look")));
    }

    @Test
    public void theGuardSeeingTheBodyBringsThePoliceAndThenTheAdvice() throws IOException {
        Device d = enterLab();
        d.tap("workroom_smock");
        d.tap("workroom_body");
        // Taking the body through the door brings the guard. After three seconds the police are
        // visible in the work room.
        d.tap("workroom_door_up_click");
        d.waitSeconds(3);
        assertTrue(d.stage() instanceof WorkRoomStage);
        assertTrue(item("workroom_police_right").getColor().a > 0);
        // A screen tap leads to the notebook with the advice letter. The body is back in the room,
        // and the balance records guard_loading_body.
        d.tap("screen");
        d.waitSeconds(1);
        assertTrue(d.stage() instanceof NotebookStage);
        assertTrue(d.hudText().contains("letter:"));
        assertTrue(item("workroom_body").isShow());
        assertTrue(Progress.get(NotebookStage.class, Progress.Type.balance).contains("guard_loading_body"));
    }

    @Test
    public void anItemWhereItDoesNotWorkChangesNothing() throws IOException {
        Device d = enterLab();
        d.tap("workroom_pipet");
        d.tap("hud_inventory_open");
        d.tap("inv_workroom_pipet");
        // The pipette does not work on the blueprint, so the inventory is unchanged and the
        // pipette stays hidden in the room because it was taken.
        d.tap("workroom_blueprint_click");
        assertTrue(d.hudText().contains(text("dont_works")));
        assertEquals(Arrays.asList("inv_workroom_pipet", "inv_notebook"), d.inventory());
        assertTrue(item("workroom_pipet").isHide());
    }
}
