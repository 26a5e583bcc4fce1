/*
 * Base class for every hospital scene: it declares the scene's sounds, images, scene items and
 * inventory slots, and holds the mission rules they share. The first hospital stage built sets up
 * the shared HUD inventory, wipes saved data after a finished run, and starts a once-a-second
 * check that offers the exit. Navigation and exit clicks go through onHit, which runs the loose
 * conditions that fit the destination and starts the police sequence on the first match. Finishing
 * scores the run in balanceFinishCheck, marks the mission for reset and returns to the city with
 * an achievement callback. The static waitForPolice flag is shared by all hospital stages.
 */
package com.lordalin.nobodies.stages.hospital;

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
import com.lordalin.nobodies.stages.PrisonStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

public class HospitalStage extends ScenarioStage {

	/**
	 * Set to true when the police sequence starts and back to false two seconds into policeShow(),
	 * once the right officer has faded in; until then, clicks on the red overlay only play a
	 * jacket sound.
	 */
	protected static Boolean waitForPolice = false;

	/**
	 * Sound asset names; loadAssets passes every constant to loadSfxs, so each one needs a
	 * matching sound asset.
	 */
	public enum Sfx {
		briefcase_close,
		briefcase_open,
		loop_thriller_i1,
		loop_thriller_i2,
		stream_police_radio_i1,
		loop_heart_beat,
		loop_amb_quite,
		loop_amb_engine_i1,
		loop_amb_fluorescent,
		breathing_i1,
		breathing_i2,
		jacket_move_i1,
		jacket_move_i2,
		police_siren_i2,
		lamp,
		box_check_i2,
		box_check_i3,
		box_check_i4,
		box_check_i6,
		keys,
		grinder,
		male_hurt,
		machine_coin,
		knife_i1,
		knife_hit,
		crockery_cover,
		crockery_uncover,
		female_cough,
		female_hurt,
		speaker_call,
		footsteps,
		door_wooden_open,
		door_wooden_close,
		door_lock_i1,
		door_lock_i2,
		door_cabinet_open,
		door_close,
		metal_lock_i1,
		screw,
		water_start,
		water_end,
		door_tiny_open,
		door_tiny_close,
		metal_shelf_i2,
		metal_shelf_i1,
		paper_flip_i1,
		paper_flip_i2,
		furniture_door_i1,
		furniture_door_i2,
		key_down,
		key_up,
		door_lock_hard,
		switch_on,
		switch_off,
		metal_crash_i1,
		car_horn,
		angry_callp,
		angry_chme,
		angry_sotb,
		angry_idwtdt,
		angry_fucku,
		loop_amb_wind,
		loop_crickets_i1,
		loop_crickets_i2,
		loop_amb_hall,
		loop_disk,
		disk_read,
		fax_print,
		terminal_error,
		terminal_ok,
		textile_i1,
		textile_i3,
		music_voyeur,
		duct_stuff,
		drawer_open,
		drawer_close,
		ekg;
	}

	/**
	 * Image asset names, loaded from the "hospital/" prefix by loadAssets.
	 */
	public enum Gfx {
		hospital_inventory,
		hospital_inventory_slot,
		waiting_background_1,
		waiting_background_2,
		waiting_elements,
		reception_background_1,
		reception_background_2,
		reception_elements,
		entrance_background_1,
		entrance_background_2,
		entrance_elements,
		room101_background_1,
		room101_background_2,
		room101_elements,
		desk_background_1,
		desk_background_2,
		desk_elements,
		intranet_background_1,
		intranet_background_2,
		intranet_uv_background_1,
		intranet_uv_background_2,
		intranet_elements,
		room102_background_1,
		room102_background_2,
		room102_elements,
		operating_background_1,
		operating_background_2,
		operating_elements,
		mortuary_background_1,
		mortuary_background_2,
		mortuary_elements,
		door_background_1,
		door_background_2,
		door_elements,
	}

	/**
	 * Scene items looked up with find; the win, loss and score checks go by whether these are
	 * shown or hidden.
	 */
	public enum Item {
		waiting_doc,
		waiting_drinker_cap,
		waiting_drinker_jet,
		waiting_drinker_pool,
		waiting_drinker_puddle,
		waiting_lock,
		waiting_machine_box,
		waiting_machine_coin,
		waiting_machine_click,
		waiting_reception_click,
		waiting_poster_info_click,
		waiting_poster_nurse_click,
		waiting_mortuary_click,
		waiting_trash_click,
		waiting_operating_click,
		waiting_room101_click,
		waiting_room102_click,
		waiting_drinker_tap_click,
		room101_body,
		room101_body_bandage,
		room101_closet_closed,
		room101_hearth_dead,
		room101_paper,
		room101_spanner,
		room101_tape,
		room101_cert_green,
		room101_cert_red,
		room101_bed_click,
		room101_bed_a_click,
		room101_closet_click,
		room101_couch_click,
		room101_cross_click,
		room101_dock_click,
		room101_heating_click,
		room101_paper_click,
		room101_table_click,
		room101_waiting_click,
		room101_window_click,
		room102_bellow,
		room102_closet_closed,
		room102_issak,
		room102_left_cert_green,
		room102_left_cert_red,
		room102_phillips,
		room102_right_cert_green,
		room102_right_cert_red,
		room102_viktor,
		room102_viktor_bandage,
		room102_bandage,
		room102_bed_a_click,
		room102_bed_b_click,
		room102_bed_form_a_click,
		room102_bed_form_b_click,
		room102_closet_click,
		room102_dock_a_click,
		room102_respirator_click,
		room102_waiting_click,
		reception_chocolates,
		reception_key,
		reception_card,
		reception_cap,
		reception_coin,
		reception_chair,
		reception_secretary_working,
		reception_secretary_reading,
		reception_secretary_dead,
		reception_secretary_distracted,
		reception_police_right,
		reception_police_left,
		reception_tape_left,
		reception_tape_right,
		reception_archive_click,
		reception_calendar_click,
		reception_banner_click,
		reception_window_click,
		reception_speaker_click,
		reception_nurse_poster_click,
		reception_donation_click,
		reception_fire_click,
		reception_counter_click,
		reception_waiting_click,
		reception_desk_click,
		reception_key_click,
		reception_entrance_click,
		entrance_chocolates_bun,
		entrance_chocolates_opened,
		entrance_couple,
		entrance_girl_smile,
		entrance_girl_blink,
		entrance_male_left_loving,
		entrance_male_left_quiet,
		entrance_male_right_eating,
		entrance_male_right_quiet,
		entrance_male_smile,
		entrance_sign_left,
		entrance_sign_tape_left,
		entrance_sign_tape_right,
		entrance_crash,
		entrance_crash_right_fucku,
		entrance_crash_right_pointing,
		entrance_crash_left_palmface,
		entrance_crash_left_wtf,
		entrance_crash_right_dead,
		entrance_reception_click,
		entrance_left_window_click,
		entrance_sign_click,
		entrance_road_click,
		entrance_banner_click,
		entrance_windows_click,
		entrance_exit_click,
		desk_cards,
		desk_cert_green,
		desk_cert_red,
		desk_drawer,
		desk_opener,
		desk_shredder_paper_i1,
		desk_shredder_paper_i2,
		desk_screen,
		desk_switch,
		desk_board_click,
		desk_bookcase_down_click,
		desk_bookcase_up_click,
		desk_degree_click,
		desk_shredder_click,
		desk_intranet_click,
		desk_trash_click,
		desk_reception_click,
		intranet_cert_green,
		intranet_cert_red,
		intranet_cert_uv,
		intranet_header,
		intranet_uv_lamp,
		intranet_lamp,
		intranet_lamp_shadow,
		intranet_pad_cancel,
		intranet_pad_i0,
		intranet_pad_i1,
		intranet_pad_i2,
		intranet_pad_i3,
		intranet_pad_i4,
		intranet_pad_i5,
		intranet_pad_i6,
		intranet_pad_i7,
		intranet_pad_i8,
		intranet_pad_i9,
		intranet_version,
		intranet_cert_click,
		intranet_screen_up_click,
		intranet_screen_down_click,
		operating_doc_alert,
		operating_doc_alert_arm,
		operating_doc_dead,
		operating_grill_down,
		operating_grill_up,
		operating_saw,
		operating_uv_lamp,
		operating_bed_click,
		operating_cert_click,
		operating_closet_click,
		operating_light_click,
		operating_monitor_click,
		operating_pencil_click,
		operating_switches_click,
		operating_waiting_click,
		mortuary_body,
		mortuary_body_bandage,
		mortuary_body_bandage_storage,
		mortuary_body_storage,
		mortuary_grill_down,
		mortuary_grill_up,
		mortuary_storage_closed,
		mortuary_cert_click,
		mortuary_dock_click,
		mortuary_operating_click,
		mortuary_storage_down_click,
		mortuary_storage_up_click,
		mortuary_trash_click,
		mortuary_waiting_click,
		door_wire,
		door_forced_entry,
		door_mortuary_click,
		door_plug_click,
	}

	/**
	 * Items that can be carried; invPanel builds one slot per constant, and the achievement and
	 * score checks loop over all of them.
	 */
	public enum Inventory {
		inv_desk_cards,
		inv_desk_cert_green,
		inv_desk_cert_red,
		inv_desk_opener,
		inv_room102_phillips,
		inv_operating_saw,
		inv_operating_saw_on,
		inv_operating_uv_lamp,
		inv_reception_coin,
		inv_reception_key,
		inv_room101_body,
		inv_room101_spanner,
		inv_room101_tape,
		inv_room102_bandage,
		inv_waiting_chocolate,
		inv_waiting_drinker_cap,
	}

	public HospitalStage() {
		// The shared inventory is built only by the first hospital stage
		if (invItems() == null) {
			NotebookStage.setNoteDone(NotebookStage.Note.locate_hospital);
			HUDStage hs = HUDStage.getInstance();
			// preSetItems and posSetItems bracket the inventory build and the optional data wipe,
			// so the HUD is finalised only after saved item states are removed.
			hs.preSetItems();
			Group grp = invPanel(Inventory.values());
			hs.clearMiddle().addActor(grp);

			ItemImage notebook = itemCbkHit(HUD.inv_notebook, FeedBack.inv);
			notebook.show();
			Group invItems = invItems();
			invItems.addActor(notebook);
			if (Tools.isSquared()) {
				invItems.setOrigin(Align.center);
				invItems.setScale(0.9f);
			}

			// Reset is 1 only after finishScenario, so this branch runs on the first build after a
			// finished run. It clears stored item states, charges retryAmount as a restart cost
			// and flushes preferences right away. Java always runs this constructor from each
			// subclass, and setStages changes the flag to 2 only after all ten stages exist, so
			// the first stage still sees 1.
			if (Progress.getInt(HospitalStage.class, Progress.Type.reset) == 1) {
				ItemImage.dataRemove(Item.values());
				ItemImage.dataRemove(Inventory.values());
				NotebookStage.balanceAdd(HospitalStage.class, -CityStage.retryAmount, "balance_mission", "balance_mission_restart");
				reset(HospitalStage.class);
				Pref.flush();
			}
			hs.posSetItems();
			invCaseReset();

			// In debug mode every inventory item is put in the case at once.
			if (debug) {
				for (Enum<?> inv : Inventory.values()) {
					invPick(inv);
				}
			}

			// Checks every second whether the exit can be offered
			Runnable update = new Runnable() {
				public void run() {
					if (canExit() && !block) {
						slideInExit();
					}
				}
			};
			// Root actions are cleared first so that only this one repeating check runs on the HUD
			// and timers from earlier runs do not stack.
			hs.getRoot().clearActions();
			hs.addAction(Actions.forever(Actions.sequence(Actions.run(update), Actions.delay(1f))));
		}
	}

	/**
	 * Starts the lose sequence: input is blocked, the exit slides away, HUD sound fades out and a
	 * dark red overlay, added at zero alpha, slowly reaches 0.6 alpha over 25 seconds. After delay
	 * seconds policeShow() stages the police at reception. The overlay's click handler ends the
	 * sequence once waitForPolice has turned false.
	 */
	protected void policeShow(float delay) {
		block = waitForPolice = true;
		slideOutExit();

		HUDStage.getInstance().sfx.fadeOut(1f);

		final OverlayerActor overlayer = new OverlayerActor(0, 0, getWidth(), getHeight(), new Color(0.6f, 0f, 0f, 0f));

		ClickListener onClick = new ClickListener() {
			public void clicked(InputEvent event, float x, float y) {
				if (waitForPolice) {
					onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
				} else {
					// Touch is disabled first so that a second click during the fade cannot start
					// the restore twice.
					overlayer.setTouchable(Touchable.disabled);

					getSfx(Sfx.stream_police_radio_i1).addAction(Actions.fadeOut(1f));
					overlayer.addAction(Actions.sequence(Actions.fadeOut(1f), Actions.removeActor()));
					HUDStage.getInstance().sfx.fadeOut(0f);

					// After the restore, an interstitial is shown; the move to ReceptionStage
					// happens only when NotebookStage.checkBalanceStatus() returns true, while
					// blackFadeOut runs either way.
					HospitalStage.restore(HospitalStage.class, Actions.run(new Runnable() {
						public void run() {
							ScreenManager.getHandler().showInterstitial(new Runnable() {
								public void run() {
									if (NotebookStage.checkBalanceStatus()) {
										StageManager.getInstance().changeToStage(ReceptionStage.class);
									}
									blackFadeOut();
								}
							});
						}
					}));
				}
			}
		};
		overlayer.addListener(onClick);
		HUDStage.getInstance().addActor(overlayer);
		overlayer.addAction(Actions.alpha(0.6f, 25f));

		overlayer.addAction(Actions.sequence(Actions.delay(delay), Actions.run(new Runnable() {
			public void run() {
				policeShow();
			}
		})));
	}

	/**
	 * The previous stage key is stored unless it is the notebook, so opening and closing the
	 * notebook keeps the stage visited before it. The spotlight is skipped while the police
	 * sequence is running.
	 */
	public void onShow(String prevStageKey) {
		if (!waitForPolice) {
			spotlight();
		}
		
		if (prevStageKey != null && !prevStageKey.equals(NotebookStage.class.getSimpleName())) {
			Progress.set(HospitalStage.class, Progress.Type.prev, prevStageKey);
		}
		Progress.set(HospitalStage.class, Progress.Type.current, this.getClass().getSimpleName());
		
		super.onShow(prevStageKey);
	}

	/**
	 * Timed police scene: the three secretary images are hidden before moving to reception. The
	 * right officer fades in at 1 s; at 2 s waitForPolice clears and the radio starts, and he
	 * fades out from 6 to 7 s. The photographer is visible from 3 s to 9 s. Both tapes fade in
	 * from 7 s to 8 s, and the restart message follows the right tape.
	 */
	protected void policeShow() {
		onSound(Sfx.police_siren_i2);
		msgHit = 1;
		find(Item.reception_secretary_distracted).setVisible(false);
		find(Item.reception_secretary_reading).setVisible(false);
		find(Item.reception_secretary_working).setVisible(false);
		stageTransition(ReceptionStage.class);
		ItemImage policePhotographer = find(Item.reception_police_left);
		ItemImage policeRight = find(Item.reception_police_right);
		ItemImage policeTapeLeft = find(Item.reception_tape_left);
		ItemImage policeTapeRight = find(Item.reception_tape_right);
		Action radio = Actions.addAction(Actions.fadeIn(0), getSfx(Sfx.stream_police_radio_i1));
		Action wfpFalse = Actions.run(new Runnable() {
			public void run() {
				waitForPolice = false;
			}
		});
		policeRight.addAction(Actions.sequence(
			Actions.delay(1f),
			Actions.fadeIn(1f),
			wfpFalse,
			radio,
			Actions.delay(4f),
			Actions.fadeOut(1f)
		));
		policePhotographer.addAction(Actions.sequence(
			Actions.delay(3f),
			Actions.fadeIn(1f),
			Actions.delay(5f),
			Actions.fadeOut(1f)
		));
		policeTapeLeft.addAction(Actions.sequence(
			Actions.delay(7f),
			Actions.fadeIn(1f)
		));
		policeTapeRight.addAction(Actions.sequence(
			Actions.delay(7f),
			Actions.fadeIn(1f),
			onMsgAction("should_restart")
		));
	}

	/**
	 * Serious events, checked wherever the player moves. Only the first match is charged; for
	 * example, with the receptionist dead and the surgeon alerted, only -400 for kill_receptionist
	 * is added. Returns false when none match.
	 */
	protected boolean looseCondition() {
		if (find(Item.reception_secretary_dead).isShow()) {
			balanceLooseCheck(-400, "kill_receptionist");
		} else if (find(Item.entrance_crash_right_dead).isShow()) {
			balanceLooseCheck(-400, "kill_civilian");
		} else if (find(Item.operating_doc_dead).isShow()) {
			balanceLooseCheck(-400, "kill_surgeon");
		} else if (find(Item.operating_doc_alert).isShow()) {
			balanceLooseCheck(-150, "alert_surgeon");
		} else {
			return false;
		}
		return true;
	}

	/**
	 * Checked when going to reception, and only before the mission is done: the player carries the
	 * body while the couple is gone, or the couple is gone while the reception chair is shown.
	 */
	protected boolean looseConditionReception() {
		boolean loose = false;
		if (!readyToGo()) {
			if (invFind(Inventory.inv_room101_body).isShow() && find(Item.entrance_couple).isHide()) {
				balanceLooseCheck(-300, "receptionist_carrying_body");
			} else if (find(Item.entrance_couple).isHide() && find(Item.reception_chair).isShow()) {
				balanceLooseCheck(-300, "denounce_for_threats");
			} else {
				return loose;
			}
			loose = true;
		}
		return loose;
	}

	protected boolean looseConditionOperating() {
		boolean loose = false;
		if (!readyToGo() && invFind(Inventory.inv_room101_body).isShow() && find(Item.waiting_doc).isShow()) {
			balanceLooseCheck(-300, "surgeron_carrying_body");
			loose = true;
		}
		return loose;
	}

	protected boolean looseConditionWaiting() {
		boolean loose = false;
		if (!readyToGo()) {
			// Viktor's face is visible without the bandage; several branches below test it
			// together with the right certificate's colour.
			Boolean withoutBandage = find(Item.room102_viktor_bandage).isHide() && find(Item.room102_viktor).isShow();
			// Branches run in order and stop at the first match, so each exit or move to the
			// waiting room adds at most one penalty.
			if (find(Item.door_forced_entry).isShow()) {
				balanceLooseCheck(-150, "loose_forced_entry");
			} else if (find(Item.room102_issak).isShow() && find(Item.room102_right_cert_red).isShow()) {
				balanceLooseCheck(-200, "isaak_not_dead");
			} else if (find(Item.room102_left_cert_red).isShow()) {
				balanceLooseCheck(-150, "roman_not_dead");
			} else if (find(Item.room102_left_cert_green).isShow()) {
				balanceLooseCheck(-150, "roman_not_ready");
			} else if (withoutBandage && find(Item.room102_right_cert_red).isShow()) {
				balanceLooseCheck(-200, "viktor_not_dead");
			} else if (withoutBandage && find(Item.room102_right_cert_green).isShow()) {
				balanceLooseCheck(-200, "viktor_not_alive");
			} else if (find(Item.room102_viktor).isShow() && find(Item.room102_right_cert_green).isShow()) {
				balanceLooseCheck(-200, "viktor_face_not_alive");
			} else if (find(Item.room101_hearth_dead).isShow()) {
				balanceLooseCheck(-150, "turn_on_ekg");
			} else if (find(Item.room101_body).isHide() && find(Item.room101_cert_red).isShow()) {
				balanceLooseCheck(-200, "viktor_absence");
			} else if (find(Item.room101_body).isShow() && find(Item.room101_cert_red).isShow()) {
				balanceLooseCheck(-200, "viktor_suspicious_death");
			} else {
				return loose;
			}
			loose = true;
		}
		return loose;
	}

	protected boolean looseConditionEntrance() {
		boolean loose = false;
		if (!readyToGo() && invFind(Inventory.inv_room101_body).isShow() && find(Item.entrance_couple).isShow()) {
			balanceLooseCheck(-300, "receptionist_carrying_body");
			loose = true;
		}
		return loose;
	}

	protected boolean looseConditionRoom102() {
		boolean loose = false;
		if (!readyToGo() && invFind(Inventory.inv_room101_body).isShow() && find(Item.room102_issak).isShow()) {
			balanceLooseCheck(-300, "isaak_carrying_body");
			loose = true;
		}
		return loose;
	}
	
	/**
	 * Shows the message for key and adds amount to the mission balance under type; callers pass
	 * negative amounts.
	 */
	protected void balanceLooseCheck(int amount, String key, String type) {
		onMsg(key);
		NotebookStage.balanceAdd(HospitalStage.class, amount, type, key);
	}
	
	protected void balanceLooseCheck(int amount, String key) {
		balanceLooseCheck(amount, key, "balance_police_file");
	}

	/**
	 * Starts from a 1000 income and takes 50 off for each trace left behind and 100 if the green
	 * room101 certificate is hidden. Example: saw and reception key still carried gives 1000 - 50
	 * - 50 = 900 and returns false. Only a run with no deduction returns true.
	 */
	protected boolean balanceFinishCheck() {
		NotebookStage.balanceAdd(HospitalStage.class, 1000, "balance_income", "balance_mission_ok");

		boolean flawless = true;

		if (find(Item.operating_grill_down).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_grille");
			flawless = false;
		}
		if (find(Item.entrance_sign_tape_right).isShow() || find(Item.entrance_sign_tape_left).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_sign_tape");
			flawless = false;
		}
		if (find(Item.entrance_sign_left).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_sign");
			flawless = false;
		}
		// The drinker lid is checked only when the cap is not on the reception donation box, so at
		// most one lid deduction applies.
		if (find(Item.reception_cap).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_donation_lid");
			flawless = false;
		} else if (find(Item.waiting_drinker_cap).isHide()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_drinker_lid");
			flawless = false;
		}
		if (invFind(Inventory.inv_operating_saw).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_saw");
			flawless = false;
		}
		if (invFind(Inventory.inv_desk_cards).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_cards");
			flawless = false;
		}
		if (invFind(Inventory.inv_desk_opener).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_opener");
			flawless = false;
		}
		if (invFind(Inventory.inv_operating_uv_lamp).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_uv_lamp");
			flawless = false;
		}
		if (invFind(Inventory.inv_reception_key).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_desk_key");
			flawless = false;
		}
		if (invFind(Inventory.inv_room101_spanner).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_spanner");
			flawless = false;
		}
		if (invFind(Inventory.inv_room102_bandage).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_bandage");
			flawless = false;
		}
		if (invFind(Inventory.inv_room101_tape).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_tape");
			flawless = false;
		}
		if (invFind(Inventory.inv_room102_phillips).isShow()) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_phillips");
			flawless = false;
		}

		// The cast works only because setStages registers an IntranetStage; leaving the intranet
		// on any section other than login costs 50.
		IntranetStage intranet = (IntranetStage) StageManager.getInstance().get(IntranetStage.class);
		if (intranet.current != IntranetStage.Section.login) {
			NotebookStage.balanceAdd(HospitalStage.class, -50, "balance_police_file", "balance_intranet");
			flawless = false;
		}

		if (find(Item.room101_cert_green).isHide()) {
			NotebookStage.balanceAdd(HospitalStage.class, -100, "balance_police_file", "balance_certificate");
			flawless = false;
		}

		return flawless;
	}

	/**
	 * Both flags are computed now, when the mission ends, and copied into finals for the callback.
	 * INV needs at least one carried item here and the one-item action done in the four other
	 * scenarios; OBS needs both closets closed and the desk drawer hidden here, plus the
	 * closed-doors action in the other four.
	 */
	protected Runnable getAchRunnable(final boolean flawless) {
		boolean allClosed = false;
		if (find(Item.room101_closet_closed).isShow() && find(Item.room102_closet_closed).isShow() && find(Item.desk_drawer).isHide()) {
			allClosed = true;
		}

		boolean oneItem = false;
		for (Enum<?> inv : Inventory.values()) {
			if (invFind(inv).isShow()) {
				oneItem = true;
				break;
			}
		}

		final boolean _oneItem = oneItem;
		final boolean _allClosed = allClosed;

		return new Runnable() {
    		public void run() {
				if (flawless) {
					ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.FLHOSPITAL);
				} else {
					ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.HOSPITAL);
				}
				if (_oneItem && Progress.isDone(AchievementManager.Actions.one_item_lab) && Progress.isDone(AchievementManager.Actions.one_item_hotel) && Progress.isDone(AchievementManager.Actions.one_item_house) && Progress.isDone(AchievementManager.Actions.one_item_snow)) {
					ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.INV);
				}
				if (_allClosed && Progress.isDone(AchievementManager.Actions.doors_closed_lab) && Progress.isDone(AchievementManager.Actions.doors_closed_hotel) && Progress.isDone(AchievementManager.Actions.doors_closed_house) && Progress.isDone(AchievementManager.Actions.doors_closed_snow)) {
					ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.OBS);
				}
    		}
    	};
	}

	/**
	 * Scores the run, clears readyToGo, points the office to PrisonStage next and sets reset to 1
	 * so the next build wipes the hospital data. It returns false so the exit click goes no
	 * further.
	 */
	protected boolean finishScenario() {
		block = true;
		onSound(Sfx.door_wooden_open);

		boolean flawless = balanceFinishCheck();

		readyToGo(false);

		Progress.set(OfficeStage.class, Progress.Type.next, PrisonStage.class.getSimpleName());
		Progress.set(HospitalStage.class, Progress.Type.reset, 1);
		backToCity(getAchRunnable(flawless));
		return false;
	}

	// Idle AMBIENCE SOUND METHODS
	protected void sfxIdle(Enum<?> sfxName) {
		if (SfxActor.isAmbienceOn()) {
			SfxActor sa = getSfx(sfxName);
			// Volume drifts toward 0.1, 0.2 or 0.3 over 6 or 12 seconds, then waits 6 or 8
			// seconds.
			sa.addAction(Actions.forever(
				Actions.sequence(
					Actions.alpha(GetOne.random(new float[]{ 0.3f, 0.2f, 0.1f }), GetOne.random(new float[]{ 06f, 12f })),
					Actions.delay(GetOne.random(new float[]{ 06f, 08f }))
				)
			));
			// The actor's y moves between 0.9 and 1.1 over 10 seconds each way, with a pause of 6
			// or 8 seconds after each move.
			sa.addAction(Actions.forever(
				Actions.sequence(
					Actions.moveTo(0f, 0.9f, 10f),
					Actions.delay(GetOne.random(new float[]{ 06f, 08f })),
					Actions.moveTo(0f, 1.1f, 10f),
					Actions.delay(GetOne.random(new float[]{ 06f, 08f }))
				)
			));

			getSfx(Sfx.loop_heart_beat).addAction(Actions.fadeIn(2f));

			// One of the two breathing sounds, picked at random, gets an instant fade-out and
			// fade-in after 6 or 32 seconds.
			getSfx(GetOne.random(new Enum[] { Sfx.breathing_i1, Sfx.breathing_i2 })).addAction(Actions.sequence(
				Actions.delay(GetOne.random(new float[]{ 06f, 32f })),
				Actions.fadeOut(0f),
				Actions.fadeIn(0f)
			));

			getSfx(GetOne.random(new Enum[] { Sfx.jacket_move_i1, Sfx.jacket_move_i2 })).addAction(Actions.sequence(
				Actions.delay(GetOne.random(new float[]{ 05f, 16f, 31f })),
				Actions.fadeOut(0f),
				Actions.fadeIn(0f)
			));
		}
	}

	/**
	 * Plays music_voyeur from 60 s: 5 s fade in, 10 s hold, 5 s fade out, about 20 s in all.
	 * Unlike sfxThriller it ignores the ambience setting.
	 */
	protected void sfxFinish() {
		SfxActor sfx = getSfx(Sfx.music_voyeur);
		sfx.setMusicPosition(60f);
		sfx.addAction(Actions.sequence(
			Actions.fadeIn(5f),
			Actions.delay(10f),
			Actions.fadeOut(5f)
		));
	}

	/**
	 * Same 20-second shape as sfxFinish but from the 32-second mark, and only when ambience is on.
	 */
	protected void sfxThriller() {
		if (SfxActor.isAmbienceOn()) {
			SfxActor sfx = getSfx(Sfx.music_voyeur);
			sfx.setMusicPosition(32f);
			sfx.addAction(Actions.sequence(
				Actions.fadeIn(5f),
				Actions.delay(10f),
				Actions.fadeOut(5f)
			));
		}
	}

	/**
	 * One of the two thriller loops at random, 18 s in total: 6 s in, 6 s hold, 6 s out.
	 */
	protected void sfxLoose() {
		if (SfxActor.isAmbienceOn()) {
			getSfx(GetOne.random(new Enum[] { Sfx.loop_thriller_i1, Sfx.loop_thriller_i2 })).addAction(Actions.sequence(
				Actions.fadeIn(6f),
				Actions.delay(6f),
				Actions.fadeOut(6f)
			));
		}
	}

	/**
	 * When the parent rejects the combination, a refusal message is shown using the two given
	 * keys.
	 */
	protected Boolean onUse(ItemImage selected, ItemImage item) {
		if (!super.onUse(selected, item)) {
			return onMsg("dont_works", "dont_possible");
		}
		return true;
	}

	/**
	 * Because && binds tighter than ||, the storage pair and the couple/chair pair each count as
	 * one condition; any one of the five makes the exit available.
	 */
	protected boolean canExit() {
		return (
			find(Item.entrance_crash_right_dead).isShow() ||
			find(Item.reception_secretary_dead).isShow() ||
			find(Item.operating_doc_dead).isShow() ||
			find(Item.mortuary_body_bandage_storage).isShow() && find(Item.mortuary_storage_closed).isShow() ||
			find(Item.entrance_couple).isHide() && find(Item.reception_chair).isShow()
		);
	}
	
	protected Boolean onHit(ItemImage item, FeedBack fb) {
		// The exit click checks the general, reception and waiting conditions in that order; ||
		// stops at the first true one, so only one penalty is charged before the police start.
		if (item.is(HUD.hud_exit)) {
			onSound(Sfx.door_wooden_close);
			if (looseCondition() || looseConditionReception() || looseConditionWaiting()) {
				policeShow(0.5f);
				return false;
			}
			else if (readyToGo()) {
				return finishScenario();
			}
		}

		Boolean b = super.onHit(item, fb);

		if (item.is(HUD.inv_notebook)) {
			changeToNotebook();
		}

		// On a move, the general loss check runs first; if it does not match, the one
		// destination-specific check for the clicked item runs. A match sets the result to false
		// and starts the police sequence.
		if (FeedBack.go == fb) {
			if (looseCondition()) {
				policeShow(0.5f);
				b = false;
			} else {
				boolean goWaiting = item.is(
					Item.mortuary_waiting_click,
					Item.operating_waiting_click,
					Item.room101_waiting_click,
					Item.room102_waiting_click
				);
				if (goWaiting && looseConditionWaiting()) {
					policeShow(0.5f);
					b = false;
				} else if (item.is(Item.waiting_reception_click, Item.entrance_reception_click) && looseConditionReception()) {
					policeShow(0.5f);
					b = false;
				} else if (item.is(Item.waiting_operating_click) && looseConditionOperating()) {
					policeShow(0.5f);
					b = false;
				} else if (item.is(Item.reception_entrance_click) && looseConditionEntrance()) {
					policeShow(0.5f);
					b = false;
				} else if (item.is(Item.waiting_room102_click) && looseConditionRoom102()) {
					policeShow(0.5f);
					b = false;
				}
			}
		}

		return b;
	}
	
	protected void setFinished() {
		NotebookStage.setNoteDone(NotebookStage.Note.finish_hospital);
		sfxFinish();
		onMsg("mission_accomplished");
		invCaseFadeOut();
		hideExit();
		readyToGo(true);
	}

	/**
	 * Progress.incrby with 0 only reads the tip count. While the mission is done, up to three tips
	 * are shown (counts 0, 1, 2), each raising the count. Once the count is exactly 3, a call
	 * brings back the case and the exit instead.
	 */
	protected Boolean finishTips() {
		int finishTips = Progress.incrby(HospitalStage.class, Progress.Type.tips, 0);
		int maxTips = 3;
		Boolean b = false;
		if (readyToGo() && finishTips < maxTips) {
			Progress.incrby(HospitalStage.class, Progress.Type.tips, 1);
			onMsg("leave_hospital", "would_all_found", "then_exit");
			b = true;
		} else if (finishTips == maxTips) {
			invCaseFadeIn();
			showExit();
		}
		return b;
	}

	/**
	 * Registers the ten hospital stages; WaitingStage is built first, so it is the stage that
	 * builds the shared inventory. After a finished run (reset 1), the office is pointed back to
	 * the hospital, the tip count is removed and reset becomes 2, so the wipe does not repeat.
	 */
	public static void setStages() {
		StageManager sm = StageManager.getInstance();
		sm.setGameStage(new WaitingStage());
		sm.setGameStage(new ReceptionStage());
		sm.setGameStage(new EntranceStage());
		sm.setGameStage(new Room101Stage());
		sm.setGameStage(new Room102Stage());
		sm.setGameStage(new DeskStage());
		sm.setGameStage(new IntranetStage());
		sm.setGameStage(new OperatingStage());
		sm.setGameStage(new MortuaryStage());
		sm.setGameStage(new MortuaryDoorStage());
		if (Progress.getInt(HospitalStage.class, Progress.Type.reset) == 1) {
			Progress.set(OfficeStage.class, Progress.Type.current, HospitalStage.class.getSimpleName());
			Progress.incrbyRemove(HospitalStage.class, Progress.Type.tips);
			Progress.set(HospitalStage.class, Progress.Type.reset, 2);
		}
	}

	public static void loadAssets() {
		loadSfxs(Sfx.values());
		loadGfxs("hospital/", Gfx.values());
	}
}
