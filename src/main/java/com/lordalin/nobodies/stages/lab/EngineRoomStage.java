/*
 * Builds the engine room scene and runs its aquarium puzzle, in which the door, the valve and the
 * two body images move through a small state machine driven by hits and inventory use. setItems
 * creates every actor once and starts the looping light actions, and onShow syncs the timer light
 * to the shared timerBroken() flag. onHit and onUse read item visibility and running actions to
 * decide what is allowed, so an action still running works as a busy flag: a fading door or a
 * turning valve ignores further hits. doorOpen and doorClose also switch the matching workroom
 * door item.
 */
package com.lordalin.nobodies.stages.lab;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.ui.ItemImage;

public class EngineRoomStage extends LabStage {

    @Override
    protected void setItems() {
        // groups
        Group main = backgroundGroup("engineroom");
        addActor(main);

        // other
        ItemImage corridorDoor = itemCbkGo(Item.engineroom_corridor_door_click, CorridorStage.class);
        main.addActor(corridorDoor);
        main.addActor(itemCbkHit(Item.engineroom_stairs_click));

        ItemImage lightTimer = new ItemImage(Item.engineroom_light_timer);
        main.addActor(lightTimer);

        ItemImage lightRed = itemCbkHit(Item.engineroom_light_red);
        main.addActor(lightRed);
        main.addActor(itemCbkHit(Item.engineroom_bullseye_click));

        ItemImage lightBulleye = new ItemImage(Item.engineroom_light_bullseye);
        // valveClose waits this many seconds before restarting the pulse loop on this light.
        lightBulleye.speedIn = 4.0f;
        lightBulleye.speedOut = 4.0f;
        main.addActor(lightBulleye);

        ItemImage valve = itemCbkHit(Item.engineroom_valve);
        // The scene2d origin defaults to the corner, so centering it makes the rotateBy actions in
        // valveOpen, valveClose and onUse spin the valve about its middle.
        valve.setOrigin(valve.getWidth() / 2, valve.getHeight() / 2);
        main.addActor(valve.show());

        // Added after the valve, and children draw in the order added, so this image paints over
        // the rotating valve.
        ItemImage valveOver = new ItemImage(Item.engineroom_valve_over);
        main.addActor(valveOver);

        ItemImage aqDoor = itemCbkHit(Item.engineroom_aq_door_opened);
        main.addActor(aqDoor);

        ItemImage lightLeftOne = new ItemImage(Item.engineroom_light_left_i1);
        main.addActor(lightLeftOne);
        ItemImage lightLeftTwo = new ItemImage(Item.engineroom_light_left_i2);
        main.addActor(lightLeftTwo);

        ItemImage lightRightOne = new ItemImage(Item.engineroom_light_right_i1);
        main.addActor(lightRightOne);
        ItemImage lightRightTwo = new ItemImage(Item.engineroom_light_right_i2);
        main.addActor(lightRightTwo);

        ItemImage timer = itemCbkGo(Item.engineroom_timer_click, TimerStage.class);
        main.addActor(timer);
        // broken timer
        main.addActor(new ItemImage(Item.engineroom_timer_broken).hide());

        ItemImage aqDoorBotton = itemCbkHit(Item.engineroom_aq_door_boton_click);
        main.addActor(aqDoorBotton);

        // The first body image starts with hits off; onUse turns them on when the body is dropped
        // in, and the splash branch of onHit turns them off again.
        main.addActor(itemCbkHit(Item.engineroom_aq_body_i1).hitOff());
        main.addActor(new ItemImage(Item.engineroom_aq_body_i2).hide());
        main.addActor(itemCbkHit(Item.engineroom_feed_input_click));
        main.addActor(itemCbkHit(Item.engineroom_feed_sign_click));

        // Each side's two lights are linked as a pair, and the flicker loop below only toggles the
        // first light of each pair.
        lightLeftOne.linkInverse(lightLeftTwo);
        lightRightOne.linkInverse(lightRightTwo);

        // Every 1.5 s one pair flickers: MathUtils.random() lies in [0,1), so a draw of 0.42
        // toggles the left pair and 0.85 the right, about 60/40 overall.
        addAction(forever(sequence(run(new Runnable() {
            @Override
            public void run() {
                if (MathUtils.random() < 0.6f) {
                    lightLeftOne.toggle();
                } else {
                    lightRightOne.toggle();
                }
            }
        }), delay(1.5f))));

        // A pulse of about 4.3 s: alpha down to 0.7 over 2 s, a 0.3 s hold, then back to full over
        // 2 s. valveOpen clears it and valveClose starts it again.
        Action smoothie = forever(sequence(alpha(0.7f, 2), delay(0.3f), fadeIn(2)));
        lightBulleye.addAction(smoothie);
    }

    @Override
    public void onHide() {
        // The HUD sound fades over 1 s before the base class hides the stage.
        HUDStage.getInstance().sfx.fadeOut(1);
        super.onHide();
    }

    @Override
    public void onShow(String prevStageKey) {
        // sfx
        if (SfxActor.isAmbienceOn()) {
            sfxIdle(Sfx.loop_amb_engine_i1);
        }
        // items
        if (timerBroken()) {
            find(Item.engineroom_light_timer).fadeOut();
        } else {
            find(Item.engineroom_light_timer).fadeIn();
        }
        super.onShow(prevStageKey);
    }

    @Override
    public void restore() {
        // Both body images are reset to hidden before the base restore runs.
        find(Item.engineroom_aq_body_i1).hide();
        find(Item.engineroom_aq_body_i2).hide();

        super.restore();
    }

    public void redLightFading(Boolean on) {
        ItemImage lightRed = find(Item.engineroom_light_red);

        // Clearing first keeps repeated calls from stacking loops; onHit reads hasActions on this
        // light to tell a pulsing light from a dark one.
        lightRed.clearActions();
        if (on) {
            // A cycle of about 2.2 s: in over 1 s, a 0.2 s hold, out over 1 s.
            Action fading = forever(sequence(fadeIn(1), delay(0.2f), fadeOut(1)));
            lightRed.addAction(fading);
        } else {
            lightRed.fadeOut();
        }
    }

    public void doorOpen() {
        onSound(Sfx.door_pneumatic);
        find(Item.engineroom_aq_door_opened).fadeIn();
        // The workroom copy of the aquarium door switches instantly, so both rooms show the same
        // door state.
        find(Item.workroom_aq_door_opened).show();
    }

    public void doorClose() {
        onSound(Sfx.door_pneumatic);
        find(Item.engineroom_aq_door_opened).fadeOut();
        find(Item.workroom_aq_door_opened).hide();
    }

    @Override
    protected Boolean onHit(final ItemImage item, final FeedBack fb) {
        Boolean ret;
        // While the broken overlay shows, going to the timer becomes a message and super.onHit is
        // skipped, so no navigation happens.
        if (FeedBack.go == fb && item.is(Item.engineroom_timer_click) && find(Item.engineroom_timer_broken).isShow()) {
            ret = onMsg("already_works");
        } else {


            // Branches that return stop here; the rest, including a successful splash, door change
            // or valve turn, fall through to super.onHit at the end.
            if (FeedBack.hit == fb) {
                if (item.is(Item.engineroom_light_red)) {
                    return item.hasActions() ? onMsg("flash_level_water") : onMsg("light_aquarium_full");
                } else if (item.is(Item.engineroom_feed_input_click, Item.engineroom_feed_sign_click)) {
                    return onMsg("system_responds_timer");
                } else if (item.is(Item.engineroom_bullseye_click) && find(Item.engineroom_aq_door_opened).isHide()) {
                    onSound(Sfx.glass_touch);
                    return find(Item.engineroom_light_bullseye).isShow() ? onMsg("aquarium_full") : onMsg("aquarium_vacuum");
                } else if (item.is(Item.engineroom_aq_body_i1, Item.engineroom_stairs_click) && find(Item.engineroom_aq_body_i1).isShow()) {
                    onSound(Sfx.liquid_splash);
                    find(Item.engineroom_aq_body_i1).fadeOut();
                    find(Item.engineroom_aq_body_i1).hitOff();
                    find(Item.engineroom_aq_body_i2).fadeIn();
                    find(Item.workroom_aq_body_low).show();
                } else if (item.is(Item.engineroom_bullseye_click, Item.engineroom_aq_door_boton_click, Item.engineroom_aq_door_opened, Item.engineroom_stairs_click)) {

                    ItemImage lightBulleye = find(Item.engineroom_light_bullseye);
                    // Any state of the bullseye light other than hidden, a running fade included,
                    // blocks the door.
                    if (!lightBulleye.isHide()) {
                        onSound(Sfx.access_error);
                        return onMsg("gate_open_full", "light_aquarium_full");
                    }

                    ItemImage aqDoorOpened = find(Item.engineroom_aq_door_opened);
                    // A door that is still fading ignores the hit, so a quick second click cannot
                    // reverse a fade halfway.
                    if (!aqDoorOpened.hasActions()) {
                        if (!aqDoorOpened.isShow()) {
                            // door closed: open it unless the valve is turning
                            if (find(Item.engineroom_valve).hasActions()) {
                                onSound(Sfx.access_error);
                                return onMsg("dont_while_valve");
                            } else {
                                // open door
                                doorOpen();
                            }

                        } else {
                            // door open: close it unless the body is still there
                            if (find(Item.engineroom_aq_body_i1).isShow()) {
                                onSound(Sfx.access_error);
                                return onMsg("dont_while_there");

                            } else {
                                find(Item.engineroom_aq_body_i2).fadeOut();
                                // close door
                                doorClose();
                            }
                        }
                    }
                } else if (item.is(Item.engineroom_valve) && !item.hasActions()) {
                    // The valve answers only when it is not already turning or being loosened, and
                    // an open door blocks it.
                    if (find(Item.engineroom_aq_door_opened).isShow()) {
                        return onMsg("dont_while_open");

                    } else if (find(Item.engineroom_valve).dataBool("unlock")) {

                        // Once the valve is unlocked, its direction follows the bullseye light:
                        // visible drains it (red pulse, valve opens, light fades out), hidden
                        // refills it.
                        if (find(Item.engineroom_light_bullseye).isShow()) {
                            onSound(Sfx.metal_slide_i3);
                            redLightFading(true);
                            // valve open
                            valveOpen();
                        } else {
                            redLightFading(false);
                            onSound(Sfx.metal_slide_i3);
                            // valve close
                            valveClose();
                        }

                    } else {
                        // For a locked valve the message is sent, but the method still falls
                        // through to super.onHit.
                        onSound(Sfx.screw);
                        onMsg("dont_movel_valve", "is_hard");
                    }
                }
            }
            ret = super.onHit(item, fb);
        }
        return ret;
    }

    @Override
    protected Boolean onUse(final ItemImage selected, final ItemImage item) {
        Boolean ret;
        if (selected.is(Inventory.inv_workroom_pipet_full) && item.is(Item.engineroom_feed_input_click)) {
            ret = onMsg("water_volume", "dont_works");

        } else if (selected.is(Inventory.inv_workroom_body) && item.is(Item.engineroom_aq_door_opened, Item.engineroom_stairs_click)) {
            if (find(Item.engineroom_aq_door_opened).isHide()) {
                ret = onMsg("dont_door_closed");

            } else {
                // Dropping the body needs the door open; it then marks the move_body note, shows
                // the first body image with hits on and consumes the carried item.
                NotebookStage.setNoteDone(NotebookStage.Note.move_body);

                onSound(Sfx.body_fall);
                find(Item.engineroom_aq_body_i1).hitOn().fadeIn();
                selected.use();
                ret = true;
            }

        } else if (selected.is(Inventory.inv_corridor_tube) && item.is(Item.engineroom_valve)) {
            if (find(Item.engineroom_valve).dataBool("unlock")) {
                ret = onMsg("already_loose");
            } else {
                onSound(Sfx.cell_move);
                // A 45 degree turn over 0.3 s shows the loosening, and the unlock flag stored on
                // the valve is what onHit checks later.
                item.addAction(rotateBy(45, 0.3f));
                find(Item.engineroom_valve).data("unlock", true);
                ret = onMsg("could_can_move");
            }

        } else if (selected.is(Inventory.inv_corridor_tube) && item.is(Item.engineroom_timer_click)) {
            if (find(Item.engineroom_timer_broken).isShow()) {
                ret = onMsg("dont_need_now");
            } else {
                // This sets the shared broken flag read by onShow and by TimerStage, and shows the
                // overlay that turns later visits to the timer into a message.
                timerBroken(true);
                onSound(Sfx.metal_crash_i3);
                find(Item.engineroom_timer_broken).show();
                ret = true;
            }

        } else {
            ret = super.onUse(selected, item);
        }
        return ret;
    }


    public void valveOpen() {

        ItemImage valve = find(Item.engineroom_valve);
        // Two full turns of 2 s each, 720 degrees in 4 s, during which the valve's hasActions
        // blocks the door and further valve hits.
        valve.addAction(repeat(2, rotateBy(360, 2)));

        ItemImage lightBulleye = find(Item.engineroom_light_bullseye);
        // Clearing stops the pulse loop so its fadeIn step cannot undo the fade-out.
        lightBulleye.clearActions();
        lightBulleye.fadeOut();
    }

    public void valveClose() {

        ItemImage valve = find(Item.engineroom_valve);
        // The same 4 s spin in the opposite direction.
        valve.addAction(repeat(2, rotateBy(-360, 2)));


        ItemImage lightBulleye = find(Item.engineroom_light_bullseye);
        lightBulleye.clearActions();
        lightBulleye.fadeIn();
        Action smoothie = forever(sequence(alpha(0.7f, 2), delay(0.3f), fadeIn(2)));
        // The pulse waits speedIn seconds (4.0, set in setItems) before its loop begins, so it
        // does not start together with fadeIn.
        lightBulleye.addAction(sequence(delay(lightBulleye.speedIn), smoothie));
    }

}
