/*
 * Sets up and runs an interactive hotel scene on top of HotelStage. setItems puts toggle, pick, go
 * and hit-only actors into one background group and binds two inventory items to actors with use
 * rules. Single clicks reach onHit and inventory items dropped on actors reach onUse; both answer
 * with sounds and message keys, and whatever they do not return from goes on to the superclass.
 * The scene shares state with other stages: it reads the terrace tank cap's hasBody flag and the
 * terrace valve-closed actor's visibility, and it drops body parts into ParkingStage.
 */
package com.lordalin.nobodies.stages.hotel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

public class ServiceLoundryStage extends HotelStage {

    /**
     * Corrimiento horizontal en pantallas cuadradas
     */
    @Override
    protected float getWideShift() {
        // On squared screens the scene is shifted by -80 scaled screen pixels; any other aspect
        // keeps a shift of 0.
        return Tools.isSquared() ? Tools.getScreenPixels(-80) : 0;
    }

    /**
     * Cargo los acstores
     */
    @Override
    protected void setItems() {

        // main background
        Group main = this.backgroundGroup("service_loundry");
        addActor(main);

        // duct open laundry
        ItemImage loundryOpened = itemCbkToggle(Item.service_loundry_duct_opened);
        main.addActor(loundryOpened);

        // duct open trash
        ItemImage trashOpened = itemCbkToggle(Item.service_loundry_trash_duct_opened);
        main.addActor(trashOpened);

        // vault opened body
        ItemImage vaultOpenedBody = itemCbkToggle(Item.service_loundry_vault_opened_body);
        main.addActor(vaultOpenedBody);

        // vault open
        ItemImage vaultOpened = itemCbkToggle(Item.service_loundry_vault_opened);
        main.addActor(vaultOpened);

        // exit
        ItemImage exitDoor = itemCbkGo(Item.service_loundry_door_click, HallStage.class);
        main.addActor(exitDoor);

        // fuses
        ItemImage fuses = itemCbkPick(Item.service_loundry_fuses);
        main.addActor(fuses);

        // valve handle
        ItemImage valveOpen = new ItemImage(Item.service_loundry_valve_handle_opened);
        // The opened handle is a plain actor with no callback and starts hidden, while the closed
        // handle carries the toggle callback and starts shown. The valve logic in onHit and onUse
        // reads both of them being hidden as the handle being gone.
        main.addActor(valveOpen.hide());
        ItemImage valveClose = itemCbkToggle(Item.service_loundry_valve_handle);
        main.addActor(valveClose.show());

        // valve water jet
        ItemImage valveWaterjet = new ItemImage(Item.service_loundry_valve_waterjet);
        // The water jet starts hidden and has no callback. Apart from its link to the opened
        // handle, it changes only when onUse fades it out as the handle is taken, and when restore
        // and TerraceStage set its SHOW colour.
        main.addActor(valveWaterjet.hide());

        // hit only
        main.addActor(itemCbkHit(Item.service_loundry_airduct_click));
        main.addActor(itemCbkHit(Item.service_loundry_desk_click));
        main.addActor(itemCbkHit(Item.service_loundry_desk_drawer_click));
        main.addActor(itemCbkHit(Item.service_loundry_ledge_i1_click));
        main.addActor(itemCbkHit(Item.service_loundry_ledge_i2_click));
        main.addActor(itemCbkHit(Item.service_loundry_pipe_i1_click));
        main.addActor(itemCbkHit(Item.service_loundry_pipe_i2_click));
        main.addActor(itemCbkHit(Item.service_loundry_pipe_i3_click));
        main.addActor(itemCbkHit(Item.service_loundry_pipe_i4_click));
        main.addActor(itemCbkHit(Item.service_loundry_shelf_bottom_i1_click));
        main.addActor(itemCbkHit(Item.service_loundry_shelf_bottom_i2_click));
        main.addActor(itemCbkHit(Item.service_loundry_shelf_bottom_i3_click));
        main.addActor(itemCbkHit(Item.service_loundry_shelf_mid_i2_click));
        main.addActor(itemCbkHit(Item.service_loundry_shelf_up_i1_click));
        main.addActor(itemCbkHit(Item.service_loundry_shelf_up_i2_click));
        main.addActor(itemCbkHit(Item.service_loundry_shelf_up_i3_click));
        main.addActor(itemCbkHit(Item.service_loundry_wall_dirty_click));

        // link
        valveOpen.link(valveWaterjet);

        // use rules
        ruleUseToggle(Inventory.inv_room_body, vaultOpened);
        ruleUseToggle(Inventory.inv_service_loundry_valve_handle, valveClose);
    }

    @Override
    public void onHide() {
        HUDStage.getInstance().sfx.fadeOut(1);
        super.onHide();
    }

    /**
     * Muestra HUD, carga acstores y dialogos especificos del HotelStage
     */
    @Override
    public void onShow(final String prevStageKey) {
        boolean firstTime = false;

        // ambience loop
        if (SfxActor.isAmbienceOn()) {
            sfxIdle(Sfx.loop_amb_silence);
        }
        // Incrementing the stage's hit counter by 0 reads it without changing it. A result of 0
        // means no hit has been recorded here yet, which counts as the first visit and plays the
        // suspense cue.
        if (Progress.incrby(ServiceLoundryStage.class, Progress.Type.hit, 0) == 0) {
            firstTime = true;
        }

        // suspense sfx
        if (firstTime) {
            sfxThriller();
        }
        // An extra cue plays on a first visit when TerraceStage has already marked the tank cap
        // with hasBody. Both cues play before super.onShow.
        if (find(Item.terrace_tank_cap).dataBool("hasBody") && firstTime) {
            sfxLoose();
        }

        // call
        super.onShow(prevStageKey);
    }

    /**
     * Reestablece los acstores al estado inicial
     */
    @Override
    public void restore() {

        // sin sabanas en los ductos
        sheetLaundry(false);
        sheetTrash(false);
        // The vault returns to its empty state: the body version is hidden, and the plain opened
        // vault gets back the hit that onUse turns off when the body goes in. The water jet SHOW
        // colour then goes back to opaque white, which undoes the red tint TerraceStage sets when
        // the body is put in the tank.
        find(Item.service_loundry_vault_opened_body).hide();
        find(Item.service_loundry_vault_opened).hitOn().hide();

        // water jet color
        find(Item.service_loundry_valve_waterjet).SHOW = new Color(1, 1, 1, 1);

        // finish
        super.restore();
    }

    /**
     * Defino que hacer cuando el jugador presiona UN SOLO click sobre un acstor
     *
     * @param item el acstor presionado
     */
    @Override
    protected Boolean onHit(final ItemImage item, final FeedBack fb) {

        // TOGGLE:
        if (FeedBack.toggle == fb) {
            // For the ducts and the vault the sound follows the current visibility, so a shown
            // duct plays the close sound and a hidden one the open sound. Toggle handling then
            // continues into super.onHit.
            if (item.is(Item.service_loundry_duct_opened, Item.service_loundry_trash_duct_opened)) {
                onSound((item.isShow() ? Sfx.door_cabinet_close : Sfx.door_cabinet_open));
            } else if (item.is(Item.service_loundry_vault_opened, Item.service_loundry_vault_opened_body)) {
                onSound((item.isShow() ? Sfx.folding_close : Sfx.folding_open));
            }
            if (item.is(Item.service_loundry_valve_handle)) {
                // When the closed and the opened handle are both hidden, the handle has been
                // taken, so the toggle only shows a message and returns before super.onHit.
                if (item.isHide() && find(Item.service_loundry_valve_handle_opened).isHide()) {
                    return onMsg("dont_handle");
                } else {
                    onSound(Sfx.screw);
                    // With the closed handle shown, the water starts and the opened handle fades
                    // in; otherwise the water stops and the opened handle fades out. Opening while
                    // the terrace tank holds the body unlocks the PLUMBER achievement.
                    if (item.isShow()) {
                        onSound(Sfx.water_start);
                        find(Item.service_loundry_valve_handle_opened).fadeIn();
                        onMsg("opens", "leaves_water");
                        if (this.find(Item.terrace_tank_cap).dataBool("hasBody")) { // achievement
                            ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.PLUMBER);
                        }
                    } else {
                        onSound(Sfx.water_end);
                        onMsg("closed");
                        find(Item.service_loundry_valve_handle_opened).fadeOut();
                    }
                }
            }
        }

        // HIT:
        if (FeedBack.hit == fb) {
            // Each hit-only actor returns right after its message, so these hits never reach
            // super.onHit.
            if (item.is(Item.service_loundry_airduct_click)) {
                return onMsg("product_ventilation");
            }
            if (item.is(Item.service_loundry_desk_click)) {
                onSound(Sfx.box_check_i3, Sfx.box_check_i7);
                return onMsg("soap_liquid", "wax_floors", "polishes_metals", "nothing_interesting");
            }
            if (item.is(Item.service_loundry_desk_drawer_click)) {
                onSound(Sfx.drawer_open, Sfx.textile_i3);
                return onMsg("drawer_rags", "nothing");
            }
            if (item.is(Item.service_loundry_ledge_i1_click)) {
                onSound(Sfx.box_check_i3);
                return onMsg("fat_bearings", "extra_water", "gs", "dont_need_1");
            }
            if (item.is(Item.service_loundry_ledge_i2_click)) {
                onSound(Sfx.box_check_i5, Sfx.box_check_i7);
                return onMsg("bag_bearings", "appear_greased", "dont_important");
            }
            // The four pipe actors share one answer, as do the three bottom-shelf and the three
            // top-shelf actors.
            if (item.is(Item.service_loundry_pipe_i1_click, Item.service_loundry_pipe_i2_click, Item.service_loundry_pipe_i3_click, Item.service_loundry_pipe_i4_click)) {
                return onMsg("pipe_water", "comes_terrace", "distributes_all_building", "since_terrace");
            }
            if (item.is(Item.service_loundry_shelf_bottom_i1_click, Item.service_loundry_shelf_bottom_i2_click, Item.service_loundry_shelf_bottom_i3_click)) {
                onSound(Sfx.box_check_i5, Sfx.box_check_i7, Sfx.box_check_i1);
                return onMsg("boxes_filled_soaps", "shampoo_rinse", "prefer_play");
            }
            if (item.is(Item.service_loundry_shelf_mid_i1_click, Item.service_loundry_shelf_mid_i2_click)) {
                onSound(Sfx.box_check_i6, Sfx.box_check_i4);
                return onMsg("boxes_parts", "plugs_knobs", "prefer_play");
            }
            if (item.is(Item.service_loundry_shelf_up_i1_click, Item.service_loundry_shelf_up_i2_click, Item.service_loundry_shelf_up_i3_click)) {
                onSound(Sfx.box_check_i4, Sfx.box_check_i1);
                return onMsg("are_ceramics", "measure", "dont_need_1");
            }
            if (item.is(Item.service_loundry_wall_dirty_click)) {
                onSound(Sfx.sniffing);
                return onMsg("smells_here", "bags_product_law", "they_fall_compactor");
            }
        }

        // Toggles that were not returned from above, hits on unlisted actors and any other
        // feedback kind go to the base handler.
        return super.onHit(item, fb);
    }

    /**
     * Defino que hacer cuando el jugador atacha un item a un acstor de la historia
     *
     * @param selected el acstor atachado (item del inventario y SELECCIONADO)
     * @param item     el acstor destino
     */
    @Override
    protected Boolean onUse(final ItemImage selected, final ItemImage item) {
        // * HOTEL
        // ductos o boveda cerrados
        if (item.is(Item.service_loundry_duct_opened, Item.service_loundry_trash_duct_opened, Item.service_loundry_vault_opened) && item.isHide()) {
            // Any inventory item used on a closed laundry duct, trash duct or vault gets only this
            // message, because this rule is checked before all the others. The next rule lets the
            // clip take the valve handle only while one of its two actors is visible.
            return onMsg("should_open");
        }
        // valve handle
        else if (selected.is(Inventory.inv_cctvbox_clip) && item.is(Item.service_loundry_valve_handle) && (item.isShow() || find(Item.service_loundry_valve_handle_opened).isShow())) {

            // animacion de la manija
            onSound(Sfx.tool_rachet);
            // Whichever handle actor is visible is animated into the inventory. The water jet then
            // fades out, the handle is stored, the clip is given back through restore and the
            // get_handle note is marked done.
            if (item.isShow()) {
                invPickAnimation(item);
            } else {
                invPickAnimation(find(Item.service_loundry_valve_handle_opened));
            }
            find(Item.service_loundry_valve_waterjet).fadeOut();

            // persist
            invPick(Inventory.inv_service_loundry_valve_handle);

            // remove
            selected.restore();

            // nota
            NotebookStage.setNoteDone(NotebookStage.Note.get_handle);

            // dialogo
            return onMsg("could_handle");

        }// *
        // SABANAS DE LOUNDRY
        else if (selected.is(Inventory.inv_hall_loundry_sheets)) {
            // ok
            if (item.is(Item.service_loundry_duct_opened)) {
                // Clean sheets are never used up: on either opened duct they only produce
                // messages, and on any other target they fall through to super.onUse.
                return onMsg("are_clean", "prefer_another_side");
            }// error
            else if (item.is(Item.service_loundry_trash_duct_opened)) {
                return onMsg("dont_you_throw", "could_replace_stained");
            }
        }// SABANAS MANCHADAS DE LA HABITACION
        else if (selected.is(Inventory.inv_room_sheets_blood)) {
            // ok
            if (item.is(Item.service_loundry_duct_opened)) {
                // Bloody sheets are used up in either duct. The matching sheet helper records
                // which duct received them, and restore clears both.
                onMsg("laundry_1");
                sheetLaundry(true);
                onSound(Sfx.duct_stuff);
                sfxLoose();
                selected.use();
                return true;
            } else if (item.is(Item.service_loundry_trash_duct_opened)) {
                onMsg("direct_compactor");
                sheetTrash(true);
                onSound(Sfx.duct_stuff);
                // In the trash duct the extra cue plays only while the terrace valve-closed actor
                // is hidden.
                if (find(Item.terrace_valve_close).isHide()) {
                    sfxLoose();
                }
                selected.use();
                return true;
            }
        }// * LAVANDERIA
        // BODY DE LA HABITACION
        else if (selected.is(Inventory.inv_room_body)) {
            // ok
            if (item.is(Item.service_loundry_duct_opened)) {
                // sfx y use
                onSound(Sfx.duct_stuff);
                // Sending the body down the laundry duct uses it up, drops the legs into
                // ParkingStage and switches to that stage at once.
                selected.use();
                // mover pedazos a parking
                StageManager sm = StageManager.getInstance();
                ParkingStage parking = (ParkingStage) sm.get(ParkingStage.class);
                parking.dropBody(Item.parking_laundry_legs);
                // transicion al parking
                sm.changeToStage(ParkingStage.class);
                sfxLoose();
                return true;
            } else if (item.is(Item.service_loundry_trash_duct_opened)) {
                // valvula de la terraza abierta
                if (find(Item.terrace_valve_close).isHide()) {
                    // The trash duct outcome depends on the terrace valve. With its closed actor
                    // hidden, the hand is dropped into ParkingStage and the stage changes. With it
                    // shown, the body is still used up, but the parking hand is only made visible
                    // and the player stays in this scene.
                    onSound(Sfx.duct_stuff);
                    selected.use();
                    // mover pedazos a parking
                    StageManager sm = StageManager.getInstance();
                    ParkingStage parking = (ParkingStage) sm.get(ParkingStage.class);
                    parking.dropBody(Item.parking_trash_hand);
                    // transicion al parking
                    sm.changeToStage(ParkingStage.class);
                    sfxLoose();
                    return true;
                }// valvula de la terraza cerrada
                else {
                    onMsg("best_so");
                    onSound(Sfx.duct_stuff);
                    selected.use();
                    find(Item.parking_trash_hand).show();
                    if (!find(Item.terrace_valve_close).isShow()) sfxLoose();
                    return true;
                }
            } else if (item.is(Item.service_loundry_vault_opened)) {
                // In the vault the body is used up and the body version of the vault appears,
                // while the plain vault loses its hit and fades out.
                onSound(Sfx.body_fall);
                sfxLoose();
                selected.use();
                find(Item.service_loundry_vault_opened_body).show();
                item.hitOff().fadeOut();
                return true;
            }
        }// * VALVE HANDLE
        else if (selected.is(Inventory.inv_service_loundry_valve_handle) && item.is(Item.service_loundry_valve_handle)) {
            // The stored handle on the valve gives a sound and a message and, unlike the other
            // rules, then continues into super.onUse.
            onSound(Sfx.tool_rachet);
            onMsg("all_order");
        }

        // default
        return super.onUse(selected, item);
    }

}
