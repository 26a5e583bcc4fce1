/*
 * Builds hospital room 102 with two beds and handles swapping a patient for the body brought from
 * room 101. Each bed has a form slot that holds a red or green certificate carrying a "code"; bed
 * a and its form use the right-hand slots, bed b and its form use the left-hand slots. onUse
 * places certificates, the body and the bandage, onHit reads bed messages and takes certificates
 * back, and onHide applies the outcome when the player leaves. A green certificate on the right
 * slot sends the first patient away, and a red one on the right slot with a bandaged Viktor moves
 * him to the mortuary body images.
 */
package com.lordalin.nobodies.stages.hospital;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.Log;

public class Room102Stage extends HospitalStage {

	@Override
	protected void setItems() {
		final Group main = backgroundGroup("room102");
		addActor(main);
		
		main.addActor(new ItemImage(Item.room102_bellow));
		main.addActor(new ItemImage(Item.room102_phillips));
		main.addActor(new ItemImage(Item.room102_closet_closed));
		main.addActor(new ItemImage(Item.room102_issak));
		main.addActor(new ItemImage(Item.room102_left_cert_green).hide());
		main.addActor(new ItemImage(Item.room102_left_cert_red).hide());
		main.addActor(new ItemImage(Item.room102_right_cert_green).hide());
		main.addActor(new ItemImage(Item.room102_right_cert_red).hide());
		main.addActor(new ItemImage(Item.room102_viktor).hide());
		main.addActor(new ItemImage(Item.room102_viktor_bandage).hide());
		main.addActor(itemCbkHit(Item.room102_bed_a_click));
		main.addActor(itemCbkHit(Item.room102_bed_b_click));
		main.addActor(itemCbkHit(Item.room102_bed_form_a_click));
		main.addActor(itemCbkHit(Item.room102_bed_form_b_click));
		main.addActor(itemCbkHit(Item.room102_closet_click));
		main.addActor(itemCbkHit(Item.room102_dock_a_click));
		main.addActor(itemCbkHit(Item.room102_respirator_click));
		main.addActor(itemCbkPick(Item.room102_bandage));
		main.addActor(itemCbkGo(Item.room102_waiting_click, WaitingStage.class));
	}
	@Override
	public void restore() {
		// The base restore runs first, then every certificate slot is cleared so no certificate
		// stays on a form after a restore.
		super.restore();
		find(Item.room102_left_cert_red).hide();
		find(Item.room102_right_cert_red).hide();
		find(Item.room102_left_cert_green).hide();
		find(Item.room102_right_cert_green).hide();
	}
	@SuppressWarnings("unchecked")@Override protected Boolean onHit(ItemImage item, ScenarioStage.FeedBack fb) {
		// Going back to the waiting room plays the door sounds, as in room 101.
		if(ScenarioStage.FeedBack.go == fb) {
			onSound(Sfx.door_wooden_open, Sfx.door_wooden_close);
		}
		if(ScenarioStage.FeedBack.hit == fb) {
			if(item.is(Item.room102_dock_a_click, Item.room101_heating_click, Item.room101_table_click, 
						Item.room101_dock_click, Item.room101_cross_click, Item.room102_bed_b_click,
						Item.room102_respirator_click))  {
				onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
				return onMsg(item.getName()); 
			} else if(item.is(Item.room102_bed_a_click)) {
				final ItemImage body = find(Item.room102_viktor);
				// The message follows the bed's state in order: first patient still there, then
				// Viktor ready to transfer, then the mortuary body shown, else still waiting; for
				// example, with the first patient gone and Viktor placed, the result is
				// "ready_to_transfer".
				return find(Item.room102_issak).isShow()?onMsg("room102_bed_a_click"):(body.isShow()?onMsg("ready_to_transfer"):(find(Item.mortuary_body).isShow()?onMsg("ordelies_moves"):onMsg("waiting_to_transfer")));
			}
			else if(item.is(Item.room102_bed_form_a_click)) {
				// Clicking the form takes back the red certificate first, otherwise the green one,
				// copying its code to the inventory; an empty form shows its own message.
				final ItemImage cert = find(Item.room102_right_cert_red);
				if(cert.isShow()) {
					invPickAnimation(cert);
					invPick(Inventory.inv_desk_cert_red);
					invFind(Inventory.inv_desk_cert_red).data("code",cert.dataStr("code"));
					return true;
				} else {
					final ItemImage certGreen = find(Item.room102_right_cert_green);
					if(certGreen.isShow()) {
						invPickAnimation(certGreen);
						invPick(Inventory.inv_desk_cert_green);
						invFind(Inventory.inv_desk_cert_green).data("code",certGreen.dataStr("code"));
						return true;
					} else return onMsg("room102_bed_form_a_click");
				}
			} 
			else if(item.is(Item.room102_bed_form_b_click)) {
			    // Same pickup order as the right form, using the left slots.
			    ItemImage cert = find(Item.room102_left_cert_red);
				if(cert.isShow()) {
					invPickAnimation(cert);
					invPick(Inventory.inv_desk_cert_red);
					invFind(Inventory.inv_desk_cert_red).data("code",cert.dataStr("code"));
					return true;
				}
				final ItemImage certGreen = find(Item.room102_left_cert_green);
				if(certGreen.isShow()) {
					invPickAnimation(certGreen);
					invPick(Inventory.inv_desk_cert_green);
					invFind(Inventory.inv_desk_cert_green).data("code",certGreen.dataStr("code"));
					return true;
				}
				else return onMsg("room102_bed_form_b_click");
			}
			// open closet
			else if(item.is(Item.room102_closet_click)) {
				// The closet cycles like room 101's: closed → open, open with screwdriver → taken,
				// open and empty → closed.
				final ItemImage closet = find(Item.room102_closet_closed);
				if(closet.isShow()) { onSound(Sfx.furniture_door_i1); closet.fadeOut(); }
				else {
					final ItemImage phillips = find(Item.room102_phillips);
					if(phillips.isShow()) {
						onSound(Sfx.box_check_i2); invPick(phillips); invPickAnimation(phillips);
					} else { onSound(Sfx.furniture_door_i2); closet.fadeIn(); }
				}
			}
			
		}
		return super.onHit(item, fb);
	}
	@Override 
	protected Boolean onUse(ItemImage selected) {
		Boolean ret = false;
		// Dropping the bandage on its own returns it to its spot in the room and makes it
		// clickable again.
		if(selected.is(Inventory.inv_room102_bandage)) {
			selected.use();
			find(Item.room102_bandage).fadeIn().hitOn();
			ret = true;
		} else ret = super.onUse(selected);
		
		return ret;
	}
	@Override
	public void onEvent(ItemImage item, ItemImage.Event event) {
		if(event==ItemImage.Event.fadeIn||event==ItemImage.Event.fadeOut) {
			// Any certificate slot fading plays a paper sound; Viktor plays a cloth sound and
			// either bandage image plays a softer one.
			if(item.is(Item.room102_right_cert_green, Item.room102_right_cert_red, Item.room102_left_cert_green, Item.room102_left_cert_red)) onSound(Sfx.paper_flip_i1,Sfx.paper_flip_i2);
			if(item.is(Item.room102_viktor)) onSound(Sfx.textile_i1);
			if(item.is(Item.room102_bandage, Item.room102_viktor_bandage)) onSound(Sfx.textile_i3);
			super.onEvent(item, event);
		}
		else super.onEvent(item, event);
	}
	@Override 
	public Boolean onUse(ItemImage selected, ItemImage item) {
		Boolean ret = false;
		// The screwdriver goes back only while the closet is open, and returning it closes the
		// closet.
		if(selected.is(Inventory.inv_room102_phillips)&&item.is(Item.room102_closet_click)) {
			if(find(Item.room102_closet_closed).isHide()) {
				onSound(Sfx.box_check_i2); onSound(Sfx.furniture_door_i2);
				selected.use();
				find(Item.room102_phillips).show();
				find(Item.room102_closet_closed).fadeIn();
				ret = true;
			} else ret = onMsg("should_open");
		}
		else {
			// Bed a and its form accept the letter opener (refused with a message), the body, the
			// bandage and certificates, checked in that order.
			if(item.is(Item.room102_bed_form_a_click, Item.room102_bed_a_click)) {
				if(selected.is(Inventory.inv_desk_opener)) return onMsg("indefense_people");
				else if(selected.is(Inventory.inv_room101_body)) {
					// Placing the body marks the identity swap note done and shows Viktor, with
					// the bandage image if the body carried the flag.
					NotebookStage.setNoteDone(NotebookStage.Note.replace_identity);
					ItemImage viktor = find(Item.room102_viktor);
					viktor.fadeIn(); viktor.wasUsed(true);
					if(selected.dataBool("bandage")) 
					find(Item.room102_viktor_bandage).fadeIn();
					selected.use();
					return true;
				}
				else if(selected.is(Inventory.inv_room102_bandage)) {
					// The bandage is refused while the first patient is in the bed; with Viktor
					// there it sets the body's "bandage" flag and shows the bandage without using
					// up the inventory bandage.
					if(find(Item.room102_issak).isShow()) return onMsg("prefer_to_bother");
					if(find(Item.room102_viktor).isShow()) {
						invFind(Inventory.inv_room101_body).data("bandage", true);
						find(Item.room102_viktor_bandage).fadeIn();
						return true;
					}
				}
				// Each bed refuses certificates whose codes belong to other patients, with a
				// message naming the wrong one; here the checks use the codes for bed a.
				if(selected.is(Inventory.inv_desk_cert_green, Inventory.inv_desk_cert_red)) {
					Log.i(selected.dataStr("code"));
					// if you check wrong then wrong code message appears
					if("2645".equals(selected.dataStr("code"))) return onMsg("wrong_cert_boiko");
					if("6274".equals(selected.dataStr("code"))) return onMsg("wrong_cert_nash");
				}
				if(selected.is(Inventory.inv_desk_cert_green)) {
					final ItemImage cg = find(Item.room102_right_cert_green);
					cg.fadeIn();
					cg.data("code", selected.dataStr("code"));
					selected.use();
					return true;
				}
				else if(selected.is(Inventory.inv_desk_cert_red)) {
					final ItemImage cr = find(Item.room102_right_cert_red);
					cr.fadeIn();
					cr.data("code", selected.dataStr("code"));
					selected.use();
					return true;
				}
			}
			// Bed b repeats the rules for the left slots, with its own set of refused codes and no
			// body or bandage handling.
			if(item.is(Item.room102_bed_form_b_click, Item.room102_bed_b_click)) {
				if(selected.is(Inventory.inv_desk_opener)) return onMsg("indefense_people");
				if(selected.is(Inventory.inv_desk_cert_green, Inventory.inv_desk_cert_red)) {
					// if you check wrong then wrong code message appears
					if("7475".equals(selected.dataStr("code"))) return onMsg("wrong_cert_sirko");
					if("6274".equals(selected.dataStr("code"))) return onMsg("wrong_cert_nash");
				}
				if(selected.is(Inventory.inv_desk_cert_green)) {
					final ItemImage cg = find(Item.room102_left_cert_green);
					cg.fadeIn();
					cg.data("code", selected.dataStr("code"));
					selected.use();
					return true;
				}
				else if(selected.is(Inventory.inv_desk_cert_red)) {
					final ItemImage cr = find(Item.room102_left_cert_red);
					cr.fadeIn();
					cr.data("code", selected.dataStr("code"));
					selected.use();
					return true;
				}
			}
			// Anything not handled above falls back to the base onUse.
			ret = super.onUse(selected, item);
		}
		return ret;
	}
	@Override 
	public void onShow(String prevStageKey) {
		// Unlike room 101, this room plays the hall ambience loop.
		if(SfxActor.isAmbienceOn()) sfxIdle(Sfx.loop_amb_hall);
		super.onShow(prevStageKey);
	}
	@Override public void onHide() {
		// The HUD sound fades out over one second before the outcome is applied.
		HUDStage.getInstance().sfx.fadeOut(1);
		// green certificate on the bed: the patient there leaves
		final ItemImage right_cert_green = find(Item.room102_right_cert_green);
		if(right_cert_green.isShow()) {
			right_cert_green.hide();
			find(Item.room102_issak).hide();
		}
		// on bed Viktor with certificate? transfer Viktor to mortuary body
		final ItemImage right_cert_red = find(Item.room102_right_cert_red);
		if(right_cert_red.isShow()) {
			final ItemImage viktor = find(Item.room102_viktor);
			if(viktor.isShow()) {
				final ItemImage bandage = find(Item.room102_viktor_bandage);
				// Without a bandage on Viktor, nothing is moved to the mortuary and the method
				// returns at this point.
				if(!bandage.isShow()) return;
				bandage.hide(); 
				find(Item.mortuary_body_bandage).show();
				right_cert_red.hide();
				// Viktor is marked picked as well as hidden, and the mortuary body and its bandage
				// images are shown in his place.
				viktor.hide(); viktor.wasPicked(true);
				find(Item.mortuary_body).show(); 
			}
		}
		// The base hide logic runs last, after any patient changes.
		super.onHide();
	}
}
