/*
 * Runs the hotel's parking-level scene. setItems builds one background group holding the workers,
 * the trash compactor with its switch, fuses and hand, the laundry and sign hotspots and an
 * elevator link to HallStage, then starts the workers' crossfade. onHit and onHitOut check the
 * losing condition first, then the `finishing` state, then the tips counter, and only then react
 * to the clicked item. Toggling the switch while the fuses are fitted starts or stops the
 * compactor. When the hand is shown or the blood sheet is hidden, trashStart also plays a
 * finishing sequence that ends in readyToGo. The `finishing` flag and the inherited `block` flag
 * hold back input while that sequence plays.
 */
package com.lordalin.nobodies.stages.hotel;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.Tools;

public class ParkingStage extends HotelStage {

   /**
    * Set in trashStart when the hand starts fading and cleared by that sequence's end runnable;
    * while it is true, every hit only shows "works_compactor".
    */
   protected boolean finishing = false;

   @Override
   protected void setItems() {
      Group main = backgroundGroup("parking");
      addActor(main);

      ItemImage workersI1 = new ItemImage(Item.parking_workers_i1);
      // The two workers images start in opposite states, one shown and one hidden, so workersStart
      // can crossfade them.
      main.addActor(workersI1.show());

      ItemImage workersI2 = new ItemImage(Item.parking_workers_i2);
      main.addActor(workersI2.hide());

      ItemImage workersAlert = new ItemImage(Item.parking_workers_alert);
      main.addActor(workersAlert.hide());

      ItemImage trashDuct = itemCbkHit(Item.parking_trash_duct_click);
      main.addActor(trashDuct);

      // The trash box and the hand share a group named "trash_box" so trashStart and trashStop can
      // shake and reset them as one unit.
      Group trashBox = new Group();
      trashBox.setName("trash_box");
      main.addActor(trashBox);
      ItemImage trash = itemCbkHit(Item.parking_trash_box);
      trashBox.addActor(trash.show());
      ItemImage hand = itemCbkHit(Item.parking_trash_hand);
      trashBox.addActor(hand);

      ItemImage trashLight = new ItemImage(Item.parking_trash_light);
      main.addActor(trashLight.hide());

      ItemImage trashSwitchOff = new ItemImage(Item.parking_trash_switch_off);
      main.addActor(trashSwitchOff);

      ItemImage trashSwitchOn = itemCbkToggle(Item.parking_trash_switch_on);
      main.addActor(trashSwitchOn);

      ItemImage trashSwitchFuses = new ItemImage(Item.parking_trash_switch_fuses);
      main.addActor(trashSwitchFuses.hide());

      ItemImage laundryLegs = new ItemImage(Item.parking_laundry_legs);
      main.addActor(laundryLegs.hide());

      ItemImage elevator = itemCbkGo(Item.parking_elevator_click, HallStage.class);
      main.addActor(elevator);

      main.addActor(itemCbkHit(Item.parking_laundry_glass_left_click));
      main.addActor(itemCbkHit(Item.parking_laundry_glass_right_click));
      main.addActor(itemCbkHit(Item.parking_level_sign_click));
      main.addActor(itemCbkHit(Item.parking_trash_left_click));
      main.addActor(itemCbkHit(Item.parking_extintor_click));

      trashSwitchOn.linkInverse(trashSwitchOff);

      ruleUseToggle(Inventory.inv_service_loundry_fuses, trashSwitchOn, trashSwitchFuses);

      // Starts the workers during setup; onShow decides again on each entry whether they keep
      // running.
      workersStart();
   }

   @Override
   protected Boolean onUse(ItemImage selected, ItemImage item) {

      // Using the fuses on a switch that is already shown only gives a message; otherwise the
      // screw sound and message play and the call still falls through to super.onUse.
      if (selected.is(Inventory.inv_service_loundry_fuses) && item.is(Item.parking_trash_switch_on)) {
         if (item.isShow()) {
            return onMsg("need_place_fuses", "lever_be_come_down");
         }
         onSound(Sfx.screw);
         onMsg("list_function");
      }

      return super.onUse(selected, item);
   }

   /**
    * Shows the finishing tips up to three times, then shows the exit
    * 
    * @return Boolean
    */
   private Boolean finishTips() {
      // Incrementing by zero reads the current tips count without changing it.
      int finishTips = Progress.incrby(HotelStage.class, Progress.Type.tips, 0);
      int maxTips = 3;
      Boolean b = false;
      // With readyToGo true, counts 0, 1 and 2 each show the tip, bump the count and return true,
      // which consumes the click; at count 3 the exit branch runs instead and returns false.
      if ((readyToGo() && finishTips < maxTips) || finishing) {
         Progress.incrby(HotelStage.class, Progress.Type.tips, 1);
         onMsg("can_dont_suspect", "would_room_orderly", "restore_circuits");
         b = true;
      } else if (finishTips == maxTips) {
         invCaseFadeIn();
         slideInExit();
         showExit();
      }
      return b;
   }

   @Override
   protected void onHitOut(InputEvent event, float x, float y) {
      // The losing check comes first so that a lost game overrides finishing, tips and block.
      if (checkIfLoose()) {
         return;
      }

      if (finishing) {
         onMsg("works_compactor");
         return;
      }

      // A shown tip or an active block consumes the click before the default handling.
      if (finishTips() || block) {
         return;
      }

      super.onHitOut(event, x, y);
   }

   /**
    * Checks the losing condition and, if met, brings the police
    * 
    * @return boolean
    */
   protected boolean checkIfLoose() {
      // When the losing condition holds, the inventory case and exit appear, the elevator sound
      // plays and policeShow is called; returning true tells both hit handlers to stop.
      if (looseCondition()) {
         invCaseFadeIn();
         showExit();
         onSound(Sfx.elevator_open);
         policeShow(0.5f);
         return true;
      }
      return false;
   }

   @Override
   protected Boolean onHit(ItemImage item, FeedBack fb) {
      if (checkIfLoose()) {
         return false;
      }

      if (finishing) {
         return onMsg("works_compactor");
      }

      if (finishTips() || block) {
         return false;
      }

      if (FeedBack.hit == fb) {
         if (item.is(Item.parking_extintor_click)) {
            onMsg("extinguisher_carbon", "designed_risks_class", "have_account");
         } else if (item.is(Item.parking_laundry_glass_left_click)) {
            onMsg("laundry", "seems_arrives_clothes");
         } else if (item.is(Item.parking_laundry_glass_right_click)) {
            // The reply depends on the terrace valve item, which is looked up by find even though
            // it is not added in this scene.
            if (find(Item.terrace_valve_close).isShow()) {
               onMsg("should_lack_water");
            } else {
               onMsg("works_personnel_rotary", "dont_do_rare");
            }
         } else if (item.is(Item.parking_trash_left_click)) {
            onMsg("works_compactor", "garbage_withdrawal_hour");
         } else if (item.is(Item.parking_level_sign_click)) {
            onMsg("basement", "flat_works_industrial");
         } else if (item.is(Item.parking_trash_duct_click)) {
            onMsg("duct_garbage_flat");
         }
      }

      // The switch toggle is refused while the workers are animating with the fuses fitted, or
      // while the trash light still has actions, that is, while the compactor is running.
      if (FeedBack.toggle == fb && item.is(Item.parking_trash_switch_on)) {
         if (find(Item.parking_workers_i1).hasActions()
               && find(Item.parking_trash_switch_fuses).isShow()) {
            return onMsg("while_rather_attention");
         } else if (find(Item.parking_trash_light).hasActions()) {
            return onMsg("dont_stop_operation", "patience_be_end_up");
         }
         // Both the sound and the start/stop choice below key on whether the on-image is shown:
         // shown selects switch_off and trashStop, hidden selects switch_on and trashStart.
         onSound(item.isShow() ? Sfx.switch_off : Sfx.switch_on);
         if (find(Item.parking_trash_switch_fuses).isShow()) {
            // With the hand hidden and sheetTrash false there is nothing loaded, so the compactor
            // does not start.
            if (find(Item.parking_trash_hand).isHide() && !sheetTrash()) {
               onMsg("needed_loaded_lighting", "container_weight_work");
            } else {
               if (find(Item.parking_trash_switch_on).isShow()) {
                  trashStop();
               } else {
                  trashStart();
               }
            }
         } else {
            onMsg("lever_passes_nothing", "dont_compactor", "missing_switch");
         }
      }

      // Except for the early returns above, every hit still reaches the base handling.
      return super.onHit(item, fb);
   }

   @Override
   public void restore() {
      // Removing the tips counter lets the finishing tips start again from zero after a restore.
      Progress.incrbyRemove(HotelStage.class, Progress.Type.tips);
      readyToGo(false);
      trashStop();
      find(Item.parking_workers_alert).hide();
      find(Item.parking_trash_hand).hide();
      find(Item.parking_laundry_legs).hide();
      find(Item.parking_trash_switch_on).hide();
      super.restore();
   }

   /**
    * Start the animation of the workers images
    */
   private void workersStart() {
      ItemImage workersI1 = find(Item.parking_workers_i1);
      ItemImage workersI2 = find(Item.parking_workers_i2);
      float step = 1f;
      // The guard stops repeated calls from stacking actions. Each cycle lasts 1+3+1+3 = 8
      // seconds, and the two images run in opposite phase. hasActions on the first image also
      // serves elsewhere as the "workers are running" test.
      if (!workersI1.hasActions()) {
         workersI1.addAction(forever(
                  sequence(fadeIn(step), delay(step * 3), fadeOut(step), delay(step * 3))
                  ));
         workersI2.addAction(forever(
                  sequence(fadeOut(step), delay(step * 3), fadeIn(step), delay(step * 3))
                  ));
      }
   }

   /**
    * Stop to play the animation of the workers images
    */
   private void workersStop() {
      ItemImage workersI1 = find(Item.parking_workers_i1);
      ItemImage workersI2 = find(Item.parking_workers_i2);
      // Stopping clears both loops and hides both images; the first image's actions act as the
      // guard.
      if (workersI1.hasActions()) {
         workersI1.clearActions();
         workersI2.clearActions();
         workersI1.hide();
         workersI2.hide();
      }
   }

   /**
    * Start the trash animation
    */
   private void trashStart() {
      Group trashBox;
      ItemImage trashLight;
      final ItemImage hand;
      onSound(Sfx.hydraul);
      sheetTrash(false);
      trashBox = findGroup("trash_box");
      trashLight = find(Item.parking_trash_light);
      hand = find(Item.parking_trash_hand);
      // Runs once the hand has faded. It clears the input locks and marks move_arround done. If
      // the blood sheet and the body are both hidden, it completes the hotel notes, hides the hand
      // and sets readyToGo; otherwise it shows the inventory case and exit again.
      Runnable setReadyToGo = new Runnable() {
         @Override
         public void run() {
            finishing = false;
            block = false;
            NotebookStage.setNoteDone(NotebookStage.Note.move_arround);
            if (find(Item.room_sheets_blood).isHide() && find(Item.room_body).isHide()) {
               NotebookStage.setNoteDone(NotebookStage.Note.finish_hotel);
               hand.onEvent(ItemImage.Event.hide);
               readyToGo(true);
               onMsg("mission_accomplished");
            } else {
               invCaseFadeIn();
               slideInExit();
               showExit();
            }
         }
      };
      // The finishing sequence runs only when the hand is shown or the blood sheet is already
      // hidden; input stays blocked for the 4-second hand fade.
      if (hand.isShow() || find(Item.room_sheets_blood).isHide()) {
         invCaseFadeOut();
         hideExit();
         sfxFinish();
         finishing = true;
         block = true;
         hand.addAction(sequence(fadeOut(4f), Actions.run(setReadyToGo)));
      }

      // Shake: 12 × (0.1 + 0.2 + 0.1) = 4.8 seconds, moving 20 screen-pixel units left and back.
      trashBox.addAction(
               repeat(
                        12,
                        sequence(
                                 moveTo(-Tools.getScreenPixels(20), 0f, 0.1f),
                                 delay(0.2f),
                                 moveTo(0, 0, 0.1f)
                                 )
                        )
                  );
      // Light: 6 × (0.6 + 0.2 + 0.3) = 6.6 seconds; while these actions last, the compactor counts
      // as running.
      trashLight.addAction(
               repeat(
                        6,
                        sequence(
                                 fadeIn(0.6f),
                                 delay(0.2f),
                                 fadeOut(0.3f)
                                 )
                        )
                  );
   }

   /**
    * Stop the trash animation
    */
   private void trashStop() {
      Group trashBox;
      ItemImage trashLight;
      trashLight = find(Item.parking_trash_light);
      trashBox = findGroup("trash_box");
      // Only acts if the light is still animating. It fades the light out and returns the box to x
      // = 0, keeping its current y; the hand's fade is not touched.
      if (trashLight.hasActions()) {
         trashLight.clearActions();
         trashLight.addAction(fadeOut(0.3f));
         trashBox.clearActions();
         trashBox.addAction(moveTo(0, trashBox.getY(), 0.1f));
      }
   }

   @Override
   public void onShow(String prevStageKey) {
      if (SfxActor.isAmbienceOn()) {
         sfxIdle(Sfx.loop_amb_silence);
      }

      // The workers stop when the terrace valve is closed or when arriving from
      // "ServiceLoundryStage"; the null check covers a show with no previous stage.
      if (find(Item.terrace_valve_close).isShow()
               || (prevStageKey != null && prevStageKey.equals("ServiceLoundryStage"))) {
         workersStop();
      } else {
         workersStart();
      }

      // The washing-machine ambience plays only while the workers animate. It fades in over 5
      // seconds, holds for a random delay and then sinks to 0.25 alpha over 10 seconds. Meanwhile
      // a forever loop of four 5-second moves runs, each followed by the same pause, which is
      // chosen once per show.
      if (find(Item.parking_workers_i1).hasActions()
               && SfxActor.isAmbienceOn()) {
         SfxActor sa = getSfx(Sfx.loop_washing_machine);
         sa.addAction(sequence(fadeIn(5f), delay(GetOne.random(5f, 10f)), alpha(0.25f, 10f)));
         float pause = GetOne.random(3f, 6f, 9f);
         sa.addAction(forever(sequence(
                  moveTo(0.3f, 0.75f, 5f),
                  delay(pause),
                  moveTo(0f, 1f, 5f),
                  delay(pause),
                  moveTo(0.3f, 1.25f, 5f),
                  delay(pause),
                  moveTo(0f, 1f, 5f),
                  delay(pause)
                  )));
      }

      super.onShow(prevStageKey);
   }

   /**
    * Drop body part animation
    * 
    * @param bodyPart Enum
    */
   public void dropBody(final Enum<?> bodyPart) {
      // Flags waitForPolice, plays the losing sound and hides the inventory case and exit. Half a
      // second later it fades in the given body part and the alert workers image with a crash
      // sound.
      waitForPolice = true;
      sfxLoose();
      invCaseFadeOut();
      hideExit();

      Action drop = run(new Runnable() {
         @Override
         public void run() {
            find(bodyPart).fadeIn();
            find(Item.parking_workers_alert).fadeIn();
            onSound(Sfx.metal_crash_i1);
         }
      });

      addAction(sequence(
               delay(0.5f),
               drop
               ));
   }

   @Override
   public void onHide() {
      // Fades the HUD sound effects over one second before the base hide runs.
      HUDStage.getInstance().sfx.fadeOut(1f);
      super.onHide();
   }

}
