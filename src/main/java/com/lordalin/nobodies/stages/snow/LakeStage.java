/*
 * Runs the frozen-lake scene and its finish. Using the pick on the hole fades it in, and the body
 * and then the anchor are dropped in; that sets readyToGo, hides the inventory case and exit, and
 * marks the finish_snow note done. After that, finishTips catches the next three clicks, in both
 * onHit and onHitOut, with a reminder before it brings the inventory and exit back. onShow and
 * onHide move the tarp and body between the cabin-exterior scene and the inventory, and onShow
 * flags the port as known on the map and stores this location's node for MapStage.
 */
package com.lordalin.nobodies.stages.snow;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;

public class LakeStage extends SnowStage {

    @Override
    protected void setItems() {

        // Layer order matters: the lake background goes in first, the two aurora layers over it,
        // and the clickable group last, so its hit zones sit above the images.
        Group base = backgroundGroup("lake");
        addActor(base);
        
        //Aurora
        Group baseAurora0 = backgroundGroup("lake_aurora_0");
        addActor(baseAurora0);
        Group baseAurora1 = backgroundGroup("lake_aurora_1");
        addActor(baseAurora1);


        Group main = new Group();
        centerX(main, base.getWidth());
        addActor(main);

        //base
        ItemImage anchor = itemCbkPick(Item.lake_anchor);
        main.addActor(anchor);

        // The crack starts hidden; the first hit on the hole fades it in, and later hole hits
        // branch on whether it is showing.
        ItemImage spliting = new ItemImage(Item.lake_spliting);
        main.addActor(spliting.hide());
        ItemImage hole = itemCbkHit(Item.lake_hole);
        hole.speedOut = 5;
        main.addActor(hole);

        // Hidden until the body is dropped into the open hole in onUse; restore hides it again.
        ItemImage body = new ItemImage(Item.lake_body);
        main.addActor(body.hide());

        //hits
        main.addActor(itemCbkHit(Item.lake_forest_i1_click));
        main.addActor(itemCbkHit(Item.lake_forest_i2_click));
        main.addActor(itemCbkHit(Item.lake_forest_i3_click));
        main.addActor(itemCbkHit(Item.lake_forest_i4_click));

        main.addActor(itemCbkHit(Item.lake_ship_cabin_click));
        main.addActor(itemCbkHit(Item.lake_ship_top_click));

        main.addActor(itemCbkHit(Item.lake_shiphole_click));
        main.addActor(itemCbkHit(Item.lake_sign_click));

        //Sky
        main.addActor(itemCbkHit(Item.lake_sky_i1_click));
        main.addActor(itemCbkHit(Item.lake_sky_i2_click));
        main.addActor(itemCbkHit(Item.lake_sky_i3_click));
        main.addActor(itemCbkHit(Item.lake_sky_i4_click));
        main.addActor(itemCbkHit(Item.lake_sky_i5_click));
        main.addActor(itemCbkHit(Item.lake_sky_mountain_click));

        //Snow
        main.addActor(itemCbkHit(Item.lake_snow_i1_click));
        main.addActor(itemCbkHit(Item.lake_snow_i2_click));
        main.addActor(itemCbkHit(Item.lake_snow_i3_click));

        //Exit
        ItemImage exit = itemCbkGo(Item.lake_exit_click , TruckStage.class);
        main.addActor(exit);
        
        skyStart();
    }

    @Override
    public void restore() {
        // Hides the body before the base restore runs, so a reset scene starts with an empty hole.
        find(Item.lake_body).hide();
        super.restore();
    }

    //Events
    @Override
    protected void onHitOut(InputEvent event, float x, float y) {

        // After the finish, a click outside the items is taken by the reminder instead of the
        // default handling until finishTips stops returning true.
        if (!finishTips()) {
            super.onHitOut(event, x, y);
        }
    }

    @Override
    protected Boolean onHit(ItemImage item, ScenarioStage.FeedBack fb){

        // Returning false skips both the messages and the base handling, so the reminder replaces
        // the normal reaction to any item.
        if (finishTips()) {
            return false;
        }

        if (ScenarioStage.FeedBack.hit == fb) {

            if (item.is(Item.lake_forest_i1_click, Item.lake_forest_i2_click, Item.lake_forest_i3_click, Item.lake_forest_i4_click)) {
                onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
                onMsg("dont_away", "dangerous");
            } else if (item.is(Item.lake_ship_cabin_click)) {
                onSound(Sfx.metal_deep);
                onMsg("seems_fishing");
            } else if (item.is(Item.lake_ship_top_click)) {
                onSound(Sfx.metal_deep);
                onMsg("seems_fishing");
            } else if (item.is(Item.lake_shiphole_click)) {
                onSound(Sfx.metal_deep);
                onMsg("dont_afloat");
            } else if (item.is(Item.lake_sign_click)) {
                onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
                onMsg("danger_frozen", "met_even_fall");
            } else if (item.is(Item.lake_sky_i1_click, Item.lake_sky_i2_click,
                    Item.lake_sky_i3_click, Item.lake_sky_i4_click, Item.lake_sky_i5_click)) {
                onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
                onMsg("dawn_lights" ,"dawn_roman_morning","boreas_north");
            } else if (item.is(Item.lake_sky_mountain_click)) {
                onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
                onMsg("beautiful_landscape");
            } else if (item.is(Item.lake_snow_i1_click, Item.lake_snow_i2_click, Item.lake_snow_i3_click)) {
                onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
                onMsg("dont_away", "dangerous");
            } else if (item.is(Item.lake_hole)) {
                // Hole hits run in three steps: the first only fades in the crack; once the hole
                // is dug, the message depends on the body and the anchor; with a crack but no hole
                // the player is warned off.
                if (find(Item.lake_spliting).isHide()) {
                    onSound(Sfx.footsteps_snow);
                    onMsg("surface_crisp");
                    find(Item.lake_spliting).fadeIn();
                } else if (item.isShow()) {
                    if (find(Item.lake_body).isShow()) {
                        onMsg("thought_sink");
                    } else if (!invFind(Inventory.inv_lake_anchor).wasUsed()) {
                        onMsg("eskimo_catch");
                    }
                } else {
                    onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
                    onMsg("dont_walk_dangerous");
                }
            }
        }

        return super.onHit(item, fb);
    }

    @Override
    protected Boolean onUse(ItemImage selected, ItemImage item){

        //Digging
        if (selected.is(Inventory.inv_cabin_exterior_locker_pick) && item.is(Item.lake_hole)) {
            onSound(Sfx.digging_i1);
            item.fadeIn();
            return true;
        }

        // The uses below only apply to an open hole; on a hidden hole they fall through to the
        // base handler.
        if (item.is(Item.lake_hole) && item.isShow()) {
            if (selected.is(Inventory.inv_cabin_exterior_shells)) {
                onSound(Sfx.liquid_splash);
                selected.use();
                return true;
            } else if (selected.is(Inventory.inv_cabin_interior_body)) {
                onSound(Sfx.liquid_splash);
                find(Item.lake_body).fadeIn();
                selected.use();
                return true;
            } else if (selected.is(Inventory.inv_lake_anchor)) {
                // The anchor is refused until the body is in the hole; the message result is
                // returned and the anchor is not used.
                if (find(Item.lake_body).isHide()) {
                    onSound(Sfx.jacket_move_i1);
                    return onMsg("dont_waste_anchor");
                }

                // readyToGo(true) is the flag finishTips checks; the inventory case and exit stay
                // hidden until three reminders have been shown, and the body fades from view.
                onSound(Sfx.liquid_splash);
                sfxFinish();
                readyToGo(true);
                invCaseFadeOut();
                hideExit();
                find(Item.lake_body).fadeOut();
                selected.use();
                NotebookStage.setNoteDone(NotebookStage.Note.finish_snow);
                return onMsg("mission_accomplished");//Finished
            }
        }

        return super.onUse(selected, item);
    }

    private Boolean finishTips() {
        // Incrementing by 0 reads the shared SnowStage tip counter without changing it. Trace
        // after the finish: counts 0, 1 and 2 each show the reminder, step the counter and return
        // true; at 3 the inventory case and exit come back and false lets the click proceed. The
        // ==3 branch runs again on every later call.
        int finishTips = Progress.incrby(SnowStage.class, Progress.Type.tips, 0);
        final int maxTips = 3;
        if (readyToGo() && finishTips < maxTips) {
            Progress.incrby(SnowStage.class, Progress.Type.tips, 1);
            onMsg("already_goes_find","return_items", "then_exit");
            return true;
        } else if (finishTips == maxTips) {
            invCaseFadeIn();
            slideInExit();
            showExit();
        }
        return false;
    }

    @Override
    public void onShow(String prevStageKey) {

        // Node 13 is what MapStage highlights for this location, and the port's known flag makes
        // MapStage reveal the port marker and allow travel here.
        TruckStage.currentPosition = 13;
        NotebookStage.setNoteDone(NotebookStage.Note.go_port);
        find(Item.map_icon_port_click).data("known", true);

        //Random low winds
        getSfx(GetOne.random(new Enum[]{Sfx.stream_loop_wind_i3})).addAction(Actions.forever(Actions.sequence(
            Actions.alpha(0.3f, 6),
            Actions.delay(GetOne.random(new float[]{2f, 6f, 12f})),
            Actions.fadeOut(10),
            Actions.delay(GetOne.random(new float[]{20f, 40f}))
        )));
        if (SfxActor.isAmbienceOn()) {
            sfxIdle(Sfx.loop_amb_wind);
        }

        // A tarp or body showing on the cabin exterior is restored to the inventory while at the
        // lake so it can be used on the hole; onHide consumes it again on leaving.
        if (find(Item.cabin_exterior_tarp).isShow()) {
            invFind(Inventory.inv_station_wood_tarp).restore();
        }
        if (find(Item.cabin_exterior_body).isShow()) {
            invFind(Inventory.inv_cabin_interior_body).restore();
        }

        super.onShow(prevStageKey);
    }


    @Override
    public void onHide() {
        
        HUDStage.getInstance().sfx.fadeOut(1);

        // After the finish, the tarp and body are cleared from the cabin and station-truck scenes;
        // otherwise the tarp's inventory copy is used up again, reversing onShow.
        if (readyToGo()) {
            find(Item.cabin_exterior_tarp).hide();
            find(Item.cabin_exterior_body).hide();
            find(Item.station_truck_tarp).hide();
            find(Item.station_truck_body).hide();
        } else if (find(Item.cabin_exterior_tarp).isShow()) {
            invFind(Inventory.inv_station_wood_tarp).use();
        }
        
        // Runs after the branch above, so after the finish the cabin body is already hidden and
        // this is skipped.
        if (find(Item.cabin_exterior_body).isShow()) {
            invFind(Inventory.inv_cabin_interior_body).use();
        }

        if (invFind(Inventory.inv_cabin_interior_map).isShow()) {
            onMsg("can_return_port");
        }

        super.onHide();
    }
    
    private void skyStart() {
        // The lake layer cycles in 5+20+50+15 = 90 s and the aurora in 35+20+5+15 = 75 s, so their
        // combined pattern repeats every 450 s; lake_aurora_0 is not animated.
        Actor lake = findGroup("lake");
        Actor aurora = findGroup("lake_aurora_1");
        lake.addAction(Actions.forever(
            Actions.sequence(Actions.delay(5), Actions.fadeOut(20), Actions.delay(50), Actions.fadeIn(15))
        ));
        aurora.addAction(Actions.forever(
            Actions.sequence(Actions.delay(35), Actions.fadeOut(20), Actions.delay(5), Actions.fadeIn(15))
        ));
    }
}
