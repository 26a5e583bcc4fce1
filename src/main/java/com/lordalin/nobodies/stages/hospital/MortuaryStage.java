/*
 * Runs the mortuary scene: a body that can be carried between the bed and a storage drawer, a duct
 * grill leading to the operating room, and exits to the waiting room. The mortuary grill and the
 * operating-room grill are kept in step, because the screwdriver here toggles both. Placing the
 * body (and its bandage, when the carried item's "bandage" flag is set) in the open drawer is what
 * allows setFinished. Before that, the door must be left uncut. restore puts the body back on the
 * bed or moves it to another room's images, depending on how far play has gone.
 */
package com.lordalin.nobodies.stages.hospital;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.ui.ItemImage;

public class MortuaryStage extends HospitalStage {

    @Override
    protected void setItems() {
    	Group main=backgroundGroup("mortuary");
    	addActor(main);
    	main.addActor(new ItemImage(Item.mortuary_body_storage).hide());	
    	main.addActor(new ItemImage(Item.mortuary_body_bandage_storage).hide());
    	// The two grill images are linked as inverses, so toggling or fading the up image is
    	// paired with the down image.
    	ItemImage grillDown=new ItemImage(Item.mortuary_grill_down);
    	main.addActor(grillDown.hide());	
    	ItemImage grillUp=new ItemImage(Item.mortuary_grill_up);
    	main.addActor(grillUp);   
    	grillUp.linkInverse(grillDown);
    	main.addActor(itemCbkToggle(Item.mortuary_storage_closed).show());
        main.addActor(itemCbkHit(Item.mortuary_cert_click));
        main.addActor(itemCbkHit(Item.mortuary_dock_click));
        main.addActor(itemCbkHit(Item.mortuary_storage_down_click));
        main.addActor(itemCbkHit(Item.mortuary_storage_up_click));
        main.addActor(itemCbkHit(Item.mortuary_trash_click)); 
        main.addActor(itemCbkGo(Item.mortuary_waiting_click,WaitingStage.class));            
        main.addActor(itemCbkHit(Item.mortuary_body));
        main.addActor(new ItemImage(Item.mortuary_body_bandage).hide());
        main.addActor(itemCbkGo(Item.mortuary_operating_click,OperatingStage.class));            
    }  
    
    @Override
    public void restore() {
    	super.restore();
    	find(Item.mortuary_storage_closed).show();
    	ItemImage body=find(Item.mortuary_body);
    	ItemImage band=find(Item.mortuary_body_bandage);
    	ItemImage sband=find(Item.mortuary_body_bandage_storage);
    	ItemImage sbody=find(Item.mortuary_body_storage);
    	// A body left in the drawer moves back to the bed on restore, bringing its bandage with it
    	// when that was stored too.
    	if(sbody.isShow()) {
    		sbody.hide();
    		if(sband.isShow()) {
    			sband.hide();
    			find(Item.mortuary_body_bandage).show();
    		}
    		body.show();
    	}
    	// If the door was cut, the body is on the bed and room102_viktor has not been picked, the
    	// body leaves the bed. It appears as Viktor's image when that item was used, otherwise as
    	// room101's body, with its bandage copied over in both cases.
    	if(find(Item.door_forced_entry).isShow() && body.isShow() && !find(Item.room102_viktor).wasPicked()) {
    		if(find(Item.room102_viktor).wasUsed()) {
    			find(Item.room102_viktor).show();
    			if(band.isShow()) {
    				find(Item.room102_viktor_bandage).show();
    			}
    		} else {
    			find(Item.room101_body).show();
    			if(band.isShow()) {
    				find(Item.room101_body_bandage).show();
    			}	
    		}    		
    		body.hide();
    		band.hide();
    	}
    	readyToGo(false);    	
    }  
    
    @Override
    public void onEvent(ItemImage item, ItemImage.Event event) {
    	if(event==ItemImage.Event.fadeIn || event==ItemImage.Event.fadeOut) {
    		if(item.is(Item.mortuary_storage_closed)) {
    			onSound(Sfx.drawer_close, Sfx.drawer_open);
    		}
    		if(item.is(Item.mortuary_body, Item.mortuary_body_storage)) {
    			onSound(Sfx.textile_i1);
    		}
    		super.onEvent(item, event);
    	} else {
    		super.onEvent(item, event);
    	}
    }
    
    @Override
    protected Boolean onHit(ItemImage item, FeedBack fb) {
    	Boolean b;
    	// When finishTips() is true, every feedback is swallowed and false is returned before any
    	// scene logic runs.
    	if(finishTips()) {
    		b = false;
    	} else {
    		if(FeedBack.go == fb) {
    			if(item.is(Item.mortuary_operating_click)) {
    				// Entering the duct needs the grill open, meaning the up image hidden, and the
    				// body not being carried. Passing both checks plays the duct sound, fades the
    				// grill image back in, then lets the base handler make the move.
    				if(!find(Item.mortuary_grill_up).isHide()) {
    					onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
    					return onMsg("should_open");
    				} else if(invFind(Inventory.inv_room101_body).isShow()){
    					onSound(Sfx.textile_i1);
    					return onMsg("mortuary_grill_up_with_body");
    				} else {
    					onSound(Sfx.duct_stuff);
    					find(Item.mortuary_grill_up).fadeIn();
    				}
    			}
    			if(item.is(Item.mortuary_waiting_click)) {
    				// The waiting-room exit stays locked until the door has been cut from the
    				// other side.
    				if(!find(Item.door_forced_entry).isShow()) {
    					onSound(Sfx.door_lock_i2);
    					return false;
    				} else {
    					onSound(Sfx.door_close);
    				}    				
    			}    			
    		}
    		if(FeedBack.toggle == fb) {
	    		if(item.is(Item.mortuary_storage_closed)) {
		    		// The finish check runs only while the closed-drawer image is hidden and the
		    		// drawer is open. It requires both stored images shown and the door still
		    		// uncut. For example, a stored body without its bandage does not finish the
		    		// scene.
		    		if(item.isHide()) {
		    			if(find(Item.mortuary_body_storage).isShow() &&  find(Item.mortuary_body_bandage_storage).isShow()&& find(Item.door_forced_entry).isHide()) {
		    				setFinished();
		    			}
		    		}
		    		else if(readyToGo()) {
		    			return onMsg("best_so_1");
		    		}
	    		}
    		}
    		if(FeedBack.hit == fb) {
		    	if(item.is(Item.mortuary_body)) {
		    		// If the bed image is hidden there is no body to take, so only a message
		    		// shows. Otherwise the bandage, if shown, and the body animate into the
		    		// inventory as a single inv_room101_body item.
		    		if(!item.isShow()) {
		    			return onMsg("mortuary_bed");
		    		}
	    			ItemImage band=find(Item.mortuary_body_bandage);
		    		if(band.isShow()) {
		    			invPickAnimation(band);
		    		}
		    		invPickAnimation(item);		    		
		    		invPick(Inventory.inv_room101_body);		    			
		    	}
		    	if(item.is(Item.mortuary_cert_click,Item.mortuary_trash_click, Item.mortuary_dock_click)) {
		    		onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
		    		return onMsg(item.getName());		    		
		    	}
		    	if(item.is(Item.mortuary_storage_up_click, Item.mortuary_storage_down_click)) {					    			
					onSound(Sfx.door_lock_i1);
	    			return onMsg("is_closed");		    		
		    	}
	    	}
	    	b = super.onHit(item, fb);
		}
    	return b;
    }
    
    @Override
    protected void onHitOut(InputEvent event, float x, float y) {
        if(finishTips()) {
        }
        super.onHitOut(event, x, y);
    }
    
    
    @Override
    protected Boolean onUse(ItemImage selected) {
    	return super.onUse(selected);
    }
    
    
    @Override
    public Boolean onUse(ItemImage selected, ItemImage item) {
    	Boolean b;
    	if(selected.is(Inventory.inv_room102_phillips) && item.is(Item.mortuary_operating_click)) {
    		onSound(Sfx.screw);
    		// The screwdriver on the duct opening flips the mortuary grill and mirrors the
    		// operating room's grill image. Both sides then show the same state when the player
    		// crosses over.
    		find(Item.mortuary_grill_up).toggle();
    		ItemImage opg=find(Item.operating_grill_up);
    		if(opg.isShow()) {
    			opg.hide();
    		} else {
    			opg.show();
    		}
    		b = true;
    	} else if(selected.is(Inventory.inv_room101_body)) {
			if(item.is(Item.mortuary_body)) {
	    		item.fadeIn();	    		
	    		// The carried body's "bandage" flag decides whether the bandage image is restored
	    		// along with the body.
	    		if(selected.dataBool("bandage")) {
	    			find(Item.mortuary_body_bandage).fadeIn();
	    		}
	    		selected.use();
	    		return true;
	    		
	    	} else  if(item.is(Item.mortuary_storage_closed)) {
	    		// The drawer has to be open, with the closed image hidden, before a body can be
	    		// stored.
	    		if(item.isShow()) {
	    			onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
	    			return onMsg("should_open");
	    		}
	    		find(Item.mortuary_body_storage).fadeIn();
	    		if(selected.dataBool("bandage")) {
	    			find(Item.mortuary_body_bandage_storage).fadeIn();
	    		}
	    		selected.use();
	    		return true;
	    	}else {
	    		b=super.onUse(selected, item);
	    	}
    	} else {
    		b=super.onUse(selected, item);
    	}
        return b;
    }
    
    @Override
    public void onShow(String prevStageKey) {
    	if(SfxActor.isAmbienceOn()) {
            sfxIdle(Sfx.loop_amb_engine_i1);
    	}
        super.onShow(prevStageKey);
    }
    
    @Override
    public void onHide() {
    	// The HUD's sound actor fades out, stopping the engine ambience that onShow started.
    	HUDStage.getInstance().sfx.fadeOut(1);
        super.onHide();
    }
}
