/*
 * Runs the hotel mission through play/hotel.txt and through single-step checks: the whole route
 * from the city, a restart mid-mission, item use rules, a cut camera wire, and two endings with
 * achievements. startWith builds a game past the intro, sets the office's current and next
 * missions, the lab's reset at 1 and a raised city intro counter, then flushes and restarts. Tests
 * drive the device either with parts of the play file, cut out by its comment headers, or with run
 * for explicit lines. item looks up a scene actor as an ItemImage so a test can check whether it
 * is shown or hidden.
 */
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
import com.lordalin.nobodies.stages.hotel.HallStage;
import com.lordalin.nobodies.stages.hotel.HotelStage;
import com.lordalin.nobodies.stages.hotel.RoomStage;
import com.lordalin.nobodies.stages.lab.LabStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.AchievementManager.Achievement;
import com.lordalin.nobodies.utils.LanguagesManager;
import com.lordalin.nobodies.utils.Pref;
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
public class HotelTest {

    /** A game past the intro, with the notebook taken and the office's mission names set; then a new start. */
    static Device startWith(String current, String next) {
        Device d = new Device().install().start();
        d.tap("office_notebook"); // skips the intro
        // The progress below is written only after both taps, then flushed so the restart starts
        // from it.
        d.tap("office_notebook");
        Progress.set(OfficeStage.class, Progress.Type.current, current);
        Progress.set(OfficeStage.class, Progress.Type.next, next);
        Progress.set(LabStage.class, Progress.Type.reset, 1);
        Progress.incrby(CityStage.class, Progress.Type.intro, 1);
        Pref.flush();
        return d.restart();
    }

    /** The lines of play/hotel.txt from the comment that starts with from up to the one that starts with to. */
    static void play(Device d, String from, String to) throws IOException {
        // With from null, play starts at the first line; otherwise lines play only after the
        // header that starts with "# " plus from. The to header is checked before anything on its
        // line is played, so play stops just before it; with to null the rest of the file runs.
        // Comment and blank lines never reach the device. For example, play(d, "the room", "the
        // laundry") runs just the lines between those two headers.
        boolean on = from == null;
        for (String line : Files.readAllLines(Paths.get("play/hotel.txt"))) {
            if (line.startsWith("# " + from)) on = true;
            if (to != null && line.startsWith("# " + to)) return;
            if (on && !line.trim().isEmpty() && !line.startsWith("#")) System.out.print("== " + line + "\n" + d.run(line));
        }
    }

    static void run(Device d, String... lines) {
        for (String line : lines) System.out.print("== " + line + "\n" + d.run(line));
    }

    static ItemImage item(String name) {
        // The cast expects the named actor to be an ItemImage; an actor of any other type makes it
        // throw ClassCastException.
        return (ItemImage) StageManager.getInstance().findActor(name);
    }

    static String text(String key) {
        return LanguagesManager.getInstance().getString(key);
    }

    @Test
    public void playFileFromTheCityAfterTheLabEndsInTheCityWithTheAchievement() throws IOException {
        Device d = startWith("LabStage", "HotelStage");
        d.tap("letter"); // the lab's letter the new start shows
        // where the lab's end leaves the player
        StageManager.getInstance().changeToStage(CityStage.class);
        // The HUD is reset and one second passes after the direct stage change; then the whole
        // file plays from its first line.
        HUDStage.getInstance().reset();
        d.waitSeconds(1);
        play(d, null, null);
        assertTrue(d.stage() instanceof CityStage);
        // Exactly one achievement, FLHOTEL, is expected, and House becomes the next mission.
        assertEquals(Arrays.asList(Achievement.FLHOTEL.id), Games.Achievements.unlocked());
        assertEquals("HouseStage", Progress.get(OfficeStage.class, Progress.Type.next));
        assertEquals(1, Progress.getInt(HotelStage.class, Progress.Type.reset));
        assertTrue(Progress.get(NotebookStage.class, Progress.Type.balance).contains("balance_mission_ok"));
    }

    @Test
    public void aNewStartInTheMissionOpensTheHallWithTheItemsAsTheyWere() throws IOException {
        Device d = startWith("HotelStage", "HotelStage");
        assertTrue(d.stage() instanceof HallStage);
        // Played up to the camera-off header, then restarted: the hall opens again, and the clip
        // and the bloody sheets are still carried ahead of the notebook.
        play(d, "the room", "the camera is off");
        d.restart();
        assertTrue(d.stage() instanceof HallStage);
        assertEquals(Arrays.asList("inv_cctvbox_clip", "inv_room_sheets_blood", "inv_notebook"), d.inventory());
        // the cart is still there and the camera still off, so its keys can be taken
        run(d, "tap hall_loundry_keys");
        // The keys land between the clip and the sheets although they were picked up last, so the
        // inventory keeps an order of its own, not the order of pickup.
        assertEquals(Arrays.asList("inv_cctvbox_clip", "inv_hall_loundry_keys", "inv_room_sheets_blood", "inv_notebook"), d.inventory());
    }

    @Test
    public void itemsGoIntoTheBriefcaseAndBackByTheUseRules() {
        Device d = startWith("HotelStage", "HotelStage");
        run(d, "tap hall_camera");
        assertTrue(d.screenText().contains(text("are_smiled")));
        run(d, "tap hall_room_door_click", "tap room_sheets_blood");
        // Picking up the sheets hides their scene image. Using them on the TV is refused and
        // changes nothing, while using them on the body shows the image again and takes them out
        // of the inventory.
        assertTrue(item("room_sheets_blood").isHide());
        assertEquals(Arrays.asList("inv_room_sheets_blood", "inv_notebook"), d.inventory());
        // the bloody sheets are no item to leave just anywhere
        run(d, "tap hud_inventory_open", "tap inv_room_sheets_blood", "tap room_tv_click");
        assertTrue(d.screenText().contains(text("dont_leave_there")));
        assertEquals(Arrays.asList("inv_room_sheets_blood", "inv_notebook"), d.inventory());
        // but they go back on the bed
        run(d, "tap hud_inventory_open", "tap inv_room_sheets_blood", "tap room_body");
        assertTrue(item("room_sheets_blood").isShow());
        assertEquals(Arrays.asList("inv_notebook"), d.inventory());
    }

    @Test
    public void anItemUsedWhereItDoesNotWorkChangesNothing() {
        Device d = startWith("HotelStage", "HotelStage");
        // The bars are taken from the bed and tried on the TV. The refusal leaves them in the
        // inventory, hidden in the room, and the stage unchanged.
        run(d, "tap hall_room_door_click", "tap room_bed_bars", "tap hud_inventory_open", "tap inv_room_bed_bars", "tap room_tv_click");
        assertTrue(d.screenText().contains(text("dont_works")));
        assertEquals(Arrays.asList("inv_room_bed_bars", "inv_notebook"), d.inventory());
        assertTrue(item("room_bed_bars").isHide());
        assertTrue(d.stage() instanceof RoomStage);
    }

    @Test
    public void aCutCameraWireBringsThePoliceAndThenTheAdviceLetter() {
        Device d = startWith("HotelStage", "HotelStage");
        run(d, "tap hall_terrace_stairs_click", "tap terrace_cctv_box", "tap terrace_cctv_box", "tap cctvbox_clip",
                "tap hud_inventory_open", "tap inv_cctvbox_clip", "tap cctvbox_wire_i1", "tap background");
        // The first wire's light going off marks the cut; it is checked again at the end and is
        // shown once more after the advice letter.
        assertTrue(item("cctvbox_light_i1").isHide());
        run(d, "tap terrace_door_click");
        assertTrue(d.screenText().contains(text("cut_warned_hotel")));
        // After 3 seconds the player is in the room, where the police image must be fully opaque:
        // alpha 1 with no tolerance.
        run(d, "wait 3");
        assertTrue(d.stage() instanceof RoomStage);
        assertEquals(1, item("room_police_left").getColor().a, 0);
        d.tap("screen");
        run(d, "wait 2");
        assertTrue(d.stage() instanceof NotebookStage);
        // The expected letter has its newlines replaced by " | ", the form in which the screen
        // text shows the letter.
        assertTrue(d.screenText().contains("letter: " + text("advice_letter").replace("\n", " | ")));
        assertTrue(item("cctvbox_light_i1").isShow());
        assertTrue(Progress.get(NotebookStage.class, Progress.Type.balance).contains("cut_warned_hotel"));
    }

    @Test
    public void aBodyInTheTankAndTheLaundryWaterOnGivesThePlumber() throws IOException {
        Device d = startWith("HotelStage", "HotelStage");
        // Played from the room header to the laundry header. Then the body goes into the terrace
        // tank and the laundry valve is turned. The tank cap's hasBody data flag records the body,
        // and PLUMBER must be the only achievement.
        play(d, "the room", "the laundry");
        run(d, "tap hall_room_door_click", "tap room_body", "tap room_door_click", "tap hall_terrace_stairs_click",
                "tap terrace_tank_cap", "tap hud_inventory_open", "tap inv_room_body", "tap terrace_tank_cap");
        assertTrue(item("terrace_tank_cap").dataBool("hasBody"));
        run(d, "tap terrace_door_click", "tap hall_service_loundry_door_opened", "tap service_loundry_valve_handle");
        assertEquals(Arrays.asList(Achievement.PLUMBER.id), Games.Achievements.unlocked());
    }

    @Test
    public void leavingTheTracesOnTheTerraceAndInTheBoxFinishesWithPenalties() throws IOException {
        Device d = startWith("HotelStage", "HotelStage");
        // Played only up to the leave-no-trace header, then the player leaves by the elevator and
        // the exit. The hotel must end with HOTEL as the only achievement and all four penalty
        // rows in the balance.
        play(d, "the room", "leave no trace");
        run(d, "tap parking_elevator_click", "tap hud_exit", "wait 2");
        assertTrue(d.stage() instanceof CityStage);
        assertEquals(Arrays.asList(Achievement.HOTEL.id), Games.Achievements.unlocked());
        String balance = Progress.get(NotebookStage.class, Progress.Type.balance);
        for (String row : new String[] {"balance_hotel_multiplexor", "balance_hotel_water", "balance_hotel_ladder", "balance_hotel_pliers"})
            assertTrue(row, balance.contains(row));
    }
}
