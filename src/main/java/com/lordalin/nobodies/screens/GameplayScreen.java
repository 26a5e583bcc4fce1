package com.lordalin.nobodies.screens;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.InputMultiplexer;
import com.badlogic.gdx.ScreenAdapter;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.Progress.Type;
import com.lordalin.nobodies.stages.CityStage;
import com.lordalin.nobodies.stages.CommonStage;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.stages.OfficeStage;
import com.lordalin.nobodies.stages.PrisonStage;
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
import com.lordalin.nobodies.utils.LanguagesManager;
import com.lordalin.nobodies.utils.Log;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

/**
 * Screen that builds the stages for currentEpisode and each frame renders the current stage with
 * the HUD stage on top.
 */
public class GameplayScreen extends ScreenAdapter {

	// pointer to the current episode
	public static Class<?> currentEpisode = OfficeStage.class;

	// HUD stage
	private HUDStage mHUDStage = HUDStage.getInstance();

	// the stage manager
	private StageManager mStageManager;

	/**
	 * Constructor
	 */
	public GameplayScreen( ) {

		// set the multiplexer with the HUD stage
		Gdx.input.setInputProcessor(new InputMultiplexer(mHUDStage));

		// get an instance of the stage manager
		mStageManager = StageManager.getInstance();

		// set stages
		setStages();
	}

	/**
	 * Remember which episode we were playing
	 */
	private static void rememberCurrentEpisode() {

		// Defaults must match those in newMission(): with no saved progress, current is "" and
		// next is the LabStage name, so they differ.
		String current = Progress.get(OfficeStage.class, Type.current, "");
		String next = Progress.get(OfficeStage.class, Type.next, LabStage.class.getSimpleName());

		Log.i(current);
		Log.i(next);

		// Only a resumed mission, where current and next match, moves currentEpisode to that
		// episode's first stage; otherwise it keeps the value set before.
		if (current.equals(next)) {
			if (current.equals(LabStage.class.getSimpleName())) {
				currentEpisode = WorkRoomStage.class;
			}

			if (current.equals(HotelStage.class.getSimpleName())) {
				currentEpisode = HallStage.class;
			}

			if (current.equals(HouseStage.class.getSimpleName())) {
				currentEpisode = LivingStage.class;
			}

			if (current.equals(SnowStage.class.getSimpleName())) {
				currentEpisode = CabinExteriorStage.class;
			}

			if (current.equals(HospitalStage.class.getSimpleName())) {
				currentEpisode = ReceptionStage.class;
			}
		}
	}

	/**
	 * Load game generic assets
	 */
	private static void loadGenericAssets() {

		// load previous language
		String langTxt = Progress.get(NotebookStage.class, Type.lang, LanguagesManager.osLang());

		LanguagesManager.getInstance().loadLanguage(
				"common", langTxt);

		// if first episode has finished, go back to the city
		if (OfficeStage.finished()) {
			// Order matters: City is set first, rememberCurrentEpisode() may then replace it, and
			// the prison check below overrides both.
			currentEpisode  = CityStage.class;
		}

		// remember which episode we were in
		rememberCurrentEpisode();

		// if prison door is still closed, go for there first
		if (! PrisonStage.readyToFree()) {
			// A closed prison door wins over every saved episode, since this runs last.
			currentEpisode  = PrisonStage.class;
		}

		// load common stages' assets
		CommonStage.loadAssets();
	}

	/**
	 * Identify if a stage is the same as or inherits from another one.
	 * This minimizes the number of if-else-if blocks.
	 *
	 * @param child Class to check
	 * @param parent Class that child may inherit from
	 * @return True if child is parent or inherits from it
	 */
	private static Boolean belongs(Class<?> child, Class<?> parent) {

		// True for parent itself or any subclass of it, so a subclass stage selects its parent's
		// branch.
		return  (child == parent) || (parent.isAssignableFrom(child));
	}

	/**
	 * Load the stages and put them into the stage manager
	 */
	private static void setStages() {

		// generic stages
		CommonStage.setStages();

		// init notebook stage
		NotebookStage.balanceLoad();

		// depending from which episode we were going, show a stage or other
		if (currentEpisode == OfficeStage.class || GameplayScreen.newMission()) {

			// set the office stages
			OfficeStage.setStages();

			// set the current stage
			StageManager.getInstance().changeToStage(OfficeStage.class);

		} else {
			// City and prison are matched by identity and only switched to, without any
			// setStages() call of their own.
			if (currentEpisode == CityStage.class) {

				// set city stage only
				StageManager.getInstance().changeToStage(CityStage.class);

			} else if (currentEpisode == PrisonStage.class) {

				// set prison stage
				StageManager.getInstance().changeToStage(PrisonStage.class);

			} else if (belongs(currentEpisode, HouseStage.class)) {

				// set the house stages since I need them
				HouseStage.setStages();

				// set the first stage
				StageManager.getInstance().changeToStage(LivingStage.class);

			} else if (belongs(currentEpisode, HotelStage.class)) {

				// set the hotel stages since I need them
				HotelStage.setStages();

				// set the first stage
				StageManager.getInstance().changeToStage(HallStage.class);

			} else if (belongs(currentEpisode, SnowStage.class)) {

				// set snow stages
				SnowStage.setStages();

				// set the first stage
				StageManager.getInstance().changeToStage(CabinExteriorStage.class);

			} else if (belongs(currentEpisode, LabStage.class)) {

				// set lab stages
				LabStage.setStages();

				// set the first stage
				StageManager.getInstance().changeToStage(WorkRoomStage.class);

			} else if (belongs(currentEpisode, HospitalStage.class)) {

				// set the hospital stages
				HospitalStage.setStages();

				// set the current stage
				StageManager.getInstance().changeToStage(ReceptionStage.class);
			}
		}
	}

	/**
	 * Check if we are in a new mission
	 *
	 * @return If the current and next missions differ
	 */
	protected static boolean newMission() {

		// read the current and next missions
		String current = Progress.get(OfficeStage.class, Type.current, "");
		// New mission when the saved names differ, which includes a fresh game with no saved
		// progress.
		String next = Progress.get(OfficeStage.class, Type.next, LabStage.class.getSimpleName());

		return ! current.equals(next);
	}
	
	/**
	 * Load specific episode assets
	 */
	public static void loadAssets() {
		
		// initialise Ads
		if (Tools.isIOS()) {
			// Ads are preloaded on iOS only, before any game assets are queued.
			ScreenManager.getHandler().loadInterstitial();
			ScreenManager.getHandler().loadRewardedVideo();
		}

		// load generic assets
		loadGenericAssets();

		// Must run before the constructor's setStages(), because loadGenericAssets() picks
		// currentEpisode. A new mission always loads the office assets, whatever episode was
		// saved.
		if (belongs(currentEpisode, OfficeStage.class) || newMission()) {
			// load office assets since we are playing it
			OfficeStage.loadAssets();
		} else if (belongs(currentEpisode, HouseStage.class)) {
			//load house assets
			HouseStage.loadAssets();
		} else if (belongs(currentEpisode, HotelStage.class)) {
			// load hotel assets since we are there
			HotelStage.loadAssets();
		} else if (belongs(currentEpisode, SnowStage.class)) {
			// load snow assets given that we were there
			SnowStage.loadAssets();
		} else if (belongs(currentEpisode, LabStage.class)) {
			// load lab assets since we are playing it
			LabStage.loadAssets();
		} else if (belongs(currentEpisode, HospitalStage.class)) {
			// load hospital assets
			HospitalStage.loadAssets();
		}


	}

	/**
	 * Render the current stage and the HUD stage into the scene.
	 */
	@Override
	public void render(float delta) {

		// clear the screen
		Gdx.gl.glClear(GL20.GL_COLOR_BUFFER_BIT);

		// get a pointer to the current stage
		Stage stage = mStageManager.getCurrentStage();

		// update the stage
		stage.act(delta);

		// make the game stage to draw its protagonists
		stage.draw();

		// update HUD stage
		mHUDStage.act(delta);
		// The HUD is drawn after the episode stage so it stays on top of it.
		mHUDStage.draw();
	}
}
