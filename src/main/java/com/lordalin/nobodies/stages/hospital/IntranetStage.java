/*
 * Runs the hospital intranet terminal scene: it builds the scene's layers, then drives a
 * keypad-operated state machine whose screens are fixed text blocks typed out on one label. A pad
 * press enters through onHitDown, which turns the pad's name into a digit or a cancel and calls
 * keyPad. keyPad reads and updates the shared `current` section and the `code` digits, then calls
 * terminal() to animate the new screen. Printing a certificate reveals a certificate image.
 * Whether one is showing then decides paper jams, what the UV lamp reveals, and what a click on
 * the certificate area picks up into the inventory.
 */
package com.lordalin.nobodies.stages.hospital;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.AssetsHandler;
import com.lordalin.nobodies.utils.Tools;

import java.util.ArrayList;
import java.util.Iterator;

/**
 * All screens are plain text blocks of the same layout. Moving between them only swaps which block
 * terminal() is asked to type.
 */
public class IntranetStage extends HospitalStage {

    /**
     * Prefixed to every screen except tEgg and tBlank, so those two start with their own lines in
     * its place.
     */
    final String tHeader = "-- Healthcorp Industries (TM) --\n" +
                           "\n";
    /**
     * Holds the text the last terminal() call aimed at, not what the label shows while typing is
     * still in progress. terminal(find, replace) edits this target, so a slot can be filled even
     * before the previous screen has finished typing.
     */
    public String terminalContent;
    /**
     * The four underscore slots are filled left to right, one per login digit, through
     * terminal("_", digit).
     */
    final String tLogin  = tHeader +
                           "      +----------+---------------+       \n" +
                           "      | USERNAME |  thomasblock  |       \n" +
                           "      |----------+---------------+       \n" +
                           "      | PASSWORD | _   _   _   _ |       \n" +
                           "      +----------+---+---+---+---+       \n";
    final String tLoginError = tHeader +
                           "      +------------------------|x|       \n" +
                           "      |      WRONG PASSWORD      |       \n" +
                           "      +--------------------------+       \n" +
                           "      | x |  «-- BACK TO LOGIN   |       \n" +
                           "      +---+----------------------+       \n";
    final String tMenu   = tHeader +
                           "     +---+-------------------------+     \n" +
                           "     | 1 |  PATIENT DATABASE       |     \n" +
                           "     +---+-------------------------+     \n" +
                           "     | 2 |  MEDICAL STATUS REPORT  |     \n" +
                           "     +---+-------------------------+     \n" +
                           "     | 3 |  CLOSE SESSION          |     \n" +
                           "     +---+-------------------------+     \n";
    /**
     * Has two slot rows, patient ID first and report code second. replaceFirst always hits the
     * first row that still has slots, so digits fill the ID row before the code row.
     */
    final String tReport = tHeader +
                           "     +---------------------------|x|     \n" +
                           "     |    GENERATE CERTIFICATE     |     \n" +
                           "     |-------------+---------------+     \n" +
                           "     | PATIENT ID  | _   _   _   _ |     \n" +
                           "     +-------------+---+---+---+---|     \n" +
                           "     | REPORT CODE | _   _   _   _ |     \n" +
                           "     +-------------+---+---+---+---+     \n";
    /**
     * keyPad replaces the "####" mark with the four-digit patient ID; the release screen below
     * works the same way.
     */
    final String tReportDeath = tHeader +
                           "     +---------------------------|x|     \n" +
                           "     |   DEATH CERTIFICATE ####    |     \n" +
                           "     +-----------------------------+     \n" +
                           "     | 1 |  PRINT REPORT           |     \n" +
                           "     +-----------------------------+     \n" +
                           "     | x |  «-- BACK TO MENU       |     \n" +
                           "     +---+-------------------------+     \n";
    final String tReportRelease = tHeader +
                           "     +---------------------------|x|     \n" +
                           "     | DISCHARGE CERTIFICATE ####  |     \n" +
                           "     +-----------------------------+     \n" +
                           "     | 1 |  PRINT REPORT           |     \n" +
                           "     +-----------------------------+     \n" +
                           "     | x |  «-- BACK TO MENU       |     \n" +
                           "     +---+-------------------------+     \n";
    final String tPaperJam = tHeader +
                           "     +---------------------------|x|     \n" +
                           "     |   PRINT ERROR / PAPER JAM   |     \n" +
                           "     +-----------------------------+     \n" +
                           "     | PLEASE REMOVE THE PAPER     |     \n" +
                           "     +-----------------------------+     \n" +
                           "     | x |  «-- BACK TO MENU       |     \n" +
                           "     +---+-------------------------+     \n";
    final String tEgg    = "                                \n" +
                           "\n" +
                           "86-DOS version 1.00                      \n" +
                           "Copyright 1980 Seattle Computer Products \n" +
                           "                                         \n" +
                           "A:dir                                    \n" +
                           "COMMAND  COM   PRINCE   COM   CONFIG SYS \n" +
                           "AUTOEXEC BAT   HELLCORP COM   TANK   COM \n" +
                           "        6 File(s)        10800 bytes free\n" +
                           "A:hellcorp.com^C                         \n";
    final String tDatabase = tHeader +
                           "+------+-------------+-------+--------|x|\n" +
                           "|  ID  |   PATIENT   | ROOM  |  STATUS  |\n" +
                           "+------+-------------+----+--+----------+\n" +
                           "| 7475 | SIRKO ISAAK | 102 A | STABLE   |\n" +
                           "| 2645 | BOIKO ROMAN | 102 B | CRITICAL |\n" +
                           "| ---- | NASH VIKTOR | 101 A | -------- |\n" +
                           "+------+-------------+----+--+----------+\n";
    /**
     * Base layout passed to Tools.overlap together with both the old and the new text before they
     * are compared character by character in terminal().
     */
    final String tBlank  = "                                \n" +
                           "\n" +
                           "                                         \n" +
                           "                                         \n" +
                           "                                         \n" +
                           "                                         \n" +
                           "                                         \n" +
                           "                                         \n" +
                           "                                         \n" +
                           "                                         \n";

    // ============================================================== [ setup ]
    @Override
    protected void setItems() {

        /* -------[ figures ]-------------------------------------------- */

        // main -------------------------------------------------------------
        Group main = backgroundGroup("intranet");
        // Groups are added as main, then uv, then over, and scene2d draws children in that order.
        // So the UV background covers the main scene when visible, and the overlay sits on top of
        // both.
        addActor(main);

        // interactive objects ----------------------------------------------
        main.addActor(itemCbkHit(Item.intranet_pad_cancel).fadeSpeed(0.1f, 0.1f));
        // The ten digit pads have names ending in i0 to i9. onHitDown takes the number after the
        // "i" as the key value.
        main.addActor(itemCbkHit(Item.intranet_pad_i0).fadeSpeed(0.1f, 0.1f));
        main.addActor(itemCbkHit(Item.intranet_pad_i1).fadeSpeed(0.1f, 0.1f));
        main.addActor(itemCbkHit(Item.intranet_pad_i2).fadeSpeed(0.1f, 0.1f));
        main.addActor(itemCbkHit(Item.intranet_pad_i3).fadeSpeed(0.1f, 0.1f));
        main.addActor(itemCbkHit(Item.intranet_pad_i4).fadeSpeed(0.1f, 0.1f));
        main.addActor(itemCbkHit(Item.intranet_pad_i5).fadeSpeed(0.1f, 0.1f));
        main.addActor(itemCbkHit(Item.intranet_pad_i6).fadeSpeed(0.1f, 0.1f));
        main.addActor(itemCbkHit(Item.intranet_pad_i7).fadeSpeed(0.1f, 0.1f));
        main.addActor(itemCbkHit(Item.intranet_pad_i8).fadeSpeed(0.1f, 0.1f));
        main.addActor(itemCbkHit(Item.intranet_pad_i9).fadeSpeed(0.1f, 0.1f));
        // Both certificates start hidden and appear only when printed. Their visibility later
        // triggers the paper jam, the UV certificate and the pickup in onHit.
        main.addActor(new ItemImage(Item.intranet_cert_green).hide());
        main.addActor(new ItemImage(Item.intranet_cert_red).hide());
        main.addActor(itemCbkHit(Item.intranet_cert_click));
        // Covers the full layout width and stage height, and is drawn above the pads and
        // certificates of the main group. Touch is disabled so clicks still reach them. Its
        // visibility alone decides which branch lampUV takes.
        OverlayerActor dark = new OverlayerActor(0, 0, Tools.getLayoutWidth(), getHeight(), Color.valueOf("020110CD"));
        dark.setName("intranet_dark");
        dark.setTouchable(Touchable.disabled);
        dark.setVisible(false);
        main.addActor(dark);

        // background ultra violet ------------------------------------------
        Group uv = backgroundGroup("intranet_uv");
        // Stays hidden until lampUV shows it; lampClean hides it again.
        uv.setVisible(false);
        addActor(uv);

        // overlay ----------------------------------------------------------
        Group over = new Group();
        // Aligning the overlay with the main group keeps the terminal label and lamp images
        // registered to the background they were laid out against.
        over.setPosition(main.getX(), main.getY());
        addActor(over);
        over.addActor(new ItemImage(Item.intranet_header));
        over.addActor(new ItemImage(Item.intranet_version));
        BitmapFont f = AssetsHandler.findBitmapFont("terminal");
        Label.LabelStyle font = new Label.LabelStyle(f, Color.valueOf("4bce42ff"));
        Label terminal = new Label("", font);
        terminal.setName("terminal");
        terminal.setTouchable(Touchable.disabled);
        terminal.setAlignment(Align.top);
        // Size and position are given in screen pixels through Tools. Top alignment keeps the
        // first screen line fixed however many lines follow.
        terminal.setSize(Tools.getScreenPixels(1060), Tools.getScreenPixels(491));
        terminal.setPosition(Tools.getScreenPixels(200), Tools.getScreenPixels(445));
        over.addActor(terminal);
        over.addActor(new ItemImage(Item.intranet_lamp).hide());
        over.addActor(new ItemImage(Item.intranet_lamp_shadow).hide());
        over.addActor(new ItemImage(Item.intranet_uv_lamp).hide());
        over.addActor(new ItemImage(Item.intranet_cert_uv).hide());
        // Must run after the label has been added, because terminal() finds it by the name
        // "terminal" through the stage root.
        terminal(tLogin);

    }

    // ============================================================ [ extras ]
    public enum Section { login, login_error, login_egg, menu, database, report_form,
                          report_death, report_release, print_error
    }
    /**
     * Digits typed on the current screen. Every move to another section clears it, except the move
     * from login to the login error and egg screens, which clear it right after.
     */
    public String code = "";
    public Section current = Section.login;

    /**
     * Because replaceFirst takes a regular expression, find is matched as a pattern; the
     * underscore and space patterns passed here match literally.
     */
    public void terminal (String find, String replace) {
        terminal(terminalContent.replaceFirst(find, replace));
    }

    // reveals the new content one changed character per action step
    public void terminal (String content) {
        terminalContent = content;
        final Label terminal = getRoot().findActor("terminal");
        // A screen still being typed stops where it is shown, and the new one carries on from there.
        terminal.clearActions();
        // The loop reads cNew at every index of cOld, so the new text, after overlap, must be at
        // least as long as the old one.
        final char[] cOld = Tools.overlap(tBlank, terminal.getText().toString()).toCharArray();
        final char[] cNew = Tools.overlap(tBlank, content).toCharArray();
        // Indexes are collected in ascending order, so the screen types from top left to bottom
        // right.
        final ArrayList<Integer> change = new ArrayList<>();
        for (int i = 0; i < cOld.length; i++) {
            if (cOld[i] != cNew[i]) change.add(i);
        }
        // The iterator is shared with the runnable below. The repeat count equals the number of
        // changes, so next() is called exactly once per change. When nothing differs, the count is
        // zero and nothing runs.
        final Iterator at = change.iterator();
        terminal.addAction(Actions.repeat(change.size(),
            Actions.run(new Runnable() {
                @Override
                public void run() {
                    final Integer i = (Integer) at.next();
                    cOld[i] = cNew[i];
                    // cOld is edited in place step by step, so each setText shows every change
                    // applied so far plus all untouched old characters.
                    terminal.setText(String.valueOf(cOld));
                }
            })
        ));
    }

    // =============================================================== [ hits ]

    @Override
    protected void onHitOut(InputEvent event, float x, float y) {
        // lampClean returns true when it put a lamp away. So a click outside first just removes a
        // lit lamp, and only leaves the stage when nothing was lit and no inventory item is
        // selected.
        if (!lampClean() && currentItem == null) goBack();
        super.onHitOut(event, x, y);
    }

    @Override
    public void restore() {
        super.restore();
    }

    /**
     * Takes null for the cancel pad or a digit from 0 to 9, and acts according to the section in
     * `current`.
     */
    public void keyPad(Integer val) {
        // cancel ------------------------------------------------------------------------------
        if (val == null) {
            code = "";
            if (current.toString().startsWith("login")) {
                current = Section.login;
                terminal(tLogin);
            } else {
                current = Section.menu;
                terminal(tMenu);
            }
        // numbers -----------------------------------------------------------------------------
        } else {
            // -- certificate --------------------------------------------------------------------------
            if (Section.report_form == current) {
                // For example, typing 7,4,7,5 fills the ID slots one by one. At the fourth digit
                // the form is rebuilt from tReport with the patient name in the ID row.
                code += val.toString();
                terminal("_", val.toString());
                // Only an unknown ID can reach a fifth digit here. After showing NOT FOUND, the
                // next digit sends it back to the menu instead of letting a report code be typed.
                if (code.length() == 5 && !code.startsWith("7475") && !code.startsWith("2645") && !code.startsWith("6274")) {
                    code = "";
                    current = Section.menu;
                    terminal(tMenu);
                    onSound(Sfx.disk_read);
                    return;
                }
                String patientId = "";
                // At length 8 the form is rebuilt again from tReport. This clears the typed report
                // code slots before the code is checked, and yields patientId for the certificate
                // data.
                if (code.length() == 4 || code.length() == 8) {
                    patientId = code.substring(0, 4);
                    if (code.startsWith("7475")) {
                        onSound(Sfx.terminal_ok);
                        terminal(tReport.replaceFirst("_   _   _   _", " SIRKO ISAAK "));
                    } else if (code.startsWith("2645")) {
                        onSound(Sfx.terminal_ok);
                        terminal(tReport.replaceFirst("_   _   _   _", " BOIKO ROMAN "));
                    } else if (code.startsWith("6274")) {
                        onSound(Sfx.terminal_ok);
                        terminal(tReport.replaceFirst("_   _   _   _", " NASH VIKTOR "));
                    } else {
                        onSound(Sfx.terminal_error);
                        terminal(tReport.replaceFirst("_   _   _   _", "- NOT FOUND -"));
                    }
                }
                if (code.length() == 8) {
                    onSound(Sfx.disk_read);
                    // Report code 3323 gives a death certificate and 0200 a discharge one. Neither
                    // ends in 1, so the press that completes a code never also falls through to
                    // the print branch below.
                    if (code.endsWith("3323")) {
                        current = Section.report_death;
                        find(Item.intranet_cert_red).data("code", patientId);
                        terminal(tReportDeath.replaceFirst("####", patientId));
                    } else if (code.endsWith("0200")) {
                        current = Section.report_release;
                        find(Item.intranet_cert_green).data("code", patientId);
                        terminal(tReportRelease.replaceFirst("####", patientId));
                    } else {
                        onSound(Sfx.terminal_error);
                        // Edits the form just rebuilt above, so it replaces the report code row;
                        // the ID row already holds the name.
                        terminal("_   _   _   _", "- NOT FOUND -");
                    }
                }
                // A ninth digit can only be typed after an unknown report code. It returns to the
                // menu with the code cleared.
                if (code.length() == 9) {
                    current = Section.menu;
                    code = "";
                    terminal(tMenu);
                    return;
                }
            }
            // -- print ----------------------------------------------------------------------
            ItemImage green = find(Item.intranet_cert_green);
            ItemImage red = find(Item.intranet_cert_red);
            // Only one printed certificate can lie in the tray. Pressing 1 on a certificate screen
            // while either is showing jams instead of printing.
            if (val == 1 && (Section.report_death == current || Section.report_release == current) && (green.isShow() || red.isShow())) {
                onSound(Sfx.terminal_error);
                current = Section.print_error;
                code = "";
                terminal(tPaperJam);
            } else if (Section.report_death == current && val == 1) {
                onSound(Sfx.fax_print);
                red.fadeIn();
                // A copy on the desk is shown along with the tray image; picking up the
                // certificate in onHit hides that copy again.
                find(Item.desk_cert_red).show();
                current = Section.menu;
                code = "";
                terminal(tMenu);
            } else if (Section.report_release == current && val == 1) {
                onSound(Sfx.fax_print);
                green.fadeIn();
                find(Item.desk_cert_green).show();
                current = Section.menu;
                code = "";
                terminal(tMenu);
            } else {
                // -- login ----------------------------------------------------------------------
                if (Section.login == current) {
                    // Login digits fill the password slots one per press, and the attempt is
                    // judged at the fourth digit.
                    code += val.toString();
                    terminal("_", val.toString());
                    if (code.length() == 4) {
                        // The menu check below runs in the same call with the same digit. With
                        // 9851 the final 1 therefore opens the patient database straight away.
                        if (code.equals("1985") || code.equals("1589") || code.equals("9851")) {
                            onSound(Sfx.terminal_ok);
                            onSound(Sfx.disk_read);
                            NotebookStage.setNoteDone(NotebookStage.Note.access_computer);
                            current = Section.menu;
                            terminal(tMenu);
                        } else if (code.equals("2639")) {
                            onSound(Sfx.terminal_error);
                            current = Section.login_egg;
                            terminal(tEgg);
                        } else {
                            onSound(Sfx.terminal_error);
                            current = Section.login_error;
                            terminal(tLoginError);
                        }
                        // Cleared after each four-digit attempt, whatever the outcome.
                        code = "";
                    }
                }

                // -- menu ----------------------------------------------------------------------
                if (Section.menu == current) {
                    if (val == 1) {
                        onSound(Sfx.disk_read);
                        current = Section.database;
                        terminal(tDatabase);
                    }
                    if (val == 2) {
                        onSound(Sfx.disk_read);
                        current = Section.report_form;
                        terminal(tReport);
                    }
                    if (val == 3) {
                        current = Section.login;
                        terminal(tLogin);
                    }
                }
            }
        }
    }

    // =============================================== [ down / up interface ]
    public ItemImage lastKey = null;

    @Override
    public void onHitDown(ItemImage item) {
        // Pads respond only while no inventory item is selected and the plain lamp is hidden.
        if (item != null && item.getName().startsWith("intranet_pad") && currentItem == null && find(Item.intranet_lamp).isHide()) {
            onSound(Sfx.key_down);
            item.fadeIn();
            lastKey = item;
            // For intranet_pad_i3 the last part is "i3", giving 3. For intranet_pad_cancel it is
            // "cancel", which is passed on as null.
            String[] p = lastKey.getName().split("_");
            String opt = p[p.length-1];
            if (opt.equals("cancel"))
                keyPad(null);
            else
                keyPad(new Integer(opt.substring(1)));
        }
        super.onHitDown(item);
    }

    @Override
    public void onHitUp(ItemImage item) {
        // Keys the release off lastKey rather than the item under the pointer, so the pressed pad
        // is always the one released.
        if (lastKey != null && currentItem == null && find(Item.intranet_lamp).isHide()) {
            onSound(Sfx.key_up);
            lastKey.fadeOut();
            lastKey = null;
        }
        super.onHitUp(item);
    }

    @Override
    protected Boolean onHit(ItemImage item, FeedBack fb) {
        // Any hit puts a lit lamp away. The result is not needed here, unlike in onHitOut.
        lampClean();
        if (FeedBack.hit ==  fb && item.is(Item.intranet_cert_click)) {
            ItemImage green = find(Item.intranet_cert_green);
            ItemImage red = find(Item.intranet_cert_red);
            // Green is checked first. printing keeps at most one certificate visible, so at most
            // one branch has a sheet to take.
            if (green.isShow()) {
                onSound(Sfx.paper_flip_i1, Sfx.paper_flip_i2);
                ItemImage invGreen  = invFind(Inventory.inv_desk_cert_green);
                // Returns before the pickup, so the tray sheet and the desk copy both stay when
                // that certificate is already held.
                if (invGreen.isShow()) return onMsg("already_have_green");
                invPickAnimation(green);
                invPick(Inventory.inv_desk_cert_green);
                find(Item.desk_cert_green).hide();
                // Carries the patient ID set by keyPad at print time over to the inventory item.
                invGreen.data("code", green.dataStr("code"));
            } else if (red.isShow()) {
                onSound(Sfx.paper_flip_i1, Sfx.paper_flip_i2);
                ItemImage invRed  = invFind(Inventory.inv_desk_cert_red);
                if (invRed.isShow()) return onMsg("already_have_red");
                invPickAnimation(red);
                invPick(Inventory.inv_desk_cert_red);
                find(Item.desk_cert_red).hide();
                invRed.data("code", red.dataStr("code"));
            }
        }

        return super.onHit(item, fb);
    }

    // =============================================================== [ uv ]

    public void lampUV() {
        onSound(Sfx.lamp);
        currentItemNull();
        // With the room darkened, the lamp shows the UV background and lamp. The UV certificate
        // appears only when a printed certificate is in the tray.
        if ( getRoot().findActor("intranet_dark").isVisible()) {
            findGroup("intranet_uv").setVisible(true);
            find(Item.intranet_uv_lamp).show();
            if (find(Item.intranet_cert_red).isShow() || find(Item.intranet_cert_green).isShow())
                find(Item.intranet_cert_uv).show();
        } else {
            // Without darkness, the lamp is shown lit over the scene together with its shadow, and
            // a message is given.
            onMsg("lamp_with_light");
            find(Item.intranet_lamp).fadeIn();
            find(Item.intranet_lamp_shadow).fadeIn();
        }
    }

    /**
     * Puts away the UV view first, otherwise the plain lamp. Returns false only when neither was
     * showing, which onHitOut uses to decide whether to leave.
     */
    public boolean lampClean() {
        boolean answer = true;
        Group uv = findGroup("intranet_uv");
        if (uv.isVisible()) {
            uv.setVisible(false);
            find(Item.intranet_uv_lamp).hide();
            find(Item.intranet_cert_uv).hide();
        } else {
            ItemImage lamp = find(Item.intranet_lamp);
            if (lamp.isShow()) {
                lamp.fadeOut();
                find(Item.intranet_lamp_shadow).fadeOut();
            } else {
                answer = false;
            }
        }
        return answer;
    }

    @Override
    protected Boolean onUse(ItemImage selected) {
        Boolean b;
        // Using the UV lamp here is always handled by lampUV and reported as handled; every other
        // item goes to the parent class.
        if (selected.is(Inventory.inv_operating_uv_lamp)) {
            lampUV();
            b = true;
        } else {
            b = super.onUse(selected);
        }
        return b;
    }

    @Override
    public Boolean onUse(ItemImage selected, ItemImage item) {
        Boolean b;
        if (selected.is(Inventory.inv_operating_uv_lamp)) {
            lampUV();
            b = true;
        } else {
            b = super.onUse(selected, item);
        }
        return b;
    }

    // =============================================================== [ sfx ]
    @Override
    public void onShow(String prevStageKey) {
        // The disk loop starts only when ambience sound is enabled.
        if (SfxActor.isAmbienceOn()) sfxIdle(Sfx.loop_disk);
        super.onShow(prevStageKey);
    }

    @Override
    public void onHide() {
        // Fades out the HUD's sound over a duration of 1 before the parent hides the stage.
        HUDStage.getInstance().sfx.fadeOut(1);
        super.onHide();
    }

}
