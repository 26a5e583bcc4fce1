/*
 * Abstract base for scene2d point-and-click stages in which the player clicks scenery items, picks
 * them into an inventory and uses a selected inventory item on other items. Items built by
 * itemCbkHit get a ClickListener: if an inventory item is selected (the static currentItem, shared
 * by all stages), use() handles the click first, otherwise onHit runs with the item's FeedBack
 * type. The inventory, exit button and mini icons live on the HUDStage singleton and are found
 * there by their HUD enum names. Holding a press for one second schedules a spotlight or a "_look"
 * message and sets hitCancel, so the click that follows is swallowed. Stage changes go through
 * fade helpers that put the HUD overlay in front.
 */
package com.lordalin.nobodies.stages;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.math.Interpolation;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.actions.SequenceAction;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.hotel.HotelStage;
import com.lordalin.nobodies.stages.lab.LabStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.AssetsHandler;
import com.lordalin.nobodies.utils.Configuration;
import com.lordalin.nobodies.utils.LanguagesManager;
import com.lordalin.nobodies.utils.Log;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;

abstract public class ScenarioStage extends GameStage {

	public static boolean debug = false;
	/**
	 * When true, keyDown ignores every key; restore and backToCity set it back to false.
	 */
	public static boolean block = false;

	/**
	 * Inventory item chosen for use. It is static, so the selection survives a stage change until
	 * currentItemNull clears it.
	 */
	public static ItemImage currentItem = null;
	/**
	 * onHide decrements this and hides the dialog text only once it drops below zero.
	 */
	public static int msgHit = 0;
	/**
	 * Set when a long press fires. The next click on an item or on the background is consumed and
	 * resets it, and keyDown returns early while it is set.
	 */
	public boolean hitCancel = false;

	/**
	 * Offsets from the top-right corner where the exit button rests when it is visible.
	 */
	final float exitOffsetX = Tools.getScreenPixels(-400);
	final float exitOffsetY = Tools.getScreenPixels(-180);

	protected enum Rule {
		useToggle,
		useMsg,
		hitStop
	}

	public enum HUD {
		hud_exit, hud_inventory, hud_inventory_open, hud_inventory_slot,
		menu, items, panel, inv_notebook,
		hud_notebook_office, hud_notebook_city
	}
	public enum FeedBack {
		inv, hit, use, toggle, pick, go
	}
	/**
	 * Use rules keyed by selected name + "useToggle" + target name, giving the name of the actor
	 * to toggle. For example, selected "key" on item "door" gives the key "keyuseToggledoor".
	 */
	private ObjectMap<String, String> ruleCbkUse = new ObjectMap<String, String>();
	/**
	 * Pending long-press action on the HUD root. It is kept so that a touch up or a new press can
	 * remove it before its one-second delay ends.
	 */
	SequenceAction seq = null;

	//Constructor
	public ScenarioStage() {
		super();

		// The three item-building hooks run in this fixed order during construction, before any
		// subclass constructor body runs.
		preSetItems();
		setItems();
		posSetItems();
	}

	protected void ruleUseToggle(Enum<?> selected, ItemImage item) {
		// Registers a rule in which using the selected item on item toggles that same item.
		ruleUseToggle(selected, item, item);
	}

	protected void ruleUseToggle(Enum<?> selected, ItemImage item, ItemImage itemToggle) {
		// Only logs when the enum is not of a type named Inventory; the rule is still stored. The
		// lookup in onUse uses the selected ItemImage's name, so the rule matches only when that
		// name equals the enum's toString.
		if(!selected.getClass().getSimpleName().equals("Inventory")){
			Log.i("ERR");
			Log.i(selected);
		}
		ruleCbkUse.put(selected.toString() + Rule.useToggle + item.getName(), itemToggle.getName());
	}

	/**
	 * Lays the two halves side by side, sizes the group to both, and centres it plus getWideShift.
	 * For example, halves 1000 and 800 wide give a group 1800 wide; on a 1280-wide stage it sits
	 * at x = 640 - 900 = -260. The background overlay is added after both halves, so it lies above
	 * them for hit testing.
	 */
	public Group backgroundGroup(String name) {
		ItemImage bkgOne = new ItemImage(name + "_bkg-1");
		ItemImage bkgTwo = new ItemImage(name + "_bkg-2");
		bkgTwo.setPosition(bkgOne.getRight(), 0);

		Group grp = new Group();
		grp.setName(name);
		grp.setWidth(bkgTwo.getRight());
		grp.setHeight(bkgOne.getHeight());
		grp.addActor(bkgOne);				
		grp.addActor(bkgTwo);
		grp.setX(getWidth() / 2 - grp.getWidth() / 2 + getWideShift());
		grp.addActor(hitOutOverlayer());

		return grp;
	}

	protected OverlayerActor hitOutOverlayer() {
		OverlayerActor overlayer = new OverlayerActor(0, 0, getWidth(), getHeight(), HIDE); 

		// A click goes to onHitOut unless a long press just fired. Press and release go to the
		// null-item long-press handlers, which treat the press as a spotlight request.
		ClickListener onClick = new ClickListener (){
			public void clicked(InputEvent event, float x, float y) { if(hitCancel) hitCancel = false; else onHitOut(event, x, y);}
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) { onHitDown(event, x, y); return super.touchDown(event, x, y, pointer, button); }
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) { onHitUp(event, x, y); super.touchUp(event, x, y, pointer, button); }
		};
		overlayer.addListener(onClick);

		return overlayer;
	}

	/**
	 * Create a click callback for an item on current scenario.
	 * A click first tries use(), then falls back to onHit().
	 * @param itemName
	 */
	public ItemImage itemCbkHit(Enum<?> itemName) {
		return itemCbkHit(itemName, FeedBack.hit);
	}

	public ItemImage itemCbkHit(Enum<?> itemName, final FeedBack fb) {
		return itemCbkHit(itemName, fb, null);
	}

	public ItemImage itemCbkHit(Enum<?> itemName, final FeedBack fb, final Class<?> stageClass) {

		// Each item starts hidden but able to receive hits.
		final ItemImage item = new ItemImage(itemName);
		item.hide().hitOn();

		ClickListener onClick = new ClickListener () {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				if(hitCancel) {
					hitCancel = false;
					return;
				}

				// A go item with a target class goes through the stage-changing onHit. A go item
				// without a class falls back to the plain feedback path.
				if(FeedBack.go == fb && stageClass != null) {
					if(!use(item)) {
						onHit(item, stageClass);
					}
				} else {
					if(!use(item)) {
						onHit(item, fb);
					}
				}
			}
			@Override
			public boolean touchDown(InputEvent event, float x, float y, int pointer, int button) {
				onHitDown(item);
				return super.touchDown(event, x, y, pointer, button);
			}
			@Override
			public void touchUp(InputEvent event, float x, float y, int pointer, int button) {
				onHitUp(item);
				super.touchUp(event, x, y, pointer, button);
			}
		};
		item.addListener(onClick);

		return item;
	}

	public ItemImage itemCbkToggle(Enum<?> itemName) {
		return itemCbkHit(itemName, FeedBack.toggle, null);
	}

	public ItemImage itemCbkPick(Enum<?> itemName) {
		// Pick items are shown at once, unlike the other kinds, which start hidden.
		ItemImage item = itemCbkHit(itemName, FeedBack.pick, null).show();
		return item;
	}

	public ItemImage itemCbkGo(Enum<?> itemName, Class<?> stageClass) {
		return itemCbkHit(itemName, FeedBack.go, stageClass);
	}

	/**
	 * Change stage with fade-out/fade-in support.
	 * @param stageClass
	 */
	protected static void stageTransition(final Class<?> stageClass) {
		stageTransition(stageClass, false);
	}
	
	/**
	 * Load stage with "Loading" screen.
	 * @param stageClass
	 */
	protected static void stageTransition(final Class<?> stageClass, boolean load) {
		// Only OfficeStage has its assets loaded and its stages set up here; any other class just
		// changes stage behind the loading screen. Without load, the change goes through the
		// fade-to-black path by simple class name.
		if(load) {
			Runnable run = new Runnable() {
				public void run() {
					if(stageClass == OfficeStage.class) OfficeStage.loadAssets();
				}
			};
			Action fade = Actions.sequence(
								Actions.fadeIn(0.5f),
								Actions.run(run)
							);
			final HUDStage hud = HUDStage.getInstance();
			hud.showLoading(new Runnable() {
				@Override
				public void run() {
					if(stageClass == OfficeStage.class) OfficeStage.setStages();
					StageManager.getInstance().changeToStage(stageClass);
					hud.hideLoading(0.3f);
				}
			}, fade);
		} else
			stageTransition(stageClass.getSimpleName());
	}

	protected static void blackFadeIn(Action action) {
		HUDStage hud = HUDStage.getInstance();
		// Every fade helper brings the HUD overlay to the front before animating it in 0.25
		// seconds.
		hud.overlayerToFront().addAction(Actions.sequence(Actions.fadeIn(0.25f), action));
	}
	protected static void blackFadeOut() {
		HUDStage hud = HUDStage.getInstance();
		// Touchable is disabled after the fade, so the transparent overlay stops catching input.
		hud.overlayerToFront().addAction(Actions.sequence(Actions.fadeOut(0.25f), Actions.touchable(Touchable.disabled)));
	}
	protected static void blackFadeInOut(Action action) {
		HUDStage hud = HUDStage.getInstance();
		// The action runs while the screen is fully black, between the fade in and the fade out.
		hud.overlayerToFront().addAction(Actions.sequence(Actions.fadeIn(0.25f), action, Actions.fadeOut(0.25f), Actions.touchable(Touchable.disabled)));
	}
	
	protected static void stageTransition(final String stageClass) {
		stageTransition(stageClass, null);
	}
	protected static void stageTransition(final String stageClass, final Runnable onFadeing) {
		final StageManager sm = StageManager.getInstance();
		final HUDStage hud = HUDStage.getInstance();

		// Runs at full black: it drops any loading screen at once, switches stage, then runs the
		// optional callback, so that callback sees the new stage already current.
		Action go = Actions.run(new Runnable() {
			public void run() {
				hud.hideLoading(0);
				sm.changeToStage(stageClass);
				if(onFadeing != null) onFadeing.run();
			}
		});

		blackFadeInOut(go);
	}

	protected Boolean onHit(final ItemImage item, final Class<?> stageClass) {
		// The stage changes only when the go feedback returns true; the base onHit always does, so
		// an override can veto the change by returning false.
		if(onHit(item, FeedBack.go)) {
			stageTransition(stageClass);
			return true;
		}
		return false;
	}

	protected void changeToNotebook() {
		onSound(CommonStage.Sfx.paper_flip_i2);
		hudExit();
		stageTransition(NotebookStage.class);
		// The selection is cleared after the transition has been scheduled, so the selected item
		// does not carry into the notebook.
		currentItemNull();
	}

	public void onHitDown(final ItemImage item) {
		// Starts a one-second long-press timer. A press on an "inv_" item later shows its look
		// message; a press on the background shows the spotlight.
		Group inventory = invItems();
		// showSpotlight is true for a press on the background overlay, which passes a null item, and
		// whenever the inventory group is missing or hidden.
		boolean showSpotlight;
		if(	inventory == null ||
			!inventory.isVisible() ||
			item == null) {
			showSpotlight = true;
		} else showSpotlight = false;

		String stageName = getClass().getSimpleName();
		// No timer starts while an inventory item is selected or on CityStage and NotebookStage,
		// which are matched by simple class name. When showSpotlight is true, the || stops before
		// item.getName() is reached, so a null item is never dereferenced.
		if( currentItem == null &&
			!(stageName.equals("CityStage") || stageName.equals("NotebookStage")) &&
			(showSpotlight || item.getName().startsWith("inv_")) ) 
		{
			// Any earlier pending timer is removed first, so at most one long press is pending.
			if(seq != null)
				HUDStage.getInstance().getRoot().removeAction(seq);

			seq = Actions.sequence(Actions.delay(1), Actions.run(new Runnable() {
				@Override
				public void run() {
					// Swallows the click that follows the release of this long press.
					hitCancel = true;
					if(showSpotlight) {
						// Recording the tips flag for the class marks that the player has learned
						// the gesture; the flag for OfficeStage turns off the hint in invShow.
						Progress.set(LabStage.class, Progress.Type.tips, true);
						spotlight();
					} else {
						Progress.set(OfficeStage.class, Progress.Type.tips, true);
						onMsg(item.getName() + "_look");
					}
				}
			}));
			HUDStage.getInstance().getRoot().addAction(seq);
		}
	}
	public void onHitUp(final ItemImage item) {
		// Releasing before the one-second delay ends removes the timer, so a short tap never
		// triggers the long-press effect.
		if(seq != null)
			HUDStage.getInstance().getRoot().removeAction(seq);
	}
	public void onHitDown(final InputEvent event, final float x, float y) {
		// Overlay presses have no item, so they are forwarded with null, which selects the
		// spotlight branch.
		onHitDown(null);
	}
	public void onHitUp(final InputEvent event, final float x, float y) {
		onHitUp(null);
	}

	protected void onHitOut(final InputEvent event, final float x, float y) {
		// A background click while an item is selected offers that item to the one-argument onUse.
		// The selection is then cleared whatever onUse returns.
		if(currentItem != null) {
			onUse(currentItem);
		}
		currentItemNull();
		Log.i("ScenarioStage.onHitOut " + "x:" + x + " y:" + y);
	}

	/**
	 * Override this to customize callback on item hit.
	 * Be sure to return <true> to block further code execution on current ScenarioStage
	 * @param item Actor that has received the hit
	 * @param fb Feedback type
	 * @return <true> to stop event bubbling!
	 */
	protected Boolean onHit(ItemImage item, final FeedBack fb) {
		// Each if below tests a different FeedBack value, so at most one branch runs per call.
		Log.i("ScenarioStage.onHit", item, fb);

		// Selecting an inventory item (other than the notebook) shows the "inventory_use" text
		// with the translated name, marks the item as current, fades in the slot and the item's
		// "_min" icon, and closes the inventory.
		if(FeedBack.inv == fb && !item.is(HUD.inv_notebook)) {
			String itemName = t(item.getName());
			String txt = t("inventory_use", itemName);
			HUDStage.getInstance().showFixedText(txt);

			currentItem = item;
			ItemImage invItem = invMenu().findActor(item.getName() + "_min");
			if(invItem != null) {
				invCaseSlot().fadeIn();
				invItem.fadeIn();
			}
			invHide();
		}

		if(FeedBack.toggle == fb) {
			// The open-case button opens or closes the inventory; any other toggle item just flips
			// its own state.
			if(item.is(HUD.hud_inventory_open)) {
				if(item.isShow()) {
					HUDStage.getInstance().hideText();
					invHide();
				} else {
					invShow();
				}
			} else {
				Log.i(item.getName() + " toggle");
				item.toggle();
			}
		}

		// Hidden items are ignored. A pick plays the fly-to-case animation, marks the scene item
		// picked, and reveals the matching "inv_" entry.
		if(FeedBack.pick == fb && item.isShow()) {
			invPickAnimation(item);
			item.pick();
			invPick(item);
		}

		if(FeedBack.go == fb) {
			
		}
		// Always true, so in use() the base class always goes on to try the use rules.
		return true;
	}

	protected void invHide() {
		ItemImage inv = invCase();
		// Does nothing unless the open case is present and shown. Closing it gives the exit button
		// back its hits.
		if(inv != null && inv.isShow()) {
			onSound(HotelStage.Sfx.briefcase_close);
			inv.fadeOut();
			hudExit().hitOn().show();
			invItems().setVisible(false);
		}
	}

	protected void invShow() {
		Log.i("ScenarioStage.invShow()");

		// Opening the inventory drops any selected item first.
		currentItemNull();
		onSound(HotelStage.Sfx.briefcase_open);
		invCase().fadeIn();
		invItems().setVisible(true);
		hudExit().hitOff().hide();
		HUDStage.getInstance().hideText();

		//Show hint?
		if(!Progress.getBool(OfficeStage.class, Progress.Type.tips)) {
			onMsg("item_look_hint");
		}
	}

	protected void currentItemNull() {
		// With nothing selected this does nothing; otherwise it clears the fixed text and fades
		// out the slot and the item's mini icon.
		if(currentItem != null) {
			HUDStage.getInstance().showFixedText("");
			invCaseSlot().fadeOut();
			ItemImage invItem = invMenu().findActor(currentItem.getName() + "_min");
			if(invItem != null) {
				invItem.fadeOut();
			}
			currentItem = null;
		}
	}
	protected static String t(String key) {
		LanguagesManager lang = LanguagesManager.getInstance();
		return lang.getString(key);
	}
	protected String t(String key, Object... args) {
		LanguagesManager lang = LanguagesManager.getInstance();
		return lang.getString(key, args);
	}

	public void invPickAnimation(final ItemImage item) {

		item.onEvent(ItemImage.Event.fadeOut);
		ItemImage invCase = invCase();

		float step = .5f;
		// The case flashes: it fades in, waits 0.3 s (0.5 × 0.6), then fades out.
		invCase.addAction(Actions.sequence(invCase.actionFadeIn(), Actions.delay(step * .6f), invCase.actionFadeOut()));
		float x = item.getX(), y = item.getY();
		// Over 0.5 s the item shrinks to 0.3, fades and flies to the case centre, then snaps back
		// to full scale and its old position while still invisible. The x target adds half the gap
		// between layout width and stage width (layout 1480 on a 1280 stage gives +100) and
		// removes the wide shift.
		item.addAction(
			Actions.sequence(
				Actions.parallel(
					Actions.fadeOut(step),
					Actions.scaleTo(.3f, .3f, step, Interpolation.exp5),
					Actions.moveTo(
						(invCase.getX() + invCase.getWidth() / 2 + (Tools.getLayoutWidth() - getWidth()) / 2) - getWideShift(),
						invCase.getY() + invCase.getHeight() / 2,
						step, Interpolation.exp5
					)
				),
				Actions.scaleTo(1, 1),
				Actions.moveTo(x, y)
			)
		);
	}

	/**
	 * Override this to customize callback on inventory item selection.
	 * Be sure to return <true> to block further code execution on current ScenarioStage
	 * @param selected Selected inventory item
	 * @return <true> to stop event bubbling!
	 */
	protected Boolean onUse(ItemImage selected) {
		return false;
	}

	protected Boolean onUse(ItemImage selected, ItemImage item) {
		Log.i("ScenarioStage.onUse " + selected + " " + item);

		// With no target there is nothing to match, so the rules are not consulted.
		if(item == null)
			return false;

		String toggleName;
		//Item can be toggled?
		toggleName = ruleCbkUse.get(selected.getName() + Rule.useToggle + item.getName());
		// On a match, the target is found by name in this stage, then in StageManager, and
		// toggled, and the selected item is told it was used.
		if(toggleName != null) {
			find(toggleName).toggle();
			selected.use();
			return true;
		}

		return false;
		
	}

	/**
	 * Show a message for some time at the bottom dialog text box.
	 * @param msgs
	 */
	protected static Boolean onMsg(final String... msgs) {
		// GetOne.serial chooses the key from the given ones. An empty result shows nothing; the
		// method always returns false.
		String msg = GetOne.serial(msgs);
		if(!msg.isEmpty()) {
			msg = t(msg);
			HUDStage.getInstance().showTimedText(msg);
		}
		return false;
	}

	protected Action onMsgAction(final String... msgs) {
		// Wraps onMsg so the text appears only when the action runs inside a sequence.
		Action action = Actions.run(new Runnable() {
			@Override
			public void run() {
				onMsg(msgs);
			}
		});
		return action;
	}

	/**
	 * Last spoken sound started by getSfxLang, stored with the "_en" suffix, so a later null call
	 * can find it to remove it.
	 */
	static String lastSfxLang = null;
	protected static SfxActor getSfxLang(String name) {
		SfxActor s;
		// remove
		if(name == null) {
			// A null name fades the last spoken sound out over 0.3 s and removes it, returning
			// that actor, or null if it is not found. It is looked up in lower case, while the
			// name is stored as given.
			if(lastSfxLang != null) {
				s = (SfxActor)HUDStage.getInstance().sfx.findActor(lastSfxLang.toLowerCase());
				if(s != null) {
					s.addAction(Actions.sequence(Actions.fadeOut(0.3f), Actions.removeActor()));
					return s;
				}
			}
			return null;
		// add
		} else {
			lastSfxLang = name + "_en";
			s = SfxActor.get(lastSfxLang);
			HUDStage.getInstance().sfx.addActor(s);
			return s;
		}
	}
	protected SfxActor getSfx(Enum<?>... sfxs) {
		Enum<?> sfx = GetOne.serial(sfxs);
		return HUDStage.getInstance().sfx.get(sfx);
	}
	protected static long onSound(final Enum<?> ... sfxs) {
		// Plays the chosen enum's name through SfxActor and returns its long result.
		String sfx = GetOne.serial(sfxs).toString();
		return SfxActor.play(sfx);
	}
	protected Action onSoundAction(final Enum<?> ... sfxs) {
		Action action = Actions.run(new Runnable() {
			@Override
			public void run() {
				onSound(sfxs);
			}
		});
		return action;
	}


	protected Boolean use(ItemImage item) {
		// The hit count grows on every click; spotlight marks only items whose count is still
		// zero.
		item.incrHit();
		if(currentItem != null) {
			// Returning false lets the click on the open-case button fall through to onHit, so the
			// inventory can still be toggled while an item is selected.
			if (item.is(HUD.hud_inventory_open)) {
				return false;
			} else if (!onHit(item, FeedBack.use)) {
				currentItemNull();
				return true;
			} else  {
				// Otherwise the use rules are tried. Whether or not one matches, the selection is
				// cleared and the click counts as handled.
				if(onUse(currentItem, item)) {
					Log.i("ScenarioStage.use onUse == true");
				}
				currentItemNull();
				return true;
			}
		} else {
			return false;
		}
	}

	public ItemImage find(Enum<?> itemName) {
		return find(itemName.toString());
	}

	public ItemImage find(String name) {
		// Searches this stage's actors first, then StageManager; it may return null.
		ItemImage item = this.getRoot().findActor(name);
		if(item == null)
			item = (ItemImage)StageManager.getInstance().findActor(name);
		return item;
	}

	public static void loadSfxs(Enum<?>[] sfxList) {
		// AssetsHandler.unloadSfxDiff gets the new list and the common sounds before each listed
		// sound is loaded by name.
		AssetsHandler.unloadSfxDiff(sfxList, CommonStage.Sfx.values());
		for (Enum<?> sfx : sfxList) {
			AssetsHandler.loadSfx(sfx.toString());
		}
	}
	public static void loadGfxs(String path, Enum<?>[] gfxList) {
		// Both lists are turned into path hashes, with common graphics under "common/", before
		// each listed graphic is loaded from path + name.
		AssetsHandler.unloadGfxDiffHash(
			AssetsHandler.gfxPathHash(path, gfxList),
			AssetsHandler.gfxPathHash("common/", CommonStage.Gfx.values())
		);

		for (Enum<?> gfx : gfxList) {
			AssetsHandler.loadGfx(path + gfx.toString());
		}
	}
	public static void loadFnt(Enum<?>[] fntList) {
		for (Enum<?> fnt : fntList) {
			Log.i("loadFnt: " + fnt.toString());
			AssetsHandler.loadFnt(fnt.toString());
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		// Keys are ignored while blocked, right after a long press, or during loading. This
		// handler always returns false.
		if(block) return false;
		if(hitCancel) return false;
		if(HUDStage.getInstance().loading) return false;

		switch (keycode) {
			case Input.Keys.ESCAPE:
			case Input.Keys.E:
			case Input.Keys.BACK:
			Log.i("Keys.ESCAPE");
				HUDStage hud = HUDStage.getInstance();
				// Back or Escape closes an open letter first. Otherwise it opens the inventory
				// when the open-case actor is hidden and the closed case is shown. In all other
				// cases it closes the inventory, then shows the exit letter if the office notebook
				// is visible, or goes to the notebook.
				if(hud.letterShowing()) {
					hud.hideLetter();
				} else {
					ItemImage invCase = invCase();
					ItemImage invCaseClose = invCaseClose();
					if(invCase != null && invCase.isHide() && invCaseClose.isShow()) {
						invCase().toggle();
						invShow();
					} else {
						if(invCase != null) invHide();

						if(find(CommonStage.Item.office_notebook) != null && find(CommonStage.Item.office_notebook).isShow()) {
							NotebookStage.showExitLetter();
						} else {
							HUDStage.getInstance().hideText();
							changeToNotebook();
						}
					}
				}
				break;
			case Input.Keys.F:
				spotlight();
				break;
			default:
				break;
		}
		return false;
	}

	/**
	 * Override this to customize callback on any item event.
	 * @param item Actor that has thrown the event
	 * @param event Event type
	 */
	public void onEvent(ItemImage item, final ItemImage.Event event) {
		Log.i("ScenarioStage.onEvent", item, event);
	}

	protected ItemImage invPick(Enum<?> k) {
		// The inventory entry is made visible, clickable and marked picked; inventory items are
		// created with hits off, so they become clickable only through these methods.
		return invFind(k).show().hitOn().wasPicked(true);
	}
	protected ItemImage invPick(ItemImage item) {
		return invFind(item).show().hitOn().wasPicked(true);
	}
	protected ItemImage invFind(Enum<?> k) {
		return invItems().findActor(k.toString());
	}
	protected ItemImage invFind(ItemImage item) {
		// Scene items map to inventory entries by adding the "inv_" prefix.
		return invItems().findActor("inv_"+item.getName());
	}

	protected Group invItemsBase() {
		Group grp = new Group();
		grp.setName(HUD.items.toString());

		grp.setWidth(Tools.getLayoutWidth());

		// A dark overlay at 60% alpha across the layout width. Clicking it anywhere outside the
		// items closes the inventory.
		Color alphaColor = new Color(0.0f, 0.0f, 0.0f, 0.6f);
		OverlayerActor overlayer = new OverlayerActor(0, 0, Tools.getLayoutWidth(), getHeight(), alphaColor); 

		ClickListener onClick = new ClickListener (){
			@Override
			public void clicked(InputEvent event, float x, float y) {
				HUDStage.getInstance().hideText();
				invHide();
			}
		};
		overlayer.addListener(onClick);
		grp.addActor(overlayer);
		return grp;
	}

	private Group invItems(Enum<?>[] values) {
		Color alphaColor = new Color(0.0f, 0.0f, 0.0f, 0.6f);
		Group grp = invItemsBase();
		Group items = new Group();

		grp.addActor(items);

		ItemImage slot = null;
		for (Enum<?> inv : values) {
			String slotName = inv.toString() + "_slot";
			boolean existSlot = (AssetsHandler.findRegion(slotName) != null);
			// A "_slot" region is optional. When it exists, it is drawn in the same dark colour,
			// its SHOW colour is set to match so showing keeps it dimmed, and it is linked
			// inversely to its item.
			if(existSlot) {
				slot = new ItemImage(slotName);				
				slot.hitOff();
				slot.setColor(alphaColor);
				slot.SHOW = alphaColor;
				items.addActor(slot);
			}
			ItemImage item = itemCbkHit(inv, FeedBack.inv);
			item.hitOff();
			items.addActor(item);
			if(existSlot) {
				item.linkInverse(slot);
			}

		}
		return grp;
	}

	private Group invUseItems(Enum<?>[] values) {
		Group items = new Group();

		for (Enum<?> inv : values) {
			String name = inv.toString() + "_min";
			// Only items with a "_min" region get a mini icon. Each icon is offset from the
			// top-right corner the same way as the case and starts hidden until the item is
			// selected.
			if(AssetsHandler.findRegion(name) == null)
				continue;
			
			ItemImage item = new ItemImage(name);
			float x = getWidth() - Tools.getScreenPixels(230) + item.getX();
			float y = getHeight() - Tools.getScreenPixels(245) + item.getY();
			item.setPosition(x, y);
			item.hide();
			items.addActor(item);
		}
		return items;
	}

	public Group invPanel() {
		return HUDStage.getInstance().getRoot().findActor(HUD.panel.toString());
	}
	/**
	 * Builds panel > {items (hidden, centred), menu > {case, slot, exit, mini icons}}. The mini
	 * icons sit inside the menu, so findActor on the menu reaches them.
	 */
	protected Group invPanel(Enum<?>[] values) {
		Group grp = new Group();
		grp.setName(HUD.panel.toString());

		Group items = invItems(values);
		items.setVisible(false);
		grp.addActor(items);
		centerX(items);

		Group hudMenu = hudMenu();
		grp.addActor(hudMenu);

		Group useItems = invUseItems(values);
		hudMenu.addActor(useItems);
		
		return grp;
	}

	//Exit buttom flags
	protected boolean readyToGo() {
		Log.i(getClass().getSuperclass());		
		// The flag is keyed on the direct superclass, so all stages extending the same parent
		// share one exit flag.
		return Progress.getBool(getClass().getSuperclass(), Progress.Type.readyToGo);
	}
	protected void readyToGo(Boolean value) {
		Log.i(getClass().getSuperclass());		
		Progress.set(getClass().getSuperclass(), Progress.Type.readyToGo, value);
	}

	protected Group hudInventory() {
		Group grp= new Group();

		ItemImage itembox = itemCbkToggle(HUD.hud_inventory_open);
		// Case buttons sit 230 × 245 screen pixels in from the top-right corner, plus each image's
		// own offset.
		float x = getWidth() - Tools.getScreenPixels(230);
		float y = getHeight() - Tools.getScreenPixels(245);
		itembox.setPosition(itembox.getX() + x, itembox.getY() + y);

		ItemImage itemboxClose = new ItemImage(HUD.hud_inventory);
		itemboxClose.setPosition(
			itemboxClose.getX() + x, 
			itemboxClose.getY() + y);
		grp.addActor(itemboxClose);
		// The open-case toggle is added after the closed case, so it lies on top, and the two are
		// linked inversely.
		grp.addActor(itembox);
		itembox.linkInverse(itemboxClose);
		return grp;
	}

	public Group hudMenu() {
		Group grp= new Group();
		grp.setName(HUD.menu.toString());


		float x = getWidth() - Tools.getScreenPixels(230);
		float y = getHeight() - Tools.getScreenPixels(245);

		ItemImage itemSlot = new ItemImage(HUD.hud_inventory_slot);
		itemSlot.setPosition(
			itemSlot.getX() + x, 
			itemSlot.getY() + y);
		itemSlot.hide();

		ItemImage exit = itemCbkHit(HUD.hud_exit).show();
		//exit button is visible only when ready to go, otherwise above the screen
		float exitY = readyToGo() ? getHeight() + exitOffsetY : getHeight() + exit.getHeight();
		exit.setPosition(
			getWidth() + exitOffsetX,
			exitY
		);

		grp.addActor(hudInventory());
		grp.addActor(itemSlot);
		grp.addActor(exit);
		return grp;
	}

	public void slideInExit() {
		ItemImage exit = hudExit();			
		// Slides over 0.8 s to the same resting height that hudMenu uses when the stage is ready
		// to go.
		exit.addAction(Actions.moveTo(exit.getX(), getHeight() + exitOffsetY, 0.8f));
	}

	public void slideOutExit() {
		ItemImage exit = hudExit();
		// Slides over 0.8 s back to just above the top edge.
		exit.addAction(Actions.moveTo(exit.getX(), getHeight() + exit.getHeight(), 0.8f));
	}

	public void hideExit() {
		hudExit().hitOff().fadeOut();
	}

	public void showExit() {
		hudExit().hitOn().fadeIn();
	}

	protected Group invItems() {
		return HUDStage.getInstance().getRoot().findActor(HUD.items.toString());
	}

	protected Group invMenu() {
		return HUDStage.getInstance().getRoot().findActor(HUD.menu.toString());
	}

	protected void invCaseReset() {
		// Returns the case to hidden but clickable, hides the slot and drops the selection.
		invCase().hitOn().hide();
		invCaseSlot().hide();
		currentItemNull();
	}
	protected void invCaseHide() {
		invCase().hitOff().hide();
		invCaseClose().hide();
	}
	protected void invCaseShow() {
		invCase().hitOn().hide();
		invCaseClose().show();		
	}
	protected void invCaseFadeOut() {
		invCase().hitOff().fadeOut();
		invCaseClose().fadeOut();
	}
	protected void invCaseFadeIn() {
		invCase().hitOn().fadeOut();
		invCaseClose().fadeIn();
	}

	protected ItemImage invCaseClose() {
		return HUDStage.getInstance().getRoot().findActor(HUD.hud_inventory.toString());
	}

	protected ItemImage hudExit() {
		return HUDStage.getInstance().getRoot().findActor(HUD.hud_exit.toString());
	}

	protected ItemImage invCase() {
		return HUDStage.getInstance().getRoot().findActor(HUD.hud_inventory_open.toString());
	}
	protected ItemImage invCaseSlot() {
		return HUDStage.getInstance().getRoot().findActor(HUD.hud_inventory_slot.toString());
	}

	public void centerX(Group grp) {
		centerX(grp, grp.getWidth());
	}

	public void centerX(Actor act, float width) {
		// The origin is set to the centre as well, so scaling the actor keeps it centred.
		act.setX(getWidth() / 2 - (width) / 2);
		act.setOriginX((width) / 2);
	}

	protected Group findGroup(String name) {
		Group grp = getRoot().findActor(name);
		return grp;
	}
	protected Group findGroup(Enum<?> k) {
		return findGroup(k.toString());
	}

	/**
	 * <p>When the default behaviour is hitOn()={ hide inventory } then put <code>return true</code>
	 * overriding this method.</p>
	 * @return default false
	 */
	protected Boolean isHideInvOnShow() {
		return false;
	}

	/**
	 * Go to "prev" stage or ignore if none.
	 * Override this to customize.
	 */
	protected void goBack() {
		// Goes to the stage recorded as prev in Progress, with a black fade, or does nothing when
		// there is none.
		final String prevStage = prevStage();
		if(prevStage != null)
			stageTransition(prevStage);
	}

	public void spotlightClean(){
		Group marks = findGroup("marks");
		if(marks != null)
			marks.remove();
	}
	public void spotlight() {
		// Runs the spotlight over each top-level group of this stage.
		Array<Actor>children = getRoot().getChildren();

		int n = children.size;
		for (int i = 0; i < n; i++) {
			Actor child = children.get(i);
			if(child instanceof Group) {
				spotlight( (Group)child );
			}
		}
	}

	public void spotlight(Group grp) {
		// An existing marks group is taken off the root and reused; otherwise a new one is made.
		// In both cases it is re-added at the group's position.
		Group marks = findGroup("marks");
		if(marks != null)
			marks.remove();
		else
			marks = new Group();

		ObjectMap<String, Boolean> added = new ObjectMap<String, Boolean>();

		marks.setName("marks");
		marks.setPosition(grp.getX(), grp.getY());
		addActor(marks);
		float i = 0;
		SnapshotArray<Actor> children = grp.getChildren();
		// Children are visited in shuffled order, so different items are marked on each call.
		ArrayList<Integer> indices = new ArrayList<Integer>();
		for (int j = 0; j < children.size; j++) {
			indices.add(j);
		}
		Collections.shuffle(indices);

		Iterator<Integer> it = indices.iterator();
		while(it.hasNext()){
			int index = it.next();
			Actor act = children.get(index);

			if( ItemImage.class.isInstance(act) && act.isTouchable() ) {
				ItemImage item = (ItemImage)act;
				// Marks go only to touchable items never clicked, once per global name.
				if(item.getHit() == 0 && !added.containsKey(item.getGlobalName())) {
					added.put(item.getGlobalName(), true);
					ItemImage mark = item.getMark().hide();
					mark.setScale(0);
					marks.addActor(mark);
					// Each mark waits i/5 s (0.2, 0.4, 0.6, 0.8), then grows from 0 to full size
					// over 2 s while its alpha rises to 0.8 and falls back to 0.
					mark.addAction(Actions.sequence(
						Actions.delay(++i/5),
						Actions.parallel(
							Actions.parallel(
								Actions.scaleTo(1, 1, 2),
								Actions.sequence(
									Actions.alpha(.8f, 1),
									Actions.alpha(0, 1)
								)
							)
						)
					));
	
				}
	
			}
	
			// The counter grows only when a mark is added, so each group gets at most four marks.
			if(i > 3) 
				break;
		}

	}

	@Override
	public void onHide() {
		// Removes leftover marks and writes preferences before the stage leaves the screen.
		spotlightClean();
		Pref.flush();

		//hide dialog if no msgHit
		msgHit--;
		if(msgHit < 0)
			HUDStage.getInstance().hideText();
		if(isHideInvOnShow()) {
			showPanel();
		}
		super.onHide();
	}

	public String prevStage() {
		return Progress.get( Progress.Type.prev);
	}

	protected void showPanel() {
		// Looks the panel up on the HUD stage; it does nothing when no panel exists.
		Actor panel = invPanel();
		if(panel != null)
			panel.setVisible(true);
	}

	protected void hidePanel() {
		Actor panel = invPanel();
		if(panel != null) {
			// Clears the fixed text as well, so a selection prompt is not left behind the hidden
			// panel.
			HUDStage.getInstance().showFixedText("");
			panel.setVisible(false);
		}
	}

	protected float getWideShift() {
		// Horizontal shift added to the background position and removed from the pick-animation
		// target; the base uses 0.
		return 0;
	}

	@Override
	public void onShow(String prevStageKey) {
		ItemImage exit = hudExit();
		if(exit != null) {
			// The exit button is given its hits back and shown when the open-case actor is shown.
			if(invCase().isShow()) {
				exit.hitOn().show();
			}
		}

		// Counts each visit per stage class; reset removes these counters.
		Progress.incrby(getClass(), Progress.Type.hit, 1);
		if(isHideInvOnShow()) {
			hidePanel();
		}
		super.onShow(prevStageKey);
	}

	protected static void restore(final Class<?> parent, Action onRestore) {
		// Fades to black, then unblocks input and calls restore() on every registered stage whose
		// direct superclass is parent before running onRestore. This method never fades back.
		HUDStage.getInstance().hideText();
		Action go = Actions.run(new Runnable() {
			public void run() {
				block = false;
				for(GameStage stage : StageManager.getInstance().getStages()) {
					if(stage.getClass().getSuperclass() == parent) {
						ScenarioStage scene = (ScenarioStage)stage;
						scene.restore();
					}
				}
			}
		});
		blackFadeIn(Actions.sequence(go, onRestore));
	}

	public void restore() {}

	protected static void reset(final Class<?> parent) {
		// Clears the parent's tips counter and the hit counter of each child class that
		// StageManager lists for it.
		Progress.incrbyRemove(parent, Progress.Type.tips);

		for(Class<?> c : StageManager.getInstance().getChilds(parent)) {
			Progress.incrbyRemove(c, Progress.Type.hit);
		}
		
	}

	protected void backToCity(final Runnable onChange) {

		blackFadeIn(Actions.run(new Runnable() {
			@Override
			public void run() {
				// Runs at full black: it unblocks input, switches to the city, resets the HUD,
				// fades back, and runs onChange 0.3 s later on the HUD stage.
				final Runnable goCity = new Runnable() {
					public void run() {
						block = false;
						StageManager.getInstance().changeToStage(CityStage.class);
						HUDStage.getInstance().reset();
						blackFadeOut();
						if(onChange != null) {
							HUDStage.getInstance().addAction(Actions.sequence(Actions.delay(0.3f, Actions.run(onChange))));
						}
					}
				};

				Runnable backFill = new Runnable() {
					@Override
					public void run() {
						ScreenManager.getHandler().showInterstitial(goCity);
					}
				};

				// All sounds are silenced before any ad is shown or the stage changes.
				HUDStage.getInstance().sfx.fadeOut(0);

				
				// A full version goes straight to the city. Otherwise the city is reached through
				// the ScreenManager handler: either the rewarded-video call, which gets goCity and
				// a backFill that shows an interstitial, or an interstitial alone.
				if(Configuration.isFullVersion) 
					goCity.run();
				else {
					if(Configuration.rewardedVideoWhenFinish) {
						ScreenManager.getHandler().showRewardedVideo(goCity, backFill);
					} else {
						ScreenManager.getHandler().showInterstitial(goCity);
					}
				}
			}
		}));

	}

	public boolean hasActions() {
		// Counts only actions on this stage's root actor, not on its children.
		return (getRoot().getActions().size > 0);
	}
}
