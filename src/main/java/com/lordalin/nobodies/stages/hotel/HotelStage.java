/*
 * Runs the shared rules of the hotel mission: it builds the HUD inventory, polls whether the
 * player may leave, plays ambience, and judges each move toward an exit. Navigation hits arrive in
 * onHit, which plays a sound and, for certain doors and the exit, runs the loose checks. Every
 * failing check charges -300 through balanceLooseCheck, and onHit then starts the police sequence
 * in policeShow. A clean exit while readyToGo goes to finishScenario, which scores the run in
 * balanceFinishCheck and hands the achievements to backToCity. The static waitForPolice flag and
 * the Progress reset value (1 after a finish, 2 after setStages) carry state between instances and
 * runs.
 */
package com.lordalin.nobodies.stages.hotel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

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
import com.lordalin.nobodies.stages.house.HouseStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.Log;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

/**
 * Holds the mission-wide checks and scoring, and the Item, Inventory, Sfx and Gfx constants that
 * find, invFind, getSfx and the asset loaders are called with.
 */
public class HotelStage extends ScenarioStage {

    /**
     * Static, so every instance shares one value. It is set in policeShow(float) and cleared two
     * seconds into the police scene. While it is true, onShow skips spotlight and clicks on the
     * overlay only play a jacket sound.
     */
    protected static Boolean waitForPolice = false;

    /**
     * Does all of its setup only while invItems() returns null. When the Progress reset value is
     * 1, it also wipes item data, charges the retry fee and resets the mission before saving.
     */
    @SuppressWarnings("unused")
    public HotelStage() {
        super();
        Log.i(this);

        if( invItems() == null ) {
            NotebookStage.setNoteDone(NotebookStage.Note.locate_hotel);

            HUDStage hs = HUDStage.getInstance();
            hs.preSetItems();

            // Builds a panel with one slot per Inventory constant and puts it in the HUD's middle
            // area. It then adds the notebook to the same group, so the notebook sits with the
            // items.
            Group grp = invPanel( Inventory.values() );
            hs.clearMiddle().addActor(grp);
            ItemImage notebook = itemCbkHit(HUD.inv_notebook, ScenarioStage.FeedBack.inv);
            notebook.show();
            Group invItems = invItems();
            invItems.addActor(notebook);
            // On squared screens the whole inventory group is shrunk to 90% around its centre.
            if(Tools.isSquared()) {
                invItems.setOrigin(Align.center);
                invItems.setScale(0.9f);
            }

            // finishScenario writes 1 here. setStages raises it to 2 only after constructing its
            // stages, so a constructor reached from there still reads 1. The restart is booked as
            // minus CityStage.retryAmount, and Pref.flush saves the result at once.
            if(Progress.getInt(HotelStage.class, Progress.Type.reset) == 1) {
                ItemImage.dataRemove(Item.values());
                ItemImage.dataRemove(Inventory.values());
                NotebookStage.balanceAdd(HotelStage.class, -CityStage.retryAmount, "balance_mission", "balance_mission_restart");
                reset(HotelStage.class);
                Pref.flush();
            }

            hs.posSetItems();
            invCaseReset();

            // In debug, every inventory item starts out picked.
            if(debug) {
                for (Enum<?> inv : Inventory.values()) invPick(inv);
            }

            // Checks once per second whether the exit can be offered
            final Runnable update = new Runnable() {
                @Override
                public void run() {
                    if(canExit() && !block) slideInExit();
                }
            };
            // Drops any actions already on the HUD root, so earlier actions there don't keep
            // running alongside the new poll.
            hs.getRoot().clearActions();
            // The loop never ends by itself. The block flag, set by policeShow and finishScenario,
            // is what stops it from offering the exit again.
            hs.addAction(forever(sequence(run(update), delay(1f))));
        }
    }

    /**
     * Plays music_voyeur from the 60 s mark for 20 s: a 5 s fade in, a 10 s hold and a 5 s fade
     * out. Unlike the other sfx helpers except sfxSuperbirds, it ignores isAmbienceOn.
     */
    protected void sfxFinish() {
        SfxActor sfx = getSfx(Sfx.music_voyeur);
        sfx.setMusicPosition(60f);
        sfx.addAction(sequence(fadeIn(5f), delay(10f), fadeOut(5f)));
    }

    /**
     * Uses the same 20 s envelope as sfxFinish, but starts 32 s into the track and plays only with
     * ambience on.
     */
    protected void sfxThriller() {
        if(SfxActor.isAmbienceOn()) {
            SfxActor sfx = getSfx(Sfx.music_voyeur);
            sfx.setMusicPosition(32f);
            sfx.addAction(sequence(fadeIn(5f), delay(10f), fadeOut(5f)));
        }
    }

    /**
     * Fades in one of the two thriller loops, chosen by GetOne.random. It holds for 6 s and fades
     * out, 18 s in all.
     */
    protected void sfxLoose() {
        if(SfxActor.isAmbienceOn()) getSfx(GetOne.random(new Enum[]{Sfx.loop_thriller_i1, Sfx.loop_thriller_i2})).addAction(sequence(fadeIn(6f), delay(6f), fadeOut(6f)));
    }

    /**
     * Adds two endless loops to the given sound. One moves its alpha to 0.1, 0.2 or 0.3 over 6 or
     * 12 s, then waits 6 or 8 s. The other moves it between y 0.9 and 1.1 in 10 s legs. Each
     * GetOne.random call runs once while the actions are built, so each loop repeats the same
     * drawn values forever.
     */
    protected void sfxIdle(Enum<?> sfxName) {
        if(SfxActor.isAmbienceOn()) {
            SfxActor sa = getSfx(sfxName);
            sa.addAction(forever(sequence(alpha(GetOne.random(new float[]{0.3f, 0.2f, 0.1f}), GetOne.random(new float[]{6f, 12f})), delay(GetOne.random(new float[]{6f, 8f})))));
            sa.addAction(forever(sequence(moveTo(0f, 0.9f, 10f), delay(GetOne.random(new float[]{6f, 8f})), moveTo(0f, 1.1f, 10f), delay(GetOne.random(new float[]{6f, 8f})))));

            // The heartbeat fades in over 2 s. One breathing sound and one jacket sound each drop
            // to zero and jump straight back to full, once, after a drawn delay: 6 or 32 s for
            // breathing, and 5, 16 or 31 s for the jacket.
            getSfx(Sfx.loop_heart_beat).addAction(fadeIn(2f));
            getSfx(GetOne.random(new Enum[]{Sfx.breathing_i1, Sfx.breathing_i2})).addAction(sequence(delay(GetOne.random(new float[]{6f, 32f})), fadeOut(0f), fadeIn(0f)));
            getSfx(GetOne.random(new Enum[]{Sfx.jacket_move_i1, Sfx.jacket_move_i2})).addAction(sequence(delay(GetOne.random(new float[]{5f, 16f, 31f})), fadeOut(0f), fadeIn(0f)));
        }
    }

    /**
     * Fades in over 5 s, holds for 5 or 10 s, then settles at half alpha over 10 s. The pause is
     * drawn only once, so all four waits in the loop are equal. With 3 s, one cycle through the
     * four positions takes 4 × (3 + 5) = 32 s.
     */
    protected void sfxSuperbirds() {
        SfxActor sa = getSfx(Sfx.stream_loop_superbirds);
        sa.addAction(sequence(fadeIn(5f), delay(GetOne.random(new float[]{5f, 10f})), alpha(0.5f, 10f)));
        float pause = GetOne.random(new float[]{3f, 6f, 9f});
        sa.addAction(forever(sequence(delay(pause), moveTo(-0.2f, 1f, 5f), delay(pause), moveTo(0f, 0.85f, 5f), delay(pause), moveTo(0.1f, 1f, 5f), delay(pause), moveTo(0f, 1.15f, 5f))));
    }

    /**
     * Starts the caught sequence. Setting block halts the exit poll, the HUD sound fades, and a
     * dark red overlay starting at alpha 0 is laid over the HUD and darkens to 0.6 over 25 s.
     * After delay seconds the police scene itself runs.
     */
    protected void policeShow(float delay) {
        block = waitForPolice = true;
        slideOutExit();
        HUDStage.getInstance().sfx.fadeOut(1f);
        final OverlayerActor overlayer = new OverlayerActor(0f, 0f, getWidth(), getHeight(), new Color(0.6f, 0f, 0f, 0f));
        ClickListener onClick = new ClickListener() {
            @Override
            public void clicked(InputEvent e, float x, float y) {
                // Once the police have appeared, a click tears the scene down. The overlay stops
                // taking touches at once, so a second click cannot repeat this. The radio and
                // overlay then fade over 1 s, and restore is given a follow-up that shows the
                // interstitial. The idle ambience plays only if checkBalanceStatus is true, and
                // blackFadeOut always runs.
                if (!waitForPolice) {
                    overlayer.setTouchable(Touchable.disabled);
                    getSfx(Sfx.stream_police_radio_i2).addAction(fadeOut(1f));
                    overlayer.addAction(sequence(fadeOut(1f), removeActor()));
                    HUDStage.getInstance().sfx.fadeOut(0f);
                    restore(HotelStage.class, run(new Runnable() {
                        @Override
                        public void run() {
                            ScreenManager.getHandler().showInterstitial(new Runnable() {
                                @Override
                                public void run() {
                                    if(NotebookStage.checkBalanceStatus()) sfxIdle(Sfx.loop_amb_quite);
                                    blackFadeOut();
                                }
                            });
                        }
                    }));
                } else {
                    onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
                }
            }
        };
        overlayer.addListener(onClick);
        HUDStage.getInstance().addActor(overlayer);
        overlayer.addAction(alpha(0.6f, 25f));
        overlayer.addAction(sequence(delay(delay), run(new Runnable() {
            @Override
            public void run() {
                policeShow();
            }
        })));
    }

    /**
     * Switches to RoomStage and times the scene from this call. The left officer fades in from 1
     * to 2 s, clears waitForPolice, starts the radio and fades out from 6 to 7 s. The right
     * officer shows from 3 to 4 s until 9 to 10 s. The tape fades in from 9 to 10 s and then shows
     * should_restart.
     */
    protected void policeShow() {
        onSound(Sfx.police_siren_i2);
        msgHit = 1;
        stageTransition(RoomStage.class);
        final ItemImage policeLeft = find(Item.room_police_left);
        final ItemImage policeRight = find(Item.room_police_right);
        final ItemImage policeTape = find(Item.room_police_tape);
        // The radio fade-in is wrapped as an action aimed at the radio sound, so it fires in
        // sequence right after waitForPolice is cleared.
        Action radio = Actions.addAction(fadeIn(0f), getSfx(Sfx.stream_police_radio_i2));
        policeLeft.addAction(sequence(delay(1f), fadeIn(1f), run(new Runnable() {
            @Override
            public void run() {
                waitForPolice = false;
            }
        }), radio, delay(4f), fadeOut(1f)));
        policeRight.addAction(sequence(delay(3f), fadeIn(1f), delay(5f), fadeOut(1f)));
        policeTape.addAction(sequence(delay(9f), fadeIn(1f), onMsgAction("should_restart")));
    }

    /**
     * Before readyToGo, this loses in two cases. The first is the room's yes sign or the next
     * room's no sign being shown. The second is the room's no sign hidden while the next room's
     * yes sign shows. Either case charges -300 under entered_found_committed; otherwise it returns
     * false and charges nothing.
     */
    protected boolean looseConditionRoomExit() {
        boolean v = false;
        if (!readyToGo()) {
            if (find(Item.hall_room_sign_yes).isShow() || (find(Item.hall_nextroom_sign_no).isShow())) {
                balanceLooseCheck(-300, "entered_found_committed");
                v = true;
            } else if (find(Item.hall_room_sign_no).isHide() && find(Item.hall_nextroom_sign_yes).isShow()) {
                balanceLooseCheck(-300, "entered_found_committed");
                v = true;
            }
        }
        return v;
    }

    /**
     * Before readyToGo, carrying the body costs -300, with a message that depends on whether
     * terrace_valve_close is hidden. Carrying the bloody sheets is checked only if the body is not
     * carried, so at most one charge is made.
     */
    protected boolean looseConditionElevator() {
        boolean v = false;
        if (!readyToGo()) {
            if (invFind(Inventory.inv_room_body).isShow()) {
                if(find(Item.terrace_valve_close).isHide()) {
                    balanceLooseCheck(-300, "personnel_loading_body");
                } else {
                    balanceLooseCheck(-300, "elevator_found_body");
                }
                v = true;
            } else if (invFind(Inventory.inv_room_sheets_blood).isShow()) {
                balanceLooseCheck(-300, "elevator_show_cargabas");
                v = true;
            }
        }
        return v;
    }

    /**
     * Unlike the other checks, this one ignores readyToGo. It tests the body's hiding places in a
     * fixed order and charges at most one -300. Its first three states also make canExit true.
     */
    protected boolean looseConditionOnExit() {
        if(find(Item.service_loundry_vault_opened).isHitOff()) {
            balanceLooseCheck(-300, "electrician_found_trunk");
        } else if (find(Item.room_closet_body).isShow()) {
            balanceLooseCheck(-300, "noise_breakfast_next");
        } else if(find(Item.terrace_tank_cap).dataBool("hasBody")) {
            balanceLooseCheck(-300, "body_water_building");
        } else if (find(Item.room_sheets_blood).isShow()) {
            balanceLooseCheck(-300, "found_bloody_room");
        } else {
            return false;
        }
        return true;
    }

    /**
     * These pairs store a boolean, keyed by the name of inv_room_sheets_blood, in the data of the
     * trash duct item and the laundry duct item. looseCondition reads them back.
     */
    protected boolean sheetTrash() { return find(Item.service_loundry_trash_duct_opened).dataBool(Inventory.inv_room_sheets_blood.name()); }
    protected void sheetTrash(boolean v) { find(Item.service_loundry_trash_duct_opened).data(Inventory.inv_room_sheets_blood.name(), v); }
    protected boolean sheetLaundry() { return find(Item.service_loundry_duct_opened).dataBool(Inventory.inv_room_sheets_blood.name()); }
    protected void sheetLaundry(boolean v) { find(Item.service_loundry_duct_opened).data(Inventory.inv_room_sheets_blood.name(), v); }

    /**
     * Before readyToGo, this checks the loss states in priority order and stops at the first
     * match, so at most one -300 is charged. The laundry duct flag alone is enough, but the trash
     * duct flag counts only while terrace_valve_close is hidden. Any one of the six cctvbox lights
     * being hidden also loses. If nothing matches, the result comes from looseConditionRoomExit.
     */
    protected boolean looseCondition() {
        boolean v = false;
        if (!readyToGo()) {
            if (find(Item.parking_trash_hand).isShow() && find(Item.terrace_valve_close).isHide()) {
                balanceLooseCheck(-300, "personnel_body_garbage");
                v = true;
            } else if ((find(Item.terrace_valve_close).isHide() && sheetTrash()) || sheetLaundry()) {
                balanceLooseCheck(-300, "found_bloody_parking");
                v = true;
            } else if (find(Item.alley_truck_body).isShow()) {
                balanceLooseCheck(-300, "alarm_hotel_police");
                v = true;
            } else if (find(Item.alley_dumpster_body).isShow()) {
                balanceLooseCheck(-300, "personnel_body_police");
                v = true;
            } else if (find(Item.alley_stairs_body).isShow()) {
                balanceLooseCheck(-300, "serene_dont_fell");
                v = true;
            } else if (find(Item.parking_laundry_legs).isShow()) {
                if(find(Item.terrace_valve_close).isHide()) {
                    balanceLooseCheck(-300, "personnel_body_dirty");
                } else {
                    balanceLooseCheck(-300, "somebody_body_clothes");
                }
                v = true;
            } else if (find(Item.cctvbox_light_i6).isHide() || find(Item.cctvbox_light_i5).isHide() || find(Item.cctvbox_light_i4).isHide()
                    || find(Item.cctvbox_light_i3).isHide() || find(Item.cctvbox_light_i2).isHide() || find(Item.cctvbox_light_i1).isHide()) {
                balanceLooseCheck(-300, "cut_warned_hotel");
                v = true;
            } else if (invFind(Inventory.inv_room_body).isShow() && find(Item.hall_camera).isShow()) {
                balanceLooseCheck(-300, "since_happen_body");
                v = true;
            } else {
                v = looseConditionRoomExit();
            }
        }
        return v;
    }

    /**
     * Shows the message for key, then books amount to the hotel by passing title and key on to
     * NotebookStage.balanceAdd.
     */
    protected void balanceLooseCheck(int amount, String key, String title) {
        onMsg(key);
        NotebookStage.balanceAdd(HotelStage.class, amount, title, key);
    }

    /**
     * Uses balance_police_file as the title, the same one the deductions in balanceFinishCheck
     * use.
     */
    protected void balanceLooseCheck(int amount, String key) { balanceLooseCheck(amount, key, "balance_police_file"); }

    /**
     * Always books 1000 income first, then deducts for each trace left behind. flawless stays true
     * only if no deduction applies. For example, multiplexor i5 shown plus the valve open gives
     * 1000 − 150 − 50 = 800 and false. The ladder check is an else-if, so bars left on the terrace
     * cost 100 and skip the 50 charged for bars missing from the room.
     */
    protected boolean balanceFinishCheck() {
        NotebookStage.balanceAdd(HotelStage.class, 1000, "balance_income", "balance_mission_ok");
        boolean flawless = true;
        if (find(Item.cctvbox_multiplexor_i5).isShow()) {
            NotebookStage.balanceAdd(HotelStage.class, -150, "balance_police_file", "balance_hotel_multiplexor");
            flawless = false;
        }
        if (find(Item.terrace_valve_close).isShow()) {
            NotebookStage.balanceAdd(HotelStage.class, -100, "balance_police_file", "balance_hotel_water");
            flawless = false;
        }
        if (find(Item.terrace_valve_open).isShow()) {
            NotebookStage.balanceAdd(HotelStage.class, -50, "balance_police_file", "balance_hotel_tap");
            flawless = false;
        }
        if (find(Item.terrace_floor_cap).isShow()) {
            NotebookStage.balanceAdd(HotelStage.class, -100, "balance_police_file", "balance_hotel_cap");
            flawless = false;
        }
        if (find(Item.terrace_bed_bars).isShow()) {
            NotebookStage.balanceAdd(HotelStage.class, -100, "balance_police_file", "balance_hotel_ladder");
            flawless = false;
        } else if (find(Item.room_bed_bars).isHide()) {
            NotebookStage.balanceAdd(HotelStage.class, -50, "balance_police_file", "balance_hotel_bars");
            flawless = false;
        }
        if(find(Item.room_sheets_clean).isHide()) {
            NotebookStage.balanceAdd(HotelStage.class, -100, "balance_police_file", "balance_hotel_bedspread");
            flawless = false;
        }
        if(find(Item.cctvbox_clip).isHide()) {
            NotebookStage.balanceAdd(HotelStage.class, -100, "balance_police_file", "balance_hotel_pliers");
            flawless = false;
        }

        return flawless;
    }

    /**
     * Marks two progress achievements right away. doors_closed_hotel is marked when all six listed
     * doors and ducts are in their closed states. one_item_hotel is marked when any inventory item
     * is still shown. The platform achievement is saved only when the returned Runnable runs:
     * FLHOTEL if flawless, HOTEL otherwise.
     */
    protected Runnable getAchRunnable(final boolean flawless) {
        if(find(Item.room_closet_close).isShow() && find(Item.room_tv_table_close).isShow() && find(Item.hall_service_loundry_door_opened).isHide() &&
                find(Item.service_loundry_duct_opened).isHide() && find(Item.service_loundry_trash_duct_opened).isHide() &&
                find(Item.service_loundry_vault_opened).isHide()) Progress.setDone(AchievementManager.Actions.doors_closed_hotel);

        for(Enum<?> inv: Inventory.values()) {
            if(invFind(inv).isShow()) {
                Progress.setDone(AchievementManager.Actions.one_item_hotel);
                break;
            }
        }

        return new Runnable() {
            @Override
            public void run() {
                if (flawless) {
                    ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.FLHOTEL);
                } else {
                    ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.HOTEL);
                }
            }
        };
    }

    /**
     * Sets block first, so the exit poll cannot slide the exit back in. It points the office at
     * HouseStage, and sets reset to 1 so the constructor's wipe branch runs on the next setup. The
     * achievement runnable goes to backToCity. It returns false, which onHit passes back.
     */
    protected boolean finishScenario() {
        block = true;
        boolean flawless = balanceFinishCheck();
        readyToGo(false);
        Progress.set(OfficeStage.class, Progress.Type.next, HouseStage.class.getSimpleName());
        Progress.set(HotelStage.class, Progress.Type.reset, 1);
        backToCity(getAchRunnable(flawless));
        return false;
    }

    /**
     * When super.onUse declines, the body or the bloody sheets get dont_leave_there, and anything
     * else gets the dont_works/dont_possible messages. The returned value is whatever onMsg
     * returns.
     */
    @Override
    protected Boolean onUse(ItemImage selected, ItemImage item) {
        return super.onUse(selected, item) ? true : selected.is( Inventory.inv_room_body, Inventory.inv_room_sheets_blood) ? onMsg("dont_leave_there") : onMsg("dont_works", "dont_possible");
    }

    /**
     * True as soon as the body is in any of the six checked placements. The once-a-second loop
     * from the constructor slides in the exit when this holds and block is false.
     */
    protected boolean canExit() {
        return find(Item.alley_truck_body).isShow() || find(Item.alley_dumpster_body).isShow() || find(Item.alley_stairs_body).isShow() ||
                find(Item.service_loundry_vault_opened).isHitOff() || find(Item.room_closet_body).isShow() || find(Item.terrace_tank_cap).dataBool("hasBody");
    }

    /**
     * Handles the exit first, then calls super.onHit, then adds sounds and loose checks for go and
     * pick feedback. A failed check calls policeShow with 0.5 s and forces the result to false,
     * whatever super returned. Each door runs only its own checks; for example, the parking
     * elevator runs looseCondition and then looseConditionElevator.
     */
    @Override
    protected Boolean onHit(ItemImage item, ScenarioStage.FeedBack fb) {
        if(item.is(HUD.hud_exit)) {
            onSound(Sfx.elevator_open);
            // Short-circuits, so only the first failing check charges a penalty. The first and the
            // last charge nothing when readyToGo. A clean exit without readyToGo falls through to super.onHit.
            if(looseCondition() || looseConditionOnExit() || looseConditionElevator()) {
                policeShow(0.5f);
                return false;
            }
            if(readyToGo()) return finishScenario();
        }

        Boolean b = super.onHit(item, fb);

        // Opening the notebook switches to its stage and then clears the current item.
        if(item.is(HUD.inv_notebook)) {
            StageManager.getInstance().changeToStage(NotebookStage.class);
            currentItemNull();
        }

        if(FeedBack.go == fb) {
            if(item.is(Item.room_window_click)) {
                onSound(Sfx.folding_open);
            } else if(item.is(Item.room_door_click)) {
                onSound(Sfx.door_wooden_close);
                // Leaving the room runs only the sign check, not the full looseCondition.
                if(looseConditionRoomExit()) {
                    policeShow(0.5f);
                    b = false;
                }
            } else if(item.is(Item.hall_terrace_stairs_click)) {
                onSound(Sfx.footsteps);
            } else if(item.is(Item.hall_parking_elevator_click)) {
                onSound(Sfx.elevator_open);
                if(looseCondition() || looseConditionElevator()) {
                    policeShow(0.5f);
                    b = false;
                }
            } else if(item.is(Item.parking_elevator_click)) {
                onSound(Sfx.elevator_open);
            } else if(item.is(Item.hall_room_door_click)) {
                onSound(Sfx.door_wooden_open);
                if(looseCondition()) {
                    policeShow(0.5f);
                    b = false;
                }
            } else if(item.is(Item.terrace_door_click)) {
                onSound(Sfx.footsteps);
                if(looseCondition()) {
                    policeShow(0.5f);
                    b = false;
                }
            } else if(item.is(Item.hall_service_loundry_door_opened)) {
                onSound(Sfx.screw);
            } else if(item.is(Item.service_loundry_door_click)) {
                onSound(Sfx.footsteps);
            }
        } else if(FeedBack.pick == fb) {
            if(item.is(Item.room_sheets_blood)) {
                onSound(Sfx.textile_i2);
            } else if(item.is(Item.hall_loundry_sheets)) {
                onSound(Sfx.textile_i3);
            } else if(item.is(Item.room_body)) {
                onSound(Sfx.textile_i1);
            } else if(item.is(Item.room_bed_bars)){
                onSound(Sfx.metal_shelf_i1);
            } else if(item.is(Item.hall_loundry_keys)) {
                onSound(Sfx.keys);
            } else if(item.is(Item.cctvbox_clip)) {
                onSound(Sfx.metal_shelf_i1);
            } else if(item.is(Item.service_loundry_fuses)) {
                onSound(Sfx.metal_shelf_i2);
            }
        }

        return b;
    }

    /**
     * Registers the seven hotel areas with StageManager. If finishScenario left reset at 1, this
     * makes the hotel the office's current mission and moves the flag to 2. It does so only after
     * the stages are built.
     */
    public static void setStages() {
        Log.i("HotelStage.setStages()");
        StageManager sm = StageManager.getInstance();
        sm.setGameStage(new RoomStage());
        sm.setGameStage(new HallStage());
        sm.setGameStage(new ServiceLoundryStage());
        sm.setGameStage(new ParkingStage());
        sm.setGameStage(new TerraceStage());
        sm.setGameStage(new CCTVBoxStage());
        sm.setGameStage(new AlleyStage());
        if(Progress.getInt(HotelStage.class, Progress.Type.reset) == 1) {
            Progress.set(OfficeStage.class, Progress.Type.current, HotelStage.class.getSimpleName());
            Progress.set(HotelStage.class, Progress.Type.reset, 2);
        }
    }

    /**
     * Spotlight is skipped while the police scene is pending. Coming from the notebook does not
     * overwrite the recorded previous area. Each incrby call passes 0, which serves as a read of
     * the hit counts. Once Room, Parking, Alley and CCTVBox all have hits above 0, move_arround is
     * marked done.
     */
    @Override
    public void onShow(String prevStageKey) {
        if(!waitForPolice) spotlight();
        if(prevStageKey != null && !prevStageKey.equals("NotebookStage")) Progress.set(HotelStage.class, Progress.Type.prev, prevStageKey);
        Progress.set(HotelStage.class, Progress.Type.current, this.getClass().getSimpleName());
        super.onShow(prevStageKey);
        if(Progress.incrby(RoomStage.class, Progress.Type.hit, 0) > 0 && Progress.incrby(ParkingStage.class, Progress.Type.hit, 0) > 0 && Progress.incrby(AlleyStage.class, Progress.Type.hit, 0) > 0 && Progress.incrby(CCTVBoxStage.class, Progress.Type.hit, 0) > 0) {
            NotebookStage.setNoteDone(NotebookStage.Note.move_arround);
        }
    }

    /**
     * Loads every Sfx constant, and every Gfx constant from the hotel/ folder.
     */
    public static void loadAssets() {
        loadSfxs(Sfx.values());
        loadGfxs("hotel/", Gfx.values());
    }

    /**
     * Sound names passed to getSfx and onSound. loadAssets loads all of them, so a constant added
     * here is loaded too.
     */
    public enum Sfx {
        briefcase_close, briefcase_open, loop_heart_beat,
        breathing_i1, breathing_i2, jacket_move_i1, jacket_move_i2, footsteps,
        loop_thriller_i1, loop_thriller_i2, music_voyeur, police_siren_i2, stream_police_radio_i2,
        paper_flip_i1, paper_flip_i2, liquid_splash, screw, body_fall, drawer_close, drawer_open, door_wooden_open, door_wooden_close,
        metal_shelf_i1, metal_shelf_i2, box_check_i1, box_check_i2, box_check_i3, box_check_i4, box_check_i5, box_check_i6, box_check_i7,
        servofocus, switch_move, switch_off, switch_on, textile_i1, textile_i2, textile_i3,
        tool_clip, tool_rachet, tool_release, folding_close, folding_open, duct_stuff, door_lock_i1, door_cabinet_close, door_cabinet_open,
        door_close, door_wooden_slide_in, door_wooden_slide_out, elevator_open, hydraul,
        keys, metal_crash_i1, metal_crash_i2, metal_crash_i3, sniffing, car_horn, water_start, water_end,
        stream_loop_superbirds, loop_washing_machine, loop_amb_quite, loop_amb_hall, loop_amb_silence, metal_lock_i1, glass_touch
    }

    /**
     * Each of the seven areas has two backgrounds and an elements set, plus the inventory panel
     * and slot images.
     */
    public enum Gfx {
        room_background_1, room_background_2, room_elements,
        hall_background_1, hall_background_2, hall_elements,
        service_loundry_background_1, service_loundry_background_2, service_loundry_elements,
        terrace_background_1, terrace_background_2, terrace_elements,
        cctvbox_background_1, cctvbox_background_2, cctvbox_elements,
        alley_background_1, alley_background_2, alley_elements,
        parking_background_1, parking_background_2, parking_elements,
        hotel_inventory, hotel_inventory_slot;
    }

    /**
     * Constants looked up by find. The loose checks, canExit and scoring read the shown, hidden,
     * hit-off or data state of these items.
     */
    public enum Item {
        room_sheets_blood, room_bed_bars, room_closet_close, room_multiplexor, room_no_multiplexor, room_signs, room_sign_yes, room_sign_no,
        room_sheets_clean, room_body, room_door_open, room_tv_table_close, room_closet_body,
        room_police_left, room_police_right, room_police_tape,
        room_backrest_left_click, room_backrest_right_click, room_bed_painting_click,
        room_clothe_click, room_door_click, room_door_open_click, room_drawer_click, room_lamp_left_click, room_lamp_right_click,
        room_painting_click, room_tv_click, room_tv_deco_click, room_tv_switch_click, room_tv_table_left_click, room_wall_up_click,
        room_window_click,
        hall_camera, hall_camera_off, hall_room_sign_no, hall_room_sign_yes, hall_nextroom_sign_no, hall_nextroom_sign_yes,
        hall_loundry_car, hall_loundry_keys, hall_loundry_sheets,
        hall_service_loundry_door_opened, hall_floor_sign_click, hall_loundry_keys_click, hall_loundry_sheets_click,
        hall_morerooms_click, hall_morerooms_picture_click, hall_morerooms_ashtray_click, hall_morerooms_wall_click, hall_morerooms_wall_picture_click,
        hall_nextroom_click, hall_parking_elevator_click, hall_plant_click, hall_room_door_click, hall_terrace_stairs_click,
        hall_loundry_car_up_click,
        service_loundry_duct_opened, service_loundry_trash_duct_opened, service_loundry_vault_opened_body, service_loundry_vault_opened,
        service_loundry_valve_handle, service_loundry_valve_handle_opened, service_loundry_valve_waterjet, service_loundry_fuses,
        service_loundry_door_click, service_loundry_airduct_click, service_loundry_desk_click, service_loundry_desk_drawer_click,
        service_loundry_duct_opened_click, service_loundry_fuses_click, service_loundry_ledge_i1_click, service_loundry_ledge_i2_click,
        service_loundry_pipe_i1_click, service_loundry_pipe_i2_click, service_loundry_pipe_i3_click, service_loundry_pipe_i4_click,
        service_loundry_shelf_bottom_i1_click, service_loundry_shelf_bottom_i2_click, service_loundry_shelf_bottom_i3_click,
        service_loundry_shelf_mid_i1_click, service_loundry_shelf_mid_i2_click, service_loundry_shelf_up_i1_click,
        service_loundry_shelf_up_i2_click, service_loundry_shelf_up_i3_click, service_loundry_trash_duct_opened_click,
        service_loundry_vault_opened_body_click, service_loundry_vault_opened_click,
        service_loundry_wall_dirty_click, service_loundry_mid_click, service_loundry_valve_handle_click,
        terrace_bed_bars, terrace_cctv_box, terrace_floor_cap, terrace_valve_open, terrace_valve_close, terrace_tank_cap,
        terrace_alley_i1_click, terrace_alley_i2_click, terrace_alley_i3_click, terrace_door_click,
        terrace_pipe_i1_click, terrace_pipe_i2_click, terrace_pipe_i3_click, terrace_pipe_i4_click,
        terrace_pipe_i5_click, terrace_pipe_i6_click, terrace_pipe_i7_click, terrace_sky_i1_click, terrace_sky_i2_click,
        terrace_tank_left_click, terrace_window_click,
        parking_workers_i1, parking_workers_i2, parking_workers_alert, parking_trash_hand, parking_trash_box,
        parking_trash_switch_off, parking_trash_switch_on, parking_trash_switch_fuses, parking_trash_light,
        parking_laundry_legs, parking_elevator_click, parking_extintor_click, parking_laundry_glass_left_click,
        parking_laundry_glass_right_click, parking_level_sign_click, parking_trash_left_click, parking_trash_duct_click,
        alley_dumpster_body, alley_stairs_body, alley_truck_alarm, alley_truck_body, alley_boxes_click, alley_dumpster_body_click,
        alley_dumpster_up_click, alley_engines_click, alley_stairs_body_click, alley_stairs_corridor_click, alley_stairs_dumpster_click,
        alley_street_click,
        cctvbox_light_i1, cctvbox_light_i2, cctvbox_light_i3, cctvbox_light_i4, cctvbox_light_i5, cctvbox_light_i6,
        cctvbox_wire_i1, cctvbox_wire_i2, cctvbox_wire_i3, cctvbox_wire_i4, cctvbox_wire_i5, cctvbox_wire_i6,
        cctvbox_wire_left_i1, cctvbox_wire_left_i2, cctvbox_wire_left_i3, cctvbox_wire_left_i4, cctvbox_wire_left_i5, cctvbox_wire_left_i6,
        cctvbox_wire_right_i1, cctvbox_wire_right_i2, cctvbox_wire_right_i3, cctvbox_wire_right_i4, cctvbox_wire_right_i5, cctvbox_wire_right_i6,
        cctvbox_multiplexor_i1, cctvbox_multiplexor_i2, cctvbox_multiplexor_i3, cctvbox_multiplexor_i4, cctvbox_multiplexor_i5, cctvbox_multiplexor_i6,
        cctvbox_clip, cctvbox_label_i1_click, cctvbox_label_i2_click, cctvbox_label_i3_click, cctvbox_label_i4_click, cctvbox_label_i5_click, cctvbox_label_i6_click;
    }

    /**
     * Each name is an Item name with the inv_ prefix added. values() drives the panel, the reset
     * wipe, the debug pick-all and the one_item_hotel check.
     */
    public enum Inventory {
        inv_cctvbox_clip, inv_hall_loundry_keys, inv_hall_loundry_sheets, inv_room_bed_bars, inv_room_body,
        inv_room_multiplexor, inv_room_sheets_blood, inv_room_sign_no, inv_room_sign_yes, inv_service_loundry_fuses, inv_service_loundry_valve_handle
    }
}
