/*
 * Base stage for the snow scenario, holding the name tables for its items, inventory slots,
 * graphics and sounds, plus the rules shared by its sub-stages. The constructor builds the snow
 * inventory panel in the HUD once and starts a one-second poll that slides in the exit when
 * canExit() holds. Leaving through the HUD exit either scores the run in finishScenario
 * (balanceFinishCheck and getAchRunnable, then backToCity) or hands control to the TruckStage. The
 * static waitForPolice flag is shared by every instance and links policeShow(float) with onShow.
 * The Progress reset value ties finishScenario, setStages and the constructor together:
 * finishScenario sets it to 1, the constructor wipes saved data while it is 1, and setStages moves
 * it to 2.
 */
package com.lordalin.nobodies.stages.snow;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.stages.hospital.HospitalStage;
import com.lordalin.nobodies.stages.hotel.HotelStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

public class SnowStage extends ScenarioStage
{
    /**
     * Static, so one value is seen by every snow stage instance; policeShow(float) sets it true
     * until its delay elapses, and while it is true onShow skips spotlight().
     */
    protected static Boolean waitForPolice = false;

    /**
     * Slots of the snow inventory panel; the constructor builds the panel from all values, a reset
     * wipes their saved data, and getAchRunnable scans them all.
     */
    public enum Inventory
    {
        inv_cabin_exterior_locker_shovel,
        inv_cabin_exterior_locker_pick,
        inv_cabin_exterior_shells,
        inv_cabin_exterior_wood,
        inv_cabin_interior_map,
        inv_cabin_interior_sniper,
        inv_cabin_interior_machete,
        inv_lake_anchor,
        inv_station_can,
        inv_station_wood_tarp,
        inv_truck_gbox_wallet,
        inv_truck_keys_sunshade,
        inv_truck_gbox_lighter,
        inv_cabin_interior_body
    }
    /**
     * Scene item names looked up with find(); a reset wipes the saved data of every value.
     */
    public enum Item
    {
        cabin_exterior_body,
        cabin_exterior_burned_braces_1i,
        cabin_exterior_burned_braces_2i,
        cabin_exterior_burned_braces_3i,
        cabin_exterior_burned_braces_4i,
        cabin_exterior_burned_braces_5i,
        cabin_exterior_burned_braces_6i,
        cabin_exterior_burned_braces_7i,
        cabin_exterior_burned_braces_8i,
        cabin_exterior_burned_braces_9i,
        cabin_exterior_burned_braces_10i,
        cabin_exterior_build_right,
        cabin_exterior_burned_right,
        cabin_exterior_chimney_smoke,
        cabin_exterior_smoke_left,
        cabin_exterior_smoke_right,
        cabin_exterior_hole,
        cabin_exterior_locker_closed,
        cabin_exterior_locker_padlock,
        cabin_exterior_locker_pick,
        cabin_exterior_locker_shovel,
        cabin_exterior_mound,
        cabin_exterior_shells,
        cabin_exterior_tarp,
        cabin_exterior_wood,
        cabin_exterior_truck_click,
        cabin_exterior_build_left_click,
        cabin_exterior_build_right_click,
        cabin_exterior_chimney_click,
        cabin_exterior_forest_click,
        cabin_exterior_window_click,
        cabin_interior_body,
        cabin_interior_fire,
        cabin_interior_flame_i1,
        cabin_interior_flame_i2,
        cabin_interior_bones,
        cabin_interior_machete,
        cabin_interior_map,
        cabin_interior_sniper,
        cabin_interior_wood,
        cabin_interior_bear_i1_click,
        cabin_interior_bear_i2_click,
        cabin_interior_bear_i3_click,
        cabin_interior_bear_i4_click,
        cabin_interior_bed_i1_click,
        cabin_interior_bed_i2_click,
        cabin_interior_bed_i3_click,
        cabin_interior_beer_i1_click,
        cabin_interior_beer_i2_click,
        cabin_interior_beer_i3_click,
        cabin_interior_bottles_i1_click,
        cabin_interior_bottles_i2_click,
        cabin_interior_chair_i1_click,
        cabin_interior_chair_i2_click,
        cabin_interior_chest_click,
        cabin_interior_drawer_click,
        cabin_interior_exit_i1_click,
        cabin_interior_exit_i2_click,
        cabin_interior_exit_i3_click,
        cabin_interior_furniture_left_click,
        cabin_interior_furniture_right_click,
        cabin_interior_lastfood_click,
        cabin_interior_machete_click,
        cabin_interior_moose_click,
        cabin_interior_sofa_i1_click,
        cabin_interior_sofa_i2_click,
        cabin_interior_window_broken_click,
        cabin_interior_window_i1_click,
        cabin_interior_window_i2_click,
        lake_body,
        lake_hole,
        lake_spliting,
        lake_anchor,
        lake_exit_click,
        lake_forest_i1_click,
        lake_forest_i2_click,
        lake_forest_i3_click,
        lake_forest_i4_click,
        lake_ship_cabin_click,
        lake_ship_top_click,
        lake_shiphole_click,
        lake_sign_click,
        lake_sky_i1_click,
        lake_sky_i2_click,
        lake_sky_i3_click,
        lake_sky_i4_click,
        lake_sky_i5_click,
        lake_sky_mountain_click,
        lake_snow_i1_click,
        lake_snow_i2_click,
        lake_snow_i3_click,
        routes_base_bkg_left,
        routes_base_bkg_right,
        routes_base_clouds_left,
        routes_ditch,
        routes_fence,
        routes_horizon_i1,
        routes_horizon_i2,
        routes_line_left_i1,
        routes_line_left_i2,
        routes_line_right_i1,
        routes_line_right_i2,
        routes_line_right_i3,
        routes_police,
        routes_police_dead,
        routes_police_loose,
        routes_police_absent,
        routes_road_exit,
        routes_sign_center,
        routes_sign_left,
        routes_snow,
        routes_tree_i1,
        routes_tree_i2,
        routes_tree_i3,
        station_can,
        station_truck_body,
        station_truck_tarp,
        station_wood_tarp,
        station_board_click,
        station_door_click,
        station_road_left_click,
        station_road_right_click,
        station_sky_click,
        station_supplier_left_click,
        station_supplier_right_click,
        station_tank_click,
        station_truck_click,
        station_window_click,
        station_wires_left_click,
        station_wires_right_click,
        truck_x0y0,
        truck_x1y0,
        truck_x2y0,
        truck_x3y0,
        truck_x0y1,
        truck_x1y1,
        truck_x2y1,
        truck_x3y1,
        truck_gbox_lighter,
        truck_gbox_wallet,
        truck_gbox,
        truck_keys_plugged,
        truck_keys_sunshade,
        truck_radio_on,
        truck_gas_l1,
        truck_gas_l2,
        truck_gas_l3,
        truck_gas_l4,
        truck_sunshade_left_close,
        truck_sunshade_left_open,
        truck_sunshade_right_close,
        truck_sunshade_right_open,
        truck_gas_click,
        truck_exit_left_click,
        truck_exit_right_click,
        truck_roads_w2e1_click,
        truck_roads_w2e2_click,
        truck_roads_w3e1_click,
        truck_roads_w3e2_click,
        truck_roads_w3e3_click,
        truck_routes_w2e1_click,
        truck_routes_w2e2_click,
        truck_routes_w3e1_click,
        truck_routes_w3e2_click,
        truck_routes_w3e3_click,
        roads_w2_left,
        roads_w2_right,
        roads_w3_left,
        roads_w3_right,
        map_marker_police,
        map_marker_port,
        map_marker_station,
        map_node_i1,
        map_node_i2,
        map_node_i3,
        map_node_i4,
        map_node_i5,
        map_node_i6,
        map_node_i8,
        map_node_i9,
        map_node_i10,
        map_node_i11,
        map_node_i12,
        map_node_i13,
        map_icon_police_click,
        map_icon_port_click,
        map_icon_station_click,
        map_ref_police_click,
        map_ref_port_click,
        map_ref_station_click,
        map_road_port_click
    }
    /**
     * Graphic names loaded by loadAssets under the "snow/" prefix.
     */
    public enum Gfx
    {
        snow_inventory,
        snow_inventory_slot,
        map_background_1,
        map_background_2,
        map_elements,
        truck_elements,
        routes_base,
        routes_elements,
        roads_w2, roads_w3,
        lake_aurora_0_background_1, lake_aurora_0_background_2,
        lake_aurora_1_background_1, lake_aurora_1_background_2,
        lake_background_1, lake_background_2, lake_elements,
        station_background_1, station_background_2, station_elements,
        cabin_exterior_burned_1, cabin_exterior_background_1, cabin_exterior_background_2, cabin_exterior_elements,
        cabin_interior_background_1, cabin_interior_background_2, cabin_interior_elements
    }
    /**
     * Sound names loaded by loadAssets and fetched with getSfx or played with onSound.
     */
    public enum Sfx
    {
        briefcase_close,briefcase_open,
        loop_amb_general_i5, loop_amb_general_i3, loop_amb_wind, loop_amb_cargolift_i1,
        loop_thriller_i1, loop_thriller_i2, loop_amb_exterior_fire, stream_police_radio_i2, loop_heart_beat,
        breathing_i1, breathing_i2, police_siren_i2, jacket_move_i1, jacket_move_i2, footsteps_snow,
        car_move, loop_car_idle, car_start, car_door_close, car_door_open,
        tarp, door_wooden_open, metal_slide_i1,
        shells, wood, knife_i1, knife_i2, paper_flip_i1, paper_flip_i2, weapon_load,
        cell_lock, metal_deep, door_lock_i2, keys, metal_shelf_i2, textile_i2,
        textile_i3, metal_lock_i2, furniture_door_i1, furniture_door_i2, metal_shelf_i1,
        digging_i1, digging_i2, door_tiny_open, door_tiny_close, sniper_fire, loop_fire, body_fall_i3,
        loop_wind_i1, stream_loop_wind_i2, stream_loop_wind_i3, fuel_full, fluyd_drop,
        lighter_open_light, fire_ignite, can_beer, dishware,
        drawer_close, drawer_open, folding_open, folding_close,
        switch_on, switch_off, glass_touch, glass_tap, liquid_splash,
        music_voyeur, loop_ohwell, strike
    }
    public SnowStage()
    {
        // Only a construction that finds no inventory group yet runs the HUD setup; later
        // constructions (setStages builds six stages in a row) find the panel present and skip it,
        // so the panel and the poll are not built twice.
        if(invItems() == null)
        {
            // Reaching the snow scenario marks the take_fly notebook note as done.
            NotebookStage.setNoteDone(NotebookStage.Note.take_fly);

            // set snow inventory
            final HUDStage hud = HUDStage.getInstance();
            // preSetItems and the later posSetItems bracket the panel build and the optional
            // reset, so both happen between those two HUD calls.
            hud.preSetItems();
            // The HUD middle area is cleared first so the panel of a previous scenario does not
            // stay beside the snow one.
            com.badlogic.gdx.scenes.scene2d.Group grp = invPanel(Inventory.values());
            hud.clearMiddle().addActor(grp);
            // The notebook is added to the snow inventory as an extra item; onHit sends its hits
            // to changeToNotebook.
            ItemImage notebook = itemCbkHit(HUD.inv_notebook, FeedBack.inv);
            notebook.show();
            Group invItems = invItems();
            invItems.addActor(notebook);
            // On squared screens the panel is shrunk to 90% around its centre.
            if(Tools.isSquared())
            {
                invItems.setOrigin(Align.center);
                invItems.setScale(0.9f);
            }

            // balance reset
            if(Progress.getInt(SnowStage.class, Progress.Type.reset) == 1)
            {
                // Clears the saved state of every scene item and inventory slot, so the replay
                // starts from the initial layout.
                ItemImage.dataRemove(Item.values());
                ItemImage.dataRemove(Inventory.values());
                // Charges CityStage.retryAmount against the balance as a mission restart; for
                // example a retryAmount of 200 adds -200.
                NotebookStage.balanceAdd(SnowStage.class, -CityStage.retryAmount, "balance_mission", "balance_mission_restart");
                reset(SnowStage.class);
                // Persists the wiped data and the charge at once, rather than waiting for a later
                // flush.
                Pref.flush();
            }
            hud.posSetItems();
            invCaseReset();
            // In debug mode every inventory slot is filled so all items can be tried without
            // collecting them.
            if(ScenarioStage.debug)
            {
                for(Enum<?> inv: Inventory.values())
                    invPick(inv);
            }
            Runnable update = new Runnable()
            {
                @Override
                public void run()
                {
                    // The exit slides in only when one of the canExit items is visible and the
                    // scenario is not blocked (finishScenario and policeShow set block).
                    if(canExit() && !ScenarioStage.block)
                        slideInExit();
                }
            };
            // The HUD root's actions are cleared before the new loop is added, so no older
            // repeating action keeps running alongside this one-second poll.
            hud.getRoot().clearActions();
            hud.addAction(Actions.forever(Actions.sequence
            (
                Actions.run(update),
                Actions.delay(1f)
            )));
        }
    }
    protected boolean canExit()
    {
        // True when any of four scene items is shown; the first three are also the first three
        // loss causes checked in looseCondition.
        return find(Item.cabin_exterior_mound).isShow() ||
               find(Item.cabin_exterior_burned_right).isShow() ||
               find(Item.cabin_interior_bones).isShow() ||
               find(Item.lake_body).isShow();
    }
    /**
     * Delayed police ending: blocks input, hides the exit and lays a red overlay over the HUD that
     * darkens from alpha 0 to 0.6 over 25 seconds. The overlay ignores touches until delay seconds
     * have passed; then the siren plays, waitForPolice is cleared and the overlay becomes
     * clickable. A click then fades out the radio, the overlay and the HUD sound, and restores the
     * scenario. After an interstitial it returns to CabinExteriorStage only if
     * checkBalanceStatus() passes, and always fades out from black.
     */
    protected void policeShow(float delay)
    {
        block = waitForPolice = true;
        slideOutExit();
        // Colour alpha starts at 0, so the overlay is invisible until the alpha action below
        // raises it.
        final OverlayerActor overlayer = new OverlayerActor(0, 0, getWidth(), getHeight(), new Color(0.6f, 0, 0, 0));
        ClickListener onClick = new ClickListener()
        {
            public void clicked(InputEvent event, float x, float y)
            {
                if (waitForPolice)
                    onSound(HotelStage.Sfx.jacket_move_i1, HotelStage.Sfx.jacket_move_i2);
                else
                {
                    // Touch is turned off at once so a second click during the one-second fade
                    // cannot start the restore twice.
                    overlayer.setTouchable(Touchable.disabled);
                    getSfx(Sfx.stream_police_radio_i2).addAction(Actions.fadeOut(1));
                    overlayer.addAction(Actions.sequence(Actions.fadeOut(1), Actions.removeActor()));
                    HUDStage.getInstance().sfx.fadeOut(0);
                    // The interstitial and stage change run as the action passed to restore, so
                    // they follow the restore step.
                    restore(SnowStage.class, Actions.run(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ScreenManager.getHandler().showInterstitial(new Runnable()
                            {
                                @Override
                                public void run()
                                {
                                    if(NotebookStage.checkBalanceStatus())
                                        StageManager.getInstance().changeToStage(CabinExteriorStage.class);
                                    blackFadeOut();
                                }
                            });
                        }
                    }));
                }
            }
        };
        overlayer.addListener(onClick);
        // Disabled until the delayed runnable enables it, so early clicks do nothing.
        overlayer.setTouchable(Touchable.disabled);
        HUDStage.getInstance().addActor(overlayer);
        overlayer.addAction(Actions.alpha(0.6f, 25));
        overlayer.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable()
        {
            @Override
            public void run()
            {
                policeShow();
                waitForPolice = false;
                overlayer.setTouchable(Touchable.enabled);
            }
        })));
    }
    /**
     * Plays the police siren and sets ScenarioStage.msgHit to 1; the delayed branch of
     * policeShow(float) calls it after its wait.
     */
    protected void policeShow()
    {
        getSfx(Sfx.police_siren_i2).play();
        ScenarioStage.msgHit = 1;
    }
    @Override
    public void onShow(String prevStageKey)
    {
        // While waiting for police the spotlight is skipped so it does not run over the darkening
        // overlay.
        if(!waitForPolice)
            spotlight();
        // Visits to the notebook are not stored as the previous stage, so returning from it keeps
        // the last real scene; a null key stores nothing.
        if(prevStageKey != null && !prevStageKey.equals("NotebookStage"))
            Progress.set(SnowStage.class, Progress.Type.prev, prevStageKey);
        // getClass() gives the runtime class, so the stored current stage is the concrete
        // sub-stage being shown, for example TruckStage.
        Progress.set(SnowStage.class, Progress.Type.current, getClass().getSimpleName());
        super.onShow(prevStageKey);
    }
    /**
     * Checks loss causes only while readyToGo() is false, in a fixed priority order, and applies
     * the penalty of the first match only. For example, with both the mound and the lake body
     * shown, only -450 with "hunter_acknowledged_body" is charged. Returns true when a cause
     * matched and false when none did or when ready to go.
     */
    protected boolean looseCondition()
    {
        boolean loose = false;
        if(!readyToGo())
        {
            if(find(Item.cabin_exterior_mound).isShow())
                balanceLooseCheck(-450, "hunter_acknowledged_body");
            else if(find(Item.cabin_exterior_burned_right).isShow())
                balanceLooseCheck(-450, "smoke_communicated_police");
            else if(find(Item.cabin_interior_bones).isShow())
                balanceLooseCheck(-450, "ranger_receive_smoke");
            else if(find(Item.routes_police_dead).isShow())
                balanceLooseCheck(-500, "found_ordered_capture");
            else if(find(Item.cabin_exterior_body).isShow() && find(Item.cabin_exterior_tarp).isHide())
                balanceLooseCheck(-500, "police_body_pickup_truck");
            else if(find(Item.station_supplier_right_click).dataBool("burned"))
                balanceLooseCheck(-450, "you_were_acts_pyromaniacs");
            else if(find(Item.lake_body).isShow())
                balanceLooseCheck(-500, "hunters_body_floating");
            else if(invFind(Inventory.inv_cabin_interior_sniper).dataBool("shooted"))
                balanceLooseCheck(-450, "noise_police_carbine");
            else
                return loose;
            loose = true;
        }
        return loose;
    }
    /**
     * Shows the message for key and records amount under the given balance type, with key as its
     * entry label.
     */
    protected void balanceLooseCheck(int amount, String key, String type)
    {
        onMsg(key);
        NotebookStage.balanceAdd(SnowStage.class, amount, type, key);
    }
    /**
     * Loss penalties default to the "balance_police_file" type.
     */
    protected void balanceLooseCheck(int amount, String key)
    {
        balanceLooseCheck(amount, key, "balance_police_file");
    }
    /**
     * Scores a completed run: +1000 income, then -100 if the shells are still at the cabin and -50
     * for each of eleven other leftovers, so the net ranges from 1000 down to 350. Station tarp
     * and can are penalised when hidden (taken), while inventory items are penalised while still
     * shown in the inventory. Example: shells left and shovel kept gives 1000 - 100 - 50 = 850 and
     * returns false. Returns true only if no deduction applied.
     */
    protected boolean balanceFinishCheck()
    {
        NotebookStage.balanceAdd(SnowStage.class, 1000, "balance_income", "balance_mission_ok");
        boolean flawless = true;
        if(find(Item.cabin_exterior_shells).isShow())
        {
            NotebookStage.balanceAdd(SnowStage.class, -100, "balance_police_file", "balance_snow_shells");
            flawless = false;
        }
        if(find(Item.cabin_exterior_hole).isShow())
        {
            NotebookStage.balanceAdd(SnowStage.class, -50, "balance_police_file", "balance_snow_hole");
            flawless = false;
        }
        if(find(Item.station_wood_tarp).isHide())
        {
            NotebookStage.balanceAdd(SnowStage.class, -50, "balance_police_file", "balance_snow_tarp");
            flawless = false;
        }
        if(find(Item.station_can).isHide())
        {
            NotebookStage.balanceAdd(SnowStage.class, -50, "balance_police_file", "balance_snow_can");
            flawless = false;
        }
        if(invFind(Inventory.inv_cabin_exterior_locker_shovel).isShow())
        {
            NotebookStage.balanceAdd(SnowStage.class, -50, "balance_police_file", "balance_snow_shovel");
            flawless = false;
        }
        if(invFind(Inventory.inv_cabin_exterior_locker_pick).isShow())
        {
            NotebookStage.balanceAdd(SnowStage.class, -50, "balance_police_file", "balance_snow_pick");
            flawless = false;
        }
        if(invFind(Inventory.inv_cabin_exterior_wood).isShow())
        {
            NotebookStage.balanceAdd(SnowStage.class, -50, "balance_police_file", "balance_snow_wood");
            flawless = false;
        }
        if(invFind(Inventory.inv_cabin_interior_sniper).isShow())
        {
            NotebookStage.balanceAdd(SnowStage.class, -50, "balance_police_file", "balance_snow_sniper");
            flawless = false;
        }
        if(invFind(Inventory.inv_cabin_interior_machete).isShow())
        {
            NotebookStage.balanceAdd(SnowStage.class, -50, "balance_police_file", "balance_snow_machete");
            flawless = false;
        }
        if(invFind(Inventory.inv_truck_gbox_wallet).isShow())
        {
            NotebookStage.balanceAdd(SnowStage.class, -50, "balance_police_file", "balance_snow_wallet");
            flawless = false;
        }
        if(invFind(Inventory.inv_truck_gbox_lighter).isShow())
        {
            NotebookStage.balanceAdd(SnowStage.class, -50, "balance_police_file", "balance_snow_lighter");
            flawless = false;
        }
        if(invFind(Inventory.inv_cabin_interior_map).isShow())
        {
            NotebookStage.balanceAdd(SnowStage.class, -50, "balance_police_file", "balance_snow_map");
            flawless = false;
        }
        return flawless;
    }
    /**
     * Sets two progress flags right away (locker left closed; at least one inventory item still
     * held, with the loop stopping at the first found) and returns a runnable that later saves
     * FLSNOW for a flawless run or SNOW otherwise.
     */
    protected Runnable getAchRunnable(final boolean flawless)
    {
        if(find(Item.cabin_exterior_locker_closed).isShow())
            Progress.setDone(AchievementManager.Actions.doors_closed_snow);
        for(Enum<?> inv: Inventory.values())
        {
            if(invFind(inv).isShow())
            {
                Progress.setDone(AchievementManager.Actions.one_item_snow);
                break;
            }
        }
        return new Runnable()
        {
            @Override
            public void run()
            {
                if(flawless)
                    ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.FLSNOW);
                else
                    ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.SNOW);
            }
        };
    }
    /**
     * Ends the scenario: blocks input, scores the run, clears readyToGo, sets the reset flag to 1
     * so the next setStages pass wipes snow data, and points the office's next stage at
     * HospitalStage. The achievement runnable is handed to backToCity to run later. The false
     * result is what onHit returns for the exit.
     */
    protected boolean finishScenario()
    {
        block = true;
        onSound(Sfx.car_start);
        boolean flawless = balanceFinishCheck();
        readyToGo(false);
        Progress.set(SnowStage.class, Progress.Type.reset, 1);
        Progress.set(OfficeStage.class, Progress.Type.next, HospitalStage.class.getSimpleName());
        backToCity(getAchRunnable(flawless));
        return false;
    }
	/**
	 * Does nothing unless ambience is on. The given sound's alpha fades to a level and duration
	 * picked by GetOne.random, pauses, and repeats forever. A second forever loop moves its y
	 * between 0.9 and 1.1 in 10-second moves. The heartbeat fades in over 2 seconds, and one
	 * breathing and one jacket sound are each fired once after a random delay by an instant
	 * fadeOut then fadeIn.
	 */
	protected void sfxIdle(Enum<?> sfxName)
    {
        if (SfxActor.isAmbienceOn())
        {
            SfxActor sfx = getSfx(sfxName);
            sfx.addAction(Actions.forever(Actions.sequence
            (
                Actions.alpha(GetOne.random(0.3f, 0.2f, 0.1f), GetOne.random(6f, 12f)),
                Actions.delay(GetOne.random(6f, 8f))
            )));
            sfx.addAction(Actions.forever(Actions.sequence
            (
                Actions.moveTo(0, 0.9f, 10),
                Actions.delay(GetOne.random(6f, 8f)),
                Actions.moveTo(0, 1.1f, 10),
                Actions.delay(GetOne.random(6f, 8f))
            )));
            getSfx(Sfx.loop_heart_beat).addAction(Actions.fadeIn(2));
            getSfx(GetOne.random(Sfx.breathing_i1, Sfx.breathing_i2)).addAction(Actions.sequence
            (
                Actions.delay(GetOne.random(6f, 32f)),
                Actions.fadeOut(0),
                Actions.fadeIn(0)
            ));
            getSfx(GetOne.random(Sfx.jacket_move_i1, Sfx.jacket_move_i2)).addAction(Actions.sequence
            (
                Actions.delay(GetOne.random(5f, 16f, 31f)),
                Actions.fadeOut(0),
                Actions.fadeIn(0)
            ));
        }
    }
    /**
     * Plays the voyeur music from its 60-second mark for about 20 seconds: 5 in, 10 held, 5 out.
     * Unlike sfxThriller it plays even with ambience off.
     */
    protected void sfxFinish()
    {
        SfxActor sfx = getSfx(Sfx.music_voyeur);
        sfx.setMusicPosition(60);
        sfx.addAction(Actions.sequence
        (
            Actions.fadeIn(5),
            Actions.delay(10),
            Actions.fadeOut(5)
        ));
    }
    /**
     * Same 20-second envelope as sfxFinish but from the 32-second mark, and only when ambience is
     * on.
     */
    protected void sfxThriller()
    {
        if (SfxActor.isAmbienceOn())
        {
            SfxActor sfx = getSfx(Sfx.music_voyeur);
            sfx.setMusicPosition(32);
            sfx.addAction(Actions.sequence
            (
                Actions.fadeIn(5),
                Actions.delay(10),
                Actions.fadeOut(5)
            ));
        }
    }
    /**
     * When ambience is on, one of the two thriller loops fades in over 6 seconds, holds 6 and
     * fades out over 6.
     */
    protected void sfxLoose()
    {
        if (SfxActor.isAmbienceOn())
        {
            getSfx(GetOne.random(Sfx.loop_thriller_i1, Sfx.loop_thriller_i2)).addAction(Actions.sequence
            (
                Actions.fadeIn(6),
                Actions.delay(6),
                Actions.fadeOut(6)
            ));
        }
    }
    @Override
    protected Boolean onUse(ItemImage selected, ItemImage item)
    {
        // When the base class does not handle a combination, carrying the body gets its own
        // message; any other pair gets the generic refusal keys.
        if(!super.onUse(selected, item))
        {
            if(selected.is(Inventory.inv_cabin_interior_body))
                return onMsg("dont_leave_there");
            else
                return onMsg("dont_works", "dont_possible");
        }
        return true;
    }
    @Override
    protected Boolean onHit(ItemImage item, FeedBack fb)
    {
        // The HUD exit finishes the run when ready to go. Otherwise, on the truck stage it runs
        // the truck's loss check directly; from any other stage it sets the truck's autorun flag
        // and moves there. The result of looseCheck is not returned here, so the hit goes on
        // through the checks below and into super.onHit.
        if(item.is(ScenarioStage.HUD.hud_exit))
        {
            onSound(Sfx.car_door_close);
            if(readyToGo())
                return finishScenario();
            TruckStage truck = (TruckStage) StageManager.getInstance().get(TruckStage.class);
            StageManager sm = StageManager.getInstance();
            if(sm.getCurrentStage().getClass() == TruckStage.class)
                truck.looseCheck();
            else
            {
                truck.autorun = true;
                stageTransition(TruckStage.class);
            }
        }
        // Using the shells from the inventory before the run is ready gives only a sound and clue
        // messages and stops further handling.
        if(FeedBack.inv == fb && item.is(Inventory.inv_cabin_exterior_shells) && !readyToGo())
        {
            onSound(Sfx.shells);
            return onMsg("they_were_used", "seems_since_outside", "best_scene_crime");
        }
        // On a pick each collectable item plays its own sound; the hit still goes on to
        // super.onHit afterwards.
        if(FeedBack.pick == fb)
        {
            if(item.is(Item.cabin_exterior_locker_pick)) onSound(Sfx.metal_slide_i1);
            else if(item.is(Item.cabin_exterior_locker_shovel)) onSound(Sfx.metal_shelf_i1);
            else if(item.is(Item.cabin_exterior_shells)) onSound(Sfx.shells);
            else if(item.is(Item.cabin_exterior_wood)) onSound(Sfx.wood);
            else if(item.is(Item.cabin_interior_machete)) onSound(Sfx.knife_i1);
            else if(item.is(Item.cabin_interior_map)) onSound(Sfx.paper_flip_i2);
            else if(item.is(Item.cabin_interior_sniper)) onSound(Sfx.weapon_load);
            else if(item.is(Item.lake_anchor)) onSound(Sfx.cell_lock);
            else if(item.is(Item.station_can)) onSound(Sfx.metal_deep);
            else if(item.is(Item.truck_gbox_wallet)) onSound(Sfx.paper_flip_i2);
            else if(item.is(Item.truck_keys_sunshade)) onSound(Sfx.keys);
            else if(item.is(Item.truck_gbox_lighter)) onSound(Sfx.metal_shelf_i2);
            else if(item.is(Item.cabin_interior_body)) onSound(Sfx.textile_i2);
        }
        // Navigation hits get door or footstep sounds; only the listed items make a sound.
        if(FeedBack.go == fb)
        {
            if(item.is(Item.cabin_exterior_truck_click)) onSound(Sfx.car_door_close);
            else if(item.is(Item.cabin_exterior_build_right_click)) onSound(Sfx.door_wooden_open);
            else if(item.is(Item.truck_exit_left_click, Item.truck_exit_right_click)) onSound(Sfx.car_door_open);
            else if(item.is(Item.cabin_interior_exit_i1_click, Item.cabin_interior_exit_i2_click, Item.cabin_interior_exit_i3_click)) onSound(Sfx.footsteps_snow);
        }
        // The map item opens MapStage unless the run is ready and the player is in
        // CabinInteriorStage, in which case the hit goes to super.onHit. The current item is
        // cleared before the fade, and the inventory is hidden during the black fade, before the
        // stage change.
        if(item.is(Inventory.inv_cabin_interior_map) && (!readyToGo() || StageManager.getInstance().getCurrentStage().getClass() != CabinInteriorStage.class))
        {
            currentItemNull();
            Action go = Actions.run(new Runnable()
            {
                @Override
                public void run()
                {
                    invHide();
                    StageManager.getInstance().changeToStage(MapStage.class);
                }
            });
            blackFadeInOut(go);
            // false is returned so super.onHit is not called for the map.
            return false;
        }
        if(item.is(ScenarioStage.HUD.inv_notebook))
            changeToNotebook();
        return super.onHit(item, fb);
    }
    /**
     * Registers the six snow stages, whose constructors run here. If a finished run left the reset
     * flag at 1, the office's current stage is set to SnowStage and the flag becomes 2, so
     * constructions after this call do not wipe the data again.
     */
    public static void setStages()
    {
        StageManager sm = StageManager.getInstance();
        sm.setGameStage(new TruckStage());
        sm.setGameStage(new CabinExteriorStage());
        sm.setGameStage(new CabinInteriorStage());
        sm.setGameStage(new StationStage());
        sm.setGameStage(new LakeStage());
        sm.setGameStage(new MapStage());
        if(Progress.getInt(SnowStage.class, Progress.Type.reset) == 1)
        {
            Progress.set(OfficeStage.class, Progress.Type.current, SnowStage.class.getSimpleName());
            Progress.set(SnowStage.class, Progress.Type.reset, 2);
        }
    }
    public static void loadAssets()
    {
        // Loads every Sfx value and every Gfx value from the "snow/" folder.
        loadSfxs(Sfx.values());
        loadGfxs("snow/", Gfx.values());
    }
}
