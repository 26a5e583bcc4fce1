/*
 * Covers a new game's office and first city visit: the splash and intro, the fax's mission and
 * income, the rule that the door leads out only with the fax read and the notebook held, the sound
 * modes, the office objects' lines and the city's first view. Each test installs a fresh Device,
 * taps actors by name and checks screen text against LanguagesManager strings through t, along
 * with the stage, inventory and sound flags.
 */
package com.lordalin.nobodies.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.model.SoundActor;
import com.lordalin.nobodies.model.StreamActor;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.lab.WorkRoomStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.LanguagesManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class OfficeTest {

    /**
     * Uses the current language; newlines become spaces to match how screen text is searched.
     */
    static String t(String key) {
        return LanguagesManager.getInstance().getString(key).replace('\n', ' ');
    }

    @Test
    public void aFreshGameGoesFromTheSplashToTheOfficeIntroThatATapSkips() {
        Device device = new Device().install().start();
        // The splash and its loading bar show only in the first screen, captured at start.
        assertTrue(device.firstScreen, device.firstScreen.contains("SplashScreen") && device.firstScreen.contains("loading bar"));
        assertTrue(device.stage() instanceof OfficeStage);
        assertTrue(device.screenText().contains("scene text: 1955"));
        device.tap("office_notebook");
        // Waits so the intro's text has gone before the screen is read again.
        device.waitSeconds(1);
        assertFalse(device.screenText().contains("1955"));
        // the tap only skipped the intro
        assertTrue(device.inventory().isEmpty());
    }

    @Test
    public void theFaxGivesTheMissionAndItsIncomeAndTheDoorLeadsOutOnlyAfterFaxAndNotebook() {
        Device device = new Device().install().start();
        device.tap("office_notebook");
        // A door tap before the fax only says the fax message.
        device.tap("office_door_click");
        assertTrue(device.screenText().contains("text: " + t("fax_message")));
        int balance = NotebookStage.balanceResult();
        device.tap("office_fax_click");
        assertTrue(device.screenText().contains("letter: " + t("mission_LabStage")));
        // Reading the fax books the mission's 400.
        assertEquals(balance + 400, (int) NotebookStage.balanceResult());
        device.tap("letter");
        assertFalse(device.screenText().contains("letter:"));
        device.tap("office_door_click");
        // With the fax read but no notebook, the door refuses and the stage stays the office.
        assertTrue(device.screenText().contains("text: " + t("exit_without_notebook")));
        assertTrue(device.stage() instanceof OfficeStage);
        device.tap("office_notebook");
        assertEquals("[inv_notebook]", device.inventory().toString());
        device.tap("office_door_click");
        assertTrue(device.stage() instanceof CityStage);
    }

    @Test
    public void theStereoAndTheNotebookTapeEachMoveOnFromTheModeInForce() {
        Device device = new Device().install().start();
        device.tap("office_notebook");
        device.tap("office_notebook");
        // From the default, the stereo steps fx, off, on; fx mutes only the stream and off mutes
        // both.
        for (String mode : new String[] {"fx", "off", "on"}) {
            device.tap("office_stereo_click");
            assertTrue(device.screenText().contains("text: " + t("audio_" + mode)));
            assertEquals(mode.equals("off"), SoundActor.off);
            assertEquals(!mode.equals("on"), StreamActor.off);
        }
        device.tap("hud_inventory_open");
        device.tap("inv_notebook");
        // The notebook tape starts from the mode the stereo left, so both controls move the same
        // setting.
        for (String mode : new String[] {"fx", "off", "on"}) {
            device.tap("notebook_tape_small_left_i1");
            assertTrue(mode, device.screenText().contains("text: " + t("audio_" + mode)));
        }
        device.tap("background");
        device.tap("office_stereo_click");
        // After the notebook's three taps the mode is on again, so the stereo's next tap gives fx.
        assertTrue(device.screenText().contains("text: " + t("audio_fx")));
        device.restart();
        // fx survives the restart: effects on, stream muted, and only the fx light shown.
        assertTrue(!SoundActor.off && StreamActor.off);
        device.tap("hud_inventory_open");
        device.tap("inv_notebook");
        for (String light : new String[] {"fx", "off", "on"})
            assertEquals(light, light.equals("fx"), ((ItemImage) device.stage().getRoot().findActor("notebook_sound_" + light)).isShow());
    }

    @Test
    public void theOfficeObjectsGiveTheirMessages() {
        Device device = new Device().install().start();
        device.tap("office_notebook");
        // Each row holds an actor, then the keys of the lines it may say; any one match passes.
        String[][] objects = {{"office_balance_click", "office_balance", "justice_phrase"}, {"office_bar_click", "office_bar"},
                {"office_fishes_click", "aquarium_fishes", "just_case"}, {"office_frame_left_click", "free_time", "my_work"},
                {"office_safe_click", "safebox_stuff", "safebox_is", "safebox_ices"}};
        for (String[] object : objects) {
            device.tap(object[0]);
            String screen = device.screenText();
            boolean said = false;
            for (int i = 1; i < object.length; i++)
                said |= screen.contains("text: " + t(object[i]));
            assertTrue(object[0] + "\n" + screen, said);
        }
    }

    @Test
    public void theCityPresentsItselfOnceAndShowsOnlyTheLabOnANewGame() {
        Device device = new Device().install().start();
        for (String name : new String[] {"office_notebook", "office_fax_click", "letter", "office_notebook", "office_door_click"})
            device.tap(name);
        // The city's presentation shows on the first arrival, and a background tap clears it.
        assertTrue(device.screenText().contains("loading: " + t("true_story")));
        device.tap("background");
        assertFalse(device.screenText().contains("loading:"));
        // On a new game only the lab point is touchable.
        assertTrue(device.touchables().contains("city_lab"));
        for (String point : new String[] {"city_office", "city_hotel", "city_house", "city_airport", "city_hospital"})
            assertFalse(point, device.touchables().contains(point));
        device.tap("background");
        // The background and the locked hotel point both give the lab tip, and the stage stays the
        // city.
        assertTrue(device.screenText().contains("text: " + t("tip_LabStage")));
        device.tap("city_hotel");
        assertTrue(device.screenText().contains("text: " + t("tip_LabStage")));
        assertTrue(device.stage() instanceof CityStage);
    }

    @Test
    public void aSecondStartOpensWhereThePlayerLeftOff() {
        Device device = new Device().install().start();
        for (String name : new String[] {"office_notebook", "office_fax_click", "letter", "office_notebook"})
            device.tap(name);
        device.restart();
        // the mission was taken: the game opens in its first stage, with no intro
        assertTrue(device.stage() instanceof WorkRoomStage);
        // The office intro counter reads 2 here, where a reset from the notebook sets it to 1.
        assertEquals(2, Progress.getInt(OfficeStage.class, Progress.Type.intro));
    }
}
