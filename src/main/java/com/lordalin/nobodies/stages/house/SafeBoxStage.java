/*
 * Runs a four-wheel combination dial for the living room safe. setItems places ten digit images
 * over each of the four click areas with only the 0 images visible, and onHit turns a wheel by
 * fading out its current image and fading in the next. The digits array mirrors which image is
 * visible on each wheel, and onShow rebuilds it from that visibility. Reaching 6, 6, 8, 4 fades in
 * the living room safe door, marks notebook notes and returns to the previous stage.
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
import com.lordalin.nobodies.utils.ScreenManager;

public class SafeBoxStage extends HouseStage {

	/**
	 * Current value of each wheel, indexes 0 to 3 matching d1 to d4; each value stays within 0..9.
	 */
	int[] digits = {0,0,0,0};

	@Override
    protected void setItems() {
        
        Group mainGroup = backgroundGroup("safebox");
        addActor(mainGroup);


        ItemImage d1 = itemCbkHit(Item.safebox_digit_one_click);
        	mainGroup.addActor(d1);
        ItemImage d2 = itemCbkHit(Item.safebox_digit_two_click);
        	mainGroup.addActor(d2);
        ItemImage d3 = itemCbkHit(Item.safebox_digit_three_click);
        	mainGroup.addActor(d3);
        ItemImage d4 = itemCbkHit(Item.safebox_digit_four_click);
        	mainGroup.addActor(d4);


        // one image per digit value and wheel, named "safebox_digit_i<value><wheel>"
        for(int i = 0 ; i <= 9 ; i++){

        	ItemImage digit;

        	digit = new ItemImage(Item.valueOf("safebox_digit_i" + i));
        		// The wheel index is appended so find("safebox_digit_i" + value + wheel) in onHit
        		// and onShow can address one image, e.g. value 7 on wheel 2 is safebox_digit_i72.
        		digit.setName(digit.getName() + "0");
        		// The offsets that centre a digit image on its click area are computed from d1 and
        		// reused for the other three wheels.
        		float dx = d1.getWidth() / 2 - digit.getWidth()/2;
        		float dy = d1.getHeight() / 2 - digit.getHeight()/2;        		        		
        		digit.setPosition(
        			d1.getX() + dx,
        			d1.getY() + dy
        		);
        		// Only the 0 images start visible, matching digits starting at all zeros.
        		if(i!= 0) digit = digit.hide();
        	mainGroup.addActor(digit);

        	digit = new ItemImage(Item.valueOf("safebox_digit_i" + i));
        		digit.setName(digit.getName() + "1");
        		digit.setPosition(
        			d2.getX() + dx,
        			d2.getY() + dy
        		);
        		if(i!= 0) digit = digit.hide();
        	mainGroup.addActor(digit);

        	digit = new ItemImage(Item.valueOf("safebox_digit_i" + i));
        		digit.setName(digit.getName() + "2");
        		digit.setPosition(
        			d3.getX() + dx,
        			d3.getY() + dy
        		);
        		if(i!= 0) digit = digit.hide();
        	mainGroup.addActor(digit);

        	digit = new ItemImage(Item.valueOf("safebox_digit_i" + i));
        		digit.setName(digit.getName() + "3");
        		digit.setPosition(
        			d4.getX() + dx,
        			d4.getY() + dy
        		);
        		if(i!= 0) digit = digit.hide();
        	mainGroup.addActor(digit);

        }

    }

	@Override
    protected Boolean onHit(ItemImage item, FeedBack fb) {
    	if (FeedBack.hit == fb) {

	        if(item.is(Item.safebox_digit_one_click)) {
	        	// Example: with wheel 0 at 9, safebox_digit_i90 fades out, (9 + 1) % 10 wraps the
	        	// value to 0, and safebox_digit_i00 fades in.
	        	find("safebox_digit_i" + digits[0] + "0").fadeOut();
				digits[0] = (digits[0] + 1) % 10;
				find("safebox_digit_i" + digits[0] + "0").fadeIn();
	        } 
	        if(item.is(Item.safebox_digit_two_click)) {
	        	find("safebox_digit_i" + digits[1] + "1").fadeOut();
				digits[1] = (digits[1] + 1) % 10;
				find("safebox_digit_i" + digits[1] + "1").fadeIn();
	        } 
	        if(item.is(Item.safebox_digit_three_click)) {
	        	find("safebox_digit_i" + digits[2] + "2").fadeOut();
				digits[2] = (digits[2] + 1) % 10;
				find("safebox_digit_i" + digits[2] + "2").fadeIn();
	        } 
	        if(item.is(Item.safebox_digit_four_click)) {
	        	find("safebox_digit_i" + digits[3] + "3").fadeOut();
				digits[3] = (digits[3] + 1) % 10;
				find("safebox_digit_i" + digits[3] + "3").fadeIn();
	        }

			// Checked after every hit, so it fires on the click that completes the code.
			if(
				digits[0] == 6
				&& digits[1] == 6
				&& digits[2] == 8
				&& digits[3] == 4
			) {
				onSound(Sfx.door_cabinet_open);
				find(Item.living_safe_opened).fadeIn();
				goBack();
				NotebookStage.setNoteDone(NotebookStage.Note.check_calendar);
				NotebookStage.setNoteDone(NotebookStage.Note.open_safe);

				// The achievement is only saved when calendar_watched is not recorded as done in
				// Progress.
				if (!Progress.isDone(AchievementManager.Actions.calendar_watched) ){
					ScreenManager.getPlatformUtils().saveAchievement(AchievementManager.Achievement.SEER);		
				}

				msgHit = 1; // the message outlasts the stage change of goBack
				return onMsg("voila");
			}

			// Only reached when the code is not complete.
			onSound(Sfx.tool_adjust);
    	}

        return super.onHit(item, fb);
    }


    @Override
    public void onShow(String prevStageKey) {
		NotebookStage.setNoteDone(NotebookStage.Note.locate_safe);
		// the wheels as their saved images show them (after a new start of the app)
		for (int w = 0; w < 4; w++) for (int i = 0; i <= 9; i++) if (find("safebox_digit_i" + i + w).isShow()) digits[w] = i;
        if(SfxActor.isAmbienceOn()) sfxIdle(Sfx.loop_amb_general_i5);
        super.onShow(prevStageKey);
    }

    @Override
    public void onHide() {
        HUDStage.getInstance().sfx.fadeOut(1);
        super.onHide();
    }

    @Override
    protected Boolean isHideInvOnShow() {
    	return true;
    }

    @Override
    protected void onHitOut(InputEvent event, float x, float y) {
    	// A click outside the dial leaves the stage through goBack before the base handling.
    	goBack();
        super.onHitOut(event, x, y);
    }
}
