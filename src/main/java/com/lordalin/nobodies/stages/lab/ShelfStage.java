/*
 * Shows a shelf of labelled bottles. Tapping a bottle plays a glass sound and a description, using
 * the pipette on one loads it, and tapping outside any item returns to the previous stage. onUse
 * turns either pipette into the full pipette inventory item, which records the touched bottle's
 * name and takes a tint chosen by that name's prefix.
 */
package com.lordalin.nobodies.stages.lab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.ui.ItemImage;

public class ShelfStage extends LabStage {

    @Override
    protected void setItems() {
        // groups
        Group main = backgroundGroup("shelf");
        addActor(main);
        // other
        main.addActor(itemCbkHit(Item.shelf_down_scopolamine_click));
        main.addActor(itemCbkHit(Item.shelf_poison_i1080_click));
        main.addActor(itemCbkHit(Item.shelf_trip_mavacurine_click));
        main.addActor(itemCbkHit(Item.shelf_up_desoxymethyltestosterone_click));
    }

    @Override
    protected Boolean onHit(ItemImage item, FeedBack fb) {
        if (FeedBack.hit == fb) {
            // Every hit, matched or not, plays the glass sound before the bottle's message or the
            // base handler.
            onSound(Sfx.glass_touch);

            if (item.is(Item.shelf_poison_i1080_click)) {
                return onMsg("monofluoroacetate_called_compound", "highly_mammals_insects");
            } else if (item.is(Item.shelf_up_desoxymethyltestosterone_click)) {
                return onMsg("desoxymethyltestosterone_anabolic", "was_steroids_design", "used_athletes_bodybuilders");
            } else if (item.is(Item.shelf_down_scopolamine_click)) {
                return onMsg("scopolamine_terminations_brain", "void_causes_memory");
            } else if (item.is(Item.shelf_trip_mavacurine_click)) {
                return onMsg("seems_drugs_psychoactive");
            }
        }
        return super.onHit(item, fb);
    }

    @Override
    public void onShow(String prevStageKey) {
        // sfx
        if (SfxActor.isAmbienceOn()) {
            sfxIdle(Sfx.loop_amb_general_i3);
        }
        super.onShow(prevStageKey);
    }

    @Override
    protected void onHitOut(InputEvent event, float x, float y) {
        // For any tap outside an item, the current item is cleared and the closing sound plays
        // before going back.
        currentItemNull();
        onSound(Sfx.folding_close);
        goBack();
    }

    @Override
    protected Boolean onUse(final ItemImage selected, final ItemImage item) {
        // Both the empty and the full pipette can be loaded; the full item is shown and its has
        // value is overwritten by the newest bottle.
        if (selected.is(Inventory.inv_workroom_pipet, Inventory.inv_workroom_pipet_full)) {
            onMsg("pipette_loaded");
            // fill the pipette with the touched substance
            ItemImage inv = invFind(Inventory.inv_workroom_pipet_full).show().data("has", item.getName());
            // toFront moves it to the end of its parent's children, so it draws above its
            // siblings.
            inv.toFront();

            // The tint comes from the name prefix; a name that matches none of the four keeps
            // whatever colour the item already had.
            if (item.getName().startsWith("shelf_poison")) {
                inv.setColor(Color.valueOf("2c5a74ff"));
            } else if (item.getName().startsWith("shelf_trip")) {
                inv.setColor(Color.valueOf("86543dff"));
            } else if (item.getName().startsWith("shelf_down")) {
                inv.setColor(Color.valueOf("34c8ccff"));
            } else if (item.getName().startsWith("shelf_up")) {
                inv.setColor(Color.valueOf("72c9b9ff"));
            }
            onSound(Sfx.hydraulic_up);
            // The result of onMsg is ignored here, and a loaded pipette always returns true.
            return true;

        } else {
            return super.onUse(selected, item);
        }

    }

}
