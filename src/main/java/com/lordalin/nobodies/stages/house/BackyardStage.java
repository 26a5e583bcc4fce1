/*
 * Builds the backyard scene from item images and turns taps and inventory use on them into sounds,
 * messages and visibility changes. Hidden actors such as the hole, the police figures and the pump
 * switch are looked up later by item key through find, so their visibility is the puzzle state
 * that onHit, onUse and restore read and change. Whether the pump can run depends on
 * basement_box_cable_connected, an actor in the basement scene. Handlers that do not return early
 * pass the event on to the HouseStage handler.
 */
package com.lordalin.nobodies.stages.house;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.ui.ItemImage;

public class BackyardStage extends HouseStage {
	@Override
	protected void setItems() {
		Group main = backgroundGroup("backyard");
		addActor(main);
	
		// ITEMS
		ItemImage garageDoor = itemCbkGo(Item.backyard_garage_door_click, GarageStage.class); main.addActor(garageDoor);
		ItemImage kitchenDoor = itemCbkGo(Item.backyard_kitchen_door_click, KitchenStage.class); main.addActor(kitchenDoor);
		
		main.addActor(itemCbkHit(Item.backyard_bush_i1_click));
		main.addActor(itemCbkHit(Item.backyard_bush_i2_click));
		main.addActor(itemCbkHit(Item.backyard_bush_i3_click));
		main.addActor(itemCbkHit(Item.backyard_bush_i4_click));
		main.addActor(itemCbkHit(Item.backyard_furniture_click));
		main.addActor(itemCbkHit(Item.backyard_garage_i1_click));
		main.addActor(itemCbkHit(Item.backyard_garage_i2_click));
		main.addActor(itemCbkHit(Item.backyard_garage_i3_click));
		main.addActor(itemCbkHit(Item.backyard_garage_i4_click));
		main.addActor(itemCbkHit(Item.backyard_light_i1_click));
		main.addActor(itemCbkHit(Item.backyard_light_i2_click));
		main.addActor(itemCbkHit(Item.backyard_light_i3_click));
		
		// The clean water starts visible and is also the way into SwimmingPoolStage; while it is
		// visible onHit refuses the go, and once the pump has faded it out the go reaches the
		// parent handler.
		ItemImage poolWaterClean = itemCbkGo(Item.backyard_pool_water_clean, SwimmingPoolStage.class); main.addActor(poolWaterClean.show());
		ItemImage cement = itemCbkPick(Item.backyard_cement); main.addActor(cement);
		
		ItemImage hole = new ItemImage(Item.backyard_hole); main.addActor(hole.hide());
		ItemImage holeBody = new ItemImage(Item.backyard_dirt_hole_body); main.addActor(holeBody.hide());
		ItemImage dirtCovered = new ItemImage(Item.backyard_dirt_covered); main.addActor(dirtCovered.hide());
		
		main.addActor(new ItemImage(Item.backyard_police_photographer).hide());
		
		ItemImage chairsMoved = itemCbkHit(Item.backyard_chairs_moved); main.addActor(chairsMoved);
		
		ItemImage chairs = itemCbkHit(Item.backyard_chairs); main.addActor(chairs.show());
		ItemImage darkWindow = new ItemImage(Item.backyard_dark_window); main.addActor(darkWindow.hide());
		
		ItemImage policeLeft = new ItemImage(Item.backyard_police_left); main.addActor(policeLeft.hide());
		ItemImage policeRight = new ItemImage(Item.backyard_police_right); main.addActor(policeRight.hide());
		ItemImage policeTapeLeft = new ItemImage(Item.backyard_police_tape_left); main.addActor(policeTapeLeft.hide());
		ItemImage policeTapeRight = new ItemImage(Item.backyard_police_tape_right); main.addActor(policeTapeRight.hide());
		
		chairs.linkInverse(chairsMoved);
		
		// PUMP
		ItemImage pumpSwitchUp = new ItemImage(Item.backyard_pump_switch_up).hide(); main.addActor(pumpSwitchUp);
		ItemImage pumpActivated = new ItemImage(Item.backyard_pump_activated); main.addActor(pumpActivated.hide());
		main.addActor(itemCbkHit(Item.backyard_pump_click));
		main.addActor(itemCbkHit(Item.backyard_pump_cable_click));
	}

	@Override
	public void restore() {
		ItemImage policeLeft = find(Item.backyard_police_left);		
		ItemImage policeRight = find(Item.backyard_police_right);
		ItemImage policeTapeLeft = find(Item.backyard_police_tape_left);
		ItemImage policeTapeRight = find(Item.backyard_police_tape_right);
		ItemImage policePhotographer = find(Item.backyard_police_photographer);
		
		// Pending actions are cleared first so no queued sequence keeps running on an actor that
		// restore has just hidden.
		policeLeft.clearActions(); policeLeft.hide();
		policeRight.clearActions(); policeRight.hide();
		policeTapeLeft.clearActions(); policeTapeLeft.hide();
		policeTapeRight.clearActions(); policeTapeRight.hide();
		policePhotographer.clearActions(); policePhotographer.hide();
		
		// The chairs go back to their normal place and the hole, body and dirt are hidden, which
		// undoes any digging.
		find(Item.backyard_chairs).show();
		find(Item.backyard_dirt_covered).hide();
		find(Item.backyard_dirt_hole_body).hide();
		find(Item.backyard_hole).hide();
	}
	
	@Override
	public void onShow(String prevStageKey) {
		if (SfxActor.isAmbienceOn()) {
			sfxIdle(Sfx.loop_amb_wind);
			
			// One of the two cricket loops is chosen and given an endless alpha cycle. Each random
			// value is drawn once, here, so every repeat uses the same timings: with 5, 0.6, 6 and
			// 40 the loop waits 5 s, rises to 0.6 over 6 s, holds 6 s, fades out over 2 s and
			// stays silent 40 s, a 59 s cycle.
			getSfx(GetOne.random(new HouseStage.Sfx[] {
					Sfx.loop_crickets_i1,
					Sfx.loop_crickets_i2
			})).addAction(Actions.forever(Actions.sequence(
					Actions.delay(GetOne.random(new float[] {2f, 5f, 12f})),
					Actions.alpha(GetOne.random(new float[] {0.3f, 0.6f, 0.9f}), 6),
					Actions.delay(GetOne.random(new float[] {2f, 6f, 12f})),
					Actions.fadeOut(2),
					Actions.delay(GetOne.random(new float[] {20f, 40f, 60f})))));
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
			if (item.is(
					Item.backyard_bush_i1_click,
					Item.backyard_bush_i2_click,
					Item.backyard_bush_i3_click,
					Item.backyard_bush_i4_click)) {
				onSound(Sfx.grass_move_i3); onMsg(
						"seems_inhabit_crickets",
						"are_shrubs");
			}
			else if (item.is(Item.backyard_furniture_click)) {
				onSound(Sfx.folding_open, Sfx.folding_close); onMsg(
						"empty");
			}
			else if (item.is(
					Item.backyard_garage_i1_click,
					Item.backyard_garage_i2_click,
					Item.backyard_garage_i3_click,
					Item.backyard_garage_i4_click)) {
				onSound(Sfx.metal_deep); onMsg(
						"curtain_metal");
			}
			else if (item.is(
					Item.backyard_light_i1_click,
					Item.backyard_light_i2_click,
					Item.backyard_light_i3_click)) {
				onSound(Sfx.glass_touch, Sfx.metal_shelf_i2); onMsg(
						"are_lighting");
			}
			else if (item.is(Item.backyard_pump_cable_click)) {
				onSound(Sfx.metal_shelf_i1, Sfx.metal_shelf_i2); onMsg(
						"pipes_power_phase");
			}
			else if (item.is(Item.backyard_chairs) ||
					item.is(Item.backyard_chairs_moved) && item.isShow()) {
				// An open hole blocks moving the chairs and ends the event here, without reaching
				// the parent handler.
				if (find(Item.backyard_hole).isShow()) {
					return onMsg("dont_east_well");
				}
				
				ItemImage chairs = find(Item.backyard_chairs);
				// The sound is chosen from the chairs' state before the toggle: hidden chairs play
				// grass_move_i1 and visible ones play grass_move_i2.
				onSound(chairs.isHide() ? 
						Sfx.grass_move_i1 :
						Sfx.grass_move_i2);
				
				chairs.toggle();
			}
		}

		// Going to the pool is refused while the water is visible, and the method returns before
		// the parent handler can act on the go.
		if (FeedBack.go == fb && 
				item.is(Item.backyard_pool_water_clean) &&
				item.isShow()) {
			onSound(Sfx.water_drip);
			return onMsg(
					"dont_enter_so");
		}
		else if (FeedBack.hit == fb) {
			// The pump works only once the cable is connected in the basement, which is read from
			// that scene's actor by its key.
			boolean pumpActivated = find(Item.basement_box_cable_connected).isShow();
			
			if (item.is(Item.backyard_pump_click)) {
				ItemImage sw = find(Item.backyard_pump_switch_up);
				onSound(sw.isHide() ? 
						Sfx.switch_off :
						Sfx.switch_on);
				if (pumpActivated) {
					ItemImage activated = find(Item.backyard_pump_activated);
					ItemImage water = find(Item.backyard_pool_water_clean);
					
					// A hidden switch means the pump is off: this tap shows pump_activated and
					// fades the water out, and the toggle below makes the switch visible; a
					// visible switch reverses both.
					if (sw.isHide()) {
						activated.fadeIn();
						water.fadeOut();
						onSound(Sfx.water_end);
					} else {
						activated.fadeOut();
						water.fadeIn();
						onSound(Sfx.water_start);
					}
				} else {
					onMsg(
							"should_pool",
							"seems_disconnected",
							"dont_start");
				}
				
				// The switch toggles even without power, so after the basement is wired the next
				// tap may start from either position.
				sw.toggle();
			}
		}

		return super.onHit(item, fb);
	}
	
	@Override
	protected void onHitOut(InputEvent event, float x, float y) {
		if (currentItem != null) {
			if (currentItem.is(Inventory.inv_backyard_cement)) {
				onSound(Sfx.textile_i2);
				HUDStage.getInstance().showFixedText("");
				// With cement selected, a tap outside any item puts the cement back in the scene
				// as a pickable item, calls use on the inventory entry and clears the selection.
				find(Item.backyard_cement).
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
		// The shovel digs only where the chairs have been moved away; each use flips between an
		// open hole and covered dirt.
		if (selected.is(Inventory.inv_garage_shovel) && item.is(Item.backyard_chairs) && item.isHide()) {
			ItemImage hole = find(Item.backyard_hole);
			if (hole.isShow()) {
				onSound(Sfx.digging_i2);
				hole.fadeOut();
				find(Item.backyard_dirt_covered).fadeIn();
			} else {
				onSound(Sfx.digging_i2);
				hole.fadeIn();
				find(Item.backyard_dirt_covered).fadeOut();
			}
			
			return true;
		}
		else if (item.is(Item.backyard_chairs) && find(Item.backyard_hole).isShow() && selected.is(Inventory.inv_kitchen_body)) {
			onSound(Sfx.grass_fall);
			find(Item.backyard_dirt_hole_body).fadeIn();
			
			selected.use(); sfxLoose();
			
			return true;
		}
		
		return super.onUse(selected, item);
	}
}
