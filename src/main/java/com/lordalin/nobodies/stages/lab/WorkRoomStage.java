/*
 * Runs the lab work room as a scene2d stage. setItems builds a single background group of
 * clickable, pickable and hidden images, and the rest of the code looks those actors up by item
 * key through find, so setItems must run before any other method here. onUse and onHit route
 * inventory use and taps into three areas: rat drug experiments, a cage sequence that feeds it a
 * body, and an aquarium body animation that ends the level. The shared flags block and finishing
 * gate input while timed action sequences play, and readyToGo marks completion. onShow picks the
 * aquarium state from whether the engine-room bullseye light is shown.
 */
package com.lordalin.nobodies.stages.lab;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.Progress.Type;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.NotebookStage.Note;
import com.lordalin.nobodies.stages.ScenarioStage.FeedBack;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.ItemImage.Event;
import com.lordalin.nobodies.utils.Tools;

public class WorkRoomStage extends LabStage
{
	
	@Override
	protected float getWideShift() {
		// Only squared screens shift the room. The shift is 155 screen pixels when the pipet and
		// the sleeping-security head are both hidden, and -50 otherwise; focusCamera adds it to
		// the centring offset.
		if(!Tools.isSquared()) return 0f;
		final ItemImage pipet = find(Item.workroom_pipet);
		final ItemImage security = find(Item.corridor_security_sleep_head);
		if(pipet != null && pipet.isHide() && security.isHide()) return Tools.getScreenPixels(155f);
		return Tools.getScreenPixels(-50f);
	}
	
	@Override
	protected void setItems() {
		// focusCamera later fetches a group by the name "workroom" and slides it horizontally, so
		// every actor added below pans with the room.
		final Group main = backgroundGroup("workroom");
		addActor(main);
		ItemImage o = itemCbkGo(Item.workroom_door_up_click, CorridorStage.class);
		main.addActor(o);
		ItemImage d = itemCbkHit(Item.workroom_door_down_click);
		main.addActor(d);
		o = itemCbkGo(Item.workroom_shelf_click, ShelfStage.class);
		main.addActor(o);
		// Children of a scene2d Group draw in the order they are added, so this sequence of
		// addActor calls is also the layer order from back to front.
		main.addActor(   new ItemImage(Item.workroom_aq_door_opened).hide());
		main.addActor(   new ItemImage(Item.workroom_aq_body_low).hide());
		// Each of these background overlays is moved right by its own width, which places it one
		// image width into the room.
		o = new ItemImage("workroom_aq_1_bkg-2");
		o.setX(o.getWidth());
		main.addActor(o);
		o = new ItemImage("workroom_aq_2_bkg-2");
		o.setX(o.getWidth());
		// This overlay gets its own fade speeds. In onShow it blinks forever through actionToggle,
		// and these values apply to that toggling.
		o.speedOut = 5f;
		o.speedIn = 5f;
		main.addActor(o);
		main.addActor(   itemCbkHit(Item.workroom_blueprint_click));
		main.addActor(   itemCbkHit(Item.workroom_chair_click));
		main.addActor(   itemCbkHit(Item.workroom_chair_i2_click));
		main.addActor(   itemCbkHit(Item.workroom_deskdrawers_click));
		main.addActor(   itemCbkHit(Item.workroom_door_down_click));
		main.addActor(   itemCbkHit(Item.workroom_folders_click));
		main.addActor(   itemCbkHit(Item.workroom_jail_i21_click));
		main.addActor(   itemCbkHit(Item.workroom_jail_i22_click));
		main.addActor(   itemCbkHit(Item.workroom_jail_i31_click));
		main.addActor(   itemCbkHit(Item.workroom_jail_i32_click));
		main.addActor(   itemCbkHit(Item.workroom_micro_click));
		main.addActor(   itemCbkHit(Item.workroom_papers_i1_click));
		main.addActor(   itemCbkHit(Item.workroom_ptable_i1_click));
		main.addActor(   itemCbkHit(Item.workroom_ptable_i2_click));
		main.addActor(   itemCbkHit(Item.workroom_shelf_drawers_click));
		main.addActor(   itemCbkHit(Item.workroom_spinner_click));
		
		// The high body image goes into its own group, named so that adBodyHighStart and
		// adBodyHighAttackStart can find it and move, scale and rotate the body together with its
		// lamprey and blood overlays.
		o = new ItemImage(Item.workroom_aq_body_high);
		o.speedOut = 2f;
		Group g_aq = new Group();
		g_aq.setName("bodyLayer");
		// The group sits at 0,0, so the image's local coordinates equal group coordinates. Setting
		// the origin to the image centre makes scaling and rotation of the group pivot around the
		// body.
		g_aq.setOrigin(
			o.getX()+(o.getWidth()/2f),
			o.getY()+(o.getHeight()/2f)
		);
		main.addActor(g_aq);
		g_aq.addActor(   o.hide());
		g_aq.addActor(      new ItemImage(Item.workroom_aq_body_lamprey_i1).hide());
		g_aq.addActor(      new ItemImage(Item.workroom_aq_body_lamprey_i2).hide());
		g_aq.addActor(      new ItemImage(Item.workroom_aq_body_lamprey_i3).hide());
		
		// These lamprey hit targets are added to main rather than to bodyLayer, so they stay put
		// while the body layer moves.
		main.addActor(   itemCbkHit(Item.workroom_aq_lamprey_i1));
		main.addActor(   itemCbkHit(Item.workroom_aq_lamprey_i2));
		main.addActor(   itemCbkHit(Item.workroom_aq_lamprey_i3));
		main.addActor(   itemCbkHit(Item.workroom_aq_lamprey_i4));
		g_aq.addActor(      new ItemImage(Item.workroom_aq_body_blood_i1).hide());
		g_aq.addActor(      new ItemImage(Item.workroom_aq_body_blood_i2).hide());
		main.addActor(   itemCbkHit(Item.workroom_aq_body_blood_i3));
		o = new ItemImage("workroom_aq_blood_bkg-2");
		o.setX(o.getWidth());
		main.addActor(   o.hide());
		
		o = new ItemImage(Item.workroom_rat_wheel_static_i1);
		main.addActor(   o);
		o = itemCbkHit(Item.workroom_rat_dead);
		// The centred origin lets ratDeadStart's rotateBy twitch the rat around its middle instead
		// of its corner.
		o.setOrigin(o.getWidth()/2f, o.getHeight()/2f);
		main.addActor(o);
		main.addActor(   itemCbkHit(Item.workroom_rat_drinking));
		o = new ItemImage(Item.workroom_rat_running);
		// The centred origin serves the same purpose for the jitter rotation that ratCrazyStart
		// applies to the running rat.
		o.setOrigin(o.getWidth()/2f, o.getHeight()/2f);
		main.addActor(   o.hide());
		main.addActor(   itemCbkHit(Item.workroom_rat_standing));
		main.addActor(   itemCbkHit(Item.workroom_rat_zombie));
		main.addActor(   itemCbkHit(Item.workroom_rat_sleeping));
		main.addActor(   itemCbkHit(Item.workroom_rat_wheel_dynamic_i1));
		// The first dynamic wheel starts visible and the second hidden. ratCrazyStart fades them
		// in opposite phase, so the two frames alternate.
		main.addActor(      new ItemImage(Item.workroom_rat_wheel_dynamic_i2).hide());
		
		main.addActor(   new ItemImage(Item.workroom_rat_wheel_static_i2));
		main.addActor(   new ItemImage(Item.workroom_rat_wheel_static_i3));

		main.addActor(      new ItemImage(Item.workroom_jail_claw_i11).hide());
		main.addActor(      new ItemImage(Item.workroom_jail_claw_i21).hide());
		main.addActor(      new ItemImage(Item.workroom_jail_claw_i22).hide());
		main.addActor(      new ItemImage(Item.workroom_jail_eyes_i111).hide());
		main.addActor(      new ItemImage(Item.workroom_jail_eyes_i112).hide());
		main.addActor(      new ItemImage(Item.workroom_jail_eyes_i211).hide());
		main.addActor(      new ItemImage(Item.workroom_jail_eyes_i212).hide());
		main.addActor(      new ItemImage(Item.workroom_jail_eyes_i221).hide());
		main.addActor(      new ItemImage(Item.workroom_jail_eyes_i222).hide());
		
		o = itemCbkPick(Item.workroom_smock);
		main.addActor(o);
		o = itemCbkPick(Item.workroom_body);
		main.addActor(o);
		o = itemCbkPick(Item.workroom_pipet);
		main.addActor(o);
		o = itemCbkToggle(Item.workroom_processor);
		main.addActor(o);
		main.addActor(      new ItemImage(Item.workroom_jail_body).hide());
		o = new ItemImage(Item.workroom_jail_blood);
		o.speedIn = 0f;
		main.addActor(      o.hide());
		main.addActor(      new ItemImage(Item.workroom_police_left).hide());
		main.addActor(      new ItemImage(Item.workroom_police_right).hide());
		main.addActor(      new ItemImage(Item.workroom_police_tape).hide());
		
		main.addActor(      new ItemImage(Item.workroom_police_tape).hide());
		main.addActor(   itemCbkHit(Item.workroom_aq_i1_click));
		main.addActor(   itemCbkHit(Item.workroom_aq_i2_click));
		main.addActor(   itemCbkHit(Item.workroom_aq_i3_click));
		main.addActor(   itemCbkHit(Item.workroom_aq_i4_click));
		// jailStart is called last because its loop calls find on the claw and eye actors added
		// above.
		jailStart();
	}
	
	/**
	 * block is set true by onUse before this call, and the closing action of the blood sequence
	 * clears it, so input stays blocked for about 5.5 seconds. The body fades in over 1 s, holds
	 * 0.7 s, then fades out 0.5 s. The blood waits 5 s before fading in.
	 */
	public void jailBodyStart () {
		sfxJail();
		ItemImage jailBody = find(Item.workroom_jail_body);
		ItemImage jailBlood = find(Item.workroom_jail_blood);
		
		Action sfxAction = run(new Runnable(){
			public void run () {
				sfxLoose();
				block = false;
			}
		});
		jailBody.addAction(sequence(
			onSoundAction(Sfx.cell_move),
			fadeIn(1f), delay(0.7f), onSoundAction(Sfx.cell_lock),
			fadeOut(0.5f),
			onSoundAction(Sfx.duct_stuff),
			delay(0.5f),
			onSoundAction(Sfx.beast)
		));
		jailBlood.addAction(sequence(
			delay(5f), jailBlood.actionFadeIn(),
			onSoundAction(Sfx.metal_crash_i1),
			sfxAction
		));
	}

	/**
	 * Returns the body to the room and clears the police overlays, the jail blood and both
	 * aquarium body states. The inventory body is used up and its used flag reset, and the room
	 * body is shown, made hittable and marked unpicked. ratReset and super.restore run last.
	 */
	@Override
	public void restore () {
		final ItemImage pleft = find(Item.workroom_police_left);
		final ItemImage pRight = find(Item.workroom_police_right);
		final ItemImage pTape = find(Item.workroom_police_tape);
		pleft.clearActions();
		pleft.hide();
		pRight.clearActions();
		pRight.hide();
		pTape.clearActions();
		pTape.hide();
		invFind(Inventory.inv_workroom_body).use().wasUsed(false);
		find(Item.workroom_body).show().hitOn().wasPicked(false);
		find(Item.workroom_jail_blood).hide();
		find(Item.workroom_aq_body_low).hide();
		find(Item.workroom_aq_body_high).hide();
		ratReset();
		super.restore();
	}

	/**
	 * ratCrazyStop runs first to clear any forever loops from an earlier run. Timeline with step
	 * 1: the standing rat shows from 0 to 1 s, and the drinking rat fades in at 0.5 s and is gone
	 * by 2.5 s. From 2 s the running rat fades in and the dynamic wheels start, and from 4 to 5 s
	 * the static wheels fade out.
	 */
	public void ratCrazyStart () {
		ratCrazyStop();
		final ItemImage rS = find(Item.workroom_rat_standing);
		final ItemImage rD = find(Item.workroom_rat_drinking);
		final ItemImage rR = find(Item.workroom_rat_running);
		final ItemImage w1 = find(Item.workroom_rat_wheel_static_i1);
		final ItemImage w3 = find(Item.workroom_rat_wheel_static_i3);
		final ItemImage wd1 = find(Item.workroom_rat_wheel_dynamic_i1);
		final ItemImage wd2 = find(Item.workroom_rat_wheel_dynamic_i2);
		final float step = 1F;
		rS.addAction(sequence(
			fadeIn(step/3f), delay(step/3f), fadeOut(step/3f)
		));
		rD.addAction(sequence(
			delay(step/2f), fadeIn( step/2f),
			onSoundAction(Sfx.rats_talk_i1, Sfx.rats_talk_i2, Sfx.rats_talk_i3),
			delay(step), fadeOut( step/2f)
		));
		// r is passed to rotateBy as degrees. It is scaled through getScreenPixels, so the jitter
		// angle varies with screen size.
		final float r = Tools.getScreenPixels(5f*step);
		// Each jitter cycle rotates by r and back in 0.1 s each, so there is no net drift.
		rR.addAction(sequence(
			delay(step*2f), fadeIn(step),
			forever(sequence(
				rotateBy(r,  step/10f, Interpolation.circle),
				rotateBy(-r,  step/10f, Interpolation.circle)
			))
		));
		w1.addAction(sequence(
			delay(step*4f), fadeOut(step)
		));
		w3.addAction(sequence(
			delay(step*4f), fadeOut(step)
		));
		// Each wheel cycle takes 2 s. wd1 fades in while wd2 fades out and the reverse follows, so
		// the visible frame swaps about once a second.
		wd1.addAction(sequence(
				delay(step*2f),
				forever(sequence(
					fadeIn(step/2f), delay(step/2f),
					fadeOut(step/2f), delay(step/2f)
				))
			));
		wd2.addAction(sequence(
				delay(step*2f),
				forever(sequence(
					fadeOut(step/2f), delay(step/2f),
					fadeIn(step/2f), delay(step/2f)
				))
			));
	}

	/**
	 * The static wheels are restored first. The running rat and the dynamic wheels then have their
	 * actions cleared before fading out, since their forever loops would otherwise keep animating
	 * over the fade.
	 */
	public void ratCrazyStop () {
		find(Item.workroom_rat_wheel_static_i1).fadeIn();
		find(Item.workroom_rat_wheel_static_i3).fadeIn();
		ItemImage rr = find(Item.workroom_rat_running);
		ItemImage wdOne = find(Item.workroom_rat_wheel_dynamic_i1);
		ItemImage wdTwo = find(Item.workroom_rat_wheel_dynamic_i2);
		
		rr.clearActions();
		rr.fadeOut();
		
		wdOne.clearActions();
		wdOne.fadeOut();
		
		wdTwo.clearActions();
		wdTwo.fadeOut();
	}

	/**
	 * The rat shares the same 2.5 s drinking lead-in as the other outcomes. The dead rat is hidden
	 * first, then fades in at 2.5 s and squeaks. It jerks by twitch degrees in 0.1 s, waits 1 s
	 * and settles back over 4 s.
	 */
	public void ratDeadStart () {
		final ItemImage rS = find(Item.workroom_rat_standing);
		final ItemImage rD = find(Item.workroom_rat_drinking);
		ItemImage r = find(Item.workroom_rat_dead);
		r.fadeOut();
		final float step = 1F;
		final float twitch = Tools.getScreenPixels(5f*step);
		rS.addAction(sequence(
			fadeIn(step/3f), delay(step/3f), fadeOut(step/3f)
		));
		rD.addAction(sequence(
			delay(step/2f), fadeIn( step/2f),
			onSoundAction(Sfx.rats_talk_i1, Sfx.rats_talk_i2, Sfx.rats_talk_i3),
			delay(step), fadeOut( step/2f)
		));
		r.addAction(sequence(
			delay(2.5f), r.actionFadeIn(),
			sequence(
				onSoundAction(Sfx.squeak_i1),
				rotateBy(twitch, step/10f, Interpolation.exp10Out),
				delay(step),
				rotateBy(-twitch, step*4f)
			)
		));
	}

	/**
	 * Same drinking lead-in as ratDeadStart. The sleeping rat squeaks and then fades in after 2.5
	 * s.
	 */
	public void ratSleepStart () {
		final ItemImage rS = find(Item.workroom_rat_standing);
		final ItemImage rD = find(Item.workroom_rat_drinking);
		final ItemImage r = find(Item.workroom_rat_sleeping);
		r.fadeOut();
		final float step = 1F;
		rS.addAction(sequence(
			fadeIn(step/3f), delay(step/3f), fadeOut(step/3f)
		));
		rD.addAction(sequence(
			delay(step/2f), fadeIn( step/2f),
			onSoundAction(Sfx.rats_talk_i1, Sfx.rats_talk_i2, Sfx.rats_talk_i3),
			delay(step), fadeOut( step/2f)
		));
		r.addAction(sequence(
			delay(2.5f),
			onSoundAction(Sfx.squeak_i1),
			r.actionFadeIn()
		));
	}

	/**
	 * Unlike the other outcomes, the drinking rat here uses its own actionFadeIn. The zombie rat
	 * appears after a 2 s delay.
	 */
	public void ratZombieStart () {
		final ItemImage rS = find(Item.workroom_rat_standing);
		final ItemImage rD = find(Item.workroom_rat_drinking);
		final ItemImage r = find(Item.workroom_rat_zombie);
		r.fadeOut();
		final float step = 1F;
		rS.addAction(sequence(
			fadeIn(step/3f), delay(step/3f), fadeOut(step/3f)
		));
		rD.addAction(sequence(
			delay(step/2f), rD.actionFadeIn(),
			onSoundAction(Sfx.rats_talk_i1, Sfx.rats_talk_i2, Sfx.rats_talk_i3),
			delay(step), fadeOut( step/2f)
		));
		r.addAction(sequence(
			delay(2f), r.actionFadeIn()
		));
	}

	/**
	 * Hides all three drug outcomes and stops the hyperactive animation, which returns the cage to
	 * the idle standing look.
	 */
	public void ratReset () {
		find(Item.workroom_rat_zombie).fadeOut();
		find(Item.workroom_rat_sleeping).fadeOut();
		find(Item.workroom_rat_dead).fadeOut();
		ratCrazyStop();
	}

	// randomly toggles the eyes and claws in the cage
	public void jailStart () {
		// rnd is uniform in [0,1). Below 0.3 nothing changes. From 0.3 to 0.7 the right eyes
		// toggle, plus the right claw above 0.5. From 0.7 up the left eyes toggle, plus the left
		// claw above 0.9. For example, rnd 0.6 toggles claw i22 and eyes i221.
		Runnable update = new Runnable(){
			public void run(){
				float rnd = MathUtils.random();
				if(rnd < 0.3f) return;
				if(rnd < 0.7f) {
					if(rnd > 0.5f) {
						//clawR
						find(Item.workroom_jail_claw_i22).toggle();
					}
					find(Item.workroom_jail_eyes_i221).toggle();
				} else {
					if(rnd > 0.9f) {
						//clawL
						find(Item.workroom_jail_claw_i21).toggle();
					}
					find(Item.workroom_jail_eyes_i211).toggle();
				}
			}
		};
		// The loop is added to the stage itself and never cleared here, so it keeps ticking every
		// 1.5 s while the stage acts.
		addAction(forever(sequence(
			run(update), delay(1.5f)
		)));
	}

	@Override
	protected Boolean onUse (ItemImage selected, ItemImage item) 
	{
		// Using either pipet on the centrifuge or the microscope puts the pipet back in the room.
		// Both inventory pipets are used up, and the full one loses its "has" contents and is
		// hidden.
		if(item.is(Item.workroom_spinner_click, Item.workroom_micro_click) 
		&& selected.is(Inventory.inv_workroom_pipet, Inventory.inv_workroom_pipet_full)) {
			onSound(Sfx.metal_shelf_i1);
			invFind(Inventory.inv_workroom_pipet).use();
			invFind(Inventory.inv_workroom_pipet_full).data("has", "").hide();
			
			find(Item.workroom_pipet).onEvent(Event.wasRestored).fadeIn().hitOn();
			selected.use();
		}
		else if(item.is(
			Item.workroom_jail_i21_click, Item.workroom_jail_i22_click,
			Item.workroom_jail_i31_click, Item.workroom_jail_i32_click
		)) {
			// The body can be fed to the cage only from inventory. block stays true until
			// jailBodyStart's final action resets it.
			if(selected.is(Inventory.inv_workroom_body)) {
				block = true;
				selected.use();
				jailBodyStart();
			} else if(selected.is(Inventory.inv_workroom_pipet)) {
				onSound(Sfx.growl_breath);
				return onMsg("prefer_to_bother");
			}
		}
		else if(item.is(
			Item.workroom_door_down_click, Item.workroom_rat_standing,
			Item.workroom_rat_sleeping, Item.workroom_rat_zombie,
			Item.workroom_rat_wheel_dynamic_i1, Item.workroom_rat_dead,
			Item.workroom_rat_drinking
		)) {
			// "has" holds the item key of whatever substance the full pipet carries, and an empty
			// string means nothing is loaded. The key's prefix picks the rat's reaction.
			if(selected.is(Inventory.inv_workroom_pipet)) 
			{
				String has = invFind(Inventory.inv_workroom_pipet_full)
					.dataStr("has");
				if("".equals(has)) {
					return onMsg("pipette_empty");
				}
				// Once a dose is given, the notebook task is done and the pipet is emptied, even
				// if no prefix below matches. Marking the drinking rat "used" is the only flag
				// this branch leaves on the rat.
				NotebookStage.setNoteDone(Note.test_drugs);
				invFind(Inventory.inv_workroom_pipet_full).data("has", "").hide();
				find(Item.workroom_rat_drinking).data("used", true);
				onSound(Sfx.glass_touch);
				// Prefix order decides the effect: poison gives the dead rat, trip the zombie,
				// down the sleeping rat, and up or "coffee" the crazy wheel run. Only one exact
				// key per group adds a message, for example Item.shelf_poison_i1080_click, which
				// adds "compound_used_poison".
				if(has.startsWith("shelf_poison")){
					ratDeadStart();
					if(has.equals(Item.shelf_poison_i1080_click.toString()))
						onMsg("compound_used_poison");
				} else if(has.startsWith("shelf_trip")){
					ratZombieStart();
					if(has.equals(Item.shelf_trip_mavacurine_click.toString()))
						onMsg("psychedelia_mice");
				} else if(has.startsWith("shelf_down")){
					ratSleepStart();
					if(has.equals(Item.shelf_down_scopolamine_click.toString()))
						onMsg("affect_hurt_memory");
				} else if(has.startsWith("shelf_up") 
						|| has.equals("coffee")) {
					ratCrazyStart();
					if(has.equals(Item.shelf_up_desoxymethyltestosterone_click.toString()))
						onMsg("desoxymethyltestosterone_steroid_anabolic");
				}
			}
			return false;
		}
		else {
			return super.onUse(selected, item);
		}
		return true;
	}

	@Override
	protected void onHitOut (final InputEvent e, final float x, final float y) {
		// Tapping empty space while holding the body, pipet or smock returns it to its room spot.
		// The item is faded in, made hittable and flagged restored, the inventory copy is used,
		// and the selection is cleared. Any other held item does nothing here.
		if(currentItem != null) {
			if(currentItem.is(Inventory.inv_workroom_body)) {
				onSound(Sfx.body_fall);
				HUDStage.getInstance().showFixedText("");
				find(Item.workroom_body).onEvent(Event.wasRestored).fadeIn().hitOn();
				currentItem.use();
				currentItemNull();
			} else if(currentItem.is(Inventory.inv_workroom_pipet)) {
				onSound(Sfx.metal_shelf_i1);
				HUDStage.getInstance().showFixedText("");
				find(Item.workroom_pipet).onEvent(Event.wasRestored).fadeIn().hitOn();
				currentItem.use();
				currentItemNull();
			} else if(currentItem.is(Inventory.inv_workroom_smock)) {
				onSound(Sfx.textile_i1);
				find(Item.workroom_smock).onEvent(Event.wasRestored).fadeIn().hitOn();
				currentItem.use();
				currentItemNull();
				onMsg("dont_need_1");
			}
		} else {
			// With nothing held, the finishing sequence shows a warning but still falls through to
			// super. finishTips returning true consumes the tap entirely.
			if(finishing) onMsg("are_attacking");
			else if(finishTips()) return;
			super.onHitOut(e,x,y);
		}
	}

	/**
	 * Progress.incrby with 0 only reads the tip count, which is stored under LabStage.class. After
	 * readyToGo, the first three calls show the exit hint, raise the count and return true. When
	 * the count reaches 3, the next call hides the low body, shows the inventory case and slides
	 * the exit in.
	 */
	private Boolean finishTips () {
		int tips = Progress.incrby(LabStage.class, Type.tips, 0);
		int maxTips = 3;
		
		if(readyToGo()
		&& tips < maxTips) {
			Progress.incrby(LabStage.class, Type.tips, 1);
			onMsg("prefer_all_found", "no_carry_items", "then_exit");
			return true;
		} else if(tips==maxTips) {
			find(Item.workroom_aq_body_low).hide();
			invCaseFadeIn();
			slideInExit();
		}
		return false;	
	}
	
	@Override
	protected Boolean onHit (
		final ItemImage item, final FeedBack fb
	) {
		// Checks run in this order: the finishing warning, then the tips and block gates. Only
		// after both pass does the item-specific handling run.
		if(finishing) {
			return onMsg("are_attacking");
		}
		if(finishTips() || block) return false;
		if(FeedBack.pick == fb) {
			if(      item.is(Item.workroom_pipet)) onSound(Sfx.metal_shelf_i2);
			if(      item.is(Item.workroom_smock)) { 
				onSound(Sfx.textile_i1);
				onMsg("now_scientific_true");
				NotebookStage.setNoteDone(Note.look_like_scientist);
			}
			if( item.is(Item.workroom_body)) onSound(Sfx.box_check_i2);
		}
		if(FeedBack.toggle == fb) {
			if(item.is(Item.workroom_processor)) {
				onSound(Sfx.servofocus);
				onMsg(
					"there_are_animals_attack",
					"dont_namely_a_lot",
					"seems_different_power",
					"nothing_important"
				);
			}
		}
		if(FeedBack.hit == fb) {
			if(      item.is(
				Item.workroom_aq_i1_click, Item.workroom_aq_i2_click,
				Item.workroom_aq_i3_click, Item.workroom_aq_lamprey_i4,
				Item.workroom_aq_i4_click, Item.workroom_aq_lamprey_i1,
				Item.workroom_aq_lamprey_i2, Item.workroom_aq_lamprey_i3,
				Item.workroom_aq_body_blood_i3
			)) {
				// The aquarium message depends on state: the body floating high, then the body low
				// with the light off, then the light off alone, and otherwise general lamprey lore
				// once power is on.
				if(find(Item.workroom_aq_body_high).isShow())
					onMsg("maintains_floating", "system_lampreas_frequently");
				else if(find(Item.workroom_aq_body_low).isShow()
				&& find(Item.engineroom_light_bullseye).isHide()) {
					onMsg("level_open_valve", "about_go_body");
				} else if(find(Item.engineroom_light_bullseye).isHide()) {
					onMsg("level_open_valve");
				} else {
					onMsg(
						"lampreas_without_mandubulas",
							"they_feed_fish_marine",
							"are_you_genetically_modified"
					);
				}
			}
			//rats
			else if(      item.is(
				Item.workroom_rat_standing,
				Item.workroom_rat_sleeping,
				Item.workroom_rat_zombie,
				Item.workroom_rat_wheel_dynamic_i1,
				Item.workroom_rat_dead,
				Item.workroom_rat_drinking
			)) 
			{
				// While the drinking rat still runs its dose sequence, every rat tap only reports
				// that it is drinking. Outcome messages apply only to rats that are currently
				// shown.
				if(find(Item.workroom_rat_drinking).hasActions()) {
					onMsg("taking_chemical");
				} else if( item.is(Item.workroom_rat_dead) && item.isShow()) {
					onMsg("drugs_stop_respiratory");
				} else if( item.is(Item.workroom_rat_sleeping) && item.isShow()) {
					onMsg("drugs_deep_sleep");
				} else if( item.is(Item.workroom_rat_zombie) && item.isShow()) {
					onMsg("drugs_trance");
				} else if( find(Item.workroom_rat_wheel_dynamic_i1).hasActions()) {
					onMsg("drugs_hyperactivity");
				} else if( !find(Item.workroom_rat_standing).hasActions()) {
					onMsg("use_effects_substances");
					find(Item.workroom_rat_standing).addAction(
						sequence(onSoundAction(Sfx.rats_talk_i2),
						Actions.fadeIn(0.3f), delay(1f), fadeOut(0.3f), delay(2f))
					);
				}
			}
			else if( item.is(Item.workroom_blueprint_click)) {
				onMsg("are_system_power", "aquarium_system_automated");
			}
			else if(      item.is(Item.workroom_chair_click, Item.workroom_chair_i2_click)) {
				onMsg("chair", "dont_need_1");
			}
			else if( item.is(Item.workroom_deskdrawers_click)) {
				onSound(
					Sfx.drawer_open, Sfx.door_wooden_slide_in,
					Sfx.door_wooden_slide_out
				);
				onMsg("drawers_documentation", "many_without_importance");
			}
			else if( item.is(Item.workroom_door_down_click )) {
				// The lower door forwards to the LabStage overload with the upper door and
				// CorridorStage, so both door hotspots lead to the same corridor transition.
				return onHit(find(Item.workroom_door_up_click), CorridorStage.class);
			}
			else if( item.is(Item.workroom_folders_click)) {
				onSound(Sfx.paper_flip_i1);
				onMsg("all_lampreys_you_subredesarrolladas", "dont_stop_read");
				
				
			}
			else if(      item.is(
				Item.workroom_jail_i21_click, Item.workroom_jail_i22_click,
				Item.workroom_jail_i31_click, Item.workroom_jail_i32_click
			)) {
				onSound(Sfx.metal_shelf_i1);
				sfxJail();
				// Visible jail blood means the body was already fed, so the reply changes to a
				// warning.
				if(find(Item.workroom_jail_blood).isShow()) {
					onSound(Sfx.growl_breath);
					onMsg("be_leave_place");
				} else 
					onMsg(
						"are_strange", "appear_greedy",
						"best_away"
					);
			}
			else if( item.is(Item.workroom_micro_click)) {
				onSound(Sfx.box_check_i3, Sfx.metal_shelf_i1);
				onMsg("microscope", "dont_serves_1");
			}
			else if( item.is(Item.workroom_papers_i1_click)) {
				onSound(Sfx.paper_flip_i2, Sfx.paper_flip_i1);
				onMsg(
					"are_use_biological",
					"they_speak_operation_paperclip",
					"are_without_importance"
				);
			}
			else if(      item.is(Item.workroom_ptable_i1_click, Item.workroom_ptable_i2_click)) {
				onMsg(
					"hydrogen_single_elements", "bromo_bromides_odor",
					"helium_helios_sun", "mercury_silver","radio_too_danger"
				);
			}
			else if( item.is(Item.workroom_shelf_drawers_click)) {
				onSound(
					Sfx.drawer_open, Sfx.door_wooden_slide_in,
					Sfx.door_wooden_slide_out
				);
				onMsg(
					"fracos_tubes_essay", "distillers_mortars",
					"nothing_serve"
				);
			}
			else if( item.is(Item.workroom_spinner_click)) {
				onSound(Sfx.metal_shelf_i1, Sfx.box_check_i3);
				onMsg(
					"centrifuge", "use_solids_liquids",
					"dont_need"
				);
			}
			
		}
		if(FeedBack.go == fb && item.is(Item.workroom_door_up_click)) {
			// Leaving is refused while the smock is still in the room, unless the level is already
			// marked ready to go.
			if(      find(Item.workroom_smock).isShow()
			&& !readyToGo()) {
				onSound(Sfx.door_lock_i1);
				return onMsg("there_are_look_precisely");
			}
		}
		return super.onHit(item, fb);
	}
	
	/**
	 * Plays the ending. finishing and block stay true until the blood overlay's sequence ends at
	 * 14 s (8 s delay, 2 s in, 4 s out). setReadyToGo then marks the lab finished and frees input.
	 */
	public void adBodyHighAttackStart () {
		finishing = true;
		block = true;
		sfxFinish();
		invCaseFadeOut();
		final ItemImage aqh = find(Item.workroom_aq_body_high);
		Action setReadyToGo = run(new Runnable(){
			public void run () {
				NotebookStage.setNoteDone(Note.finish_lab);
				readyToGo(true);
				onMsg("mission_accomplished");
				finishing = false;
				block = false;
			}
		});
		aqh.fadeIn();
		// The shake starts at 10.5 s and makes 10 pairs of 0.1 s moves, about 2 s in all. Each
		// pair moves by (-3,1) and then (3,-1), so the layer ends where it started.
		findGroup("bodyLayer").addAction(
			sequence(
				delay(10.5f),
				repeat(10,
					sequence(
						moveBy(-3f,1f,0.1f,Interpolation.exp10Out),
						moveBy(3f,-1f,0.1f,Interpolation.exp10Out)
				)
			))
		);
		find(Item.workroom_aq_lamprey_i1).
			addAction( sequence(
				fadeIn(0.5f), delay(1f), fadeOut(0.5f)
			));
		find(Item.workroom_aq_lamprey_i2).
			addAction( sequence(
				delay(1f), fadeIn(0.5f), delay(2f), fadeOut(0.5f)
			));
		find(Item.workroom_aq_lamprey_i3).
			addAction( sequence(
				delay(2f), fadeIn(0.5f), delay(1f), fadeOut(0.5f)
			));
		find(Item.workroom_aq_lamprey_i4).
			addAction( sequence(
				delay(3f), fadeIn(0.5f), delay(1f), fadeOut(0.5f)
			));
		
		find(Item.workroom_aq_body_lamprey_i1).
		addAction( sequence(
			delay(2f), fadeIn(0.5f), delay(7f), fadeOut(2f)
		));
		find(Item.workroom_aq_body_lamprey_i2).
			addAction( sequence(
				delay(4f), fadeIn(0.5f), delay(5f), fadeOut(2f)
			));
		find(Item.workroom_aq_body_lamprey_i3).
			addAction( sequence(
				delay(7f), fadeIn(1f), delay(3f), fadeOut(2f)
			));
		find(Item.workroom_aq_body_blood_i1).
			addAction( sequence(
				delay(4f), fadeIn(2f), delay(6f),
				fadeOut(2f)
			));
		find(Item.workroom_aq_body_blood_i2).
			addAction( sequence(
				delay(6f), fadeIn(1f), delay(4f),
				fadeOut(2f)
			));
		find(Item.workroom_aq_body_blood_i3).
			addAction( sequence(
				delay(8f), fadeIn(1f), delay(2f),
				fadeOut(4f)
			));
		find("workroom_aq_blood_bkg-2").
			addAction( sequence(
				delay(8f), fadeIn(2f),
				fadeOut(4f), setReadyToGo
			));
		// The body fades out from 10 s, roughly as the shake begins.
		aqh.addAction( 
			sequence(
				delay(10f), aqh.actionFadeOut()
			)
		);
	}

	public void adBodyHighHide () {
		find(Item.workroom_aq_body_high)
		.hide().clearActions();
	}

	/**
	 * diff is 1% of the body's y, so a body at y 300 bobs 3 units. The group is reset first so
	 * repeated calls do not compound the offsets. It sinks and tilts 2 degrees over 4 s, then
	 * three parallel branches of equal 20 s length loop together and stay in phase.
	 */
	public void adBodyHighStart () {
		final ItemImage aqh = find(Item.workroom_aq_body_high);
		final float diff = aqh.getY()*0.01f;
		final float dly = 2f;
		aqh.show();
		
		Group g_aqh = findGroup("bodyLayer");
		g_aqh.clearActions();
		g_aqh.setPosition(0f, 0f);
		g_aqh.setScale(1f);
		g_aqh.setRotation(0f);
		g_aqh.addAction(
			sequence(
				parallel(
					moveTo(0f, -diff, 4f, Interpolation.exp5),
					rotateTo(2f, 4f)
				),
				forever(parallel(
					sequence(
						delay(dly),
						scaleTo(0.95f, 1f, 8f),
						delay(dly), scaleTo(1.05f,1f,8f)
					),
					sequence(
						delay(dly),
						rotateTo(0f, 8f),
						delay(dly), rotateTo(2f, 8f)
					),
					sequence(
						delay(dly),
						moveTo(0f, diff, 8f, Interpolation.exp5),
						delay(dly), moveTo(0f, -diff, 8f, Interpolation.exp5)
					)
				))
			)
		);
	}

	/**
	 * Two independent forever loops run on the tank sound's actor. The position loop lasts 22 s
	 * (4+5+4+5+4) and the alpha loop 19 s (4+8+5+2), so their combination keeps shifting.
	 */
	protected void sfxAquarium () {
		getSfx(Sfx.loop_aquarium_tank).addAction(
			forever(sequence(
				moveTo(0.2f, 0.8f, 4f), delay(5f),
				moveTo(0.3f, 1f, 4f), delay(5f),
				moveTo(0.1f, 1.1f, 4f)
		)));
		
		getSfx(Sfx.loop_aquarium_tank).addAction(
			forever(sequence(
				alpha(0.5f, 4f), delay(8f),
				alpha(0.1f, 5f), delay(2f)
		)));
	}

	protected void sfxJail () {
		// The breathing sound's actions are added only when none are running, so repeated jail
		// taps do not stack them. The alpha target comes from GetOne.random over the array {0.5,
		// 0.8}.
		if(getSfx(Sfx.loop_catarrh_breathing).getActions().size < 1) {
			getSfx(Sfx.loop_catarrh_breathing).addAction(
				sequence(
					moveTo(-0.8f, 0.8f, 6f),
					delay(5f),
					moveTo(-0.7f, 1f, 4f)
			));
			getSfx(Sfx.loop_catarrh_breathing).addAction(
				sequence(
					alpha(GetOne.random(new float[]{0.5f, 0.8f}), 4f),
					delay(2f), fadeOut(5f), delay(2f)
			));
		}
	}

	@Override
	public void onHide () {
		// The HUD sound fades out over 1 s before the parent's hide logic runs.
		HUDStage.getInstance().sfx.fadeOut(1f);
		super.onHide();
	}

	protected void focusCamera() {
		final Group main = findGroup("workroom");
		// x centres the room group on the stage and adds the wide shift. For example, a stage 1000
		// wide with a group 1600 wide and no shift gives -300. The move runs only when x differs,
		// after a 0.5 s delay over 0.7 s.
		float x = (getWidth()/2f) - (main.getWidth()/2f) + getWideShift();
		if(x != main.getX()) {
			main.addAction(sequence(
				delay(0.5f),
				moveTo(x, 0.0f, 0.7f, Interpolation.exp5Out)
			));
		}
	}

	@Override
	public void onShow(String prevStageKey) {
		focusCamera();
		sfxIdle(Sfx.loop_amb_general_i3);
		ItemImage aqi2 = find("workroom_aq_2_bkg-2");
		ItemImage aqi1 = find("workroom_aq_1_bkg-2");
		// The aquarium runs only with the engine-room bullseye light shown. If the body sits low
		// and the level is not finished, a working timer keeps the body floating; otherwise the
		// lamprey attack ending starts.
		if(find(Item.engineroom_light_bullseye).isShow()) {
			sfxAquarium();
			lampreyStart();
			if(!readyToGo()
			&& find(Item.workroom_aq_body_low).isShow()) {
				if(!find(Item.engineroom_light_timer).isHide()
				&& !timerBroken())
					adBodyHighStart();
				else {
					lampreyStop();
					adBodyHighAttackStart();
				}
			}
			aqi1.show();
			// The hasActions check keeps repeated shows from adding a second forever toggle loop
			// to the same overlay.
			if(!aqi2.hasActions()) {
			aqi2.addAction(
				forever(sequence(
					delay(3f),
					aqi2.actionToggle(60)
				))
			);
			}
		} else {
			// With the light off, every aquarium layer is hidden and its actions are stopped.
			adBodyHighHide();
			aqi1.hide();
			aqi2.hide().clearActions();
			lampreyStop();
		}
		super.onShow(prevStageKey);
	}

	/**
	 * Stops first so the forever loops never duplicate. Each lamprey gets two loops: a scale pulse
	 * and a toggle. Their delays of 3, 6, 9 and 12 s stagger the four lampreys.
	 */
	protected void lampreyStart () {
		lampreyStop();
		ItemImage l1 = find(Item.workroom_aq_lamprey_i1);
		ItemImage l2 = find(Item.workroom_aq_lamprey_i2);
		ItemImage l3 = find(Item.workroom_aq_lamprey_i3);
		ItemImage l4 = find(Item.workroom_aq_lamprey_i4);
		l1.addAction(forever(sequence(
			delay(3f),
			scaleTo(0.95f, 1f, 5f),
			scaleTo(1f,1f,5f)
		)));
		l1.addAction(forever(sequence(
			delay(3f),
			l1.actionToggle(60)
		)));
		l2.addAction(forever(sequence(
			delay(6f),
			scaleTo(0.95f, 1f, 6f),
			scaleTo(1f,1f,6f)
		)));
		l2.addAction(forever(sequence(
			delay(6f),
			l2.actionToggle(60)
		)));
		l3.addAction(forever(sequence(
			delay(9f),
			scaleTo(1.05f, 1f, 7f),
			scaleTo(1f,1f,7f)
		)));
		l3.addAction(forever(sequence(
			delay(9f),
			l3.actionToggle(60)
		)));
		l4.addAction(forever(sequence(
			delay(12f),
			scaleTo(1.05f, 1f, 8f),
			scaleTo(1f,1f,8f)
		)));
		l4.addAction(forever(sequence(
			delay(12f),
			l4.actionToggle(60)
		)));
	}

	/**
	 * Hiding and clearing actions together stops both forever loops that lampreyStart adds to each
	 * lamprey.
	 */
	protected void lampreyStop () {
		find(Item.workroom_aq_lamprey_i1).hide().clearActions();
		find(Item.workroom_aq_lamprey_i2).hide().clearActions();
		find(Item.workroom_aq_lamprey_i3).hide().clearActions();
		find(Item.workroom_aq_lamprey_i4).hide().clearActions();
	}
}
