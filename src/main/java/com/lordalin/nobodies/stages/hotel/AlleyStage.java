/*
 * Builds the hotel alley scene, where a carried body can be dropped onto the truck, the stairs or
 * the dumpster, and scripts messages, sounds and a truck alarm around it. restore hides the three
 * body images and stops the alarm. Once any body image is shown, onHit answers every hit with one
 * message. dropBody picks a target from a hit counter stored on the inventory body and sends it
 * through onUse after half a second. Tapping outside the items calls goBack.
 */
package com.lordalin.nobodies.stages.hotel;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;

public class AlleyStage extends HotelStage {

	@Override
	protected void setItems() {
		Group main = backgroundGroup("alley");
		addActor(main);

		ItemImage dumpsterBody = itemCbkHit(Item.alley_dumpster_body);
		main.addActor(dumpsterBody);
		ItemImage stairsBody = itemCbkHit(Item.alley_stairs_body);
		main.addActor(stairsBody);

        ItemImage truckAlarm = new ItemImage(Item.alley_truck_alarm);
		main.addActor(truckAlarm.hide());

		ItemImage truckBody = itemCbkHit(Item.alley_truck_body);
		main.addActor(truckBody);

		main.addActor(itemCbkHit(Item.alley_boxes_click));
		main.addActor(itemCbkHit(Item.alley_dumpster_up_click));
		main.addActor(itemCbkHit(Item.alley_engines_click));
		ItemImage corridor = itemCbkHit(Item.alley_stairs_corridor_click);
		main.addActor(corridor);
		main.addActor(itemCbkHit(Item.alley_stairs_dumpster_click));
		main.addActor(itemCbkHit(Item.alley_street_click));
		// Each drop spot gets a ruleUseToggle for the body inventory item; the corridor rule also
		// passes stairsBody as an extra argument.
		ruleUseToggle(Inventory.inv_room_body, dumpsterBody);
		ruleUseToggle(Inventory.inv_room_body, stairsBody);
		ruleUseToggle(Inventory.inv_room_body, corridor, stairsBody);
		ruleUseToggle(Inventory.inv_room_body, truckBody);
	}

	@Override
	public void restore() {
		alarmStop();
		find(Item.alley_dumpster_body).hide();
		find(Item.alley_stairs_body).hide();
		find(Item.alley_truck_body).hide();
		super.restore();
	}

	@Override
	protected Boolean onHit(ItemImage item, ScenarioStage.FeedBack fb) {
		Boolean b;
		// While any body image is shown, every hit of any feedback type gets be_before_afternoon,
		// and the superclass onHit is skipped.
		if(!find(Item.alley_dumpster_body).isShow() &&
			!find(Item.alley_stairs_body).isShow() &&
			!find(Item.alley_truck_body).isShow()) {
			if(ScenarioStage.FeedBack.hit==fb) {
				if(item.is(Item.alley_boxes_click)) {
					return onMsg("compacted_is_remove", "truck_remove_packets");
				} else if(item.is(Item.alley_dumpster_up_click)) {
					return onMsg("container_garbage");
				} else if(item.is(Item.alley_engines_click)) {
					return onMsg("equipment_garbage", "are_garbage_size");
				} else if(item.is(Item.alley_stairs_corridor_click)) {
				    return onMsg("ladders_basement", "basement_garbage_laundry");
				} else if(item.is(Item.alley_stairs_dumpster_click)) {
					return onMsg("containers");
				} else if(item.is(Item.alley_street_click)) {
					return onMsg("entry_gatherer", "here_industrial_garbage");
				} else if(item.is(Item.alley_dumpster_body)) {
					return onMsg("are_containers", "could_decided_jump");
				} else if(item.is(Item.alley_stairs_body)) {
					return onMsg("access_basement", "could_decided_jump");
				} else if(item.is(Item.alley_truck_body)) {
					return onMsg("seems_personnel_maintenance", "could_decided_jump");
				}
			}
			b = super.onHit(item, fb);
		} else {
			b = onMsg("be_before_afternoon");
		}
		return b;
	}

	@Override
	public Boolean onUse(ItemImage selected, ItemImage item){
		// A truck drop starts the alarm. Stairs, dumpster and corridor drops share a message, with
		// the dumpster getting its own crash sound, and these cases fall through to the
		// superclass. Boxes and any other target return a message early.
		if(selected.is(Inventory.inv_room_body)) {
			if(item.is(Item.alley_truck_body)) {
				onSound(Sfx.metal_crash_i1);
				onMsg("awesome_call_attention");
				alarmStart();
			} else {
			if(item.is(Item.alley_stairs_body,
				Item.alley_dumpster_body, Item.alley_stairs_corridor_click)) {
				onSound(item.is(Item.alley_dumpster_body)?
					Sfx.metal_crash_i2: Sfx.metal_crash_i3);
				onMsg("hope_own_means");
			} else if(item.is(Item.alley_boxes_click)) {
				return onMsg("any_about_boxes");
			} else { return onMsg("dont_until_there"); }

			}
		}
		return super.onUse(selected, item);
	}

	@Override
	protected void onHitOut(InputEvent event, float x, float y) {
		goBack();
		super.onHitOut(event, x, y);
	}

	private void alarmStart() {
		Actor truckAlarm = find(Item.alley_truck_alarm);
		// Each alarm cycle holds 0.4 + 0.2 + 0.2 + 0.2 = 1.0 second of fades and delays around the
		// horn, and repeats until alarmStop clears the actions.
		truckAlarm.addAction(Actions.forever(Actions.sequence(
			Actions.fadeIn(0.4f),
			onSoundAction(Sfx.car_horn),
			Actions.delay(0.2f),
			Actions.fadeOut(0.2f),
			Actions.delay(0.2f)
			)));
	}

	private void alarmStop() {
		ItemImage truckAlarm = find(Item.alley_truck_alarm);
		// Clearing actions ends the forever loop; hiding alone would leave the loop running to
		// fade the alarm back in.
		truckAlarm.hide().clearActions();
	}

	@Override
	public void onShow(String prevStageKey) {
		if(SfxActor.isAmbienceOn()) {
			sfxSuperbirds();
		}
		super.onShow(prevStageKey);
	}

	@Override
	public void onHide() {
		if(SfxActor.isAmbienceOn()) {
			SfxActor sa = getSfx(Sfx.stream_loop_superbirds);
			// Actions already running on the superbirds loop are cleared before the one-second
			// fade out, so nothing keeps running alongside it.
			sa.clearActions();
			sa.addAction(Actions.fadeOut(1f));
		}
		// sfxLoose runs on hide only when a body image was left shown.
		if(find(Item.alley_dumpster_body).isShow() ||
			find(Item.alley_truck_body).isShow() ||
			find(Item.alley_stairs_body).isShow()) sfxLoose();
		super.onHide();
	}

	public void dropBody() {
		Action drop = Actions.run(new Runnable() {
			public void run() {
				ItemImage body = invFind(Inventory.inv_room_body);
				// The stored count modulo 3 rotates the targets: 0 is the truck, 1 the stairs, 2
				// the dumpster. For example, a stored 2 picks the dumpster and stores 3, so the
				// next drop gives 0 and picks the truck.
				int hit = body.dataInt("hit") % 3 ;
				if(0==hit) onUse(body, find(Item.alley_truck_body));
				else if(1==hit) onUse(body, find(Item.alley_stairs_body));
				else onUse(body, find(Item.alley_dumpster_body));
				body.data("hit", hit+1);
			}
		});
		// The drop runs after a 0.5 second delay, queued on the stage's own actions.
		addAction(Actions.sequence(Actions.delay(0.5f),drop));
	}
}
