/*
 * Shared base for the lab scenario's scenes (corridor, engine room, work room, shelf and timer,
 * all registered by setStages). It lists the scenario's textures, inventory entries, scene items
 * and sounds, and builds the HUD inventory once. It also runs a one-second polling loop that
 * offers the exit once a losing state is visible. onHit intercepts the exit and door clicks: it
 * checks the lose conditions and either starts the police sequence or settles the mission balance
 * and returns to the city. Progress keeps a reset flag that links the stages: finishScenario sets
 * it to 1, the constructor wipes saved item data while it is 1, setStages then moves it to 2, and
 * balanceFinishCheck pays a bonus while it is 2.
 */
package com.lordalin.nobodies.stages.lab;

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
import com.lordalin.nobodies.stages.hotel.HotelStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

/**
 * Lab scenes subclass this type, so every lab scene shares the constructor's one-time HUD setup,
 * the lose checks and the static police flag.
 */
public class LabStage extends ScenarioStage {

    /**
     * Texture names that loadAssets loads from the "lab/" folder.
     */
    public static enum Gfx{
        lab_inventory,
        lab_inventory_slot,

        corridor_background_1,
        corridor_background_2,
        corridor_elements,

        timer_background_1,
        timer_background_2,
        timer_elements,

        shelf_background_1,
        shelf_background_2,

        workroom_background_1,
        workroom_background_2,
        workroom_aq_1_background_2,
        workroom_aq_2_background_2,
        workroom_aq_blood_background_2,
        workroom_elements,

        engineroom_background_1,
        engineroom_background_2,
        engineroom_elements
    }

    /**
     * Items that can be held in the HUD inventory; invPanel builds one slot per value, and debug
     * mode picks every value except the full pipet.
     */
    public static enum Inventory {
        inv_corridor_security_card,
        inv_workroom_body,
        inv_workroom_smock,
        inv_corridor_tube,
        inv_workroom_pipet,
        inv_workroom_pipet_full
    }

    /**
     * Scene items looked up through find(); a reset wipes the stored data of every value, and
     * several visibility checks below decide whether the player loses.
     */
    public static enum Item{
        timer_disk,
        timer_disk_shadow,
        timer_off,
        timer_on,
        timer_pointer,
        timer_light,
        timer_info_click,

        corridor_door_green,
        corridor_door_red,
        corridor_security_awake,
        corridor_security_card,
        corridor_security_coffee,
        corridor_security_coffee_dropped,
        corridor_security_crazy_body,
        corridor_security_crazy_head_left,
        corridor_security_crazy_head_right,
        corridor_security_dead,
        corridor_security_dead_coffee,
        corridor_security_hard_body,
        corridor_security_newspaper,
        corridor_security_sleep_head,
        corridor_security_zombie_eyelids,
        corridor_security_zombie_head,
        corridor_tube,
        corridor_security_blood,
        corridor_jail_body,

        corridor_security_awake_i2,
        corridor_advices_click,
        corridor_cages_click,
        corridor_cages_i2_click,
        corridor_cabinet_up_click,
        corridor_cabinet_down_click,
        corridor_coffee_click,
        corridor_door_engine_click,
        corridor_door_work_click,
        corridor_security_card_click,
        corridor_security_click,

        workroom_aq_body_blood_i1,
        workroom_aq_body_blood_i2,
        workroom_aq_body_blood_i3,
        workroom_aq_body_blood_i4,
        workroom_aq_body_low,
        workroom_aq_body_high,
        workroom_aq_body_lamprey_i1,
        workroom_aq_body_lamprey_i2,
        workroom_aq_body_lamprey_i3,
        workroom_aq_door_opened,
        workroom_aq_lamprey_i1,
        workroom_aq_lamprey_i2,
        workroom_aq_lamprey_i3,
        workroom_aq_lamprey_i4,
        workroom_aquarium_full_i2,
        workroom_aquarium_full_i3,
        workroom_body,
        workroom_jail_claw_i11,
        workroom_jail_claw_i21,
        workroom_jail_claw_i22,
        workroom_jail_claw_i33,
        workroom_jail_eyes_i111,
        workroom_jail_eyes_i112,
        workroom_jail_eyes_i211,
        workroom_jail_eyes_i212,
        workroom_jail_eyes_i221,
        workroom_jail_eyes_i222,
        workroom_jail_eyes_i321,
        workroom_police_left,
        workroom_police_right,
        workroom_police_tape,
        workroom_processor,
        workroom_rat_dead,
        workroom_rat_drinking,
        workroom_rat_running,
        workroom_rat_sleeping,
        workroom_rat_standing,
        workroom_rat_wheel_dynamic_i1,
        workroom_rat_wheel_dynamic_i2,
        workroom_rat_wheel_static_i1,
        workroom_rat_wheel_static_i2,
        workroom_rat_wheel_static_i3,
        workroom_rat_zombie,
        workroom_smock,
        workroom_pipet,
        workroom_jail_body,
        workroom_jail_blood,

        workroom_blueprint_click,
        workroom_chair_click,
        workroom_chair_i2_click,
        workroom_deskdrawers_click,
        workroom_door_down_click,
        workroom_door_up_click,
        workroom_folders_click,
        workroom_jail_i21_click,
        workroom_jail_i22_click,
        workroom_jail_i31_click,
        workroom_jail_i32_click,
        workroom_micro_click,
        workroom_papers_i1_click,
        workroom_pipet_click,
        workroom_processor_click,
        workroom_ptable_i1_click,
        workroom_ptable_i2_click,
        workroom_shelf_click,
        workroom_shelf_drawers_click,
        workroom_smock_click,
        workroom_spinner_click,
        workroom_aq_i1_click,
        workroom_aq_i2_click,
        workroom_aq_i3_click,
        workroom_aq_i4_click,

        engineroom_aq_door_opened,
        engineroom_light_bullseye,
        engineroom_light_left_i1,
        engineroom_light_left_i2,
        engineroom_light_red,
        engineroom_light_right_i1,
        engineroom_light_right_i2,
        engineroom_light_timer,
        engineroom_timer_broken,

        engineroom_aq_body_i1,
        engineroom_aq_body_i2,
        engineroom_valve,
        engineroom_valve_over,

        engineroom_valve_click,
        engineroom_aq_door_boton_click,
        engineroom_aq_door_click,
        engineroom_blueprint_click,
        engineroom_bullseye_click,
        engineroom_corridor_door_click,
        engineroom_feed_input_click,
        engineroom_feed_sign_click,
        engineroom_timer_click,
        engineroom_stairs_click,

        shelf_down_scopolamine_click,
        shelf_poison_i1080_click,
        shelf_trip_mavacurine_click,
        shelf_up_desoxymethyltestosterone_click
    }

    /**
     * Sound keys that loadAssets passes to loadSfxs and that the scenes fetch through getSfx or
     * onSound.
     */
    public static enum Sfx{
        music_voyeur,

        /** General **/
        briefcase_close,
        briefcase_open,
        loop_amb_engine_i1,
        loop_amb_general_i3,
        loop_heart_beat,
        breathing_i1,
        breathing_i2,
        jacket_move_i1,
        jacket_move_i2,
        footsteps,
        police_siren_i2,
        stream_police_radio_i1,

        /** Elevator **/
        hydraulic_up,
        cell_lock,
        cell_move,
        paper_flip_i1,
        paper_flip_i2,
        liquid_splash,
        screw,
        body_fall,

        /** Office **/
        drawer_close,
        drawer_open,

        /** Lab **/
        door_wooden_open,
        door_wooden_close,
        door_cabinet_open,
        door_cabinet_close,
        metal_shelf_i1,
        metal_shelf_i2,
        metal_crash_i1,
        metal_crash_i2,
        metal_crash_i3,
        duct_stuff,
        box_check_i1,
        box_check_i2,
        box_check_i3,
        box_check_i4,
        box_check_i5,
        box_check_i6,
        box_check_i7,
        servofocus,    // Microscope focus adjust with dials
        switch_move,    // To turn on/off analog devices
        switch_off,
        switch_on,
        textile_i1,
        textile_i2,
        textile_i3,
        tool_clip,
        tool_rachet,
        tool_release,
        door_lock_i1,
        beast,   // When manifest the beast
        door_wooden_slide_in,   // When enter in the timer room
        door_wooden_slide_out,   // When leave the timer room
        rats_talk_i1,
        rats_talk_i2,
        rats_talk_i3,
        glass_touch,   // When touch the body jar
        glass_tap,   // When tap in crazy guard with the jar
        squeak_i1,
        water_drip,
        hit_i1,
        access_ok,
        access_error,
        metal_slide_i1,
        metal_slide_i2,
        metal_slide_i3,
        folding_open,
        folding_close,
        door_pneumatic,
        loop_timer,   // Timer ticking
        loop_timer_i2,   // Timer slow ticking
        loop_aquarium_tank,
        loop_catarrh_breathing,
        loop_thriller_i1,
        loop_thriller_i2,
        tool_adjust,   // Adjust things with the hand
        growl_breath,   // When manifest the beast
        dishware,
        cog_spin_i1,
        cog_spin_i2,   // Like muchado
        loop_adjust   // Like a wood file
    }

    /**
     * Static, so all lab scenes share it. policeShow(float) sets it to true and the right
     * officer's fade-in sets it back to false; while it is true, overlay clicks only rustle the
     * jacket and onShow skips the spotlight.
     */
    protected static Boolean waitForPolice=false;
    /**
     * Per-instance flag that only suppresses the spotlight in onShow; nothing shown here sets it
     * to true.
     */
    protected boolean finishing=false;

    /**
     * The invItems()==null guard means only the first lab scene built runs the HUD setup below,
     * and later scenes reuse that inventory.
     */
    public LabStage() {
        if(invItems()==null){

            NotebookStage.setNoteDone(NotebookStage.Note.locate_lab);

            // Create HUD inventory
            HUDStage stage = HUDStage.getInstance();
            // preSetItems and posSetItems bracket the inventory rebuild, and the reset block runs
            // between them.
            stage.preSetItems();
            Group inv = invPanel(Inventory.values());
            stage.clearMiddle().addActor(inv);

            // Create HUD items
            ItemImage i = itemCbkHit(HUD.inv_notebook, FeedBack.inv);
            i.show();
            Group items = invItems();
            items.addActor(i);
            // On squared screens the item strip is shrunk to 90% around its centre.
            if(Tools.isSquared()){
                items.setOrigin(Align.center);
                items.setScale(.9f);
            }

            // Start the game or reset it
            if(Progress.getInt(LabStage.class,Progress.Type.reset)==1){
                ItemImage.dataRemove(Item.values());
                ItemImage.dataRemove(Inventory.values());
                NotebookStage.balanceAdd(LabStage.class,-CityStage.retryAmount,"balance_mission","balance_mission_restart");
                reset(LabStage.class);
                Pref.flush();
            }
            stage.posSetItems();

            // Reset the inventory case
            invCaseReset();

            // Debug purposes
            if(debug){
                // The full pipet is skipped because it comes from filling the empty pipet rather
                // than from a pickup.
                for(Inventory item : Inventory.values()){
                    if(item!=Inventory.inv_workroom_pipet_full){
                        invPick(item);
                    }
                }
            }

            // Ends when take the wrong decision
            Runnable updater=new Runnable() {
                @Override
                public void run() {
                    if (canExit()&&!block) {
                        slideInExit();
                    }
                }
            };
            // Stage.addAction attaches to the root, so the root's actions are cleared first to
            // keep repeated setups from running several polling loops.
            stage.getRoot().clearActions();
            stage.addAction(Actions.forever(Actions.sequence(Actions.run(updater),Actions.delay(1))));
        }
    }

    @Override
    public void onShow(String key) {
        // The spotlight is skipped during the police sequence.
        if(!waitForPolice&&!finishing)spotlight();
        // The previous scene is recorded for every key except the notebook, so returning from the
        // notebook keeps the last real scene as prev.
        if(key!=null&&!key.equals("NotebookStage"))Progress.set(LabStage.class,Progress.Type.prev,key);
        Progress.set(LabStage.class,Progress.Type.current,this.getClass().getSimpleName());
        super.onShow(key);
    }

    /**
     * Blocks input, hides the exit and fades out the HUD sounds, then lays a red overlay over the
     * HUD. After the delay, policeShow() plays the police scene. The overlay's click handler
     * either rustles the jacket (while waitForPolice is true) or ends the sequence: it restores
     * the lab progress, shows an interstitial ad, restarts the idle ambience if the balance status
     * allows, and fades to black.
     */
    protected void policeShow(float delay){
        block=waitForPolice=true;
        slideOutExit();
        HUDStage.getInstance().sfx.fadeOut(1);

        // Overlay actor
        final OverlayerActor overlayer=new OverlayerActor(0,0,getWidth(),
                getHeight(), new Color(0.6f, 0.0f, 0.0f, 0.0f));
        ClickListener cbk=new ClickListener() {
            @Override
            public void clicked (InputEvent event, float x, float y) {
                if(waitForPolice){
                    onSound(Sfx.jacket_move_i1,Sfx.jacket_move_i2);
                }else{
                    // Touch is disabled first so a second click during the fade cannot run restore
                    // again.
                    overlayer.setTouchable(Touchable.disabled);
                    getSfx(Sfx.stream_police_radio_i1).addAction(Actions.fadeOut(1));
                    overlayer.addAction(Actions.sequence(
                            Actions.fadeOut(1),
                            Actions.removeActor()
                    ));
                    HUDStage.getInstance().sfx.fadeOut(0);
                    restore(LabStage.class,Actions.run(new Runnable() {
                        @Override
                        public void run() {
                            ScreenManager.getHandler().showInterstitial(new Runnable() {
                                @Override
                                public void run() {
                                    if(NotebookStage.checkBalanceStatus()){
                                        sfxIdle(Sfx.loop_amb_general_i3);
                                    }
                                    blackFadeOut();
                                }
                            });
                        }
                    }));
                }
            }
        };
        overlayer.addListener(cbk);
        HUDStage.getInstance().addActor(overlayer);
        // Runs in parallel with the delay sequence, reaching 0.6 opacity over 25 seconds whatever
        // the delay is.
        overlayer.addAction(Actions.alpha(.6f, 25));
        overlayer.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
            @Override
            public void run() {
                policeShow();
            }
        })));
    }

    /**
     * Plays the police scene in the work room on a timed schedule. The right officer fades in over
     * 1 to 2 seconds, which clears waitForPolice at 2 seconds and starts the radio; he fades out
     * over 6 to 7 seconds. The left officer is visible from 3 to 10 seconds. The tape fades in
     * over 9 to 10 seconds and then shows the should_restart message.
     */
    protected void policeShow(){
        onSound(Sfx.police_siren_i2);
        msgHit=1;
        stageTransition(WorkRoomStage.class);
        // Police officers, tape and radio
        ItemImage left=find(Item.workroom_police_left),right=find(Item.workroom_police_right),
                tape=find(Item.workroom_police_tape);
        // Actions.addAction targets the radio's sound actor, so its fade-in starts only when the
        // right officer's sequence reaches this step.
        Action action=Actions.addAction(Actions.fadeIn(0),
                getSfx(Sfx.stream_police_radio_i1));
        right.addAction(Actions.sequence(
                Actions.delay(1),
                Actions.fadeIn(1),
                Actions.run(new Runnable() {
                    @Override
                    public void run() {
                        waitForPolice=false;
                    }
                }),
                action,
                Actions.delay(4),
                Actions.fadeOut(1)
        ));
        left.addAction(Actions.sequence(
                Actions.delay(3),
                Actions.fadeIn(1),
                Actions.delay(5),
                Actions.fadeOut(1)
        ));
        tape.addAction(Actions.sequence(
                Actions.delay(9),
                Actions.fadeIn(1),
                onMsgAction("should_restart")
        ));
    }

    /**
     * A staff body left in the corridor cell costs 100 when leaving.
     */
    protected boolean looseConditionOnExit(){
        if(find(Item.corridor_jail_body).isShow()) {
            balanceLooseCheck(-100,"personnel_found_inside");
            return true;
        }
        return false;
    }

    /**
     * Checked on the way into the work room, the engine room or the exit. The guard's state
     * decides the penalty: a zombie or crazy guard costs 100 and a dead guard 150, and only the
     * first match is reported.
     */
    protected boolean looseConditionLabEnter(){
        if(find(Item.corridor_security_zombie_head).isShow()) {
            balanceLooseCheck(-100,"personnel_be_central");
            return true;
        }
        if(find(Item.corridor_security_crazy_body).isShow()) {
            balanceLooseCheck(-100,"guard_be_junin");
            return true;
        }
        if(find(Item.corridor_security_dead).isShow()) {
            balanceLooseCheck(-150,"kill_part_mission");
            return true;
        }
        return false;
    }

    /**
     * Applies only until readyToGo() is true. Blood in the work-room cell costs 100. Blood in the
     * corridor costs 150. Leaving the body missing from the work room while the guard is awake or
     * crazy costs 100, unless the coffee was drugged with something whose key starts with
     * "shelf_down", such as shelf_down_scopolamine_click.
     */
    protected boolean looseCondition(){
        if(!readyToGo()){
            if(find(Item.workroom_jail_blood).isShow()) {
                balanceLooseCheck(-100,"noise_warned_place");
                return true;
            }
            // A coffee_click item with no "drug" entry relies on dataStr returning a non-null
            // string for startsWith to work.
            if(!find(Item.corridor_coffee_click).dataStr("drug").startsWith("shelf_down")&&find(Item.workroom_body).isHide()&&
                    (find(Item.corridor_security_crazy_body).isShow()
                            ||find(Item.corridor_security_awake).isShow())) {
                balanceLooseCheck(-100,"guard_loading_body");
                return true;
            }
            if(find(Item.corridor_security_blood).isShow()) {
                balanceLooseCheck(-150,"kill_part_mission");
                return true;
            }
        }
        return false;
    }

    /**
     * The message key is both shown to the player and used as the label of the balance entry under
     * the given heading.
     */
    protected void balanceLooseCheck(int value,String msg,String head){
        onMsg(msg);
        NotebookStage.balanceAdd(LabStage.class,value,head,msg);
    }

    /**
     * Lose penalties default to the police-file heading.
     */
    protected void balanceLooseCheck(int value,String msg){
        balanceLooseCheck(value,msg,"balance_police_file");
    }

    /**
     * Always credits the mission income: 600, or 1000 while the reset flag is 2. Each clue left
     * behind then adds its own negative police-file entry, and the method returns true only when
     * none did. Example: a broken timer plus a missing smock gives +600, -100 and -50 and returns
     * false.
     */
    protected boolean balanceFinishCheck() {
        int mission=600;
        if(Progress.getInt(LabStage.class, Progress.Type.reset)==2)mission+=400;
        NotebookStage.balanceAdd(LabStage.class,mission,"balance_income","balance_mission_ok");
        boolean ret=true;
        if(find(Item.engineroom_timer_broken).isShow()){
            NotebookStage.balanceAdd(LabStage.class,-100,"balance_police_file","balance_lab_timer");
            ret=false;
        }
        if(find(Item.workroom_pipet).isHide()){
            NotebookStage.balanceAdd(LabStage.class,-25,"balance_police_file","balance_lab_pipet");
            ret=false;
        }
        if(find(Item.workroom_smock).isHide()){
            NotebookStage.balanceAdd(LabStage.class,-50,"balance_police_file","balance_lab_smock");
            ret=false;
        }
        if(find(Item.corridor_door_red).isHide()){
            NotebookStage.balanceAdd(LabStage.class,-25,"balance_police_file","balance_lab_door");
            ret=false;
        }
        if(find(Item.corridor_tube).isHide()){
            NotebookStage.balanceAdd(LabStage.class,-25,"balance_police_file","balance_lab_tube");
            ret=false;
        }
        if(find(Item.corridor_security_card).isHide()){
            NotebookStage.balanceAdd(LabStage.class,-50,"balance_police_file","balance_lab_card");
            ret=false;
        }
        return ret;
    }

    /**
     * Marks the progress achievements right away: closed doors needs the red door shown with the
     * engine-room tank door closed, and one item needs any inventory entry still showing. The
     * returned runnable saves the platform achievement later, the flawless one when the balance
     * check passed.
     */
    protected Runnable getAchRunnable(final boolean flawless) {
        if(find(Item.corridor_door_red).isShow()
                &&find(Item.engineroom_aq_door_opened).isHide()){
            Progress.setDone(AchievementManager.Actions.doors_closed_lab);
        }
        for(Enum i:Inventory.values()){
            if(invFind(i).isShow()){
                Progress.setDone(AchievementManager.Actions.one_item_lab);
                break;
            }
        }
        return new Runnable() {
            @Override
            public void run() {
                if(flawless){
                    ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.FLLAB);
                }else{
                    ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.LAB);
                }
            }
        };
    }

    /**
     * Returns false so onHit stops there; the reset flag set to 1 makes the next lab setup wipe
     * the saved state, and the office is pointed at the hotel as the next mission.
     */
    protected boolean finishScenario() {
        block=true;
        onSound(Sfx.door_wooden_open);
        // The balance check runs before readyToGo is cleared, and its result decides which
        // achievement is saved.
        boolean ret=balanceFinishCheck();
        Progress.set(OfficeStage.class,Progress.Type.tips,true);
        readyToGo(false);
        Progress.set(OfficeStage.class,Progress.Type.next, HotelStage.class.getSimpleName());
        Progress.set(LabStage.class,Progress.Type.reset,1);
        backToCity(getAchRunnable(ret));
        return false;
    }

    /**
     * The broken state is stored as a "broken" flag on the body inventory entry's data, not on the
     * timer item.
     */
    protected boolean timerBroken(){
        return invFind(Inventory.inv_workroom_body).dataBool("broken");
    }

    /**
     * Breaking the timer also completes the notebook's stop_feeding note; clearing the flag leaves
     * the note as it is.
     */
    protected void timerBroken(boolean val){
        if (val) {
            NotebookStage.setNoteDone(NotebookStage.Note.stop_feeding);
        }
        invFind(Inventory.inv_workroom_body).data("broken",val);
    }

    /**
     * Does nothing when ambience is off. The given loop drifts in volume and in y position between
     * 0.9 and 1.1, a heartbeat fades in, and one breathing and one jacket sound picked at random
     * are restarted after a random delay. The GetOne.random arguments are evaluated once when the
     * actions are built, so each forever loop repeats the same chosen values.
     */
    protected void sfxIdle(Enum<?> enm){
        if(SfxActor.isAmbienceOn()){
            SfxActor sfx=getSfx(enm);
            sfx.addAction(Actions.forever(Actions.sequence(
                    Actions.alpha(GetOne.random(.3f,.2f,.1f),GetOne.random(6,12)),
                    Actions.delay(GetOne.random(6, 8))
            )));
            sfx.addAction(Actions.forever(
                    Actions.sequence(Actions.moveTo(0,.9f,10),
                            Actions.delay(GetOne.random(6,8)),
                            Actions.moveTo(0,1.1f,10),
                            Actions.delay(GetOne.random(6,8)))
            ));
            getSfx(Sfx.loop_heart_beat).addAction(Actions.fadeIn(2));
            getSfx(GetOne.random(Sfx.breathing_i1,Sfx.breathing_i2)).addAction(
                    Actions.sequence(
                            Actions.delay(GetOne.random(6,32)),
                            Actions.fadeOut(0),
                            Actions.fadeIn(0)
                    )
            );
            getSfx(GetOne.random(Sfx.jacket_move_i1,Sfx.jacket_move_i2)).addAction(
                    Actions.sequence(
                            Actions.delay(GetOne.random(5,16,31)),
                            Actions.fadeOut(0),
                            Actions.fadeIn(0)
                    )
            );
        }
    }

    /**
     * Unlike sfxThriller, plays even with ambience off: it starts the music at 60 seconds, fades
     * it in over 5, holds for 10 and fades out over 5.
     */
    protected void sfxFinish(){
        SfxActor sfx=getSfx(Sfx.music_voyeur);
        sfx.setMusicPosition(60);
        sfx.addAction(Actions.sequence(
                Actions.fadeIn(5),
                Actions.delay(10),
                Actions.fadeOut(5)
        ));
    }

    /**
     * Same 20-second swell as sfxFinish but from 32 seconds into the music, and only with ambience
     * on.
     */
    protected void sfxThriller(){
        if(SfxActor.isAmbienceOn()){
            SfxActor sfx=getSfx(Sfx.music_voyeur);
            sfx.setMusicPosition(32);
            sfx.addAction(Actions.sequence(
                    Actions.fadeIn(5),
                    Actions.delay(10),
                    Actions.fadeOut(5)
            ));
        }
    }

    /**
     * Swells one of the two thriller loops, picked at random, for 18 seconds in total, only with
     * ambience on.
     */
    protected void sfxLoose(){
        if(SfxActor.isAmbienceOn()){
            getSfx(GetOne.random(Sfx.loop_thriller_i1,Sfx.loop_thriller_i2)).addAction(
                    Actions.sequence(
                            Actions.fadeIn(6),
                            Actions.delay(6),
                            Actions.fadeOut(6)
                    )
            );
        }
    }

    /**
     * Only combinations the parent rejects reach the custom messages; the body gets its own
     * refusal, and everything else gets one of the generic ones.
     */
    @Override
    protected Boolean onUse(ItemImage selected, ItemImage item) {
        // When combine two inventory items
        if(!super.onUse(selected, item)){
            if(selected.is(Inventory.inv_workroom_body)){
                return onMsg("dont_leave_there");
            }else{
                return onMsg("dont_works","dont_possible");
            }
        }
        return true;
    }

    /**
     * Broader than any single lose check: any visible body, blood or altered guard makes the
     * polling loop in the constructor offer the exit, whether or not the player is readyToGo.
     */
    protected boolean canExit(){
        // Finding the corpse of the guard or the personnel
        return  find(Item.corridor_jail_body).isShow()||
                find(Item.corridor_security_zombie_head).isShow()||
                find(Item.corridor_security_crazy_body).isShow()||
                find(Item.corridor_security_dead).isShow()||
                find(Item.workroom_jail_blood).isShow()||
                find(Item.corridor_security_blood).isShow();
    }

    /**
     * Until the lab tips are marked seen, tapping empty space with nothing selected repeats the
     * spotlight hint.
     */
    @Override
    protected void onHitOut(InputEvent event, float x, float y) {
        if(!Progress.getBool(LabStage.class,Progress.Type.tips)&&currentItem==null){
            onMsg("spotlight_hint");
        }
        super.onHitOut(event, x, y);
    }

    /**
     * At the exit, the three lose checks short-circuit in order, so only the first match shows its
     * message and records a penalty. If none match and the player is ready, the scenario finishes;
     * otherwise the click falls through to the normal handling.
     */
    @Override
    protected Boolean onHit(ItemImage it,ScenarioStage.FeedBack fb) {
        if(it.is(HUD.hud_exit)){
            onSound(Sfx.door_wooden_close);
            if(looseConditionOnExit()||looseCondition()||looseConditionLabEnter()){
                policeShow(.5f);
                return false;
            }else if(readyToGo()){
                return finishScenario();
            }
        }
        // Uniform can't be take
        if(FeedBack.inv==fb&&it.is(Inventory.inv_workroom_smock)&&!readyToGo()){
            onSound(Sfx.textile_i3);
            return onMsg("take_since","serves_call_attention");
        }else{
            // Door navigation plays its sound first, then runs the lose check that belongs to that
            // doorway and cancels the move by returning false when the player has lost.
            if(FeedBack.go==fb){
                if(it.is(Item.corridor_door_work_click)){
                    onSound(Sfx.door_wooden_close);
                    if(looseConditionLabEnter()){
                        policeShow(.5f);
                        return false;
                    }
                }else if(it.is(Item.workroom_door_up_click)){
                    onSound(Sfx.door_wooden_open);
                    if(looseCondition()){
                        policeShow(.5f);
                        return false;
                    }
                }else if(it.is(Item.workroom_shelf_click)){
                    onSound(Sfx.door_cabinet_open);
                }else if(it.is(Item.corridor_door_engine_click)){
                    onSound(Sfx.footsteps);
                    if(looseConditionLabEnter()){
                        policeShow(.5f);
                        return false;
                    }
                }else if(it.is(Item.engineroom_corridor_door_click)){
                    onSound(Sfx.footsteps);
                }
            }
            // The notebook opens its own stage, and the click still reaches the parent handler
            // afterwards.
            if(it.is(HUD.inv_notebook)){
                changeToNotebook();
            }
            return super.onHit(it,fb);
        }
    }

    /**
     * Static so assets can be queued before any lab scene is built.
     */
    public static void loadAssets(){
        loadSfxs(Sfx.values());
        loadGfxs("lab/",Gfx.values());
    }

    /**
     * Builds the five lab scenes; the first constructor does the HUD setup and the reset wipe
     * while the flag is still 1. The flag is then moved to 2, so later constructions skip the wipe
     * and balanceFinishCheck pays the larger income, and the office records the lab as the current
     * mission.
     */
    public static void setStages(){
        StageManager manager=StageManager.getInstance();
        manager.setGameStage(new CorridorStage());
        manager.setGameStage(new EngineRoomStage());
        manager.setGameStage(new WorkRoomStage());
        manager.setGameStage(new ShelfStage());
        manager.setGameStage(new TimerStage());
        if(Progress.getInt(LabStage.class,Progress.Type.reset)==1){
            Progress.set(OfficeStage.class,Progress.Type.current, LabStage.class.getSimpleName());
            Progress.set(LabStage.class,Progress.Type.reset,2);
        }
    }

}
