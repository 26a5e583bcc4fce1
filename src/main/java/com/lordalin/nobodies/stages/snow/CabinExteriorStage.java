/*
 * Runs the snowy cabin exterior scene. setItems builds a layered group of items, a screen of 50
 * smoke sprites and 10 brace sprites, and registers use rules. onShow syncs this scene with state
 * from other stages and starts the wind and chimney loops. onUse, onHitOut and onHit handle
 * inventory use and clicks. Using the lighter after the can has been poured runs burnStart through
 * an overlay action sequence, and restore calls burnStop to return the scene to its unburned
 * state.
 */
package com.lordalin.nobodies.stages.snow;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.Tools;

public class CabinExteriorStage extends SnowStage
{
  /**
   * On squared screens the content shifts right by 60 scaled pixels; otherwise there is no shift.
   * setItems adds this value to the main group's X.
   */
  @Override
  protected float getWideShift()
  { return Tools.isSquared() ? Tools.getScreenPixels(60f) : 0f; }
  
  /**
   * Maps x linearly from [in_min, in_max] onto [out_min, out_max] with no clamping, so map(1, 1,
   * 50, a, b) gives a, map(50, ...) gives b and map(25.5, ...) gives the midpoint. Equal input
   * bounds divide by zero, which gives an infinite or NaN float.
   */
  public static float map(float x, float in_min, float in_max, float out_min, float out_max)
  {
      return (x - in_min) * (out_max - out_min) / (in_max - in_min) + out_min;
  }
  
  @Override
  protected void setItems()
  {
    // The background is added to the stage before main, so it draws underneath every item.
    Group base = backgroundGroup("cabin_exterior"); addActor(base);
    
    Group main = new Group();
    // Centres the layout-wide group in the stage. For example, a stage 1200 wide with a layout
    // 1000 wide gives X = 100, plus the wide shift.
    main.setX(getWidth()/2f - Tools.getLayoutWidth()/2 + getWideShift());

    // Children are added in draw order, so later actors draw on top and scene2d tests them first
    // for hits. Moving a line changes which item receives a click.
    ItemImage door = itemCbkGo(Item.cabin_exterior_build_right_click, CabinInteriorStage.class); main.addActor(door);
    // Chimney smoke starts hidden; onShow starts or stops its pulse depending on the interior
    // fire.
    ItemImage chinmeySmoke = new ItemImage(Item.cabin_exterior_chimney_smoke); main.addActor(chinmeySmoke.hide());
    ItemImage buildRight = new ItemImage(Item.cabin_exterior_build_right); main.addActor(buildRight);
    ItemImage buildBurnedRight = new ItemImage(Item.cabin_exterior_burned_right); main.addActor(buildBurnedRight.hide());
    ItemImage body = new ItemImage(Item.cabin_exterior_body); main.addActor(body.hide());
    ItemImage pick = new ItemImage(Item.cabin_exterior_locker_pick); main.addActor(pick);
    ItemImage shovel = new ItemImage(Item.cabin_exterior_locker_shovel); main.addActor(shovel);
    main.addActor(itemCbkToggle(Item.cabin_exterior_locker_closed).show());
    ItemImage padlock = new ItemImage(Item.cabin_exterior_locker_padlock); main.addActor(padlock);
    ItemImage wood = itemCbkPick(Item.cabin_exterior_wood); main.addActor(wood);
    
    main.addActor(itemCbkHit(Item.cabin_exterior_build_left_click));
    main.addActor(itemCbkHit(Item.cabin_exterior_chimney_click));
    main.addActor(itemCbkHit(Item.cabin_exterior_forest_click));
    main.addActor(itemCbkHit(Item.cabin_exterior_window_click));
    
    // This sprite is looked up by its string name rather than an Item constant. burnStart and
    // burnStop look it up by the same string, so the three must stay identical.
    ItemImage burnedLeft = new ItemImage("cabin_exterior_burned_bkg-1");
    
    ClickListener onClick = new ClickListener()
    {
      @Override
      public void clicked(InputEvent event, float x, float y)
      {
        // The listener checks visibility through find, so a click on this sprite while it is
        // hidden does nothing.
        if( find("cabin_exterior_burned_bkg-1").isShow() )
          onMsg("be_leave_place");
      }
    };
    
    burnedLeft.addListener(onClick);
    
    burnedLeft.hide();
    
    main.addActor(burnedLeft);
    
    ItemImage hole = itemCbkHit(Item.cabin_exterior_hole); main.addActor(hole);
    ItemImage mound = new ItemImage(Item.cabin_exterior_mound); main.addActor(mound.hide());
    ItemImage tarp = new ItemImage(Item.cabin_exterior_tarp); main.addActor(tarp.hide());
    ItemImage truck = itemCbkGo(Item.cabin_exterior_truck_click, TruckStage.class); main.addActor(truck);
    ItemImage shells = itemCbkPick(Item.cabin_exterior_shells); main.addActor(shells);
    
    Group smokeScreen = new Group(); smokeScreen.setName("smoke_screen");
    main.addActor(smokeScreen);
    
    // Used only as a position reference for the last smoke sprite; it is never added to the stage.
    ItemImage smokeRight = new ItemImage(Item.cabin_exterior_smoke_right);
    
    // Spreads 50 smoke sprites evenly between the left and right reference X positions: i = 1
    // lands on the left X and i = 50 on the right X. Each sprite stays invisible at half scale
    // until burnStart animates it.
    for( int i = 1, n = 50; i <= n; i++)
    {
      ItemImage smoke = new ItemImage(Item.cabin_exterior_smoke_left);
      smoke.setX(map(i, 1, n, smoke.getX(), smokeRight.getX()));
      smoke.getColor().a = 0f;
      smoke.setScale(0.5f);
      smokeScreen.addActor(smoke);
    }
    
    // Ten brace sprites, named by index, start fully transparent; burnStart makes them flicker and
    // burnStop clears them.
    Group braces = new Group(); braces.setName("braces"); main.addActor(braces);
    
    for( int i = 1; i <= 10; i++ )
    {
      ItemImage brace = new ItemImage("cabin_exterior_burned_braces_"+i+"i");
      brace.getColor().a = 0f;
      braces.addActor(brace);
    }
    
    addActor(main);
    
    buildBurnedRight.linkInverse(buildRight);
    
    ruleUseToggle(Inventory.inv_cabin_interior_body, hole, mound);
    ruleUseToggle(Inventory.inv_cabin_interior_body, truck, body);
    ruleUseToggle(Inventory.inv_station_wood_tarp, truck, tarp);
  }
  
  /**
   * Handles a held inventory item used on empty space; onUse also calls it with a null event to
   * put tools and wood back.
   */
  @Override
  protected void onHitOut(InputEvent event, float x, float y)
  {
    if( currentItem != null )
    {
      if( currentItem.is(Inventory.inv_cabin_interior_sniper) )
      {
        onSound(Sfx.sniper_fire);
          
        // When the player is ready to go, this return skips super.onHitOut and leaves the sniper
        // held.
        if( readyToGo() )
        {
          onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
          onMsg("dont_need_now");
          return;
        }
        else
          currentItem.data("shooted", true);
      }
      else if( currentItem.is(Inventory.inv_cabin_exterior_wood) )
      {
        onSound(Sfx.wood);
        // Puts the wood back at its scene spot, consumes the inventory copy and empties the hand.
        find(Item.cabin_exterior_wood).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
        currentItem.use();
        currentItemNull();
      }
      else if( currentItem.is(Inventory.inv_cabin_exterior_locker_pick) )
      {
        // A tool can only go back into the locker while the locker is open.
        if( find(Item.cabin_exterior_locker_closed).isShow() )
        {
          onSound(Sfx.door_lock_i2);
          onMsg("should_open");
        }
        else
        {
          onSound(Sfx.metal_shelf_i1);
          HUDStage.getInstance().showFixedText("");
          find(Item.cabin_exterior_locker_pick).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
          currentItem.use();
          currentItemNull();
        
          // The locker closes only once both tools are back. For example, returning the pick while
          // the shovel is still taken leaves the locker open.
          if( find(Item.cabin_exterior_locker_shovel).isShow() )
          {
            onSound(Sfx.furniture_door_i2);
            find(Item.cabin_exterior_locker_closed).fadeIn();
          }
        }
      }
      else if( currentItem.is(Inventory.inv_cabin_exterior_locker_shovel) )
      {
        if( find(Item.cabin_exterior_locker_closed).isShow() )
        {
          onSound(Sfx.door_lock_i2);
          onMsg("should_open");
        }
        else
        {
          onSound(Sfx.metal_shelf_i1);
          HUDStage.getInstance().showFixedText("");
          find(Item.cabin_exterior_locker_shovel).onEvent(ItemImage.Event.wasRestored).fadeIn().hitOn();
          currentItem.use();
          currentItemNull();
        
          if( find(Item.cabin_exterior_locker_pick).isShow() )
          {
            onSound(Sfx.furniture_door_i2);
            find(Item.cabin_exterior_locker_closed).fadeIn();
          }
        }
      }
    }
    super.onHitOut(event, x, y);
  }
 
  /**
   * Runs on each entry to the scene, before the base class's onShow.
   */
  @Override
  public void onShow(String prevStageKey)
  {
    // Resets the truck stage's position marker whenever this scene opens.
    TruckStage.currentPosition = -1;
          
    //Wind
    getSfx(GetOne.random(Sfx.loop_wind_i1, Sfx.stream_loop_wind_i2, Sfx.stream_loop_wind_i3)).addAction(
        forever(sequence(
              alpha(GetOne.random(0.3f, 0.6f, 0.9f), 6f),
              delay(GetOne.random(2f, 6f, 12f)),
              fadeOut(10f),
              delay(GetOne.random(10f, 20f, 40f)))));
      
    sfxIdle(Sfx.loop_amb_wind);
    
    // Raises the truck gas level to at least 9 and never lowers it.
    if( Progress.getInt(TruckStage.class, Progress.Type.gasLevel) < 9 )
      Progress.set(TruckStage.class, Progress.Type.gasLevel, 9);
    
    // Mirrors the body and tarp that are loaded on the station truck onto this scene's truck.
    if( find(Item.station_truck_body).isShow() )
      find(Item.cabin_exterior_body).show();
    
    if( find(Item.station_truck_tarp).isShow() )
      find(Item.cabin_exterior_tarp).show();
    
    // The chimney smokes only while the interior fire item has running actions.
    if( find(Item.cabin_interior_fire).hasActions() )
      chinmeyStart();
    else
      chinmeyStop();
    
    super.onShow(prevStageKey);
  }
  
  @Override
  public void onHide()
  {
    // Fades the HUD sound over 1 second when leaving the scene.
    HUDStage.getInstance().sfx.fadeOut(1f);
      
    super.onHide();
  }
  
  private void chinmeyStart()
  {
    ItemImage chinmeySmoke = find(Item.cabin_exterior_chimney_smoke);
    
    // Without this guard, each visit would stack another forever pulse loop on the smoke.
    if( !chinmeySmoke.hasActions() )
      chinmeySmoke.addAction(forever(
        sequence(
          Actions.alpha(0.6f, 2f),
          Actions.alpha(1.0f, 1f),
          delay(0.25f),
          Actions.alpha(0.4f, 2f),
          Actions.alpha(0.25f, 1f),
          delay(0.25f),
          Actions.alpha(0.4f, 2f))));
  }
  
  private void chinmeyStop()
  {
    // Removes the pulse loop first, then fades the smoke out.
    find(Item.cabin_exterior_chimney_smoke).clearActions();
    find(Item.cabin_exterior_chimney_smoke).fadeOut();
  }
  
  private void burnStart()
  {
    // The achievement is granted only if the station burn was already recorded; the cabin burn is
    // then recorded for the reverse order.
    if( Progress.isDone(AchievementManager.Actions.burn_station) )
      ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.PYRO);
    
    Progress.setDone(AchievementManager.Actions.burn_cabin);
    find("cabin_exterior_burned_bkg-1").hitOn().show();
    find(Item.cabin_exterior_burned_right).show();
    Group smokeScreen = findGroup("smoke_screen");
        
    for( int i = 0, n = smokeScreen.getChildren().size; i < n; i++ )
    {
      Actor smoke = smokeScreen.getChildren().get(i);
        
      float rnd, pct, dt, dx;
        
      // rnd is in [0, 1), so pct is in [1, 2), dt in [4, 8) seconds and dx in [40, 80). For
      // example, rnd = 0.5 gives pct = 1.5, dt = 6, dx = 60 and sign = -1, because 0.5 is not
      // greater than 0.5.
      rnd = MathUtils.random();
        
      pct = 1f + rnd;
        
      dt = 4f * pct;
        
      dx = 40f * pct;
        
      int sign = rnd > 0.5 ? 1 : -1;
        
      // With rnd = 0.5, the sprite drifts 120 to the left over 36 s. It rises 600 over 12 s, then
      // another 600 while fading over 6 s, then jumps back to the X and Y captured here. The
      // parallel block lasts as long as its longest branch, 6*dt.
      Action smokeCycle = forever(
          parallel(
            fadeIn(dt/8f), 
            scaleTo(pct, pct, dt), 
            moveBy(sign*dx*2f, 0, 6f*dt),
            sequence(
                moveBy(0, 10f*dx, 2f*dt),
                parallel(
                  moveBy(0, 10f*dx, 2f*dt),
                  fadeOut(dt)
                ),
                moveTo(smoke.getX(), smoke.getY()))
          ));
      
      // The start delay of 4*dt*rnd staggers the sprites; rnd = 0.5 waits 12 s. Sprites with small
      // rnd start almost at once.
      smoke.addAction(sequence(
        delay(4f*dt*rnd),
        fadeIn(dt/6f),
        smokeCycle));
    }
    
    Group braces = findGroup("braces");
    
    for( int i = 0, n = braces.getChildren().size; i < n; i++ )
    {
      Actor brace = braces.getChildren().get(i);
      
      // pct is in [1, 1.4), so dt is in [5, 7). Each brace fades to alpha rnd, rises to full,
      // holds for dt/4, then fades out.
      float rnd = MathUtils.random();
      
      float pct = 1f + rnd/2.5f;
      
      float dt = 5f * pct;
      
      brace.addAction(forever(sequence(
        Actions.alpha(rnd, dt),
        Actions.alpha(1f, dt/2f),
        delay(dt/4f),
        Actions.alpha(0f, dt/2f)
      )));
    }
  }
  
  /**
   * Undoes burnStart: hides the burned sprites, turns off their hits and stops every smoke and
   * brace animation.
   */
  private void burnStop()
  {
    find("cabin_exterior_burned_bkg-1").hide().hitOff();
    find(Item.cabin_exterior_burned_right).hide();
    
    Group smokeScreen = findGroup("smoke_screen");
    
    // New reference sprites supply the original coordinates, because the live smoke sprites may
    // have moved.
    ItemImage smokeRight = new ItemImage(Item.cabin_exterior_smoke_right);
    ItemImage smokeLeft = new ItemImage(Item.cabin_exterior_smoke_left);
    
    for( int i = 0, n = smokeScreen.getChildren().size; i < n; i++ )
    {
      Actor smoke = smokeScreen.getChildren().get(i);
      smoke.clearActions();
      // Uses i + 1 to match the 1-based spacing in setItems, so each sprite returns to the X it
      // was given there.
      smoke.setX(map(i + 1, 1, n, smokeLeft.getX(), smokeRight.getX()));
      smoke.setY(smokeLeft.getY());
      smoke.getColor().a = 0f;
    }

    Group braces = findGroup("braces");
    
    for( int i = 0, n = braces.getChildren().size; i < n; i++ )
    {
      Actor brace = braces.getChildren().get(i);
      brace.clearActions();
      brace.getColor().a = 0f;
    }
  }
  
  /**
   * Resets this scene: hides the burial items, stops the fire, and hands the tarp, shovel and wood
   * back before the base restore.
   */
  @Override
  public void restore()
  {
    find(Item.cabin_exterior_body).hide();
    find(Item.cabin_exterior_hole).hide();
    find(Item.cabin_exterior_mound).hide();
    find(Item.cabin_exterior_tarp).hide();
    
    burnStop();
    
    if( invFind(Inventory.inv_station_wood_tarp).wasUsed() )
      invFind(Inventory.inv_station_wood_tarp).restore();

    if( invFind(Inventory.inv_cabin_exterior_locker_shovel).wasUsed() )
    {
      invFind(Inventory.inv_cabin_exterior_locker_shovel).wasUsed(false);
      find(Item.cabin_exterior_locker_shovel).show();
    }
    
    // The wood returns outside only if the interior wood item is hidden.
    if( invFind(Inventory.inv_cabin_exterior_wood).wasUsed() && find(Item.cabin_interior_wood).isHide() )
    {
      invFind(Inventory.inv_cabin_exterior_wood).wasUsed(false);
      find(Item.cabin_exterior_wood).show().hitOn();
    }
    
    // Clears the sniper's shot flag that the sniper branches set.
    invFind(Inventory.inv_cabin_interior_sniper).data("shooted", false);

    super.restore();
  }
  
  /**
   * Handles an inventory item used on a scene item. Branches that do not return fall through to
   * the sniper check and then to super.onUse.
   */
  @Override
  protected Boolean onUse(ItemImage selected, ItemImage item)
  {
    if( item.is(Item.cabin_exterior_wood, Item.cabin_exterior_locker_closed, Item.cabin_exterior_build_left_click,
        Item.cabin_exterior_build_right_click, Item.cabin_exterior_window_click, Item.cabin_exterior_build_right_click) )
    {
      // Checks currentItem rather than selected. A held tool or wood is put back through onHitOut,
      // and false is returned.
      if( currentItem.is(Inventory.inv_cabin_exterior_locker_pick, Inventory.inv_cabin_exterior_locker_shovel, Inventory.inv_cabin_exterior_wood) )
      {
        onHitOut(null, 0, 0);
        return false;
      }
      else if( selected.is(Inventory.inv_cabin_interior_body) )
      {
        onSound(Sfx.textile_i2);
        find(Item.cabin_interior_body).show().hitOn();
        selected.use();
        return true;
      }
      else if( selected.is(Inventory.inv_station_can) )
      {
        if( readyToGo() )
        {
          onSound(Sfx.jacket_move_i1);
          return onMsg("dont_need_now");
        }
        else
        {
          // Pouring the can consumes it; that used state is what the lighter branch requires.
          onSound(Sfx.fluyd_drop);
          selected.use();
          return onMsg("dont_end_up_all_right");
        }
      }
      else if( selected.is(Inventory.inv_truck_gbox_lighter) )
      {
        // Ignition needs both the poured can and the station can to be hidden; otherwise the
        // temperature message is returned.
        if( invFind(Inventory.inv_station_can).wasUsed() && find(Item.station_can).isHide() )
        {
          if( readyToGo() )
          {
            onSound(Sfx.jacket_move_i1);
            return onMsg("dont_need_now");
          }
          else
          {
            onSound(Sfx.lighter_open_light);
            
            sfxFireOn();
            
            Action burn = Actions.run(new Runnable()
            {public void run()
            {
             sfxLoose();
             burnStart();
            }});
            
            // Brings the overlay to the front and brightens it to half, then to full while playing
            // the ignite sound. burnStart runs while the overlay is opaque, then after 1 s the
            // overlay fades out over 2 s and stops taking touches. The "ohh" message is returned
            // at once, before this sequence plays.
            HUDStage.getInstance().overlayerToFront().addAction( sequence(
              Actions.alpha(0.5f, 1f),
              onSoundAction(Sfx.fire_ignite),
              Actions.alpha(1f, 1f),
              burn,
              delay(1f),
              Actions.fadeOut(2f),
              Actions.touchable(Touchable.disabled)
            ));
            
            return onMsg("ohh");
          }
        }
        else
          return onMsg("temperature_dont_lights");
      }
    }
    else if( item.is(Item.cabin_exterior_hole) )
    {
      if( selected.is(Inventory.inv_cabin_exterior_locker_shovel) )
      {
        onSound(Sfx.digging_i2);
        item.toggle();
        return true;
      }
      else if( selected.is(Inventory.inv_cabin_interior_body) )
      {
        // Using the body on the hole plays sounds only, then falls through to the later checks and
        // super.onUse.
        onSound(Sfx.digging_i2); sfxLoose();
      }
    }
    
    if( item.is(Item.cabin_exterior_locker_closed) )
    {
      ItemImage padlock = find(Item.cabin_exterior_locker_padlock);
      
      // While the padlock is on, only the keys open it: they fade the padlock out and mark the
      // locker note done. The machete and sniper only give messages.
      if( padlock.isShow() )
      {
        if( selected.is(Inventory.inv_truck_keys_sunshade) )
        {
          onSound(Sfx.metal_lock_i2);
          find(Item.cabin_exterior_locker_padlock).fadeOut();
          NotebookStage.setNoteDone(NotebookStage.Note.open_locker);
          return onMsg("open");
        }
        else if( selected.is(Inventory.inv_cabin_interior_machete) )
        {
          onSound(Sfx.knife_i2);
          return onMsg("dont_break_machete");
        }
        else if( selected.is(Inventory.inv_cabin_interior_sniper) )
        {
          onSound(Sfx.sniper_fire);
            
          selected.data("shooted", true);
          
          return onMsg("useless_get_keys");
        }
      }
      else
      {
        // With the padlock off, the keys reshow the locker cover if it is hidden and put the
        // padlock back on.
        if( selected.is(Inventory.inv_truck_keys_sunshade) )
        {
          if( item.isHide() )
          {
            onSound(Sfx.furniture_door_i2);
            item.fadeIn();
          }
          onSound(Sfx.metal_lock_i2);
          padlock.fadeIn();
          return false;
        }
      }
    }
                
    if( item.is(Item.cabin_exterior_truck_click) )
    {
      if( selected.is(Inventory.inv_station_can) )
      {
        onSound(Sfx.jacket_move_i1);
        return onMsg("drum_pickup_truck_diesel");
      }
      else
      {
        if( selected.is(Inventory.inv_cabin_interior_body) )
        {
          ItemImage tarp = find(Item.cabin_exterior_tarp);
          
          // Loading the body onto the truck picks the tarp back up first, if it is lying there.
          if( tarp.isShow() )
          {
            invPickAnimation(tarp);
            invFind(Inventory.inv_station_wood_tarp).restore();
          }  
          
          onSound(Sfx.body_fall_i3);
        }
        
        if( selected.is(Inventory.inv_station_wood_tarp) )
        {
          if( readyToGo() )
          {
            onSound(Sfx.jacket_move_i1);
            return onMsg("dont_need_now");
          }
          else
            onSound(Sfx.tarp);
        }
      }
    }
    
    // The sniper is handled here for any target not caught above: it shoots unless the player is
    // ready to go.
    Boolean b = false;
    
    if( selected.is(Inventory.inv_cabin_interior_sniper) )
    {
      if( readyToGo() )
      {
        onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
        b = onMsg("dont_need_now");
      }
      else
      {
        onSound(Sfx.sniper_fire);
        selected.data("shooted", true);
      }
    }
    else
      b = super.onUse(selected, item);
    
    return b;
  }
  
  protected void sfxFireOn()
  {
    // The fire loop fades in after a 1 second delay, which lines up with the overlay's ignite
    // step.
    getSfx(Sfx.loop_amb_exterior_fire).addAction(sequence(
        delay(1f),
        fadeIn(1f)));
  }
  
  @Override protected Boolean onHit(ItemImage item, ScenarioStage.FeedBack fb)
  {
    // Plain clicks on scenery only play a sound and show a message.
    if( ScenarioStage.FeedBack.hit == fb )
      if( item.is(Item.cabin_exterior_build_left_click) )
      {
        onSound(Sfx.jacket_move_i2);
        onMsg("construction_typical");
      }
      else if( item.is(Item.cabin_exterior_chimney_click) )
      {
        onSound(Sfx.jacket_move_i1);
        onMsg("chimney");
      }
      else if( item.is(Item.cabin_exterior_forest_click) )
      {
        onSound(Sfx.footsteps_snow);
        onMsg("dont_without_pickup_truck");
      }
      else if( item.is(Item.cabin_exterior_window_click) )
      {
        onSound(Sfx.glass_touch);
        onMsg("seems_broke_window");
      }
      else if( item.is(Item.cabin_exterior_hole) )
      {
        onSound(Sfx.jacket_move_i1);
        onMsg("there_are_snow");
      }
    
    if( ScenarioStage.FeedBack.toggle == fb )
      if( item.is(Item.cabin_exterior_locker_closed) )
      {
        if( find(Item.cabin_exterior_locker_padlock).isShow() )
        {
          onSound(Sfx.door_lock_i2);
          return onMsg("is_key");
        }
        else if( item.isHide() )
        {
          ItemImage shovel = find(Item.cabin_exterior_locker_shovel),
               pick = find(Item.cabin_exterior_locker_pick);
          
          if( shovel.isShow() )
            return onHit(shovel, ScenarioStage.FeedBack.pick);
          else if( pick.isShow() )
            return onHit(pick, ScenarioStage.FeedBack.pick);
          else
            onMsg("addition_nothing_serve");
        }
        // Reached when the padlock is off and no tool was taken. The door sound depends on whether
        // the cover is now shown.
        onSound(item.isShow() ? Sfx.furniture_door_i1 : Sfx.furniture_door_i2);
      }
    
    // Going to the truck while the body is still in the inventory is blocked with a message; every
    // other case goes to super.onHit.
    return item.is(Item.cabin_exterior_truck_click) 
        && ( invFind(Inventory.inv_cabin_interior_body).isShow() )
        && (ScenarioStage.FeedBack.go == fb)
      ? onMsg("dont_body_cabin", "can_leave_hut")
      : super.onHit(item, fb);
  }

}
