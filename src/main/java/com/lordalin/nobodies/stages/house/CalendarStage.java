/*
 * Shows a close-up of the calendar with one tappable date that answers with a coloured message,
 * and any tap outside an item goes back to the previous stage.
 */
package com.lordalin.nobodies.stages.house;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.stages.NotebookStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.AchievementManager;

public class CalendarStage extends HouseStage {
	@Override
	protected void setItems() {
		Group mainGroup = backgroundGroup("calendar");
		addActor(mainGroup);
		
		ItemImage date = itemCbkHit(Item.calendar_date_click);
		mainGroup.addActor(date);
	}

	@Override
	protected Boolean onHit(ItemImage item, FeedBack fb) {
		if (FeedBack.hit == fb && item.
				is(Item.calendar_date_click)) {
			// The [#FFFF00] prefix is libGDX colour markup, which draws the date in yellow.
			return onMsg(
					"[#FFFF00]6/6/84");
		}
		
		return super.onHit(item, fb);
	}

	/**
	 * The inventory is hidden while the calendar is on screen.
	 */
	@Override
	protected Boolean isHideInvOnShow() {
		return true;
	}

	@Override
	public void onShow(String prevStageKey) {
		// Every showing marks the calendar achievement action and the check_calendar note as done.
		Progress.setDone(AchievementManager.Actions.calendar_watched);
		NotebookStage.setNoteDone(NotebookStage.Note.check_calendar);
		
		if (SfxActor.isAmbienceOn()) {
			sfxIdle(Sfx.loop_amb_general_i5);
		}
		
		super.onShow(prevStageKey);
	}

	@Override
	public void onHide() {
		HUDStage.getInstance().sfx.fadeOut(1);
		
		super.onHide();
	}
	
	@Override
	protected void onHitOut(InputEvent event, float x, float y) {
		// goBack runs before the parent handler sees the outside tap.
		goBack();
		
		super.onHitOut(event, x, y);
	}
}
