/*
 * Builds and runs the notebook screen, which shows the player's running balance, a three-line
 * to-do list, mission medals, a mission letter and a settings area for sound, language, ads and
 * restart. setItems creates every actor once and tags the ones it will update later with names.
 * onShow then refreshes them from Progress and Pref each time the stage is entered. The static
 * balance list is a ledger that any stage can append to through balanceAdd, and each change is
 * saved back to Progress. The notes list is read in windows of notesMax entries, starting at an
 * offset kept in Progress, and writeNotes advances that offset once a whole window is done. Taps
 * on the notebook items are handled in onHit, which usually opens a message or a letter on the
 * shared HUDStage.
 */
package com.lordalin.nobodies.stages;

import static com.lordalin.nobodies.utils.AssetsHandler.findBitmapFont;
import static com.lordalin.nobodies.utils.AssetsHandler.findRegion;
import static com.lordalin.nobodies.utils.LanguagesManager.osLang;
import static com.lordalin.nobodies.utils.Tools.getScreenPixels;
import static com.lordalin.nobodies.utils.Tools.isSquared;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input;
import com.badlogic.gdx.InputProcessor;
import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.ImageButton;
import com.badlogic.gdx.scenes.scene2d.ui.ImageTextButton;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.ScrollPane;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.scenes.scene2d.utils.TextureRegionDrawable;
import com.badlogic.gdx.utils.Align;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.Json;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.Progress.Type;
import com.lordalin.nobodies.enums.InApp;
import com.lordalin.nobodies.enums.Provider;
import com.lordalin.nobodies.interfaces.Callback;
import com.lordalin.nobodies.interfaces.IPlatformUtils;
import com.lordalin.nobodies.model.InAppResponse;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.model.SoundActor;
import com.lordalin.nobodies.model.StreamActor;
import com.lordalin.nobodies.stages.hospital.HospitalStage;
import com.lordalin.nobodies.stages.hotel.HotelStage;
import com.lordalin.nobodies.stages.house.HouseStage;
import com.lordalin.nobodies.stages.lab.LabStage;
import com.lordalin.nobodies.stages.snow.SnowStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.Configuration;
import com.lordalin.nobodies.utils.Constants;
import com.lordalin.nobodies.utils.LanguagesManager;
import com.lordalin.nobodies.utils.Log;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

/**
 * Also implements InputProcessor so that keyDown can handle the escape, E and back keys for this
 * stage.
 */
public class NotebookStage extends CommonStage implements InputProcessor {

	/**
	 * Shared by all callers and all instances of the class, because it is static. balanceLoad and
	 * balanceSave move it to and from Progress, and it is cleared only by resetBalance.
	 */
	public static Array<BalanceRow> balance = new Array<BalanceRow>();
	/**
	 * Holds the notes in the order addNote received them. That order is the order in which they
	 * appear in the notebook, three at a time.
	 */
	public Array<NoteRow> notes;
	/**
	 * Sets how many notes are shown at once. It must match the three notebook_strike images,
	 * because writeNotes looks up a strike image by its row index.
	 */
	protected int notesMax = 3;
	/**
	 * Holds the key of the stage to return to when the player taps outside the notebook. It is set
	 * on each onShow.
	 */
	public String prevStage = null;
	/**
	 * Set by setNoteDone only when a note changes from not done to done. It is cleared in onHide,
	 * so the strike sound and animation play only on the first showing after that change.
	 */
	public static boolean newNoteDone = false;
	protected String nro = "";

	public NotebookStage() {
		super();
	}

	@Override
	protected float getWideShift() {
		// On squared screens the layout is shifted by 80 scaled pixels; on other screens it is not
		// shifted.
		return isSquared() ? getScreenPixels(80) : 0;
	}

	@Override
	protected void setItems() {

		// Three label styles are reused for the labels below. Each one pairs a bitmap font with
		// black text.
		Label.LabelStyle atumn = new Label.LabelStyle(findBitmapFont("atumn"), Color.BLACK);
		Label.LabelStyle djb = new Label.LabelStyle(findBitmapFont("djb_num"), Color.BLACK);
		Label.LabelStyle typewriter = new Label.LabelStyle(findBitmapFont("typewriter"), Color.BLACK);

		Group main = backgroundGroup("notebook");
		addActor(main);

		ItemImage tapeBigLeft = itemCbkHit(Item.notebook_tape_big_left);
		main.addActor(tapeBigLeft.show());

		ItemImage tapeCredits = itemCbkHit(Item.notebook_tape_credits);
		main.addActor(tapeCredits.show());

		ItemImage tapeFacebook = itemCbkHit(Item.notebook_tape_fb);
		main.addActor(tapeFacebook.show());

		ItemImage tapeLeftside = itemCbkHit(Item.notebook_tape_mark);
		main.addActor(tapeLeftside.show());
		// This label is laid over the ads tape with the same bounds, so the text sits centred on
		// it. Touch is disabled so that taps reach the tape below.
		Label textRemoveAds = new Label("Ads", atumn);
		textRemoveAds.setTouchable(Touchable.disabled);
		textRemoveAds.setAlignment(Align.center);
		textRemoveAds.setFontScale(0.85f);
		textRemoveAds.setBounds(tapeLeftside.getX(), tapeLeftside.getY(),
				tapeLeftside.getWidth(), tapeLeftside.getHeight());
		textRemoveAds.setName("ads");
		main.addActor(textRemoveAds);

		main.addActor(new ItemImage(Item.notebook_strike_mark).show());

		main.addActor(itemCbkHit(Item.notebook_tape_small_left_i1).show());

		ItemImage tapeLang = itemCbkHit(Item.notebook_tape_small_left_i2);
		main.addActor(tapeLang.show());

		// Only one of the three sound images is visible at a time. The visible one stands for the
		// current sound mode, which onHit cycles and soundSet reads.
		ItemImage soundON = new ItemImage(Item.notebook_sound_on);
		main.addActor(soundON);

		ItemImage soundFX = new ItemImage(Item.notebook_sound_fx);
		main.addActor(soundFX.hide());

		ItemImage soundOFF = new ItemImage(Item.notebook_sound_off);
		main.addActor(soundOFF.hide());

		ItemImage balanceLine = new ItemImage(Item.notebook_balance_line);
		main.addActor(balanceLine);

		ItemImage letter = itemCbkHit(Item.notebook_letter);
		main.addActor(letter.show());

		// The medals start hidden. onShow fades each one in after its scenario has been completed.
		main.addActor(new ItemImage(Item.notebook_medal_i1).hide());
		main.addActor(new ItemImage(Item.notebook_medal_i2).hide());
		main.addActor(new ItemImage(Item.notebook_medal_i3).hide());
		main.addActor(new ItemImage(Item.notebook_medal_i4).hide());
		main.addActor(new ItemImage(Item.notebook_medal_i5).hide());

		ItemImage strikeOne = new ItemImage(Item.notebook_strike_i1);
		main.addActor(strikeOne.hide());

		main.addActor(new ItemImage(Item.notebook_strike_i2).hide());

		main.addActor(new ItemImage(Item.notebook_strike_i3).hide());

		// This list must exist before the addNote loop at the end of this method, because addNote
		// searches it.
		notes = new Array<NoteRow>();

		Group notesGrp = new Group();
		notesGrp.setName("notes");
		main.addActor(notesGrp);

		Label textRestart = new Label(t("notebook_restart"), atumn);
		textRestart.setName("text_restart");
		textRestart.setTouchable(Touchable.disabled);
		textRestart.setAlignment(Align.center);
		textRestart.setFontScale(0.85f);
		textRestart.setBounds(tapeBigLeft.getX() - getScreenPixels(10), tapeBigLeft.getY(),
				tapeBigLeft.getWidth(), tapeBigLeft.getHeight());
		main.addActor(textRestart);

		// The language label first shows the stored value or "EN". onShow replaces it with
		// getLang, which falls back to the OS language.
		String langTxt = Progress.get(NotebookStage.class, Type.lang, "EN");
		Label textLang = new Label(langTxt, atumn);
		textLang.setTouchable(Touchable.disabled);
		textLang.setAlignment(Align.center);
		textLang.setFontScale(0.9f);
		// The Y position is scaled by 1.2 rather than offset, so how far the label sits from the
		// tape depends on how high the tape is.
		textLang.setBounds(tapeLang.getX(), tapeLang.getY() * 1.2f, tapeLang.getWidth(),
				tapeLang.getHeight());
		textLang.setName("lang");
		main.addActor(textLang);

		// Placeholder text with three lines matching what balanceUpdate writes: previous total,
		// last entry and current total. The size is width by width, and the text is aligned to the
		// bottom right.
		Label textBalance = new Label("0\n0\n0", djb);
		textBalance.setTouchable(Touchable.disabled);
		textBalance.setSize(balanceLine.getWidth(), balanceLine.getWidth());
		textBalance.setAlignment(Align.bottom | Align.right);
		textBalance.setPosition(balanceLine.getX(),
				balanceLine.getY() - (textBalance.getPrefHeight() / 3.5f));
		textBalance.setName("balance");
		main.addActor(textBalance);

		// Both titles share an X position 40 scaled pixels left of the first strike line, so they
		// line up on the page.
		float titleX = strikeOne.getX() - getScreenPixels(40);

		Label titleNotes = new Label(t("notebook_notes"), atumn);
		titleNotes.setName("text_notes");
		titleNotes.setTouchable(Touchable.disabled);
		titleNotes.setX(titleX);
		titleNotes.setY(strikeOne.getY() + strikeOne.getHeight() * 1.9f);
		main.addActor(titleNotes);

		Label titleBalance = new Label(t("notebook_balance"), atumn);
		titleBalance.setName("text_balance");
		titleBalance.setTouchable(Touchable.disabled);
		titleBalance.setX(titleX);
		titleBalance.setY(balanceLine.getY() + balanceLine.getWidth() / 1.5f);
		main.addActor(titleBalance);

		Label textMission = new Label(t("notebook_operation"), typewriter);
		textMission.setTouchable(Touchable.disabled);
		textMission.setSize(letter.getWidth(), letter.getHeight());
		textMission.setAlignment(Align.center);
		textMission.setPosition(letter.getX(), letter.getY());
		textMission.setName("letter_link");
		// The mission text sits in its own group, rotated -7.2 degrees around the letter's corner,
		// so it follows the tilt of the letter image.
		Group grp = new Group();
		grp.addActor(textMission);
		grp.setRotation(-7.2f);
		grp.setOrigin(letter.getX(), letter.getY());
		main.addActor(grp);

		// These two hit areas are added last so that they sit above the other actors.
		main.addActor(itemCbkHit(Item.notebook_money_i1_click));
		main.addActor(itemCbkHit(Item.notebook_notes_click));

		// Registers every Note value in declaration order. Because addNote skips duplicates,
		// calling setItems again would not duplicate any note.
		for (Note note : Note.values()) {
			addNote(note);
		}

		// The sign-in and achievement buttons are created only for the Google Play provider.
		// updateGooglePlayButtons and signOutGooglePlay expect those buttons to exist.
		if (Configuration.provider == Provider.GOOGLE_PLAY) {
			createGooglePlayButtons();
		}

	}

	/**
	 * Shorthand for an entry with no detail key.
	 */
	public static void balanceAdd(Class<?> scenario, int amount, String type) {
		balanceAdd(scenario, amount, type, null);
	}

	/**
	 * Records a ledger entry and saves the whole ledger. For any scenario other than the notebook,
	 * a negative amount raises the balanceSub penalty counter that checkBalanceStatus reads. This
	 * happens before the duplicate check below, so a repeated detail still raises the counter.
	 */
	public static void balanceAdd(Class<?> scenario, int amount, String type, String detail) {
		// if not notebook scenario
		if (scenario != NotebookStage.class) {
			// if negative count a penalty
			if (amount < 0) {
				Progress.incrby(NotebookStage.class, Type.balanceSub, 1);
			}
		}
		// Each negative detail is charged only once, recorded by a Pref flag of the same name. The
		// lawyer and mission-restart charges are exempt and can repeat.
		if (amount < 0) {
			if ((!"balance_legal_lawyer".equals(detail)) && (!"balance_mission_restart".equals(detail))) {
				if (Pref.getBool(detail)) {
					return;
				} else {
					Pref.set(detail, true);
				}
			}
			// limit to zero
			int total = balanceResult();
			// Stops the ledger total from going below zero. For example, with a total of 100 and
			// an amount of -150, the amount becomes -100 and the total ends at 0.
			if ((total + amount) < 0) {
				amount = -total;
			}
		}
		balance.add(new BalanceRow(scenario, amount, type, detail));
		balanceSave();
	}

	/**
	 * An empty stored string means nothing has been saved, so the current list is left as it is.
	 * Otherwise the list is replaced with the BalanceRow array read from JSON.
	 */
	public static void balanceLoad() {
		Json json = new Json();
		String data = Progress.get(NotebookStage.class, Type.balance);
		if (!data.equals("")) {
			balance = json.fromJson(Array.class, BalanceRow.class, data);
		}
	}

	/**
	 * Writes the whole ledger as JSON on every call, not just the newest row.
	 */
	public static void balanceSave() {
		Json json = new Json();
		Progress.set(NotebookStage.class, Type.balance, json.toJson(balance));
	}

	/**
	 * Gets the index of the first visible note. It reads the stored offset by incrementing it by
	 * zero, then caps it at notes.size - notesMax so that the last window stays full. For example,
	 * with 45 notes and an offset of 45, the start is 42.
	 */
	protected int notesStart() {
		return Math.min(Progress.incrby(NotebookStage.class, 0), notes.size - notesMax);
	}

	/**
	 * Gets the index one past the last visible note. It is capped at notes.size, so with fewer
	 * than three notes only the notes that exist are shown.
	 */
	protected int notesCount() {
		return Math.min(notesStart() + notesMax, notes.size);
	}

	/**
	 * Redraws the visible notes and their strike lines. A done note shows its strike; a note that
	 * is not done hides it.
	 */
	protected void writeNotes() {

		ItemImage strikeOne = find(Item.notebook_strike_i1);
		ItemImage strikeTwo = find(Item.notebook_strike_i2);
		ItemImage strikeThree = find(Item.notebook_strike_i3);
		NoteRow note;

		int noteDone = 0;
		for (int i = notesStart(); i < notesCount(); i++) {
			noteDone += notes.get(i).getDone() ? 1 : 0;
		}

		// all shown notes done: move on to the next ones
		if (noteDone == notesMax) {
			Progress.incrby(NotebookStage.class, 3);
		}

		Group notesGrp = findGroup("notes");

		Label.LabelStyle atumn = new Label.LabelStyle(findBitmapFont("atumn"), Color.BLACK);
		notesGrp.clearChildren();
		int j = 0;

		// The row spacing is the vertical gap between the first two strike images. Each label's Y
		// is then strikeOne.getY() * 0.98 + (j - 1) * interline.
		float interline = strikeTwo.getY() - strikeOne.getY();

		for (int i = notesStart(); i < notesCount(); i++) {
			note = notes.get(i);

			String todo = t("note_" + note.key);
			Label textStrike = new Label(todo, atumn);

			j++;
			// Here j runs from 1 to 3 and picks the matching strike image by name,
			// notebook_strike_i1 to notebook_strike_i3.
			textStrike.setName("notebook_note_i" + j);

			ItemImage strike = find("notebook_strike_i" + j);
			if (note.getDone()) {
				strike.show();
				// sound effect
				if (newNoteDone && (i == (notesStart() + noteDone - 1))) {
					onSound(Sfx.strike);
					strike.setScaleX(0);
					strike.addAction(Actions.scaleTo(1, 1, 0.3f));
				}

			} else {
				strike.hide();
			}

			textStrike.setTouchable(Touchable.disabled);
			textStrike.setFontScale(0.6f);
			textStrike.setAlignment(Align.bottomLeft);
			textStrike.setBounds(strikeThree.getX(), (strikeOne.getY() * 0.98f) + (j - 1) * interline,
					strikeThree.getWidth(), strikeThree.getHeight());

			notesGrp.addActor(textStrike);

		}

	}

	/**
	 * Maps whichever sound image is visible to the two global flags. With effects only, sounds
	 * stay on and streams are off. With sound on, both are on. With sound off, both are off.
	 */
	public void soundSet() {

		if (find(Item.notebook_sound_fx).isShow()) {
			SoundActor.off = false;
			StreamActor.off = true;
		} else if (find(Item.notebook_sound_on).isShow()) {
			SoundActor.off = false;
			StreamActor.off = false;
		} else if (find(Item.notebook_sound_off).isShow()) {
			SoundActor.off = true;
			StreamActor.off = true;
		}

		Log.i(SoundActor.off ? "fx off" : "fx on");
		Log.i(StreamActor.off ? "stream off" : "stream on");

	}

	@Override
	public void onShow(String prevStageKey) {

		prevStage = prevStageKey;

		// In the full version the ads tape, its label and its strike mark are hidden. The tape's
		// hit area is also switched off.
		if (Configuration.isFullVersion) {
			find(Item.notebook_tape_mark).hide().hitOff();
			getRoot().findActor("ads").setVisible(false);
			find(Item.notebook_strike_mark).hide();
		}

		// raise medals
		if (Progress.incrby(LabStage.class, 0) > 0 && find(Item.notebook_medal_i1).isHide()) {
			onSound(Sfx.knife_i1);
			find(Item.notebook_medal_i1).fadeIn();
		}
		if (Progress.incrby(HotelStage.class, 0) > 0 && find(Item.notebook_medal_i2).isHide()) {
			onSound(Sfx.knife_i1);
			find(Item.notebook_medal_i2).fadeIn();
			// The second medal also opens the rating letter, except on desktop.
			if (Configuration.provider != Provider.DESKTOP) {
				showStarLetter();
			}
		}
		if (Progress.incrby(HouseStage.class, 0) > 0 && find(Item.notebook_medal_i3).isHide()) {
			onSound(Sfx.knife_i1);
			find(Item.notebook_medal_i3).fadeIn();
		}
		if (Progress.incrby(SnowStage.class, 0) > 0 && find(Item.notebook_medal_i4).isHide()) {
			onSound(Sfx.knife_i1);
			find(Item.notebook_medal_i4).fadeIn();
		}
		if (Progress.incrby(HospitalStage.class, 0) > 0 && find(Item.notebook_medal_i5).isHide()) {
			onSound(Sfx.knife_i1);
			find(Item.notebook_medal_i5).fadeIn();
		}

		// update title and letter
		String current = Progress.get(OfficeStage.class, Type.current, LabStage.class
				.getSimpleName());
		Label textMission = getRoot().findActor("letter_link");

		nro = "";

		if (current.equals("LabStage")) {
			nro = "I";
		} else if (current.equals("HotelStage")) {
			nro = "II";
		} else if (current.equals("HouseStage")) {
			nro = "III";
		} else if (current.equals("SnowStage")) {
			nro = "IV";
		} else if (current.equals("HospitalStage")) {
			nro = "V";
		}

		// The letter can be tapped only when CityStage allows the next mission and a numeral was
		// found. Otherwise the letter is hidden and its text is cleared.
		if (CityStage.showNextiEq() && (!nro.equals(""))) {
			find(Item.notebook_letter).show().hitOn();
			textMission.setText(t("notebook_operation") + nro);
		} else {
			find(Item.notebook_letter).hide().hitOff();
			textMission.setText("");
		}

		// update balance
		balanceUpdate();

		// update notes and strikes
		writeNotes();
		// If the strikes are all still visible after writing, the window that was just drawn is
		// also fully done. A second writeNotes then advances the offset again.
		ItemImage strikeOne = find(Item.notebook_strike_i1);
		ItemImage strikeTwo = find(Item.notebook_strike_i2);
		ItemImage strikeThree = find(Item.notebook_strike_i3);
		if (strikeOne.isShow() && strikeTwo.isShow() && strikeThree.isShow()) {
			// rewrite
			writeNotes();
		}

		// set text with current lang
		Label textLang = getRoot().findActor("lang");
		textLang.setText(getLang().toUpperCase());

		super.onShow(prevStageKey);

	}

	/**
	 * Returns the stored language, or the OS language when none has been stored.
	 */
	public static String getLang() {
		return Progress.get(NotebookStage.class, Type.lang, osLang());
	}

	@Override
	public void onHide() {
		// Clears the flag so the strike animation will not replay the next time the stage is
		// shown.
		newNoteDone = false;
		super.onHide();
	}

	/**
	 * Shows the exit letter on the HUD with a 500 by 400 tap area at the horizontal centre of the
	 * HUD. Tapping that area exits the app.
	 */
	protected static void showExitLetter() {

		onSound(Sfx.paper_flip_i3);

		final HUDStage hud = HUDStage.getInstance();

		Actor exit = new Actor();
		exit.setSize(getScreenPixels(500), getScreenPixels(400));
		exit.setPosition(hud.getWidth() / 2, getScreenPixels(50));
		exit.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.app.exit();
				hud.hideLetter();
			}
		});

		String content = t("exit_letter");
		hud.showOverlayed(hud.tabled("jail_letter", content), exit);

	}

	/**
	 * Shows the rating letter. Tapping its area opens the provider's uriFree address and then
	 * closes the letter.
	 */
	protected void showStarLetter() {

		onSound(Sfx.paper_flip_i3);

		final HUDStage hud = HUDStage.getInstance();

		Actor rateUs = new Actor();
		rateUs.setSize(getScreenPixels(500), getScreenPixels(400));
		rateUs.setPosition(getWidth() / 2, getScreenPixels(50));
		rateUs.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				Gdx.net.openURI(Configuration.provider.uriFree);
				hud.hideLetter();
			}
		});

		String content = t("ask_for_stars", 250);
		hud.showOverlayed(hud.tabled("jail_letter", content), rateUs);

	}

	/**
	 * Builds the scrollable ledger table with three columns: type, dots and amount. A header is
	 * added each time the scenario changes. Consecutive rows with the same scenario and type are
	 * merged into one amount line. Only the last 600 rows are shown.
	 */
	protected Actor balanceReport() {

		int[] colsWidth = { 700, 150, 150 };

		Label.LabelStyle typewriter = new Label.LabelStyle(findBitmapFont("typewriter"), null);

		Table table = new Table();

		int max = 600;

		// title
		Label title = new Label(t("balance_title") + "\n", typewriter);
		title.setColor(Color.BLACK);
		table.add(title).colspan(3);
		table.row();

		// hint
		if (balance.size == 0) {
			Label hint = new Label(t("balance_hint") + "\n", typewriter);
			hint.setColor(Color.DARK_GRAY);
			hint.setWrap(true);
			table.add(hint).colspan(3).align(Align.left).width(getScreenPixels(1000));
			table.row();
		}

		boolean noGrp = false;
		String group = "";
		String subgroup = "";
		Label lblAmount = null;

		// at most the last max rows
		for (int i = Math.max(balance.size - max, 0); i < balance.size; i++) {
			final BalanceRow row = balance.get(i);
			// scenario changes
			if ((!group.equals(row.scenario))
					&& (!row.scenario.equals("PrisonStage"))) {
				table.add(new Label("", typewriter)).colspan(3);
				table.row();
				String line = "------- " + t(row.scenario) + " -------";
				Label lblGroup = new Label(line, typewriter);
				lblGroup.setColor(Color.BLACK);
				table.add(lblGroup).colspan(3).align(Align.left);
				table.row();
				group = row.scenario;
			}
			// When this row has the same scenario and type as the line above, the amount label is
			// re-parsed and this row's amount is added to it. For example, entries of 50 and 30
			// show a single 80.
			if (subgroup.equals((row.scenario + row.type)) && (!noGrp)) {
				if (lblAmount != null) {
					int amount = Integer.valueOf(lblAmount.getText().toString());
					lblAmount.setText(String.valueOf(row.amount + amount));
				}
			} else {
				Label lblType = new Label(t(row.type), typewriter);
				lblType.setColor(Color.BLACK);
				table.add(lblType).width(getScreenPixels(colsWidth[0])).left().pad(5);
				Label lblDots = new Label("............", typewriter);
				lblDots.setAlignment(Align.right);
				lblDots.setColor(Color.DARK_GRAY);
				table.add(lblDots).width(getScreenPixels(colsWidth[1])).pad(5);
				lblAmount = new Label(Integer.toString(row.amount), typewriter);
				lblAmount.setAlignment(Align.right);
				table.add(lblAmount).right().pad(5).width(getScreenPixels(colsWidth[2]));
				table.row();
				subgroup = row.scenario + row.type;
			}
			// The colour is worked out from the merged value, so a line turns red only while its
			// running sum is negative.
			if (lblAmount != null) {
				int intAmount = Integer.valueOf(lblAmount.getText().toString());
				if (intAmount < 0) {
					lblAmount.setColor(Color.RED);
				} else {
					lblAmount.setColor(Color.BLACK);
				}
			}
			if (row.detail != null) {
				String detail = t(row.detail);
				// Keeps only the first line of the translated detail. Because the split pattern
				// also consumes one character before the newline, "Late fee.\nMore" becomes "Late
				// fee". Any leading text in square brackets is then removed.
				detail = detail.split(".\\r?\\n")[0];
				detail = detail.replaceFirst("^\\[.*\\]", "");
				Label lblDetail = new Label("+ " + detail, typewriter);
				lblDetail.setFontScale(0.9f);
				lblDetail.setColor(Color.DARK_GRAY);
				lblDetail.setWrap(true);
				table.add(lblDetail).width(getScreenPixels(1000)).colspan(3).left().pad(5);
				table.row();
			}

		}

		table.row();
		Label lblLine = new Label("------------------------------------------------", typewriter);
		lblLine.setColor(Color.BLACK);
		table.add(lblLine).colspan(3).right().pad(5);
		table.row();
		// The footer shows the full ledger total from balanceResult, so rows left out by the
		// 600-row limit still count.
		Label lblResult = new Label("$ " + Integer.toString(balanceResult()), typewriter);
		lblResult.setColor(Color.BLACK);
		table.add(lblResult).colspan(4).right().pad(5);

		table.setName("balance");

		return table;

	}

	/**
	 * Sums every entry, including any left out of the report. For an empty ledger it returns 0.
	 */
	public static int balanceResult() {
		int result = 0;
		for (BalanceRow row : balance) {
			result += row.amount;
		}
		return result;
	}

	/**
	 * Writes the three-line summary on the notebook page: the total before the last entry, the
	 * last entry and the current total. For example, entries of 500, 200 and -50 give 700, -50 and
	 * $650. An empty ledger shows two dashed lines above $0.
	 */
	protected void balanceUpdate() {

		String rowsBalance = "\n";

		int result = balanceResult();

		if (balance.size == 0) {
			rowsBalance = "---\n---\n";
		} else {
			int lastTransaction = balance.get(balance.size - 1).amount;
			rowsBalance += result - lastTransaction;
			rowsBalance += "\n";
			rowsBalance += lastTransaction;
			rowsBalance += "\n";
		}

		rowsBalance += "$" + result;

		Label textBalance = getRoot().findActor("balance");
		textBalance.setText(rowsBalance);

	}

	@Override
	protected Boolean isHideInvOnShow() {
		return true;
	}

	/**
	 * Starts the no-ads purchase. If the platform reports that billing is unsupported, a failure
	 * message is shown instead. HUDStage.block keeps a second purchase from starting while one is
	 * pending.
	 */
	protected void removeAds() {

		IPlatformUtils pu = ScreenManager.getPlatformUtils();

		if ((pu != null) && (!pu.isBillingSupported())) {
			onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
			onMsg("jail_iap_fail");
		} else if (!HUDStage.block) {
			HUDStage.block = true;

			String sku = Configuration.provider.iapNoAds;
			final int credit = 2500;

			try {
				// callback
				final Callback freedomCallback = new Callback() {
					@Override
					public void onCallback(Object pCallbackValue) {
						final InAppResponse response = ((InAppResponse) pCallbackValue);
						HUDStage.block = false;
						if (response.status == InApp.ERROR) {
							onMsg("jail_iap_error");
						} else {
							Tools.setPremium();
							balanceAdd(PrisonStage.class, credit, "balance_iap");
							stageTransition(CityStage.class.getSimpleName(), new Runnable() {
								@Override
								public void run() {
									((CityStage) StageManager.getInstance().get(CityStage.class)).showNext();
									onMsg(t("notebook_iap_success", credit));
								}
							});
						}
					}
				};

				// start IAP
				if (pu == null) {
					freedomCallback.onCallback(new InAppResponse(InApp.PURCHASE, sku));
				} else {
					pu.setInAppCallback(freedomCallback);
					// On iOS a plain purchase is requested; on other platforms the consuming
					// purchase call is used.
					if (Tools.isIOS()) {
						pu.requestPurchase(sku);
					} else {
						pu.consumeAndRequestPurchase(sku);
					}
				}
			} catch (Exception e) {
				HUDStage.block = false;
				e.printStackTrace();
			}
		}

	}

	@Override
	protected Boolean onHit(ItemImage item, FeedBack feedback) {
		Boolean handled;

		final HUDStage hud = HUDStage.getInstance();

		if (hud.letterShowing()) {
			hud.hideLetter();
			handled = false;

		} else {

			if (FeedBack.hit == feedback) {
				if (item.is(Item.notebook_tape_mark)) {
					removeAds();
					return false;

				} else if (item.is(Item.notebook_medal_i1, Item.notebook_medal_i2,
						Item.notebook_medal_i3, Item.notebook_medal_i4, Item.notebook_medal_i5)) {
					if (item.isShow()) {
						onSound(Sfx.knife_i1);
						onMsg(item.getName());
					} else {
						onSound(Sfx.paper_flip_i2);
						onMsg("medal_slot");
					}

				} else if (item.is(Item.notebook_tape_small_left_i1)) {

					// Cycles the sound mode on each tap: on to effects only, effects only to off,
					// and off to on.
					onSound(Sfx.switch_on, Sfx.switch_off);
					if (find(Item.notebook_sound_on).isShow()) {
						soundFX();
					} else if (find(Item.notebook_sound_fx).isShow()) {
						soundOFF();
					} else {
						soundON();
					}

				} else if (item.is(Item.notebook_head_click)) {
					onMsg("notebook_head");
				} else if (item.is(Item.notebook_hand_click)) {
					onMsg("notebook_hand");
				} else if (item.is(Item.notebook_eye_click)) {
					onMsg("notebook_eye");
				} else if (item.is(Item.notebook_bird_click)) {
					onMsg("notebook_bird");

				} else if (item.is(Item.notebook_money_i1_click, Item.notebook_money_i2_click)) {
					onSound(Sfx.paper_flip_i3);
					showBalance();

				} else if (item.is(Item.notebook_tape_small_left_i2)) {

					// change to next language

					int i = (Constants.langs.indexOf(getLang()) + 1) % Constants.langs.size();

					langChange(Constants.langs.get(i));

				} else if (item.is(Item.notebook_letter)) {
					onSound(Sfx.paper_flip_i3);
					String current = Progress.get(OfficeStage.class, Type.current,
							LabStage.class.getSimpleName());
					HUDStage.getInstance().showLetter(t("mission_" + current));

				} else if (item.is(Item.notebook_notes_click)) {

					// Finds the first note in the visible window that is not done, to pass as the
					// pending task. If all are done it stays empty.
					String nextTask = "";
					for (int i = notesStart(); i < notesCount(); i++) {
						if (!notes.get(i).getDone()) {
							nextTask = "note_" + notes.get(i).key;
							break;
						}
					}

					return onMsg("pending_tasks", nextTask);

				} else if (item.is(Item.notebook_tape_credits)) {

					onSound(Sfx.paper_flip_i3);

					String nameAndVersion = "Nobodies";
					nameAndVersion += " " + ScreenManager.getPlatformUtils().getVersionName();
					nameAndVersion += " (" + ScreenManager.getPlatformUtils().getVersionCode() + ")";
					hud.showOverlayed(hud.tabled(t("credits", nameAndVersion)));

				} else if (item.is(Item.notebook_tape_fb)) {

					onSound(Sfx.paper_flip_i3);

					Gdx.net.openURI("https://social.example/studio-page");

				} else if (item.is(Item.notebook_tape_big_left)) {

					// Opens the restart letter. Its 450 by 230 sign area wipes the progress and
					// returns to OfficeStage.
					onSound(Sfx.paper_flip_i3);

					Actor signBox = new Actor();
					signBox.setName("signBox");
					signBox.setSize(getScreenPixels(450), getScreenPixels(230));
					signBox.setPosition(getWidth() / 2, getScreenPixels(100));

					ClickListener onClick = new ClickListener() {
						@Override
						public void clicked(InputEvent event, float x, float y) {
							onSound(Sfx.sign);
							resetProgress();
							stageTransition(OfficeStage.class, true);
						}
					};
					signBox.addListener(onClick);

					hud.showOverlayed(hud.tabled("restart"), signBox);

				} else if (item.is(Item.notebook_map_click)) {

					backToCity(null);

				}

			}
			handled = super.onHit(item, feedback);

		}

		return handled;

	}

	// Creamos los botones de Google play
	private void createGooglePlayButtons() {

		BitmapFont mBmpFont = findBitmapFont("avenir_80");
		ImageTextButton.ImageTextButtonStyle imgTextButtonStyle = new ImageTextButton.ImageTextButtonStyle(
				new TextureRegionDrawable(findRegion(Item.btn_gplay.name())),
				new TextureRegionDrawable(findRegion(Item.btn_gplay_feed.name())), null, mBmpFont);
		ImageTextButton btnGooglePlay = new ImageTextButton("", imgTextButtonStyle);
		btnGooglePlay.setName(Item.btn_gplay.name());
		btnGooglePlay.getLabelCell().pad(125.0f, 0.0f, 0.0f, 10.0f);
		btnGooglePlay.setPosition(80.0f, getHeight() - 155.0f);
		btnGooglePlay.getLabel().setFontScale(0.4f);
		btnGooglePlay.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				clickGooglePlayButton();
			}
		});
		addActor(btnGooglePlay);

		ImageButton btnAchivements = new ImageButton(
				new ItemImage(Item.btn_gachi).getDrawable(), new ItemImage(
						Item.btn_gachi_feed).getDrawable());
		btnAchivements.setName(Item.btn_gachi.name());
		btnAchivements.setPosition(250.0f, getHeight() - 185.0f);
		btnAchivements.addListener(new ClickListener() {
			@Override
			public void clicked(InputEvent event, float x, float y) {
				ScreenManager.getPlatformUtils().getAchievementManager().showAchivements();
			}
		});
		addActor(btnAchivements);

		updateGooglePlayButtons();

	}

	/**
	 * Toggles the sign-in state. Signing out updates the buttons at once, while signing in leaves
	 * them as they are until updateGooglePlayButtons runs.
	 */
	private void clickGooglePlayButton() {

		AchievementManager aManager = ScreenManager.getPlatformUtils().getAchievementManager();
		if (!aManager.isSignIn()) {
			aManager.signIn();
		} else {
			aManager.signOut();
			signOutGooglePlay();
		}

	}

	/**
	 * Clears the stored sign-in flag and flushes it straight away. It then shows the sign-in text
	 * and hides the achievements button.
	 */
	private void signOutGooglePlay() {
		Pref.set("gplaysign", false);
		Pref.flush();

		ImageTextButton btnGooglePlay = (ImageTextButton) getRoot().findActor(
				Item.btn_gplay.name());
		ImageButton btnAchivements = getRoot().findActor(Item.btn_gachi.name());
		btnGooglePlay.setText(t("menu_gplay_signin"));
		btnAchivements.setVisible(false);
	}

	/**
	 * Looks the buttons up by name, so createGooglePlayButtons must have run first. On desktop the
	 * signed-out state is always shown.
	 */
	public void updateGooglePlayButtons() {

		ImageTextButton btnGooglePlay = (ImageTextButton) getRoot().findActor(
				Item.btn_gplay.name());
		ImageButton btnAchivements = getRoot().findActor(Item.btn_gachi.name());
		if ((Configuration.provider != Provider.DESKTOP)
				&& ScreenManager.getPlatformUtils().getAchievementManager().isSignIn()) {
			Log.i("isSignIn()");
			String strSignOut = t("menu_gplay_signout");
			btnGooglePlay.setText(strSignOut);
			btnAchivements.setVisible(true);
		} else {
			Log.i("NOT isSignIn()");
			String strSignIn = t("menu_gplay_signin");
			btnGooglePlay.setText(strSignIn);
			btnAchivements.setVisible(false);
		}

	}

	/**
	 * Plays the advice voice clip for the current language when one exists, then shows the advice
	 * letter.
	 */
	public static void showBalanceAdviceLetter() {
		final HUDStage hud = HUDStage.getInstance();
		SfxActor vo = getSfxLang("stream_advice_letter");
		if (vo != null) {
			vo.play();
		}
		hud.showOverlayed(hud.tabled("advice_letter"));
	}

	/**
	 * Loads the common texts for the chosen language and retranslates every named label, the HUD
	 * and the mission letter. It then stores the choice and redraws the balance and notes.
	 */
	public void langChange(String lang) {

		LanguagesManager.getInstance().loadLanguage("common", lang);

		Label textLang = getRoot().findActor("lang");

		((Label) getRoot().findActor("text_restart")).setText(t("notebook_restart"));
		((Label) getRoot().findActor("text_notes")).setText(t("notebook_notes"));
		((Label) getRoot().findActor("text_balance")).setText(t("notebook_balance"));

		HUDStage.getInstance().refreshLang();
		if (Configuration.provider == Provider.GOOGLE_PLAY) {
			updateGooglePlayButtons();
		}

		// update title and letter
		if (find(Item.notebook_letter).isShow()) {
			((Label) getRoot().findActor("letter_link")).setText(t("notebook_operation") + nro);
		}

		// update lang label
		textLang.setText(lang.toUpperCase());

		Progress.set(NotebookStage.class, Type.lang, lang);

		// rewrite balance and notes
		balanceUpdate();
		// writeNotes can also advance the notes offset here if the visible window is fully done.
		writeNotes();

		onMsg("lang_" + lang);

	}

	/**
	 * Clears the in-memory ledger and hides every medal, so onShow will fade them in again once
	 * the scenarios are completed again. The cleared ledger is not saved here.
	 */
	public void resetBalance() {
		balance.clear();
		find(Item.notebook_medal_i1).hide();
		find(Item.notebook_medal_i2).hide();
		find(Item.notebook_medal_i3).hide();
		find(Item.notebook_medal_i4).hide();
		find(Item.notebook_medal_i5).hide();
		balanceUpdate();
	}

	/**
	 * Wipes all saved state for a new game. The premium status and language are read first because
	 * Pref.clear removes them, and they are restored afterwards.
	 */
	protected void resetProgress() {

		boolean premium = Tools.isPremium();
		String lang = getLang();

		// reset HudStage data
		HUDStage hs = HUDStage.getInstance();
		hs.reset();

		// reset preferences
		Pref.clear();
		Pref.flush();

		// reset Nobodies data
		resetBalance();
		final HUDStage hud = HUDStage.getInstance();
		hud.hideLetter();
		ItemImage.data.clear();
		// The office notebook item is re-enabled only when this stage can find it.
		if (find(Item.office_notebook) != null) {
			find(Item.office_notebook).hitOn().show();
		}

		Progress.set(NotebookStage.class, Type.lang, lang);
		if (premium) {
			Tools.setPremium();
		}

		if (invCase() != null) {
			invCaseHide();
			invItems().setVisible(false);
		}
	}

	/**
	 * Shows the ledger report in a scroll pane that scrolls only vertically, inside the HUD's
	 * front group. An empty letter is opened first so that the overlay is in place.
	 */
	protected void showBalance() {

		final HUDStage hud = HUDStage.getInstance();
		hud.showLetter("");
		hud.hideText();

		Group front = hud.front();
		front.addAction(Actions.fadeIn(0.5f));

		Actor report = balanceReport();
		final ScrollPane sp = new ScrollPane(report);
		sp.setHeight(getScreenPixels(1000));
		sp.setWidth(getWidth());
		sp.setY(getScreenPixels(100));
		sp.setScrollingDisabled(true, false);
		front.addActor(sp);

		OverlayerActor overlayer = HUDStage.getInstance().overlayer();
		overlayer.clearActions();

		// Once the overlay has faded to half opacity, the pane scrolls to the bottom, so the
		// newest entries are the first ones seen.
		overlayer.addAction(Actions.sequence(Actions.alpha(0.5f, 0.5f), Actions.run(new Runnable() {
			@Override
			public void run() {
				sp.setScrollPercentY(1.0f);
			}
		})));

	}

	/**
	 * Runs a linear search by key string and returns null when no note matches.
	 */
	protected NoteRow findNote(String key) {
		for (int i = 0; i < notes.size; i++) {
			if (notes.get(i).key.equals(key)) {
				return notes.get(i);
			}
		}
		return null;
	}

	/**
	 * The key must name a registered note, because the result of findNote is used without a null
	 * check.
	 */
	public static boolean isNoteDone(Enum<?> key) {

		NotebookStage ns = (NotebookStage) StageManager.getInstance().get(NotebookStage.class);
		NoteRow note = ns.findNote(key.toString());
		return note.getDone();

	}

	/**
	 * Marks the note done and sets the strike-animation flag only when the note was not already
	 * done. It returns null for an unknown key.
	 */
	public static NoteRow setNoteDone(Enum<?> key) {

		NotebookStage ns = (NotebookStage) StageManager.getInstance().get(NotebookStage.class);
		NoteRow note = ns.findNote(key.toString());

		if ((note != null) && !note.getDone()) {
			newNoteDone = true;
			note.setDone();
		}
		return note;

	}

	/**
	 * Ignores a key that is already registered, so each note appears once.
	 */
	public void addNote(Enum<?> key) {
		if (findNote(key.toString()) == null) {
			notes.add(new NoteRow(key));
		}
	}

	@Override
	public boolean keyDown(int keycode) {
		Boolean escCode = (keycode == 131) || (keycode == Input.Keys.E) || (keycode == Input.Keys.BACK);
		if (escCode) {
			final HUDStage hud = HUDStage.getInstance();
			if (hud.letterShowing()) {
				hud.hideLetter();
			} else {
				if (prevStage != null) {
				}
				HUDStage.getInstance().hideText();
				showExitLetter();
			}
		}
		return false;
	}

	/**
	 * Decides whether a mission can start. With fewer than two recorded penalties, the player is
	 * sent to the notebook with the advice letter. With a total at or below zero, the player goes
	 * to PrisonStage. It returns true only when neither case applies.
	 */
	public static boolean checkBalanceStatus() {

		boolean canPlay = false;

		if (Progress.incrby(NotebookStage.class, Type.balanceSub, 0) < 2) {
			onSound(Sfx.paper_flip_i3);
			StageManager.getInstance().changeToStage(NotebookStage.class);
			showBalanceAdviceLetter();

		} else if (balanceResult() <= 0) {

			// No ha pagado o alcanzado el límite de la deuda
			StageManager.getInstance().changeToStage(PrisonStage.class);

		} else {
			canPlay = true;
		}

		return canPlay;

	}

	@Override
	protected void onHitOut(InputEvent event, float x, float y) {

		final HUDStage hud = HUDStage.getInstance();

		if (hud.letterShow()) {
			hud.hideLetter();
		} else {
			if (prevStage != null) {
				invHide();
				stageTransition(prevStage);
			}
			super.onHitOut(event, x, y);
		}
	}

	/**
	 * Lists the notes grouped by scenario in play order. Each name is also the suffix of its
	 * translation key "note_" + name.
	 */
	public static enum Note {
		// LabStage
		pick_notebook,
		fax_LabStage,
		locate_lab,
		look_like_scientist,
		test_drugs,
		disable_guard,
		move_body,
		stop_feeding,
		finish_lab,
		// HotelStage
		fax_HotelStage,
		locate_hotel,
		move_arround,
		close_room_door,
		get_multiplexer,
		disallow_camera,
		get_handle,
		close_water,
		finish_hotel,
		// HouseStage
		fax_HouseStage,
		locate_house,
		locate_safe,
		check_calendar,
		open_safe,
		check_garage,
		get_cables,
		bypass_pump_connection,
		finish_house,
		// SnowStage
		fax_SnowStage,
		take_fly,
		locate_truck_keys,
		open_locker,
		get_map,
		go_gas,
		remove_tarp,
		go_port,
		finish_snow,
		// HospitalStage
		fax_HospitalStage,
		locate_hospital,
		distract_receptionist,
		get_coins,
		access_practice,
		clear_operating,
		access_computer,
		replace_identity,
		finish_hospital
	}

}
