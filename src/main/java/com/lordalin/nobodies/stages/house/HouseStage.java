/*
 * Shared base for the house mission's rooms. setStages registers eight stages, and the first one
 * built sets up the HUD inventory and the notebook, plus a once-per-second check that slides the
 * exit in after a body has been placed. A click on the exit ends in one of two ways. If
 * looseCondition is true, policeShow(float) waits, calls policeShow() to animate the officers, and
 * its red overlay restarts the mission from the kitchen when clicked. If readyToGo() holds,
 * finishScenario scores the cleanup and returns to the city. Progress entries keyed by HouseStage
 * carry state between runs: a reset flag, and a tips counter for finishTips.
 */
package com.lordalin.nobodies.stages.house;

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
import com.lordalin.nobodies.stages.hotel.HotelStage;
import com.lordalin.nobodies.stages.snow.SnowStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

public class HouseStage extends ScenarioStage {

	/**
	 * Static, so one value serves all instances. It is set in policeShow(float) and cleared once
	 * the right officer has faded in. While it is true, overlay clicks only play a jacket sound
	 * and onShow does not call spotlight().
	 */
	protected static Boolean waitForPolice = false;
	
	public HouseStage() {		
		// The whole setup runs only while invItems() returns null, so stages built later in
		// setStages skip it once it returns a group.
		if (invItems() == null) { // just reset on first load
			
			NotebookStage.setNoteDone(NotebookStage.Note.locate_house);
			
			HUDStage hs = HUDStage.getInstance();
			hs.preSetItems();
			
			// The panel gets one slot per Inventory constant, in enum order. The HUD middle area
			// is emptied before the panel is added.
			Group grp = invPanel(Inventory.values());			
			hs.clearMiddle().addActor(grp);
			
			ItemImage notebook = itemCbkHit(HUD.inv_notebook, FeedBack.inv);
			notebook.show();
			Group invItems = invItems();
			invItems.addActor(notebook); // always force show
			
			// keep the notebook icon away from the rounded corners on squared screens
			if (Tools.isSquared()) {
				invItems.setOrigin(Align.center);
				invItems.setScale(0.9f);
			}
			
			// The reset flag is written as 1 by finishScenario and moved to 2 by setStages. These
			// constructors run inside setStages before that move, so after a finished mission they
			// still see 1. In that case all item data is dropped and the retry penalty is charged
			// before Pref.flush.
			int reset = Progress.getInt(HouseStage.class, Progress.Type.reset);
			if (reset == 1) { // mission finished before, reset inv for next
				ItemImage.dataRemove(Item.values());	
				ItemImage.dataRemove(Inventory.values()); // cleanup all previous (leftovers)
				// penalty when re-entering stage to retry (again!)
				NotebookStage.balanceAdd(HouseStage.class, -CityStage.retryAmount, "balance_mission", "balance_mission_restart");
				reset(HouseStage.class);
				Pref.flush();
			}
			
			// preSetItems and posSetItems bracket the inventory building and the reset step above,
			// so new setup of this kind belongs between them.
			hs.posSetItems();
			
			invCaseReset();
			
			// When debug is set, every inventory item is picked at once, in enum order.
			if (debug) for(Inventory inv : Inventory.values()) invPick(inv);
			
			Runnable update = new Runnable() {
				@Override
				public void run() {
					// show exit once the body has been put somewhere
					if (canExit() && !block) {
						// block is set while police shows up, so exit is not slid in again
						HouseStage.this.slideInExit();
					}
				}
			};
			
			// clearActions drops any earlier loop, and any other action on the HUD root, so only
			// one of these checks runs. The check then calls slideInExit every second while
			// canExit() holds and block is false.
			hs.getRoot().clearActions();
			hs.addAction(forever(sequence(run(update), delay(1))));
		}
	}
	
	/**
	 * Starts the losing sequence. It sets block so the polling loop stops sliding the exit back
	 * in, hides the exit and fades the HUD sound. It then lays an overlay over the HUD whose first
	 * click after the police arrive restarts the mission. delay is the wait before the police
	 * scene; onHit passes 0.5 seconds.
	 */
	protected void policeShow(float delay) {
		
		waitForPolice = true;
		block = true;
		
		// hide exit
		slideOutExit();
		
		HUDStage.getInstance().sfx.fadeOut(1);
		
		// The overlay starts fully transparent. Below, its alpha rises to 0.6 over 25 seconds.
		final OverlayerActor overlayer = new OverlayerActor(0, 0, getWidth(), getHeight(), new Color(0.6f, 0, 0, 0));
		
		// Clicks made while waitForPolice is still true only play a jacket sound. Later, the
		// overlay stops taking touches so the restart runs once, and the radio and the overlay
		// fade out. restore then runs an action that shows an interstitial. After it, the stage
		// switches to KitchenStage only if checkBalanceStatus() is true, and blackFadeOut is
		// called either way.
		ClickListener onClick = new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if (waitForPolice) {
					onSound(HotelStage.Sfx.jacket_move_i1, HotelStage.Sfx.jacket_move_i2);
				}
				else {
					overlayer.setTouchable(Touchable.disabled);
					getSfx(Sfx.stream_police_radio_i1).addAction(fadeOut(1));
					overlayer.addAction(sequence(fadeOut(1), Actions.removeActor()));
					HUDStage.getInstance().sfx.fadeOut(0);
					restore(HouseStage.class, run(new Runnable() {
						@Override
						public void run() {
							ScreenManager.getHandler().showInterstitial(
								new Runnable() { // show interstitial at the end of showing prev. screen
									@Override
									public void run() {
										if (NotebookStage.checkBalanceStatus()) // still have balance to use?
											StageManager.getInstance().changeToStage(KitchenStage.class);
										blackFadeOut();
									}
								});
						}}));
				}
			}
		};
		
		// clicking restores HouseStage after police appears
		overlayer.addListener(onClick);
		HUDStage.getInstance().addActor(overlayer);
		overlayer.addAction(alpha(0.60f, 25));
		// Runs in parallel with the alpha action on the same overlay. With delay 0.5 the police
		// scene starts half a second after the exit click, when the tint has only reached about
		// 0.6 × 0.5 / 25 = 0.012 alpha.
		overlayer.addAction(sequence(delay(delay), run(new Runnable() {
			@Override
			public void run() {
				policeShow();
			}
		})));
	}
	
	@Override
	public void onShow(String prevStageKey) {
		
		// darkGarage is true only in GarageStage while garage_cable is hidden. In that case
		// spotlight() is skipped, as it is during a police wait.
		Boolean darkGarage = false; 
		if (find(Item.garage_cable).isHide())
			darkGarage = getClass().getSimpleName().equals("GarageStage");
		
		if (!waitForPolice && !darkGarage) {
			spotlight();
		}
		
		// A visit to the notebook is not recorded as the previous stage, so coming back from it
		// keeps the room entered before.
		if (prevStageKey != null) {
			if (!prevStageKey.equals("NotebookStage")) {
				Progress.set(HouseStage.class, Progress.Type.prev, prevStageKey);
			}
		}
		
		// Stored under the HouseStage key, so every subclass overwrites one shared entry.
		Progress.set(HouseStage.class, Progress.Type.current, getClass().getSimpleName());
		
		super.onShow(prevStageKey);
	}
	
	/**
	 * Police timeline in seconds after this call. The right officer fades in over 1–2, which
	 * clears waitForPolice and starts the radio, then fades out over 6–7. The left officer is in
	 * over 3–4 and out over 9–10, the photographer in over 4–5 and out over 10–11. Both tapes fade
	 * in over 9–10 and stay, and the right tape then shows should_restart.
	 */
	protected void policeShow() {
		onSound(Sfx.police_siren_i2);
		ScenarioStage.msgHit = 1;
		stageTransition(BackyardStage.class);
		ItemImage policeLeft = find(Item.backyard_police_left);
		ItemImage policeRight = find(Item.backyard_police_right);
		ItemImage policeTapeLeft = find(Item.backyard_police_tape_left);
		ItemImage policeTapeRight = find(Item.backyard_police_tape_right);
		ItemImage policePhotographer = find(Item.backyard_police_photographer);
		
		// Actions.addAction adds the radio fade-in to the radio sound actor only when the right
		// officer's sequence reaches it, at the 2-second mark.
		Action radio = Actions.addAction(Actions.fadeIn(0), getSfx(Sfx.stream_police_radio_i1));
		policeRight.addAction(sequence(delay(1.0f), fadeIn(1.0f),
			run(new Runnable() {
				@Override
				public void run() {
					waitForPolice = false;
				}
			}), radio, delay(4.0f), fadeOut(1.0f)));
		policeLeft.addAction(sequence(delay(3.0f), fadeIn(1.0f), delay(5.0f), fadeOut(1.0f)));
		policePhotographer.addAction(sequence(delay(4.0f), fadeIn(1.0f), delay(5.0f), fadeOut(1.0f)));
		policeTapeLeft.addAction(sequence(delay(9.0f), fadeIn(1.0f)));
		policeTapeRight.addAction(sequence(delay(9.0f), fadeIn(1.0f), onMsgAction("should_restart")));
	}
	
	/**
	 * Checks run in a fixed order and only the first match is charged, so two bodies, or a body
	 * plus blood, still cost a single -400. The spool body counts only while
	 * spool_hole_fixed_painted is hidden. Visible kitchen_blood alone is enough to lose. The
	 * method returns false when nothing matches.
	 */
	protected boolean looseCondition() {
		if (find(Item.backyard_dirt_hole_body).isShow())
			balanceLooseCheck(-400, "body_neighborhood_called");
		else if (find(Item.living_closet_body).isShow())
			balanceLooseCheck(-400, "found_closet_living");
		else if (find(Item.living_floor_wood_body).isShow())
			balanceLooseCheck(-400, "police_broken_inside");
		else if (find(Item.garage_trunk_body).isShow())
			balanceLooseCheck(-400, "police_cuerpon_trunk");
		else if (find(Item.spool_hole_dead_body).isShow() && 
				find(Item.spool_hole_fixed_painted).isHide())
			balanceLooseCheck(-400, "arrangement_call_researchers");
		else if (find(Item.kitchen_blood).isShow())
			balanceLooseCheck(-400, "blood_traces");
		else
			return false;
		return true;
	}
	
	/**
	 * Shows the message for key and books amount on the HouseStage balance under the given type,
	 * passing key again as the last argument.
	 */
	protected void balanceLooseCheck(int amount, String key, String type) {
		onMsg(key);
		NotebookStage.balanceAdd(HouseStage.class, amount, type, key);
	}
	
	/**
	 * Defaults the type to balance_police_file, which every call in looseCondition uses.
	 */
	protected void balanceLooseCheck(int amount, String key) {
		balanceLooseCheck(amount, key, "balance_police_file");
	}
	
	/**
	 * Adds the mission income and a penalty for each cleanup left undone.
	 * @return true if player did not omit any cleanup.
	 */
	protected boolean balanceFinishCheck() {
		// The 1000 income is always booked first, and each unfinished cleanup then subtracts its
		// own amount. Example: moved chairs and an open hole give 1000 - 50 - 100 = 850 net and a
		// false result. isShow checks flag a leftover that is visible, isHide checks flag an
		// expected item that is missing, and the four invFind checks flag items still held.
		NotebookStage.balanceAdd(HouseStage.class, +1000, "balance_income", "balance_mission_ok");
		
		boolean flawless = true;
		if (find(Item.backyard_chairs_moved).isShow()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_chairs");
			flawless = false;
		}
		if (find(Item.backyard_hole).isShow()) {
			NotebookStage.balanceAdd(HouseStage.class, -100, "balance_police_file", "balance_house_hole");
			flawless = false;
		}
		if (find(Item.backyard_pool_water_clean).isHide()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_pool");
			flawless = false;
		}
		if (find(Item.living_floor_wood).isHide()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_floor");
			flawless = false;
		}
		if (find(Item.living_carpet_closed).isHide()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_carpet");
			flawless = false;
		}
		if (find(Item.living_safe_opened).isShow()) {
			NotebookStage.balanceAdd(HouseStage.class, -100, "balance_police_file", "balance_house_safe");
			flawless = false;
		}
		if (find(Item.basement_box_cable_connected).isShow()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_bypass");
			flawless = false;
		}
		if (find(Item.garage_cable).isHide()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_outage");
			flawless = false;
		}
		if (find(Item.garage_paint).isHide()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_paint");
			flawless = false;
		}
		if (find(Item.garage_crowbar).isHide()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_crowbar");
			flawless = false;
		}
		if (find(Item.garage_shovel).isHide()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_shovel");
			flawless = false;
		}
		if (find(Item.garage_clip).isHide()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_clip");
			flawless = false;
		}
		if (find(Item.kitchen_bleach).isHide()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_bleach");
			flawless = false;
		}
		if (find(Item.kitchen_gloves).isHide()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_gloves");
			flawless = false;
		}
		if (invFind(Inventory.inv_garage_basement_keys_moved).isShow()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_key");
			flawless = false;
		}
		if (invFind(Inventory.inv_safe_keys).isShow()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_keys");
			flawless = false;
		}
		if (invFind(Inventory.inv_basement_pick).isShow()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_peak");
			flawless = false;
		}
		if (find(Item.living_basement_door_opened).isShow()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_ldoor");
			flawless = false;
		}
		if (find(Item.garage_trunk_closed).isHide()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_trunk");
			flawless = false;
		}
		if (find(Item.kitchen_backyard_door_closed).isHide()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_bdoor");
			flawless = false;
		}
		if (invFind(Inventory.inv_backyard_cement).isShow()) {
			NotebookStage.balanceAdd(HouseStage.class, -50, "balance_police_file", "balance_house_cement");
			flawless = false;
		}
		
		return flawless;
	}
	
	/**
	 * Sets up to two progress actions right away, but the platform achievement waits for the
	 * returned Runnable, which finishScenario hands to backToCity. doors_closed_house needs all
	 * ten listed doors and containers in their closed state.
	 */
	protected Runnable getAchRunnable(boolean flawless) {
		// closed doors action
		if (find(Item.basement_box_opened).isHide() && // cable box
			find(Item.kitchen_fridge_opened).isHide() &&
			find(Item.kitchen_oven_opened).isHide() &&
			find(Item.living_basement_door_opened).isHide() &&
			find(Item.living_safe_opened).isHide() && 
			find(Item.garage_trunk_closed).isShow() &&
			find(Item.living_picture_closed).isShow() && 
			find(Item.living_closet_closed).isShow() &&
			find(Item.kitchen_counter_closed).isShow() && 
			find(Item.kitchen_backyard_door_closed).isShow()) {
			
			Progress.setDone(AchievementManager.Actions.doors_closed_house);
		}
		// any item still in inventory action
		for(Inventory inv : Inventory.values()) {
			if (invFind(inv).isShow()) {
				Progress.setDone(AchievementManager.Actions.one_item_house);
				break;
			}
		}
		
		return new Runnable() {
			@Override
			public void run() {
				// flawless comes from balanceFinishCheck and chooses FLHOUSE over HOUSE.
				if (flawless) {
					ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.FLHOUSE);
				} else {
					ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.HOUSE);
				}
			}
		};
	}
	
	/**
	 * Scores the run, then writes reset 1 so the next construction of the house stages wipes item
	 * data and charges a retry. SnowStage is stored as the office's next mission. Returns false,
	 * which onHit passes on without calling super.onHit.
	 */
	protected boolean finishScenario() {
		block = true;
		onSound(Sfx.door_wooden_open);

		boolean flawless = balanceFinishCheck();						
		
		readyToGo(false);
		Progress.set(OfficeStage.class, Progress.Type.next, SnowStage.class.getSimpleName());
		Progress.set(HouseStage.class, Progress.Type.reset, 1);

		backToCity(getAchRunnable(flawless));
		return false;
	}
	
	/**
	 * Runs only with ambience on. It adds two endless loops to the given sound actor. One moves
	 * its alpha to a GetOne.random level from 0.3, 0.2 or 0.1 over 6 or 12 seconds, then waits 6
	 * or 8. The other moves it between y 0.9 and 1.1 over 10 seconds each way. Each random
	 * argument is evaluated once, when the actions are built, so every loop repeats the same
	 * numbers.
	 */
	protected void sfxIdle(Enum<?> sfxName) {
		if (SfxActor.isAmbienceOn()) {
			
			SfxActor sa = getSfx(sfxName);
			sa.addAction(forever(sequence(alpha(GetOne.random(new float[] {0.3f,0.2f,0.1f}), 
					GetOne.random(new float[] {6,12})), delay(GetOne.random(new float[] {6,8})))));
			sa.addAction(forever(sequence(moveTo(0, 0.9f, 10), delay(GetOne.random(new float[] {6,8})),
				moveTo(0, 1.1f, 10), delay(GetOne.random(new float[] {6,8})))));
	
			// The heartbeat fades in over 2 seconds. One breathing sound and one jacket sound each
			// wait their delay, then snap to alpha 0 and straight back to 1.
			getSfx(Sfx.loop_heart_beat).addAction(fadeIn(2));
			
			getSfx(GetOne.random(new Enum[]{Sfx.breathing_i1, Sfx.breathing_i2}))
			.addAction(sequence(delay(GetOne.random(new float[]{6,32})), 
					fadeOut(0), fadeIn(0)));
			
			getSfx(GetOne.random(new Enum[]{Sfx.jacket_move_i1, Sfx.jacket_move_i2}))
			.addAction(sequence(delay(GetOne.random(new float[]{5,16,31})), 
					fadeOut(0), fadeIn(0)));
		}
	}
	
	/**
	 * Unlike sfxThriller and sfxLoose, this plays even with ambience off. music_voyeur starts at
	 * position 60 and runs 20 seconds: 5 fading in, 10 held, 5 fading out.
	 */
	protected void sfxFinish() {
		SfxActor sfx = getSfx(Sfx.music_voyeur);
		sfx.setMusicPosition(60);
		sfx.addAction(sequence(fadeIn(5), delay(10), fadeOut(5)));
	}
	
	/**
	 * Same 20-second envelope, starting from position 32, and only with ambience on.
	 */
	protected void sfxThriller() {
		if (SfxActor.isAmbienceOn()) {
			SfxActor sfx = getSfx(Sfx.music_voyeur);
			sfx.setMusicPosition(32);
			sfx.addAction(sequence(fadeIn(5), delay(10), fadeOut(5)));
		}
	}
	
	/**
	 * One of two thriller loops, faded in, held and faded out over 18 seconds in total.
	 */
	protected void sfxLoose() {
		if (SfxActor.isAmbienceOn()) {
			getSfx(GetOne.random(new Enum[] {Sfx.loop_thriller_i1, Sfx.loop_thriller_i2}))
				.addAction(sequence(fadeIn(6), delay(6), fadeOut(6)));
		}
	}
	
	/**
	 * When the parent rejects the use, the body gets its own refusal message and anything else the
	 * generic one. Both paths return onMsg's result.
	 */
	@Override
	protected Boolean onUse(ItemImage selected, ItemImage item) {
		if (!super.onUse(selected, item)) {
			if (selected.is(Inventory.inv_kitchen_body))
				return onMsg("dont_leave_there");
			else return onMsg("dont_works", "dont_possible");
		}
		else return true;
	}
	
	/**
	 * True once the body lies in any of five hiding places, and polled every second by the
	 * constructor's loop. Unlike looseCondition, it counts the spool body whatever the paint
	 * state.
	 */
	protected Boolean canExit() {
		return find(Item.backyard_dirt_hole_body).isShow() ||
			find(Item.living_closet_body).isShow() ||
			find(Item.living_floor_wood_body).isShow() ||
			find(Item.garage_trunk_body).isShow() ||
			find(Item.spool_hole_dead_body).isShow();
	}
	
	/**
	 * Exit clicks are handled first. A loss returns false before super.onHit runs, and a finished
	 * mission returns finishScenario's false the same way. Otherwise the door sound still plays
	 * and the click falls through to the parent.
	 */
	@Override
	protected Boolean onHit(ItemImage item, FeedBack fb) {

		if (item.is(HUD.hud_exit)) { // showing exit can lead to leave!
			onSound(Sfx.door_wooden_close);
			if (looseCondition()) {
				policeShow(0.5f);
				return false;
			} else if (readyToGo()) {
				return finishScenario();
			}
		}
		
		// The pick and go branches only add a sound; the parent still handles the hit afterwards.
		if (FeedBack.pick == fb) {
			if (item.is(Item.kitchen_body))
				onSound(Sfx.textile_i3);
			else if (item.is(Item.kitchen_gloves))
				onSound(Sfx.paper_flip_i2);
			else if (item.is(Item.backyard_cement))
				onSound(Sfx.textile_i2);
			else if (item.is(Item.garage_paint))
				onSound(Sfx.fluyd_can);
			else if (item.is(Item.basement_pick))
				onSound(Sfx.metal_slide_i1);
			else if (item.is(Item.garage_basement_keys_moved))
				onSound(Sfx.box_check_i6);
			else if (item.is(Item.garage_clip))
				onSound(Sfx.metal_shelf_i2);
			else if (item.is(Item.garage_crowbar))
				onSound(Sfx.metal_shelf_i1);
			else if (item.is(Item.garage_shovel))
				onSound(Sfx.metal_shelf_i1);
		}
		
		if (FeedBack.go == fb) {
			if (item.is(Item.living_kitchen_door_click))
				onSound(Sfx.footsteps);
			else if (item.is(Item.living_basement_door_opened))
				onSound(Sfx.footsteps);
			else if (item.is(Item.backyard_garage_door_click))
				onSound(Sfx.door_wooden_open);
			else if (item.is(Item.garage_exit_door_i1_click, Item.garage_exit_door_i2_click))
				onSound(Sfx.door_wooden_close);
			else if (item.is(Item.kitchen_calendar_click))
				onSound(Sfx.paper_flip_i2);
			else if (item.is(Item.backyard_kitchen_door_click))
				onSound(Sfx.footsteps);
		}
		
		Boolean b = super.onHit(item, fb);
		
		// The notebook opens only after the parent has processed the click.
		if (item.is(HUD.inv_notebook)) {
			changeToNotebook();
		}
		
		return b;
	}
	
	/**
	 * Marks the mission done without leaving it. Finish music plays, mission_accomplished is
	 * shown, the inventory case fades, the exit hides and readyToGo is set, so a later exit click
	 * goes to finishScenario.
	 */
	protected void setFinished() {
		NotebookStage.setNoteDone(NotebookStage.Note.finish_house);
		sfxFinish();
		onMsg("mission_accomplished");
		invCaseFadeOut();
		hideExit();
		readyToGo(true);
	}
	
	protected Boolean finishTips() {
		// incrby with 0 reads the stored count without changing it. Example: while ready, the
		// first three calls see 0, 1 and 2, raise the count, show the tips and return true. The
		// fourth sees 3, brings back the inventory case and the exit, and returns false. The count
		// stays at 3 until setStages removes it after a reset.
		int finishTips = Progress.incrby(HouseStage.class, Progress.Type.tips, 0);
		if (readyToGo() && finishTips < 3) {
			Progress.incrby(HouseStage.class, Progress.Type.tips, 1);
			onMsg("can_dont_suspect_1", "would_all_found", "then_exit");
			return true;
		}
		else {
			if (finishTips == 3) {
				invCaseFadeIn();
				showExit();
			}
		}
		
		return false;
	}
	
	/**
	 * Building each stage runs the HouseStage constructor, so the first one does the shared HUD
	 * setup and the reset handling. The flag check here comes only after all eight constructors
	 * have run.
	 */
	public static void setStages() {
		StageManager sm = StageManager.getInstance();
		sm.setGameStage(new BackyardStage());
		sm.setGameStage(new GarageStage());
		sm.setGameStage(new BasementStage());
		sm.setGameStage(new KitchenStage());
		sm.setGameStage(new LivingStage());
		sm.setGameStage(new SwimmingPoolStage());
		sm.setGameStage(new SafeBoxStage());
		sm.setGameStage(new CalendarStage());
		
		int reset = Progress.getInt(HouseStage.class, Progress.Type.reset);
		if (reset == 1) {
			// back home
			Progress.set(OfficeStage.class, Progress.Type.current, HouseStage.class.getSimpleName());
			Progress.incrbyRemove(HouseStage.class, Progress.Type.tips);
			Progress.set(HouseStage.class, Progress.Type.reset, 2);
		}
	}

	/**
	 * Loads every Sfx constant, and every Gfx constant under the house/ prefix.
	 */
	public static void loadAssets() {
		loadSfxs(Sfx.values());
		loadGfxs("house/", Gfx.values());		
	}
	
	/**
	 * Passed whole to loadSfxs and looked up through getSfx. The overlay in policeShow also plays
	 * HotelStage's jacket sounds.
	 */
	public static enum Sfx {
		briefcase_close, briefcase_open,
		loop_amb_general_i5, loop_amb_general_i3, loop_thriller_i1, 
		loop_thriller_i2, stream_police_radio_i1, loop_heart_beat, breathing_i1, 
		breathing_i2, loop_crickets_i1, loop_crickets_i2, jacket_move_i1, 
		jacket_move_i2, police_siren_i2,
		loop_amb_fluorescent, footsteps,
		textile_i1, textile_i2, textile_i3, door_lock_i1, tool_adjust, tool_clip,
		folding_open, folding_close, door_cabinet_open, door_cabinet_close,
		keys, car_door_open, 
		door_wooden_open, door_wooden_close, body_fall, body_fall_i2, paper_flip_i2,
		metal_shelf_i1, metal_shelf_i2, metal_slide_i1, loop_amb_wind, glass_touch,
		glass_tap, water_drip, box_check_i1, box_check_i2, box_check_i3, box_check_i4,
		box_check_i5, box_check_i6, furniture_door_i1, furniture_door_i2, painting,
		fluyd_can, door_lock, metal_lock_i1, metal_lock_i2, wooden_move_i1, wooden_move_i2,
		switch_off, switch_on, digging_i1, digging_i2, wooden_force, drawer_close, drawer_open,
		metal_deep, grass_move_i1, grass_move_i2, grass_move_i3, grass_fall, switch_move,
		electric, water_end, water_start, vinyl, cleaning, dishware,
		music_voyeur
	}
	
	/**
	 * Every constant here is loaded from the house/ prefix by loadAssets.
	 */
	public static enum Gfx {
		backyard_background_1, backyard_background_2, backyard_elements,
		basement_background_1, basement_background_2, basement_elements,
		calendar_background_1, calendar_background_2,
		garage_background_1, garage_background_2, garage_elements,
		kitchen_background_1, kitchen_background_2, kitchen_elements,
		living_background_1, living_background_2, living_elements,
		safebox_background_1, safebox_background_2, safebox_elements,
		spool_background_1, spool_background_2, spool_elements,
		house_inventory, house_inventory_slot
	}
	
	/**
	 * Looked up through find(). Their show and hide states are the mission state read by canExit,
	 * looseCondition, balanceFinishCheck and getAchRunnable.
	 */
	public static enum Item {
		// backyard
		backyard_cement, backyard_chairs, backyard_chairs_moved, backyard_dirt_covered,
		backyard_dirt_hole_body, backyard_hole, backyard_police_left, backyard_police_photographer,
		backyard_police_right, backyard_police_tape_left, backyard_police_tape_right,
		backyard_pool_water_clean, backyard_pump_activated, backyard_pump_click,
		backyard_pump_switch_up, backyard_dark_window, backyard_bush_i1_click,
		backyard_bush_i2_click, backyard_bush_i3_click, backyard_bush_i4_click,
		backyard_furniture_click, backyard_garage_door_click, backyard_garage_i1_click,
		backyard_garage_i2_click, backyard_garage_i3_click, backyard_garage_i4_click,
		backyard_kitchen_door_click, backyard_light_i1_click, backyard_light_i2_click,
		backyard_light_i3_click, backyard_pump_cable_click,
		// basement
		basement_box_cable, basement_box_cable_connected, basement_box_opened,
		basement_pick, basement_click, basement_bags_click, basement_balance_i1_click,
		basement_balance_i2_click, basement_bucket_click, basement_flask_click,
		basement_furniture_click, basement_power_tube_i1_click, basement_power_tube_i2_click,
		basement_reactor_i1_click, basement_reactor_i2_click, basement_stairs_i1_click,
		basement_stairs_i2_click, basement_stairs_i3_click, basement_stairs_i4_click,
		basement_stairs_i5_click, basement_stairs_i6_click, basement_stairs_i7_click,
		basement_tv_click,
		// garage
		garage_dark_light, garage_dark_window, garage_basement_keys, garage_basement_keys_moved,
		garage_clip, garage_paint, garage_crowbar, garage_fuel_cap, garage_cable,
		garage_shovel, garage_toolbox_moved, garage_trunk_closed, garage_trunk_body,
		garage_auxbox_click, garage_cable_click,
		garage_exit_door_i1_click, garage_exit_door_i2_click, garage_toolbox_calendar_click,
		garage_toolbox_down_click, garage_toolbox_up_left_click, garage_toolbox_up_right_click,
		garage_toolbox_down_push_click, garage_toolbox_up_push_click,
		garage_light_cable_click,
		// kitchen
		kitchen_bleach, kitchen_blood, kitchen_body, kitchen_counter_closed,
		kitchen_fridge_opened, kitchen_gloves, kitchen_oven_opened,
		kitchen_backyard_door_closed,
		kitchen_broomer_i1_click, kitchen_broomer_i2_click, kitchen_calendar_click,
		kitchen_closet_down_click, kitchen_window_click, kitchen_closet_up_i1_click,
		kitchen_closet_up_i2_click, kitchen_closet_up_i3_click, kitchen_closet_up_i4_click,
		kitchen_fridge_closed_i1_click, kitchen_fridge_closed_i2_click,
		kitchen_fridge_closed_i3_click, kitchen_fridge_closed_i4_click,
		kitchen_fridge_opened_click, kitchen_light_i1_click, kitchen_light_i2_click,
		kitchen_living_door_click, kitchen_shelf_click, kitchen_pot_click,
		kitchen_tap_click, kitchen_plates_click, kitchen_bleach_click,
		// calendar
		calendar_date_click,
		// living
		living_basement_door_opened, living_carpet_closed, living_closet_body,
		living_closet_closed, living_floor_wood, living_floor_wood_body,
		living_picture_closed, living_safe_opened,
		living_couch_i1_click, living_couch_i2_click, living_cups_click,
		living_drawer_left_click, living_furniture_einstein_click,
		living_furniture_books_i1_click, living_furniture_books_i2_click, 
		living_furniture_books_i3_click, living_furniture_books_i4_click,
		living_furniture_box_click, living_furniture_player_i1_click,
		living_furniture_player_i2_click, living_furniture_stuff_click,
		living_furniture_tapes_click, living_furniture_down_click,
		living_kitchen_door_click, living_lamp_right_click, living_poster_click,
		living_vinyls_i1_click, living_vinyls_i2_click, living_ashtray_click,
		// spool
		spool_hole, spool_hole_dead_body, spool_hole_fixed, spool_hole_fixed_painted,
		// safebox
		safebox_digit_i0, safebox_digit_i1, safebox_digit_i2, safebox_digit_i3,
		safebox_digit_i4, safebox_digit_i5, safebox_digit_i6, safebox_digit_i7,
		safebox_digit_i8, safebox_digit_i9, safebox_digit_four_click,
		safebox_digit_one_click, safebox_digit_three_click, safebox_digit_two_click,
	}
	
	/**
	 * Enum order sets the order of the inventory panel built in the constructor, the debug pick
	 * loop and the one_item_house search.
	 */
	public static enum Inventory {
		inv_kitchen_body, inv_kitchen_gloves, inv_backyard_cement,
		inv_garage_paint, inv_basement_pick, inv_garage_basement_keys_moved,
		inv_garage_clip, inv_garage_crowbar, inv_garage_shovel, inv_garage_cable,
		inv_safe_keys, inv_kitchen_bleach
	}
}
