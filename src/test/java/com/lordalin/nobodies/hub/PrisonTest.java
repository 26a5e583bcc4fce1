/*
 * Robolectric tests of the prison stage. Each test starts from prison(balance), which writes saved
 * progress for the office finale, restarts the device and walks through the fax, the letter and
 * the door into PrisonStage. The tests cover each way out of the prison: the clock, whose
 * ten-minute end time is stored in Progress and survives a restart; bail paid from the notebook
 * balance by phone; a failed or successful purchase; and a rewarded video. Results are read from
 * the stage shown, the screen text and NotebookStage.balanceResult().
 */
package com.lordalin.nobodies.hub;

import static com.lordalin.nobodies.hub.NotebookTest.t;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.PrisonStage;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;


@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class PrisonTest {

    /** The finale's door (saved progress stands for the finale and its fax): the prison, with that balance. */
    static Device prison(int balance) {
        // Progress is written only after the game has started, and it is flushed to Pref before
        // the restart, so the restarted game starts from these saved values.
        Device d = new Device().install().start();
        d.tap("office_notebook");
        d.tap("office_notebook");
        Progress.set(OfficeStage.class, Progress.Type.end, 3);
        Progress.set(OfficeStage.class, Progress.Type.next, "PrisonStage");
        // A balance of zero or less adds no income entry, so the balance stays as a fresh game has
        // it.
        if (balance > 0) NotebookStage.balanceAdd(NotebookStage.class, balance, "balance_income");
        Pref.flush();
        d.restart();
        // The fax and its letter come before the door, and the assertion checks that the door led
        // into the prison.
        d.tap("office_fax_click");
        d.tap("letter");
        d.tap("office_door_click");
        assertTrue(d.stage() instanceof PrisonStage);
        return d;
    }

    @Test
    public void tenMinutesKeptAcrossARestartTheClockTellsTheTimeLeftThenOpens() {
        Device d = prison(0);
        // left is the stored end time minus now. The 9 to 10 minute window allows for the time
        // setup took, so 595000 ms passes and 540000 ms does not.
        long left = Progress.getLong(PrisonStage.class, Progress.Type.end) - System.currentTimeMillis();
        assertTrue(left > 9 * 60000 && left <= 10 * 60000);
        d.restart();
        assertTrue(d.stage() instanceof PrisonStage);
        d.tap("jail_clock_click");
        // t fills jail_time with regex pieces as its arguments, so the match accepts any two-digit
        // mm:ss and an 8 or 9 in the second slot.
        assertTrue(d.screenText().matches("(?s).*text: " + t("jail_time", "\\d\\d:\\d\\d", "[89]") + "\n.*"));
        Progress.set(PrisonStage.class, Progress.Type.end, 1L); // the ten minutes are over
        d.tap("jail_clock_click");
        assertTrue(d.stage() instanceof CityStage);
    }

    @Test
    public void phoneWithoutNetworkSaysSoAndBailIsPaidFromTheBalance() {
        Device d = prison(400);
        d.network(false);
        d.tap("jail_phone_click");
        // Without network the phone tap shows jail_internet, and BACK afterwards must not bring up
        // a letter.
        d.key("BACK");
        assertTrue(d.screenText().contains("text: " + t("jail_internet")));
        assertFalse(d.screenText().contains("letter:"));
        d.network(true);
        d.tap("jail_phone_click");
        // button1 accepts the phone bail. 250 is taken from the 400 income, leaving 150, and the
        // game moves to the city.
        d.tap("button1");
        assertTrue(d.stage() instanceof CityStage);
        assertEquals(400 - 250, NotebookStage.balanceResult());
        assertTrue(d.screenText().contains("text: " + t("jail_pay_for_bail", 250)));
    }

    @Test
    public void unpaidPurchaseShowsTheErrorThenTheRewardedVideoPaysTheBail() throws Exception {
        Device d = prison(0);
        // BACK brings up the bail choice. button2 is the purchase, which fails here because the
        // purchase was not paid.
        d.key("BACK");
        d.tap("button2");
        assertTrue(d.stage() instanceof PrisonStage);
        assertTrue(d.screenText().contains("text: " + t("jail_iap_error")));
        // A failed purchase must neither make the player premium nor set HUDStage.block.
        assertFalse(Tools.isPremium() || HUDStage.block);
        d.key("BACK");
        // run returns the screen output of the command, which records the ad. The video credits
        // 350, and the 250 bail leaves 100.
        String screen = d.run("tap button1");
        assertTrue(d.stage() instanceof CityStage);
        assertTrue(screen, screen.contains("ad: rewarded video, rewarded\n"));
        assertEquals(350 - 250, NotebookStage.balanceResult());
    }

    @Test
    public void afterTheLongPressHintBackStillGivesTheBailLetter() {
        Device d = prison(0);
        // A long press on the background shows a hint, and BACK afterwards must still bring up the
        // letter.
        d.hold("background");
        d.key("BACK");
        assertTrue(d.screenText().contains("letter: "));
    }

    @Test
    public void paidPurchaseRemovesAdsAndPaysTheBail() {
        Device d = prison(0);
        // NotebookTest.paid makes the purchase succeed. It adds 2500, and the 250 bail leaves
        // 2250.
        NotebookTest.paid(d);
        d.key("BACK");
        d.tap("button2");
        assertTrue(d.stage() instanceof CityStage);
        assertEquals(2500 - 250, NotebookStage.balanceResult());
        assertTrue(d.screenText().contains("text: " + t("jail_iap_success", 2500, 250)));
        assertTrue(Tools.isPremium());
        // Two BACKs and a tap on the first money row open the balance table, which must list the
        // purchase as a row of its own.
        d.key("BACK");
        d.key("BACK");
        d.tap("notebook_money_i1_click");
        assertTrue(d.screenText().contains("| " + t("balance_iap") + " |"));
    }
}
