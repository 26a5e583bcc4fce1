/*
 * Builds the living room scene and scripts its puzzles: a safe behind a picture, a basement door,
 * and a closet and a carpet with floorboards under it, where a body can be hidden in either the
 * closet or under the floor. setItems stacks every image into one background group, and the
 * callbacks registered there send clicks to onHit and inventory drops to onUse. Most puzzle state
 * is the visibility of the images themselves, read back with find(...).isShow() or isHide(), and
 * restore resets part of it before deferring to HouseStage. Ambience is requested in onShow and
 * the HUD sound fades in onHide.
 */
package com.lordalin.nobodies.stages.house;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.ui.ItemImage;

public class LivingStage extends HouseStage {
	

    /**
     * Actors are added in drawing order, so later images cover earlier ones; the body-under-floor
     * image goes in before floor_wood, so the boards cover it while they are shown.
     */
    @Override
    protected void setItems() {

        // background 
		Group main = backgroundGroup("living");
		// Every item below becomes a child of this group, not of the stage directly.
		addActor(main);

		// main

        // doors and props
		ItemImage basementDoorOpened = itemCbkGo(
            Item.living_basement_door_opened, BasementStage.class
        );
        main.addActor(basementDoorOpened);

		// Hidden at start; onUse fades it in once the carpet and the floorboards are both hidden
		// and the kitchen body is dropped on the carpet.
		ItemImage floorWoodBody = new ItemImage(Item.living_floor_wood_body);
			floorWoodBody.hide();
        main.addActor(floorWoodBody);

        ItemImage floorWood = new ItemImage(Item.living_floor_wood);
        main.addActor(floorWood);

        // The carpet is a toggle item: onHit picks its sound from isHide(), and onUse only reacts
        // to the crowbar or the body while it is hidden.
        ItemImage carpetClosed = itemCbkToggle(Item.living_carpet_closed);
        	carpetClosed.show();
        main.addActor(carpetClosed);

        // Plain hotspots whose only handling is a sound and messages in the FeedBack.hit branch of
        // onHit.
        main.addActor(itemCbkHit(Item.living_couch_i1_click));
        main.addActor(itemCbkHit(Item.living_couch_i2_click));
        main.addActor(itemCbkHit(Item.living_cups_click));
        main.addActor(itemCbkHit(Item.living_furniture_einstein_click));
        main.addActor(itemCbkHit(Item.living_furniture_books_i1_click));
        main.addActor(itemCbkHit(Item.living_furniture_books_i2_click));
        main.addActor(itemCbkHit(Item.living_furniture_books_i3_click));
        main.addActor(itemCbkHit(Item.living_furniture_books_i4_click));
        main.addActor(itemCbkHit(Item.living_furniture_box_click));
        main.addActor(itemCbkHit(Item.living_furniture_player_i1_click));
        main.addActor(itemCbkHit(Item.living_furniture_player_i2_click));            
        main.addActor(itemCbkHit(Item.living_furniture_stuff_click));
        main.addActor(itemCbkHit(Item.living_furniture_tapes_click));
        main.addActor(itemCbkHit(Item.living_furniture_down_click));
        main.addActor(itemCbkHit(Item.living_lamp_right_click));
        main.addActor(itemCbkHit(Item.living_poster_click));
        main.addActor(itemCbkHit(Item.living_vinyls_i1_click));
        main.addActor(itemCbkHit(Item.living_vinyls_i2_click));

        main.addActor(itemCbkHit(Item.living_ashtray_click));

        // wardrobe
        ItemImage closetBody = new ItemImage(Item.living_closet_body);
        	// Hidden until the kitchen body is dropped on the closet while the closet image is
        	// hidden.
        	closetBody.hide();
		main.addActor(closetBody);

        ItemImage closetClosed = itemCbkToggle(Item.living_closet_closed);
        	closetClosed.show();
        main.addActor(closetClosed);

        // safe box
        ItemImage pictureClosed = itemCbkGo(
            Item.living_picture_closed, SafeBoxStage.class
        );
        	// While shown, the picture covers the safe; a go click fades it out to expose the
        	// safe.
        	pictureClosed.show();
        main.addActor(pictureClosed);

        // Hidden until the safe opens, either through SafeBoxStage fading it in when the dial code
        // is reached or through the safe keys in onUse.
        ItemImage safeOpened = new ItemImage(Item.living_safe_opened);
            safeOpened.hide();
        main.addActor(safeOpened);

        // paths
        ItemImage kitchenDoor = itemCbkGo(
                Item.living_kitchen_door_click, KitchenStage.class
        );
        main.addActor(kitchenDoor);

        main.addActor(itemCbkHit(Item.living_drawer_left_click));

	}

    @Override
    public void onShow(String prevStageKey) {
        // The ambience loop is only requested when ambience is on, and before super.onShow runs.
        if(SfxActor.isAmbienceOn()) sfxIdle(Sfx.loop_amb_general_i3);
        super.onShow(prevStageKey);
    }

    @Override
    public void onHide() {
        // Fades the HUD stage's shared sfx before the base hide runs.
        HUDStage.getInstance().sfx.fadeOut(1);
        super.onHide();
    }

    @Override
    public void restore() {
        // Hides both body images and resets the floorboards, picture and safe door; the carpet,
        // closet and basement door are not touched here.
        find(Item.living_floor_wood_body).hide();
        find(Item.living_floor_wood).show();

        find(Item.living_closet_body).hide();
        find(Item.living_safe_opened).hide();
        find(Item.living_picture_closed).show();
        super.restore();
    }
    
    /**
     * Returns early only for the go cases that show a message or close the basement door; every
     * other path falls through to super.onHit, and the plain hit messages are shown but not
     * returned.
     */
    @Override
    protected Boolean onHit(ItemImage item, FeedBack fb) {
    
        if (FeedBack.go == fb) {

            // basement door
            if(item.is(Item.living_basement_door_opened)) {
                // A hidden door is treated as locked: with readyToGo() the player gets the return
                // message, otherwise the lock sound plays and the keys message shows.
                if(item.isHide()) {
                    if(readyToGo())  
                        return onMsg("already_lack_return", "would_all_found");
                    onSound(Sfx.door_lock);
                    return onMsg("is_keys");
                } else if(readyToGo() && item.isShow()) {
                    // closes the door and hands the basement keys to the player
                    if(find(Item.basement_box_cable_connected).isHide() && find(Item.basement_pick).isShow() ) {
                        onSound(Sfx.door_wooden_close);
                        onSound(Sfx.metal_lock_i1);
                        // The keys go to the inventory and the door fades out; using those keys on
                        // the door in onUse toggles it back.
                        invPick(Inventory.inv_garage_basement_keys_moved);
                        item.fadeOut();
                        return false;
                    }
                }
            }

            // The picture also controls the safe: shown means it hangs in place, hidden means the
            // safe behind it is exposed.
            if(item.is(Item.living_picture_closed)) {
                if(item.isShow()) {
                    onSound(Sfx.folding_open);
                    item.fadeOut();                    
                    return onMsg("seems_open");
                } else {
                    // Once the safe keys were picked, a click closes an open safe door or else
                    // fades the picture back in, and the message depends on readyToGo().
                    if(invFind(Inventory.inv_safe_keys).wasPicked()) {
                        if(find(Item.living_safe_opened).isShow()) {
                            onSound(Sfx.door_cabinet_close);
                            find(Item.living_safe_opened).fadeOut();
                        } else {
                            onSound(Sfx.folding_close);
                            find(Item.living_picture_closed).fadeIn();
                        }
                        return (readyToGo()) ?
                            onMsg("best_so") :
                            onMsg("box_empty");
                    }
                    else if(find(Item.living_safe_opened).isShow()) {
                        // The keys are only picked while the safe is open and before they were
                        // ever picked.
                        onSound(Sfx.keys);
                        invPick(Inventory.inv_safe_keys);
                        return onMsg("found_keys");
                    }
                }
            }
        }


        // Only a sound is chosen here, by current visibility: a hidden closet plays
        // furniture_door_i2 and a shown one furniture_door_i1.
        if (FeedBack.toggle == fb) {
            if(item.is(Item.living_closet_closed))
                onSound(item.isHide() ?
                    Sfx.furniture_door_i2 :
                    Sfx.furniture_door_i1);
            
            if(item.is(Item.living_carpet_closed)) {
                if(item.isHide()) 
                    onSound(Sfx.textile_i3);
                else 
                    onSound(Sfx.textile_i2);
            }
        }

        // The chain is else-if, so one click triggers at most one branch, each playing its sounds
        // and showing its message keys.
        if (FeedBack.hit == fb) {
            if(item.is(Item.living_couch_i1_click, Item.living_couch_i2_click)) {
                onSound(Sfx.textile_i1);
                onMsg("sofa");
            }
            else if(item.is(Item.living_cups_click)) {
                onSound(Sfx.dishware);
                onMsg("go_coffee_cup", "nothing_important");
            }
            else if(item.is(Item.living_furniture_einstein_click)) { 
                onSound(Sfx.glass_touch);
                onMsg("seems_smoking_pipe", "maybe_family", "probably_grandfather_albert");
            }
            else if(item.is(
                Item.living_furniture_books_i1_click,
                Item.living_furniture_books_i2_click,
                Item.living_furniture_books_i3_click,
                Item.living_furniture_books_i4_click
            )) {
                onSound(
                    Sfx.box_check_i2,
                    Sfx.box_check_i3,
                    Sfx.box_check_i4
                );
                onMsg("leagues_july_verne", "dr_robert_stevenson", "could_follow");
            }
            else if(item.is(Item.living_furniture_box_click)) {
                onSound(Sfx.box_check_i1);
                onMsg("boxes_cups", "nothing_require");
            }
            else if(item.is(
                Item.living_furniture_player_i1_click, 
                Item.living_furniture_player_i2_click
            )) {
                onSound(Sfx.vinyl);
                onMsg("dont_disks");
            }
            else if(item.is(Item.living_furniture_stuff_click)) {
                onSound(
                    Sfx.box_check_i2,
                    Sfx.box_check_i3,
                    Sfx.box_check_i4
                );
                onMsg("dont_nothing");
            }
            else if(item.is(Item.living_furniture_tapes_click)) {
                onSound(Sfx.box_check_i1);
                onMsg("are_recording");
            }
            else if(item.is(Item.living_furniture_down_click)) {                
                onSound(
                    Sfx.folding_open,
                    Sfx.folding_close
                );
                onMsg("there_are_bottles_liqueurs", "dont_relax");                
            }
            else if(item.is(Item.living_lamp_right_click)) {
                onSound(Sfx.paper_flip_i2);
                onMsg("lamp_foot", "like_setting");
            }
            else if(item.is(Item.living_poster_click)) {
                onSound(Sfx.paper_flip_i2);
                onMsg("seems_work_theatre");
            }
            else if(item.is(
                Item.living_vinyls_i1_click, 
                Item.living_vinyls_i2_click
            )) {
                onSound(Sfx.paper_flip_i2);
                onMsg(
                    "axis_love_hendrix", 
                    "survival_marley", 
                    "the_floyd", 
                    "good_collection"
                );
            }
            else if(item.is(
                Item.living_ashtray_click
            )) {
                onSound(
                    Sfx.dishware,
                    Sfx.glass_touch
                 );
                onMsg("dont_used_recently");
            }
            else if(item.is(
                Item.living_drawer_left_click
            )) {
                onSound(
                    Sfx.drawer_open,
                    Sfx.paper_flip_i2,
                    Sfx.drawer_close              
                );
                onMsg("guides_notes_old", "nothing_important");
            }            
        }

        return super.onHit(item, fb);
    }
    
    @Override
    protected Boolean onUse(ItemImage selected, ItemImage item) {
        
        // Checks run in order and the first match returns; a pair that matches none goes to
        // super.onUse.
        if(selected.is(Inventory.inv_safe_keys) && item.is(Item.living_basement_door_opened)) {
            // basement door
            return onMsg("dont_lock");
        }

        // Before readyToGo() the keys are refused; after it, they are used up, the picture fades
        // out and the safe door fades in.
        if(selected.is(Inventory.inv_safe_keys) && item.is(Item.living_picture_closed)) {
            // safe keys
            if(readyToGo()) {
                onSound(Sfx.keys);
                selected.use();
                find(Item.living_picture_closed).fadeOut();
                find(Item.living_safe_opened).fadeIn();
                return onMsg("best_so");
            } else {
                return onMsg("need_keys", "later_end_up");
            }
        }

        // toggle() flips the basement door image back and the keys item is used up.
        if(selected.is(Inventory.inv_garage_basement_keys_moved) && item.is(Item.living_basement_door_opened)) {
            
            onSound(Sfx.metal_lock_i1);
            item.toggle();
            selected.use();
            return true;            

        }

        // Only works while the carpet is hidden; toggling floor_wood to hidden is what lets the
        // body go under the floor.
        if(selected.is(Inventory.inv_garage_crowbar) && item.is(Item.living_carpet_closed) && item.isHide()) {            
            onSound(Sfx.wooden_force);
            find(Item.living_floor_wood).toggle();
            return true;                
        }

        // Example: the carpet is toggled to hidden, the crowbar is used on it and floor_wood is
        // now hidden; dropping the kitchen body on the carpet fades in living_floor_wood_body and
        // uses up the body.
        if(selected.is(Inventory.inv_kitchen_body) && item.is(Item.living_carpet_closed) && item.isHide() && find(Item.living_floor_wood).isHide()) {
            sfxLoose();
            onSound(Sfx.wooden_force);
            onSound(Sfx.body_fall);            
            find(Item.living_floor_wood_body).fadeIn();
            selected.use();
            return true;
        }

        // The same drop into the closet, allowed only while the closet image is hidden.
        if(selected.is(Inventory.inv_kitchen_body) && item.is(Item.living_closet_closed) && item.isHide()) {
            onSound(Sfx.body_fall);            
            find(Item.living_closet_body).fadeIn();
            selected.use();
            sfxLoose();
            return true;
        }

		return super.onUse(selected, item);
    }
	
}
