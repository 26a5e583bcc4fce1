/*
 * Exercises the notebook screen. notebook() plays a fresh game through the fax, the notebook
 * pickup and the office door, dismisses the city's presentation, then two BACK keys open the
 * notebook. Tests tap its tapes and buttons and compare labels and screen lines with
 * LanguagesManager strings through t. Several restart the Device to show which settings persist
 * (language, premium, sign-in) and which are cleared; paid swaps the billing helper so a purchase
 * completes as bought.
 */
package com.lordalin.nobodies.hub;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.pm.PackageInfo;

import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.billing.IabHelper;
import com.lordalin.nobodies.billing.IabResult;
import com.lordalin.nobodies.billing.Purchase;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.device.ShadowAndroidGraphics;
import com.lordalin.nobodies.model.SoundActor;
import com.lordalin.nobodies.model.StreamActor;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.AndroidPlatformUtils;
import com.lordalin.nobodies.utils.Configuration;
import com.lordalin.nobodies.utils.LanguagesManager;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.Tools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowAndroidGraphics.class, instrumentedPackages = "com.badlogic.gdx.backends.android")
public class NotebookTest {

    /** A fresh game taken to the city (fax read, notebook picked), then BACK twice: the notebook. */
    static Device notebook() {
        Device d = new Device().install().start();
        for (String line : new String[] {"tap office_notebook", "tap office_fax_click", "tap letter", "tap office_notebook",
                "tap office_door_click", "tap background", "key BACK", "key BACK"})
            d.run(line);
        assertTrue(d.stage() instanceof NotebookStage);
        return d;
    }

    /**
     * Looks up the current language, so after a language switch it returns the new language's
     * text; newlines become spaces to match how the tests search screen text.
     */
    static String t(String key, Object... args) {
        return LanguagesManager.getInstance().getString(key, args).replace('\n', ' ');
    }

    /**
     * Searches the current stage only; a missing name throws NullPointerException on getText.
     */
    static String label(Device d, String name) {
        return ((Label) d.stage().getRoot().findActor(name)).getText().toString();
    }

    @Test
    public void soundTapeCyclesOnFxOff() {
        Device d = notebook();
        // From the default, each tap moves to the next mode: fx mutes only the stream, off mutes
        // both flags, on mutes neither.
        String[] modes = {"fx", "off", "on"};
        for (String mode : modes) {
            d.tap("notebook_tape_small_left_i1");
            assertTrue(d.screenText().contains("text: " + t("audio_" + mode)));
            assertTrue(((ItemImage) d.stage().getRoot().findActor("notebook_sound_" + mode)).isShow());
            assertEquals(mode.equals("off"), SoundActor.off);
            assertEquals(!mode.equals("on"), StreamActor.off);
        }
    }

    @Test
    public void languageTapeLoadsTheNextLanguageAndANewStartKeepsIt() {
        Device d = notebook();
        // One tap from the default gives ES; labels reload on both the notebook and the HUD stage.
        d.tap("notebook_tape_small_left_i2");
        assertEquals("ES", label(d, "lang"));
        assertEquals("Notas", label(d, "text_notes"));
        assertEquals("Operación I", label(d, "letter_link")); // the mission number stays
        assertEquals(t("true_story"), ((Label) HUDStage.instance.getRoot().findActor("true_story")).getText().toString());
        assertTrue(d.screenText().contains("text: Español"));
        d.restart();
        d.key("BACK");
        d.key("BACK");
        // Still ES after a new start, so the choice is saved.
        assertEquals("ES", label(d, "lang"));
        assertEquals("Saldo", label(d, "text_balance"));
    }

    @Test
    public void creditsNotesBalanceAndMissionLetter() throws Exception {
        Device d = notebook();
        PackageInfo info = d.activity.getPackageManager().getPackageInfo(d.activity.getPackageName(), 0);
        d.tap("notebook_tape_credits");
        assertTrue(d.screenText().contains("Nobodies " + info.versionName + " (" + info.versionCode + ")"));
        d.tap("letter");
        d.tap("notebook_notes_click");
        assertTrue(d.screenText().contains("text: " + t("pending_tasks")));
        d.tap("notebook_notes_click");
        assertTrue(d.screenText().contains("text: " + t("note_locate_lab")));
        d.tap("notebook_money_i1_click");
        // 400 is the fax's income, the only money a fresh game has at this point.
        assertTrue(d.screenText().contains("$ 400"));
        d.tap("letter");
        d.tap("notebook_letter");
        // The letter tap closes the balance, and the mission letter shows the lab's text.
        assertTrue(d.screenText().contains("letter: " + t("mission_LabStage")));
    }

    @Test
    public void restartClearsProgressKeepsPremiumAndLanguageAndOpensTheOfficeIntro() {
        Device d = notebook();
        Tools.setPremium();
        // Premium and Spanish are set before the reset to show that both survive it.
        d.tap("notebook_tape_small_left_i2");
        d.restart();
        d.key("BACK");
        d.key("BACK");
        // The big tape then signBox resets the game: the office intro counter returns to 1, there
        // is no current mission and the balance is 0.
        d.tap("notebook_tape_big_left");
        d.tap("signBox");
        assertTrue(d.stage() instanceof OfficeStage);
        assertEquals(1, Progress.getInt(OfficeStage.class, Progress.Type.intro));
        assertEquals("", Progress.get(OfficeStage.class, Progress.Type.current));
        assertEquals(0, NotebookStage.balanceResult());
        d.restart();
        assertTrue(Tools.isPremium() && Configuration.isFullVersion);
        // The first notebook tap skips the intro and the second picks it up; the inventory then
        // opens the notebook.
        for (String name : new String[] {"office_notebook", "office_notebook", "hud_inventory_open", "inv_notebook"})
            d.tap(name);
        assertEquals("ES", label(d, "lang"));
        assertEquals("Notas", label(d, "text_notes"));
        // From ES the next tap returns to EN.
        d.tap("notebook_tape_small_left_i2");
        assertEquals("EN", label(d, "lang"));
        assertEquals("Notes", label(d, "text_notes"));
    }

    @Test
    public void removeAdsUnpaidShowsTheErrorAndStaysNotFullVersion() {
        Device d = notebook();
        // With the default billing helper the purchase does not complete: the error text shows,
        // neither premium flag is set and the HUD is not left blocked.
        d.tap("notebook_tape_mark");
        assertTrue(d.screenText().contains("text: " + t("jail_iap_error")));
        assertFalse(Configuration.isFullVersion);
        assertFalse(Tools.isPremium());
        assertFalse(HUDStage.block);
    }

    /** The billing stand-in, set to paid: the purchase flow ends bought. */
    static void paid(Device d) {
        ((AndroidPlatformUtils) ScreenManager.getPlatformUtils()).inAppHelper.helper = new IabHelper(d.activity) {
            @Override
            public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                    final OnIabPurchaseFinishedListener listener, String extraData) {
                // Replies through post, not within the launch call, with an OK result and a
                // Purchase for the requested sku.
                post(() -> listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "paid"), new Purchase(sku)));
            }
        };
    }

    @Test
    public void removeAdsPaidFromTheOfficeGivesCreditsPremiumAndTheCityWithItsPoints() {
        // No door tap here, so the notebook is reached from the office.
        Device d = new Device().install().start();
        for (String line : new String[] {"tap office_notebook", "tap office_fax_click", "tap letter", "tap office_notebook", "key BACK", "key BACK"})
            d.run(line);
        paid(d);
        d.tap("notebook_tape_mark");
        // A paid purchase moves on to the city, where the lab point is touchable.
        assertTrue(d.stage() instanceof CityStage);
        assertTrue(d.touchables().contains("city_lab"));
        assertTrue(d.screenText().contains("text: " + t("notebook_iap_success", 2500)));
        // The fax's 400 plus the 2500 the success text names: 2900.
        assertEquals(400 + 2500, NotebookStage.balanceResult());
        assertTrue(Tools.isPremium() && Configuration.isFullVersion);
    }

    @Test
    public void googlePlaySignsOutAndInAndOpensTheAchievements() {
        Device d = notebook();
        AchievementManager games = ScreenManager.getPlatformUtils().getAchievementManager();
        assertTrue(games.isSignIn());
        d.tap("btn_gplay");
        assertFalse(games.isSignIn());
        assertEquals(t("menu_gplay_signin"), ((ImageTextButton) d.find("btn_gplay")).getText().toString());
        assertFalse(d.find("btn_gachi").isVisible());
        // Each gplaysign read uses the default opposite to the expected value, so only a stored
        // value can pass.
        assertFalse(Pref.getBool("gplaysign", true));
        d.restart(); // signed out stays signed out
        d.key("BACK");
        d.key("BACK");
        // Fetched again after the restart so the manager checked belongs to the restarted game.
        games = ScreenManager.getPlatformUtils().getAchievementManager();
        assertFalse(games.isSignIn() || d.find("btn_gachi").isVisible());
        d.tap("btn_gplay");
        assertTrue(games.isSignIn() && Pref.getBool("gplaysign", false));
        assertEquals(t("menu_gplay_signout"), ((ImageTextButton) d.find("btn_gplay")).getText().toString());
        assertTrue(d.find("btn_gachi").isVisible());
        String screen = d.run("tap btn_gachi");
        // The achievements button starts the Games SHOW_ACHIEVEMENTS intent for a result, with
        // request code 101.
        assertTrue(screen, screen.contains("started: com.google.android.gms.games.SHOW_ACHIEVEMENTS for result 101\n"));
    }

    @Test
    public void backgroundGoesBackAndBackKeyGivesTheExitLetter() {
        Device d = notebook();
        d.tap("background");
        assertTrue(d.stage() instanceof CityStage);
        d.key("BACK");
        d.key("BACK");
        d.key("BACK");
        // Only the text before the first "? " of the exit letter is matched.
        assertTrue(d.screenText().contains("letter: " + t("exit_letter").split("\\? ")[0]));
        // button1 confirms the letter and finishes the activity.
        assertTrue(d.run("tap button1").contains("app finished\n"));
        assertTrue(d.activity.isFinishing());
    }
}
