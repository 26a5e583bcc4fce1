/*
 * Runs the city map: six destination points with text labels, which appear or hide depending on
 * the scenario progress values stored through Progress, mostly under OfficeStage's current and
 * next keys. A click on a point either shows a tip, opens a reset letter that needs enough
 * notebook balance, or loads that scenario's assets and hands a stage switch to the HUD loading
 * screen. onShow refreshes labels, defers inventory setup, and then reveals the points through
 * showNext, either straight away or after the HUD presentation. While the HUD loading actor still
 * has actions, skipPresentation turns any click into a skip that ends the presentation and reveals
 * the points.
 */
package com.lordalin.nobodies.stages;

import static com.lordalin.nobodies.utils.AssetsHandler.findBitmapFont;
import static com.lordalin.nobodies.utils.Tools.getLayoutWidth;
import static com.lordalin.nobodies.utils.Tools.getScreenPixels;
import static com.lordalin.nobodies.utils.Tools.isSquared;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Label.LabelStyle;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.Progress.Type;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.hospital.HospitalStage;
import com.lordalin.nobodies.stages.hospital.ReceptionStage;
import com.lordalin.nobodies.stages.hotel.HallStage;
import com.lordalin.nobodies.stages.hotel.HotelStage;
import com.lordalin.nobodies.stages.house.HouseStage;
import com.lordalin.nobodies.stages.house.LivingStage;
import com.lordalin.nobodies.stages.lab.LabStage;
import com.lordalin.nobodies.stages.lab.WorkRoomStage;
import com.lordalin.nobodies.stages.snow.CabinExteriorStage;
import com.lordalin.nobodies.stages.snow.SnowStage;
import com.lordalin.nobodies.ui.ItemImage;

public class CityStage extends CommonStage {

	/**
	 * Minimum notebook balance needed to retry a scenario whose reset flag is 1; it is also put
	 * into the cant_retry and reset_letter texts.
	 */
	public static int retryAmount = 900;
	
	public static enum Gfx {
		city_lights_background_1, city_lights_background_2, city_click
	}

	/**
	 * POINTS and PLABELS are parallel arrays: index i of each names the same destination, and
	 * showNext and labelFadeOut pair them by index, so both must be reordered together.
	 */
	final Item POINTS[] = { 
		Item.city_office, Item.city_lab, 
		Item.city_house, Item.city_hotel, 
		Item.city_airport, Item.city_hospital 
	};
	
	/**
	 * Each key is both the i18n key and the actor name, which is how refreshLabels, showNext and
	 * labelFadeOut find the labels again.
	 */
	final String PLABELS[] = { 
		"point_office", "point_lab", 
		"point_house", "point_hotel",
		"point_airport", "point_hospital" 
	};
	
	/**
	 * Initial setup
	 */
	public CityStage() {
		Group baseLights = backgroundGroup("city_lights");
		addActor(baseLights);
		
		// Content group, to move it as we see fit (wides)
		Group main = new Group();
		addActor(main);
		// Centred on the layout width, then moved right by getWideShift, which is 120 scaled
		// pixels on squared screens and 0 otherwise.
		centerX(main, getLayoutWidth());
		main.setX(main.getX() + getWideShift());
		
		Group points = new Group();
		points.setName("points");
		main.addActor(points);
		
		Group labels = new Group();
		main.addActor(labels);
		
		// Items
		int i;
		for (i = 0; i < POINTS.length; i++) {
			ItemImage point = itemCbkHit(POINTS[i]);
			// Points start hidden; only showNext reveals them.
			point.hide();
			points.addActor(point);			
		}
		
		// Labels
		for (i = 0; i < PLABELS.length; i++) {
			Label label = pointLabel(PLABELS[i]);
			// Labels start invisible; showNext fades each one in or out along with its point.
			label.setColor(HIDE);
			points.addActor(label);
		}
	}	
	
	@Override
	protected float getWideShift() {
		return isSquared() ? getScreenPixels(120) : 0;
	}

	/**
	 * Refreshes the label texts
	 */
	public void refreshLabels() {
		for (int i = 0; i < PLABELS.length; i++) {
			// Runs on every onShow so label texts follow the current language.
			Label lbl = getRoot().findActor(PLABELS[i]);
			lbl.setText(t(PLABELS[i]));
		}		
	}
	
	/**
	 * Creates the hint label 
	 * @param key on i18n
	 * @return the Label actor
	 */
	protected Label pointLabel(String key) {
		LabelStyle bebas = new LabelStyle(findBitmapFont("bebas"), null);
		Label lbl = new Label(t(key), bebas);
		lbl.setTouchable(Touchable.disabled);
		lbl.setName(key);
		lbl.setWidth(getScreenPixels(800));
		lbl.setAlignment(Align.left);
		
		// Lab and house labels are right-aligned inside their 800-pixel-wide box, so their text
		// ends at the box's right edge; any other key keeps left alignment, and an unknown key
		// keeps the default position.
		if ("point_lab".equals(key)) {
			lbl.setAlignment(Align.right);
			lbl.setPosition(getScreenPixels(619), getScreenPixels(556));
	
		} else if ("point_office".equals(key)) {
			lbl.setPosition(getScreenPixels(875), getScreenPixels(789));
	
		} else if ("point_house".equals(key)) {
			lbl.setAlignment(Align.right);
			lbl.setPosition(getScreenPixels(366), getScreenPixels(90));
	
		} else if ("point_hotel".equals(key)) {
			lbl.setPosition(getScreenPixels(729), getScreenPixels(322));
	
		} else if ("point_airport".equals(key)) {
			lbl.setPosition(getScreenPixels(490), getScreenPixels(1021));

		} else if ("point_hospital".equals(key)) {
			lbl.setPosition(getScreenPixels(333), getScreenPixels(600));
		}		
		
		return lbl;
	}
	/**
	 * When there is a ScenarioStage open, check to show the nexts labels and items
	 * 
	 * @return shoud show
	 */
	public static boolean showNextiEq() {
		// True only when the stored current and next values match; with nothing stored, current is
		// "" and next is "LabStage", so the result is false.
		String current = Progress.get(OfficeStage.class, Type.current, "");
		String next = Progress.get(OfficeStage.class, Type.next, LabStage.class.getSimpleName());
		return current.equals(next);
	}

	protected boolean checkShowNext(Class<?> scenario) {
		String current = Progress.get(OfficeStage.class, Type.current, "");
		// A scenario counts as reachable when it is the current one, or when the value incrby
		// returns for it with a zero increment is positive, but only while showNextiEq holds.
		return showNextiEq() && (current.equals(scenario.getSimpleName()) || Progress.incrby(scenario, 0) > 0); 
	}
	
	/**
	 * Transition to switch items to show next level
	 */
	protected void showNext() {
		// Animates items
		for (int i = 0; i < POINTS.length; i++) {
			// Every point is faded in first; the checks below then decide whether it stays
			// visible.
			find(POINTS[i]).fadeIn();
			
			ItemImage point = find(POINTS[i]);
			Actor label = getRoot().findActor(PLABELS[i]);

			boolean finished = OfficeStage.finished();
			// Example: current and next both "HotelStage", office not finished: officeOpen is
			// false, hotelOpen is true, and the lab stays open only if its counter is above 0.
			// Once OfficeStage.finished() is true, every non-office point is open.
			boolean officeOpen = !showNextiEq() && POINTS[i] == Item.city_office;
			boolean labOpen = ((POINTS[i] == Item.city_lab) && checkShowNext(LabStage.class)) || finished;
			boolean hotelOpen = ((POINTS[i] == Item.city_hotel) && checkShowNext(HotelStage.class)) || finished;
			boolean houseOpen = ((POINTS[i] == Item.city_house) && checkShowNext(HouseStage.class)) || finished;
			boolean airportOpen = ((POINTS[i] == Item.city_airport) && checkShowNext(SnowStage.class)) || finished;
			boolean hospitalOpen = ((POINTS[i] == Item.city_hospital) && checkShowNext(HospitalStage.class)) || finished;

			// hide office if finished
			if (POINTS[i] == Item.city_office && finished) {
				// A finished office hides the office point and drops its label at once, with no
				// fade.
				point.fadeOut();
				label.addAction(Actions.fadeOut(0));
			} else if (labOpen || hotelOpen || houseOpen || airportOpen || hospitalOpen || officeOpen) {
				point.fadeIn();
				label.addAction(Actions.fadeIn(.3f));
			} else {
				point.fadeOut();
				label.addAction(Actions.fadeOut(.3f));
			}
		}
	}
	
	/* 
	 * Eat item clicks if we should
	 */
	protected boolean skipPresentation() {
		HUDStage hud = HUDStage.getInstance();
		// A presentation still running counts as skippable: the click hides loading over 0.3s,
		// reveals the points and is consumed.
		if (hud.getRoot().findActor("loading").hasActions()) {
			hud.hideLoading(.3f);
			showNext();
			return true;
		}
		return false;
	}
	
	@Override
	public Boolean onHit(ItemImage item, FeedBack feedBack) {
		if (skipPresentation()) {
			// A consumed skip returns without calling super.onHit.
			return false;
		}
		
		if (FeedBack.hit == feedBack) {
			// control acceso a los niveles
			if (item.isHide()) {
				// A hidden point cannot be entered; the player gets the tip for where to go
				// instead.
				msgNextLevel();
				return false;
			} else if (item.is(Item.city_lab) && Progress.getInt(LabStage.class, Type.reset) == 1) {
				resetLetter(item);
				return false;
			} else if (item.is(Item.city_hotel) && Progress.getInt(HotelStage.class, Type.reset) == 1) {
				resetLetter(item);
				return false;
			} else if (item.is(Item.city_house) && Progress.getInt(HouseStage.class, Type.reset) == 1) {
				resetLetter(item);
				return false;
			} else if (item.is(Item.city_airport) && Progress.getInt(SnowStage.class, Type.reset) == 1) {
				resetLetter(item);
				return false;
			} else if (item.is(Item.city_hospital) && Progress.getInt(HospitalStage.class, Type.reset) == 1) {
				resetLetter(item);
				return false;
			}
			
			// Carga assets e inicia transicion
			loadAndGo(item);
		}
		
		return super.onHit(item, feedBack);
	}
	
	public boolean msgNextLevel() {
		// Stays true when no tip applies, such as a current value that matches none of the five
		// scenarios, or a hidden office point.
		boolean shown = true;

		String current = Progress.get(OfficeStage.class, Type.current, "");
		String next = Progress.get(OfficeStage.class, Type.next, LabStage.class.getSimpleName());
		
		if (current.equals(next)) {
			if (current.equals(LabStage.class.getSimpleName())) {
				shown = onMsg("tip_LabStage");

			} else if (current.equals(HotelStage.class.getSimpleName())) {
				shown = onMsg("tip_HotelStage");
				
			} else if (current.equals(HouseStage.class.getSimpleName())) {
				shown = onMsg("tip_HouseStage");
				
			} else if (current.equals(SnowStage.class.getSimpleName())) {
				shown = onMsg("tip_SnowStage");

			} else if (current.equals(HospitalStage.class.getSimpleName())) {
				shown = onMsg("tip_HospitalStage");
			}

		} else if (find(Item.city_office).isShow()) {
			shown = onMsg("tip_OfficeStage");
		}
		
		return shown;
	}
	
	protected boolean isPlaing() {
		// Reset flag 2 in any of the five scenarios means a scenario run is in progress.
		return Progress.getInt(LabStage.class, Type.reset) == 2 || 
				Progress.getInt(HotelStage.class, Type.reset) == 2 || 
				Progress.getInt(HouseStage.class, Type.reset) == 2 || 
				Progress.getInt(SnowStage.class, Type.reset) == 2 ||
				Progress.getInt(HospitalStage.class, Type.reset) == 2;
	}

	protected boolean checkNext(Class<?> scenario) {
		String current = Progress.get(OfficeStage.class, Type.current, "");
		return current.equals(scenario.getSimpleName());
	}
	
	/**
	 * Shows letter modal
	 * 
	 * @param stageItem to continue
	 */
	public void resetLetter(final ItemImage stageItem) {
		final Integer balance = NotebookStage.balanceResult();
		
		// Example: balance 500 with retryAmount 900 gives cant_retry filled with 900 and 500. With
		// the office finished and a scenario playing, the tip for the current scenario is shown
		// instead; finished but not playing gives should_reset.
		if (balance < retryAmount) {
			final String txt = t("cant_retry", retryAmount, balance);

			if (OfficeStage.finished()) {
				if (isPlaing()) {
					if (checkNext(LabStage.class)) {
						onMsg("tip_LabStage");

					} else if (checkNext(HotelStage.class)) {
						onMsg("tip_HotelStage");
						
					} else if (checkNext(HouseStage.class)) {
						onMsg("tip_HouseStage");
						
					} else if (checkNext(SnowStage.class)) {
						onMsg("tip_SnowStage");

					} else if (checkNext(HospitalStage.class)) {
						onMsg("tip_HospitalStage");
					}

				} else {
					onMsg("should_reset", txt);
				}
			} else {
				onMsg(txt);
				
			}

		} else {
			onSound(Sfx.paper_flip_i3);
		
			// An Actor with no drawing acts as the signature hit area; its left edge sits at the
			// stage's horizontal middle.
			Actor signBox = new Actor();
			signBox.setName("signBox");
			signBox.setSize(getScreenPixels(520), getScreenPixels(230));
			signBox.setPosition(getWidth() * .5f, getScreenPixels(120));
			signBox.addListener(new ClickListener() {
				@Override
				public void clicked(InputEvent event, float x, float y) {
					// Signing fades out HUD sound and the map points before entering the scenario.
					onSound(Sfx.sign);
					HUDStage.getInstance().sfx.fadeOut(1);
					labelFadeOut();
					loadAndGo(stageItem);
				}
			});
			
			// overlay
			final HUDStage hud = HUDStage.getInstance();
			final String content = t("reset_letter", retryAmount, retryAmount);
			hud.showOverlayed(hud.tabled("reset_letter", content), signBox);
		}
	}
	
	/**
	 * Loads assets and fades out the scene before leaving
	 * 
	 * @param item to work with
	 */
	public void loadAndGo(ItemImage item) {
		HUDStage.getInstance().hideText();
		
		Runnable run = null, load = null;
		
		// Each destination builds a load step that queues its assets and a run step that prepares
		// its stages and switches to the scenario's first stage.
		if (item.is(Item.city_airport)) {
			
			onSound(Sfx.flight);
			
			// Carga recursos del escenario
			load = new Runnable() {
				public void run() {
					SnowStage.loadAssets();
				}
			};
			
			// prepara stages
			run  = new Runnable() {
				public void run() {
					// libera sfx remanentes
					HUDStage.getInstance().sfx.fadeOut(1);
					HUDStage.getInstance().clearMiddle();
					SnowStage.setStages();
					stageTransition(CabinExteriorStage.class);
				}
			};
			
		} else if (item.is(Item.city_hotel)) {
			load = new Runnable() {
				public void run() {
					HotelStage.loadAssets();
				}
			};
			
			run  = new Runnable() {
				public void run() {
					HUDStage.getInstance().sfx.fadeOut(1);
					HUDStage.getInstance().clearMiddle();
					HotelStage.setStages();
					stageTransition(HallStage.class);
				}
			};
			
		} else if (item.is(Item.city_lab)) {
			load = new Runnable() {
				public void run() {
					LabStage.loadAssets();
				}
			};
			
			run  = new Runnable() {
				public void run() {
					HUDStage.getInstance().sfx.fadeOut(1);
					HUDStage.getInstance().clearMiddle();
					LabStage.setStages();
					stageTransition(WorkRoomStage.class);
				}
			};
			
		} else if (item.is(Item.city_hospital)) {
			load = new Runnable() {
				public void run() {
					HospitalStage.loadAssets();
				}
			};
			
			run  = new Runnable() {
				public void run() {
					HUDStage.getInstance().sfx.fadeOut(1);
					HUDStage.getInstance().clearMiddle();
					HospitalStage.setStages();
					stageTransition(ReceptionStage.class);
				}
			};
			
		} else if (item.is(Item.city_house)) {
			load = new Runnable() {
				public void run() {
					HouseStage.loadAssets();
				}
			};
			
			run  = new Runnable() {
				public void run() {
					HUDStage.getInstance().sfx.fadeOut(1);
					HUDStage.getInstance().clearMiddle();
					HouseStage.setStages();
					stageTransition(LivingStage.class);
				}
			};

		} else if (item.is(Item.city_office)) {
			load = new Runnable() {
				public void run() {
					OfficeStage.loadAssets();
				}
			};
			
			// Unlike the other destinations, the office run step does not clear the HUD middle
			// area.
			run  = new Runnable() {
				public void run() {
					HUDStage.getInstance().sfx.fadeOut(1);
					OfficeStage.setStages();
					stageTransition(OfficeStage.class);
				}
			};
		}
		
		// prepara recursos y corre
		load.run();
		
		// el loading a presentar
		Action fade = Actions.fadeIn(.5f);		
		HUDStage.getInstance().showLoading(run, fade);
	}
	
	/**
	 * Hides all points and their labels
	 */
	protected void labelFadeOut() {
		// Relies on the POINTS/PLABELS index pairing; used before leaving the map after signing
		// the letter.
		for (int i = 0; i < POINTS.length; i++) {
			find(POINTS[i]).fadeOut();			
			Actor label = getRoot().findActor(PLABELS[i]);
			label.addAction(Actions.fadeOut(.3f));
			
		}
	}

	@Override
	protected void onHitOut(InputEvent event, float x, float y) {
		// A click on empty map either skips the presentation or shows the tip for the next step.
		if (skipPresentation()) {
			return;
		}
		msgNextLevel();
		super.onHitOut(event, x,  y);
	}

	/**
	 * Navigations cheats
	 */
	@Override
	public boolean keyUp(int keyCode) {
		// Commands for test purposes only
		if (Keys.A == keyCode) {
			// A rebuilds inventory items and tips; S clears the HUD middle area.
			addInvItems();
			refreshTipsLabels();
		}
		
		if (Keys.S == keyCode) {
			HUDStage.getInstance().clearMiddle();
		}
		
		return super.keyUp(keyCode);
	}

	/**
	 * Startup
	 */
	@Override
	public void onShow(String prevStageKey) {
		refreshLabels();
		// Give some time to init inventory components 
		Gdx.app.postRunnable(new Runnable() {
			public void run() {
				addInvItems();
				refreshTipsLabels();
			}
		});
		
		// Startup logic unless coming back from the notebook
		if (!"NotebookStage".equals(prevStageKey)) {
			// Music
			if (SfxActor.isAmbienceOn()) {
				SfxActor sa = getSfx(Sfx.music_voyeur);
				// Music restarts from the beginning and fades in over 2 seconds.
				sa.setMusicPosition(0);
				sa.addAction(Actions.fadeIn(2));
			}
			// Tutorial
			if (Progress.incrby(CityStage.class, Type.intro, 1) < 2) {
				HUDStage.getInstance().showPresentation(new Runnable() {
					@Override
					public void run() {
						showNext();
					}
				});
				
			} else {
				showNext();
			}
		}
		
		super.onShow(prevStageKey);
	}
}
