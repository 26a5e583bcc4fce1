/*
 * Builds the hospital waiting-room scene and scripts how it reacts. setItems adds the background
 * group and its item images. onHit and the two onUse overloads then show or hide those items and
 * play sounds or messages, and onEvent adds water sounds when the drinker jet fades. The shown
 * state of items is what these handlers share: the lock blocks the operating door until the opener
 * hides it, and the machine coin and box form a two-step vending sequence. Each handler hands on
 * to the HospitalStage version once its own cases are done.
 */
package com.lordalin.nobodies.stages.hospital;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;

public class WaitingStage extends HospitalStage {

	@Override
	protected void setItems() {
		Group main = backgroundGroup("waiting");
		addActor(main);

		main.addActor(itemCbkPick(Item.waiting_drinker_cap));
		// The three drinker images start hidden and are chained jet to pool to puddle; only pool
		// and puddle set their own fadeSpeed values.
		ItemImage jet = new ItemImage(Item.waiting_drinker_jet);
			main.addActor(jet.hide());
		ItemImage pool = new ItemImage(Item.waiting_drinker_pool);
			main.addActor(pool.fadeSpeed(2f, 2f).hide());
		ItemImage puddle = new ItemImage(Item.waiting_drinker_puddle);
			main.addActor(puddle.fadeSpeed(4f, 4f).hide());
		jet.link(pool).link(puddle);

		main.addActor(new ItemImage(Item.waiting_lock));

		// Box and coin start hidden; onHit and onUse reveal them in turn as the vending sequence
		// advances.
		main.addActor(new ItemImage(Item.waiting_machine_box).hide());
		main.addActor(new ItemImage(Item.waiting_machine_coin).hide());

		main.addActor(new ItemImage(Item.waiting_doc));

		main.addActor(itemCbkHit(Item.waiting_drinker_tap_click));
		main.addActor(itemCbkHit(Item.waiting_poster_info_click));
		main.addActor(itemCbkHit(Item.waiting_poster_nurse_click));
		main.addActor(itemCbkHit(Item.waiting_machine_click));
		main.addActor(itemCbkHit(Item.waiting_trash_click));

		main.addActor(itemCbkGo(Item.waiting_operating_click, OperatingStage.class));
		main.addActor(itemCbkGo(Item.waiting_reception_click, ReceptionStage.class));
		main.addActor(itemCbkGo(Item.waiting_mortuary_click, MortuaryDoorStage.class));
		main.addActor(itemCbkGo(Item.waiting_room101_click, Room101Stage.class));
		main.addActor(itemCbkGo(Item.waiting_room102_click, Room102Stage.class));

	}

	@Override
	public void restore() {
		// The lock is shown again only when the doc image is showing; a hidden doc leaves the lock
		// as it is before the superclass restore runs.
		if(find(Item.waiting_doc).isShow()) {
			find(Item.waiting_lock).show();
		}
		super.restore();
	}

	@Override
	protected Boolean onHit(ItemImage item, ScenarioStage.FeedBack fb) {
		// Only a plain hit reaches these branches; the poster and trash cases return early, so the
		// superclass never sees them.
		if(ScenarioStage.FeedBack.hit==fb) {
			if(item.is(Item.waiting_poster_info_click,
				Item.waiting_poster_nurse_click, Item.waiting_trash_click)) {
				onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
				return onMsg(item.getName());
			}
			if(item.is(Item.waiting_drinker_tap_click)) {
				find(Item.waiting_drinker_jet).toggle();
			}
			if(item.is(Item.waiting_machine_click)) {
				// Machine states are checked in order: a shown coin becomes the open box, a shown
				// box is picked into the inventory as chocolate, and with neither shown the
				// message depends on the inventory coin. For example, a coin neither shown nor
				// used gives both machine messages; once it is shown or used, only the first.
				ItemImage coin = find(Item.waiting_machine_coin);
				if(coin.isShow()) {
					onSound(Sfx.machine_coin);
					coin.fadeOut();
					find(Item.waiting_machine_box).fadeIn();
					onSound(Sfx.door_tiny_open);
				} else {
					ItemImage box = find(Item.waiting_machine_box);
					if(box.isShow()) {
						onSound(Sfx.door_tiny_close);
						invPickAnimation(box);
						invPick(Inventory.inv_waiting_chocolate);
					} else {
						ItemImage invCoin = invFind(Inventory.inv_reception_coin);
						if(invCoin.wasUsed() || invCoin.isShow()) {
							onMsg("waiting_machine_1");
						} else {
							onMsg("waiting_machine_1", "waiting_machine_2");
						}
					}
				}
			}
		}
		// The cap sound plays for every feedback type, not only hits.
		if(item.is(Item.waiting_drinker_cap)) {
			onSound(Sfx.crockery_uncover);
		}
		// Door sounds play for any feedback except use; while the lock is shown the operating door
		// returns early with the lock message, so the superclass never handles that hit.
		if(ScenarioStage.FeedBack.use!=fb) {
			if(item.is(Item.waiting_operating_click)) {
				if(find(Item.waiting_lock).isShow()) {
					onSound(Sfx.door_lock_i2);
					return onMsg("waiting_lock");
				} else {
					onSound(Sfx.screw);
				}
			}
			if(item.is(Item.waiting_room101_click, Item.waiting_room102_click)) {
				onSound(Sfx.door_wooden_open, Sfx.door_wooden_close);
			}
			if(item.is(Item.waiting_reception_click)) {
				onSound(Sfx.screw);
			}
			if(item.is(Item.waiting_mortuary_click)) {
				onSound(Sfx.footsteps);
			}
		}

		return super.onHit(item, fb);
	}

	@Override
	protected Boolean onUse(ItemImage selected){
		// Selecting the cap is routed to the two-argument onUse against the tap, so no target has
		// to be chosen.
		if(selected.is(Inventory.inv_waiting_drinker_cap).booleanValue()) {
			return onUse(selected, find(Item.waiting_drinker_tap_click));
		}
		return super.onUse(selected);
	}

	@Override
	public void onEvent(ItemImage item, ItemImage.Event event) {
		// Any jet event other than fadeIn plays the water-end sound.
		if(item.is(Item.waiting_drinker_jet)) {
			if(ItemImage.Event.fadeIn==event) {
				onSound(Sfx.water_start);
			} else {
				onSound(Sfx.water_end);
			}
		}
		super.onEvent(item, event);
	}

	@Override
	public Boolean onUse(ItemImage selected, ItemImage item) {
		Boolean b;
		if(selected.is(Inventory.inv_desk_cert_green,
			Inventory.inv_desk_cert_red) &&
				item.is(Item.waiting_trash_click)) {
			onSound(Sfx.paper_flip_i1, Sfx.paper_flip_i2);
			selected.use();
			b = true;
		} else if(selected.is(Inventory.inv_waiting_drinker_cap) &&
			item.is(Item.waiting_drinker_tap_click)) {
			onSound(Sfx.crockery_cover);
			find(Item.waiting_drinker_cap)
				.onEvent(ItemImage.Event.wasRestored)
				.fadeIn().hitOn();
			currentItem.use();
			b = true;
		} else if(selected.is(Inventory.inv_desk_opener) &&
			item.is(Item.waiting_operating_click)) {
			onSound(Sfx.door_lock_hard);
			find(Item.waiting_lock).hide();
			b = onMsg("operating_opened");
		} else if(selected.is(Inventory.inv_reception_coin) &&
			item.is(Item.waiting_machine_click)) {
			onSound(Sfx.metal_shelf_i2);
			find(Item.waiting_machine_coin).fadeIn();
			currentItem.use();
			b = onMsg("list_function");
		} else {
			b = super.onUse(selected, item);
		}
		return b;
	}

	@Override
	public void onShow(String prevStageKey) {
		// With ambience on, a random speaker call loops forever: wait 2, 5 or 12 seconds, move to
		// alpha 0.3, 0.6 or 0.9 over 6 seconds, hold 2 to 12 seconds, fade out over 2, then rest
		// 20 to 60. The random values are picked once when the action is built, so every cycle
		// repeats the same timings.
		if(SfxActor.isAmbienceOn()) {
			sfxIdle(Sfx.loop_amb_quite);
			getSfx(GetOne.random(Sfx.speaker_call))
				.addAction(Actions.forever(Actions.sequence(
				Actions.delay(GetOne.random(2f,5f,12f)),
				Actions.alpha(GetOne.random(0.3f,0.6f,0.9f), 6f),
				Actions.delay(GetOne.random(2f,6f,12f)),
				Actions.fadeOut(2f),
				Actions.delay(GetOne.random(20f,40f,60f)))));
		}
		super.onShow(prevStageKey);
	}

	@Override
	public void onHide() {
		// The HUD sfx fades over one second on every hide, whether or not ambience was on.
		HUDStage.getInstance().sfx.fadeOut(1f);
		super.onHide();
	}
}
