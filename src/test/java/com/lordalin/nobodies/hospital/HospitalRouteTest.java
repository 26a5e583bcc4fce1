/*
 * Plays play/hospital.txt from the city after the Snow episode to its end, then checks the
 * mission's outcome in progress, balance rows and achievements. afterSnow brings a new game past
 * the intro, marks Snow as finished with the hospital next, sets the given actions done and leaves
 * through the office door. play then feeds the file's lines to that device, leaving out the
 * clean-up blocks when asked. The two tests differ in which earlier actions are marked done and
 * whether clean-up is played.
 */
package com.lordalin.nobodies.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.google.android.gms.games.Games;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.Progress.Type;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.hospital.HospitalStage;
import com.lordalin.nobodies.utils.AchievementManager.Achievement;
import com.lordalin.nobodies.utils.AchievementManager.Actions;
import com.lordalin.nobodies.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;

/** play/hospital.txt from the city after the Snow episode, to the city after the Hospital. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class HospitalRouteTest {

    /** A game whose Snow episode has just ended: the hospital's fax waits in the office; the city shows. */
    static Device afterSnow(Actions... done) {
        Device d = new Device().install().start();
        for (String line : new String[] {"tap office_notebook", "tap office_fax_click", "tap letter", "tap office_notebook"})
            d.run(line);
        Progress.set(OfficeStage.class, Type.current, "SnowStage");
        Progress.set(OfficeStage.class, Type.next, "HospitalStage");
        Progress.incrby(CityStage.class, Type.intro, 1);
        for (Actions a : done)
            Progress.setDone(a);
        Pref.flush();
        // The office door is tapped in the running game instead of restarting it.
        d.tap("office_door_click");
        return d;
    }

    /** Plays the file; with cleanUp false, leaves out its "# [C]" blocks. */
    static Device play(boolean cleanUp, Actions... done) throws Exception {
        Device d = afterSnow(done);
        boolean skip = false;
        for (String line : Files.readAllLines(Paths.get("play/hospital.txt"))) {
            // Every comment line closes the block before it. skip turns true only at a "# [C]"
            // line when cleanUp is false, and any other "#" line turns it off. With cleanUp false,
            // the lines between "# [C]" and the next "#" line are not run; with cleanUp true
            // nothing is skipped. Blank lines never run.
            if (line.startsWith("#")) skip = !cleanUp && line.startsWith("# [C]");
            else if (!skip && !line.trim().isEmpty()) System.out.print("== " + line + "\n" + d.run(line));
        }
        return d;
    }

    @Test
    public void flawlessRouteEndsInTheCity() throws Exception {
        // With doors_closed marked for all four earlier episodes, the clean route must set the
        // prison next and keep the hospital's reset count at 1. It must book the mission as a
        // success with no police file row, and unlock FLHOSPITAL and OBS but not INV.
        Device d = play(true, Actions.doors_closed_lab, Actions.doors_closed_hotel, Actions.doors_closed_house, Actions.doors_closed_snow);
        assertTrue(d.stage() instanceof CityStage);
        assertEquals("PrisonStage", Progress.get(OfficeStage.class, Type.next));
        assertEquals(1, Progress.getInt(HospitalStage.class, Type.reset));
        String balance = Progress.get(NotebookStage.class, Type.balance);
        assertTrue(balance, balance.contains("balance_mission_ok"));
        assertFalse(balance, balance.contains("balance_police_file"));
        List<String> unlocked = Games.Achievements.unlocked();
        assertTrue(unlocked.toString(), unlocked.contains(Achievement.FLHOSPITAL.id) && unlocked.contains(Achievement.OBS.id));
        assertFalse(unlocked.contains(Achievement.INV.id));
    }

    @Test
    public void routeWithoutCleanUpCostsAndCarriesItems() throws Exception {
        // With clean-up blocks left out and one_item marked for the earlier episodes, every listed
        // balance row must appear, and exactly two achievements must be unlocked, HOSPITAL and
        // INV.
        Device d = play(false, Actions.one_item_lab, Actions.one_item_hotel, Actions.one_item_house, Actions.one_item_snow);
        assertTrue(d.stage() instanceof CityStage);
        String balance = Progress.get(NotebookStage.class, Type.balance);
        for (String row : new String[] {"balance_donation_lid", "balance_sign_tape", "balance_desk_key", "balance_cards",
                "balance_opener", "balance_intranet", "balance_certificate", "balance_spanner", "balance_tape",
                "balance_bandage", "balance_grille", "balance_phillips"})
            assertTrue(row, balance.contains(row));
        List<String> unlocked = Games.Achievements.unlocked();
        assertEquals(2, unlocked.size());
        assertTrue(unlocked.toString(), unlocked.contains(Achievement.HOSPITAL.id) && unlocked.contains(Achievement.INV.id));
    }
}
