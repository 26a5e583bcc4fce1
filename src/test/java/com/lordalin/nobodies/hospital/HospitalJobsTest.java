/*
 * Checks single jobs inside the hospital mission: entering from the city, the secretary, the
 * intranet's certificates, wrong item use, and the EKG left on. Most tests start through
 * inMission, which writes office progress for the hospital mission, sets the given saved flags to
 * true, flushes and restarts. Each test then drives the game with play, which runs every line on
 * the Device and prints its output. pad turns a digit string into taps on the intranet's number
 * keys, and text looks up a key's full text for the checks.
 */
package com.lordalin.nobodies.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.Progress.Type;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.hospital.DeskStage;
import com.lordalin.nobodies.stages.hospital.ReceptionStage;
import com.lordalin.nobodies.stages.hospital.WaitingStage;
import com.lordalin.nobodies.utils.AssetsHandler;
import com.lordalin.nobodies.utils.LanguagesManager;
import com.lordalin.nobodies.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class HospitalJobsTest {

    /** A game in the hospital mission (fax read), started again: saved flags set true first. */
    static Device inMission(String... saved) {
        Device d = new Device().install().start();
        // Intro at 2, with current and next both set to HospitalStage, is what puts the new start
        // inside the mission; the flags are written before the single flush, so the restart gets
        // them all at once.
        Progress.set(OfficeStage.class, Type.intro, 2);
        Progress.set(OfficeStage.class, Type.current, "HospitalStage");
        Progress.set(OfficeStage.class, Type.next, "HospitalStage");
        for (String key : saved)
            Pref.set(key, true);
        Pref.flush();
        return d.restart();
    }

    /**
     * Each line's output is printed under a "== line" header, leaving a transcript of the run in
     * the test output.
     */
    static void play(Device d, String... lines) {
        for (String line : lines)
            System.out.print("== " + line + "\n" + d.run(line));
    }

    /** The intranet's number keys pressed one after another. */
    static String[] pad(String digits) {
        // One tap per digit, in order: pad("1985") gives tap intranet_pad_i1, then _i9, _i8 and
        // _i5; an empty string gives no taps.
        String[] taps = new String[digits.length()];
        for (int i = 0; i < taps.length; i++) taps[i] = "tap intranet_pad_i" + digits.charAt(i);
        return taps;
    }

    static String text(String key) {
        return LanguagesManager.getInstance().getString(key);
    }

    @Test
    public void cityOpensTheReceptionAndANewStartComesBackWithTheItems() {
        Device d = new Device().install().start();
        play(d, "tap office_notebook", "tap office_fax_click", "tap letter", "tap office_notebook");
        Progress.set(OfficeStage.class, Type.current, "HospitalStage");
        Progress.set(OfficeStage.class, Type.next, "HospitalStage");
        // Unlike inMission, this test walks from the office through the city to the reception, so
        // it can also check that the reception's atlas is loaded on the way.
        Progress.incrby(CityStage.class, Type.intro, 1);
        play(d, "tap office_door_click", "tap city_hospital", "wait 1");
        assertTrue(d.stage() instanceof ReceptionStage);
        assertTrue(AssetsHandler.isLoaded("gfx/hidef/hospital/reception_elements.atlas"));
        play(d, "tap reception_waiting_click", "tap waiting_drinker_cap", "tap waiting_reception_click");
        // After the restart the cap picked up before is still carried, ahead of the notebook, and
        // no longer in the waiting room.
        d.restart();
        assertTrue(d.stage() instanceof ReceptionStage);
        assertEquals(Arrays.asList("inv_waiting_drinker_cap", "inv_notebook"), d.inventory());
        play(d, "tap reception_waiting_click");
        assertFalse(d.touchables().contains("waiting_drinker_cap"));
    }

    @Test
    public void theSecretaryGuardsTheKeyAndTheDesk() {
        // No saved flags, so the desk key is unused: tapping the desk keeps the player in the
        // reception, carrying only the notebook.
        Device d = inMission();
        play(d, "tap reception_key");
        assertTrue(d.screenText(), d.screenText().contains(text("reception_secretary_look")));
        play(d, "tap reception_desk_click");
        assertTrue(d.stage() instanceof ReceptionStage);
        assertEquals(Arrays.asList("inv_notebook"), d.inventory());
    }

    @Test
    public void aCertificateTakenFromTheDeskKeepsItsPatient() {
        // the desk is open (the key used); Isaak's death certificate printed and left on the tray
        Device d = inMission("inv_reception_keywasUsed");
        play(d, "tap reception_desk_click", "tap desk_intranet_click");
        // login 1985, report, patient 7475, death code 3323, print
        play(d, pad("1985" + "2" + "7475" + "3323" + "1"));
        // Leaving the intranet and opening it again brings the desk stage, with the printed
        // certificate offered for pickup.
        play(d, "tap background", "tap desk_intranet_click");
        assertTrue(d.stage() instanceof DeskStage);
        assertTrue(d.screenText().contains(text("cert_red_pick")));
        // Roman's bed takes no certificate of Isaak's
        play(d, "tap desk_reception_click", "tap reception_waiting_click", "tap waiting_room102_click",
                "tap hud_inventory_open", "tap inv_desk_cert_red", "tap room102_bed_form_b_click");
        // The refused certificate stays in the inventory.
        assertTrue(d.screenText(), d.screenText().contains(text("wrong_cert_sirko")));
        assertTrue(d.inventory().contains("inv_desk_cert_red"));
    }

    @Test
    public void cancelWhileTheReportFormIsTypedLeavesTheMenu() {
        Device d = inMission("inv_reception_keywasUsed");
        play(d, "tap reception_desk_click", "tap desk_intranet_click");
        play(d, pad("1985"));
        // The 5 second waits come after the login and again after cancel, before the terminal
        // label is read. Cancel comes right after the 2 that starts the report form, so the label
        // must show the menu's session line without the report's code prompt.
        play(d, "wait 5", "tap intranet_pad_i2", "tap intranet_pad_cancel", "wait 5");
        String screen = ((Label) d.find("terminal")).getText().toString();
        assertTrue(screen, screen.contains("CLOSE SESSION") && !screen.contains("REPORT CODE"));
    }

    @Test
    public void aCertificateOnRoom101sPaperCanBeTakenBack() {
        // Viktor's death certificate printed and taken, laid on the paper by his body
        Device d = inMission("inv_reception_keywasUsed");
        play(d, "tap reception_desk_click", "tap desk_intranet_click");
        // The same death code as in the Isaak test, but for patient 6274; this time the
        // certificate is taken by tapping it.
        play(d, pad("1985" + "2" + "6274" + "3323" + "1"));
        play(d, "tap intranet_cert_click", "tap background", "tap desk_reception_click", "tap reception_waiting_click",
                "tap waiting_room101_click", "tap hud_inventory_open", "tap inv_desk_cert_red", "tap room101_paper");
        // Taps on the paper alternate: the first gives the certificate back, and the next shows
        // the paper's own text.
        assertFalse(d.inventory().contains("inv_desk_cert_red"));
        play(d, "tap room101_paper");
        assertTrue(d.screenText(), d.inventory().contains("inv_desk_cert_red"));
        play(d, "tap room101_paper");
        assertTrue(d.screenText(), d.screenText().contains(text("room101_paper")));
    }

    @Test
    public void anItemWhereItDoesNotWorkChangesNothing() {
        // The cap is tried on the waiting room's machine. Either refusal text passes, and the
        // unchanged inventory and stage, and no HospitalStage row in the balance, show that
        // nothing changed.
        Device d = inMission();
        play(d, "tap reception_waiting_click", "tap waiting_drinker_cap", "tap hud_inventory_open",
                "tap inv_waiting_drinker_cap", "tap waiting_machine_click");
        assertTrue(d.screenText(), d.screenText().contains(text("dont_works")) || d.screenText().contains(text("dont_possible")));
        assertEquals(Arrays.asList("inv_waiting_drinker_cap", "inv_notebook"), d.inventory());
        assertTrue(d.stage() instanceof WaitingStage);
        assertFalse(Progress.get(NotebookStage.class, Type.balance).contains("HospitalStage"));
    }

    @Test
    public void theEkgLeftOnBringsThePoliceThenTheAdvice() {
        Device d = inMission();
        play(d, "tap reception_waiting_click", "tap waiting_room101_click", "tap room101_hearth_dead", "tap room101_waiting_click");
        assertTrue(d.screenText(), d.screenText().contains(text("turn_on_ekg")));
        // After the 2 second wait the player is back in the reception; a tap and one more second
        // bring the notebook showing a letter.
        play(d, "wait 2");
        assertTrue(d.stage() instanceof ReceptionStage);
        play(d, "tap screen", "wait 1");
        String screen = d.screenText();
        assertTrue(screen, d.stage() instanceof NotebookStage && screen.contains("letter: "));
        assertTrue(Progress.get(NotebookStage.class, Type.balance).contains("turn_on_ekg"));
        // After the letter the player walks to room 101 and out again, ending in the waiting room
        // this time.
        play(d, "tap letter", "tap background", "tap reception_waiting_click", "tap waiting_room101_click", "tap room101_waiting_click");
        assertTrue(d.stage() instanceof WaitingStage);
        // the second time, with credits left, play goes on in the reception with the EKG off again
        NotebookStage.balanceAdd(NotebookStage.class, 1000, "balance_income");
        // With 1000 credits added, the same steps end in the reception with no letter, and the EKG
        // is no longer touchable in room 101.
        play(d, "tap waiting_room101_click", "tap room101_hearth_dead", "tap room101_waiting_click", "wait 2", "tap screen", "wait 1");
        assertTrue(d.stage() instanceof ReceptionStage);
        assertFalse(d.screenText().contains("letter: "));
        play(d, "tap reception_waiting_click", "tap waiting_room101_click");
        assertFalse(d.touchables().contains("room101_hearth_dead"));
    }
}
