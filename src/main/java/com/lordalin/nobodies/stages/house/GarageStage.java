/*
 * Builds and runs the garage scene, in which clicks, drops and inventory uses change which images
 * are shown and clickable before each handler passes on to the base stage. setItems fills a
 * "garage" background group with the scene images and a named "dark" overlay. onHit, onUse and
 * onHitOut respond to player input. Cutting the cable with the clip darkens the scene through
 * lightsOff, and the cable coming back relights it through lightsOn or restore. toolboxUpdate
 * keeps the moved keys in step with the toolbox, and focusCamera slides the group according to
 * whether the shovel and crowbar are held.
 */
package com.lordalin.nobodies.stages.house;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.alpha;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.delay;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.moveTo;
import static com.badlogic.gdx.scenes.scene2d.actions.Actions.sequence;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.Log;
import com.lordalin.nobodies.utils.Tools;

public class GarageStage extends HouseStage {

	/**
	 * Gives a horizontal offset only on squared layouts and 0 elsewhere. With no shovel inventory
	 * entry it is -50 screen pixels. When readyToGo, it is 200 if the shovel or crowbar entry is
	 * shown; otherwise it is 200 if either entry is hidden. For example, before the player is
	 * ready, with the shovel hidden, the result is 200.
	 */
	protected float getWideShift() {
		if (!Tools.isSquared()) { return 0; }
		ItemImage inv_shovel = invFind(Inventory.inv_garage_shovel);
		ItemImage inv_crowbar = invFind(Inventory.inv_garage_crowbar);
		
		if (inv_shovel == null) { return Tools.getScreenPixels(-50); }
		
		if (readyToGo()) {
			if (inv_shovel.isShow() || inv_crowbar.isShow()) { return Tools.getScreenPixels(200); }
		} else {
			if (inv_shovel.isHide() || inv_crowbar.isHide()) { return Tools.getScreenPixels(200); }
		}
		return Tools.getScreenPixels(-50);
	}
	
	protected void focusCamera() {
	    Group garage = findGroup("garage");
	    // Centres the group and then adds the shift: for a stage 800 wide and a group 1200 wide, x
	    // = 400 - 600 + shift = -200 + shift.
	    float x = (getWidth() / 2) - (garage.getWidth() / 2) + getWideShift();
	    // Animates only when the target differs from the current x: a 0.5s delay, then a 0.7s
	    // exp5Out slide.
	    if (x != garage.getX()) {
	    	 garage.addAction(sequence(
	    			 delay(.5f), 
	    			 moveTo(x, 0f, 0.7F, Interpolation.exp5Out)));
	    }
	}
		 
	/**
	 * Actors are drawn in the order they are added, so images added later sit above earlier ones.
	 */
	protected void setItems() {
		Group g = backgroundGroup("garage");
		addActor(g);
		
		g.addActor(itemCbkGo(Item.garage_exit_door_i1_click, BackyardStage.class));
		g.addActor(itemCbkGo(Item.garage_exit_door_i2_click, BackyardStage.class));
		
		g.addActor(itemCbkHit(Item.garage_light_cable_click));
		g.addActor(itemCbkHit(Item.garage_toolbox_calendar_click));
		
		g.addActor(itemCbkHit(Item.garage_toolbox_down_click));
		g.addActor(itemCbkHit(Item.garage_toolbox_up_left_click));
		g.addActor(itemCbkHit(Item.garage_toolbox_up_right_click));
		
		g.addActor(itemCbkHit(Item.garage_toolbox_up_push_click));
		g.addActor(itemCbkHit(Item.garage_toolbox_down_push_click));
		
		ItemImage i = itemCbkPick(Item.garage_paint);
		g.addActor(i);
		i = itemCbkPick(Item.garage_crowbar);
		g.addActor(i);
		
		i = itemCbkPick(Item.garage_shovel);
		g.addActor(i);
		i = new ItemImage(Item.garage_cable);
		g.addActor(i);
		
		i = new ItemImage(Item.garage_basement_keys);
		g.addActor(i);
		
		i = itemCbkHit(Item.garage_toolbox_moved);
		// The moved toolbox starts shown but not clickable; toolboxUpdate later decides its hit
		// state.
		g.addActor(i.hitOff().show());
		// The cable hotspot starts unclickable, and toolboxUpdate turns it on only while the
		// toolbox is in its non-moved state.
		g.addActor(itemCbkHit(Item.garage_cable_click).hitOff());

		g.addActor(new ItemImage(Item.garage_trunk_body).hide());
		g.addActor(itemCbkToggle(Item.garage_trunk_closed).show());
		
		g.addActor(itemCbkHit(Item.garage_auxbox_click));
		
		i = itemCbkPick(Item.garage_clip);
		g.addActor(i);
				
		i = itemCbkPick(Item.garage_basement_keys_moved);
		// Short fade times make the keys appear and vanish almost at once when the toolbox moves.
		i.speedOut = 0.1f;
		i.speedIn = 0.1f;
		g.addActor(i);
		
		i = new ItemImage(Item.garage_dark_light);
		// Gives the dark-light image a translucent black SHOW colour with alpha 0.8.
		i.SHOW = new Color(0, 0, 0, .8f);
		g.addActor(i.hide());
		//By adding an overlayer, we make sure the whole stage will have the alpha as needed
		OverlayerActor overlayer = new OverlayerActor(0, 0, Tools.getLayoutWidth(), getHeight(), new Color(0,0,0,0));
		overlayer.setName("dark");
		overlayer.setTouchable(Touchable.disabled);
		g.addActor(overlayer);
		
		// Added after the overlay, so the dark window is drawn above the darkening.
		g.addActor(new ItemImage(Item.garage_dark_window).hide());
	}
	
	@Override
	public void restore() {
		// Takes the body back out of the trunk. If the cable had been cut, it also returns the
		// safe keys, relights the scene and removes the cable from the inventory, before the base
		// restore runs.
		ItemImage body = find(Item.garage_trunk_body);
		if (body.isShow()) {
			body.hide();
			
			if (find(Item.garage_cable).isHide()) {
				//Put the cable back and turn the lights on again
				invFind(Inventory.inv_safe_keys).restore();
				find(Item.garage_cable).show();
				find(Item.garage_dark_window).hide();
				find(Item.garage_dark_light).hide();
				// Sets the overlay alpha to 0 at once rather than animating it as lightsOn does.
				getRoot().findActor("dark").setColor(0,0,0,0);
				find(Item.backyard_dark_window).hide();
				invFind(Inventory.inv_garage_cable).hide().hitOff();
			}
			
		}
		super.restore();
	}
	
	@Override
	protected void onHitOut(InputEvent e, float x, float y) {
		
		// While the cable is cut, every click outside an item shows the darkness message, even
		// when an item is also being dropped.
		if (find(Item.garage_cable).isHide()) { onMsg("have_why_dark", "equally_comfortable_darkness"); }
		
		// Dropping a held tool outside any target puts it back in its place: a sound plays, the
		// scene image fades in and becomes clickable, and the inventory entry is used up.
		if (currentItem == null) {
		// Nothing to do
		} else if (currentItem.is(Inventory.inv_garage_crowbar)) {
			onSound(Sfx.switch_on);
			find(Item.garage_crowbar)
			.onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
	    	currentItem.use();
			currentItemNull();
			// Holding or dropping the crowbar or shovel changes getWideShift, so the camera is
			// recentred.
			focusCamera();
		} else if (currentItem.is(Inventory.inv_garage_shovel)) {
			onSound(Sfx.metal_shelf_i1);
			find(Item.garage_shovel)
			.onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
			currentItem.use();
			currentItemNull();
			focusCamera();
		} else if (currentItem.is(Inventory.inv_garage_paint)) {
			onSound(Sfx.fluyd_can);
			find(Item.garage_paint)
			.onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
			currentItem.use();
			currentItemNull();
		} else if (currentItem.is(Inventory.inv_garage_clip)) {
			onSound(Sfx.metal_shelf_i1);
			find(Item.garage_clip)
			.onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
			currentItem.use();
			currentItemNull();
		} else if (currentItem.is(Inventory.inv_garage_basement_keys_moved)) {
			// The base keys image always comes back, but the moved keys only become visible and
			// clickable while the moved toolbox is shown.
			find(Item.garage_basement_keys).fadeIn();
			if (find(Item.garage_toolbox_moved).isShow()){
				find(Item.garage_basement_keys_moved)
				.fadeIn()
				.hitOn();
			}
			onSound(Sfx.box_check_i6);
			currentItem.use();
			currentItemNull();
		}
		super.onHitOut(e, x, y);
	}
	
	/**
	 * While the cable is cut, only "go" feedback, such as the exit doors, passes; any other click
	 * gives the darkness message and returns early.
	 */
	protected Boolean onHit(ItemImage item, FeedBack fb) {

		if (FeedBack.go != fb && find(Item.garage_cable).isHide()) {
			onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
			return onMsg("darkness");
		}
		
		if (FeedBack.toggle == fb && item.is(Item.garage_trunk_closed)) {

	    	// The trunk refuses to toggle until onUse with the safe keys has stored "opened" as
	    	// true.
	    	if (!item.dataBool("opened")) {
	    		onSound(Sfx.door_lock_i1);
	    		return onMsg("is_closed", "need_keys");
	    	} else {
	    		// Picks the close or open sound from whether the closed-trunk image is hidden at
	    		// that moment.
	    		onSound(item.isHide() ? Sfx.door_cabinet_close : Sfx.door_cabinet_open);
	    	}
		}
		if (FeedBack.pick == fb && item.is(Item.garage_basement_keys_moved)) {
			// Picking the moved keys also hides the keys image that sits under the toolbox.
			find(Item.garage_basement_keys).hide();
		}
        if (FeedBack.hit == fb) {
        	
        	if (item.is(Item.garage_light_cable_click)) {
        		onSound(Sfx.jacket_move_i2, Sfx.jacket_move_i1);
        		onMsg("installation_go_precarious");
        	} else if (item.is(Item.garage_toolbox_calendar_click)) {
        		onSound(Sfx.paper_flip_i2);
        		onMsg("all_comes");
        	} else if (item.is(Item.garage_toolbox_up_right_click, 
    						Item.garage_toolbox_up_left_click)) {
        		onSound(Sfx.folding_open, Sfx.folding_close);
	        	onMsg("there_are_parts_auto", "nothing_important");        		
        	} else if (item.is(Item.garage_toolbox_down_click)) {
        		onSound(Sfx.drawer_open, Sfx.drawer_close);
	        	onMsg("there_are_screws", "manuals_mechanics",
	        			"nothing_important");
        	} else if (item.is(Item.garage_auxbox_click)) {
        		onSound(Sfx.box_check_i2);
	        	onMsg("is_empty");
			} else if (item.is(Item.garage_cable_click)) {
        		onSound(Sfx.jacket_move_i2, Sfx.jacket_move_i1);
				onMsg("wiring_connected_lighting");
        	} else if (item.is(Item.garage_toolbox_moved, 
        					Item.garage_toolbox_down_push_click,
        					Item.garage_toolbox_up_push_click)) {
        		ItemImage toolbox = find(Item.garage_toolbox_moved);
        		// The toolbox has not been toggled yet, so isHide() here is the state it will have
        		// after toolbox.toggle() below; this call must stay before the toggle.
        		toolboxUpdate(toolbox.isHide());
        		
        		if (toolbox.isHide()) {
        			onSound(Sfx.wooden_move_i1);
        		} else {
        			onSound(Sfx.wooden_move_i2);
        		}
        		toolbox.toggle();
        		
        	}
        }
        
        // The base handler runs after the sounds and messages above. Picking the shovel or crowbar
        // then changes the shift, so the camera refocuses before the result is returned.
        Boolean res = super.onHit(item, fb);
        if (FeedBack.pick == fb && item.is(Item.garage_shovel, Item.garage_crowbar)) { focusCamera(); }
        return res; 
	}

	/**
	 * When the toolbox is moved, the cable hotspot and the toolbox stop taking clicks and the keys
	 * under it appear. Otherwise the toolbox and the hotspot take clicks and the keys fade away.
	 */
	public void toolboxUpdate(boolean isToolboxMoved) {
		
		//The keys only follow the toolbox while they haven't been picked
		Boolean keysShown = find(Item.garage_basement_keys).isShow();
		ItemImage toolbox = find(Item.garage_toolbox_moved);
        
        if (isToolboxMoved) {
        	Log.i("toolboxMoved.isShow()");
        	find(Item.garage_cable_click).hitOff();
        	toolbox.hitOff();
        	
        	if (keysShown) {
	        	find(Item.garage_basement_keys_moved)
	        	.fadeIn()
	        	.hitOn();
        	}
        } else {
        	Log.i("NOT toolboxMoved.isShow()");
        	toolbox.hitOn();
        	find(Item.garage_cable_click).hitOn();
        	
        	if (keysShown) {
	        	find(Item.garage_basement_keys_moved)
	        	.fadeOut()
	        	.hitOff();
        	}
        }
	}

	@Override
	public void onShow(String fromStage) {
		// On entry, marks the garage note done, refocuses the camera and syncs the keys and
		// hotspots with the toolbox's current visibility.
		NotebookStage.setNoteDone(NotebookStage.Note.check_garage);
		focusCamera();
		toolboxUpdate(find(Item.garage_toolbox_moved).isShow());
		if (SfxActor.isAmbienceOn()) { sfxIdle(Sfx.loop_amb_general_i5); }
		// A zero-duration alpha action brings back the darkness at once if the scene was left
		// dark.
		if (find(Item.garage_dark_window).isShow()) {
			getRoot().findActor("dark").addAction(alpha(.95f, 0));
		}
		// Coming back ready to go with the cable in hand reconnects it automatically, relights the
		// scene and uses up the cable.
		if (readyToGo() && invFind(Inventory.inv_garage_cable).isShow()) {
			find(Item.garage_cable).show().hitOn();
			lightsOn();
			invFind(Inventory.inv_garage_cable).use();
		}
		super.onShow(fromStage);
	}

	@Override
	public void onHide() {
		// Fades the HUD sound over 1 before the base hide runs.
		HUDStage.getInstance().sfx.fadeOut(1);
		super.onHide();
	}
	
	/**
	 * Checks the selected inventory item against the target in order, and any pairing not matched
	 * here goes to the base onUse.
	 */
	protected Boolean onUse(ItemImage selected, ItemImage item) {
		
		//Put the basement keys back in the toolbox
		if (selected.is(Inventory.inv_garage_basement_keys_moved) 
		&& item.is(Item.garage_toolbox_moved, 
    				Item.garage_toolbox_calendar_click)) {
	    	onSound(Sfx.box_check_i6);
			find(Item.garage_basement_keys).fadeIn();
			if (find(Item.garage_toolbox_moved).isShow()){
				find(Item.garage_basement_keys_moved)
				.fadeIn()
				.hitOn();
			}
	    	selected.use(); return true;
		} else if (selected.is(Inventory.inv_garage_crowbar) 
			&& item.is(Item.garage_trunk_closed)) {
			return onMsg("would_use_keys");
		} else if (selected.is(Inventory.inv_garage_crowbar) 
			&& item.is(Item.garage_cable_click)) {
			return onMsg("dont_cable_metal");
		} else if (selected.is(Inventory.inv_safe_keys) 
		&& item.is(Item.garage_trunk_closed)) {
			onSound(Sfx.keys);
	    	onSound(Sfx.car_door_open);
	    	// The "opened" flag is what onHit checks; fading out the closed-trunk image reveals
	    	// the open trunk.
	    	item.data("opened", true);
	    	item.fadeOut(); return true;
		} else if (selected.is(Inventory.inv_kitchen_body) 
				&& item.is(Item.garage_trunk_closed)
				&& item.isHide()) {
	    	onSound(Sfx.body_fall_i2);
	    	find(Item.garage_trunk_body).fadeIn();
	    	selected.use(); sfxLoose(); return true;
	    } else if (selected.is(Inventory.inv_garage_clip) 
			&& item.is(Item.garage_toolbox_moved,
					   Item.garage_toolbox_down_push_click)) {
			onSound(Sfx.metal_shelf_i1);
			find(Item.garage_clip)
			.onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
			selected.use(); return false;
		} else if (selected.is(Inventory.inv_garage_clip) 
		&& item.is(Item.garage_cable_click)) {
			
			//The other tools and the keys must be taken before cutting the light
			if (   find(Item.garage_crowbar).isShow()
				|| find(Item.garage_paint).isShow()
				|| find(Item.garage_shovel).isShow()
				|| find(Item.garage_basement_keys).isShow()) {
				onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
				return onMsg("before_cutting_light");
			} else if (readyToGo()) {
				onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
				return onMsg("dont_need_now");
			} else {
		    	onSound(Sfx.tool_clip);
		    	// Cutting animates the cable into the inventory, darkens the scene and puts the
		    	// clip back in its place as a clickable image.
		    	invPickAnimation(find(Item.garage_cable));
		    	invPick(Inventory.inv_garage_cable);
		    	lightsOff();
				onMsg("have_utility_cable");
				selected.use();
				find(Item.garage_clip)
				.onEvent(ItemImage.Event.wasRestored)
				.show()
				.hitOn();
				NotebookStage.setNoteDone(NotebookStage.Note.get_cables);
				return true;
			}
		}
		return super.onUse(selected, item);
	}
	
	/**
	 * Takes the overlay to 0.95 alpha over 0.3s and fades in the dark window and dark light; the
	 * backyard dark window is shown without a fade.
	 */
	protected void lightsOff() {
    	onSound(Sfx.electric);
    	getRoot().findActor("dark").addAction(alpha(.95f, .3f));
    	find(Item.garage_dark_window).fadeIn();
    	find(Item.garage_dark_light).fadeIn();
    	find(Item.backyard_dark_window).show();
	}

	/**
	 * Mirrors lightsOff: the overlay goes back to alpha 0 over 0.3s and every darkness image is
	 * hidden.
	 */
	protected void lightsOn() {
    	onSound(Sfx.electric);
    	getRoot().findActor("dark").addAction(alpha(0f, .3f));
    	find(Item.garage_dark_window).fadeOut();
    	find(Item.garage_dark_light).fadeOut();
    	find(Item.backyard_dark_window).hide();
	}

}
