/*
 * Drives one game from the office after the hospital mission to the city's replay list, checking
 * progress values and screen texts along the way. Taps first bring the game past the intro.
 * Progress is then written directly, and a restart brings the game up from it. Later steps mix
 * taps with more direct progress and balance changes. The one Device carries the game through the
 * whole test, so the steps only hold in this order.
 */
package com.lordalin.nobodies.hospital;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.Progress.Type;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.PrisonStage;
import com.lordalin.nobodies.stages.hospital.HospitalStage;
import com.lordalin.nobodies.stages.hospital.ReceptionStage;
import com.lordalin.nobodies.utils.LanguagesManager;
import com.lordalin.nobodies.utils.Pref;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** After the Hospital: the office's finale, the prison, then the city with every episode to replay. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class HospitalFinaleTest {

    /** The first line of the text of that key. */
    static String text(String key, Object... args) {
        // Only the text up to the first newline is kept, so the checks match the opening line
        // alone; a text with no newline comes back whole.
        return LanguagesManager.getInstance().getString(key, args).split("\n")[0];
    }

    @Test
    public void finaleThenPrisonThenEveryEpisodeForNineHundred() {
        Device d = new Device().install().start();
        for (String line : new String[] {"tap office_notebook", "tap office_fax_click", "tap letter", "tap office_notebook"})
            d.run(line);
        // The hospital becomes the mission just done and the prison the next one, with the
        // hospital's reset count at 1 and the city's intro counter raised by one.
        Progress.set(OfficeStage.class, Type.current, "HospitalStage");
        Progress.set(OfficeStage.class, Type.next, "PrisonStage");
        Progress.set(HospitalStage.class, Type.reset, 1);
        Progress.incrby(CityStage.class, Type.intro, 1);
        // Flushed before the restart so the new start finds the values just set.
        Pref.flush();
        d.restart();
        assertTrue(d.screenText().contains(text("mission_HospitalStage_success")));
        d.run("tap letter");
        assertEquals(1, Progress.getInt(OfficeStage.class, Type.end));
        d.run("tap screen");
        assertEquals(3, Progress.getInt(OfficeStage.class, Type.end));
        assertTrue(d.run("tap office_fax_click").contains(text("end_letter")));
        d.run("tap letter");
        d.run("tap office_door_click");
        assertTrue(d.stage() instanceof PrisonStage);

        // the prison's time is over
        Progress.set(PrisonStage.class, Type.end, System.currentTimeMillis() - 1000);
        Pref.flush();
        d.restart();
        assertTrue(d.stage() instanceof CityStage);
        List<String> points = d.touchables();
        for (String point : new String[] {"city_lab", "city_hotel", "city_house", "city_airport", "city_hospital"})
            assertTrue(points.toString(), points.contains(point));
        // After the finale the office is no longer among the city's touchable points.
        assertFalse(points.contains("city_office"));

        // 400 (the Lab's fee) is not enough for a retry
        String said = d.run("tap city_hospital") + d.run("tap city_hospital");
        // The two taps' outputs are joined so the message is found whichever tap shows it; the
        // retry costs 900 against a balance of 400.
        assertTrue(said, said.contains(text("cant_retry", 900, 400)));
        assertTrue(d.stage() instanceof CityStage);

        // 400 plus 600 makes 1000, enough for the 900 fee; after signing, 1000 - 900 leaves the
        // 100 checked below, and the hospital's reset count goes from 1 to 2.
        NotebookStage.balanceAdd(NotebookStage.class, 600, "balance_income");
        assertTrue(d.run("tap city_hospital").contains(text("reset_letter", 900, 900)));
        d.run("tap signBox");
        d.run("wait 1");
        assertTrue(d.stage() instanceof ReceptionStage);
        assertEquals(100, NotebookStage.balanceResult());
        assertEquals(2, Progress.getInt(HospitalStage.class, Type.reset));
    }
}
