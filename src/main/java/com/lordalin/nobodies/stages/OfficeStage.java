/*
 * Runs the office scene of the game: it builds a clickable room, plays a scripted intro and ending
 * made of timed fades and voice cues, and sends the player to other stages through the door and
 * the fax. State is kept in Progress counters filed under OfficeStage: intro (1 while playing, 2
 * when done), end (1 while playing, 3 when done, and 2 tells onShow to reset the mission chain),
 * plus the current and next mission names. onShow decides whether to start the intro, show a
 * success letter and light the fax. onHit and onHitOut either skip a running cutscene or dispatch
 * room clicks. endLevelLetter rewards a finished stage, and for HospitalStage hiding its letter
 * starts the ending.
 */
package com.lordalin.nobodies.stages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.Progress.Type;
import com.lordalin.nobodies.interfaces.Callback;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.NotebookStage.Note;
import com.lordalin.nobodies.stages.hospital.HospitalStage;
import com.lordalin.nobodies.stages.hotel.HotelStage;
import com.lordalin.nobodies.stages.house.HouseStage;
import com.lordalin.nobodies.stages.lab.LabStage;
import com.lordalin.nobodies.stages.snow.SnowStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.AssetsHandler;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

/**
 * Room stage built on CommonStage, which supplies the find, item, sound, message and inventory
 * helpers used throughout.
 */
public class OfficeStage extends CommonStage {

    /**
     * Builds the room once. Actors are added in draw order, so each later actor is painted over
     * the earlier ones in the same group.
     */
    @Override
    protected void setItems() {
        Group main = backgroundGroup("office");
        addActor(main);

        ItemImage out;

        out = itemCbkHit(Item.office_balance_click);
        main.addActor(out);

        out = itemCbkHit(Item.office_bar_click);
        main.addActor(out);

        out = itemCbkHit(Item.office_door_click);
        main.addActor(out);

        // (order fax_paper, fax_light, fax)
        out = new ItemImage(Item.office_fax_paper);
        // The paper starts hidden. onShow fades it in when a mission is pending, and its
        // visibility is the flag that both the door and the fax handlers check.
        main.addActor(out.hide());
        out = new ItemImage(Item.office_fax_light);
        main.addActor(out);
        out = itemCbkHit(Item.office_fax_click);
        main.addActor(out);

        out = itemCbkHit(Item.office_fishes_click);
        main.addActor(out);

        out = itemCbkHit(Item.office_frame_left_click);
        main.addActor(out);

        out = itemCbkHit(Item.office_frames_right_click);
        main.addActor(out);

        // safe box
        out = itemCbkHit(Item.office_safe_click);
        main.addActor(out);

        out = itemCbkHit(Item.office_stereo_click);
        main.addActor(out);

        // Each aquarium detail has two frames, and the second frame of each pair starts hidden so
        // only one frame shows at first.
        final ItemImage seaweedOne = new ItemImage(Item.office_seaweed_i1);
        main.addActor(seaweedOne);
        final ItemImage seaweedTwo = new ItemImage(Item.office_seaweed_i2);
        main.addActor(seaweedTwo.hide());
        final ItemImage fishesOne = new ItemImage(Item.office_fishes_i1);
        main.addActor(fishesOne);
        final ItemImage fishesTwo = new ItemImage(Item.office_fishes_i2);
        main.addActor(fishesTwo.hide());

        out = itemCbkHit(Item.office_notebook);
        main.addActor(out.show());
        // The notebook wobbles to draw attention until it is picked up. It waits 1 s, tilts to 3°
        // over 0.75 s, holds 0.25 s and returns over 0.75 s, so one cycle takes 2.75 s.
        out.addAction(Actions.forever(Actions.sequence(Actions.delay(1f),
                Actions.rotateTo(3f, .75f),
                Actions.delay(.25f),
                Actions.rotateTo(0f, .75f))));

        out = new ItemImage(Item.office_stereo_green);
        main.addActor(out);
        out = new ItemImage(Item.office_stereo_red);
        main.addActor(out);

        addInvItems();

        // (link)
        seaweedOne.linkInverse(seaweedTwo);
        fishesOne.linkInverse(fishesTwo);

        // Every 2.5 s a single draw in [0,1) decides both toggles. The fishes toggle below 0.6 and
        // the seaweed below 0.3, so the seaweed never moves without the fishes. For example, 0.45
        // toggles the fishes only and 0.2 toggles both.
        addAction(Actions.forever(Actions.sequence(Actions.run(new Runnable() {
            @Override
            public void run() {
                float rnd = MathUtils.random();

                if (rnd < .6f) {
                    fishesOne.toggle();
                }
                if (rnd < .3f) {
                    seaweedOne.toggle();
                }
            }
        }), Actions.delay(2.5f))));

        // The hit counter is raised each time the room is built. The notebook balance is reset
        // only when the incremented value is 1, which is the first build under the saved progress.
        if (Progress.incrby(OfficeStage.class, Type.hit, 1) == 1) {
            NotebookStage notebook = (NotebookStage) StageManager.getInstance().get(NotebookStage.class);
            notebook.resetBalance();
        }
    }

    /**
     * Drives the fax indicator. Clearing the old actions first stops an earlier pulse loop from
     * running against the new state. When on, the light loops through a 1 s fade-in, a 0.2 s hold
     * and a 1 s fade-out, a 2.2 s cycle. When off, it fades out once.
     */
    public void faxLightFading(Boolean on) {
        ItemImage light = find(Item.office_fax_light);
        light.clearActions();

        if (on) {
            light.onEvent(ItemImage.Event.show);
            Action fading = Actions.forever(Actions.sequence(Actions.fadeIn(1f), Actions.delay(.2f), Actions.fadeOut(1f)));
            light.addAction(fading);
        } else {
            light.onEvent(ItemImage.Event.hide);
            light.fadeOut();
        }
    }

    /**
     * Adds idle ambience to the named sound actor, but only while ambience is enabled. The
     * GetOne.random arguments are evaluated once, when the actions are built, so each forever loop
     * repeats the same chosen durations and levels on every cycle.
     */
    protected void sfxIdle(Enum<?> sfxName) {
        if (SfxActor.isAmbienceOn()) {
            SfxActor sa = getSfx(sfxName);
            sa.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(GetOne.random(0.3f, 0.2f, 0.1f), GetOne.random(6f, 12f)),
                    Actions.delay(GetOne.random(6f, 8f)))));
            // Moves the sound actor between (0, 0.9) and (0, 1.1) over 10 s each way, with a pause
            // after each move.
            sa.addAction(Actions.forever(Actions.sequence(
                    Actions.moveTo(0f, 0.9f, 10f),
                    Actions.delay(GetOne.random(6f, 8f)),
                    Actions.moveTo(0f, 1.1f, 10f),
                    Actions.delay(GetOne.random(6f, 8f)))));

            // The breathing and jacket cues each pick one of two variants. After a delay they get
            // an instant fade-out followed by an instant fade-in, and this runs once per sfxIdle
            // call rather than looping.
            getSfx(GetOne.random(Sfx.breathing_i1, Sfx.breathing_i2)).addAction(Actions.sequence(
                    Actions.delay(GetOne.random(6f, 32f)), Actions.fadeOut(0f), Actions.fadeIn(0f)));
            getSfx(GetOne.random(Sfx.jacket_move_i1, Sfx.jacket_move_i2)).addAction(Actions.sequence(
                    Actions.delay(GetOne.random(5f, 16f, 31f)), Actions.fadeOut(0f), Actions.fadeIn(0f)));
        }
    }

    /**
     * Animates the aquarium loop while ambience is on. moveTo interpolates from the actor's
     * current position, so returning from (0.1, 1.05) to (-0.2, 0.95) at the start of each cycle
     * is a glide, not a jump. The alpha ramp to 0.3 over 5 s runs once.
     */
    protected void sfxAquarium() {
        if (SfxActor.isAmbienceOn()) {
            getSfx(Sfx.loop_aquarium_tank).addAction(Actions.forever(Actions.sequence(
                    Actions.moveTo(-0.2f, 0.95f, 4f),
                    Actions.delay(5f),
                    Actions.moveTo(-0.3f, 1f, 4f),
                    Actions.delay(5f),
                    Actions.moveTo(0.1f, 1.05f, 4f))));
            getSfx(Sfx.loop_aquarium_tank).addAction(Actions.alpha(0.3f, 5f));
        }
    }

    /**
     * Skips the intro and leaves the same state as introFinish: input is unblocked, intro is 2 and
     * ambience is started. Clearing the group's actions drops the remaining timeline steps, so no
     * later fades or voice cues fire. The group then fades out for 0.5 s and removes itself.
     */
    protected void introSkip() {
        ScenarioStage.block = false;
        Progress.set(OfficeStage.class, Type.intro, 2);
        // Callers reach this only while intro is 1, and introAddActors sets that value in the same
        // call that adds the "intro" group.
        Group intro = findGroup("intro");
        intro.clearActions();
        HUDStage.getInstance().sfx.fadeOut(0.5f);

        Action introEnds = Actions.run(new Runnable() {
            @Override
            public void run() {
                sfxAquarium();
                sfxIdle(Sfx.loop_amb_general_i5);
            }
        });

        intro.addAction(Actions.sequence(
                Actions.fadeOut(0.5f), introEnds, Actions.removeActor()));
    }

    /**
     * Skips the ending. Progress, the inventory case and the input block are updated even when no
     * "end" group is present. Setting end to 3 makes finished() true, so the door then leads to
     * PrisonStage.
     */
    protected void endSkip() {
        ScenarioStage.block = false;
        invCaseFadeIn();
        Progress.set(OfficeStage.class, Type.end, 3);
        Group end = findGroup("end");

        if (end != null) {
            end.clearActions();
            HUDStage.getInstance().sfx.fadeOut(0.5f);

            Action endEnds = Actions.run(new Runnable() {
                @Override
                public void run() {
                    sfxAquarium();
                }
            });

            end.addAction(Actions.sequence(
                    Actions.fadeOut(0.5f), endEnds, Actions.removeActor()));
        }
    }

    /**
     * Builds and starts the ending cutscene. Setting end to 1 first routes every click and miss to
     * endSkip while the cutscene plays. Plot images are placed by offsets from the stage top, for
     * example y = getHeight() - 578 for the upper row.
     */
    protected void endAddActors() {
        invCaseHide();
        ScenarioStage.block = true;
        HUDStage.getInstance().sfx.fadeOut(0.5f);

        Progress.set(OfficeStage.class, Type.end, 1);
        int width = Tools.getLayoutWidth();
        Group end = new Group();
        end.setName("end");
        OverlayerActor overlayer = new OverlayerActor(0, 0, width, getHeight(), new Color(0, 0, 0, 1));
        overlayer.setTouchable(Touchable.disabled);
        end.addActor(overlayer);

        ItemImage s05e01 = new ItemImage(Item.plot_s05e01);
        s05e01.setPosition(239, getHeight() - 578);
        end.addActor(s05e01.hide());
        ItemImage s05e02 = new ItemImage(Item.plot_s05e02);
        s05e02.setPosition(1209, getHeight() - 578);
        end.addActor(s05e02.hide());
        ItemImage s06e01 = new ItemImage(Item.plot_s06e01);
        s06e01.setPosition(239, getHeight() - 1153);
        end.addActor(s06e01.hide());
        ItemImage s06e02 = new ItemImage(Item.plot_s06e02);
        s06e02.setPosition(972, getHeight() - 1153);
        end.addActor(s06e02.hide());

        // Centres the layout-width group on the stage. For example, a 2400 wide stage with a 1920
        // layout gives x = 240.
        end.setX((getWidth() - width) / 2);

        Label.LabelStyle avenir = new Label.LabelStyle(AssetsHandler.findBitmapFont("avenir_80"), Color.WHITE);

        // Each label box is a quarter of the stage height tall. The year box starts at 0.80h and
        // is bottom-aligned, and the text box spans 0.55h to 0.80h and is top-aligned, so the year
        // sits just above the 0.80h line and the paragraph hangs just below it. The lower pair
        // does the same around 0.30h.
        Label upYear = new Label("1984", avenir);
        upYear.setName("up_year");
        upYear.setAlignment(Align.bottom, Align.center);
        upYear.setTouchable(Touchable.disabled);
        upYear.setBounds(0, getHeight() * 0.80f, width, getHeight() / 4);
        // The labels start in the HIDE colour, and the timeline below fades them in.
        upYear.setColor(HIDE);
        end.addActor(upYear);

        Label up = new Label(t("plot_1984"), avenir);
        up.setFontScale(.8f);
        up.setName("up_text");
        up.setAlignment(Align.top, Align.center);
        up.setTouchable(Touchable.disabled);
        up.setBounds(0, getHeight() * .55f, width, getHeight() / 4);
        up.setColor(HIDE);
        end.addActor(up);

        Label downYear = new Label("1985", avenir);
        downYear.setName("down_year");
        downYear.setAlignment(Align.bottom, Align.center);
        downYear.setTouchable(Touchable.disabled);
        downYear.setBounds(0, getHeight() * 0.30f, width, getHeight() / 4);
        downYear.setColor(HIDE);
        end.addActor(downYear);

        Label down = new Label(t("plot_1985"), avenir);
        down.setFontScale(.8f);
        down.setName("down_text");
        down.setAlignment(Align.top, Align.center);
        down.setTouchable(Touchable.disabled);
        down.setBounds(0, getHeight() * .05f, width, getHeight() / 4);
        down.setColor(HIDE);
        end.addActor(down);

        // Actions.addAction hands the fade to the target actor and completes at once. The fades
        // therefore run alongside the sequence, and only the explicit delays set the pacing.
        Action showUpYear = Actions.addAction(Actions.fadeIn(2.0f), upYear);
        Action showUp = Actions.addAction(Actions.fadeIn(2.5f), up);
        Action hideUpAll =
                Actions.parallel(
                        Actions.addAction(Actions.fadeOut(1.0f), upYear),
                        Actions.addAction(Actions.fadeOut(1.0f), up)
                );

        Action showDownYear = Actions.addAction(Actions.fadeIn(2.0f), downYear);
        Action showDown = Actions.addAction(Actions.fadeIn(2.5f), down);
        Action hideDownAll =
                Actions.parallel(
                        Actions.addAction(Actions.fadeOut(1.0f), downYear),
                        Actions.addAction(Actions.fadeOut(1.0f), down)
                );

        Action shows05e01 = Actions.addAction(Actions.fadeIn(2.5f), s05e01);
        Action shows05e02 = Actions.addAction(Actions.fadeIn(2.5f), s05e02);
        Action shows06e01 = Actions.addAction(Actions.fadeIn(2.5f), s06e01);
        Action shows06e02 = Actions.addAction(Actions.fadeIn(2.5f), s06e02);

        Action hideFirst =
                Actions.parallel(
                        Actions.addAction(Actions.fadeOut(1.0f), s05e01),
                        Actions.addAction(Actions.fadeOut(1.0f), s05e02),
                        Actions.addAction(Actions.fadeOut(1.0f), s06e01),
                        Actions.addAction(Actions.fadeOut(1.0f), s06e02)
                );

        // The music starts when the ending is built, independent of the group. It fades in over 4
        // s, holds 25 s and fades out over 15 s, unless endFinish cuts it short.
        final SfxActor revengeMusic = getSfx(Sfx.music_revenge);
        revengeMusic.addAction(Actions.sequence(Actions.fadeIn(4f), Actions.delay(25f), Actions.fadeOut(15f)));

        // Runs at the end of the timeline and leaves the same state as endSkip. It also replaces
        // the music's long fade with a 1 s fade-out.
        Action endFinish = Actions.run(new Runnable() {
            @Override
            public void run() {
                revengeMusic.clearActions();
                revengeMusic.addAction(Actions.fadeOut(1));

                Progress.set(OfficeStage.class, Type.end, 3);
                invCaseFadeIn();
                ScenarioStage.block = false;
            }
        });

        // Voice streams are started through an instant fade-in on their language-specific sound
        // actor.
        Action sfx1984 = Actions.addAction(Actions.fadeIn(0f), getSfxLang("stream_plot_1984"));
        Action sfx1985 = Actions.addAction(Actions.fadeIn(0f), getSfxLang("stream_plot_1985"));

        // The delays add up to 32.5 s before endFinish: 0.5 + 0.5 + 8 + 0.5 + 2 + 4 + 0.5 + 7 + 1
        // + 3 + 4 + 1.5. At that point the music's scheduled fade-out (4 + 25 = 29 s in) is still
        // running, and endFinish replaces it. The black overlay stays until removeActor.
        end.addAction(Actions.sequence(Actions.delay(0.5f),
                sfx1984, showUpYear, Actions.delay(0.5f), showUp, Actions.delay(8.0f), hideUpAll,
                Actions.delay(0.5f), shows05e01, Actions.delay(2.0f), shows05e02,
                Actions.delay(4f),
                sfx1985, showDownYear, Actions.delay(0.5f), showDown, Actions.delay(7.0f), hideDownAll,
                Actions.delay(1f), shows06e01, Actions.delay(3f), shows06e02, Actions.delay(4f), hideFirst,
                Actions.delay(1.5f), endFinish, Actions.removeActor()
                ));

        addActor(end);
    }

    /**
     * Builds and starts the intro. Two rounds of plot text share the same four labels, and the
     * text is swapped by updateText. Eight images are used, four per round, with each round's
     * upper and lower rows at the same heights. Setting intro to 1 lets clicks skip to introSkip.
     */
    protected void introAddActors() {
        ScenarioStage.block = true;

        Progress.set(OfficeStage.class, Type.intro, 1);
        int width = Tools.getLayoutWidth();
        Group intro = new Group();
        intro.setName("intro");
        OverlayerActor overlayer = new OverlayerActor(0, 0, width, getHeight(), new Color(0, 0, 0, 1));
        overlayer.setTouchable(Touchable.disabled);
        intro.addActor(overlayer);

        ItemImage s01e01 = new ItemImage(Item.plot_s01e01);
        s01e01.setPosition(239, getHeight() - 578);
        intro.addActor(s01e01.hide());
        ItemImage s01e02 = new ItemImage(Item.plot_s01e02);
        s01e02.setPosition(980, getHeight() - 578);
        intro.addActor(s01e02.hide());
        ItemImage s02e01 = new ItemImage(Item.plot_s02e01);
        s02e01.setPosition(239, getHeight() - 1153);
        intro.addActor(s02e01.hide());
        ItemImage s02e02 = new ItemImage(Item.plot_s02e02);
        s02e02.setPosition(1104, getHeight() - 1153);
        intro.addActor(s02e02.hide());


        ItemImage s03e01 = new ItemImage(Item.plot_s03e01);
        s03e01.setPosition(239, getHeight() - 578);
        intro.addActor(s03e01.hide());
        ItemImage s03e02 = new ItemImage(Item.plot_s03e02);
        s03e02.setPosition(1114, getHeight() - 578);
        intro.addActor(s03e02.hide());
        ItemImage s04e01 = new ItemImage(Item.plot_s04e01);
        s04e01.setPosition(239, getHeight() - 1153);
        intro.addActor(s04e01.hide());
        ItemImage s04e02 = new ItemImage(Item.plot_s04e02);
        s04e02.setPosition(1184, getHeight() - 1153);
        intro.addActor(s04e02.hide());

        intro.setX((getWidth() - width) / 2);

        Label.LabelStyle avenir = new Label.LabelStyle(AssetsHandler.findBitmapFont("avenir_80"), Color.WHITE);

        // These labels are final because the updateText runnable rewrites their text partway
        // through the timeline.
        final Label upYear = new Label("1955", avenir);
        upYear.setName("up_year");
        upYear.setAlignment(Align.bottom, Align.center);
        upYear.setTouchable(Touchable.disabled);
        upYear.setBounds(0, getHeight() * 0.80f, width, getHeight() / 4);
        upYear.setColor(HIDE);
        intro.addActor(upYear);

        final Label up = new Label(t("plot_1955"), avenir);
        up.setFontScale(.8f);
        up.setName("up_text");
        up.setAlignment(Align.top, Align.center);
        up.setTouchable(Touchable.disabled);
        up.setBounds(0, getHeight() * .55f, width, getHeight() / 4);
        up.setColor(HIDE);
        intro.addActor(up);

        final Label downYear = new Label("1975", avenir);
        downYear.setName("down_year");
        downYear.setAlignment(Align.bottom, Align.center);
        downYear.setTouchable(Touchable.disabled);
        downYear.setBounds(0, getHeight() * 0.30f, width, getHeight() / 4);
        downYear.setColor(HIDE);
        intro.addActor(downYear);

        final Label down = new Label(t("plot_1975"), avenir);
        down.setFontScale(.8f);
        down.setName("down_text");
        down.setAlignment(Align.top, Align.center);
        down.setTouchable(Touchable.disabled);
        down.setBounds(0, getHeight() * .05f, width, getHeight() / 4);
        down.setColor(HIDE);
        intro.addActor(down);

        Action showUpYear = Actions.addAction(Actions.fadeIn(2.0f), upYear);
        // A second set of show and hide actions is built for the 1979/1980 round. libGDX returns a
        // finished pooled action to its pool, so the first-round instances can't be queued again.
        Action showUpYear2 = Actions.addAction(Actions.fadeIn(2.0f), upYear);

        Action showUp = Actions.addAction(Actions.fadeIn(2.5f), up);
        Action showUp2 = Actions.addAction(Actions.fadeIn(2.5f), up);

        Action hideUpAll =
                Actions.parallel(
                        Actions.addAction(Actions.fadeOut(1.0f), upYear),
                        Actions.addAction(Actions.fadeOut(1.0f), up)
                );

        Action hideUpAll2 =
                Actions.parallel(
                        Actions.addAction(Actions.fadeOut(1.0f), upYear),
                        Actions.addAction(Actions.fadeOut(1.0f), up)
                );

        Action showDownYear = Actions.addAction(Actions.fadeIn(2.0f), downYear);
        Action showDownYear2 = Actions.addAction(Actions.fadeIn(2.0f), downYear);

        Action showDown = Actions.addAction(Actions.fadeIn(2.5f), down);
        Action showDown2 = Actions.addAction(Actions.fadeIn(2.5f), down);

        Action hideDownAll =
                Actions.parallel(
                        Actions.addAction(Actions.fadeOut(1.0f), downYear),
                        Actions.addAction(Actions.fadeOut(1.0f), down)
                );

        Action hideDownAll2 =
                Actions.parallel(
                        Actions.addAction(Actions.fadeOut(1.0f), downYear),
                        Actions.addAction(Actions.fadeOut(1.0f), down)
                );

        Action shows01e01 = Actions.addAction(Actions.fadeIn(2.5f), s01e01);
        Action shows01e02 = Actions.addAction(Actions.fadeIn(2.5f), s01e02);
        Action shows02e01 = Actions.addAction(Actions.fadeIn(2.5f), s02e01);
        Action shows02e02 = Actions.addAction(Actions.fadeIn(2.5f), s02e02);

        Action shows03e01 = Actions.addAction(Actions.fadeIn(2.5f), s03e01);
        Action shows03e02 = Actions.addAction(Actions.fadeIn(2.5f), s03e02);
        Action shows04e01 = Actions.addAction(Actions.fadeIn(2.5f), s04e01);
        Action shows04e02 = Actions.addAction(Actions.fadeIn(2.5f), s04e02);

        Action hideFirst =
                Actions.parallel(
                        Actions.addAction(Actions.fadeOut(1.0f), s01e01),
                        Actions.addAction(Actions.fadeOut(1.0f), s01e02),
                        Actions.addAction(Actions.fadeOut(1.0f), s02e01),
                        Actions.addAction(Actions.fadeOut(1.0f), s02e02)
                );

        // Unlike the ending, the last hide step also fades the black overlay, so the room shows
        // through as the final images go.
        Action hideAll =
                Actions.parallel(
                        Actions.addAction(Actions.fadeOut(1.0f), overlayer),
                        Actions.addAction(Actions.fadeOut(1.0f), s03e01),
                        Actions.addAction(Actions.fadeOut(1.0f), s03e02),
                        Actions.addAction(Actions.fadeOut(1.0f), s04e01),
                        Actions.addAction(Actions.fadeOut(1.0f), s04e02)
                );

        // The intense ambience fades in over 25 s, holds 25 s and fades out over 15 s, 65 s in
        // all, independent of the intro group.
        getSfx(Sfx.loop_amb_intense).addAction(Actions.sequence(
                Actions.fadeIn(25f), Actions.delay(25f), Actions.fadeOut(15f)));

        Action sfx1955 = Actions.addAction(Actions.fadeIn(0f), getSfxLang("stream_plot_1955"));
        Action sfx1975 = Actions.addAction(Actions.fadeIn(0f), getSfxLang("stream_plot_1975"));
        Action sfx1979 = Actions.addAction(Actions.fadeIn(0f), getSfxLang("stream_plot_1979"));
        Action sfx1980 = Actions.addAction(Actions.fadeIn(0f), getSfxLang("stream_plot_1980"));
        // The music fades in over 3 s, holds 50 s and fades out over 5 s, ending at 58 s, close to
        // the intro's 58.5 s finish.
        Action sfxRevenge = Actions.addAction(Actions.sequence(Actions.fadeIn(3f), Actions.delay(50f), Actions.fadeOut(5f)), getSfx(Sfx.music_revenge));
        Action sfxGas = Actions.addAction(Actions.fadeIn(0f), getSfx(Sfx.mask_gas));
        Action sfxFax = Actions.addAction(Actions.fadeIn(0f), getSfx(Sfx.fax_print));

        // Runs 1 s after the lower pair starts a 1 s fade-out, and the upper pair has been hidden
        // since 8 s. Both labels are therefore already invisible when their text changes.
        Action updateText = Actions.run(new Runnable() {
            @Override
            public void run() {
                upYear.setText("1979");
                up.setText(t("plot_1979"));
                downYear.setText("1980");
                down.setText(t("plot_1980"));
            }
        });

        // Runs at the natural end of the intro and leaves the same state as introSkip, except that
        // the group's actions are not cleared.
        Action introFinish = Actions.run(new Runnable() {
            @Override
            public void run() {
                ScenarioStage.block = false;
                Progress.set(OfficeStage.class, Type.intro, 2);
                HUDStage.getInstance().sfx.fadeOut(0.5f);

                sfxAquarium();
                sfxIdle(Sfx.loop_amb_general_i5);
            }
        });

        // The delays reach introFinish at about 58.5 s: 56.5 s of explicit delays plus the group's
        // own 2 s fadeOut. fadeOut is the only step here that is not wrapped in addAction, so it
        // is the only one that holds up the sequence itself.
        intro.addAction(Actions.sequence(sfxRevenge,
                Actions.delay(0.5f),
                sfx1955,
                showUpYear, Actions.delay(0.5f), showUp, Actions.delay(7f), hideUpAll,
                Actions.delay(0.5f), sfxGas, shows01e01, Actions.delay(2.0f), shows01e02,
                Actions.delay(1f), Actions.delay(2f), sfx1975, showDownYear, Actions.delay(0.5f), showDown,
                Actions.delay(6f), hideDownAll, Actions.delay(1f), updateText, shows02e01,
                Actions.delay(1f), shows02e02, Actions.delay(3f), hideFirst, Actions.delay(1f),
                sfx1979, showUpYear2, Actions.delay(0.5f), showUp2, Actions.delay(10f), hideUpAll2,
                Actions.delay(0.5f), shows03e01, Actions.delay(0.5f), shows03e02,
                Actions.delay(3f),
                sfx1980, showDownYear2, Actions.delay(0.5f), showDown2, Actions.delay(7f), hideDownAll2,
                Actions.delay(1f), shows04e01, Actions.delay(1.5f), shows04e02, sfxFax,
                Actions.delay(6f), hideAll, Actions.fadeOut(2f), introFinish, Actions.removeActor()
                ));

        addActor(intro);
    }

    /**
     * The game counts as finished only when end is exactly 3, which is set by endFinish or
     * endSkip.
     */
    public static boolean finished() {
        return Progress.getInt(OfficeStage.class, Type.end) == 3;
    }

    /**
     * While the intro or the ending is playing, any hit skips it and returns false without
     * consulting the superclass, so room items can't be used through the overlay. Otherwise each
     * branch below handles its own item, and the superclass runs afterwards.
     */
    @Override
    protected Boolean onHit(final ItemImage item, FeedBack fb) {
        Boolean handled;
        if (Progress.getInt(OfficeStage.class, Type.intro) == 1) {
            introSkip();
            handled = false;
        } else if (Progress.getInt(OfficeStage.class, Type.end) == 1) {
            endSkip();
            handled = false;
        } else {

            // The door stays locked while unread fax paper is showing or the notebook has not been
            // picked up. Otherwise it leads to PrisonStage once finished() is true, and to
            // CityStage before that. Note that the open-door path does not return early.
            if (item.is(Item.office_door_click)) {
                if (find(Item.office_fax_paper).isShow()) {
                    onSound(Sfx.door_lock_i1);
                    return onMsg("fax_message");
                } else if (find(Item.office_notebook).isShow()) {
                    onSound(Sfx.door_lock_i1);
                    return onMsg("exit_without_notebook");
                } else {
                    onSound(Sfx.door_wooden_close);
                    if (finished()) {
                        stageTransition(PrisonStage.class);
                    } else {
                        stageTransition(CityStage.class);
                    }
                }
            }

            // Picking up the notebook records the note, disables further hits on it, reveals the
            // inventory case, animates the pick and writes the preferences.
            if (item.is(Item.office_notebook)) {
                NotebookStage.setNoteDone(Note.pick_notebook);

                item.hitOff();
                onSound(Sfx.paper_flip_i2);
                invCaseFadeIn();
                invPickAnimation(item);

                Pref.flush();
            } else if (item.is(Item.office_fax_click) && find(Item.office_fax_paper).isShow()) {
                onSound(Sfx.fax_print);

                String next = Progress.get(OfficeStage.class, Type.next, LabStage.class.getSimpleName());
                Progress.set(OfficeStage.class, Type.current, next);
                // Only the Lab mission grants its 400 income when accepted.
                if (next.equals(LabStage.class.getSimpleName())) {
                    NotebookStage.balanceAdd(LabStage.class, 400, "balance_income", "balance_income_mission");
                }

                if ("PrisonStage".equals(next)) {
                    SfxActor vo = getSfxLang("stream_end_letter");
                    if (vo != null) vo.play();
                    HUDStage.getInstance().showLetter(t("end_letter"));
                }
                else {
                    // Keys are built from the stage's simple name. For example, "HotelStage" gives
                    // voice "stream_mission_HotelStage", letter text "mission_HotelStage" and note
                    // fax_HotelStage. Note.valueOf throws IllegalArgumentException unless a
                    // matching constant exists.
                    SfxActor vo = getSfxLang("stream_mission_" + next);
                    if (vo != null) vo.play();
                    HUDStage.getInstance().showLetter(t("mission_" + next));

                    NotebookStage.setNoteDone(Note.valueOf("fax_" + next));
                }
                // Hiding the paper and the light marks the fax as read. This is what unlocks the
                // door.
                find(Item.office_fax_paper).fadeOut();
                faxLightFading(false);

                Pref.flush();
            }

            // The stereo is a three-state switch read from which indicator is showing. Red calls
            // soundFX, green calls soundOFF, and neither calls soundON and restarts the ambience.
            ItemImage stereoGreen = find(Item.office_stereo_green);
            ItemImage stereoRed = find(Item.office_stereo_red);

            if (item.is(Item.office_stereo_click)) {
                if (stereoRed.isShow()) {
                    soundFX();
                }
                else if (stereoGreen.isShow()) {
                    soundOFF();
                } else {
                    soundON();
                    sfxAquarium();
                    sfxIdle(Sfx.loop_amb_general_i5);
                }
            }

            // Flavour reactions play only for a plain hit feedback. Each one plays sounds and
            // shows the listed message keys.
            if (FeedBack.hit == fb) {

                if (item.is(Item.office_balance_click)) {
                    onSound(Sfx.metal_shelf_i2);
                    onMsg("office_balance", "justice_phrase");
                }
                else if (item.is(Item.office_bar_click)) {
                    onSound(Sfx.glass_touch, Sfx.dishware, Sfx.box_check_i6);
                    onMsg("office_bar");
                }
                else if (item.is(Item.office_fishes_click)) {
                    onSound(Sfx.glass_touch);
                    onMsg("aquarium_fishes", "just_case");
                }
                else if (item.is(Item.office_frame_left_click)) {
                    onSound(Sfx.paper_flip_i2, Sfx.jacket_move_i2);
                    onMsg("free_time", "my_work");
                }
                else if (item.is(Item.office_frames_right_click)) {
                    onSound(Sfx.jacket_move_i1, Sfx.paper_flip_i2);
                    onMsg("free_time", "my_work");
                }
                else if (item.is(Item.office_safe_click)) {
                    onSound(Sfx.door_cabinet_open, Sfx.door_cabinet_close);
                    onMsg("safebox_stuff", "safebox_is", "safebox_ices");
                }
            }

            // In the normal branch the superclass always runs, even after a door transition or a
            // notebook pick.
            handled = super.onHit(item, fb);
        }
        return handled;
    }

    /**
     * Shows the success letter for a finished mission. For example, "LabStage" gives text key
     * "mission_LabStage_success" and voice "stream_mission_LabStage_success". Only HospitalStage
     * gets a hide callback, and that callback starts the ending.
     */
    public void endLevelLetter(final String stageName) {
        onSound(Sfx.paper_flip_i3);

        final HUDStage hud = HUDStage.getInstance();

        Callback letterOnHide = null;
        if ("HospitalStage".equals(stageName)) {
            letterOnHide = new Callback() {
                @Override
                public void onCallback(Object pCallbackValue) {
                    getSfxLang(null);
                    endAddActors();
                }
            };
        }

        String key = "mission_" + stageName + "_success";

        SfxActor vo = getSfxLang("stream_" + key);
        if (vo != null) vo.play();
        hud.showLetter(t(key), letterOnHide);

        // Raises the finished stage's own Progress counter. Names outside the five listed stages
        // change no counter and show no medal.
        if (stageName.equals("LabStage")) {
            Progress.incrby(LabStage.class, 1);
        } else if (stageName.equals("HotelStage")) {
            Progress.incrby(HotelStage.class, 1);
        } else if (stageName.equals("HouseStage")) {
            Progress.incrby(HouseStage.class, 1);
        } else if (stageName.equals("SnowStage")) {
            Progress.incrby(SnowStage.class, 1);
        } else if (stageName.equals("HospitalStage")) {
            Progress.incrby(HospitalStage.class, 1);
        }

        // show the stage's medal on the letter after a short delay
        hud.addAction(Actions.sequence(
                Actions.delay(1f),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        onSound(Sfx.knife_i1);

                        if (stageName.equals("LabStage")) {
                            hud.frontFind("letter_medal_i1").fadeIn();
                        } else if (stageName.equals("HotelStage")) {
                            hud.frontFind("letter_medal_i2").fadeIn();
                        } else if (stageName.equals("HouseStage")) {
                            hud.frontFind("letter_medal_i3").fadeIn();
                        } else if (stageName.equals("SnowStage")) {
                            hud.frontFind("letter_medal_i4").fadeIn();
                        } else if (stageName.equals("HospitalStage")) {
                            hud.frontFind("letter_medal_i5").fadeIn();
                        }
                    }
                })));
    }


    /**
     * Runs each time the office is entered. The inventory case shows only after the notebook has
     * been taken. Because intro value 1 is also below 2, an interrupted intro is replayed from the
     * start.
     */
    @Override
    public void onShow(String prevStageKey) {
        refreshTipsLabels();

        if (find(Item.office_notebook).isHide()) {
            invCaseFadeIn();
        } else {
            invCaseHide();
        }

        if (Progress.getInt(OfficeStage.class, Type.intro) < 2) {
            introAddActors();
        }

        // An end value of 2 restarts the mission chain: end is set back to 0, current is cleared
        // and HospitalStage becomes the next mission.
        if (Progress.getInt(OfficeStage.class, Type.end) == 2) {
            Progress.set(OfficeStage.class, Type.end, 0);
            Progress.set(OfficeStage.class, Type.current, "");
            Progress.set(OfficeStage.class, Type.next, HospitalStage.class.getSimpleName());
        }

        // check what kind of letter...
        String current = Progress.get(OfficeStage.class, Type.current, "");
        String next = Progress.get(OfficeStage.class, Type.next, LabStage.class.getSimpleName());
        // A next that differs from current means a mission is pending. The success letter for
        // current is shown only if current is non-empty and its notebook medal is not yet visible,
        // so returning doesn't repeat it. On a fresh game, current "" and next "LabStage" light
        // the fax without a letter.
        if (!current.equals(next)) {
            boolean newLetter = true;
            if (current.equals("LabStage") && find(Item.notebook_medal_i1).isShow()) {
                newLetter = false;
            }
            if (current.equals("HotelStage") && find(Item.notebook_medal_i2).isShow()) {
                newLetter = false;
            }
            if (current.equals("HouseStage") && find(Item.notebook_medal_i3).isShow()) {
                newLetter = false;
            }
            if (current.equals("SnowStage") && find(Item.notebook_medal_i4).isShow()) {
                newLetter = false;
            }
            if (current.equals("HospitalStage") && find(Item.notebook_medal_i5).isShow()) {
                newLetter = false;
            }

            if (!current.equals("") && newLetter) {
                endLevelLetter(current);
            }

            find(Item.office_fax_paper).fadeIn();
            faxLightFading(true);
        }

        // During a first intro, introFinish starts the ambience instead, so here it starts only
        // once the intro is complete.
        if (SfxActor.isAmbienceOn() && Progress.getInt(OfficeStage.class, Type.intro) == 2) {
            sfxAquarium();
            sfxIdle(Sfx.loop_amb_general_i5);
        }

        super.onShow(prevStageKey);
    }

    /**
     * Fades out the HUD sound over 1 s before the superclass hides the stage.
     */
    @Override
    public void onHide() {
        HUDStage.getInstance().sfx.fadeOut(1f);
        super.onHide();
    }

    /**
     * A click that misses every item skips a running cutscene in the same way as onHit, and
     * otherwise falls through to the superclass.
     */
    @Override
    protected void onHitOut(InputEvent event, float x, float y) {
        if (Progress.getInt(OfficeStage.class, Type.intro) == 1) {
            introSkip();
        } else if (Progress.getInt(OfficeStage.class, Type.end) == 1) {
            endSkip();
        } else {
            super.onHitOut(event, x, y);
        }
    }

    /**
     * Registers a new office instance as a game stage with the StageManager singleton.
     */
    public static void setStages() {
        StageManager sm = StageManager.getInstance();
        sm.setGameStage(new OfficeStage());
    }

    /**
     * Loads every constant of both enums, so adding a constant is enough to have it loaded. Gfx is
     * passed with the "common/" prefix.
     */
    public static void loadAssets() {
        loadSfxs(Sfx.values());
        loadGfxs("common/", Gfx.values());
    }

    /**
     * Sound names used by getSfx and onSound in this stage, all loaded by loadAssets.
     */
    public enum Sfx {
        fax_print,
        loop_amb_general_i5,
        loop_aquarium_tank,
        door_wooden_close,
        door_lock_i1,
        mask_gas,
        music_revenge,
        door_cabinet_open,
        door_cabinet_close,
        loop_amb_intense,
        breathing_i1,
        breathing_i2,
        jacket_move_i1,
        jacket_move_i2,
        paper_flip_i2,
        metal_shelf_i2,
        glass_touch,
        dishware,
        box_check_i6,
        paper_flip_i3,
        knife_i1
    }

    /**
     * Graphics loaded for this stage through loadGfxs.
     */
    public enum Gfx {
        office_background_1,
        office_background_2,
        office_elements,
        plot_1,
        plot_2,
        plot_3
    }
}
