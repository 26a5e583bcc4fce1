/*
 * Runs the operating-room scene, where the saw and UV lamp can be taken from or put back on their
 * shelf, and a duct grill leads back to the mortuary. Arriving while the waiting room's doctor is
 * visible raises an alert. While the alert image shows, only exiting to the waiting room or
 * stabbing with the desk opener works. docDie swaps the alert images for the dead doctor. restore
 * clears these and gives the opener back to the inventory.
 */
package com.lordalin.nobodies.stages.hospital;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.ui.ItemImage;

public class OperatingStage extends HospitalStage {

    @Override
    protected void setItems() {
    	Group main=backgroundGroup("operating");    	
    	addActor(main);   	
    	main.addActor(new ItemImage(Item.operating_doc_dead).hide());
    	ItemImage grillDown=new ItemImage(Item.operating_grill_down);
    	main.addActor(grillDown.hide());	    	
    	ItemImage grillUp=itemCbkHit(Item.operating_grill_up).show();
    	main.addActor(grillUp);    	
    	grillUp.linkInverse(grillDown);
    	main.addActor(new ItemImage(Item.operating_doc_alert).hide());	
    	main.addActor(new ItemImage(Item.operating_doc_alert_arm).hide());   	
    	main.addActor(itemCbkPick(Item.operating_saw));
    	main.addActor(itemCbkPick(Item.operating_uv_lamp));        
        main.addActor(itemCbkHit(Item.operating_bed_click));
        main.addActor(itemCbkHit(Item.operating_cert_click));
        main.addActor(itemCbkHit(Item.operating_closet_click));
        main.addActor(itemCbkHit(Item.operating_light_click));
        main.addActor(itemCbkHit(Item.operating_monitor_click));
        main.addActor(itemCbkHit(Item.operating_pencil_click));
        main.addActor(itemCbkHit(Item.operating_switches_click));
        main.addActor(itemCbkGo(Item.operating_waiting_click,WaitingStage.class));    
  }  
    
    @Override
    public void onEvent(ItemImage item, ItemImage.Event event) {
    	if(event==ItemImage.Event.fadeIn || event==ItemImage.Event.fadeOut) {
    		if(item.is(Item.operating_uv_lamp, Item.operating_saw)) {
    			onSound(Sfx.metal_shelf_i2);
    		}
    		super.onEvent(item, event);
    	} else {
    		super.onEvent(item, event);
    	}
    }
    
    /**
     * The alert is made of two images, body and arm, which fade in together and fade out together
     * in docDie.
     */
    protected void docAlert() {
    	find(Item.operating_doc_alert).fadeIn();
    	find(Item.operating_doc_alert_arm).fadeIn();
    }
    
    @Override
    public void restore() {
        find(Item.operating_doc_alert).hide();
        find(Item.operating_doc_alert_arm).hide();
    	// A dead doctor means the opener was spent on him, so restore hides the body and puts the
    	// opener back in the inventory.
    	if(find(Item.operating_doc_dead).isShow()) {
    		find(Item.operating_doc_dead).hide();
            invFind(Inventory.inv_desk_opener).restore();
    	}
    	super.restore();
    }

    @Override
    protected Boolean onHit(ItemImage item, FeedBack fb) {
    	Boolean b;
    	// While alerted, any feedback other than go is refused unless it targets the waiting-room
    	// exit.
    	if(FeedBack.go != fb && !item.is(Item.operating_waiting_click) && find(Item.operating_doc_alert).isShow()) {
    		b = onMsg("cant_doc_alerted");    		
    	} else {
	    	if(FeedBack.hit == fb) {
	    		if(item.is(Item.operating_cert_click,Item.operating_pencil_click, Item.operating_closet_click, Item.operating_monitor_click, Item.operating_light_click, Item.operating_switches_click)) {
	    			onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
	    			return onMsg(item.getName());
	    		}
	    		if(item.is(Item.operating_closet_click)) {
	    			onSound(Sfx.drawer_open, Sfx.drawer_close);
	    			return onMsg("nothing_interesting");
	    		}
	    		if(item.is(Item.operating_grill_up)) {
	    			// A hidden up image means the grill is open. If the body is not being carried,
	    			// the mortuary's own grill fades out so that both sides show as open, and the
	    			// scene switches to the mortuary.
	    			if(item.isHide()) {
	    				if(invFind(Inventory.inv_room101_body).isShow()) {
	    					onSound(Sfx.textile_i1);
	    					return onMsg("mortuary_grill_up_with_body");
	    				}
	    				onSound(Sfx.duct_stuff);
						find(Item.mortuary_grill_up).fadeOut();
						stageTransition(MortuaryStage.class);
	    			} else {
						onSound(Sfx.metal_shelf_i1);
						onMsg("operating_grill_up");
	    			}
	    		}
	    	}
	    	b = super.onHit(item, fb);
    	}
        return b;
    }
    
    public void docDie() {
        find(Item.operating_doc_alert).fadeOut();
        find(Item.operating_doc_alert_arm).fadeOut();
    	find(Item.operating_doc_dead).fadeIn();    	
    }
    
    @Override
    protected Boolean onUse(ItemImage selected) {
    	Boolean b;
    	// Putting the saw or lamp back fades its shelf image in and re-enables hits on it, so it
    	// can be picked again.
    	if(selected.is(Inventory.inv_operating_uv_lamp)) {
    		find(Item.operating_uv_lamp).fadeIn().hitOn();
    		selected.use();
    		b = true;
    	} else if(selected.is(Inventory.inv_operating_saw)) {
    		find(Item.operating_saw).fadeIn().hitOn();
    		selected.use();
    		b = true;
    	} else if(find(Item.operating_doc_alert).isShow() && selected.is(Inventory.inv_desk_opener)) {
    		b = onUse(selected, find(Item.operating_waiting_click));
    	} else {
    		b=super.onUse(selected);
    	}
    	return b;
    }
    
    
    @Override
    public Boolean onUse(ItemImage selected, ItemImage item) {
    	Boolean b;
    	if(find(Item.operating_doc_alert).isShow()) {
    		// Only the opener on the exit kills the alerted doctor and consumes the opener. Every
    		// other use gets the refusal message.
    		if(selected.is(Inventory.inv_desk_opener) && item.is(Item.operating_waiting_click)) {
				onSound(Sfx.male_hurt);
				onSound(Sfx.knife_hit);
				sfxLoose();		    		
				docDie();  
				selected.use();
				b = true;
			}else {
				b = onMsg("cant_doc_alerted");
			}
    	} else {
	    	if((item.is(Item.operating_grill_up) || item.is(Item.operating_grill_down)) && selected.is(Inventory.inv_room102_phillips)) {
	    		onSound(Sfx.screw);
	    		// Toggling here flips only this room's grill; the mortuary image is left
	    		// unchanged.
	    		find(Item.operating_grill_up).toggle();
	    		b = true;
	    	} else {
	    		b=super.onUse(selected, item);
	    	}
    	}	
        return b;
    }
 
    @Override
    public void onShow(String prevStageKey) {
    	if(SfxActor.isAmbienceOn()) {
    		sfxIdle(Sfx.loop_amb_fluorescent);
    	}
    	// Alert takes precedence. The thriller cue plays only when the Progress hit count for this
    	// stage, read through incrby with a zero step, comes back as 0.
    	if(find(Item.waiting_doc).isShow()) {
    		docAlert();
    		sfxLoose();
    	} else if(Progress.incrby(OperatingStage.class, Progress.Type.hit, 0)==0){
    		sfxThriller();
    	}
        super.onShow(prevStageKey);
    }
    
    @Override
    public void onHide() {
    	// The HUD sound actor fades out, ending the fluorescent ambience that onShow started.
    	HUDStage.getInstance().sfx.fadeOut(1);
        super.onHide();
    }
}
