/*
 * Drives the house episode on a Robolectric-run game. afterHotel writes the saved progress a
 * finished hotel leaves, restarts and lands in the city. Tests then replay prefixes of the
 * scripted route from play/house.txt through Device.run and branch off with their own tap and wait
 * commands. Device.run returns each step's screen text, so play hands back the last screen for
 * tests to search for dialogue. Assertions afterward read shared global state: the current stage,
 * the inventory, ItemImage visibility through StageManager, Progress entries, the notebook balance
 * and the unlocked achievements.
 */
package com.lordalin.nobodies.house;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.Progress.Type;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.hotel.HotelStage;
import com.lordalin.nobodies.stages.house.BasementStage;
import com.lordalin.nobodies.stages.house.GarageStage;
import com.lordalin.nobodies.stages.house.HouseStage;
import com.lordalin.nobodies.stages.house.KitchenStage;
import com.lordalin.nobodies.stages.house.LivingStage;
import com.lordalin.nobodies.stages.lab.LabStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.AchievementManager.Achievement;
import com.lordalin.nobodies.utils.AchievementManager.Actions;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.StageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * ShadowAndroidGraphics stands in for Android graphics, and instrumenting the libGDX Android
 * backend package lets Robolectric's shadows reach the backend's calls.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class HouseTest {

    /** Saved progress as the hotel's end leaves it, and the city shown as backToCity shows it. */
    static Device afterHotel() {
        // A fresh install starts on the office intro; the second notebook tap picks the notebook
        // up, as OfficeTest shows for a new game.
        Device d = new Device().install().start();
        d.tap("office_notebook"); // skips the intro
        d.tap("office_notebook");
        // The lab and hotel are not played: their outcome is written straight into Progress, with
        // the office pointing from the hotel to the house as the next mission, both earlier
        // missions given a reset count of 1 and the city intro counter advanced.
        Progress.set(OfficeStage.class, Type.current, HotelStage.class.getSimpleName());
        Progress.set(OfficeStage.class, Type.next, HouseStage.class.getSimpleName());
        Progress.set(LabStage.class, Type.reset, 1);
        Progress.set(HotelStage.class, Type.reset, 1);
        Progress.incrby(LabStage.class, 1);
        Progress.incrby(CityStage.class, Type.intro, 1);
        // Two 1000 incomes booked as successful missions; tests that check money subtract a
        // balance taken later, so these only set the starting amount.
        NotebookStage.balanceAdd(LabStage.class, 1000, "balance_income", "balance_mission_ok");
        NotebookStage.balanceAdd(HotelStage.class, 1000, "balance_income", "balance_mission_ok");
        // Flushed before the restart so the restarted game reads the values just written from
        // saved preferences.
        Pref.flush();
        // The tap dismisses the letter that is up after the restart, before the city is forced
        // below.
        d.restart().tap("letter");
        StageManager.getInstance().changeToStage(CityStage.class);
        HUDStage.getInstance().reset();
        // Waits a second after the stage change so the city is settled before the caller sends
        // input.
        d.waitSeconds(1);
        return d;
    }

    /**
     * Each kept entry is one Device.run command such as "tap city_house" or "wait 1"; blank lines
     * and lines starting with # are dropped, and the path is read relative to the working
     * directory.
     */
    static List<String> route() throws IOException {
        List<String> lines = new ArrayList<String>();
        for (String line : Files.readAllLines(Paths.get("play/house.txt")))
            if (!line.trim().isEmpty() && !line.startsWith("#")) lines.add(line);
        return lines;
    }

    /** From the city after the hotel into the house's living room, as the play file goes. */
    static Device entered() throws IOException {
        Device d = afterHotel();
        List<String> route = route();
        // subList's end is exclusive, so indexOf plus 2 keeps the tap on city_house and the one
        // command after it. If that tap were absent, indexOf gives -1 and only the first command
        // would run.
        play(d, route.subList(0, route.indexOf("tap city_house") + 2)); // and the wait after it
        return d;
    }

    /**
     * Runs the commands in order and keeps only the final screen; an empty list returns the empty
     * string.
     */
    static String play(Device d, List<String> lines) {
        String screen = "";
        for (String line : lines) screen = d.run(line);
        return screen;
    }

    static String play(Device d, String... lines) {
        return play(d, Arrays.asList(lines));
    }

    /**
     * The actor must be an ItemImage on the current stages: a missing name makes findActor return
     * null and isShow throws NullPointerException, while another actor type fails the cast.
     */
    static boolean shown(String item) {
        return ((ItemImage) StageManager.getInstance().findActor(item)).isShow();
    }

    @Test
    public void routeEndsInTheCityWithTheAchievements() throws IOException {
        Device d = afterHotel();
        // Balance taken after afterHotel's incomes, so the check below measures only what the
        // house adds.
        int before = NotebookStage.balanceResult();
        StringBuilder screens = new StringBuilder();
        // Every screen is collected, so the two closing lines can appear anywhere along the route;
        // indexOf greater than 0 also rejects a match at the very start.
        for (String line : route()) screens.append(d.run(line));
        assertTrue(d.stage() instanceof CityStage);
        assertTrue(screens.toString(), screens.indexOf("text: Voilà!") > 0 && screens.indexOf("text: Mission accomplished.") > 0);
        // Compared as an ordered list: SEER must unlock before HOUSE, and FLHOUSE must not appear,
        // since the route leaves items behind.
        assertEquals(Arrays.asList(Achievement.SEER.id, Achievement.HOUSE.id), Games.Achievements.unlocked());
        // Finishing the house points the office's next mission at SnowStage and gives the house
        // the same reset count of 1 that afterHotel wrote for the lab and hotel.
        assertEquals("SnowStage", Progress.get(OfficeStage.class, Type.next));
        assertEquals(1, Progress.getInt(HouseStage.class, Type.reset));
        assertTrue(Progress.isDone(Actions.one_item_house));
        // +1000, 13 leftovers at -50 and the open safe at -100
        assertEquals(250, NotebookStage.balanceResult() - before);
    }

    @Test
    public void cityHouseOpensTheLivingRoomAndANewStartResumesIt() throws IOException {
        Device d = entered();
        assertTrue(d.stage() instanceof LivingStage);
        // Takes the gloves from the kitchen and opens the picture in the living room, so the
        // restart must keep changes made in two rooms.
        play(d, "tap living_kitchen_door_click", "tap kitchen_gloves", "tap kitchen_living_door_click", "tap living_picture_closed");
        d.restart();
        assertTrue(d.stage() instanceof LivingStage);
        // Order matters here: the gloves are listed before the notebook.
        assertEquals(Arrays.asList("inv_kitchen_gloves", "inv_notebook"), d.inventory());
        assertFalse(shown("living_picture_closed"));
        play(d, "tap living_kitchen_door_click");
        // Taken items stay gone from their room after a new start, while the untouched body is
        // still shown.
        assertFalse(shown("kitchen_gloves"));
        assertTrue(shown("kitchen_body"));
    }

    @Test
    public void policeFindTheBodyInTheClosetThenTheAdviceLetterThenTheKitchen() throws IOException {
        Device d = entered();
        int before = NotebookStage.balanceResult();
        // The body goes from the kitchen through the inventory into the living room closet, and
        // the wait lets the placement finish before the exit.
        play(d, "tap living_kitchen_door_click", "tap kitchen_body", "tap kitchen_living_door_click", "tap living_closet_closed",
                "tap hud_inventory_open", "tap inv_kitchen_body", "tap living_closet_closed", "wait 1");
        String police = play(d, "tap hud_exit");
        assertTrue(police, police.contains("text: The body in the living room closet was found."));
        // A body hidden in the closet costs 400 against the balance taken on entry.
        assertEquals(-400, NotebookStage.balanceResult() - before);
        // After the police screen, a tap lands in the notebook with the advice letter, and the
        // body is back in the kitchen, not in the closet.
        String after = play(d, "wait 2", "tap background");
        assertTrue(d.stage() instanceof NotebookStage);
        assertTrue(after, after.contains("A piece of advice:"));
        assertTrue(shown("kitchen_body"));
        assertFalse(shown("living_closet_body"));
        // the second time the police only send the player back to the kitchen
        play(d, "tap letter", "tap background", "tap backyard_kitchen_door_click", "tap kitchen_body", "tap kitchen_living_door_click",
                "tap hud_inventory_open", "tap inv_kitchen_body", "tap living_closet_closed", "wait 1", "tap hud_exit", "wait 2", "tap background");
        // Unlike the first time, the same closet exit returns the player to the kitchen instead of
        // the notebook.
        assertTrue(d.stage() instanceof KitchenStage);
        assertTrue(shown("kitchen_body"));
    }

    @Test
    public void policeFindTheBodyInTheTrunkAndTheGarageHasOneClip() throws IOException {
        Device d = afterHotel();
        List<String> route = route();
        // Plus 1 keeps the toolbox tap, after which the safe keys, the body and the clip are all
        // held, since each is used from the inventory next.
        play(d, route.subList(0, route.indexOf("tap garage_toolbox_up_push_click") + 1));
        // The safe keys open the trunk, the body goes in, and the clip goes on the cable before
        // the exit brings the police.
        String police = play(d, "tap hud_inventory_open", "tap inv_safe_keys", "tap garage_trunk_closed",
                "tap hud_inventory_open", "tap inv_kitchen_body", "tap garage_trunk_closed",
                "tap hud_inventory_open", "tap inv_garage_clip", "tap garage_cable_click", "wait 1", "tap hud_exit");
        assertTrue(police, police.contains("text: The police found the body in the trunk."));
        play(d, "wait 2", "tap background", "tap letter", "tap background", "tap backyard_garage_door_click");
        assertTrue(d.stage() instanceof GarageStage);
        // Back in the garage after the police, the clip and the cable are in place again and
        // neither is in the inventory.
        assertTrue(shown("garage_clip") && shown("garage_cable"));
        assertFalse(d.inventory().contains("inv_garage_clip") || d.inventory().contains("inv_garage_cable"));
    }

    @Test
    public void anItemWhereItDoesNotWorkChangesNothing() throws IOException {
        Device d = afterHotel();
        List<String> route = route();
        // Plus 1 keeps the tap that opens the box.
        play(d, route.subList(0, route.indexOf("tap basement_box_opened") + 1)); // the box open, no cable in it
        // Snapshot used to prove that none of the failed uses below consumes or adds an item.
        List<String> inventory = d.inventory();
        // Each misuse selects an item, then taps a target where it does not fit; the refusal line
        // comes in the screen of the target tap.
        play(d, "tap hud_inventory_open", "tap inv_kitchen_gloves");
        assertTrue(play(d, "tap basement_box_opened").contains("text: Could need connection."));
        play(d, "tap hud_inventory_open", "tap inv_kitchen_gloves");
        assertTrue(play(d, "tap basement_tv_click").contains("text: It doesn't work."));
        play(d, "tap hud_inventory_open", "tap inv_kitchen_body");
        assertTrue(play(d, "tap basement_stairs_i1_click").contains("text: Don't leave there."));
        assertTrue(d.stage() instanceof BasementStage);
        assertFalse(shown("basement_box_cable_connected"));
        assertEquals(inventory, d.inventory());
    }

    @Test
    public void theSafeWheelsStayWhereTheyWereAfterANewStart() throws IOException {
        Device d = entered();
        // The first picture tap and the second reach the safe dial, and wheel one is turned twice
        // before the restart.
        play(d, "tap living_picture_closed", "tap living_picture_closed", "tap safebox_digit_one_click", "tap safebox_digit_one_click");
        d.restart();
        play(d, "tap living_picture_closed");
        // Each entry is a wheel name and a tap count. Wheel one's 4 taps add to the 2 made before
        // the restart, so the test relies on those 2 being kept.
        for (String wheel : new String[] {"one 4", "two 6", "three 8", "four 4"})
            for (int i = Integer.parseInt(wheel.split(" ")[1]); i > 0; i--) d.run("tap safebox_digit_" + wheel.split(" ")[0] + "_click");
        assertTrue(d.stage() instanceof LivingStage);
        assertTrue(shown("living_safe_opened"));
    }

    @Test
    public void everythingPutBackIsFlawless() throws IOException {
        Device d = afterHotel();
        List<String> route = route();
        // Stops just before the route's first hud_exit, so the ending below replaces the route's
        // own.
        play(d, route.subList(0, route.indexOf("tap hud_exit")));
        int before = NotebookStage.balanceResult();
        // Bleach and gloves go back in the kitchen; putting the gloves on the shelf must not be
        // refused.
        play(d, "tap hud_inventory_open", "tap inv_kitchen_bleach", "tap kitchen_bleach_click", "tap kitchen_counter_closed",
                "tap hud_inventory_open", "tap inv_kitchen_gloves");
        assertFalse(play(d, "tap kitchen_shelf_click").contains("text: It doesn't work."));
        // Returns the cement, pick, paint, crowbar, shovel and the keys, and closes the doors on
        // the way out, so nothing is left over when the exit comes.
        play(d, "tap kitchen_backyard_door_closed", "tap backyard_pump_click",
                "tap hud_inventory_open", "tap inv_backyard_cement", "tap background",
                "tap backyard_kitchen_door_click", "tap kitchen_living_door_click", "tap living_basement_door_opened",
                "tap basement_box_opened", "tap basement_box_opened",
                "tap hud_inventory_open", "tap inv_basement_pick", "tap basement_bucket_click",
                "tap basement_stairs_i1_click", "tap living_basement_door_opened",
                "tap living_kitchen_door_click", "tap kitchen_backyard_door_closed", "tap backyard_garage_door_click",
                "tap hud_inventory_open", "tap inv_garage_paint", "tap background",
                "tap hud_inventory_open", "tap inv_garage_crowbar", "tap background",
                "tap hud_inventory_open", "tap inv_garage_shovel", "tap background",
                "tap hud_inventory_open", "tap inv_garage_basement_keys_moved", "tap garage_toolbox_calendar_click",
                "tap garage_exit_door_i1_click", "tap backyard_kitchen_door_click",
                "tap hud_inventory_open", "tap inv_safe_keys", "tap kitchen_backyard_door_closed",
                "tap kitchen_living_door_click", "tap hud_inventory_open", "tap inv_safe_keys", "tap living_picture_closed",
                "tap living_picture_closed", "tap living_picture_closed", "tap hud_exit", "wait 2");
        assertTrue(d.stage() instanceof CityStage);
        // With nothing left over, FLHOUSE unlocks instead of HOUSE.
        assertEquals(Arrays.asList(Achievement.SEER.id, Achievement.FLHOUSE.id), Games.Achievements.unlocked());
        // The full 1000 with no deductions, where the route's leftovers took it down to 250.
        assertEquals(1000, NotebookStage.balanceResult() - before);
        assertTrue(Progress.isDone(Actions.doors_closed_house));
        // The opposite of the route's outcome: doors_closed_house is done and one_item_house is
        // not.
        assertFalse(Progress.isDone(Actions.one_item_house));
    }
}
