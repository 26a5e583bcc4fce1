/*
 * Builds the basement scene and runs the generator box puzzle, in which the garage cable is laid
 * in the box and then connected with the kitchen gloves. The open state of the box and the
 * visibility of the two cable images make up the puzzle state. The connected cable is what lets
 * the backyard pump run. Once readyToGo reports true, touching the connected cable takes it back
 * into the inventory and stops the backyard pump.
 */
package com.lordalin.nobodies.stages.house;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.ui.ItemImage;

public class BasementStage extends HouseStage {
	/**
	 * Per stage instance: true until the first onShow plays the thriller sting, so later visits
	 * skip it.
	 */
	protected boolean sfxThrillerOneTime = true;
	
	@Override
	protected void setItems() {
		Group main = backgroundGroup("basement");
		addActor(main);

		// GO ITEMS
		ItemImage stairs_i1_click = itemCbkGo(Item.basement_stairs_i1_click, LivingStage.class); main.addActor(stairs_i1_click);
		ItemImage stairs_i2_click = itemCbkGo(Item.basement_stairs_i2_click, LivingStage.class); main.addActor(stairs_i2_click);
		ItemImage stairs_i3_click = itemCbkGo(Item.basement_stairs_i3_click, LivingStage.class); main.addActor(stairs_i3_click);
		ItemImage stairs_i4_click = itemCbkGo(Item.basement_stairs_i4_click, LivingStage.class); main.addActor(stairs_i4_click);
		ItemImage stairs_i5_click = itemCbkGo(Item.basement_stairs_i5_click, LivingStage.class); main.addActor(stairs_i5_click);
		ItemImage stairs_i6_click = itemCbkGo(Item.basement_stairs_i6_click, LivingStage.class); main.addActor(stairs_i6_click);
		ItemImage stairs_i7_click = itemCbkGo(Item.basement_stairs_i7_click, LivingStage.class); main.addActor(stairs_i7_click);

		// ITEMS
		main.addActor(itemCbkHit(Item.basement_flask_click));
		main.addActor(itemCbkHit(Item.basement_furniture_click));
		main.addActor(itemCbkHit(Item.basement_bags_click));
		main.addActor(itemCbkHit(Item.basement_bucket_click));
		main.addActor(itemCbkHit(Item.basement_power_tube_i1_click));
		main.addActor(itemCbkHit(Item.basement_power_tube_i2_click));
		main.addActor(itemCbkHit(Item.basement_reactor_i1_click));
		main.addActor(itemCbkHit(Item.basement_reactor_i2_click));
		main.addActor(itemCbkHit(Item.basement_tv_click));
		
		ItemImage pick = itemCbkPick(Item.basement_pick); main.addActor(pick);
		
		// GENERATOR
		ItemImage boxOpened = itemCbkHit(Item.basement_box_opened); main.addActor(boxOpened);
		ItemImage boxCable = new ItemImage(Item.basement_box_cable); main.addActor(boxCable.hide());
		ItemImage boxCableConnected = new ItemImage(Item.basement_box_cable_connected); main.addActor(boxCableConnected.hide());
	}
	
	@Override
	public void onShow(String prevStageKey) {
		if (SfxActor.isAmbienceOn()) {
			sfxIdle(Sfx.loop_amb_general_i5);
		}
		
		if (sfxThrillerOneTime) {
			sfxThriller();
			sfxThrillerOneTime = false;
		}
	
		super.onShow(prevStageKey);
	}

	@Override
	public void onHide() {
		HUDStage.getInstance().sfx.fadeOut(1);
		
		super.onHide();
	}
	
	@Override
	protected Boolean onHit(ItemImage item, FeedBack fb) {
		if (FeedBack.hit == fb) {
			if (item.is(Item.basement_flask_click)) {
				onSound(Sfx.glass_touch, Sfx.glass_tap);
				onMsg(
						"used_evaporation_slow",
						"seems_basement_laboratory");
			}
			else if (item.is(Item.basement_furniture_click)) {
				onSound(Sfx.drawer_open, Sfx.drawer_close, Sfx.furniture_door_i2);
				onMsg(
						"is_empty",
						"some_old",
						"nothing_interesting");
			}
			else if (item.is(Item.basement_bags_click)) {
				onSound(Sfx.textile_i2);
				onMsg(
						"are_rags",
						"clothes_winter",
						"nothing_useful");
			}
			else if (item.is(Item.basement_bucket_click)) {
				onSound(Sfx.metal_shelf_i2);
				onMsg(
						"bucket",
						"empty_1",
						"dont_load");
			}
			else if (item.is(Item.basement_power_tube_i1_click)) {
				onSound(Sfx.metal_shelf_i1, Sfx.metal_shelf_i2);
				onMsg(
						"pipes_cable_power",
						"supplies_home");
			}
			else if (item.is(Item.basement_power_tube_i2_click)) {
				onSound(Sfx.metal_shelf_i1, Sfx.metal_shelf_i2);
				onMsg(
						"seems_enters_above");
			}
			else if (item.is(Item.basement_reactor_i1_click,
					Item.basement_reactor_i2_click)) {
				onSound(Sfx.metal_deep);
				onMsg(
						"reactor",
						"use_chemicals",
						"seems_testing_clandesitnas",
						"below_download_reactor",
						"prefer_play");
			}
			else if (item.is(Item.basement_tv_click)) {
				onMsg(
						"dont_so_garbage");
			}
			else if (item.is(Item.basement_box_opened)) {
				// Open box: the checks run from the loose cable to the connected one to no cable,
				// and each returns, so only one message is shown.
				if (!item.isHide()) {
					if (find(Item.basement_box_cable).isShow()) {
						return onMsg(
								"cable_are_connected",
								"need_fit",
								"could_without_insulation");
					}
					
					if (find(Item.basement_box_cable_connected).isShow()) {
						// When readyToGo reports true, touching the connected cable takes it back,
						// and false is returned at once so the parent handler is skipped.
						if (readyToGo()) {
							recoverCable();
							return false;
						}
						
						return onMsg(
								"now_function",
								"connection_bridged",
								"fixed");
					}
					
					// When it is time to leave and no cable is connected, the open box is closed
					// with a sound instead of showing the repair hint.
					if (readyToGo() && find(Item.basement_box_cable_connected).isHide() && item.isShow()) {
						onSound(Sfx.folding_close);
						item.fadeOut();
						return onMsg(
								"already_leave_so");
					}
					
					return onMsg(
							"connection_pool_quedama",
							"need_bridge_repair");
				}

				// Closed box: it cannot be reopened once readyToGo is true; otherwise it fades in
				// and the event goes on to the parent handler.
				if (readyToGo()) {
					return onMsg(
							"best_so_1",
							"dont_repair");
				}
				
				onSound(Sfx.folding_open);
				onMsg(
						"board_phase");
				item.fadeIn();
			}
		}
		
		return super.onHit(item, fb);
	}
	
	/**
	 * Shared by onHit and onUse: animates the connected cable into the inventory, adds the garage
	 * cable back and hides the backyard pump_activated image.
	 */
	protected void recoverCable() {
		onSound(Sfx.switch_move);
		invPickAnimation(find(Item.basement_box_cable_connected));
		invPick(Inventory.inv_garage_cable);
		find(Item.backyard_pump_activated).hide();
	}

	@Override
	protected void onHitOut(InputEvent event, float x, float y) {
		if (currentItem != null) {
			if (currentItem.is(Inventory.inv_basement_pick)) {
				onSound(Sfx.metal_slide_i1);
				HUDStage.getInstance().showFixedText("");
				find(Item.basement_pick).
					onEvent(ItemImage.Event.wasRestored).
					fadeIn().
					hitOn();
				currentItem.use();
				currentItemNull();
			}
		}

		super.onHitOut(event, x, y);
	}
	
	@Override
	protected Boolean onUse(ItemImage selected, ItemImage item) {
		// Any item used on a closed box only produces the open-it-first message.
		if (item.is(Item.basement_box_opened)) {
			if (item.isHide()) {
				return onMsg("should_open");
			}
			
			// Laying the cable shows the loose cable and uses up the inventory cable, but it stays
			// unconnected until the gloves are used.
			if (selected.is(Inventory.inv_garage_cable)) {
				onSound(Sfx.switch_move);
				find(Item.basement_box_cable).fadeIn();
				selected.use(); return onMsg("dangerous_without_protection");
			}
			
			// The gloves act on the most advanced state: a connected cable may be recovered, a
			// loose one is connected, and with no cable a hint is shown.
			if (selected.is(Inventory.inv_kitchen_gloves)) {
				ItemImage boxCable = find(Item.basement_box_cable);
				if (find(Item.basement_box_cable_connected).isShow()) {
					if (readyToGo()) {
						recoverCable();
						return false;
					}
					
					onSound(Sfx.jacket_move_i2, Sfx.jacket_move_i1); return onMsg(
							"now_function",
							"connection_bridged",
							"fixed");
				}

				else if (boxCable.isShow()) {
					// Connecting swaps the loose cable image for the connected one, which the
					// backyard reads to enable its pump, and marks the bypass note done.
					onSound(Sfx.electric);
					boxCable.fadeOut();
					find(Item.basement_box_cable_connected).fadeIn();
					
					NotebookStage.setNoteDone(NotebookStage.Note.bypass_pump_connection);
					return onMsg("use_ideal_list");
				}

				return onMsg("could_need_connection");
			}
			else if (find(Item.basement_box_cable).isHide() && find(Item.basement_box_cable_connected).isHide()) {
				return onMsg("need_bridge_repair");
			}
		}
		else if (selected.is(Inventory.inv_basement_pick) && item.is(Item.basement_bucket_click, Item.basement_reactor_i1_click)) {
			onSound(Sfx.metal_slide_i1);
			find(Item.basement_pick).
				onEvent(ItemImage.Event.wasRestored).
				fadeIn().
				hitOn();
			selected.use(); return false;
		}
		
		return super.onUse(selected, item);
	}
}
