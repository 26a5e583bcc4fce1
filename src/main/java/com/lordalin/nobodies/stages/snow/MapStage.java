/*
 * Shows the snow-chapter travel map and handles its clicks. On show it highlights the truck's
 * current node and reveals the destination markers whose icons are known. onHit works out where
 * the player came from (prevStage, plus the truck's stored node index when arriving from
 * TruckStage), adjusts the gas level kept under TruckStage by a route-specific amount, and then
 * calls one of the two truckGo overloads. Both overloads first move a body carried in the
 * inventory onto the cabin exterior scene, and when looseCondition holds they set TruckStage's
 * autorun and switch to it. Clicks outside items cover the town, the cabin and going back.
 */
package com.lordalin.nobodies.stages.snow;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.utils.Array;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.StageManager;

public class MapStage extends SnowStage {

    @Override
    protected void setItems() {

        Group main = backgroundGroup("map");
        addActor(main);

        //marker
        main.addActor(new ItemImage(Item.map_marker_police).hide());
        main.addActor(new ItemImage(Item.map_marker_port).hide());
        main.addActor(new ItemImage(Item.map_marker_station).hide());

        //all nodes
        Group nodes = new Group();
        nodes.setName("nodes");
        main.addActor(nodes);
        nodes.addActor(new ItemImage(Item.map_node_i1).hide());
        nodes.addActor(new ItemImage(Item.map_node_i2).hide());
        nodes.addActor(new ItemImage(Item.map_node_i3).hide());
        nodes.addActor(new ItemImage(Item.map_node_i4).hide());
        nodes.addActor(new ItemImage(Item.map_node_i5).hide());
        nodes.addActor(new ItemImage(Item.map_node_i6).hide());
        nodes.addActor(new ItemImage(Item.map_node_i8).hide());
        nodes.addActor(new ItemImage(Item.map_node_i9).hide());
        nodes.addActor(new ItemImage(Item.map_node_i10).hide());
        nodes.addActor(new ItemImage(Item.map_node_i11).hide());
        nodes.addActor(new ItemImage(Item.map_node_i12).hide());
        nodes.addActor(new ItemImage(Item.map_node_i13).hide());

        main.addActor(itemCbkHit(Item.map_icon_police_click));
        main.addActor(itemCbkHit(Item.map_icon_port_click));
        main.addActor(itemCbkHit(Item.map_ref_port_click));
        main.addActor(itemCbkHit(Item.map_icon_station_click));
        main.addActor(itemCbkHit(Item.map_ref_station_click));
        main.addActor(itemCbkHit(Item.map_ref_police_click));

        ItemImage roadPort = itemCbkHit(Item.map_road_port_click);
        main.addActor(roadPort);
    }

    /**
     * Reads, adjusts and stores the gas level kept in TruckStage's progress entry; onHit passes
     * costs as negative deltas and refunds as positive ones.
     */
    protected void gasLevelUpdate(int delta) {
        int gasLevel = Progress.getInt(TruckStage.class, Progress.Type.gasLevel);
        gasLevel = (gasLevel + delta < 8) ? 1 : gasLevel + delta;
        Progress.set(TruckStage.class, Progress.Type.gasLevel, gasLevel);
    }

    /**
     * Stage-target variant: currentPosition is cleared to -1 before leaving, so the map shows no
     * node until something sets it again, as LakeStage does with 13. Always returns false.
     */
    protected boolean truckGo(Class<?> stage) {
        TruckStage.currentPosition = -1;

        //if body remove 
        if (invFind(Inventory.inv_cabin_interior_body).isShow()) {
            invFind(Inventory.inv_cabin_interior_body).use();
            find(Item.cabin_exterior_body).show();
        }

        TruckStage truck = (TruckStage) StageManager.getInstance().get(TruckStage.class);
        // When looseCondition holds, the chosen destination is ignored and TruckStage is shown
        // with autorun set.
        if (looseCondition()) {
            truck.autorun = true;
            stageTransition(TruckStage.class);
        } else {
            onSound(Sfx.car_door_open);
            stageTransition(stage);
        }
        return false;
    }

    /**
     * Node-to-node variant: unlike the stage version, it clears currentPosition only on the
     * autorun path, and otherwise returns whatever TruckStage.go reports.
     */
    protected boolean truckGo(int preNode, int node) {
        if (invFind(Inventory.inv_cabin_interior_body).isShow()) {
            invFind(Inventory.inv_cabin_interior_body).use();
            find(Item.cabin_exterior_body).show();
        }

        TruckStage truck = (TruckStage) StageManager.getInstance().get(TruckStage.class);
        if (looseCondition()) {
            truck.autorun = true;
            TruckStage.currentPosition = -1;
            stageTransition(TruckStage.class);
            return false;
        } else {
            return TruckStage.go(preNode, node);
        }
    }

    @Override
    protected Boolean onHit(ItemImage item, ScenarioStage.FeedBack fb){

        if (ScenarioStage.FeedBack.hit == fb) {
            // The stored node index only counts when the map was opened from the truck; from any
            // other stage it stays -1, so the ==8 checks below fail.
            int truckCurrentIndex = -1;//no node by default
            if (prevStage().equals("TruckStage")) {
                truckCurrentIndex = Progress.getInt(TruckStage.class, Progress.Type.currentNodeIndex);
            }

            if (item.is(Item.map_ref_police_click, Item.map_icon_police_click)) {
                // Police travel is gated on the station icon's known flag, not on the police
                // icon's.
                if (find(Item.map_icon_station_click).dataBool("known")) {//Station
                    if (truckCurrentIndex == 8) {
                        return onMsg("am_here");//am here
                    }
                    // Police trip: +1 from the station, -1 from the lake, -6 otherwise; the truck
                    // then drives from node 6 to node 8.
                    if (prevStage().equals("StationStage")) {
                        gasLevelUpdate(1);
                    } else if (prevStage().equals("LakeStage")) {
                        gasLevelUpdate(-1);
                    } else {
                        gasLevelUpdate(-6);
                    }
                    return truckGo(6, 8);
                } else {
                    onMsg("control_police", "dont_could_arrive");//Not passed
                }
            } else if (item.is(Item.map_ref_station_click, Item.map_icon_station_click)) {
                if (find(Item.map_icon_station_click).dataBool("known")) {//Station
                    // Station trip: arriving from the station only shows a message; -4 from the
                    // lake, +1 from node 8, -7 otherwise.
                    if (prevStage().equals("StationStage")) {
                        return onMsg("am_here");
                    }
                    if (prevStage().equals("LakeStage")) {
                        gasLevelUpdate(-4);
                    } else if (truckCurrentIndex == 8) {
                        gasLevelUpdate(1);
                    } else {
                        gasLevelUpdate(-7);
                    }
                    return truckGo(StationStage.class);
                } else {
                    onMsg("station_service", "dont_could_arrive");//Not passed
                }
            } else if (item.is(Item.map_ref_port_click, Item.map_icon_port_click)) {
                if (find(Item.map_icon_port_click).dataBool("known")) {
                    // Port trip, which leads to LakeStage: refused from the lake itself; -4 from
                    // the station, -3 from node 8, -9 otherwise.
                    if (prevStage().equals("LakeStage")) {
                        onMsg("am_here");//I am here
                        return false;
                    }
                    if (prevStage().equals("StationStage")) {
                        gasLevelUpdate(-4);
                    } else if (truckCurrentIndex == 8) {//Police department
                        gasLevelUpdate(-3);
                    } else {
                        gasLevelUpdate(-9);
                    }
                    return truckGo(LakeStage.class);
                } else {
                    onMsg("port", "dont_could_arrive");//Not passed
                }
            }
        }

        // Reached for unknown destinations, other hit zones such as the road, and non-hit
        // feedback; the travel branches return before it.
        return super.onHit(item, fb);
    }

    @Override
    public void onShow(String prevStageKey) {

        //hide all nodes, show the current one
        Group nodes = findGroup("nodes");
        Array<Actor> children = nodes.getChildren();
        int n = children.size;
        for (int i = 0; i < n; i++) {
            ItemImage node = (ItemImage) children.get(i);
            node.fadeOut();
        }
        ItemImage node = find("map_node_i"+TruckStage.currentPosition);
        if (node != null) {
            node.fadeIn();
        }

        if (SfxActor.isAmbienceOn()) {
            sfxIdle(Sfx.loop_amb_wind);
        }

        // Each marker is revealed once: the isHide check keeps the sound and message from
        // repeating on later shows.
        if (find(Item.map_icon_port_click).dataBool("known") && find(Item.map_marker_port).isHide()) {
            onSound(Sfx.strike);
            find(Item.map_marker_port).fadeIn();
            onMsg("can_return_port");
        }
        if (find(Item.map_icon_station_click).dataBool("known")) {
            if (find(Item.map_marker_station).isHide()) {
                onSound(Sfx.strike);
                find(Item.map_marker_station).fadeIn();
                onMsg("can_return_station");
            } else if (find(Item.map_marker_police).isHide()) {
                onSound(Sfx.strike);
                find(Item.map_marker_police).fadeIn();
            }
        }
        super.onShow(prevStageKey);
    }


    @Override
    public void onHide() {

        HUDStage.getInstance().sfx.fadeOut(1);

        super.onHide();
    }

    @Override
    protected Boolean isHideInvOnShow() { return true; }

    //Events
    @Override
    protected void onHitOut(InputEvent event, float x, float y) {

        // Hit areas are circles in stage coordinates: the town within 150 of (815, 353) and the
        // cabin within 80 of (1370, 132). A click at (900, 353) is 85 from the town centre and
        // counts as the town.
        if (Vector2.dst(x, y, 815f, 353f) < 150f) {//View town
            onMsg("dont_approach", "little_town", "dont_anyone_see");
        } else if (Vector2.dst(x, y, 1370f, 132f) < 80f) {//cabin

            if (prevStage().equals("CabinExteriorStage")
                || prevStage().equals("CabinInteriorStage")) {

                // Returning here skips super.onHitOut; the other branches, goBack included, still
                // run it afterwards.
                onMsg("am_here");//I am here
                return;

            } else {
                onSound(Sfx.car_door_open);
                stageTransition(CabinExteriorStage.class);
            }
        } else {
            goBack();
        }
        super.onHitOut(event, x, y);
    }

}
