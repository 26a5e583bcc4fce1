/*
 * Runs the hotel CCTV box puzzle scene, with six numbered sets of wire, light and label items.
 * Each set also has hidden right-wire, left-wire and multiplexor images, and setItems links their
 * visibility once. The player cuts wires with the clip and fits the multiplexor through use rules.
 * onHit picks a message from which lights, wires and multiplexors are shown. onUse handles clip
 * cuts, and resetWires brings back wires that no connected multiplexor holds, both before restore
 * and when a multiplexor is taken back. On hide, the sixth left wire decides whether the hall
 * camera item is shown.
 */
package com.lordalin.nobodies.stages.hotel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.Tools;

public class CCTVBoxStage extends HotelStage{

	
	@Override
	protected float getWideShift() {
		// On squared screens the scene is shifted by minus 50 scaled pixels; otherwise it is not
		// shifted.
		return Tools.isSquared() ? Tools.getScreenPixels(-50): 0;
	}
	
	@Override
	protected void setItems() {
		Group main = backgroundGroup("cctvbox");
		addActor(main);
		// These keep the previous round's images so a multiplexor can be linked to the next wire.
		// They are null on the first round, which the i>1 and i==6 checks never reach.
		ItemImage prev_wire = null, prev_wire_left = null, prev_multiplexor = null;
		for (int i = 1 ; i<=6 ; i++){
			final ItemImage
				wire_left = new ItemImage(Item.valueOf("cctvbox_wire_left_i"+i)),
				wire_right = new ItemImage(Item.valueOf("cctvbox_wire_right_i"+i)),
				multiplexor = new ItemImage(Item.valueOf("cctvbox_multiplexor_i"+i)),
				wire = itemCbkHit(Item.valueOf("cctvbox_wire_i"+i)),
				light = itemCbkHit(Item.valueOf("cctvbox_light_i"+i));
			main.addActor(wire_left.hide());
			main.addActor(wire_right.hide());
			main.addActor(multiplexor.hide());
			main.addActor(wire.show());
			main.addActor(light.show());
			main.addActor(itemCbkHit(Item.valueOf("cctvbox_label_i"+i+"_click")));
			// The right wire is linked inversely to the wire and the light, and directly to the
			// left wire.
			wire_right.linkInverse(wire).link(wire_left).linkInverse(light);
			if (i==6){
				multiplexor.linkInverse(prev_wire).link(prev_wire_left); // sixth multiplexor also cuts the fifth wire
			}
			if (i>1){
				prev_multiplexor.linkInverse(wire).link(wire_left); // previous multiplexor also cuts this wire
			}
			multiplexor.linkInverse(wire);
			
			prev_wire_left = wire_left;
			prev_wire = wire;
			prev_multiplexor = multiplexor;
			
			//use pairs
			ruleUseToggle(Inventory.inv_cctvbox_clip, wire, wire_right);
			ruleUseToggle(Inventory.inv_room_multiplexor, wire, multiplexor);
		}
		ItemImage clip = itemCbkPick(Item.cctvbox_clip);
		main.addActor(clip);
	}
	
	@Override
	protected void onHitOut(InputEvent event, float x, float y) {
		// Tapping outside while holding the clip puts the clip back into the box as a pickable
		// item, clears the fixed text and uses up the held copy.
		if (currentItem != null && currentItem.is(Inventory.inv_cctvbox_clip)){
			onSound(Sfx.metal_shelf_i1);
			HUDStage.getInstance().showFixedText("");
			find(Item.cctvbox_clip).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
			currentItem.use();
			currentItemNull();
		}else{
			goBack();
			super.onHitOut(event, x, y);
		}
	}
	
	@Override
	protected Boolean onHit(ItemImage item, FeedBack fb) {
		if (FeedBack.hit == fb){
			// The third underscore part is the number, e.g. "cctvbox_label_i4_click" gives "i4".
			String posfix = item.getName().split("_")[2];
			// The light checks come first, so every branch after them runs only while the light of
			// that number is shown.
			if (item.getName().startsWith("cctvbox_light") && item.isHide()){
				return onMsg("light_dont_signal", "hope_attention_monitoring");
			}else if(find("cctvbox_light_"+posfix).isHide()){ // light of the same number is off
				return onMsg("display_while_cut", "hope_attention_monitoring"); 
			}else if (item.is(Item.cctvbox_light_i6)){
				return onMsg("light_connected_display", "monitoring_flat_active");
			}else if (item.is(Item.cctvbox_light_i5)){
				return onMsg("fifth_flat", "surely_monitors_assets");
			}else if (item.is(Item.cctvbox_light_i4)){
				return onMsg("fourth_flat", "camera_without_problems");
			}else if (item.is(Item.cctvbox_light_i3, Item.cctvbox_wire_i3, Item.cctvbox_label_i3_click)){
				return onMsg("third_flat");
			}else if (item.is(Item.cctvbox_light_i2, Item.cctvbox_wire_i2, Item.cctvbox_label_i2_click)){
				return onMsg("second_flat");
			}else if (item.is(Item.cctvbox_light_i1, Item.cctvbox_wire_i1, Item.cctvbox_label_i1_click)){
				return onMsg("first_flat");
			}else if(item.is(Item.cctvbox_wire_i6)){
				return find(Item.cctvbox_multiplexor_i6).isShow() ? 
					onMsg("camera_display_six", "believe_best_notion", "when_show_screens") :
					onMsg("connected_central_monitoring", "seems_camera_flat");
			}else if(item.is(Item.cctvbox_wire_i5)){
				// Fifth wire: if the sixth multiplexor is shown, it counts as disabled. Otherwise,
				// if its own multiplexor is shown, the message depends on readyToGo. Otherwise the
				// plain cable text is shown.
				return find(Item.cctvbox_multiplexor_i6).isShow() ?
						onMsg("disabled_fifth") 
						: (find(Item.cctvbox_multiplexor_i5).isShow() ? (readyToGo() ? 
								onMsg("could_reestablish_circuit") : onMsg("camera_display_six_1", "so_notice_movements")) : 
							onMsg("cable_fifth_display") );
			}else if(item.is(Item.cctvbox_wire_i4)){
				return onMsg("fourth_flat", "want_all_controlled");
			}else if(item.is(Item.cctvbox_label_i6_click)){
				return onMsg("number_flat", "applicable_sixth_flat");
			}else if(item.is(Item.cctvbox_label_i5_click)){
				return onMsg("fifth_flat", "flat_label");
			}else if(item.is(Item.cctvbox_label_i4_click)){
				return onMsg("camera_flat", "hotel_security", "dont_privacy_breakfast");
			}
		}
		return super.onHit(item, fb);
	}
	
	@Override
	public void restore() {
		// Wires are reset before the base restore runs.
		resetWires(false);
		super.restore();
	}
	
	/**
	 * With force false, the wire a shown multiplexor holds is skipped, and so is the wire after
	 * it. For example, multiplexor i3 shown means j goes 3, 4, 5, so wires 3 and 4 stay as they
	 * are. With multiplexor i6 shown, wires 5 and 6 are both skipped.
	 */
	private void resetWires(boolean force) {
		for (int j = 1; j <= 6; j++){
			if (force || (! find("cctvbox_multiplexor_i"+j).isShow() &&
					! (j == 5 && find(Item.cctvbox_multiplexor_i6).isShow()))){
				find(Item.valueOf("cctvbox_wire_i"+j)).fadeIn();
				find(Item.valueOf("cctvbox_wire_right_i"+j)).hide();
				continue;
			}
			// the wire after a connected multiplexor is left as it is
			j ++ ;
		}
	}
	
	@Override
	protected Boolean onUse(ItemImage selected, ItemImage item) {
		if (selected.is(Inventory.inv_room_multiplexor)){ // reset
			resetWires(false);
			onSound(Sfx.tool_rachet);
		}else if (selected.is(Inventory.inv_cctvbox_clip) && // clip existing wire
				 item.getName().startsWith("cctvbox_wire_")){ 
			final String posfix = item.getName().split("_")[2];
			ItemImage multiplexor = find(Item.valueOf("cctvbox_multiplexor_"+posfix));
			// Clipping a wire whose multiplexor is fitted takes the multiplexor back into the
			// inventory and then force-resets all six wires.
			if (multiplexor.isShow()){
				if (readyToGo()){
					find(Item.cctvbox_clip).fadeIn().hitOn();
					selected.use();
				}
				if (multiplexor.is(Item.cctvbox_multiplexor_i5)){
					// On the fifth multiplexor, if not ready the method returns with only a
					// message, before the multiplexor is taken back.
					if (!readyToGo()){
						return onMsg("believe_camera_monitoring");
					}
					onMsg("perfect_last_nothing");
				}else{
					onMsg("maybe_another_camera");
				}
				onSound(Sfx.tool_rachet);
				invPickAnimation(multiplexor);
				invFind(Inventory.inv_room_multiplexor).restore();
				resetWires(true);
				return true;
			}else if (item.isShow() || find("cctvbox_wire_right_"+posfix).isShow()){
				onSound(Sfx.tool_clip);
				sfxLoose();
			}else{
				return onMsg("already_cut");
			}
		}
		Boolean handled = super.onUse(selected, item);
		// After any handled clip use, restore is called on the clip.
		if (handled && selected.is(Inventory.inv_cctvbox_clip)){
			selected.restore();
		}
		return handled;
	}
	
	@Override
	public void onShow(String prevStageKey) {
		if (SfxActor.isAmbienceOn()){
			sfxSuperbirds();
		}
		super.onShow(prevStageKey);
	}
	
	@Override
	public void onHide() {
		// The hall camera is hidden while the sixth left wire is shown, and shown otherwise.
		if(find(Item.cctvbox_wire_left_i6).isShow()){
			find(Item.hall_camera).hide();
		}else{
			find(Item.hall_camera).show();
		}
		find(Item.terrace_cctv_box).fadeOut();
		super.onHide();
	}

}
