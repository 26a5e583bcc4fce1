/*
 * Builds the corridor scene of the lab and runs the guard's states: awake, drugged by coffee,
 * dead, crazy, zombie or asleep. setItems stacks every item image into one background group and
 * starts the awake guard's idle loop. onUse, onHit and onHitOut handle inventory drops and clicks.
 * A drug is carried from the pipette into the coffee item's "drug" data, and onShow reads it the
 * next time the stage is shown to pick the guard's new state. restore resets the scene unless the
 * guard sleeps, and the security* methods swap which guard images are visible and clickable.
 */
package com.lordalin.nobodies.stages.lab;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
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
import com.lordalin.nobodies.utils.Tools;

public class CorridorStage extends LabStage {

	
	/**
	 * Returns a shift of 40 screen pixels, converted by Tools.getScreenPixels, when
	 * Tools.isSquared is true, and zero otherwise.
	 */
	@Override
	protected float getWideShift() {return Tools.isSquared() ? Tools.getScreenPixels(40) : 0;}	

	@Override
	protected void setItems() {

		// Every item goes into this one group in order, and scene2d draws a group's children in
		// that order, so items added later are painted over earlier ones.
		Group main = backgroundGroup("corridor"); //background
		addActor(main);
		
		//Items
		
		ItemImage doorGreen = new ItemImage(Item.corridor_door_green);
		main.addActor(doorGreen);

		ItemImage doorRed = new ItemImage(Item.corridor_door_red);
		main.addActor(doorRed);
		
		// Only the awake guard starts visible and clickable; the other guard images stay hidden
		// until one of the security* methods shows them.
		ItemImage securityAwake = itemCbkHit(Item.corridor_security_awake).show();		
		main.addActor(securityAwake);
				
		ItemImage securityCoffee = new ItemImage(Item.corridor_security_coffee).hide();		
		main.addActor(securityCoffee);
		
		ItemImage coffee = itemCbkHit(Item.corridor_coffee_click);
		main.addActor(coffee);
		
		ItemImage securityNewspaper = new ItemImage(Item.corridor_security_newspaper).hide();		
		main.addActor(securityNewspaper);
				
		// Hidden and with hits off, so the dead guard cannot be clicked until securityDead calls
		// hitOn.
		ItemImage securityDead = itemCbkHit(Item.corridor_security_dead).hide().hitOff();
		main.addActor(securityDead);
		
		ItemImage securityDeadCoffee = new ItemImage(Item.corridor_security_dead_coffee).hide();
		main.addActor(securityDeadCoffee);
		
		ItemImage securityDroppedCoffee = new ItemImage(Item.corridor_security_coffee_dropped).hide();
		main.addActor(securityDroppedCoffee);
		
		ItemImage securityCrazyBody = itemCbkHit(Item.corridor_security_crazy_body).hide().hitOff();
		main.addActor(securityCrazyBody);

		ItemImage securityCrazyHeadLeft = new ItemImage(Item.corridor_security_crazy_head_left).hide();
		main.addActor(securityCrazyHeadLeft);
		
		ItemImage securityCrazyHeadRight = new ItemImage(Item.corridor_security_crazy_head_right).hide();
		main.addActor(securityCrazyHeadRight);

		ItemImage securityZombieBody = new ItemImage(Item.corridor_security_hard_body).hide();
		main.addActor(securityZombieBody);

		ItemImage securityZombieHead = new ItemImage(Item.corridor_security_zombie_head).hide();
		main.addActor(securityZombieHead);
		
		ItemImage securitySleepHead = new ItemImage(Item.corridor_security_sleep_head).hide();
		main.addActor(securitySleepHead);
		
		ItemImage securityEyelids = new ItemImage(Item.corridor_security_zombie_eyelids).hide();
		main.addActor(securityEyelids);
				
		ItemImage securityBlood = new ItemImage(Item.corridor_security_blood);
		securityBlood.speedIn = 2f;
		main.addActor(securityBlood.hide());
		
		ItemImage jailBody = new ItemImage(Item.corridor_jail_body).hide();
		main.addActor(jailBody);
			
		ItemImage securityBlink = new ItemImage(Item.corridor_security_awake_i2);
		main.addActor(securityBlink.hide());
		
		// The card stays hidden and unclickable until securitySleep shows it and turns its hits
		// on.
		ItemImage securityCard = itemCbkPick(Item.corridor_security_card).hide().hitOff();
		main.addActor(securityCard);
		
		ItemImage doorWork = itemCbkGo(Item.corridor_door_work_click, WorkRoomStage.class); //click to exit
		main.addActor(doorWork);

		ItemImage doorEngine = itemCbkGo(Item.corridor_door_engine_click, EngineRoomStage.class); //click to exit
		main.addActor(doorEngine);
				
		ItemImage cages = itemCbkHit(Item.corridor_cages_click);
		main.addActor(cages);
		
		ItemImage cagesCoffee = itemCbkHit(Item.corridor_cages_i2_click);
		main.addActor(cagesCoffee);
		
		ItemImage cabinetUp = itemCbkHit(Item.corridor_cabinet_up_click);
		main.addActor(cabinetUp);
	
		ItemImage cabinetDown = itemCbkHit(Item.corridor_cabinet_down_click);
		main.addActor(cabinetDown);
		
		ItemImage advices = itemCbkHit(Item.corridor_advices_click);
		main.addActor(advices);
		
		ItemImage tube = itemCbkPick(Item.corridor_tube);
		main.addActor(tube);
		
		// The red door is left visible at start; onHit uses its visibility to refuse entry to the
		// engine room.
		doorRed.linkInverse(doorGreen);
		doorRed.show();
		 
		securityStart(); //starts the security animations and blinks
		
	}
	
	protected void securityStart() { //starts the security animations and blinks
		find(Item.corridor_security_awake).show().hitOn();
		find(Item.corridor_security_coffee_dropped).hide();
		find(Item.corridor_security_dead_coffee).hide();
		find(Item.corridor_security_newspaper).hide();		
		ItemImage secBlink = find(Item.corridor_security_awake_i2);
		// The random delay is chosen once, when this action is built, so every loop waits the same
		// time (5, 10 or 15 seconds). fadeIn(0) then shows the blink image at once, and
		// fadeOut(.3f) hides it again.
		secBlink.addAction(Actions.forever(Actions.sequence(Actions.delay(GetOne.random(5f, 10f, 15f)), onSoundAction(Sfx.paper_flip_i1, Sfx.paper_flip_i2), 
			Actions.fadeIn(0), Actions.delay(0), Actions.fadeOut(.3f)))); //fast blink
	}
	
	protected void securityStop() { //stops the security blink
		// Clearing the forever loop matters because securityStart adds a new one each call;
		// restore calls this first so loops don't pile up.
		ItemImage secBlink = find(Item.corridor_security_awake_i2);
		secBlink.clearActions();
		secBlink.hide();
	}
	
	@Override
	protected Boolean onUse(ItemImage from, ItemImage to) {
		
		// Defaults to true; the branches below are tried in order and the first match wins, so
		// tube-on-cages is handled before tube-on-guard.
		Boolean ret = true; 
		
		if (from.is(Inventory.inv_corridor_tube)&& to.is(Item.corridor_cages_click, Item.corridor_cages_i2_click, Item.corridor_door_work_click)) {
			onSound(Sfx.metal_slide_i1);		
			// A tube dropped on the cages or the work door is put back in its scene spot and the
			// inventory copy is used up.
			find(Item.corridor_tube).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();;
			from.use();
		} else
		
		if (from.is(Inventory.inv_workroom_body) && to.is(Item.corridor_cages_click, Item.corridor_cages_i2_click)) {
			sfxLoose();
			onSound(Sfx.cell_lock);
			find(Item.corridor_jail_body).fadeIn();
			from.use(); 
		} else
			
		if (from.is(Inventory.inv_workroom_pipet_full) && to.is(Item.corridor_security_awake, Item.corridor_security_crazy_body)) {
			onSound(Sfx.jacket_move_i1);		
			if (find(Item.corridor_security_sleep_head).isShow()) ret = onMsg("dont_need_now");
			else ret = onMsg("dangerous", "prefer_to_bother");
		} else
		
		if (from.is(Inventory.inv_corridor_tube)&& to.is(Item.corridor_security_awake, Item.corridor_security_crazy_body, Item.corridor_security_dead)) {
			// If the workroom body's "broken" flag is set, the guard can no longer be hit and only
			// a message shows.
			if (invFind(Inventory.inv_workroom_body).dataBool("broken")) {
				onSound(Sfx.jacket_move_i1);
				ret = onMsg("dont_need_now");
			} else {
				// Hitting the dead guard skips this reset; a live guard first has every other
				// guard state cleared.
				if (!to.is(Item.corridor_security_dead)) {
					find(Item.corridor_security_sleep_head).hide(); 
					find(Item.corridor_security_hard_body).hide();
					find(Item.corridor_security_zombie_head).hide();
					securityCrazyStop(); 
					securityStop(); 
				}
				onSound(Sfx.hit_i1); 
				// Blood shows after the first kill, so a later hit on the dead guard only plays
				// the sound and does not call securityDead again.
				if (find(Item.corridor_security_blood).isHide()) {
					find(Item.engineroom_timer_broken).hide();
					securityDead(true); 
				} 
			} 
		} else
		
		if (to.is(Item.corridor_coffee_click, Item.corridor_cabinet_down_click, Item.corridor_cabinet_up_click) 
				&& from.is(Inventory.inv_workroom_pipet)) {
			// The full pipette's "has" data holds its content, and an empty string means the
			// pipette is empty.
			String has = invFind(Inventory.inv_workroom_pipet_full).dataStr("has");
			if ("".equals(has)) { //empty
				// Filling sets "has" to "coffee" and tints the full pipette.
				ItemImage ipf = invFind(Inventory.inv_workroom_pipet_full).show().hitOn().data("has", "coffee");
				onSound(Sfx.hydraulic_up);				
				ipf.setColor(Color.valueOf("001111ff"));
				ret = onMsg("have_coffee_pipette");
			} else {
				// Pouring needs the workroom rat's "used" flag set and the guard not asleep; then
				// the pipette content moves into the coffee's "drug" data and the pipette is
				// emptied and hidden.
				if (!find(Item.workroom_rat_drinking).dataBool("used")) {
					ret = onMsg("dont_before_effect");
				} else {		
					if (find(Item.corridor_security_sleep_head).isShow()) {
						ret = onMsg("dont_need_now");
					} else {
						find(Item.corridor_security_coffee).fadeIn();
						find(Item.corridor_coffee_click).data("drug", has);
						invFind(Inventory.inv_workroom_pipet_full).data("has", "").hide();
						onSound(Sfx.water_drip);
						ret = onMsg("leave_ready_wants");
					}
				}
			}
		} else

		if (from.is(Inventory.inv_corridor_security_card) && to.is(Item.corridor_door_engine_click)) {
			onSound(Sfx.access_ok);
			// Each card use on the engine door toggles the red door: visible fades out, hidden
			// fades back in.
			if (find(Item.corridor_door_red).isShow()) {
				find(Item.corridor_door_red).fadeOut();
				ret = onMsg("interesting");
			}else {
				find(Item.corridor_door_red).fadeIn();
				ret = readyToGo() ? onMsg("all_order"): Boolean.TRUE;
			}
		} else

		if (from.is(Inventory.inv_corridor_security_card) && 
				to.is(Item.corridor_security_click, Item.corridor_security_card_click, Item.corridor_security_awake)) {
			onSound(Sfx.paper_flip_i2);
			// Giving the card back to the guard restores the scene card and uses up the inventory
			// one.
			find(Item.corridor_security_card).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();			
			from.use();
			ret = readyToGo() ? onMsg("best_so") : Boolean.TRUE;
		} else 
		
		ret = super.onUse(from, to);
		
		return ret;
	}
		
	@Override
	protected void onHitOut(InputEvent event, float x, float y) {
		// While a card or tube is held, a click outside returns it to the scene. Any other held
		// item does nothing here, and super runs only when nothing is held.
		if (currentItem != null) { //send back inventory card and tube
			if (currentItem.is(Inventory.inv_corridor_security_card)) {
				onSound(Sfx.paper_flip_i2);
				find(Item.corridor_security_card).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn(); 
				currentItem.use();
				currentItemNull();
			} else if (currentItem.is(Inventory.inv_corridor_tube)) {
				onSound(Sfx.metal_slide_i1);
				find(Item.corridor_tube).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn(); 
				currentItem.use();
				currentItemNull();			
			}
		}	else super.onHitOut(event, x, y);
	}
	
	@Override
	protected Boolean onHit(ItemImage item, FeedBack fb) {
		
		// null means "not handled" and hands the hit to super.onHit at the end.
		Boolean ret = null;

				
		if (FeedBack.hit == fb) {
			
			if (item.is(Item.corridor_security_awake)) {
				if (item.isShow()) {
					ret = onMsg("while_dont_attention", "prefer_to_bother", "they_take_daily_day");
				} else 
				if (find(Item.corridor_security_hard_body).isShow()) {
					if (find(Item.corridor_security_zombie_head).isShow()) onMsg("trance", "trip_psychedelic");
					else if (find(Item.corridor_security_sleep_head).isShow()) onMsg("sleeping_relaxed", "believe_needed");
				}
			} else
			
			if (item.is(Item.corridor_coffee_click)) {
				onSound(Sfx.glass_touch, Sfx.dishware);
				ret = onMsg("plentiful_coffee");
			} else
			if (item.is(Item.corridor_cabinet_up_click)) {
				onSound(Sfx.folding_open, Sfx.folding_close);
				ret = onMsg("there_are_bagilla", "cups_napkins", "nothing_important");
			} else
			if (item.is(Item.corridor_cabinet_down_click)) {
				onSound(Sfx.door_wooden_slide_in, Sfx.door_wooden_slide_out);
				ret = onMsg("there_are_full_coffee", "sugar_glasses", "nothing_important");
			} else
			if (item.is(Item.corridor_advices_click)) {
				ret = onMsg("biohazard", "bio_body_dead", "virus_list");
			} else
			
			if (item.is(Item.corridor_cages_click, Item.corridor_cages_i2_click)) {
				onSound(Sfx.metal_shelf_i2, Sfx.metal_shelf_i1);
				ret = onMsg("experience_biological_animals");
			} else 
			
			if (item.is(Item.corridor_security_crazy_body) && item.isShow()) {
				ret = onMsg("seems_affected", "suffers_anxiety_intense");
			} else
			
			if (item.is(Item.corridor_security_dead) && item.isShow()) {
				ret = find(Item.corridor_security_blood).isShow() ? onMsg("this_complicate_stuff", "prefer_play") :
					onMsg("poison_effect", "prefer_play");
			}
			
			
		}
		
		
		// Picks only add a sound here; ret stays null, so super.onHit does the actual pick.
		if (FeedBack.pick == fb) {
			if (item.is(Item.corridor_tube)) {
				onSound(Sfx.metal_slide_i1); 
			} else
			if (item.is(Item.corridor_security_card)) {
				onSound(Sfx.paper_flip_i2); 
			} 
		}
				
				
		if (FeedBack.go == fb) {
			// The engine door refuses entry while the red door is visible. Otherwise ret stays
			// null and super.onHit performs the go.
			if (item.is(Item.corridor_door_engine_click) && find(Item.corridor_door_red).isShow()) {
				onSound(Sfx.access_error);	
				ret = onMsg("area_personnel_authorized", "need_authorized");
			} else
			if (item.is(Item.corridor_door_engine_click)) {
				
			}
		}
		
		if (ret == null)
			ret = super.onHit(item, fb);
		
		return ret;
	}


	@Override
	public void restore() {
		// The jail body and the coffee drug are always reset.
		find(Item.corridor_jail_body).hide();
		find(Item.corridor_coffee_click).data("drug", "");
		// Everything else is reset only when the sleep head is hidden, so a sleeping guard
		// survives restore.
		if (find(Item.corridor_security_sleep_head).isHide()) {
			find(Item.corridor_door_red).show();
			find(Item.corridor_security_card).hide().hitOff().wasPicked(false);
			find(Item.corridor_security_blood).hide().clearActions();
			find(Item.corridor_security_hard_body).hide();
			find(Item.corridor_security_zombie_head).hide();
			find(Item.corridor_security_coffee).hide();
			find(Item.corridor_security_dead).hide();
			// The inventory card is used up and its used flag cleared, so it can be picked again
			// from the guard.
			invFind(Inventory.inv_corridor_security_card).use().wasUsed(false);
			find(Item.corridor_security_newspaper).hide();
			securityCrazyStop(); 
			securityStop(); 
			securityStart(); //starts the security animations and blinks
		}		
	}
	
	@Override
	public void onHide() {
		// Fades the HUD sound out over one second before the base hide logic runs.
		HUDStage.getInstance().sfx.fadeOut(1);
		super.onHide();
	}
	
	@Override
	public void onShow(String prevStageKey) {
		
		if (SfxActor.isAmbienceOn()) sfxIdle(Sfx.loop_amb_general_i3);
		
		ItemImage coffee = find(Item.corridor_coffee_click);
				
		// A drugged coffee acts only if the awake guard is still showing. The drug string is
		// matched by prefix in this order: poison, trip, down, up. For example, "shelf_trip…"
		// calls securityZombie and marks the drug_trip progress.
		if (find(Item.corridor_security_awake).isShow()) {
			if (coffee.dataStr("drug").startsWith("shelf_poison")) { //POISON -> DEAD                               
				Progress.setDone(AchievementManager.Actions.drug_poison);
				sfxLoose();
				securityDead(false);
				onMsg("believe_exceeded");
			} else
			if (coffee.dataStr("drug").startsWith("shelf_trip")) { //ZOMBIE
				Progress.setDone(AchievementManager.Actions.drug_trip);
				sfxLoose();
				securityZombie();
				onMsg("suffers_psychedelic");
			} else
			if (coffee.dataStr("drug").startsWith("shelf_down")) { //SLEEP
				
				// The PIG achievement is saved only if poison, trip and up were all done earlier,
				// so the sleep drug has to come last.
				if (Progress.isDone(AchievementManager.Actions.drug_poison) && Progress.isDone(AchievementManager.Actions.drug_trip) && Progress.isDone(AchievementManager.Actions.drug_up)) {
					ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.PIG);
				}
				
				sfxThriller();			
				securitySleep();
				onMsg("take_wrong");
			} else
			if (coffee.dataStr("drug").startsWith("shelf_up")) { //CRAZY
				Progress.setDone(AchievementManager.Actions.drug_up);
				sfxLoose();
				securityCrazyStart();
				onMsg("suffers_paranoia");
			}
		}
		
		// Clearing the drug before super.onShow makes each dose act on only one show.
		coffee.data("drug", ""); //reset
		
		super.onShow(prevStageKey);
	}
	
	/**
	 * With hitted true the guard bleeds. Otherwise the guard's coffee image is swapped for the
	 * dead-coffee one. onUse and onHit later read the blood's visibility.
	 */
	public void securityDead(boolean hitted) {
		securityStop();
		sfxLoose();
		find(Item.corridor_security_awake).hide(); 
		find(Item.corridor_security_dead).fadeIn().hitOn();
		Progress.setDone(AchievementManager.Actions.one_kill_lab);
		if (hitted) {
			find(Item.corridor_security_blood).fadeIn();
		} else {
			find(Item.corridor_security_coffee).hide(); 
			find(Item.corridor_security_dead_coffee).fadeIn(); 
		}
	}
	
	/**
	 * Shows the crazy body with the left head first. Every 2 seconds the runnable swaps the heads
	 * with a 60% chance: MathUtils.random() gives [0,1), so a roll of 0.42 becomes 42 < 60 and
	 * swaps, while 0.75 does not.
	 */
	public void securityCrazyStart() {
		securityStop();
		sfxLoose();
		find(Item.corridor_security_awake).hide(); 
		find(Item.corridor_security_newspaper).show(); 
		find(Item.corridor_security_crazy_body).show().hitOn();
		final ItemImage ch1 = find(Item.corridor_security_crazy_head_left);
		final ItemImage ch2 = find(Item.corridor_security_crazy_head_right);
		ch1.show();
		Action headchange = Actions.run(new Runnable() {
			@Override
			public void run() {
				float rnd = MathUtils.random();
				if (rnd*100 < 60) { //60% 
					if (ch2.isShow()) { ch2.fadeOut(); ch1.fadeIn(); } else { ch1.fadeOut(); ch2.fadeIn(); } 
				}
			} 
		});
		// The loop is attached to the left head only; securityCrazyStop clears the actions on both
		// heads.
		ch1.addAction(Actions.forever(Actions.sequence(Actions.delay(2), headchange)));
	}
	
	public void securityCrazyStop() { 
		find(Item.corridor_security_crazy_body).hide().hitOff();
		ItemImage ch2 = find(Item.corridor_security_crazy_head_right);
		ch2.clearActions();
		ch2.hide();
		ItemImage ch1 = find(Item.corridor_security_crazy_head_left);
		ch1.clearActions();
		ch1.hide();
	}
	
	/**
	 * The zombie state shows the hard body with the zombie head and the dropped coffee in place of
	 * the guard's coffee.
	 */
	public void securityZombie() { 
		securityStop();
		sfxLoose();
		find(Item.corridor_security_awake).hide();
		find(Item.corridor_security_coffee).hide(); 
		find(Item.corridor_security_coffee_dropped).show(); 
		find(Item.corridor_security_newspaper).show(); 
		find(Item.corridor_security_hard_body).show();
		find(Item.corridor_security_zombie_head).show();
	}
	
	/**
	 * The sleep state uses the same hard body with the sleep head. It also exposes the card and
	 * marks the disable_guard note as done.
	 */
	public void securitySleep() { 
		securityStop();
		find(Item.corridor_security_awake).hide();
		find(Item.corridor_security_hard_body).show();
		find(Item.corridor_security_sleep_head).show();
		find(Item.corridor_security_newspaper).show(); 
		find(Item.corridor_security_card).show().hitOn();
		NotebookStage.setNoteDone(NotebookStage.Note.disable_guard);
	}
	
}
