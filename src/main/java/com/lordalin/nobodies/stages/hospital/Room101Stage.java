/*
 * Builds the hospital room 101 scene and handles its clicks, inventory drops and sound cues.
 * setItems lays out the room's images and clickable areas, onHit and the two onUse overloads move
 * items between the room and the inventory, onEvent adds sounds when items fade, and restore puts
 * a carried body back on the bed. The shared state is which room images are shown plus data on
 * items: a "code" string on certificates and a "bandage" flag on the inventory body. The same flag
 * and codes are read by other stages, so the body and certificates keep their state as they move
 * around.
 */
package com.lordalin.nobodies.stages.hospital;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;

public class Room101Stage extends HospitalStage {
	
	@Override
	protected void setItems() {
		// Actors are added in order, so items added later are drawn above earlier ones; the room
		// images come first and the clickable areas and pickable items are added after them.
		final Group main = backgroundGroup("room101");
		addActor(main);
		
		main.addActor(new ItemImage(Item.room101_body));
		main.addActor(new ItemImage(Item.room101_body_bandage).hide());
		main.addActor(new ItemImage(Item.room101_tape));
		main.addActor(new ItemImage(Item.room101_closet_closed));
		main.addActor(new ItemImage(Item.room101_paper).hide());
		main.addActor(itemCbkHit(Item.room101_paper).show());
		main.addActor(new ItemImage(Item.room101_cert_green).hide());
		main.addActor(new ItemImage(Item.room101_cert_red).hide());
		main.addActor(itemCbkHit(Item.room101_bed_click));
		main.addActor(itemCbkHit(Item.room101_bed_a_click));
		main.addActor(itemCbkHit(Item.room101_closet_click));
		main.addActor(itemCbkHit(Item.room101_couch_click));
		main.addActor(itemCbkHit(Item.room101_cross_click));
		main.addActor(itemCbkHit(Item.room101_dock_click));
		main.addActor(itemCbkHit(Item.room101_heating_click));
		main.addActor(itemCbkHit(Item.room101_table_click));
		main.addActor(itemCbkGo(Item.room101_waiting_click, WaitingStage.class));	 						// go to waiting
		main.addActor(itemCbkHit(Item.room101_window_click));
		main.addActor(itemCbkPick(Item.room101_spanner).show());
		main.addActor(itemCbkToggle(Item.room101_hearth_dead));
	}
	@Override
	public void restore() {
		// The flatline image is always hidden on restore, so any ekg sound tied to its fade events
		// starts off quiet.
		find(Item.room101_hearth_dead).hide();
		// if body is in the inventory
		final ItemImage body = invFind(Inventory.inv_room101_body);
		// A body still carried in the inventory goes back onto the bed, marked as not picked, with
		// its bandage if the inventory body's "bandage" flag is set; the green certificate is
		// cleared only in this case.
		if(body.isShow()) {
			// remove body from inventory
			body.use().wasUsed(false);
			// add body to bed
			find(Item.room101_body).show().hitOn().wasPicked(false);
			// add bandage if it have one
			if(body.dataBool("bandage"))  find(Item.room101_body_bandage).show();
			// hide last certificate
			find(Item.room101_cert_green).hide();
		}
		// The red certificate is hidden on every restore, whether or not a body was carried.
		find(Item.room101_cert_red).hide();
		super.restore();
	}
	@SuppressWarnings("unchecked")
	@Override protected Boolean onHit(ItemImage item, ScenarioStage.FeedBack fb) {
		// Any go feedback, such as the waiting room exit, plays the door open and close sounds.
		if(ScenarioStage.FeedBack.go == fb) onSound(Sfx.door_wooden_open, Sfx.door_wooden_close);
		if(ScenarioStage.FeedBack.hit == fb) {
			// These scenery areas only play a rustle and show the message keyed by the item's
			// name.
			if(item.is(Item.room101_couch_click, Item.room101_window_click, Item.room101_heating_click, 
						Item.room101_table_click, Item.room101_dock_click, Item.room101_cross_click))  {
				onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
				return onMsg(item.getName()); 
				
			} else if(item.is(Item.room101_paper)) {
				onSound(Sfx.paper_flip_i1, Sfx.paper_flip_i2);
				// With the body gone, the message depends on the green certificate; with the body
				// present and no certificate on the paper, the paper's own message shows;
				// otherwise control falls through to the certificate pickup below.
				if(find(Item.room101_body).isHide())
					return find(Item.room101_cert_green).isShow()?onMsg("viktor_released"):onMsg("viktor_has_gone");
				else if(find(Item.room101_cert_red).isHide() && find(Item.room101_cert_green).isHide()) return onMsg("room101_paper");
				
			// Pick up body
			} else if(item.is(Item.room101_bed_click)) {  
				// Picking the body also animates its bandage to the inventory when one is shown,
				// but only the body itself is added with invPick.
				final ItemImage body = find(Item.room101_body);
				if(body.isShow()) {
					invPickAnimation(body);
					invPick(body);
					final ItemImage bandage = find(Item.room101_body_bandage);
					if(bandage.isShow()) invPickAnimation(bandage);
				}
			} 
			// Pick certificate back into the inventory
			if(item.is(Item.room101_paper)) {
				// Red is checked before green, so if both were shown only the red one is picked up
				// on this click; its "code" is copied onto the inventory certificate.
				final ItemImage cert = find(Item.room101_cert_red);
				if(cert.isShow()) {
					onSound(Sfx.paper_flip_i2);
					invPickAnimation(cert);
					invPick(Inventory.inv_desk_cert_red);
					invFind(Inventory.inv_desk_cert_red).data("code", cert.dataStr("code"));
					return true;
				} else {
					final ItemImage certGreen = find(Item.room101_cert_green);
					if(certGreen.isShow()) {
						onSound(Sfx.paper_flip_i2);
						invPickAnimation(certGreen);
						invPick(Inventory.inv_desk_cert_green);
						invFind(Inventory.inv_desk_cert_green).data("code", certGreen.dataStr("code"));
						return true;
					}
				}
			}
			// open closet
			if(item.is(Item.room101_closet_click)) {
				// Each closet click steps through a cycle: closed → open, open with tape → tape
				// taken, open and empty → closed again.
				final ItemImage closet = find(Item.room101_closet_closed);
				if(closet.isShow()) { onSound(Sfx.furniture_door_i1); closet.fadeOut(); }
				else {
					final ItemImage tape = find(Item.room101_tape);
					if(tape.isShow()) {
						onSound(Sfx.box_check_i2); invPick(tape); invPickAnimation(tape);
					} else { onSound(Sfx.furniture_door_i2); closet.fadeIn(); }
				}
			}
			
		}
		// Cases that did not return, including the closet and an empty paper, still go on to the
		// base handler.
		return super.onHit(item, fb);
	}
	@Override
	public void onEvent(ItemImage item, ItemImage.Event event) {
		// The flatline image drives the ekg sound: its fade-in fades the sound in over 0.2 seconds
		// and its fade-out fades it out again.
		if(event==ItemImage.Event.fadeIn||event==ItemImage.Event.fadeOut) {
			if(item.is(Item.room101_hearth_dead)) { 
				if(event==ItemImage.Event.fadeIn)  getSfx(Sfx.ekg).addAction(Actions.fadeIn(0.2f));
				if(event==ItemImage.Event.fadeOut) getSfx(Sfx.ekg).addAction(Actions.fadeOut(0.2f));
			}
			if(item.is(Item.room101_spanner)) {
				onSound(Sfx.metal_shelf_i2); 
			}
			if(item.is(Item.room101_cert_red, Item.room101_cert_green)) onSound(Sfx.paper_flip_i1,Sfx.paper_flip_i2);
			if(item.is(Item.room101_body)) onSound(Sfx.textile_i1);
			super.onEvent(item, event);
		}
		else super.onEvent(item, event);
	}
	@Override 
	protected Boolean onUse(ItemImage selected) {
		Boolean ret = false;
		// Put fixed spanner on it's place
		if(selected.is(Inventory.inv_room101_spanner)) {
			// The returned spanner fires wasRestored, fades back in and becomes clickable again,
			// then the inventory copy is used up.
			find(Item.room101_spanner).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
			selected.use();
			ret = true;
		} else ret = super.onUse(selected);
		return ret;
	}
	@Override 
	public Boolean onUse(ItemImage selected, ItemImage item) {
		Boolean ret = false;
		// use tape on closet
		if(selected.is(Inventory.inv_room101_tape)&&item.is(Item.room101_closet_click)) {
			// The tape can only be put back while the closet stands open; doing so also closes it.
			if(find(Item.room101_closet_closed).isHide()) {
				onSound(Sfx.box_check_i2); onSound(Sfx.furniture_door_i2);
				selected.use();
				find(Item.room101_tape).show();
				find(Item.room101_closet_closed).fadeIn();
				ret = true;
			} else ret = onMsg("should_open");
			
		} else {
			// Put certificate on it's place
			if(item.is(Item.room101_bed_a_click, Item.room101_paper, Item.room101_bed_click)) {
				// Certificates with either of these two codes are refused with a message and stay
				// in the inventory.
				if(selected.is(Inventory.inv_desk_cert_green, Inventory.inv_desk_cert_red)) {
					if("7475".equals(selected.dataStr("code"))) return onMsg("wrong_cert_sirko");
					if("2645".equals(selected.dataStr("code"))) return onMsg("wrong_cert_boiko");
				}
				// Green and red are placed in separate slots, and the certificate's code moves
				// with it so a later pickup can restore it.
				if(selected.is(Inventory.inv_desk_cert_green)) {
					final ItemImage cg = find(Item.room101_cert_green);
					cg.fadeIn();
					cg.data("code", selected.dataStr("code"));
					selected.use();
					return true;
				}
				else if(selected.is(Inventory.inv_desk_cert_red)) {
					final ItemImage cr = find(Item.room101_cert_red);
					cr.fadeIn();
					cr.data("code", selected.dataStr("code"));
					selected.use();
					return true;
				}
			}
			// if u drop body on bed it's belongs to scene
			if(item.is(Item.room101_bed_click) && selected.is(Inventory.inv_room101_body)) {
				final ItemImage body = find(Item.room101_body);
				body.fadeIn();
				// show bandage onto body
				if(selected.dataBool("bandage")) find(Item.room101_body_bandage).fadeIn();
				// The inventory body is used up; its "bandage" flag decided whether the bandage
				// image came back with it.
				selected.use();
				ret = true;
				
			} else {
				// A bandage is only applied when the body lies on the bed and has no bandage yet;
				// the bandage item is not used up, and the flag set on the inventory body lets
				// restore and later placements show it again.
				if(item.is(Item.room101_bed_click) && selected.is(Inventory.inv_room102_bandage) && find(Item.room101_body).isShow()) {
					final ItemImage bdg = find(Item.room101_body_bandage);
					if(bdg.isHide()) {
						onSound(Sfx.textile_i3);
						invFind(Inventory.inv_room101_body).data("bandage", true);
						bdg.fadeIn();
						return true;
					}
				}
				ret = super.onUse(selected, item);
			}
		}
		return ret;
	}
	@Override 
	public void onShow(String prevStageKey) {
		// The quiet ambience loop starts only when ambience is switched on.
		if(SfxActor.isAmbienceOn()) sfxIdle(Sfx.loop_amb_quite);
		super.onShow(prevStageKey);
	}
	@Override public void onHide() {
		// Leaving the room fades the HUD sound out over one second before the base hide logic
		// runs.
		HUDStage.getInstance().sfx.fadeOut(1);
		super.onHide();
	}
}
