/*
 * Runs the hospital reception scene, where the secretary's state is held only by which of her
 * images is shown: reading, working, distracted, dead, or the empty chair. setItems builds one
 * background group of hotspots, hidden props and a pickable key. onShow and onHide work out her
 * state from these flags and from entrance and waiting props (the crash, the doctor), and restore
 * rolls it back. onHit and onUse check the same flags before handing off to HospitalStage. Her
 * idle loop is a forever action added to the stage, and secretaryStop ends it by clearing the
 * root's actions.
 */
package com.lordalin.nobodies.stages.hospital;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;

public class ReceptionStage extends HospitalStage {

	@Override
	protected void setItems() {
		// Every actor goes into this one group, so later additions stack above earlier ones,
		// leaving the entrance and desk hotspots on top.
		Group main = backgroundGroup("reception");
		/* Adding Items into the Scene */
		addActor(main);
		main.addActor(itemCbkHit(Item.reception_counter_click));
		main.addActor(itemCbkHit(Item.reception_archive_click));
		main.addActor(itemCbkHit(Item.reception_calendar_click));
		main.addActor(itemCbkHit(Item.reception_banner_click));
		main.addActor(itemCbkHit(Item.reception_window_click));
		main.addActor(itemCbkHit(Item.reception_speaker_click));
		main.addActor(itemCbkHit(Item.reception_nurse_poster_click));
		main.addActor(itemCbkHit(Item.reception_donation_click));
		main.addActor(itemCbkHit(Item.reception_fire_click));
		main.addActor(itemCbkGo(Item.reception_waiting_click, WaitingStage.class));
		// Props start hidden and are revealed as the puzzle advances; the reading secretary is the
		// only pose shown at first.
		main.addActor(new ItemImage(Item.reception_chair).hide());
		main.addActor(new ItemImage(Item.reception_secretary_dead).hide());
		main.addActor(new ItemImage(Item.reception_secretary_distracted).hide());
		main.addActor(new ItemImage(Item.reception_secretary_reading).show());
		main.addActor(new ItemImage(Item.reception_secretary_working).hide());
		main.addActor(new ItemImage(Item.reception_cap).hide());
		main.addActor(new ItemImage(Item.reception_coin).hide());
		main.addActor(new ItemImage(Item.reception_chocolates).hide());
		main.addActor(new ItemImage(Item.reception_card).hide());
		main.addActor(itemCbkPick(Item.reception_key));
		main.addActor(new ItemImage(Item.reception_tape_right).hide());
		main.addActor(new ItemImage(Item.reception_tape_left).hide());
		main.addActor(new ItemImage(Item.reception_police_left).hide());
		main.addActor(new ItemImage(Item.reception_police_right).hide());
		main.addActor(itemCbkGo(Item.reception_entrance_click, EntranceStage.class));
		main.addActor(itemCbkGo(Item.reception_desk_click, DeskStage.class));
	}

	/**
	 * Removes the secretary for good after the chocolates-and-card trick: stops her loop, shows
	 * the empty chair, and also shows the entrance couple and hides the crash and the waiting
	 * doctor.
	 */
	protected void secretaryOut(){
		secretaryStop();
		find(Item.reception_secretary_distracted).hide();
		find(Item.entrance_crash).hide();
		find(Item.reception_chocolates).hide();
		find(Item.reception_card).hide();
		find(Item.reception_chair).show();
		find(Item.entrance_couple).show();
		find(Item.waiting_doc).hide();
	}

	/**
	 * Shows the reading pose, hides the working pose, then starts the idle loop.
	 */
	protected void secretaryStart(){
		ItemImage secReading = find(Item.reception_secretary_reading).fadeIn();
		ItemImage secWorking = find(Item.reception_secretary_working).hide();
		// Guard so that showing the scene again does not stack a second forever loop.
		if(!hasActions()){
			// The reading/working toggle plus a one-second pause repeats forever on the stage
			// until secretaryStop clears the root actions.
			Action update = secReading.actionToggle(secWorking,7);
			addAction(Actions.forever(Actions.sequence(update,Actions.delay(1))));	
		}
	}
	@Override
	public void onEvent(ItemImage item,ItemImage.Event event) {
		// Only the working pose fading in adds sounds; every event, fade or not, still reaches
		// super.onEvent.
		if(event==ItemImage.Event.fadeIn || event==ItemImage.Event.fadeOut){
			if(item.is(Item.reception_secretary_working) && ItemImage.Event.fadeIn==event){
				onSound(
					Sfx.female_cough,
					Sfx.paper_flip_i2,
					Sfx.jacket_move_i1);
			}
			super.onEvent(item,event);
		}else
			super.onEvent(item,event);
	}
	/**
	 * Clears all actions on the root, not only the secretary loop, then hides both idle poses;
	 * callers handle the distracted and dead images.
	 */
	protected void secretaryStop(){
		getRoot().clearActions();
		find(Item.reception_secretary_reading).hide();
		find(Item.reception_secretary_working).hide();
	}
	/**
	 * Marks the notebook note before swapping the idle loop for the distracted pose.
	 */
	protected void secretaryDistracted(){
		NotebookStage.setNoteDone(NotebookStage.Note.distract_receptionist);
		secretaryStop();
		find(Item.reception_secretary_distracted).fadeIn();
	}

	/**
	 * Both sounds play, the loop stops, and the chair and body fade in in place of the distracted
	 * pose.
	 */
	protected void secretaryDead(){
		onSound(Sfx.female_hurt);
		onSound(Sfx.knife_hit);
		secretaryStop();
		find(Item.reception_secretary_distracted).hide();
		find(Item.reception_chair).fadeIn();
		find(Item.reception_secretary_dead).fadeIn();	
	}

	@Override
	public void restore() {
		// Visibility is forced on for the three living poses before the rest of the state is
		// rebuilt.
		find(Item.reception_secretary_distracted).setVisible(true);
		find(Item.reception_secretary_reading).setVisible(true);
		find(Item.reception_secretary_working).setVisible(true);
		ItemImage policeRight = find(Item.reception_police_right);
		ItemImage policeTapeLeft = find(Item.reception_tape_left);
		ItemImage policeTapeRight = find(Item.reception_tape_right);
		ItemImage policePhotographer = find(Item.reception_police_left);

		// Each police prop has its actions cleared before hiding, so a running animation cannot
		// reveal it again.
		policeRight.clearActions();
		policeRight.hide();
		policeTapeLeft.clearActions();
		policeTapeLeft.hide();
		policeTapeRight.clearActions();
		policeTapeRight.hide();
		policePhotographer.clearActions();
		policePhotographer.hide();
		// Undoes a killing: hides the body, gives the desk opener back, and returns her to the
		// distracted pose if the entrance crash is still shown.
		if(find(Item.reception_secretary_dead).isShow()){
			find(Item.reception_secretary_dead).hide();
			invFind(Inventory.inv_desk_opener).restore();
			if(find(Item.entrance_crash).isShow()){
				secretaryDistracted();
			}
		}
		// With the waiting doctor present, the chair is hidden again.
		if(find(Item.waiting_doc).isShow()){
			find(Item.reception_chair).hide();
		}
		super.restore();
	}

	@Override
	protected Boolean onHit(ItemImage item,ScenarioStage.FeedBack fb) {
		final Boolean b;

		// Once the body is shown, every feedback but go gets the same refusal, so only navigation
		// still works.
		if(find(Item.reception_secretary_dead).isShow() && ScenarioStage.FeedBack.go != fb){
			onSound(Sfx.jacket_move_i1,Sfx.jacket_move_i2);
			b = onMsg("be_leave_place");
		}else {
			// Use feedback skips all item branches and goes straight to super.onHit.
			if(ScenarioStage.FeedBack.use != fb){
				if(item.is(Item.reception_desk_click)){
					// The desk stays locked until the reception key has been used on it; once it
					// has, the door sound plays and the click falls through to super.onHit.
					if(!invFind(Inventory.inv_reception_key).wasUsed()){
						onSound(Sfx.door_lock_i1,Sfx.jacket_move_i1,Sfx.jacket_move_i2);
						return onMsg("is_key","reception_desk_1","reception_desk_2");
					}else{
						onSound(Sfx.door_wooden_open);
					}
				}
				if(item.is(Item.reception_banner_click)){
					return onMsg("reception_banner");
				}else if(item.is(Item.reception_window_click)){
					return onMsg("reception_window");
				}else if(item.is(Item.reception_counter_click)){
					// The counter text reports the furthest-along visible prop: card first, then
					// chocolates, distracted pose, chair, else the default look.
					if(find(Item.reception_card).isShow()){
						return onMsg("reception_card_look");
					}else if(find(Item.reception_chocolates).isShow()){
						return onMsg("reception_chocolates_look");
					}else if(find(Item.reception_secretary_distracted).isShow()){
						return onMsg("reception_secretary_distracted_1","reception_secretary_distracted_2");
					}else if(find(Item.reception_chair).isShow()){
						return onMsg("now_without_care");
					}else{
						return onMsg("reception_secretary_look");
					}
				}else if(item.is(Item.reception_key)){
					onSound(Sfx.jacket_move_i1,Sfx.jacket_move_i2);
					// Taking the key is refused while the idle loop runs; otherwise it falls
					// through to super.onHit.
					if(getRoot().hasActions()){
						return onMsg("reception_secretary_look");
					}else{
						onSound(Sfx.keys);
					}
				}else if(item.is(Item.reception_waiting_click)){
					onSound(Sfx.footsteps);
				}else if(item.is(Item.reception_nurse_poster_click)){
					return onMsg("reception_nurse_1","reception_nurse_2");
				}else if(item.is(Item.reception_fire_click)){
					return onMsg("reception_fire");
				}else if(item.is(Item.reception_speaker_click)){
					return onMsg("reception_speaker");
				}else if(item.is(Item.reception_donation_click)){
					// Donation box order: a shown coin is picked first; otherwise a shown cap can
					// be taken back as the drinker cap, but only once the coin was picked.
					// Example: cap placed, scene left (onHide shows the coin), coin clicked, next
					// click returns the cap.
					ItemImage coin = find(Item.reception_coin);
					if(coin.isShow()){
						onSound(Sfx.box_check_i6);
						invPickAnimation(coin);
						invPick(coin);			
						NotebookStage.setNoteDone(NotebookStage.Note.get_coins);
						return onMsg("reception_coin");
					}else{
						ItemImage cap = find(Item.reception_cap);
						if(cap.isShow()){
							if(invFind(Inventory.inv_reception_coin).wasPicked()){
								onSound(Sfx.box_check_i2);
								invPickAnimation(cap);
								invPick(Inventory.inv_waiting_drinker_cap);
								return onMsg("could_place");
							}else{
								return onMsg("reception_cap_look");
							}
						}else{
							return onMsg("reception_donation_1","reception_donation_2","reception_donation_3");
						}
					}
				}
			}
			b = super.onHit(item,fb);
		}
		return b;
	}
	@Override
	protected Boolean onUse(ItemImage selected) {
		final Boolean b;
		// Using the key alone puts it back on the counter as a restored, visible, clickable item
		// and uses up the inventory copy.
		if(selected.is(Inventory.inv_reception_key)){
			find(Item.reception_key)
			.onEvent(ItemImage.Event.wasRestored)
			.fadeIn()
			.hitOn();
			selected.use();
			b = true;
		}else
			b = super.onUse(selected);
		return b;
	}
	@Override
	public Boolean onUse(ItemImage selected,ItemImage item) {
		final Boolean b;
		// This cards branch must come before the later one, so cards are only accepted once the
		// chocolates are shown.
		if(selected.is(Inventory.inv_desk_cards) && item.is(Item.reception_counter_click) 
				&& find(Item.reception_chocolates).isHide()){
			onSound(Sfx.jacket_move_i1,Sfx.jacket_move_i2);
			b = onMsg("chocolates_first");
		}else if(selected.is(Inventory.inv_waiting_drinker_cap) && item.is(Item.reception_donation_click)){
			onSound(Sfx.box_check_i2);
			selected.use();
			find(Item.reception_cap).fadeIn();
			b = onMsg("reception_cap_look");
		}else if(selected.is(Inventory.inv_reception_key) && item.is(Item.reception_desk_click)){
			onSound(Sfx.metal_lock_i1);
			// The key is marked used rather than consumed; onHit reads that flag to open the desk.
			selected.wasUsed(true);
			stageTransition(DeskStage.class);
			b = true;
		}else if(selected.is(Inventory.inv_reception_key) && item.is(Item.reception_counter_click)){
			onSound(Sfx.metal_shelf_i2);
			find(Item.reception_key)
			.onEvent(ItemImage.Event.wasRestored)
			.fadeIn()
			.hitOn();
			selected.use();
			b = true;
		}else if(selected.is(Inventory.inv_waiting_chocolate) && item.is(Item.reception_counter_click)){
			// Chocolates are refused only while she is neither distracted nor dead.
			if(!find(Item.reception_secretary_distracted).isShow() && find(Item.reception_secretary_dead).isHide()){
				b = onMsg("reception_secretary_working");
			}else{
				onSound(Sfx.box_check_i2);
				find(Item.reception_chocolates).fadeIn();
				selected.use();
				b = onMsg("reception_chocolates_put");
			}
		}else if(selected.is(Inventory.inv_desk_cards) && item.is(Item.reception_counter_click) 
				&& find(Item.reception_chocolates).isShow()){
			onSound(Sfx.paper_flip_i2);
			find(Item.reception_card).fadeIn();
			b = onMsg("reception_chocolates_put_card");
		}else if(selected.is(Inventory.inv_desk_opener) && item.is(Item.reception_counter_click) 
				&& (hasActions() || find(Item.reception_secretary_distracted).isShow())){
			sfxLoose();
			secretaryDead();
			selected.use();
			b = onMsg("reception_secretary_dead");
		}else
			b = super.onUse(selected,item);
		return b;
	}

	@Override
	public void onShow(String prevStageKey) {
		if(SfxActor.isAmbienceOn()){
			sfxIdle(Sfx.loop_amb_hall);
			// A random speaker call repeats forever, its delays and alpha levels each drawn from
			// three fixed choices.
			getSfx(GetOne.random(Sfx.speaker_call)).addAction(
			Actions.forever(
				Actions.sequence(
					Actions.delay(GetOne.random(2F,5F,12F)),
					Actions.alpha(GetOne.random(.3F,.6F,.9F),6),
					Actions.delay(GetOne.random(2F,6F,12F)),
					Actions.fadeOut(2),
					Actions.delay(GetOne.random(20F,40F,60F))
				)
			));
		}
		// Works out her state on entry: the entrance crash means distracted; a present doctor with
		// neither distracted pose nor chair starts the idle loop.
		if(find(Item.reception_secretary_dead).isHide()){
			if(find(Item.entrance_crash).isShow()){
				secretaryDistracted();
			}else if(find(Item.waiting_doc).isShow()
				&& find(Item.reception_secretary_distracted).isHide()
				&& find(Item.reception_chair).isHide()
				){
				secretaryStart();
			}
		}
		super.onShow(prevStageKey);
	}
	@Override
	public void onHide() {
		super.onHide();
		// Fades the HUD sound out over one second when leaving.
		HUDStage.getInstance().sfx.fadeOut(1);
		// Skipped once she is dead or while police are awaited.
		if(find(Item.reception_secretary_dead).isHide() && !waitForPolice){
			// Chocolates and card both on the counter send her away and complete the note.
			if(find(Item.reception_chocolates).isShow()
					&& find(Item.reception_card).isShow()
					){
				secretaryOut();
				NotebookStage.setNoteDone(NotebookStage.Note.clear_operating);
			}
			ItemImage coin = invFind(Inventory.inv_reception_coin);
			// The coin appears only after the cap is placed and only if it has not been picked
			// yet.
			if(find(Item.reception_cap).isShow() && !coin.wasPicked()){
				find(Item.reception_coin).fadeIn();
			}
		}
	}
}
