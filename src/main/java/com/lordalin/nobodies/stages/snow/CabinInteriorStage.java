/*
 * Runs the cabin interior scene, which is a background group of tappable hotspots, pickable items
 * and exits that lead to CabinExteriorStage. Taps play sounds and show messages, and setting down
 * an inventory item on empty space puts it back in the room. The main puzzle runs in order: put
 * wood in the fireplace, light it with the lighter, then drop the body into the burning fire to
 * leave bones. Whether the fire item has running actions serves as the "fire is burning" flag that
 * onHit, onUse, onShow and fireStop all read.
 */
package com.lordalin.nobodies.stages.snow;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.Tools;

public class CabinInteriorStage extends SnowStage {

	@Override
	protected float getWideShift() {
		// Shifts the view by the screen-scaled equivalent of 160 pixels only on squared screens;
		// other screens get no shift.
		return Tools.isSquared() ? Tools.getScreenPixels(160) : 0;
	}
	
	@Override
	protected void setItems() {
		Group main = backgroundGroup("cabin_interior");
		addActor(main);
		ItemImage wood = itemCbkHit(SnowStage.Item.cabin_interior_wood); main.addActor(wood);
		// Bones, fire and both flame layers start hidden; the fire puzzle later fades them in or
		// animates them.
		ItemImage bones = new ItemImage(SnowStage.Item.cabin_interior_bones); main.addActor(bones.hide());
		ItemImage fire = new ItemImage(SnowStage.Item.cabin_interior_fire); main.addActor(fire.hide());
		ItemImage flameOne = new ItemImage(SnowStage.Item.cabin_interior_flame_i1); main.addActor(flameOne.hide());
		ItemImage flameTwo = new ItemImage(SnowStage.Item.cabin_interior_flame_i2); main.addActor(flameTwo.hide());
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_bear_i1_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_bear_i2_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_bear_i3_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_bear_i4_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_bed_i1_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_bed_i2_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_bed_i3_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_beer_i1_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_beer_i2_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_beer_i3_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_bottles_i1_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_bottles_i2_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_chest_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_drawer_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_exit_i1_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_exit_i2_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_exit_i3_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_furniture_left_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_furniture_right_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_lastfood_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_moose_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_sofa_i1_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_sofa_i2_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_window_broken_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_window_i1_click));
		main.addActor(itemCbkHit(SnowStage.Item.cabin_interior_window_i2_click));
		ItemImage machete = itemCbkPick(SnowStage.Item.cabin_interior_machete); main.addActor(machete); 
		ItemImage map = itemCbkPick(SnowStage.Item.cabin_interior_map); main.addActor(map); 
		ItemImage sniper = itemCbkPick(SnowStage.Item.cabin_interior_sniper); main.addActor(sniper); 
		ItemImage body = itemCbkPick(SnowStage.Item.cabin_interior_body); main.addActor(body); 
		
		// These exit entries tie each exit hotspot to CabinExteriorStage, separate from the hit
		// callbacks added above for the same items.
		main.addActor(itemCbkGo(SnowStage.Item.cabin_interior_exit_i1_click, CabinExteriorStage.class));
		main.addActor(itemCbkGo(SnowStage.Item.cabin_interior_exit_i2_click, CabinExteriorStage.class));
		main.addActor(itemCbkGo(SnowStage.Item.cabin_interior_exit_i3_click, CabinExteriorStage.class));
	}
	
	@Override
	protected Boolean onHit(ItemImage item, ScenarioStage.FeedBack fb) {
		// Picking up the map marks its notebook note as done; the checks after this still run.
		if(ScenarioStage.FeedBack.pick == fb && item.is(SnowStage.Item.cabin_interior_map)) {
			NotebookStage.setNoteDone(NotebookStage.Note.get_map);
		}
		// Returning the map from inventory restores the scene copy, hides the inventory and
		// returns early, so super.onHit is skipped for this case. It only applies when readyToGo()
		// holds.
		if(ScenarioStage.FeedBack.inv == fb && item.is(SnowStage.Inventory.inv_cabin_interior_map) && readyToGo()) {
			onSound(SnowStage.Sfx.paper_flip_i1); find(SnowStage.Item.cabin_interior_map).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
			item.use(); invHide();
			return onMsg("dont_need_1");
		} else if(ScenarioStage.FeedBack.hit == fb) {
			if(item.is(SnowStage.Item.cabin_interior_bear_i1_click, SnowStage.Item.cabin_interior_bear_i2_click, SnowStage.Item.cabin_interior_bear_i3_click, SnowStage.Item.cabin_interior_bear_i4_click)) {
				onSound(SnowStage.Sfx.jacket_move_i1, SnowStage.Sfx.jacket_move_i2);
				onMsg("another_same_hitman");
			} else if(item.is(SnowStage.Item.cabin_interior_bed_i1_click, SnowStage.Item.cabin_interior_bed_i2_click, SnowStage.Item.cabin_interior_bed_i3_click)) {
				onSound(SnowStage.Sfx.textile_i3);
				onMsg("best_ago_cold");
			} else if(item.is(SnowStage.Item.cabin_interior_beer_i1_click, SnowStage.Item.cabin_interior_beer_i2_click, SnowStage.Item.cabin_interior_beer_i3_click)) {
				onSound(SnowStage.Sfx.can_beer);
				onMsg("seems_greater_concern", "many_beer");
			} else if(item.is(SnowStage.Item.cabin_interior_bottles_i1_click, SnowStage.Item.cabin_interior_bottles_i2_click)) {
				onSound(SnowStage.Sfx.glass_touch);
				onMsg("interesting_collection", "dont_bottles");
			} else if(item.is(SnowStage.Item.cabin_interior_chair_i1_click, SnowStage.Item.cabin_interior_chair_i2_click)) {
				onSound(SnowStage.Sfx.jacket_move_i1, SnowStage.Sfx.jacket_move_i2);
				onMsg("chair_1"); 
			} else if(item.is(SnowStage.Item.cabin_interior_chest_click)) {
				onSound(SnowStage.Sfx.folding_open, SnowStage.Sfx.switch_on);
				onMsg("empty_1");
			} else if(item.is(SnowStage.Item.cabin_interior_drawer_click)) {
				onSound(SnowStage.Sfx.drawer_open, SnowStage.Sfx.drawer_close);
				onMsg("preserves_clothes", "here_pajamas_warm");
			} else if(item.is(SnowStage.Item.cabin_interior_furniture_left_click)) {
				onSound(SnowStage.Sfx.folding_open, SnowStage.Sfx.folding_close);
				onMsg("there_are_supplies", "cans_preserves");
			} else if(item.is(SnowStage.Item.cabin_interior_furniture_right_click)) {
				onSound(SnowStage.Sfx.furniture_door_i1, SnowStage.Sfx.furniture_door_i2);
				onMsg("there_are_snow_cages", "have_dont_need");
			} else if(item.is(SnowStage.Item.cabin_interior_lastfood_click) || (item.is(SnowStage.Item.cabin_interior_body) && item.isHide())) {
				onSound(SnowStage.Sfx.dishware, SnowStage.Sfx.can_beer);
				onMsg("seems_dinner");
			} else if(item.is(SnowStage.Item.cabin_interior_moose_click)) {
				onSound(SnowStage.Sfx.jacket_move_i1, SnowStage.Sfx.jacket_move_i2);
				onMsg("feel_only_witness");
			} else if(item.is(SnowStage.Item.cabin_interior_sofa_i1_click, SnowStage.Item.cabin_interior_sofa_i2_click)) {
				onSound(SnowStage.Sfx.textile_i3);
				onMsg("dont_meditate", "best_ago_cold");
			} else if(item.is(SnowStage.Item.cabin_interior_window_broken_click)) {
				onSound(SnowStage.Sfx.glass_touch);
				onMsg("dont_could_outside");
			} else if(item.is(SnowStage.Item.cabin_interior_window_i1_click, SnowStage.Item.cabin_interior_window_i2_click)) {
				onSound(SnowStage.Sfx.glass_tap, SnowStage.Sfx.glass_touch);
				onMsg("luck_neighbors_sight");
			} else if(item.is(SnowStage.Item.cabin_interior_wood)) {
				onSound(SnowStage.Sfx.jacket_move_i1, SnowStage.Sfx.jacket_move_i2);
				// The wood message follows the puzzle state, checked in priority order: fire
				// burning, then wood placed but unlit, then bones already left (body burned and
				// fire out), and otherwise the fireplace is still empty.
				if(find(SnowStage.Item.cabin_interior_fire).hasActions()) {
					onMsg("feel_comfortable");
				} else if(item.isShow()) {
					onMsg("need_ignite");
				} else if(find(SnowStage.Item.cabin_interior_bones).isShow()) {
					onMsg("dont_form_carry");
				} else {
					onMsg("essential_winter");
				}
			}
		}
		// Every hit case only plays feedback, so the base class still handles the hit afterwards.
		return super.onHit(item, fb);
	}
	
	@Override
	protected void onHitOut(InputEvent e, float x, float y) {
		// currentItem is the inventory item in hand. Releasing it on empty space puts the matching
		// scene item back, faded in and tappable again, then consumes the inventory copy and
		// clears the selection. Items with no branch here are left to the base class.
		if(null != currentItem) { 
			if(currentItem.is(SnowStage.Inventory.inv_cabin_interior_sniper)) {
				onSound(SnowStage.Sfx.switch_on);
				find(SnowStage.Item.cabin_interior_sniper).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
				currentItem.use(); currentItemNull();
			} else if(currentItem.is(SnowStage.Inventory.inv_cabin_interior_machete)) {
				onSound(SnowStage.Sfx.metal_shelf_i1);
				find(SnowStage.Item.cabin_interior_machete).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
				currentItem.use(); currentItemNull();
			} else if(currentItem.is(SnowStage.Inventory.inv_cabin_interior_body)) {
				onSound(SnowStage.Sfx.textile_i2);
				find(SnowStage.Item.cabin_interior_body).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
				currentItem.use(); currentItemNull();
			} else if(currentItem.is(SnowStage.Inventory.inv_cabin_interior_map)) {
				onSound(SnowStage.Sfx.paper_flip_i1);
				find(SnowStage.Item.cabin_interior_map).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
				currentItem.use(); currentItemNull();
			}
		}
		super.onHitOut(e, x, y);
	}
	
	@Override
	public void restore() {
		// Resetting hides the bones and brings the body back as unpicked, so the burn sequence can
		// be played again.
		find(SnowStage.Item.cabin_interior_bones).hide();
		find(SnowStage.Item.cabin_interior_body).show().hitOn().wasPicked(false);
		super.restore();
	}
	
	private void fireStop() {
		ItemImage wood = find(SnowStage.Item.cabin_interior_wood);
		ItemImage fire = find(SnowStage.Item.cabin_interior_fire);
		ItemImage flameOne = find(SnowStage.Item.cabin_interior_flame_i1);
		ItemImage flameTwo = find(SnowStage.Item.cabin_interior_flame_i2);
		// Runs only while the fire is animating. It clears the actions first so the endless loops
		// cannot fight the fade-outs. The wood fades with the fire, so a fresh wood item is needed
		// to relight.
		if(fire.hasActions()) {
			fire.clearActions();
			flameOne.clearActions();
			flameTwo.clearActions();
			wood.fadeOut();
			fire.fadeOut();
			flameOne.fadeOut();
			flameTwo.fadeOut();
		}
	}
	
	private void fireStart() {
		ItemImage fire = find(SnowStage.Item.cabin_interior_fire);
		ItemImage flameOne = find(SnowStage.Item.cabin_interior_flame_i1);
		ItemImage flameTwo = find(SnowStage.Item.cabin_interior_flame_i2);
		// With dt = 0.5, each flame fades in over 3 s, waits 1.5 s, fades out over 3 s and waits
		// 1.5 s, a 9 s cycle. The two flames run in opposite phase, so they crossfade, while the
		// fire pulses between alpha 0.8 and 1 every 2 s.
		float dt = .5f;
		// This guard keeps a second lighting from stacking more forever loops on top of the
		// running ones.
		if(!flameOne.hasActions()) {
			flameOne.addAction(Actions.forever(Actions.sequence(Actions.fadeIn(6*dt), Actions.delay(3*dt), 
					Actions.fadeOut(6*dt), Actions.delay(3*dt))));
			flameTwo.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(6*dt), Actions.delay(3*dt), 
					Actions.fadeIn(6*dt), Actions.delay(3*dt))));
			fire.addAction(Actions.forever(Actions.sequence(Actions.alpha(0.8f, 2*dt), Actions.alpha(1f, 2*dt))));
		}
	}
	
	private void burnBody() {
		onSound(SnowStage.Sfx.wood);
		// Runs in the middle of the overlay sequence below, while the overlay is fully faded in,
		// so the fire going out and the bones appearing happen out of view.
		Action burnBody = Actions.run(new Runnable() {
			@Override
			public void run() {
				sfxFireOff();
				sfxLoose();
				fireStop();
				find(SnowStage.Item.cabin_interior_bones).fadeIn();
			}
		});
		// Overlay timeline: 2 s fade in, the swap above, 1 s hold, 2 s fade out, about 5 s in all.
		// The overlay is made untouchable at the end so it no longer takes input.
		HUDStage.getInstance().overlayer().addAction(Actions.sequence(Actions.fadeIn(2f), burnBody, 
				Actions.delay(1f), Actions.fadeOut(2f), Actions.touchable(Touchable.disabled)));
	}
	
	@Override
	protected Boolean onUse(ItemImage current, ItemImage hit) {
		if(hit.is(SnowStage.Item.cabin_interior_wood)) {
			if(current.is(SnowStage.Inventory.inv_cabin_exterior_wood)) {
				// Adding wood toggles the fireplace wood to visible and consumes the inventory
				// wood.
				onSound(SnowStage.Sfx.wood); hit.toggle();
				current.use();
				return true;
			} else if(current.is(SnowStage.Inventory.inv_station_can)) {
				return onMsg("needless");
			} else if(current.is(SnowStage.Inventory.inv_truck_gbox_lighter) && !find(SnowStage.Item.cabin_interior_flame_i1).hasActions()) {
				// With no wood in place there is nothing to light, so only a message is shown and
				// the fire does not start.
				if(hit.isHide()) {
					return onMsg("dont_nothing_turn_on");
				}
				onSound(SnowStage.Sfx.lighter_open_light); 
				sfxFireOn(); fireStart(); 
				return true;
			} else if(current.is(SnowStage.Inventory.inv_cabin_interior_body) && find(SnowStage.Item.cabin_interior_fire).hasActions()) {
				current.use(); burnBody();
				return true;
			}
		}
		return super.onUse(current, hit);
	}
	
	protected void sfxFireOn() {
		// The moveTo has no duration, so it sets the fire loop's position to (0, 0.8) at once.
		// After a 0.2 s pause the loop's alpha rises to 0.4 over 1 s.
		getSfx(SnowStage.Sfx.loop_fire).addAction(Actions.sequence(Actions.moveTo(0f, .8f), Actions.delay(.2f), Actions.alpha(.4f, 1f)));
	}
	
	protected void sfxFireOff() {
		getSfx(SnowStage.Sfx.loop_fire).addAction(Actions.fadeOut(1f));
	}
	
	@Override
	public void onShow(String prevStageKey) {
		if(SfxActor.isAmbienceOn())
			sfxIdle(SnowStage.Sfx.loop_amb_cargolift_i1);
		// The fire's actions survive leaving the stage, so the fire sound is restarted on return
		// if the fire is still burning.
		if(find(SnowStage.Item.cabin_interior_fire).hasActions()) {
			sfxFireOn();
		}
		// One of the two wind loops is picked per show. It fades to 0.2 over 6 s, holds, fades out
		// over 3 s and rests before repeating. The hold and rest values GetOne.random returns are
		// computed once when the sequence is built, so they stay fixed for every repeat during
		// this show.
		getSfx(GetOne.random(SnowStage.Sfx.loop_wind_i1, SnowStage.Sfx.stream_loop_wind_i2))
			.addAction(Actions.forever(Actions.sequence(Actions.fadeOut(0), Actions.alpha(.2f, 6f), 
			Actions.delay(GetOne.random(2f, 6f, 12f)), Actions.fadeOut(3), Actions.delay(GetOne.random(10f, 20f)))));
		super.onShow(prevStageKey);
	}
	
	@Override
	public void onHide() {
		// The HUD sound fades out over 1 s before the base class hides the stage.
		HUDStage.getInstance().sfx.fadeOut(1);
		super.onHide();
	}
}
