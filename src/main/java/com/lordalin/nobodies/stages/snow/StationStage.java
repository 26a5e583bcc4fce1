/*
 * Runs the gas-station scene. setItems builds the background with its hotspots, and restore resets
 * what this scene owns. onShow places the truck and tarp here when the cabin still shows them, and
 * starts ambience. onHitOut, onHit and onUse answer dropped items, plain taps and item-on-item
 * combinations. Each handler runs its own branches first and then delegates to the SnowStage
 * superclass. Progress flags link this scene to others: gasLevel is set for TruckStage, and
 * burning the station counts toward PYRO when the cabin was already burned.
 */
package com.lordalin.nobodies.stages.snow;

import static com.lordalin.nobodies.stages.snow.SnowStage.Inventory.*;
import static com.lordalin.nobodies.stages.snow.SnowStage.Item.*;
import static com.lordalin.nobodies.stages.snow.SnowStage.Sfx.*;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;

public class StationStage extends SnowStage {

	/** Trigger para la música de thriller en el caso de tener la {@link SnowStage.Inventory#inv_cabin_interior_machete} */
	protected boolean sfxThrillerOneTime = true;

	@Override
	protected void setItems() {
		Group bg = backgroundGroup("station");

		addActor(bg);

		// Starts hidden; onShow reveals it only when cabin_exterior_body is showing.
		bg.addActor(new ItemImage(station_truck_body).hide());
		bg.addActor(itemCbkHit(station_board_click));
		bg.addActor(itemCbkHit(station_door_click));
		bg.addActor(itemCbkHit(station_road_left_click));
		bg.addActor(itemCbkHit(station_road_right_click));
		bg.addActor(itemCbkHit(station_sky_click));
		bg.addActor(itemCbkHit(station_tank_click));
		bg.addActor(itemCbkHit(station_window_click));
		bg.addActor(itemCbkHit(station_wires_left_click));
		bg.addActor(itemCbkHit(station_wires_right_click));
		bg.addActor(itemCbkHit(station_supplier_left_click));
		bg.addActor(itemCbkHit(station_supplier_right_click));
		bg.addActor(itemCbkHit(station_truck_click));
		// Kept in a variable because both ruleUseToggle calls below need the same instance.
		ItemImage truckTarp = itemCbkHit(station_truck_tarp);
		bg.addActor(truckTarp);//use
		// Starts shown; the machete branch of onUse picks it into the inventory.
		bg.addActor(itemCbkHit(station_wood_tarp).show());//remove
		bg.addActor(itemCbkPick(station_can));//pick

		//Para volver al camión
		ItemImage camion = itemCbkGo(station_truck_click, TruckStage.class);
		// A second actor on station_truck_click that navigates to TruckStage; in scene2d, later
		// children draw on top and receive hits first.
		bg.addActor(camion);

		//La imagen del camión con tarp
		ruleUseToggle(inv_station_wood_tarp,truckTarp);
		ruleUseToggle(inv_station_wood_tarp, camion, truckTarp); // => Muestra el tarp en el camion

	}

	@Override public void restore() {
		// Hidden on every restore so that onShow decides again from the cabin's state.
		find(station_truck_body).hide(); // clean truck from cabin
		find(station_truck_tarp).hide(); // clean tarp from cabin
		// Clearing the flag lets the lighter branch of onUse run again.
		find(station_supplier_right_click).data("burned", false);
		// restore() emits wasRestored, which clears wasUsed, then shows the can and turns its hit
		// back on.
		if (invFind(inv_station_can).wasUsed()) {
			find(station_can).restore();
		}
		super.restore();
	}

	@Override public void onShow(String prevStageKey){

		TruckStage.currentPosition = 7; // => Station
		NotebookStage.setNoteDone(NotebookStage.Note.go_gas);

		if (sfxThrillerOneTime && invFind(inv_cabin_interior_machete).isShow()) {
			// Runs only while the flag is true and the machete shows in the inventory, then clears
			// the flag.
			sfxThriller();
			sfxThrillerOneTime = false;
		}

		find(map_icon_station_click).data("known", true);

		//Ambiente
		getSfx(GetOne.random(new Sfx[]{stream_loop_wind_i3})).addAction(Actions.forever(Actions.sequence(Actions.alpha(.3f,6),Actions.delay(GetOne.random(2,6,12f)),Actions.fadeOut(10),Actions.delay(GetOne.random(20f,40f)))));
		if (SfxActor.isAmbienceOn()){
			sfxIdle(loop_amb_wind);
		}

		//Coloca en la estación el camión y el tarp si todavía están en la cabina
		if (find(cabin_exterior_body).isShow()) {
			find(station_truck_body).show();
		}
		if (find(cabin_exterior_tarp).isShow()) {
			find(station_truck_tarp).show();
		}

		super.onShow(prevStageKey);

	}

	@Override public void onHide(){
		// Fades the HUD sound actor over 1 s before the superclass hides the stage.
		HUDStage.getInstance().sfx.fadeOut(1);
		super.onHide();
	}

	@Override protected void onHitOut(InputEvent event, float x, float y){
		// A can or tarp dropped outside any hotspot goes back to the scene. use() hides the
		// inventory item and disables its hit, while the scene copy fades in with its hit enabled.
		if (null != currentItem) {

			if (currentItem.is(inv_station_can)) {

				onSound(metal_deep);
				// Cubo de Gas
				HUDStage.getInstance().showFixedText("");//clean text
				find(station_can).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
				currentItem.use();
				currentItemNull();

			} else if (currentItem.is(inv_station_wood_tarp)) {

				onSound(tarp);
				// Usar el plastico sobre el tejado
				HUDStage.getInstance().showFixedText("");//clean text
				find(station_wood_tarp).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
				currentItem.use();
				currentItemNull();

			}

		}
		super.onHitOut(event, x, y);
	}

	@Override protected Boolean onHit(ItemImage item, ScenarioStage.FeedBack fb){

		// Only plain hits get scene-specific messages; all feedback then reaches super.onHit.
		if (ScenarioStage.FeedBack.hit == fb) {

			if (item.is(station_board_click)) {

				onSound(paper_flip_i1);
				onMsg("dish_kottbullar");

			} else if (item.is(station_door_click)) {

				onSound(glass_touch);
				onMsg("dont_enter_1", "could_call_attention");

			} else if (item.is(station_road_left_click, station_road_right_click)) {

				onSound(jacket_move_i2);
				onMsg("dont_without_pickup_truck_1", "dont_stay_close");

			} else if (item.is(station_sky_click)) {

				onSound(jacket_move_i1);
				onMsg("heaven_grey");

			} else if (item.is(station_tank_click)) {

				onSound(metal_shelf_i1);
				onMsg("tank_water");

			} else if (item.is(station_window_click)) {

				onSound(glass_touch);
				onMsg("dont_enter_1", "could_call_attention");

			} else if (item.is(station_wires_left_click, station_wires_right_click)) {

				onSound(metal_shelf_i1);
				onMsg("lying_electric");

			} else if (item.is(station_wood_tarp)) {

				onSound(jacket_move_i1);
				// Shown means the tarp is still on the roof; hidden means the machete already took
				// it.
				if (item.isShow()) {
					onMsg("dont_remove_1", "is_rope");
				} else {
					onMsg("already_firewood_hut", "dont_carry_1");
				}

			} else if (item.is(station_supplier_right_click, station_supplier_left_click)) {

				onSound(jacket_move_i2);
				onMsg("automatic_cards_credit", "dont_use_effective");

			}

		}
		return super.onHit(item, fb);
	}

	@Override protected Boolean onUse(ItemImage selected, ItemImage item) {

		// Branches are tested in order and the first match wins; the wallet sets gasLevel to 44
		// whatever its current value.
		if (selected.is(inv_truck_gbox_wallet) && item.is(station_supplier_right_click, station_supplier_left_click)) {

			Progress.set(TruckStage.class, Progress.Type.gasLevel, 44);

			onSound(fuel_full);
			return onMsg("tank_full");

		} else if (selected.is(inv_station_wood_tarp) && item.is(station_wood_tarp)) {

			onSound(tarp);
			find(station_wood_tarp).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
			selected.use(); // perder invtem
			// Checked after use() so that the placement which completes readiness triggers the
			// message.
			if (readyToGo())
				onMsg("best_so");
			return false;

		} else if (selected.is(inv_station_can) && item.is(station_truck_click)){

			onSound(jacket_move_i1);
			return onMsg("drum_pickup_truck_diesel");

		} else if (selected.is(inv_truck_gbox_lighter) && item.is(station_supplier_right_click, station_supplier_left_click)){ // => quemar

			if (readyToGo()) {

				onSound(jacket_move_i1, jacket_move_i2);
				return onMsg("dont_need_now");

			} else {

				onSound(lighter_open_light);
				// Both supplier hotspots share this branch, but the flag is always written on the
				// right one, which restore clears.
				find(station_supplier_right_click).data("burned",true);
				Action burn = Actions.run(new Runnable() {
					@Override public void run () {
						StageManager.getInstance().changeToStage(TruckStage.class);
						onMsg("be_escape");
						// si también se quemó la cabina -> logro PYRO
						if (Progress.isDone(AchievementManager.Actions.burn_cabin)) ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.PYRO);
						Progress.setDone(AchievementManager.Actions.burn_station);
						sfxLoose();
					}
				});

				// The overlay reaches half opacity at 1 s and full at 2 s, when burn changes
				// stage. It is clear again by 5 s and then stops catching touches.
				HUDStage.getInstance().overlayerToFront()
					.addAction(Actions.sequence(
								Actions.alpha(.5f, 1),
								onSoundAction(fire_ignite),
								Actions.alpha(1, 1),
								burn,
								Actions.delay(1),
								Actions.fadeOut(2),
								Actions.touchable(Touchable.disabled)
								));

				// Returns at once; the overlay sequence keeps running on the HUD stage.
				return onMsg("ohh");

			}

		} else if (selected.is(inv_cabin_interior_machete) && item.is(station_wood_tarp)){ // => quitar el tarp del tejado para recuperar el bidon

			onSound(knife_i2);
			onSound(tarp);
			// Cutting the roof tarp moves it into the inventory.
			invPick(item);
			invPickAnimation(item);
			NotebookStage.setNoteDone(NotebookStage.Note.remove_tarp);
			return onMsg("have_perfect");

		} else if (selected.is(inv_station_wood_tarp) &&
				item.is(station_truck_click, station_truck_tarp)){ // => si ya está listo no usar el tarp

			if (readyToGo()) {
				onSound(jacket_move_i1);
				return onMsg("dont_need_now");
			} else {
				// When not ready, only the sound plays here and super.onUse handles the use.
				onSound(tarp);
			}

		}
		return super.onUse(selected, item);
	}

}
