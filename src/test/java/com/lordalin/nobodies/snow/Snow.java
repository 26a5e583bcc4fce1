/*
 * Shared helpers for the Snow tests. afterHouse starts a fresh device and writes the progress the
 * House episode leaves: House current, Snow next, one House reset, a 1500 balance, the notebook
 * hidden and a done flag for each action given. inSnow then makes Snow current, flushes and
 * restarts, so the game opens inside the episode. play runs command lines and returns their
 * output, find and on fetch scenario items from the shown stage or a named one, and t reads a
 * localized string.
 */
package com.lordalin.nobodies.snow;

import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.device.Device;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.stages.house.HouseStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.LanguagesManager;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.StageManager;

/** Reaching the Snow episode from saved progress, and playing lines on the device. */
class Snow {

    /** Saved progress as the House episode leaves it (the Snow fax waiting), with a balance of 1500. */
    static Device afterHouse(String... done) {
        Device d = new Device().install().start();
        d.tap("office_fax_click"); // skips the intro
        Progress.set(OfficeStage.class, Progress.Type.current, "HouseStage");
        Progress.set(OfficeStage.class, Progress.Type.next, "SnowStage");
        Progress.set(HouseStage.class, Progress.Type.reset, 1);
        // The entry comes from HouseStage with 1500 and two text keys, so the episode's mission-ok
        // line is in the balance.
        NotebookStage.balanceAdd(HouseStage.class, 1500, "balance_income", "balance_mission_ok");
        Pref.set("office_notebookhide", true);
        // Each name becomes a "done:" pref standing for an action finished earlier; for example,
        // burn_cabin becomes done:burn_cabin.
        for (String action : done) Pref.set("done:" + action, true);
        return d;
    }

    /** The Snow fax read and the app started again: the episode's first stage. */
    static Device inSnow(String... done) {
        Device d = afterHouse(done);
        Progress.set(OfficeStage.class, Progress.Type.current, "SnowStage");
        // The flush writes everything set here and in afterHouse, so the restarted game reads it.
        Pref.flush();
        return d.restart();
    }

    static String play(Device d, String... lines) {
        StringBuilder out = new StringBuilder();
        // Each command is logged as "== line" followed by what run returned. The caller can search
        // the joined output, and it is also printed.
        for (String line : lines) out.append("== ").append(line).append('\n').append(d.run(line));
        System.out.print(out);
        return out.toString();
    }

    static ItemImage find(Device d, Enum<?> item) {
        // The cast requires the shown stage to be a ScenarioStage.
        return ((ScenarioStage) d.stage()).find(item);
    }

    static ItemImage on(Class<?> stage, Enum<?> item) {
        return ((ScenarioStage) StageManager.getInstance().get(stage)).find(item);
    }

    static String t(String key) {
        return LanguagesManager.getInstance().getString(key);
    }

    /**
     * Five road taps, each followed by 1.5 seconds so the drive finishes before the next tap.
     */
    static final String[] DRIVE_TO_CROSSING = {
        "tap truck_roads_w2e1_click", "wait 1.5", "tap truck_roads_w2e1_click", "wait 1.5",
        "tap truck_roads_w3e2_click", "wait 1.5", "tap truck_roads_w3e2_click", "wait 1.5",
        "tap truck_roads_w2e2_click", "wait 1.5"};
}
