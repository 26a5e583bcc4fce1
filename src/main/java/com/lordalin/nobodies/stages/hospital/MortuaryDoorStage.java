/*
 * Runs the scene at the mortuary door, where the operating saw is plugged into the socket and then
 * used to cut the locked door open. Using the saw on the plug reveals the wire and shows the
 * powered-saw inventory item, which the door check later reads. Hitting the plug or leaving the
 * scene unplugs it again. Once the forced-entry image shows, hitting the door moves to the
 * mortuary stage.
 */
package com.lordalin.nobodies.stages.hospital;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.ui.ItemImage;

public class MortuaryDoorStage extends HospitalStage {

    @Override
    protected void setItems() {
    	Group main=backgroundGroup("door");
    	addActor(main);
    	main.addActor(new ItemImage(Item.door_wire).hide());
    	ItemImage entry=itemCbkHit(Item.door_forced_entry);
    	entry.speedIn=1f;
    	main.addActor(entry.hide());
        main.addActor(itemCbkHit(Item.door_mortuary_click));
        main.addActor(itemCbkHit(Item.door_plug_click));        
	}
    
    @Override
    public void restore() {
    	// Restoring hides the forced-entry image, so the door counts as locked again.
    	find(Item.door_plug_click).hide();
    	find(Item.door_forced_entry).hide();
    	super.restore();
    }    
    
    @Override 
    protected void onHitOut(InputEvent event, float x, float y) {
        goBack();
        super.onHitOut(event, x, y);
    }
    
    @Override
    protected Boolean onHit(ItemImage item, FeedBack fb) {
    	if(FeedBack.hit == fb) {
    		if(item.is(Item.door_plug_click)) {
    			ItemImage wire=find(Item.door_wire);
    			// A visible wire means the saw is plugged in, so this hit unplugs it by hiding
    			// both the wire and the powered-saw item.
    			if(wire.isShow()) {
    				onSound(Sfx.box_check_i3);
    		    	invFind(Inventory.inv_operating_saw_on).hide();
    		    	wire.hide();
    			} else {
    				onMsg("door_plug_click");
    			}
    		}
    		if(item.is(Item.door_mortuary_click)) {
    			// Without the forced-entry image the lock sound plays, and the message result is
    			// returned without reaching the base handler.
    			if(find(Item.door_forced_entry).isShow()) {
    				onSound(Sfx.door_tiny_open);
    				stageTransition(MortuaryStage.class);
    			} else {
    				onSound(Sfx.door_lock_i1);
    				return onMsg("mortuary_close");
    			}
    		}    		
    	}
    	return super.onHit(item, fb);
    }
    
    @Override
    protected Boolean onUse(ItemImage selected) {
    	return super.onUse(selected);
    }
    
    @Override
    public Boolean onUse(ItemImage selected, ItemImage item) {
    	Boolean b;
    	if(selected.is(Inventory.inv_operating_saw) && item.is(Item.door_plug_click)) {
    		ItemImage wire=find(Item.door_wire);    		
    		// If the wire already shows, plugging in again skips the sound and state change, but
    		// the message still appears.
    		if(wire.isHide()) {
    			onSound(Sfx.box_check_i3);
    			wire.fadeIn();
    			invFind(Inventory.inv_operating_saw_on).show();    			
    		}
    		b = onMsg("list_function");
    	} else if(selected.is(Inventory.inv_operating_saw) && item.is(Item.door_mortuary_click)) {
    		// The cut needs the powered-saw item shown, otherwise "saw_off"; cutting an already
    		// open door gives "already_done".
    		if(invFind(Inventory.inv_operating_saw_on).isShow()) {
    			ItemImage entry=find(Item.door_forced_entry);
    			if(entry.isHide()) {
    				onSound(Sfx.grinder);
    				entry.fadeIn(); 
    				b = onMsg("mortuary_forced_entry");
    			} else {
    				b = onMsg("already_done");
    			}
    		} else {
    			b = onMsg("saw_off"); 
    		}
    	} else {
    		b=super.onUse(selected, item);
    	}	
        return b;
    }
    
    @Override
    public void onShow(String prevStageKey) {
    	if(SfxActor.isAmbienceOn()) {
    	}
    	super.onShow(prevStageKey);
    }
    
    @Override
    public void onHide() {
    	// Leaving the scene unplugs the saw, so on return it must be plugged in again before
    	// cutting.
    	invFind(Inventory.inv_operating_saw_on).hide();
    	find(Item.door_wire).hide();
    	super.onHide();
    }
}
