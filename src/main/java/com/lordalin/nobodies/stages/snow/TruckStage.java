/*
 * Runs the truck-driving scene. It builds six backdrop groups (dirt roads with two or three lanes
 * and an open route, each plain and mirrored), a layer of lane hit zones, and the truck cabin with
 * its keys, radio, sunshades, glovebox and fuel gauge. A fixed node graph in map decides where
 * each lane click leads. transition(int, float) uses one unit of fuel, stores the current and
 * previous node in Progress, and cross-fades the target backdrop while zooming the one being left;
 * a node that holds a stage class instead zooms, fades to black and switches stage. setItems must
 * run before any transition, because it fills map and creates the groups that findGroup looks up.
 */
package com.lordalin.nobodies.stages.snow;

import static com.lordalin.nobodies.stages.snow.SnowStage.Inventory.*;
import static com.lordalin.nobodies.stages.snow.SnowStage.Item.*;
import static com.lordalin.nobodies.stages.snow.SnowStage.Sfx.*;

import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.Log;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

/**
 * Scene for the truck. Input arrives through onHit, onUse and onHitOut, and the shared state lives
 * in map, moving and the Progress entries for node indexes and fuel.
 */
public class TruckStage extends SnowStage
{
	/**
	 * Names of the four lane hit groups; hitLayer gives each group exactly one of these names.
	 */
	public enum EnvHit { DW2M0_click, DW3M0_click, EW2M0_click, EW3M0_click }
	/**
	 * Names of the six backdrop groups; an M1 name is the same art as M0 with scaleX -1, and the D
	 * or E prefix picks road or route handling in transition.
	 */
	public enum Env { DW2M0, DW2M1, DW3M0, DW3M1, EW0M0, EW0M1 }
	/**
	 * Index most recently passed to transition(int, float), kept statically so it can be read
	 * without the stage instance.
	 */
	public static int currentPosition = -1;
	
	/**
	 * Filled by norrbottenMap in setItems; each link value is an index into this array.
	 */
	protected Node[] map;
	/**
	 * True from the start of an animated transition until its final runnable resets it; while
	 * true, onHit refuses go feedback and skips all driving logic.
	 */
	protected Boolean moving = false;
	/**
	 * When true, onShow runs looseCheck after placing the truck; restore resets it to false.
	 */
	public boolean autorun = false;
	
	
	// ======================================================================
	// NODE
	// ======================================================================
	class Node
	{
		public Class<?> stage = null;
		public Env env;
		/**
		 * Empty by default, so a stage node reports zero links.
		 */
		public int[] links = new int[] {};
		public Item[] showItems = new Item[] {};
		public Item[] hideItems = new Item[] {};
		
		public Node (Env pEnv, int[] pLinks) { this.env = pEnv; this.links = pLinks; }
		public Node (Class<?> pStage) { this.stage = pStage; }
		/**
		 * showItems are shown after hideItems are hidden, so an item in both lists ends up
		 * visible.
		 */
		public Node (Env pEnv, int[] pChilds, Item[] pShowItems, Item[] pHideItems)
		{
			this(pEnv, pChilds);
			this.showItems = pShowItems;
			this.hideItems = pHideItems;
		}	
	}
	
	
	// ======================================================================
	// GRAFO = [{ stage, env, [ childsIndex ] }, ... ]
	// ======================================================================
	protected Node[] norrbottenMap()
	{
		// Route prop sets; each is passed as showItems, while CLEAN, which lists every togglable
		// route prop, is passed as hideItems, so each route node starts from a cleared scene.
		Item[] PRELAKE = new Item[] { routes_road_exit, routes_horizon_i1, routes_tree_i1, routes_tree_i3, routes_base_clouds_left, routes_tree_i3, routes_fence };
		Item[] LAKEWAY = new Item[] { routes_road_exit, routes_horizon_i2, routes_ditch, routes_tree_i2 };
		Item[] POLICE = new Item[] { routes_police, routes_horizon_i2, routes_line_left_i1, routes_line_left_i2, routes_sign_center };
		Item[] URBAN = new Item[] { routes_base_clouds_left, routes_line_right_i1, routes_line_right_i2, routes_line_right_i3, routes_horizon_i1, routes_sign_left, routes_fence, routes_ditch, routes_sign_center };
		Item[] WRONGWAY = new Item[] { routes_horizon_i2, routes_ditch, routes_tree_i1, routes_tree_i2, routes_tree_i3 };
		Item[] LOOSE = new Item[] { routes_base_clouds_left, routes_line_right_i1, routes_line_right_i2, routes_line_right_i3, routes_horizon_i1, routes_fence, routes_ditch, routes_police_loose, routes_police, routes_police_absent };
		Item[] CLEAN = new Item[] { routes_police, routes_base_clouds_left, routes_road_exit, routes_horizon_i1, routes_horizon_i2, routes_line_left_i1, routes_line_left_i2, routes_line_right_i1, routes_line_right_i2, routes_line_right_i3, routes_tree_i1, routes_tree_i2, routes_tree_i3, routes_sign_center, routes_fence, routes_ditch, routes_police_dead, routes_police_loose, routes_police_absent };
		// Example: node 3 is DW3M0 with links {18, 4, 19}; its middle lane leads to node 4, a
		// mirrored three-lane road whose link 0 returns to the cabin exterior.
		Node[] graph = new Node[] {
				new Node(CabinExteriorStage.class),
				new Node(Env.DW2M0, new int[] { 2, 20 }),
				new Node(Env.DW2M1, new int[] { 14, 3 }),
				new Node(Env.DW3M0, new int[] { 18, 4, 19 }),
				new Node(Env.DW3M1, new int[] { 0, 5, 0 }),
				new Node(Env.DW2M1, new int[] { 6, 25 }),
				new Node(Env.EW0M0, new int[] { 7, 8 }, URBAN, CLEAN),
				new Node(StationStage.class),
				
				new Node(Env.EW0M1, new int[] { 0, 9 }, POLICE, CLEAN),
				new Node(Env.EW0M0, new int[] { 32, 10, 0 }, PRELAKE, CLEAN),
				new Node(Env.EW0M1, new int[] { 11, 33, 33 }, LAKEWAY, CLEAN),
				new Node(Env.DW3M0, new int[] { 28, 12, 10 }), 
				new Node(Env.DW2M0, new int[] { 10, 13 }),
				new Node(LakeStage.class),
				new Node(Env.DW3M1, new int[] { 15, 0, 17 }),
				new Node(Env.DW2M1, new int[] { 0, 16 }),
				
				new Node(Env.DW3M0, new int[] { 0, 0, 0 }),
				new Node(Env.DW2M0, new int[] { 0, 0 }),
				new Node(Env.DW2M0, new int[] { 0, 0 }),
				new Node(Env.DW2M0, new int[] { 0, 23 }),
				new Node(Env.DW3M1, new int[] { 0, 22, 21 }),
				new Node(Env.DW2M0, new int[] { 0, 0 }),
				new Node(Env.DW2M1, new int[] { 0, 0 }),
				new Node(Env.DW2M1, new int[] { 24, 0 }),
				new Node(Env.EW0M0, new int[] { 28, 0 }, WRONGWAY, CLEAN),
				
				new Node(Env.EW0M1, new int[] { 5, 27, 24 }, PRELAKE, CLEAN), 
				null,
				new Node(Env.EW0M0, new int[] { 0, 0, 0 }, WRONGWAY, CLEAN),
				new Node(Env.EW0M1, new int[] { 29, 0 }, WRONGWAY, CLEAN),
				new Node(Env.EW0M0, new int[] { 0, 0, 0 }, LAKEWAY, CLEAN),
				new Node(Env.DW3M1, new int[] { 32, 31, 32 }),
				new Node(Env.DW2M1, new int[] { 32, 32 }),
				new Node(Env.EW0M1, new int[] { 30, 0, 9 }, LAKEWAY, CLEAN),
				new Node(Env.EW0M0, new int[] { 0, 7 }, POLICE, CLEAN),
				new Node(Env.EW0M0, new int[] { }, LOOSE, CLEAN),
		};

		// Array length and index positions are part of the contract: onShow, onHit and onUse refer
		// to nodes 0, 1, 6, 8, 12, 33 and 34 by number.
		return graph;
	}

	
	
	// ======================================================================
	// TRUCK STAGE
	// ======================================================================
	@Override
	protected void setItems()
	{
		// The six backdrops are added first, in this order, so they sit below the hit layer and
		// truck added afterwards.
		addActor(exteriorRoutes(-1.0f));
		addActor(exteriorRoutes(1.0f));
		addActor(exteriorRoadsW3(-1.0f));
		addActor(exteriorRoadsW3(1.0f));
		addActor(exteriorRoadsW2(-1.0f));
		addActor(exteriorRoadsW2(1.0f));		
		// Each backdrop is centered and given a pivot 250 units up, which is the point the 1.2x
		// zoom in transition grows from.
		for (Env k : Env.values()) { Group grp = findGroup(k); centerX(grp); grp.setOriginY(250.0f); }

		addActor(hitOutOverlayer());
		Group hitLayer = hitLayer();
		addActor(hitLayer);
		EnvHit[] hits = EnvHit.values();
		// Hit groups take the full width of the hit layer and share the backdrop pivot, so a
		// mirrored scaleX flips them over the same axis as the backdrop.
		for (EnvHit k : hits) { Group grp = findGroup(k); grp.setWidth(hitLayer.getWidth()); centerX(grp); grp.setOriginY(250.0f); }
		
		// The truck is added last, so the cabin interior draws over the road.
		Group truck = truck();
		centerX(truck);
		addActor(truck);

		// The graph is built only after every group exists, since transition reads map and
		// findGroup together.
		map = norrbottenMap();
	}
	
	
	/**
	 * Returns true when keys are either in the inventory or already in the ignition. The first
	 * time it plugs them in by consuming the inventory keys. Without keys it plays a sound and
	 * returns whatever onMsg returns.
	 */
	protected boolean turnOn()
	{
		boolean ok = true;
		// A second call after the keys are plugged finds truck_keys_plugged visible and skips the
		// inner block, so the keys are not used twice.
		if (invFind(inv_truck_keys_sunshade).isShow() || find(truck_keys_plugged).isShow())
		{
			if (find(truck_keys_plugged).isHide())
			{
				invFind(inv_truck_keys_sunshade).use();
				find(truck_keys_plugged).show();
			}
		}
		else
		{
			onSound(jacket_move_i1);
			ok = onMsg("need_lighting_engine");
		}
		return ok;
	}
	
	
	/**
	 * Switches to this stage and drives from preNode to node. The first transition has zero
	 * duration and only places the truck; the second animates over two seconds. Both calls spend
	 * fuel, so one go costs two units. Always returns false.
	 */
	public static boolean go(int preNode, int node)
	{
		stageTransition(TruckStage.class);
		TruckStage truck = (TruckStage)StageManager.getInstance().get(TruckStage.class);
		if (truck.turnOn()) { truck.transition(preNode, 0.0f); truck.transition(node, 2.0f); }
		return false;
	}


	public void setGasLevel(int pGasLevel)
	{
		// Levels below 1 become 1, and that value is also what gets saved.
		pGasLevel = Math.max(pGasLevel, 1);
		
		// The gauge image is chosen from the new level. For example, 9 gives ceil(2.25) = 3, so
		// truck_gas_l3. The result is capped at 4.
		int i = (int)Math.min(Math.ceil((float)pGasLevel / 4), 4d);
		// Actions are cleared on all four gauge images so an unfinished fade cannot reshow a gauge
		// that is being hidden here.
		for (int j=1; j<=4; j++)
		{
			// Levels 1 to 4 select truck_gas_l1 and 5 to 8 select l2; anything above 12 stays at
			// l4.
			find("truck_gas_l"+j).clearActions();
			if (i != j) find("truck_gas_l"+j).hide();
		}
		find("truck_gas_l"+i).fadeIn();
		Progress.set(TruckStage.class, Progress.Type.gasLevel, pGasLevel);
	}
	
	
	/**
	 * Fades the wind loop out and, in parallel, starts an endless swell: rise to 0.3 alpha over 2
	 * s, hold, fade out over 10 s, wait.
	 */
	public void sfxWind(Enum<?> type)
	{
		SfxActor wind = getSfx(type);
		wind.clearActions();
		wind.addAction(Actions.fadeOut(1.0f));
		// The random delays are computed once when the sequence is built, so every cycle of the
		// forever loop repeats the same hold and wait.
		wind.addAction(Actions.forever(Actions.sequence(
				Actions.alpha(0.3f, 2.0f),
				Actions.delay(GetOne.random(2.0f, 6.0f, 12.0f)),
				Actions.fadeOut(10.0f),
				Actions.delay(GetOne.random(10.0f, 20.0f))
				)));
	}
	
	
	@Override
	public void onShow(String prevStageKey)
	{
		// Sound state is rebuilt from visible items, because the stage may be reentered after
		// other stages changed it.
		if (SfxActor.isAmbienceOn()) sfxIdle(loop_amb_cargolift_i1);
		if (find(lake_body).isShow()) sfxLoose();
		if (find(truck_keys_plugged).isShow()) sfxEngineOn();
		if (find(truck_radio_on).isShow()) sfxStereoOn();
		else sfxStereoOff();
		
		if (prevStageKey != null)
		{
			// Entry position depends on the stage left: the cabin exterior puts the truck on node
			// 1 and the lake on node 12, with no animation.
			if (prevStageKey.equals("CabinExteriorStage")) transition(1, 0.0f);
			if (prevStageKey.equals("LakeStage")) transition(12, 0.0f);
			if (prevStageKey.equals("StationStage"))
			{
				// From the station it drives from node 6 to node 8 through go, which also restarts
				// the engine if keys are available.
				go(6, 8);
				if (invFind(inv_cabin_interior_map).isShow() && find(map_marker_station).isHide()) onMsg("can_return_station");
			}
		}
		else
		{
			// With no previous stage the saved node is restored. Fuel is raised by one first
			// because transition spends one unit, so the saved level is kept.
			int currentNodeIndex = Progress.getInt(TruckStage.class, Progress.Type.currentNodeIndex);
			int gasLevel = Progress.getInt(TruckStage.class, Progress.Type.gasLevel);
			setGasLevel(gasLevel+1);
			transition(currentNodeIndex, 0.0f);
		}

		// looseCheck is called before super.onShow, so a forced move to node 34 starts as the
		// stage appears.
		if (autorun) looseCheck();
		super.onShow(prevStageKey);
	}
	
	
	/**
	 * Moves to node 34 over 2 s only when the engine can start and looseCondition holds.
	 */
	public void looseCheck() { if (turnOn() && looseCondition()) transition(34, 2.0f); }
	
	
	/**
	 * Shows only the hit group for the current backdrop and flips it with scaleX to match a
	 * mirrored view; z index 3 puts it last among the four hit groups.
	 */
	protected void hitTouchable(EnvHit key, float scaleX)
	{
		for (EnvHit groupName : EnvHit.values()) findGroup(groupName).setVisible(false);
		findGroup(key).setVisible(true);
		findGroup(key).setScaleX(scaleX);
		findGroup(key).setZIndex(EnvHit.values().length -1);
	}
	
	
	/**
	 * Central move: a duration above 0 animates and sets moving, and 0 places the truck at once.
	 * Env nodes update Progress and the visible hit zone and props; stage nodes play a zoom and
	 * black fade, then change stage.
	 */
	public void transition(int i, float duration)
	{
		if (duration > 0)
		{
			Log.i("[1] moving = true;");
			moving = true;
			sfxEngineMove();
			// Any animated move is redirected to node 34 once looseCondition holds, whatever lane
			// was chosen.
			if (i != 34 && looseCondition()) i = 34;
		}
		
		int gasLevel = Progress.getInt(TruckStage.class, Progress.Type.gasLevel);
		// Every call spends one unit, including zero-duration placements, which is why onShow
		// pre-adds one.
		setGasLevel(gasLevel-1);
		Log.i("pos="+i);
		currentPosition = i;
		final Node node = map[i];
		
		// Read before any update, so for a stage node it still names the backdrop being left.
		int currentNodeIndex = Progress.getInt(TruckStage.class, Progress.Type.currentNodeIndex);
		if (node.stage == null)
		{
			// The old index is stored as prevNodeIndex before transition(Env, float) runs, since
			// that method reads it to find the group to zoom out.
			Progress.set(TruckStage.class, Progress.Type.prevNodeIndex, currentNodeIndex);
			Progress.set(TruckStage.class, Progress.Type.currentNodeIndex, i);
			transition(node.env, duration);
			// The hit group's mirroring comes from the env name: M1 gives -1.
			float hitScaleX = node.env.toString().endsWith("M1") ? -1.0f : 1.0f;
			Boolean road = node.env.toString().startsWith("D");
			Boolean route = node.env.toString().startsWith("E");

			sfxWind(road ? stream_loop_wind_i2 : stream_loop_wind_i3);
			// The hit group is picked by road or route and by link count. Example: node 9, EW0M0
			// with three links, gets EW3M0_click at scale 1. A node with any other link count
			// calls no branch here.
			if (road && node.links.length == 2) { Log.i("hitTouchable(EnvHit.DW2M0_click"); hitTouchable(EnvHit.DW2M0_click, hitScaleX); }
			else if (road && node.links.length == 3) { Log.i("hitTouchable(EnvHit.DW3M0_click"); hitTouchable(EnvHit.DW3M0_click, hitScaleX); }
			else if (route && node.links.length == 2) { Log.i("hitTouchable(EnvHit.EW2M0_click"); hitTouchable(EnvHit.EW2M0_click, hitScaleX); }
			else if (route && node.links.length == 3) { Log.i("hitTouchable(EnvHit.EW3M0_click"); hitTouchable(EnvHit.EW3M0_click, hitScaleX); }
			
			// Props are looked up inside the target env group only, since the plain and mirrored
			// route groups each own a separate copy of every prop.
			for (int k=0; k<node.hideItems.length; k++) { ItemImage item = findGroup(node.env).findActor(node.hideItems[k].toString()); item.hide(); }
			for (int j=0; j<node.showItems.length; j++) { ItemImage item = findGroup(node.env).findActor(node.showItems[j].toString()); item.show(); }
			// Node 34 also triggers the police sequence with the same duration.
			if (i == 34) policeShow(duration);
		}
		else
		{
			Node prevNode = map[currentNodeIndex];
			final Group prevGrp = findGroup(prevNode.env);
			// The previous group's mirror sign is kept so the zoom and reset do not unflip a
			// mirrored backdrop.
			final float prevSign = prevGrp.getScaleX() < 0 ? -1.0f : 1.0f;
			
			// Run after the black fade: resets the zoomed group to scale 1, clears moving, then
			// switches stage.
			final Action go = Actions.run(new Runnable() {
				public void run()
				{
					prevGrp.setScaleX(prevSign);
					prevGrp.setScaleY(1.0f);
					Log.i("[2] moving = false;");
					moving = false;
					StageManager.getInstance().changeToStage(node.stage);
					
					if (node.stage == CabinExteriorStage.class)
					{
					}
				}
			});
			
			// The zoom lasts 1.5 s regardless of duration, then blackFadeInOut receives the stage
			// change to run.
			prevGrp.addAction(Actions.sequence(
					Actions.scaleTo(prevSign, 1.0f, 0.0f),
					Actions.scaleTo(1.2f * prevSign, 1.2f, 1.5f),
					Actions.run(new Runnable() { public void run() { blackFadeInOut(go); } })
					));
		}
	}

	
	/**
	 * Shows env as the front backdrop: it is set to HIDE, reset to unit scale keeping its mirror
	 * sign, and faded in over the second half of duration. For example, 2 s gives a 1 s delay and
	 * a 1 s fade.
	 */
	protected void transition(Env env, float duration)
	{
		Log.i(env);
		int prevNodeIndex = Progress.getInt(TruckStage.class, Progress.Type.prevNodeIndex);
		float sign;
		// Index 5, the Env count minus one, is the top slot among the six backdrop groups added
		// first in setItems.
		int zTop = Env.values().length-1;
		Group grp = findGroup(env);
		grp.setColor(HIDE);
		sign = grp.getScaleX() < 0 ? -1.0f : 1.0f;
		// Resetting scale clears a leftover 1.2 zoom from an earlier visit.
		grp.setScaleX(sign);
		grp.setScaleY(1.0f);
		grp.setZIndex(zTop);
		grp.addAction(Actions.delay(duration / 2.0f, Actions.fadeIn(duration / 2.0f)));
		
		// With a duration, the previous backdrop zooms from 1 to 1.2 over the full duration and
		// its final runnable resets the scale and clears moving.
		if (duration > 0)
		{
			Node prevNode = map[prevNodeIndex];
			final Group prevGrp = findGroup(prevNode.env);
			final float prevSign = prevGrp.getScaleX() < 0 ? -1.0f : 1.0f;
			prevGrp.addAction(Actions.sequence(Actions.scaleTo(prevSign, 1.0f, 0.0f), Actions.scaleTo(1.2f * prevSign, 1.2f, duration), Actions.run(new Runnable() { public void run()
			{
				prevGrp.setScaleX(prevSign);
				prevGrp.setScaleY(1.0f);
				Log.i("[4] moving = false;");
				moving = false;
			}})));
		}
	}
	
	
	/**
	 * Fades the radio loop in over 5 s, holds, then settles to 0.25 alpha over 10 s. A second,
	 * endless sequence runs alongside it and moves the sound actor through four positions.
	 */
	protected void sfxStereoOn()
	{		
		SfxActor sa = getSfx(loop_ohwell);
		sa.clearActions();
		sa.addAction(Actions.sequence(Actions.fadeIn(5.0f), Actions.delay(GetOne.random(5.0f, 10.0f)), Actions.alpha(0.25f, 10.0f)));
		
		// One pause value is drawn and reused for all four holds and every cycle.
		float pause = GetOne.random(3.0f, 6.0f, 9.0f);
		sa.addAction(Actions.forever(Actions.sequence(
				Actions.moveTo(0.5f, 0.98f, 5.0f), Actions.delay(pause),
				Actions.moveTo(0.0f, 1.0f, 5.0f), Actions.delay(pause),
				Actions.moveTo(-0.3f, 1.02f, 5.0f), Actions.delay(pause),
				Actions.moveTo(0.0f, 1.0f, 5.0f), Actions.delay(pause)
				)));
	}
	
	
	/**
	 * Clearing actions first stops the endless position loop started by sfxStereoOn.
	 */
	protected void sfxStereoOff()
	{
		SfxActor sa = getSfx(loop_ohwell);
		sa.clearActions();
		sa.addAction(Actions.fadeOut(1.0f));
	}

	
	
	/**
	 * Handles clicks in a fixed order. Toggles (radio, glovebox) and sunshades come first, then
	 * pulling the keys. Once moving is true, input is passed on or refused. After that come go
	 * clicks and lane hits, which may spend fuel and call transition.
	 */
	@Override
	protected Boolean onHit(ItemImage item, FeedBack fb)
	{
		Log.i(item.getName());
		if (FeedBack.toggle == fb)
		{
			if (item.is(truck_radio_on))
			{
				// The sound and stereo state follow whether truck_radio_on is hidden when the hit
				// arrives.
				if (find(truck_radio_on).isHide()) { onSound(switch_on); sfxStereoOn(); }
				else { onSound(switch_off); sfxStereoOff(); }
			}
			else if (item.is(truck_gbox))
			{
				if (item.isShow()) { onSound(door_tiny_open); }
				else
				{
					// A glovebox hit while truck_gbox is hidden and holds an item becomes a pick,
					// wallet before lighter, and only an empty one plays the close sound.
					ItemImage wallet = find(truck_gbox_wallet);
					if (wallet.isShow()) return onHit(wallet, FeedBack.pick);
					ItemImage lighter = find(truck_gbox_lighter);
					if (lighter.isShow()) return onHit(lighter, FeedBack.pick);
					onSound(door_tiny_close);
				}
			}
		}
		if (item.is(truck_sunshade_left_open, truck_sunshade_right_open))
		{
			onSound(item.isShow() ? paper_flip_i2 : paper_flip_i2);
			// Opening the left sunshade while the keys are visible in it marks the note done and
			// turns the hit into a pick of the keys.
			if (item.is(truck_sunshade_left_open) && item.isShow() && find(truck_keys_sunshade).isShow())
			{
				NotebookStage.setNoteDone(NotebookStage.Note.locate_truck_keys);
				return onHit(find(truck_keys_sunshade), FeedBack.pick);
			}
		}
		// Pulling the keys is allowed only when stopped. It stops the engine and returns the keys
		// to the inventory.
		if (!moving && item.is(truck_keys_plugged) && item.isShow() && FeedBack.hit == fb) { onSound(keys); sfxEngineOff(); invPickAnimation(find(truck_keys_plugged)); invFind(inv_truck_keys_sunshade).restore(); return true; }
		if (moving) return FeedBack.go == fb ? onMsg("dont_while_advances") : super.onHit(item, fb);

		int currentNodeIndex = Progress.getInt(TruckStage.class, Progress.Type.currentNodeIndex);
		// With the engine on, a go click drives to node 34 if looseCondition holds, or to node 0
		// from anywhere but node 1. At node 1 it falls through to the later checks.
		if (FeedBack.go == fb && find(truck_keys_plugged).isShow())
		{
			if (looseCondition()) { transition(34, 2.0f); return false; }
			if (currentNodeIndex != 1) { transition(0, 2.0f); return false; }
		}
		
		if (FeedBack.hit == fb)
		{
			int gasLevel = Progress.getInt(TruckStage.class, Progress.Type.gasLevel);
			if (item.is(truck_gas_click))
			{
				onSound(jacket_move_i1);
				if (gasLevel < 2) onMsg("remains_next_crossing");
				else onMsg(t("stay_liter", gasLevel));
			}
			// The parent is the hit group, which hitTouchable flips with scaleX -1 on M1
			// backdrops.
			Boolean mirrored = item.getParent().getScaleX() < 0;
			int i = -1;
			// Lane e1, e2 or e3 maps to link slot 0, 1 or 2. Any other item leaves i at -1 and
			// goes straight to super.
			if (item.is(truck_roads_w3e1_click, truck_roads_w2e1_click, truck_routes_w3e1_click, truck_routes_w2e1_click)) i = 0;
			else if (item.is(truck_roads_w3e2_click, truck_roads_w2e2_click, truck_routes_w3e2_click, truck_routes_w2e2_click)) i = 1;
			else if (item.is(truck_roads_w3e3_click, truck_routes_w3e3_click)) i = 2;
			
			Log.i("item="+item+" pre-i="+i);
			if (i >= 0)
			{
				// Below 2 units of fuel, any lane click drives back to node 0 and then sets the
				// level to 9. The order matters: setGasLevel(9) runs after transition has spent
				// its unit.
				if (gasLevel < 2)
				{
					onMsg("fuel_return_hut");
					transition(0, 2.0f);
					setGasLevel(9);
					return false;
				}
				if (gasLevel < 3) onMsg("fuel_arrive_crossing");
				// Mirrored views reverse lane order. Example: at node 4 (three links), e1 gives i
				// = (2 - 0) % 3 = 2, so link 0, the cabin exterior. With two links, e1 gives slot
				// 1.
				if (mirrored && map[currentNodeIndex].links.length > 0) i = (map[currentNodeIndex].links.length-1 - i) % map[currentNodeIndex].links.length;
				Log.i("----- "+currentNodeIndex+" - "+i);
				// A lane beyond the node's link count, or a node with no links, only shows a
				// message.
				if (i >= map[currentNodeIndex].links.length) return onMsg("dont_advance");
				if (!find(truck_keys_plugged).isShow())
				{
					ItemImage keys = invFind(inv_truck_keys_sunshade);
					// With the keys in the inventory, a lane click plugs them in through onUse
					// instead of driving; the next click drives.
					if (keys.isShow()) { onMsg("turn_on"); return onUse(keys, find(truck_keys_plugged)); }
					else { onSound(jacket_move_i1); return onMsg("need_lighting_engine"); }
				}
				else
				{
					Log.i("transition(map[currentNodeIndex].links["+i+"], 2);");
					transition(map[currentNodeIndex].links[i], 2.0f);
				}
			}
		}
		return super.onHit(item, fb);
	}
	
	
	@Override
	protected void onHitOut(InputEvent event, float x, float y)
	{
		// Only when Tools.isSquared holds does a tap outside leave for the cabin exterior; super
		// always runs.
		if (Tools.isSquared())
		{
			onSound(car_door_open);
			stageTransition(CabinExteriorStage.class);
		}
		super.onHitOut(event, x, y);
	}
	
	
	/**
	 * Builds the cabin overlay from eight tiles plus interactive items. Add order is draw order,
	 * so the exit and fuel hit zones added last sit on top.
	 */
	private Group truck()
	{
		Group main = new Group();
		main.addActor(new ItemImage(truck_x0y0));
		main.addActor(new ItemImage(truck_x1y0));
		main.addActor(new ItemImage(truck_x2y0));
		main.addActor(new ItemImage(truck_x3y0));
		main.addActor(new ItemImage(truck_x0y1));
		main.addActor(new ItemImage(truck_x1y1));
		main.addActor(new ItemImage(truck_x2y1));
		main.addActor(new ItemImage(truck_x3y1));		
		ItemImage sunshadeLeftClose = new ItemImage(truck_sunshade_left_close);
		main.addActor(sunshadeLeftClose);
		ItemImage sunshadeLeftOpen = itemCbkToggle(truck_sunshade_left_open);
		main.addActor(sunshadeLeftOpen);
		ItemImage sunshadeRightClose = new ItemImage(truck_sunshade_right_close);
		main.addActor(sunshadeRightClose);
		ItemImage sunshadeRightOpen = itemCbkToggle(truck_sunshade_right_open);
		main.addActor(sunshadeRightOpen);
		ItemImage keysSunshade = new ItemImage(truck_keys_sunshade);
		// The keys start hidden in the sunshade; truck_keys_plugged and gauge l2 start visible.
		main.addActor(keysSunshade.hide());
		ItemImage keysPluggede = itemCbkHit(truck_keys_plugged);
		main.addActor(keysPluggede);
		ItemImage radioOn = itemCbkToggle(truck_radio_on);
		main.addActor(radioOn);
		ItemImage gboxLighter = new ItemImage(truck_gbox_lighter);
		main.addActor(gboxLighter);
		ItemImage gboxWallet = new ItemImage(truck_gbox_wallet);
		main.addActor(gboxWallet);
		main.addActor(itemCbkToggle(truck_gbox).show());
		main.addActor(new ItemImage(truck_gas_l1).hide());
		ItemImage gasL2 = new ItemImage(truck_gas_l2);
		main.addActor(gasL2);
		main.addActor(new ItemImage(truck_gas_l3).hide());
		main.addActor(new ItemImage(truck_gas_l4).hide());
		
		// Each open sunshade is inversely linked to its closed image, and the keys follow the left
		// open sunshade.
		sunshadeLeftOpen.linkInverse(sunshadeLeftClose);
		sunshadeRightOpen.linkInverse(sunshadeRightClose);
		sunshadeLeftOpen.link(keysSunshade);
		
		// The width is set before the exit zones are added, so they are laid out against the full
		// layout width.
		main.setWidth(Tools.getLayoutWidth());
		main.addActor(itemCbkGo(truck_exit_left_click, CabinExteriorStage.class));
		main.addActor(itemCbkGo(truck_exit_right_click, CabinExteriorStage.class));
		main.addActor(itemCbkHit(truck_gas_click));
		
		return main;
	}
	

	/**
	 * Moves the idle loop to (0, 0.5) over 0.5 s, then fades it out over 0.5 s. It adds to
	 * existing actions without clearing them.
	 */
	protected void sfxEngineOff()
	{
		SfxActor loop = getSfx(loop_car_idle);
		loop.addAction(Actions.sequence(Actions.parallel(Actions.moveTo(0.0f, 0.5f, 0.5f)), Actions.fadeOut(0.5f)));
	}
	

	/**
	 * Plays the start sound, snaps the idle loop to (0, 0.8), then raises it to 0.4 alpha over 1
	 * s.
	 */
	protected void sfxEngineOn()
	{
		onSound(car_start);
		SfxActor loop = getSfx(loop_car_idle);
		loop.addAction(Actions.sequence(Actions.moveTo(0.0f, 0.8f), Actions.delay(0.2f), Actions.alpha(0.4f, 1.0f)));
	}


	/**
	 * Two one-second phases: rise to full alpha and y 1.2, then fall back to 0.4 alpha and y 1.0,
	 * matching a 2 s drive.
	 */
	protected void sfxEngineMove()
	{
		getSfx(loop_car_idle).clearActions();
		getSfx(loop_car_idle).addAction(Actions.sequence(Actions.parallel(Actions.alpha(1.0f, 1.0f), Actions.moveTo(0.0f, 1.2f, 1.0f)), Actions.parallel(Actions.alpha(0.4f, 1.0f), Actions.moveTo(0.0f, 1.0f, 1.0f))));
	}
	
	
	@Override
	public void onHide()
	{
		// The HUD sound and engine loop fade before super.onHide runs.
		HUDStage.getInstance().sfx.fadeOut(1.0f);
		sfxEngineOff();
		super.onHide();
	}

	
	@Override
	protected Boolean onUse(ItemImage selected, ItemImage item)
	{
		// Items can be put into the glovebox only while truck_gbox is hidden. Once both wallet and
		// lighter are in, the image fades back in.
		if (item.is(truck_gbox) && find(truck_gbox).isHide())
		{
			if (selected.is(inv_truck_gbox_lighter)) { onSound(metal_shelf_i2); find(truck_gbox_lighter).show(); selected.use(); }
			if (selected.is(inv_truck_gbox_wallet)) { onSound(paper_flip_i2); find(truck_gbox_wallet).show(); selected.use(); }
			if (find(truck_gbox_wallet).isShow() && find(truck_gbox_lighter).isShow()) { onSound(door_tiny_close); find(truck_gbox).fadeIn(); }
			return false;
		}
		else if (selected.is(inv_truck_keys_sunshade) && item.is(truck_keys_plugged, truck_gas_click)) { sfxEngineOn(); find(truck_keys_plugged).fadeIn(); selected.use(); return true; }
		
		int currentNodeIndex = Progress.getInt(TruckStage.class, Progress.Type.currentNodeIndex);
		// Only at the two POLICE nodes, 8 and 33, and only on the second lane of a two-lane route.
		if ((currentNodeIndex == 8 || currentNodeIndex == 33) && selected.is(inv_cabin_interior_sniper) && item.is(truck_routes_w2e2_click))
		{
			if (readyToGo()) { onSound(jacket_move_i1, jacket_move_i2); return onMsg("dont_need_now"); }
			if (Progress.isDone(AchievementManager.Actions.one_kill_lab)) ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.PSYCO);
			onSound(sniper_fire);
			sfxLoose();
			// The dead-police prop is shown both where find locates it and inside the current
			// route group, the one that is on screen.
			find(routes_police_dead).show();
			Group env = findGroup(map[currentNodeIndex].env);
			((ItemImage)env.findActor(routes_police_dead.toString())).show();
			return true;
		}
		return super.onUse(selected, item);
	}
	
	
	/**
	 * scaleX picks the name (positive gives DW3M0, negative gives DW3M1), so the same art serves
	 * both directions. The right half starts where the left ends, and the group width spans both.
	 */
	private Group exteriorRoadsW3(float scaleX)
	{
		Group grp = new Group();
		grp.setScaleX(scaleX);
		grp.setName((scaleX > 0.0f) ? Env.DW3M0.toString() : Env.DW3M1.toString());
		
		ItemImage left = new ItemImage(roads_w3_left);
		ItemImage right = new ItemImage(roads_w3_right);
		right.setPosition(left.getRight(), 0.0f);
		grp.setWidth(right.getRight());
		grp.addActor(left);
		grp.addActor(right);
		grp.setY(Tools.getScreenPixels(316.0f));
		return grp;
	}
	
	
	/**
	 * Same layout as exteriorRoadsW3 with the two-lane art, named DW2M0 or DW2M1.
	 */
	private Group exteriorRoadsW2(float scaleX)
	{
		Group grp = new Group();
		grp.setScaleX(scaleX);
		grp.setName((scaleX > 0.0f) ? Env.DW2M0.toString() : Env.DW2M1.toString());
	
		ItemImage left = new ItemImage(roads_w2_left);
		ItemImage right = new ItemImage(roads_w2_right);
		right.setPosition(left.getRight(), 0.0f);
		grp.setWidth(right.getRight());
		grp.addActor(left);
		grp.addActor(right);
		grp.setY(Tools.getScreenPixels(316.0f));
		return grp;
	}
	
	
	private Group exteriorRoutesBase()
	{
		Group grp = new Group();
		ItemImage left = new ItemImage(routes_base_bkg_left);
		ItemImage cloudsLeft = new ItemImage(routes_base_clouds_left);
		// The clouds are aligned to the top edge of the left background.
		cloudsLeft.setY(left.getHeight() - cloudsLeft.getHeight());
		ItemImage right = new ItemImage(routes_base_bkg_right);
		right.setPosition(left.getRight(), 0.0f);
		grp.setWidth(right.getRight());
		grp.setHeight(right.getHeight());
		grp.addActor(left);
		grp.addActor(cloudsLeft);
		grp.addActor(right);
		
		return grp;
	}
	
	
	private Group exteriorRoutesElements()
	{
		Group grp = new Group();
		grp.addActor(new ItemImage(routes_snow));
		grp.addActor(new ItemImage(routes_ditch));
		grp.addActor(new ItemImage(routes_fence));
		grp.addActor(new ItemImage(routes_horizon_i1));
		grp.addActor(new ItemImage(routes_horizon_i2));
		grp.addActor(new ItemImage(routes_tree_i1));
		grp.addActor(new ItemImage(routes_tree_i2));
		grp.addActor(new ItemImage(routes_tree_i3));
		grp.addActor(new ItemImage(routes_line_right_i1));
		grp.addActor(new ItemImage(routes_line_right_i2));
		grp.addActor(new ItemImage(routes_line_right_i3));
		grp.addActor(new ItemImage(routes_line_left_i1));
		grp.addActor(new ItemImage(routes_line_left_i2));
		grp.addActor(new ItemImage(routes_sign_center));
		grp.addActor(new ItemImage(routes_sign_left));
		grp.addActor(new ItemImage(routes_road_exit));
		grp.addActor(new ItemImage(routes_police));
		grp.addActor(new ItemImage(routes_police_absent));
		grp.addActor(new ItemImage(routes_police_dead).hide());
		grp.addActor(new ItemImage(routes_police_loose));
		
		return grp;
	}
	
	
	/**
	 * Route backdrop. The base sits 316 screen pixels up, and the props are shifted down by the
	 * same amount inside the group, so the props end up at the stage's vertical origin.
	 */
	private Group exteriorRoutes(float scaleX)
	{	
		Group grp = new Group();
		grp.setScaleX(scaleX);
		grp.setName((scaleX > 0.0f) ? Env.EW0M0.toString() : Env.EW0M1.toString());
		
		Group exteriorRoutesBase = exteriorRoutesBase();
		grp.addActor(exteriorRoutesBase);
		Group grpElements = exteriorRoutesElements();
		grpElements.setY(-Tools.getScreenPixels(316.0f));
		grp.addActor(grpElements);
		grp.setWidth(exteriorRoutesBase.getWidth());
		grp.setY(Tools.getScreenPixels(316.0f));
		return grp;
	}
	
	
	/**
	 * super.restore runs before the flags are reset; autorun and moving both end false.
	 */
	@Override
	public void restore()
	{
		super.restore();
		
		autorun = false;
		moving = false;
	}
	
	
	/**
	 * Builds the four lane hit groups. Each is named after an EnvHit constant so setItems and
	 * hitTouchable can find it, and each lane item's e1, e2 or e3 suffix gives its link slot in
	 * onHit.
	 */
	private Group hitLayer()
	{
		Group grp = new Group();
		grp.setName("hit_layer");

		Group routesW2 = new Group();
		routesW2.setName(EnvHit.EW2M0_click.toString());
		routesW2.addActor(itemCbkHit(truck_routes_w2e1_click));
		routesW2.addActor(itemCbkHit(truck_routes_w2e2_click));
		grp.addActor(routesW2);
		
		Group routesW3 = new Group();
		routesW3.setName(EnvHit.EW3M0_click.toString());
		routesW3.addActor(itemCbkHit(truck_routes_w3e1_click));
		routesW3.addActor(itemCbkHit(truck_routes_w3e2_click));
		routesW3.addActor(itemCbkHit(truck_routes_w3e3_click));
		grp.addActor(routesW3);
		
		Group roadsW2 = new Group();
		roadsW2.setName(EnvHit.DW2M0_click.toString());
		roadsW2.addActor(itemCbkHit(truck_roads_w2e1_click));
		roadsW2.addActor(itemCbkHit(truck_roads_w2e2_click));
		grp.addActor(roadsW2);
		
		Group roadsW3 = new Group();
		roadsW3.setName(EnvHit.DW3M0_click.toString());
		roadsW3.addActor(itemCbkHit(truck_roads_w3e1_click));
		roadsW3.addActor(itemCbkHit(truck_roads_w3e2_click));
		ItemImage roadsW3E3 = itemCbkHit(truck_roads_w3e3_click);
		roadsW3.addActor(roadsW3E3);
		grp.addActor(roadsW3);
		
		// setItems copies this width onto every hit group.
		grp.setWidth(Tools.getLayoutWidth());
		
		return grp;
	}
}
