/*
 * Scripts a hole by the pool where a body is buried: a pick digs the hole, the body goes in, then
 * cement and paint cover it. The stage's state is the visibility of four images (hole, body,
 * cement and paint), which onUse changes, onHit reads to pick a message, and restore resets.
 * Painting over cement while the body is in the hole and kitchen_blood is hidden calls
 * setFinished. Separately, readyToGo() makes the pick refuse to dig, restore skip its reset and
 * onHide call invCaseFadeIn.
 */
package com.lordalin.nobodies.stages.house;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.ui.ItemImage;

public class SwimmingPoolStage extends HouseStage {
	

    @Override
    protected void setItems() {
        
        // background
        Group mainGroup = backgroundGroup("spool");
        addActor(mainGroup);		

        // main
        ItemImage hole = itemCbkHit(Item.spool_hole);
        mainGroup.addActor(hole);

        // Body, cement and paint are added in that order above the hole, all hidden at start.
        ItemImage holeDeadBody = new ItemImage(Item.spool_hole_dead_body);
        mainGroup.addActor(holeDeadBody.hide());

        ItemImage holeFixed = new ItemImage(Item.spool_hole_fixed);
        mainGroup.addActor(holeFixed.hide());

        ItemImage holePainted = new ItemImage(Item.spool_hole_fixed_painted);
        mainGroup.addActor(holePainted.hide());


    }

	
    @Override
    protected Boolean onUse(ItemImage selected, ItemImage item) {
        
        if(item.is(Item.spool_hole)) {

        	// While the hole is hidden, the shovel and crowbar only produce a message; once it is
        	// shown they fall through to super.onUse.
        	if(selected.is(Inventory.inv_garage_shovel, Inventory.inv_garage_crowbar)) {
	            if(find(Item.spool_hole).isHide()) {
	                onSound(Sfx.metal_slide_i1);
	                return onMsg("dont_break", "dont_serves");
	            }

        	} else if(selected.is(Inventory.inv_basement_pick)) {
        		if(readyToGo()) { // no more digging once finished
        			onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
        			return onMsg("dont_need_now");
        		} else {
        			onSound(Sfx.digging_i1);
        			// Digging shows the hole and strips any cement and paint, so the burial can be
        			// redone.
        			item.fadeIn();

        			// digging again removes the cement
        			if(find(Item.spool_hole_fixed).isShow()) {
        				find(Item.spool_hole_fixed).fadeOut();
        			}

        			if(find(Item.spool_hole_fixed_painted).isShow()) { // and the paint
        				find(Item.spool_hole_fixed_painted).fadeOut();
        			}

        			return true;
        		}
        	} else if(selected.is(Inventory.inv_kitchen_body)) {
        		// The body only goes into a shown hole that has no cement.
        		if(find(Item.spool_hole).isShow() && find(Item.spool_hole_fixed).isHide()) {
        			onSound(Sfx.grass_fall);
        			find(Item.spool_hole_dead_body).fadeIn();
		            selected.use();
        			return true;
        		}
        	} else if(selected.is(Inventory.inv_backyard_cement)) {
        		if(find(Item.spool_hole).isShow()) {
					onSound(Sfx.digging_i2);
					find(Item.spool_hole_fixed).fadeIn();
        			return true;
        		}
        	} else if(selected.is(Inventory.inv_garage_paint)) {

        		// Paint is refused once applied and only works on cement; with no cement it falls
        		// through to super.onUse.
        		if(find(Item.spool_hole_fixed_painted).isShow()) {
        			onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
        			return onMsg("dont_need_now");
        		} else if(find(Item.spool_hole_fixed).isShow()) {
        			onSound(Sfx.painting);
        			find(Item.spool_hole_fixed_painted).fadeIn();

        			// finish if body buried and kitchen blood gone
        			if(
        				find(Item.spool_hole_dead_body).isShow() &&
        				find(Item.kitchen_blood).isHide()        				 
        			) setFinished();

        			return true;
        		}
        	}
        }
    

        return super.onUse(selected, item);

    }

	@Override
	public void restore() {
		// Skipped entirely when readyToGo(), super.restore() included, so a finished burial is
		// kept.
		if(!readyToGo()){
			// The pool images are reset only if a body was put in the hole.
			if(find(Item.spool_hole_dead_body).isShow()) {
				find(Item.spool_hole).hide();
				find(Item.spool_hole_fixed).hide();

				find(Item.spool_hole_fixed_painted).hide();
				find(Item.spool_hole_dead_body).hide();
				find(Item.spool_hole_fixed).hide();
			}		
			super.restore();
		}
	}
    
    @Override
    protected Boolean onHit(ItemImage item, FeedBack fb) {

    	// While finishTips() is true, clicks stop here and never reach super.onHit.
    	if(finishTips()) return false;
    
    	if (FeedBack.hit == fb) {
            
	        if(item.is(Item.spool_hole)) {
	        	// Messages follow the layers from the top: paint, cement, body, open hole, then
	        	// untouched ground.
	        	if(find(Item.spool_hole_fixed_painted).isShow())
	        		onMsg("seems_was_repaired");
	        	else if(find(Item.spool_hole_fixed).isShow())
	        		onMsg("stayed_neat");
	        	else if(find(Item.spool_hole_dead_body).isShow())
	        		onMsg("sets_perfectly");
	        	else if(item.isShow())
	        		onMsg("there_are_enough");
	        	else	        		
	    	        onMsg("pure_armed");
	        }

    	}

        return super.onHit(item, fb);
    }

	@Override
    public void onShow(String prevStageKey) {
        if(SfxActor.isAmbienceOn()) sfxIdle(Sfx.loop_amb_general_i5);
        super.onShow(prevStageKey);
    }

    @Override
    public void onHide() {
        // invCaseFadeIn runs before the HUD sound fade and the base hide.
        if(readyToGo()) invCaseFadeIn();
        HUDStage.getInstance().sfx.fadeOut(1);
        super.onHide();
    }    

    @Override
    protected void onHitOut(InputEvent event, float x, float y) {
        // The same finishTips() guard as onHit: while it holds, a click outside does not leave the
        // stage.
        if(!finishTips()) {
            goBack();
            super.onHitOut(event, x, y);
        }
    }    
	
}
