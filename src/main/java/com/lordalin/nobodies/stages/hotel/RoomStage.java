/*
 * Builds the hotel room scene as one background group of item images and reacts to the player's
 * clicks and tool uses on them. setItems stacks the images, hides some at the start and gives each
 * a toggle, hit, pick or go callback. onUse and onHit first try room-specific cases and fall back
 * to the HotelStage handlers when none match. restore resets the police, body, sheets and laundry
 * before the parent resets everything else. Branches decide what to do by reading each item's
 * shown, hidden, picked and used flags.
 */
package com.lordalin.nobodies.stages.hotel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.StageManager;

/**
 * Hotel room scene.
 */
public class RoomStage extends HotelStage {

    @Override
    protected void setItems() {

        // Group (scene body)
        Group main = backgroundGroup("room");
        // Children of this group are added in order, so images added later draw over earlier ones
        // and scene2d hit-tests them first; the click areas near the end therefore sit above the
        // pictures.
        addActor(main);

        // Body inside the closet (hidden at start)
        ItemImage closetBody = new ItemImage(Item.room_closet_body);
        // Shown only by onUse, when the body is put into an open closet.
        main.addActor(closetBody.hide());

        // Interactive items
        ItemImage roomClosetClose = itemCbkToggle(Item.room_closet_close);
        // For these toggled images onHit picks an open or close sound from whether the image is
        // shown.
        main.addActor(roomClosetClose);
        ItemImage roomTvTableClose = itemCbkToggle(Item.room_tv_table_close);
        main.addActor(roomTvTableClose);
        ItemImage roomNoMultiplexor = new ItemImage(Item.room_no_multiplexor);
        // The empty spot starts hidden because the multiplexor starts shown; the inverse link set
        // at the end keeps them opposite afterwards.
        main.addActor(roomNoMultiplexor.hide());
        ItemImage roomMultiplexor = itemCbkHit(Item.room_multiplexor);
        main.addActor(roomMultiplexor.show());
        ItemImage roomDoorOpen = itemCbkHit(Item.room_door_open);
        // Clicking the open door closes it in onHit, and that also fades in the signs.
        main.addActor(roomDoorOpen.show());
        ItemImage roomSheetsClean = itemCbkHit(Item.room_sheets_clean);
        main.addActor(roomSheetsClean);
        ItemImage roomPoliceRight = new ItemImage(Item.room_police_right);
        // The police images start hidden; restore clears their actions and hides them again.
        main.addActor(roomPoliceRight.hide());
        ItemImage roomSheetsBlood = itemCbkPick(Item.room_sheets_blood);
        main.addActor(roomSheetsBlood);
        ItemImage roomPoliceLeft = new ItemImage(Item.room_police_left);
        main.addActor(roomPoliceLeft.hide());
        ItemImage roomPoliceTape = new ItemImage(Item.room_police_tape);
        main.addActor(roomPoliceTape.hide());
        ItemImage roomBody = itemCbkPick(Item.room_body);
        main.addActor(roomBody);
        ItemImage roomBedBars = itemCbkPick(Item.room_bed_bars);
        main.addActor(roomBedBars);

        // onHit steals this click while the signs are shown and readyToGo() is false, picking the
        // signs up instead of going to the hall.
        ItemImage roomDoor = itemCbkGo(Item.room_door_click, HallStage.class);
        main.addActor(roomDoor);

        // These plain click areas only answer with sounds and messages in onHit.
        main.addActor(itemCbkHit(Item.room_backrest_left_click));
        main.addActor(itemCbkHit(Item.room_backrest_right_click));
        main.addActor(itemCbkHit(Item.room_bed_painting_click));
        main.addActor(itemCbkHit(Item.room_clothe_click));
        main.addActor(itemCbkHit(Item.room_drawer_click));
        main.addActor(itemCbkHit(Item.room_lamp_left_click));
        main.addActor(itemCbkHit(Item.room_lamp_right_click));
        main.addActor(itemCbkHit(Item.room_painting_click));
        main.addActor(itemCbkHit(Item.room_tv_click));
        main.addActor(itemCbkHit(Item.room_tv_deco_click));
        main.addActor(itemCbkHit(Item.room_tv_switch_click));
        main.addActor(itemCbkHit(Item.room_tv_table_left_click));
        main.addActor(itemCbkHit(Item.room_wall_up_click));

        // Using the body on this area drops it into the alley; a plain click goes to the alley
        // stage.
        ItemImage roomWindow = itemCbkGo(Item.room_window_click, AlleyStage.class);
        main.addActor(roomWindow);

        ItemImage roomSigns = new ItemImage(Item.room_signs);
        // Stays hidden until the door is closed.
        main.addActor(roomSigns.hide());

        // Multiplexor and its empty spot are shown inversely
        roomMultiplexor.linkInverse(roomNoMultiplexor);

    }

    /**
     * The ambience loop is started before the parent's onShow, and only when ambience is switched
     * on.
     */
    @Override
    public void onShow(String prevStageKey) {
        // Start sound
        if (SfxActor.isAmbienceOn()) sfxIdle(Sfx.loop_amb_quite);
        // Super
        super.onShow(prevStageKey);
    }

    @Override
    public void onHide() {
        // The HUD's sound fades out over one second before the parent hides the stage.
        HUDStage.getInstance().sfx.fadeOut(1f);
        super.onHide();
    }

    /**
     * Restore, also stopping any running police animations
     */
    @Override
    public void restore() {
        // Police actors
        ItemImage rpl = find(Item.room_police_left);
        // Looked up by item key rather than kept as fields, since setItems only holds them in
        // locals.
        ItemImage rpr = find(Item.room_police_right);
        ItemImage rpt = find(Item.room_police_tape);
        // Reset
        rpl.clearActions(); rpl.hide();
        // Actions are cleared before hiding, so a running action can't keep changing the image
        // after the reset.
        rpr.clearActions(); rpr.hide();
        rpt.clearActions(); rpt.hide();
        // Reset body and bloody sheets
        find(Item.room_closet_body).hide();
        // The inventory body gets use() and then its used flag cleared, while the bed body is
        // shown, made clickable and marked unpicked again; the bloody sheets get the same pair of
        // steps.
        invFind(Inventory.inv_room_body).use().wasUsed(false);
        find(Item.room_body).show().hitOn().wasPicked(false);
        invFind(Inventory.inv_room_sheets_blood).use().wasUsed(false);
        find(Item.room_sheets_blood).show().hitOn().wasPicked(false);
        // Sheets dirty vs sheets clean
        if (find(Item.room_sheets_clean).isShow()) {
            // Sheets back in hall laundry
            invFind(Inventory.inv_hall_loundry_sheets).restore();
            // Only when clean sheets were placed are the laundry sheets sent back to the hall and
            // the clean sheets hidden.
            find(Item.room_sheets_clean).hide();
        }
        // Super, restore normally instances of actors
        super.restore();
    }

    /* User Interactions
	***********************************************************************************************/

    /** @inheritDoc */
    @Override
    protected Boolean onUse(ItemImage selected, ItemImage item) {

        // Set only in the closet and multiplexor branches and at the end; the other branches
        // return directly.
        Boolean handled;

        // Any of the four bed targets accepts sheets, bars or the body; an item that matches none
        // of the inner cases falls through to the parent handler.
        if (item.is( // Bed items
                Item.room_sheets_clean,
                Item.room_sheets_blood,
                Item.room_bed_bars,
                Item.room_body
        )) {
            // Try Using sheets to try place clean sheets
            if (selected.is(Inventory.inv_hall_loundry_sheets)) {
                // Dirty sheets still on bed
                if (find(Item.room_sheets_blood).isShow()) {
                    // Clean sheets are refused while the bloody sheets still show on the bed.
                    return onMsg("before_padding_dirty");
                // Place clean sheets
                } else {
                    onSound(Sfx.textile_i2);
                    find(Item.room_sheets_clean).fadeIn();
                    selected.use();
                    return true;
                }
                // Place bars back
            } else if (selected.is(Inventory.inv_room_bed_bars)) {
                onSound(Sfx.metal_shelf_i1);
                find(Item.room_bed_bars).fadeIn().hitOn();
                selected.use();
                return true;
                // Place bloody sheets back
            } else if (selected.is(Inventory.inv_room_sheets_blood) && find(Item.room_sheets_clean).isHide()) {
                onSound(Sfx.textile_i2);
                find(Item.room_sheets_blood).fadeIn().hitOn().wasPicked(false);
                selected.use();
                return true;
                // Place body back
            } else if (selected.is(Inventory.inv_room_body)) {
                onSound(Sfx.textile_i1);
                find(Item.room_body).fadeIn().hitOn().wasPicked(false);
                selected.use();
                return true;
            }
            // Try place body inside closet
        } else if (selected.is(Inventory.inv_room_body) && item.is(Item.room_closet_close)) {
            // Body into closet
            if (item.isHide()) {
                // A hidden closed-closet image means the closet is open, so the body can go in; a
                // shown one gives the closed message.
                onSound(Sfx.body_fall); sfxLoose();
                find(Item.room_closet_body).fadeIn();
                selected.use(); handled = true;
                onMsg("job_easy");
            } else {
                handled = onMsg("is_closed");
            }
            return handled;
            // Put multiplexor back
        } else if (selected.is(Inventory.inv_room_multiplexor)
                && item.is(Item.room_multiplexor,Item.room_tv_click)) {
            onSound(Sfx.tool_rachet);
            find( Item.room_multiplexor).fadeIn();
            selected.use(); handled  = true;
            onMsg("another_all_channels");
            return handled;
            // Take multiplexor
        } else if (selected.is(Inventory.inv_cctvbox_clip) && item.is(Item.room_multiplexor) && item.isShow()) {
            NotebookStage.setNoteDone(NotebookStage.Note.get_multiplexer);
            onSound(Sfx.tool_rachet);
            onMsg("can_go_change");
            invPickAnimation(item);
            invPick(Inventory.inv_room_multiplexor);
            return true;
            // Drop body
        } else if (selected.is(Inventory.inv_room_body) && item.is(Item.room_window_click)){
            onSound(Sfx.folding_open);
            // The alley stage is fetched and told to drop the body before the stage changes, so
            // the body is already there when the alley appears.
            StageManager sm = StageManager.getInstance();
            AlleyStage alley = (AlleyStage) sm.get(AlleyStage.class);
            alley.dropBody();
            sm.changeToStage(AlleyStage.class);
            return true;
        }
        handled = super.onUse(selected, item);
        // If the parent accepts a use of the clip, the clip is restored afterwards.
        if (handled && selected.is(Inventory.inv_cctvbox_clip)) selected.restore();
        return handled;
    }

    /** @inheritDoc */
    @Override
    protected Boolean onHit(ItemImage item, FeedBack fb) {

        // Toggle sounds are chosen from the image's current visibility: for example, a shown
        // closet image plays the folding-open sound.
        if (FeedBack.toggle == fb) {
            if (item.is(Item.room_tv_table_close)) {
                onSound(item.isShow() ?
                        Sfx.door_wooden_slide_in :
                        Sfx.door_wooden_slide_out
                );

            } else if (item.is(Item.room_closet_close)) {
                onSound(item.isShow() ?
                        Sfx.folding_open :
                        Sfx.folding_close
                );
            }

        } else if (FeedBack.hit == fb) {
            // The multiplexor click gives different message sets depending on whether it is still
            // mounted.
            if (item.is(Item.room_multiplexor)) {
                // Multiplexor is shown
                if (item.isShow()) {
                    onSound(Sfx.jacket_move_i2, Sfx.jacket_move_i1);
                    return onMsg(
                            "divider_signal",
                            "ago_duplicated_outputs",
                            "is_cable",
                            "dont_remove",
                            "need_disarm"
                    );
                    // Multiplexor is hidden
                } else {
                    onSound(Sfx.jacket_move_i2, Sfx.jacket_move_i1);
                    return onMsg(
                            "remained_connected",
                            "may_six_channels"
                    );
                }
            } else if (item.is(Item.room_backrest_left_click)) {
                onSound(Sfx.metal_shelf_i1, Sfx.metal_shelf_i2);
                return onMsg("dont_that");

            } else if (item.is(Item.room_backrest_right_click)) {
                onSound(Sfx.metal_shelf_i1, Sfx.metal_shelf_i2);
                return onMsg("support_dont_serves");

            } else if (item.is(Item.room_bed_painting_click)) {
                return onMsg(
                        "each_box_oval",
                        "path_nothing_new",
                        "dont_style"
                );

            } else if (item.is(Item.room_clothe_click)) {
                // Clicking the clothes while the closet is closed is sent to the parent as a
                // toggle of the closet image, so it opens the closet instead of showing a message.
                ItemImage ro_close = find(Item.room_closet_close);
                if (ro_close.isShow()) {
                    return super.onHit(ro_close, FeedBack.toggle);
                } else {
                    onSound(Sfx.textile_i3);
                    return onMsg(
                            "prefer_play_there",
                            "am_coat",
                            "dont_need"
                    );
                }

            } else if (item.is(Item.room_drawer_click)) {
                onSound(Sfx.drawer_open);
                return onMsg(
                        "are_empty",
                        "sincerely_there_are_nothing"
                );

            } else if (item.is(Item.room_lamp_left_click)) {
                // The left lamp message depends on whether the door is still open.
                return find(Item.room_door_open).isShow() ?
                        onMsg(
                                "prefer_all_found",
                                "would_close_door",
                                "sorry_observed"
                        ) : onMsg("dont_less_necessary");

            } else if (item.is(Item.room_lamp_right_click)) {
                return onMsg(
                        "watchman",
                        "prefer_play"
                );

            } else if (item.is(Item.room_tv_click)) {
                return onMsg(
                        "sincerely_moment",
                        "would_discreet_turn"
                );

            } else if (item.is(Item.room_tv_deco_click)) {
                return onMsg(
                        "tuner",
                        "has_six_channels",
                        "six_a_lot",
                        "dont_serve"
                );

            } else if (item.is(Item.room_tv_switch_click)) {
                return onMsg("am_dont_moment");

            } else if (item.is(Item.room_tv_table_left_click)) {
                return onMsg("is_vacuum");

            } else if (item.is(Item.room_wall_up_click)) {
                return onMsg(
                        "humidity",
                        "hotel_old",
                        "believe_hospitality_scottish",
                        "would_room_repair"
                );

            } else if (item.is(Item.room_painting_click)) {
                return onMsg(
                        "first_luxo_portugal",
                        "beautiful_pictorial",
                        "that_go_best",
                        "dont_carry"
                );

                // Sheets not yet clean
            } else if (item.is(Item.room_sheets_clean) && item.isHide()) {
                // This only happens while no clean sheets are placed; once they show, the click
                // goes to the parent.
                return onMsg(
                        "should_all_ordered",
                        "would_replace_padding",
                        "would_leave_so"
                );

            } else if (item.is(Item.room_door_open)) {
                // Closing the door marks the notebook note done, fades out the open door, turns
                // off its hits and fades in the signs. It returns false so the parent is not
                // called.
                NotebookStage.setNoteDone(NotebookStage.Note.close_room_door);
                onSound(Sfx.door_wooden_close);
                item.fadeOut().hitOff();
                find(Item.room_signs).fadeIn();
                return false;
            }

        }

        // Pick up the signs instead of leaving when not ready to go
        if (item.is(Item.room_door_click) && find(Item.room_signs).isShow() && !readyToGo()) {
            onSound(Sfx.paper_flip_i1);
            invPick(Inventory.inv_room_sign_no);
            invPick(Inventory.inv_room_sign_yes);
            invPickAnimation(find(Item.room_signs));
            return false;
        }

        // Every other click, including navigation for go items, is left to the HotelStage handler.
        return super.onHit(item, fb);
    }
}
