/*
 * Builds the hotel hall scene and handles its clicks, item uses and stage transitions. setItems
 * lays out the scene's clickable items once. onHit and onUse answer clicks and inventory uses with
 * messages and state changes, and pass anything they don't handle to HotelStage. onShow and
 * restore read which signs hang on the two doors and whether the camera and laundry items are
 * visible. A yes sign on the next-room door plus a no sign on this room's door makes the laundry
 * cart appear on the next show. Taking both keys and sheets makes the cart leave on a later show.
 */
package com.lordalin.nobodies.stages.hotel;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

public class HallStage extends HotelStage {

	@Override
	protected float getWideShift() {
		// On squared screens the scene is moved by Tools.getScreenPixels(-30); every other screen
		// shape gets no shift.
		return ( Tools.isSquared() ? Tools.getScreenPixels( -30 ) : 0 );
	}

	@Override 
	protected void setItems() {

		// All items go into this one group, and scene2d draws children in the order they are
		// added. Each sign is added after its door's click area, so the sign draws on top of it.
		final Group main = backgroundGroup( "hall" );
		addActor( main );


	    /*---- create Items ----*/

		final ItemImage cameraOn = itemCbkHit( Item.hall_camera );
		// The working camera starts visible and its off image starts hidden; restore shows the
		// camera again while the multiplexor item is hidden.
		main.addActor( cameraOn.show() );
		final ItemImage cameraOff = new ItemImage( Item.hall_camera_off );
		main.addActor( cameraOff.hide() );

		final ItemImage nextRoom = itemCbkHit( Item.hall_nextroom_click );
		main.addActor( nextRoom );

		final ItemImage nextRoomSignNo = new ItemImage( Item.hall_nextroom_sign_no );
		main.addActor( nextRoomSignNo.hide() );
		final ItemImage nextRoomSignYes = new ItemImage( Item.hall_nextroom_sign_yes );
		main.addActor( nextRoomSignYes.hide() );
		final ItemImage loundryCar = new ItemImage( Item.hall_loundry_car );
		main.addActor( loundryCar.hide() );
		final ItemImage parkingElevator = itemCbkGo( Item.hall_parking_elevator_click, ParkingStage.class );
		main.addActor( parkingElevator );
		// The cart's three click areas start with hits off, and onShow turns them on only when the
		// cart appears.
		main.addActor( itemCbkHit( Item.hall_loundry_car_up_click ).hitOff() );
		main.addActor( itemCbkHit( Item.hall_loundry_sheets_click ).hitOff() );
		main.addActor( itemCbkHit( Item.hall_loundry_keys_click ).hitOff() );
		// Keys and sheets start hidden and unclickable until onShow reveals them together with the
		// cart.
		final ItemImage loundryKeys = itemCbkPick( Item.hall_loundry_keys );
		main.addActor( loundryKeys.hitOff().hide() );
		final ItemImage loundrySheets = itemCbkPick( Item.hall_loundry_sheets );
		main.addActor( loundrySheets.hitOff().hide() );
		final ItemImage doorRoom = itemCbkGo( Item.hall_room_door_click, RoomStage.class );
		main.addActor( doorRoom );
		final ItemImage roomSignNo = new ItemImage( Item.hall_room_sign_no );
		main.addActor( roomSignNo.hide() );
		final ItemImage roomSignYes = itemCbkHit( Item.hall_room_sign_yes );
		main.addActor( roomSignYes );
		final ItemImage terraceStairs = itemCbkGo( Item.hall_terrace_stairs_click, TerraceStage.class );
		main.addActor( terraceStairs );
		// This door starts visible; onHit and onUse treat a hidden opened-door as the locked door.
		final ItemImage serviceDoorOpened = itemCbkGo( Item.hall_service_loundry_door_opened, ServiceLoundryStage.class );
		main.addActor( serviceDoorOpened );
		main.addActor( itemCbkHit( Item.hall_floor_sign_click ) );
		main.addActor( itemCbkHit( Item.hall_morerooms_click ) );
		main.addActor( itemCbkHit( Item.hall_morerooms_picture_click ) );
		main.addActor( itemCbkHit( Item.hall_morerooms_ashtray_click ) );
		main.addActor( itemCbkHit( Item.hall_morerooms_wall_click ) );
		main.addActor( itemCbkHit( Item.hall_morerooms_wall_picture_click ) );
		main.addActor( itemCbkHit( Item.hall_plant_click ) );



	    /*---- Item Link's ----*/

		cameraOn.linkInverse( cameraOff );



	    /*---- Inventory Rules ----*/

		ruleUseToggle( Inventory.inv_hall_loundry_keys, serviceDoorOpened );
		// Each sign may be used on the next-room door or on this room's door. The no-sign rule on
		// roomSignYes targets the hanging yes-sign, so the no-sign can be hung over it.
		ruleUseToggle( Inventory.inv_room_sign_no, nextRoom, nextRoomSignNo );
		ruleUseToggle( Inventory.inv_room_sign_yes, nextRoom, nextRoomSignYes );
		ruleUseToggle( Inventory.inv_room_sign_no, doorRoom, roomSignNo );
		ruleUseToggle( Inventory.inv_room_sign_yes, doorRoom, roomSignYes );
		ruleUseToggle( Inventory.inv_room_sign_no, roomSignYes, roomSignNo );
		// Unlike the other rules, this yes-sign rule names only a target and no item to toggle.
		ruleUseToggle( Inventory.inv_room_sign_yes, roomSignYes );
	}


	@Override
	protected Boolean onHit ( final ItemImage item, final FeedBack fb ) {
        
        // These checks run before the feedback kind is examined, so once readyToGo holds they
        // apply to any click on these items.
        if ( readyToGo() ) {
        	// The door closes only while it is open and the valve handle item is visible.
        	if ( item.is( Item.hall_service_loundry_door_opened ) && item.isShow() && find( Item.service_loundry_valve_handle ).isShow() ) {
        		onSound( Sfx.door_close );
        		item.fadeOut();
        		return onMsg( "best_closed" );
        	}
        	else if ( item.is( Item.hall_room_door_click ) && find( Item.hall_room_sign_no ).isShow() )
               return roomFree();	
        }

        // Looked up before the branches because the pick check near the end needs it.
        final ItemImage cameraOn = find( Item.hall_camera );

        if ( FeedBack.go == fb ) {
            // A hidden door counts as locked here, so a go click plays the lock sound and shows
            // messages.
            if ( item.is( Item.hall_service_loundry_door_opened ) && item.isHide() ) {
				onSound( Sfx.door_lock_i1 );
        		return onMsg( "is_key", "seems_cleaning" );
			}
        }
        else if ( FeedBack.hit == fb ) {
            if ( item.is( Item.hall_floor_sign_click ) )
            	return onMsg( "sixth_flat", "are_high" );
            if ( item.is( Item.hall_morerooms_click ) )
            	return onMsg( "nothing_there" );
            if ( item.is( Item.hall_morerooms_picture_click ) )
            	return onMsg( "paintings" );
            if ( item.is( Item.hall_morerooms_ashtray_click ) )
            	return onMsg( "ashtray_important" );
            if ( item.is( Item.hall_morerooms_wall_click ) )
            	return onMsg( "evidence_time", "dont_budget_maintenance" );
            if ( item.is( Item.hall_morerooms_wall_picture_click ) )
            	return onMsg( "frame", "could_paintings_focus" );
            if ( item.is( Item.hall_plant_click ) )
            	return onMsg( "plant", "dont_testify_against" );
            if ( item.is( Item.hall_loundry_car_up_click ) ) {
				onSound( Sfx.box_check_i7, Sfx.box_check_i4 );
            	return onMsg( "bucket_rags", "dont_nothing_that" );
            }
            if ( item.is( Item.hall_loundry_sheets_click ) ) {
				onSound( Sfx.textile_i2, Sfx.box_check_i4 );
            	return onMsg( "addition_nothing_serve" );
            }
            if ( item.is( Item.hall_loundry_keys_click ) ) {
				onSound( Sfx.drawer_open, Sfx.folding_open );
            	return onMsg( "drawers_nothing_interesting" );
            }
            if ( item.is( Item.hall_camera ) ) {
                if ( item.isShow() ) {
					onSound( Sfx.servofocus );
                    return onMsg( "are_smiled", "must_while_active" );
                }
                else
                    return find( Item.cctvbox_multiplexor_i5 ).isShow() ? onMsg( "signal_replicated_sixth", "now_without_care" ) : onMsg( "dont_is_service" );
            }
            else if ( item.is( Item.hall_nextroom_click ) ) {
                
                // A sign hanging on the next-room door is taken back: it is picked, animated
                // toward the inventory, and its inventory entry is restored. The no sign is
                // checked first.
                ItemImage nextRoomSignNo = find( Item.hall_nextroom_sign_no );
                if ( nextRoomSignNo.isShow() ) {
					onSound( Sfx.paper_flip_i2 );

                    nextRoomSignNo.pick();
                    invPickAnimation( nextRoomSignNo );

                    invPick( Inventory.inv_room_sign_no ).restore();
                    return true;
                }

                ItemImage nextRoomSignYes = find( Item.hall_nextroom_sign_yes );
                if ( nextRoomSignYes.isShow() ) {
					onSound( Sfx.paper_flip_i2 );

                    nextRoomSignYes.pick();
                    invPickAnimation( nextRoomSignYes );

                    invPick( Inventory.inv_room_sign_yes ).restore();
                    return true;
                }

				// With no sign hanging, the message follows laundry progress. Both items taken
				// gives one message; otherwise it depends on whether the cart is hidden or
				// visible.
				if ( invFind( Inventory.inv_hall_loundry_sheets ).wasPicked() && invFind( Inventory.inv_hall_loundry_keys ).wasPicked() )
                	return onMsg( "dont_enter", "dont_enter_1" );

                else return find( Item.hall_loundry_car ).isHide() ?
                            onMsg( "prefer_can_people", "dont_service_fourth", "dont_insurance_enter" ) : onMsg( "surely_fixing_room" );
            }
            else if ( item.is( Item.hall_room_sign_yes ) ) {
                // A visible yes sign on this room's door is returned to the inventory with the
                // pick animation, without calling pick on the scene item.
                if ( item.isShow() ) {
					onSound( Sfx.paper_flip_i1 );

                    invPickAnimation( item );
                    invPick( Inventory.inv_room_sign_yes ).restore();
                    return true;
                }
                else if ( find( Item.hall_room_sign_no ).isShow() )
                    return readyToGo() ? roomFree() : onMsg( "believe_signal_between", "can_end_objective" );
                else {
					onSound( Sfx.door_wooden_open );
                	// With neither sign hanging, this item acts as the room door; it switches to
                	// RoomStage and returns false.
                	StageManager.getInstance().changeToStage( RoomStage.class );
                	return false;
                }
            }
        }

        final Boolean b;
        // While the camera is visible, picking the sheets or keys is refused with a message.
        // super.onHit is skipped in that case, so the item is not picked.
        if ( FeedBack.pick == fb && cameraOn.isShow() && ( item.is( Item.hall_loundry_sheets ) || item.is( Item.hall_loundry_keys ) ) ) {
			onSound( Sfx.servofocus );
        	b = onMsg( "while_active_can", "have_camera_flat" );
		}
		else b = super.onHit( item, fb );

		return b;
    }

    /**
     * Fades out the no sign on this room's door, shows the room_signs item, and returns the result
     * of the room_free message.
     */
    protected boolean roomFree() {
		onSound( Sfx.paper_flip_i1 );

        find( Item.hall_room_sign_no ).fadeOut();
        find( Item.room_signs ).show();

        return onMsg( "room_free" );
    }

    @Override
    public void restore () {
        final ItemImage nextRoomSignNo = find( Item.hall_nextroom_sign_no ),
                nextRoomSignYes = find( Item.hall_nextroom_sign_yes ),
                roomSignYes = find( Item.hall_room_sign_yes );
        // The camera comes back only while the multiplexor item is hidden, so once that item is
        // visible the camera stays off after a restore.
        if ( find( Item.cctvbox_multiplexor_i5 ).isHide() )
            find( Item.hall_camera ).show();
        // Each sign still hanging on a door is hidden and its inventory entry restored before
        // HotelStage.restore runs.
        if ( nextRoomSignNo.isShow() ) {
            nextRoomSignNo.hide();
            invFind( Inventory.inv_room_sign_no ).restore();
        }
        if ( roomSignYes.isShow() ) {
            roomSignYes.hide();
            invFind( Inventory.inv_room_sign_yes ).restore();
        }
        if ( nextRoomSignYes.isShow() ) {
            nextRoomSignYes.hide();
            invFind( Inventory.inv_room_sign_yes ).restore();
        }
        super.restore();
    }

	@Override
    protected Boolean onUse( final ItemImage selected, final ItemImage item ) {

       // Sign uses on this room's door only add a sound and a message. The message depends on
       // whether the opposite sign already hangs there. Control then falls through to super.onUse.
       if ( item.is( Item.hall_room_door_click, Item.hall_room_sign_yes ) ) {
           if ( selected.is( Inventory.inv_room_sign_yes ) ) {
			   onSound( Sfx.paper_flip_i1 );
               if ( find( Item.hall_room_sign_no ).isShow() )
                   onMsg( "could_confused" );
               else onMsg( "thought_personally_fix" );
           }
           else if ( selected.is( Inventory.inv_room_sign_no ) ) {
			   onSound( Sfx.paper_flip_i1 );
               if ( find( Item.hall_room_sign_yes ).isShow() )
                   onMsg( "could_confused" );
               else onMsg( "staff_out" );
           }
       }

       else if ( item.is( Item.hall_nextroom_click ) ) {
           // Same pattern for the next-room door. If the opposite sign already hangs there, the
           // message is the cleaning one.
           if ( selected.is( Inventory.inv_room_sign_yes ) ) {
			   onSound( Sfx.paper_flip_i2 );
               if ( find( Item.hall_nextroom_sign_no ).isShow() )
                   onMsg( "clean_true_cleaning" );
               else onMsg( "could_really_somebody" );
           }
           else if ( selected.is( Inventory.inv_room_sign_no ) ) {
			   onSound( Sfx.paper_flip_i2 );
               if ( find( Item.hall_nextroom_sign_yes ).isShow() )
                   onMsg( "clean_true_cleaning" );
               else onMsg( "all_right_privacy_neighbors" );
           }
       }

       else if ( item.is( Item.hall_service_loundry_door_opened ) ) {
           // Using the keys on the service door plays the lock sound. The keys item in the cart
           // fades back in if the cart is visible. Control then continues to super.onUse.
           if ( selected.is( Inventory.inv_hall_loundry_keys ) ) {
			   onSound( Sfx.metal_lock_i1 );
               if ( find( Item.hall_loundry_car ).isShow() )
                   find( Item.hall_loundry_keys ).fadeIn();
           }
           else if ( item.isHide() )
               return onMsg( "door_could_break" );
       }

       else if ( item.is( Item.hall_camera ) && item.isShow() )
           return selected.is( Inventory.inv_room_multiplexor ) ?
				   onMsg( "good_do_here", "terrace_cable" ) : onMsg( "need_dont_break" );

       return super.onUse( selected, item );
    }

	@Override
	public void onHide () {
		final HUDStage hud = HUDStage.getInstance();
		// Fades out the HUD's sfx actor with argument 1 before leaving the hall.
		hud.sfx.fadeOut( 1 );
		super.onHide();
	}


	@Override
	public void onShow ( final String prevStageKey ) {
		// The hall ambience loop starts only when ambience is enabled.
		if ( SfxActor.isAmbienceOn() )
			sfxIdle( Sfx.loop_amb_hall );

		final ItemImage
				nextDoorSignYes = find( Item.hall_nextroom_sign_yes ),
				roomSignNo = find( Item.hall_room_sign_no ),
				car = find( Item.hall_loundry_car ),
				keys = find( Item.hall_loundry_keys ),
				sheets = find( Item.hall_loundry_sheets );
		// A hidden camera marks both notebook notes done on every show; setting them again on
		// later shows repeats the same call.
		if ( find( Item.hall_camera ).isHide() ) {
			NotebookStage.setNoteDone( NotebookStage.Note.disallow_camera );
			NotebookStage.setNoteDone( NotebookStage.Note.move_arround );
		}

		// Example: the player takes the keys and the sheets, leaves, and comes back. The cart is
		// hidden, its three click areas lose hits, and the keys item is hidden and unclickable.
		if ( keys.wasPicked() && sheets.wasPicked() && car.isShow() ) {
			car.hide();
			find( Item.hall_loundry_car_up_click ).hitOff();
			find( Item.hall_loundry_sheets_click ).hitOff();
			find( Item.hall_loundry_keys_click ).hitOff();
			find( Item.hall_loundry_keys ).hide().hitOff();
		}
		else if ( nextDoorSignYes.isShow() && roomSignNo.isShow() && car.isHide() ) {
			onSound( Sfx.screw );
			car.show();
			find( Item.hall_loundry_car_up_click ).hitOn();
			find( Item.hall_loundry_sheets_click ).hitOn();
			find( Item.hall_loundry_keys_click ).hitOn();
			nextDoorSignYes.hide();
			keys.hitOn().show();
			sheets.hitOn().show();
		}

		// HotelStage.onShow runs after the hall has set its item states.
		super.onShow( prevStageKey );
	}


}
