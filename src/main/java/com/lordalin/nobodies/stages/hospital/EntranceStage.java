/*
 * Builds the hospital entrance scene with two looping animations, the crash and the couple, plus a
 * sign that can be rotated and taped. setItems adds hidden images and click hotspots. onShow
 * chooses which animation to start from the visibility of the couple, the sign, its tapes and the
 * dead image. onUse lets inventory items rotate or tape the sign and lets the desk opener end
 * either animation. Item visibility acts as the stored state that restore and onShow read back.
 * Since the loops are actions on the crash and couple images, hasActions tells whether one is
 * running.
 */
package com.lordalin.nobodies.stages.hospital;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.ui.ItemImage;

public class EntranceStage extends HospitalStage 
{
	@Override
	protected void setItems()
	{
		final Group main = backgroundGroup("entrance");
		addActor(main);		
			
		// The crash and couple images start unclickable; crashStart and coupleStart turn hits on.
		main.addActor(itemCbkHit(Item.entrance_crash).hitOff());		
		main.addActor(new ItemImage(Item.entrance_crash_right_fucku).hide());
		main.addActor(new ItemImage(Item.entrance_crash_right_pointing).hide());
		main.addActor(new ItemImage(Item.entrance_crash_left_palmface).hide());
		main.addActor(new ItemImage(Item.entrance_crash_left_wtf).hide());
		main.addActor(new ItemImage(Item.entrance_crash_right_dead).hide());
		
		main.addActor(itemCbkHit(Item.entrance_couple).hitOff());		
		main.addActor(new ItemImage(Item.entrance_chocolates_bun).hide());	
		main.addActor(new ItemImage(Item.entrance_chocolates_opened).hide());
		main.addActor(new ItemImage(Item.entrance_girl_blink).hide());
		main.addActor(new ItemImage(Item.entrance_girl_smile).hide());		
		main.addActor(new ItemImage(Item.entrance_male_left_quiet).hide());
		main.addActor(new ItemImage(Item.entrance_male_right_quiet).hide());
		main.addActor(new ItemImage(Item.entrance_male_left_loving).hide());
		main.addActor(new ItemImage(Item.entrance_male_right_eating).hide());
		main.addActor(new ItemImage(Item.entrance_male_smile).hide());
		
		main.addActor(new ItemImage(Item.entrance_sign_left).hide());
		main.addActor(new ItemImage(Item.entrance_sign_tape_left).hide());
		main.addActor(new ItemImage(Item.entrance_sign_tape_right).hide());
		
		main.addActor(itemCbkHit(Item.entrance_reception_click));	
		main.addActor(itemCbkHit(Item.entrance_left_window_click));	
		main.addActor(itemCbkHit(Item.entrance_sign_click));	
		main.addActor(itemCbkHit(Item.entrance_road_click));	
		main.addActor(itemCbkHit(Item.entrance_banner_click));
		main.addActor(itemCbkHit(Item.entrance_windows_click));		
		main.addActor(itemCbkHit(Item.entrance_exit_click));
		
		main.addActor(itemCbkGo(Item.entrance_reception_click, ReceptionStage.class));
	}
	
	@Override
	public void restore()
	{
		// Reads item state to reset the entrance: the couple returns when waiting_doc is hidden. A
		// dead crash image is hidden again and the desk opener is restored to the inventory.
		if(find(Item.waiting_doc).isHide())
		{
			find(Item.entrance_couple).show();
		}
		if(find(Item.entrance_crash_right_dead).isShow())
		{
			find(Item.entrance_crash_right_dead).hide();
			invFind(Inventory.inv_desk_opener).restore();
		}
		
		super.restore();
	}
	
	@Override
	protected Boolean onHit(ItemImage item, FeedBack fb) 
	{		
		// Only plain hit feedback is handled here; every other feedback goes straight to the
		// parent.
		if(FeedBack.hit == fb)
		{
			if(item.is(
				Item.entrance_crash,
				Item.entrance_couple,
				Item.entrance_exit_click,
				Item.entrance_road_click,
				Item.entrance_windows_click))
			{
				onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
				return onMsg(item.getName());
			}
			
			if(item.is(Item.entrance_sign_click))
			{
				onSound(Sfx.metal_shelf_i2, Sfx.metal_shelf_i1);
				
				// While the couple is visible, hitting a taped sign strips both tapes and shows
				// "best_so" instead of the sign messages.
				if(find(Item.entrance_couple).isShow() && 
				  (find(Item.entrance_sign_tape_left).isShow() ||
				   find(Item.entrance_sign_tape_right).isShow()))
				{
					find(Item.entrance_sign_tape_left).fadeOut();
					find(Item.entrance_sign_tape_right).fadeOut();
					return onMsg("best_so");
				}
				
				// Otherwise the message depends on the sign state: sign_left with left tape,
				// sign_left without tape, or the default with a hint key.
				if(find(Item.entrance_sign_left).isShow())
				{				
					if(find(Item.entrance_sign_tape_left).isShow())
						return onMsg("sign_hacked");				
					else
						return onMsg("sign_without_tape");
				}		
				else
				{
					return onMsg(item.getName(), "entrance_sign_hint");
				}
			}
			
			if(item.is(Item.entrance_banner_click))
			{
				return onMsg(item.getName(), "entrance_banner_hint");
			}
		}
		
		return super.onHit(item, fb);
	}
	

	@Override
	public Boolean onUse(ItemImage selected, ItemImage item) 
	{
		// Each spanner use rotates the sign once more; see signRotate.
		if(item.is(Item.entrance_sign_click) && selected.is(Inventory.inv_room101_spanner))
		{
			onSound(Sfx.screw);
			signRotate();
			return onMsg("sign_rotated");
		}
		
		if(item.is(Item.entrance_sign_click) && 
		   selected.is(Inventory.inv_room101_tape))
		{		
			ItemImage rightTape = find(Item.entrance_sign_tape_right);
			ItemImage leftTape = find(Item.entrance_sign_tape_left);
			
			// Only one tape may be on the sign. The tape's side follows sign_left: it goes on the
			// left when sign_left is shown ("tape_right"), otherwise on the right ("tape_wrong").
			if(rightTape.isShow() || leftTape.isShow())
				return onMsg("tape_already");
			
			if(find(Item.entrance_sign_left).isShow())
			{				
				leftTape.fadeIn();
				return onMsg("tape_right");
			}
			else
			{
				rightTape.fadeIn();
				return onMsg("tape_wrong");
			}
		}
		
		// The opener used on the couple stops that animation but is not consumed.
		if(item.is(Item.entrance_couple)&&
		   selected.is(Inventory.inv_desk_opener))
		{
			onSound(Sfx.knife_i1);
			onSound(Sfx.angry_fucku);
			sfxLoose();
			coupleStop();
			return onMsg("couple_escape");
		}
		
		// The opener used on the crash is consumed. crashDead leaves the dead image showing, which
		// keeps onShow from restarting either animation until restore runs.
		if(item.is(Item.entrance_crash)&& 
		   selected.is(Inventory.inv_desk_opener))
		{
			onSound(Sfx.male_hurt);
			onSound(Sfx.knife_hit);
			sfxLoose();
			crashDead();
			selected.use();
			return onMsg("");
		}
		
		return super.onUse(selected, item);
	}
	
	/**
	 * Toggles sign_left, and any tape moves with it. Example: sign_left hidden with the right tape
	 * shown gives right tape out, left tape in, sign_left in. The reverse swap happens when
	 * sign_left is showing.
	 */
	public void signRotate()
	{
		ItemImage rightTape = find(Item.entrance_sign_tape_right);
		ItemImage leftTape = find(Item.entrance_sign_tape_left);
		ItemImage left = find(Item.entrance_sign_left);
		
		if(left.isHide())
		{
			if(rightTape.isShow())
			{
				rightTape.fadeOut();
				leftTape.fadeIn();
			}
			left.fadeIn();
		}
		else
		{
			if(leftTape.isShow())
			{
				rightTape.fadeIn();
				leftTape.fadeOut();
			}
			left.fadeOut();
		}
	}
	
	public void crashStart()
	{
		ItemImage crash = find(Item.entrance_crash);
		// Guards against stacking a second forever loop each time the stage is shown.
		if(!crash.hasActions())
		{
			crash.hitOn();
			
			onSound(Sfx.car_horn);
			onSound(Sfx.metal_crash_i1);
			
			crash.fadeIn();			
			ItemImage leftPalmface = find(Item.entrance_crash_left_palmface).fadeIn();
			ItemImage leftWTF = find(Item.entrance_crash_left_wtf).hide();
			ItemImage rightPointing = find(Item.entrance_crash_right_pointing).fadeIn();
			ItemImage rightFucku = find(Item.entrance_crash_right_fucku).hide();
			
			Action updateLeft = leftPalmface.actionToggle(leftWTF, 8);
			Action updateRight = rightPointing.actionToggle(rightFucku, 8);
			
			// One cycle toggles the left image, then the right, then waits one second; it repeats
			// until crashStop or crashDead clears the actions.
			crash.addAction(Actions.forever(Actions.sequence(
				updateLeft,
				updateRight,
				Actions.delay(1f))));
		}		
	}
	
	/**
	 * Hides everything at once and resets the sign to right tape with sign_left hidden. This makes
	 * the crash start condition in onShow false.
	 */
	public void crashStop()
	{
		ItemImage crash = find(Item.entrance_crash);
		crash.hitOff();
		crash.clearActions();
		crash.hide();
		
		find(Item.entrance_crash_left_palmface).hide();
		find(Item.entrance_crash_left_wtf).hide();
		find(Item.entrance_crash_right_pointing).hide();
		find(Item.entrance_crash_right_fucku).hide();
		
		find(Item.entrance_sign_tape_right).show();
		find(Item.entrance_sign_tape_left).hide();
		find(Item.entrance_sign_left).hide();
	}
	
	/**
	 * Stops the loop and the hotspot but leaves the crash image itself visible.
	 */
	public void crashDead()
	{
		ItemImage crash = find(Item.entrance_crash);
		crash.hitOff();
		crash.clearActions();
		
		find(Item.entrance_crash_left_palmface).fadeOut();
		find(Item.entrance_crash_left_wtf).fadeOut();
		find(Item.entrance_crash_right_pointing).fadeOut();
		find(Item.entrance_crash_right_fucku).fadeOut();
		find(Item.entrance_crash_right_dead).fadeIn();
		
	}
	
	public void coupleStart()
	{
		ItemImage couple = find(Item.entrance_couple);
		
		// Re-enabled on every call, even when the animation is already running.
		couple.hitOn();
		
		if(!couple.hasActions())
		{
			couple.fadeIn();
			ItemImage maleLeftQuiet = find(Item.entrance_male_left_quiet).fadeIn();
			ItemImage maleRightQuiet = find(Item.entrance_male_right_quiet).fadeIn();
			
			Action updateMaleLeft = find(Item.entrance_male_left_loving).hide().actionToggle(maleLeftQuiet, 8);
			Action updateMaleRight = find(Item.entrance_male_right_eating).hide().actionToggle(maleRightQuiet, 8);
			Action updateMaleSmile = find(Item.entrance_male_smile).hide().actionToggle(8);
			Action updateGirlSmile = find(Item.entrance_girl_smile).hide().actionToggle(5);
			
			// Three action chains run on the couple image: this forever toggle loop, a one-time
			// chocolates fade-in after 5 s, and the blink loop.
			couple.addAction(Actions.forever(Actions.sequence(
				updateMaleLeft,
				updateMaleRight,
				updateMaleSmile,
				updateGirlSmile,
				Actions.delay(1f))));		
			
			Action updateChocolates = find(Item.entrance_chocolates_opened).hide().actionFadeIn();
			couple.addAction(Actions.sequence(Actions.delay(5f), updateChocolates));
			
			Action updateGirlBlink = find(Item.entrance_girl_blink).hide().actionToggle(100);
			// Each blink cycle waits 1 s, toggles, waits 0.5 s, toggles back and then waits 5 s.
			couple.addAction(Actions.forever(Actions.sequence(
				Actions.delay(1f),
				updateGirlBlink,
				Actions.delay(0.5f),
				updateGirlBlink,
				Actions.delay(5f))));	
		}		
	}
	
	public void coupleStop()
	{
		ItemImage couple = find(Item.entrance_couple);		
		
		// Does nothing if the couple animation is not running, so repeated calls are harmless.
		if(couple.hasActions())
		{
			couple.hitOff();			
			couple.clearActions();
			
			couple.fadeOut();
			find(Item.entrance_male_left_quiet).fadeOut();
			find(Item.entrance_male_right_quiet).fadeOut();
			find(Item.entrance_male_left_loving).fadeOut();
			find(Item.entrance_male_right_eating).fadeOut();
			find(Item.entrance_male_smile).fadeOut();
			find(Item.entrance_girl_smile).fadeOut();
			find(Item.entrance_chocolates_opened).fadeOut();
			find(Item.entrance_girl_blink).fadeOut();
		}		
	}
	
	@Override
	public void onShow(String prevStageKey)
	{
		if(SfxActor.isAmbienceOn())
		{
			sfxIdle(Sfx.loop_amb_wind);			
			// Starts one of two cricket loops. It repeats forever with waits and alpha levels
			// chosen from fixed sets once per stage show.
			getSfx(GetOne.random(new Enum[]{Sfx.loop_crickets_i1, Sfx.loop_crickets_i2})).addAction(Actions.forever(Actions.sequence(
				Actions.delay(GetOne.random(2f, 5f, 12f)),
				Actions.alpha(GetOne.random(0.3f, 0.6f, 0.9f), 6f),
				Actions.delay(GetOne.random(2f, 6f, 12f)),
				Actions.fadeOut(2f),
				Actions.delay(GetOne.random(20f, 40f, 60f)))));
		}
		
		// A dead crash image blocks both animations. A visible couple starts its loop and forces
		// the crash off; otherwise the crash starts only when the left tape and sign_left are both
		// shown.
		if(find(Item.entrance_crash_right_dead).isHide())
		{
			if(find(Item.entrance_couple).isShow())
			{
				coupleStart();
				crashStop();
			}
			else
			{
				if(find(Item.entrance_sign_tape_left).isShow() &&
				   find(Item.entrance_sign_left).isShow())
				{
					crashStart();
				}
			}
		}		
		
		super.onShow(prevStageKey);
	}
	
	@Override
	public void onEvent(ItemImage item, ItemImage.Event event) 
	{
		if(ItemImage.Event.fadeIn == event || ItemImage.Event.fadeOut == event)
		{
			// Voice lines play only on particular fade directions: when the rude gesture fades in
			// and when the palmface fades out.
			if(item.is(Item.entrance_crash_right_fucku) && ItemImage.Event.fadeIn == event)
			{
				onSound(Sfx.angry_fucku, Sfx.angry_chme, Sfx.angry_sotb);
			}			
			if(item.is(Item.entrance_crash_left_palmface) && ItemImage.Event.fadeOut == event)
			{
				onSound(Sfx.angry_callp, Sfx.angry_idwtdt);
			}
			if(item.is(Item.entrance_sign_tape_left, Item.entrance_sign_tape_right))
			{
				onSound(Sfx.metal_shelf_i2, Sfx.paper_flip_i2);
			}
			super.onEvent(item, event);
		}
		else
		{
			super.onEvent(item, event);
		}
	}
	
	@Override
	public void onHide()
	{
		// Fades the HUD sound out over one second before the parent's hide logic runs.
		HUDStage.getInstance().sfx.fadeOut(1F);
		
		super.onHide();
	}
}
