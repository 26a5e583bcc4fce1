/*
 * Sets up and runs the terrace scene. setItems places exit, hit-only, toggle and go actors, ties
 * the tank cap to a floor cap, and binds the stored valve handle and the bed bars to actors. onHit
 * makes most interactions depend on the bed bars standing and runs the valve and tank-cap toggles,
 * while onUse handles inventory items on the tank, the roof edge and the valve. Putting the body
 * in the tank sets the tank cap's hasBody flag and tints the laundry water jet, which
 * ServiceLoundryStage reads; restore clears the flag.
 */
package com.lordalin.nobodies.stages.hotel;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

public class TerraceStage extends HotelStage {

    /**
     * Corrimiento horizontal en pantallas cuadradas
     */
    @Override
    protected float getWideShift() {
        // On squared screens the scene is shifted by 50 scaled pixels, the opposite direction to
        // the laundry scene; other screens use 0.
        return Tools.isSquared() ? Tools.getScreenPixels(50) : 0;
    }

    /**
     * Cargo los acstores
     */
    @Override
    protected void setItems() {

        // main background
        Group main = this.backgroundGroup("terrace");
        addActor(main);

        // exit alley
        main.addActor(itemCbkGo(Item.terrace_alley_i1_click, AlleyStage.class));
        // Three separate actors lead to AlleyStage, and onUse treats all three alike when the body
        // is dropped on them.
        main.addActor(itemCbkGo(Item.terrace_alley_i2_click, AlleyStage.class));
        main.addActor(itemCbkGo(Item.terrace_alley_i3_click, AlleyStage.class));

        // hit only
        main.addActor(itemCbkHit(Item.terrace_pipe_i1_click));
        main.addActor(itemCbkHit(Item.terrace_pipe_i2_click));
        main.addActor(itemCbkHit(Item.terrace_pipe_i3_click));
        main.addActor(itemCbkHit(Item.terrace_pipe_i4_click));
        main.addActor(itemCbkHit(Item.terrace_pipe_i5_click));
        main.addActor(itemCbkHit(Item.terrace_pipe_i6_click));
        main.addActor(itemCbkHit(Item.terrace_pipe_i7_click));
        main.addActor(itemCbkHit(Item.terrace_sky_i1_click));
        main.addActor(itemCbkHit(Item.terrace_sky_i2_click));

        // big tank
        ItemImage tankLeft = itemCbkHit(Item.terrace_tank_left_click);
        main.addActor(tankLeft);

        // ventana
        main.addActor(itemCbkHit(Item.terrace_window_click));

        // floor cap
        ItemImage capFloor = itemCbkHit(Item.terrace_floor_cap);
        // The floor cap starts hidden and the tank cap shown; linkInverse ties the two together
        // further down.
        main.addActor(capFloor.hide());

        // tank cap
        ItemImage tankCap = itemCbkToggle(Item.terrace_tank_cap);
        main.addActor(tankCap.show());

        // valve open
        ItemImage valveClose = new ItemImage(Item.terrace_valve_close);
        // The valve-closed actor has no callback and starts hidden. The valve-open actor carries
        // the toggle, and onHit fades the closed actor in and out to show the valve state.
        main.addActor(valveClose.hide());
        ItemImage valveOpen = itemCbkToggle(Item.terrace_valve_open);
        main.addActor(valveOpen);

        // barrotade bed
        ItemImage bedBars = itemCbkHit(Item.terrace_bed_bars);
        main.addActor(bedBars);

        // cctv box
        ItemImage cctvBox = itemCbkGo(Item.terrace_cctv_box, CCTVBoxStage.class);
        main.addActor(cctvBox);

        // door
        ItemImage door = itemCbkGo(Item.terrace_door_click, HallStage.class);
        main.addActor(door);

        // links
        tankCap.linkInverse(capFloor);

        // use rules
        ruleUseToggle(Inventory.inv_service_loundry_valve_handle, valveOpen);
        ruleUseToggle(Inventory.inv_room_bed_bars, bedBars);

    }

    /**
     * Muestra HUD, carga acstores y dialogos especificos del HotelStage
     */
    @Override
    public void onShow(final String prevStageKey) {

        // ambience sound
        if (SfxActor.isAmbienceOn()) {
            sfxSuperbirds();
        }

        // call
        super.onShow(prevStageKey);
    }

    @Override
    public void onHide() {
        HUDStage.getInstance().sfx.fadeOut(1);
        super.onHide();
    }

    /**
     * Reestablece los acstores al estado inicial
     */
    @Override
    public void restore() {
        // Only the hasBody flag is reset here; the water jet tint that goes with it is reset in
        // ServiceLoundryStage.restore.
        find(Item.terrace_tank_cap).data("hasBody", false);
        super.restore();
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
        // BODY DE LA HABITACION
        if (selected.is(Inventory.inv_room_body)) {
            // A body on the tank cap needs the cap removed first, so while the cap is shown only a
            // message appears. Once the cap is hidden, the body is used up, the laundry water jet
            // SHOW colour becomes dark red at 0.75 alpha, and hasBody is set; the laundry scene
            // then plays extra cues and awards PLUMBER when its valve opens.
            if (item.is(Item.terrace_tank_cap)) {
                if (item.isShow()) {
                    return onMsg("should_uncover");
                } else {
                    // sonido
                    onSound(Sfx.liquid_splash);
                    sfxLoose();
                    onMsg("dont_drink_tap");
                    // use
                    selected.use();
                    // marco el envenamiento
                    find(Item.service_loundry_valve_waterjet).SHOW = new Color(0.75f, 0, 0, 0.75f);
                    // flag del cuerpo en el tanque
                    item.data("hasBody", true);
                    return true;
                }

            }// alley jump
            else if (item.is(Item.terrace_alley_i1_click, Item.terrace_alley_i2_click, Item.terrace_alley_i3_click)) {
                // mover pedazos a alley
                StageManager sm = StageManager.getInstance();
                // The body dropped on any alley actor is handed to AlleyStage and the stage
                // switches there, with no use call in this scene.
                AlleyStage alley = (AlleyStage) sm.get(AlleyStage.class);
                alley.dropBody();
                // transicion al alley
                sm.changeToStage(AlleyStage.class);
                return true;
            }
        }// * BARROTADE BED
        else if (selected.is(Inventory.inv_room_bed_bars) && item.is(Item.terrace_bed_bars)) {
            // Bed bars used on their spot give a sound and then fall through to super.onUse.
            onSound(Sfx.metal_shelf_i1);
        }// * VALVE OPEN
        else if (item.is(Item.terrace_valve_open)) {
            // handle
            if (selected.is(Inventory.inv_service_loundry_valve_handle)) {
                // On the valve, the stored handle only plays a sound before super.onUse. The clip
                // acts as a toggle unless both valve actors are hidden, and any other item is told
                // that a handle is needed.
                onSound(Sfx.tool_rachet);
            }// clip
            else if (selected.is(Inventory.inv_cctvbox_clip)) {
                if (item.isHide() && this.find(Item.terrace_valve_close).isHide()) {
                    return onMsg("dont_all_right", "need_handle");
                }
                return onHit(item, FeedBack.toggle);
            }// necesito handle
            else {
                return onMsg("need_handle");
            }
        }

        // default
        return super.onUse(selected, item);
    }

    @Override
    protected Boolean onHit(final ItemImage item, final FeedBack fb) {

        // HIT:
        if (FeedBack.hit == fb) {
            // Standing bed bars go back into the inventory only when readyToGo allows it;
            // otherwise the hit only gives messages.
            if (item.is(Item.terrace_bed_bars) && item.isShow()) {
                // listo para irse
                if (readyToGo()) {
                    // sonido
                    onSound(Sfx.metal_shelf_i1);
                    // animation
                    invPickAnimation(item);
                    // inventory
                    invPick(Inventory.inv_room_bed_bars);
                    // dialogo
                    return onMsg("could_place");
                }// sino solo dialogo
                else {
                    return onMsg("works_stairs", "now_access_above", "later_end_up", "could_place");
                }
            }

            // The name prefix matches all seven pipe actors with one check.
            if (item.getName().startsWith("terrace_pipe_i")) {
                onSound(Sfx.metal_shelf_i1, Sfx.metal_shelf_i2);
                return onMsg("lead_all_hotel", "pipe_until_basement");
            }

            if (item.is(Item.terrace_sky_i1_click, Item.terrace_sky_i2_click)) {
                return onMsg("beautiful_heaven", "like_grey");
            }

            if (item.is(Item.terrace_tank_left_click)) {
                return onMsg("tank_hotel");
            }

            // ventana
            if (item.is(Item.terrace_window_click)) {
                onSound(Sfx.glass_touch);
                // The window answer changes once the hall's laundry-door-opened actor is shown.
                if (find(Item.hall_service_loundry_door_opened).isShow()) {
                    return onMsg("since_fourth_maintenance");
                } else {
                    return onMsg("see_deposit", "there_are_cleaning_trunk", "nothing_interesting");
                }
            }

            // quiere romperse una pierna?
            if (item.is(Item.terrace_bed_bars) && item.isHide()) {
                return onMsg("is_treparme");
            }

            // capcover
            if (item.is(Item.terrace_floor_cap) && item.isShow()) {
                // A hit on the shown floor cap is passed on as a toggle of the tank cap. If the
                // bed bars are hidden, that recursive call reaches the check below and returns the
                // need-stairs message for the tank cap.
                return onHit(find(Item.terrace_tank_cap), FeedBack.toggle);
            }

        }

        // si el barrotade esta caido
        if (find(Item.terrace_bed_bars).isHide()) {
            // no puede accer a la capa
            if (item.is(Item.terrace_floor_cap) && item.isShow()) {
                // With the bed bars down, the floor cap, the valve and the tank cap are out of
                // reach, and these returns come before the CCTV and toggle logic.
                return onMsg("need_cover");
            } else if (item.is(Item.terrace_valve_open, Item.terrace_tank_cap)) {
                return onMsg("dont_access_high", "need_stairs");
            }
        }

        // CCTV abrir
        if (FeedBack.go == fb && item.is(Item.terrace_cctv_box) && item.isHide()) {
            // Opening the closed CCTV box before its clip has been picked fades the box in, shows
            // a message, sets ScenarioStage.msgHit to 1 and returns false without calling
            // super.onHit. Once the clip has been picked, the go falls through to the base
            // handler.
            onSound(Sfx.door_cabinet_open);
            // clip sin recoger
            if (!find(Item.cctvbox_clip).wasPicked()) {
                // animation
                item.fadeIn();
                // dialog
                onMsg("cctv_reserved_authorized");
                // fix resume
                ScenarioStage.msgHit = 1;
                // break here
                return false;
            }
        }

        //TOGGLE
        if (FeedBack.toggle == fb) {
            if (item.is(Item.terrace_tank_cap)) {
                // The tank cap sound follows its current visibility: shown plays the close sound,
                // hidden plays the box sound.
                onSound((item.isShow() ? Sfx.door_cabinet_close : Sfx.box_check_i5));
            }// valve open y close
            else if (item.is(Item.terrace_valve_open)) {
                // When both valve actors are hidden, the handle has been taken, so the valve
                // cannot turn.
                if (find(Item.terrace_valve_open).isHide() && find(Item.terrace_valve_close).isHide()) {
                    return onMsg("valve_can_move", "must_handle_closed");
                }
                // == PICK OK ==
                else if (item.isShow()) {
                    // okei
                    if (readyToGo()) {
                        // sonido
                        onSound(Sfx.tool_rachet);
                        // animation
                        invPickAnimation(item);
                        // inventory
                        invPick(Inventory.inv_service_loundry_valve_handle);
                        // dialogo
                        return onMsg("leave_dont_water");
                    }// sino cierra la valvula
                    else {
                        // With the valve shown open, readyToGo decides the result. If it allows,
                        // the handle is animated into the inventory; if not, the valve closes
                        // here, its closed actor fades in and the close_water note is marked done.
                        onSound(Sfx.screw);
                        onMsg("key_closed", "closing_remains_water");
                        find(Item.terrace_valve_close).fadeIn();
                        NotebookStage.setNoteDone(NotebookStage.Note.close_water);
                    }
                } else {
                    // The first check ruled out both actors being hidden, so here the closed actor
                    // is shown, and the toggle reopens the valve by fading it out.
                    onSound(Sfx.screw);
                    onMsg("key_open");
                    find(Item.terrace_valve_close).fadeOut();
                }
            }
        }

        // call
        return super.onHit(item, fb);
    }

}
