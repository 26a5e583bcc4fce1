/*
 * Builds the hospital desk scene and reacts to clicks, inventory use and item fade events there.
 * setItems adds hidden certificate and shredder-paper images, click hotspots, pickable and
 * toggleable items and a named dark overlay, all to one background group. onHit, onUse and onEvent
 * look those items up with find, then play sounds, show messages or change visibility, and pass
 * other cases to HospitalStage. The light state is shared with IntranetStage through two overlays
 * found by name: "desk_dark" on this stage and "intranet_dark" through StageManager. onHit and
 * onShow set both overlays together.
 */
package com.lordalin.nobodies.stages.hospital;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

public class DeskStage extends HospitalStage
{
	@Override
	protected void setItems()
	{
		final Group main = backgroundGroup("desk");
		addActor(main);
		
		// The certificate and shredder-paper images start hidden; onHit and onUse decide what to
		// do by checking whether they are shown.
		main.addActor(new ItemImage(Item.desk_cert_green).hide());		
		main.addActor(new ItemImage(Item.desk_cert_red).hide());
		main.addActor(new ItemImage(Item.desk_shredder_paper_i1).hide());
		main.addActor(new ItemImage(Item.desk_shredder_paper_i2).hide());
		
		main.addActor(itemCbkHit(Item.desk_board_click));
		
		main.addActor(itemCbkHit(Item.desk_bookcase_down_click));
		main.addActor(itemCbkHit(Item.desk_bookcase_up_click));
		main.addActor(itemCbkHit(Item.desk_degree_click));
		
		main.addActor(itemCbkHit(Item.desk_shredder_click));
		
		main.addActor(itemCbkPick(Item.desk_opener));
		main.addActor(itemCbkPick(Item.desk_cards));
		
		main.addActor(itemCbkGo(Item.desk_reception_click, ReceptionStage.class));
		main.addActor(itemCbkGo(Item.desk_intranet_click, IntranetStage.class));
		
		main.addActor(itemCbkToggle(Item.desk_switch));
		main.addActor(itemCbkToggle(Item.desk_drawer));
		
		main.addActor(itemCbkHit(Item.desk_trash_click));
		
		// dark screen
		OverlayerActor dark = new OverlayerActor(0, 0, Tools.getLayoutWidth(), getHeight(), Color.valueOf("020110CD"));
		// onHit and onShow find this overlay by the name "desk_dark". Because it ignores touches,
		// clicks pass through it to the desk items beneath even while it is visible.
		dark.setName("desk_dark");
		dark.setTouchable(Touchable.disabled);
		dark.setVisible(false);
		main.addActor(dark);
		
		// Added after the overlay, so the screen is drawn on top of it and is not darkened.
		main.addActor(new ItemImage(Item.desk_screen));	
	}
	
	@Override
	public void restore()
	{		
		super.restore();
	}
	
	@Override
	protected Boolean onHit(ItemImage item, FeedBack fb) 
	{
		if(FeedBack.go == fb && item.is(Item.desk_reception_click))
		{
			onSound(Sfx.door_close);
		}
		
		if(FeedBack.toggle == fb && item.is(Item.desk_switch))
		{
			OverlayerActor dark = getRoot().findActor("desk_dark");
			// Reaches an overlay that lives on the intranet stage, so the two rooms switch their
			// darkness together.
			OverlayerActor darkIntranet = (OverlayerActor) StageManager.getInstance().findActor("intranet_dark");
			
			// The branch follows the switch image's visibility at the moment onHit runs. Both
			// branches give the two overlays the same value.
			if(item.isHide())
			{
				onSound(Sfx.switch_off);
				dark.setVisible(true);
				darkIntranet.setVisible(true);
			}
			else
			{
				onSound(Sfx.switch_on);
				dark.setVisible(false);
				darkIntranet.setVisible(false);
			}
		}
		
		if(item.is(
			Item.desk_board_click,
			Item.desk_degree_click,			
			Item.desk_trash_click))
		{
			onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
			return onMsg(item.getName());
		}
		
		// Both bookcase halves share the single "desk_bookcase" message.
		if(item.is(
			Item.desk_bookcase_up_click,
			Item.desk_bookcase_down_click))
		{
			onSound(Sfx.box_check_i2, Sfx.box_check_i6);
			return onMsg("desk_bookcase");
		}
		
		// With no paper in the shredder it only shows a message. Otherwise the full sheet fades
		// out, then after 0.5 s the half sheet fades out. There is no return after this, so
		// control falls through to super.onHit.
		if(FeedBack.hit == fb && item.is(Item.desk_shredder_click))
		{
			onSound(Sfx.paper_flip_i1, Sfx.paper_flip_i2);
			
			ItemImage paper = find(Item.desk_shredder_paper_i1);
			ItemImage paperHalf = find(Item.desk_shredder_paper_i2);
			if(!paper.isShow())
			{
				return onMsg("desk_shredder_click");
			}
			
			paper.addAction(Actions.sequence(
				paper.actionFadeOut(),
				Actions.delay(0.5f),
				paperHalf.actionFadeOut()));
		}
		
		// When leaving for the intranet with a certificate on the desk, red is checked first, so
		// at most one certificate is picked per call. The intranet copy is hidden and its "code"
		// data is carried onto the inventory item.
		if(FeedBack.go == fb && item.is(Item.desk_intranet_click))
		{
			ItemImage red = find(Item.desk_cert_red);
			ItemImage green = find(Item.desk_cert_green);
			if(red.isShow())
			{
				find(Item.intranet_cert_red).hide();
				invPickAnimation(red);				
				invPick(red).data("code", find(Item.intranet_cert_red).dataStr("code"));
				return onMsg("cert_red_pick");
			}
			if(green.isShow())
			{
				find(Item.intranet_cert_green).hide();				
				invPickAnimation(green);				
				invPick(green).data("code", find(Item.intranet_cert_green).dataStr("code"));
				return onMsg("cert_green_pick");
			}
		}
		
		return super.onHit(item, fb);
	}
	
	@Override
	public void onEvent(ItemImage item, ItemImage.Event event) 
	{
		if(ItemImage.Event.fadeIn == event || ItemImage.Event.fadeOut == event)
		{
			if(item.is(Item.desk_drawer))
			{
				// Opening and closing the drawer both play a sound. The "desk_drawer" message only
				// shows on fadeIn.
				onSound(Sfx.drawer_open, Sfx.drawer_close);
				
				if(ItemImage.Event.fadeIn == event)
				{
					onMsg("desk_drawer");
				}
			}
			
			if(item.is(Item.desk_cards))
			{
				onSound(Sfx.box_check_i4);
			}
			
			if(item.is(Item.desk_opener))
			{
				onSound(Sfx.box_check_i2);
			}
			
			super.onEvent(item, event);
		}
		else
		{
			super.onEvent(item, event);
		}
	}
	
	@Override
	protected Boolean onUse(ItemImage selected) 
	{
		// Putting the opener or the cards back consumes the inventory item and makes the desk copy
		// visible and clickable. Either way the call continues to super.onUse.
		if(selected.is(Inventory.inv_desk_opener))
		{
			selected.use();
			find(Item.desk_opener).fadeIn().hitOn();
		}
		
		if(selected.is(Inventory.inv_desk_cards))
		{
			selected.use();
			find(Item.desk_cards).fadeIn().hitOn();
		}
		
		return super.onUse(selected);
	}
	
	@Override
	public Boolean onUse(ItemImage selected, ItemImage item) 
	{
		// Either certificate can go in the trash, which just consumes it. Or it can go in the
		// shredder, which refuses while paper is already shown; the onHit shredder branch later
		// clears that paper.
		if(selected.is(Inventory.inv_desk_cert_green,
					   Inventory.inv_desk_cert_red))
		{
			if(item.is(Item.desk_trash_click))
			{
				onSound(Sfx.paper_flip_i1, Sfx.paper_flip_i2);
				selected.use();
				return true;
			}
			if(item.is(Item.desk_shredder_click))
			{	
				if(find(Item.desk_shredder_paper_i1).isShow())
				{
					onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
					return onMsg("shredder_full");
				}
				
				onSound(Sfx.paper_flip_i1, Sfx.paper_flip_i2);				
				find(Item.desk_shredder_paper_i1).fadeIn();
				find(Item.desk_shredder_paper_i2).fadeIn();
				selected.use();
				return true;
			}
		}
		
		// The lamp is not consumed here. lampUV is called on the intranet stage before the
		// transition to it.
		if(selected.is(Inventory.inv_operating_uv_lamp) &&
		   item.is(Item.desk_intranet_click))
		{
			msgHit = 1;
			((IntranetStage)StageManager.getInstance().get(IntranetStage.class)).lampUV();
			stageTransition(IntranetStage.class);
			return true;
		}
		
		return super.onUse(selected, item);
	}
	
	@Override
	public void onShow(String prevStageKey)
	{
		if(SfxActor.isAmbienceOn())
		{		
			sfxIdle(Sfx.loop_amb_quite);
		}
		// Marked done every time the desk is shown.
		NotebookStage.setNoteDone(NotebookStage.Note.access_practice);	
		
		// dark screen
		OverlayerActor dark = getRoot().findActor("desk_dark");
		// Brings the darkness back on entry when the switch image is shown but the overlay is not
		// yet visible.
		if(find(Item.desk_switch).isShow() && !dark.isVisible())
		{
			OverlayerActor darkIntranet = (OverlayerActor) StageManager.getInstance().findActor("intranet_dark");
			dark.setVisible(true);
			darkIntranet.setVisible(true);
		}
		
		super.onShow(prevStageKey);
	}
	
	@Override
	public void onHide() 
	{
		// Fades the HUD sound out over one second before the parent's hide logic runs.
		HUDStage.getInstance().sfx.fadeOut(1F);
		
		super.onHide();
	}		
}
