package com.lordalin.nobodies.stages.house;

import static com.lordalin.nobodies.stages.house.HouseStage.Inventory.*;
import static com.lordalin.nobodies.stages.house.HouseStage.Item.*;
import static com.lordalin.nobodies.stages.house.HouseStage.Sfx.*;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.ScenarioStage.FeedBack;
import com.lordalin.nobodies.ui.ItemImage;

public class KitchenStage extends HouseStage {

	/**
	 * Actors are drawn in the order they are added and hit-tested in reverse, so later ones sit on
	 * top. The bleach click zone goes after the bleach and the counter, and the open fridge image
	 * goes last.
	 */
	@Override
	protected void setItems() {

		// grupo con el escenario.
		Group main = backgroundGroup("kitchen");
		addActor(main);

		// /////////////////////////////////////////////
		// Items con acciones
		// /////////////////////////////////////////////

		// añadimos el grifo/fregadero
		main.addActor(itemCbkHit(kitchen_tap_click));

		// los platos del fregadero
		main.addActor(itemCbkHit(kitchen_plates_click));

		// las escobas
		main.addActor(itemCbkHit(kitchen_broomer_i1_click));
		main.addActor(itemCbkHit(kitchen_broomer_i2_click));

		// una alacena de abajo
		main.addActor(itemCbkHit(kitchen_closet_down_click));

		// la ventana
		main.addActor(itemCbkHit(kitchen_window_click));

		// conjunto de cosas en un armarios de arriba
		main.addActor(itemCbkHit(kitchen_closet_up_i1_click));
		main.addActor(itemCbkHit(kitchen_closet_up_i2_click));
		main.addActor(itemCbkHit(kitchen_closet_up_i3_click));
		main.addActor(itemCbkHit(kitchen_closet_up_i4_click));

		// zona de la nevera abierta
		main.addActor(itemCbkHit(kitchen_fridge_opened_click));

		// pero también puede estar cerrada
		main.addActor(itemCbkHit(kitchen_fridge_closed_i1_click));
		main.addActor(itemCbkHit(kitchen_fridge_closed_i2_click));
		main.addActor(itemCbkHit(kitchen_fridge_closed_i3_click));
		main.addActor(itemCbkHit(kitchen_fridge_closed_i4_click));

		// luz de la cocina
		main.addActor(itemCbkHit(kitchen_light_i1_click));
		main.addActor(itemCbkHit(kitchen_light_i2_click));

		// el estante
		main.addActor(itemCbkHit(kitchen_shelf_click));

		// la sartén
		main.addActor(itemCbkHit(kitchen_pot_click));

		// /////////////////////////////////////////////
		// Puertas
		// /////////////////////////////////////////////

		// puerta a la sala
		ItemImage item = itemCbkGo(kitchen_living_door_click, LivingStage.class);
		main.addActor(item);

		// puerta al patio
		item = itemCbkGo(kitchen_backyard_door_closed, BackyardStage.class);
		// A shown closed backyard door means locked. The keys toggle it, and a go on it while
		// shown is refused.
		main.addActor(item.show());

		// el calendario
		item = itemCbkGo(kitchen_calendar_click, CalendarStage.class);
		main.addActor(item);

		// /////////////////////////////////////////////
		// ANIMACIONES
		// /////////////////////////////////////////////

		// añadimos la lejía
		item = new ItemImage(kitchen_bleach);
		main.addActor(item);

		// guantes de cocina
		item = itemCbkPick(kitchen_gloves);
		main.addActor(item);

		// el charco de sangre.
		item = itemCbkHit(kitchen_blood);
		main.addActor(item.show());

		// horno abierto, oculto al inicio.
		item = itemCbkToggle(kitchen_oven_opened);
		main.addActor(item.hide());

		// el cuerpo.
		item = itemCbkPick(kitchen_body);
		main.addActor(item);

		// encimera que se puede abrir.
		item = itemCbkToggle(kitchen_counter_closed);
		main.addActor(item.show());

		// zona de click de la lejía
		main.addActor(itemCbkHit(kitchen_bleach_click));

		// /////////////////////////////////////////////
		// SOLO ANIMACIÓN
		// /////////////////////////////////////////////
		// nevera abierta, oculta al inicio.
		item = new ItemImage(kitchen_fridge_opened);
		// Added last so the open fridge covers every other kitchen image while shown.
		main.addActor(item.hide());

	} // setItems >

	// .............................................................................

	@Override
	public void restore() {

		// Once readyToGo is true, restore does nothing and the kitchen keeps its current state.
		if (!readyToGo()) {
			ItemImage item = find(kitchen_blood);

			// si el charco fue limpiado lo recuperamos
			// junto con la lejía.
			if (item.isHide()) {

				// recuperamos manchurrón.
				item.show();

				// mostramos la lejía y activamos su target
				find(kitchen_bleach).show();
				// Showing the bleach alone is not enough. Its click target must be re-enabled too,
				// or it can't be picked again.
				find(kitchen_bleach_click).hitOn();
			}

			// recuperamos el cuerpo con target activo.
			find(kitchen_body).hitOn().show();

			// se ocupa de recuperar.
			super.restore();
		}
	} // restore >

	// ....................................................................

	@Override
	protected Boolean onUse(ItemImage item, ItemImage target) {

		// /////////////////////////////////////////////
		// llaves en la puerta del patio
		// /////////////////////////////////////////////

		Boolean res = null;
		if (item.is(inv_safe_keys) && target.is(kitchen_backyard_door_closed)) {

			// el sonido depende del estado previo
			// porque aun no ha cambiado de estado.
			if (target.isShow())
				onSound(metal_lock_i2);
			else
				onSound(door_wooden_close);
			// The sound is picked before this toggle. The locked door, which is shown, plays the
			// lock sound.
			target.toggle();
			res = true;

		} else {

			// ////////////////////////////////////////////
			// guantes en el estante
			// ////////////////////////////////////////////
			if (item.is(inv_kitchen_gloves) && target.is(kitchen_shelf_click)) {

				onSound(paper_flip_i2);

				// los guantes vuelven al estante y salen del inventario.
				find(kitchen_gloves).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
				// The gloves are consumed and the selection cleared, and the use ends here.
				currentItem.use();
				currentItemNull();
				return true;
			}

			// ////////////////////////////////////////////
			// lejía para limpiar el manchurrón
			// ////////////////////////////////////////////
			if (item.is(inv_kitchen_bleach) && target.is(kitchen_blood) && target.isShow()) {

				// sonido de limpieza.
				onSound(cleaning);

				// fadeOUT para que desaparezca lentamente.
				find(kitchen_blood).fadeOut();

				// probamos a ver si se han concluido
				// todas las acciones para dar por finalizada
				// la escena.
				if (find(spool_hole_dead_body).isShow() && find(spool_hole_fixed_painted).isShow())
					setFinished();
				// The stain is cleared, and the scene finishes only if both spool_hole items are
				// already shown.
				res = false;

				// ////////////////////////////////////////////
				// lejía devuelta a la encimera.
				// ////////////////////////////////////////////

			} else if (item.is(inv_kitchen_bleach) && target.is(kitchen_bleach_click)) {

				// con la encimera cerrada hay que abrirla primero.
				if (find(kitchen_counter_closed).isShow()) {

					onSound(jacket_move_i2, jacket_move_i1);
					// The bleach stays in the inventory until the counter is open.
					res = onMsg("should_open");

				} else {

					// devolvemos la lejía a su sitio.
					onSound(fluyd_can);
					find(kitchen_bleach).fadeIn();
					item.use();

					// si no esta el manchurrón significa que
					// no hay nada que limpiar.
					res = find(kitchen_blood).isHide() ? onMsg("dont_need_now") : Boolean.valueOf(false);
				}

				// ////////////////////////////////////////////
				// sobre el horno abierto con cuerpo
				// ////////////////////////////////////////////

			} else if (item.is(inv_kitchen_body) //
					&& target.is(kitchen_oven_opened) //
					&& target.isShow()) {

				// mensaje indicado
				res = onMsg("dont_form_between");

				// no ha habido respuesta por lo que procedemos
				// al sistema general de respuestas generalizadas.
			} else //
				res = super.onUse(item, target);
		}

		return res;

	} // onUse >

	// .....................................................................

	@Override
	public void onShow(String prevStageKey) {

		// sonido ambiente
		sfxIdle(loop_amb_fluorescent);

		// llamada super
		super.onShow(prevStageKey);
	} // onShow >

	// .......................................................................

	@Override
	public void onHide() {

		// detenemos el loop
		HUDStage.getInstance().sfx.fadeOut(1.0f);

		// llamada super
		super.onHide();
	} // onHide >

	// .......................................................................

	@Override
	protected void onHitOut(InputEvent event, float x, float y) {

		// si hay algún tip que no se ha visto este manda.
		if (!finishTips()) {

			// si tenemos el item guantes.
			if (currentItem != null && currentItem.is(inv_kitchen_gloves)) {

				// Any click outside an item while holding the gloves puts them back on the shelf,
				// the same way as using them on the shelf.
				onSound(paper_flip_i2);

				// los guantes vuelven al estante y salen del inventario.
				find(kitchen_gloves).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
				currentItem.use();
				// Cleared before super.onHitOut runs, so it never sees the gloves as the current
				// item.
				currentItemNull();
			}

			// llamada super al resto que ya sabemos hacer.
			super.onHitOut(event, x, y);
		}
	} // onHitOut>

	// .....................................................................

	@Override
	protected Boolean onHit(ItemImage item, FeedBack fb) {

		Boolean res = null;

		// finalizada. por tanto, no
		if (finishTips()) {
			// With the tips finished, every hit is refused and super.onHit is never reached.
			res = false;

		} else {

			// /////////////////////////////////////////////////////
			// apertura y cierre de la nevera
			// /////////////////////////////////////////////////////

			if (FeedBack.use != fb) {

				// Si el target era el de la nevera cerrada
				if (item.is(kitchen_fridge_closed_i1_click, //
						kitchen_fridge_closed_i2_click, //
						kitchen_fridge_closed_i3_click, //
						kitchen_fridge_closed_i4_click)) {

					ItemImage fridge = find(kitchen_fridge_opened);
					// Not hidden covers both shown and fading in, so a fast repeat click can't
					// start a second fade-in.
					if (!fridge.isHide()) {
						onSound(dishware, glass_touch, box_check_i3);
						return onMsg("dont_hungry", "nothing_interest", "be_close_continue");
					}

					// fadein definitivo
					fridge.fadeIn();

					// sonido de apertura.
					onSound(door_cabinet_open);

					// Si el target era la nevera abierta u otro item cercano.
				} else if (item.is(kitchen_fridge_opened_click, //
						kitchen_tap_click, //
						kitchen_plates_click, //
						kitchen_counter_closed)) {

					// si el estado es abierto lo cerramos
					ItemImage fridge = find(kitchen_fridge_opened);
					// Returning here skips the tap, plates and counter handling below, so this
					// click only closes the fridge.
					if (fridge.isShow()) {

						// fadeout definitivo.
						fridge.fadeOut();

						// sonido de cierre.
						onSound(door_cabinet_close);

						// finalizamos el estado.
						return true;
					}
				}
			}

			// /////////////////////////////////////////////
			// salidas
			// /////////////////////////////////////////////

			if (FeedBack.go == fb) {

				// con la puerta cerrada no se puede salir.
				if (item.is(kitchen_backyard_door_closed) && item.isShow()) {
					onSound(door_lock_i1);
					// This ends the go, so super.onHit never moves to the backyard while the door
					// is locked.
					return onMsg("closed_keys");

					// con la nevera abierta primero la cerramos.
				} else if (item.is(kitchen_calendar_click)) {
					ItemImage fridge = find(kitchen_fridge_opened);
					if (fridge.isShow()) {
						// If the fridge is open, this click only closes it, by reusing the hit
						// path for the open fridge's click zone. Returning false skips going to
						// the calendar, so a second click is needed.
						onHit(find(kitchen_fridge_opened_click), FeedBack.hit);
						return false;
					}
				}
			}

			// /////////////////////////////////////////
			// pulsaciones directas
			// /////////////////////////////////////////
			if (FeedBack.hit == fb) {

				// ////////////////////////////////////////////
				// zona de la lejía
				// ////////////////////////////////////////////

				if (item.is(kitchen_bleach_click)) {

					ItemImage counter = find(kitchen_counter_closed);
					ItemImage bleach = find(kitchen_bleach);

					// con la encimera abierta y el charco visible
					// cogemos la lejía
					if (counter.isHide() //
							&& bleach.isShow() //
							&& find(kitchen_blood).isShow()) {

						// la lejía pasa al inventario
						onSound(fluyd_can);
						// Animate first, then mark picked, then add to the inventory.
						invPickAnimation(bleach);
						bleach.pick();
						invPick(bleach);
					} else {

						// si no, abrimos o cerramos la encimera.
						onHit(counter, FeedBack.toggle);

						// The counter is checked after the toggle, so hidden here means it has
						// just been opened.
						if (find(kitchen_blood).isHide() && counter.isHide()
								&& find(kitchen_bleach).isShow()) {
							// sin charco no hace falta la lejía.
							return onMsg("dont_need_now");
						}
					}

					// feedback
				} else if (item.is(kitchen_shelf_click)) {
					onSound(box_check_i2, box_check_i5);
					onMsg("soap_clothes", //
							"can_nuts", "nothing_interesting");

				} else if (item.is(kitchen_closet_up_i1_click, //
						kitchen_closet_up_i2_click, //
						kitchen_closet_up_i3_click, //
						kitchen_closet_up_i4_click)) {
					onSound(box_check_i3, dishware, box_check_i4);
					onMsg("dishes_usual_kitchen", //
							"packaging_old", "nothing_require");

				} else if (item.is(kitchen_window_click)) {
					// The longer message only appears while the backyard door is still locked.
					onSound(glass_touch);

					// puerta cerrada?
					if (find(kitchen_backyard_door_closed).isShow())

						// un jardín
						onMsg("go_garden", //
								"seems_pool", "go_garage");
					else
						// simple jardín
						onMsg("go_garden");

				} else if (item.is(kitchen_tap_click)) {
					onSound(water_drip);
					onMsg("tap");

				} else if (item.is(kitchen_plates_click)) {
					onSound(dishware, glass_touch);
					onMsg("dishes");

				} else if (item.is(kitchen_pot_click)) {
					onSound(dishware, glass_touch);
					onMsg("pan");

				} else if (item.is(kitchen_light_i1_click, //
						kitchen_light_i2_click)) {
					onMsg("lighting", //
							"tubes_fluorescent");

				} else if (item.is(kitchen_broomer_i1_click, //
						kitchen_broomer_i2_click)) {
					onSound(metal_shelf_i2);
					onMsg("believe_broom", //
							"dont_go_need");

				} else if (item.is(kitchen_blood) && item.isShow()) {
					// The stain only responds while shown, so a cleaned one gives no message.
					onMsg("could_been_careful", //
							"dont_leave_so");
				}
			}
			// Only the sound is added here; the pick itself is left to super.onHit.
			if (FeedBack.pick == fb && item.is(kitchen_bleach)) {
				onSound(fluyd_can);
			}

			if (FeedBack.toggle == fb) {
				if (item.is(kitchen_counter_closed)) {
					// The sound follows the state before super.onHit runs. A shown closed counter
					// plays the opening sound.
					onSound(item.isShow() ? folding_open : folding_close);
				}
				if (item.is(kitchen_oven_opened)) {
					// A hidden open oven means it is closed, so the opening sound plays.
					onSound(item.isHide() ? door_cabinet_open : door_cabinet_close);
				}
			}

			// llamada super
			res = super.onHit(item, fb);
		}

		// res is false when finished, and otherwise whatever super.onHit returns.
		return res;
	} // onHit >

} // KitchenStage >
