/*
 * Runs the timer dial. The disk and the on and off markers turn together, one full turn every 60
 * s, and each tap on the disk moves only the on marker by the next step of pos. A poll every 0.05
 * s compares the two marker angles to switch the light. The step count also drives the shared
 * timerBroken flag that EngineRoomStage reads, and onShow sets the dial to the broken step when
 * the flag was set before any tap.
 */
package com.lordalin.nobodies.stages.lab;

import static com.badlogic.gdx.scenes.scene2d.actions.Actions.*;

import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.lordalin.nobodies.stages.HUDStage;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.Angle;

import java.util.Arrays;
import java.util.List;

public class TimerStage extends LabStage {

    /**
     * The rotation applied to the on marker on each tap. The 20 steps sum to 0, so every 20 taps
     * it returns to where it began: five taps give -150, the tenth is back at 0, the fifteenth
     * reaches +150 and the twentieth 0 again.
     */
    public static final List<Integer> pos = Arrays.asList(-30, -30, -30, -30, -30, 30, 30, 30, 30, 30, 30, 30, 30, 30, 30, -30, -30, -30, -30, -30);

    /**
     * Count of disk taps. Only taps % 20 is used to read the step.
     */
    public int taps = 0;

    /**
     * Written by the polling loop: each flag is true when its marker's normalized angle lies
     * within 12 degrees of 0.
     */
    boolean markOn, markOff;
    int rotOn, rotOff;

    @Override
    protected void setItems() {
        // groups
        Group main = backgroundGroup("timer");
        addActor(main);

        // other
        final ItemImage disk = itemCbkHit(Item.timer_disk);
        disk.setOrigin(disk.getWidth() / 2, disk.getHeight() / 2);
        main.addActor(disk.show());

        final ItemImage on = new ItemImage(Item.timer_on);
        // The origin is set relative to the disk's height, so the marker turns about a point below
        // its own image; a 100-high marker on a 200-high disk pivots at y = 80 - 100 = -20.
        on.setOrigin(on.getWidth() / 2, (on.getHeight() / 1.25f) - disk.getHeight() / 2);
        main.addActor(on.show());

        final ItemImage off = new ItemImage(Item.timer_off);
        off.setOrigin(off.getWidth() / 2, (off.getHeight() / 1.25f) - disk.getHeight() / 2);
        main.addActor(off.show());

        final ItemImage light = itemCbkHit(Item.timer_light);
        main.addActor(light);
        main.addActor(new ItemImage(Item.timer_pointer));
        main.addActor(new ItemImage(Item.timer_disk_shadow));
        main.addActor(itemCbkHit(Item.timer_info_click));

        // The off marker starts half a turn from the on marker, and since all three spin at the
        // same rate, only disk taps change the gap.
        off.setRotation(180);

        disk.addAction(forever(rotateBy(360, 60)));
        on.addAction(forever(rotateBy(360, 60)));
        off.addAction(forever(rotateBy(360, 60)));

        addAction(forever(sequence(delay(0.05f), run(new Runnable() {
            @Override
            public void run() {
                rotOn = (int) on.getRotation();
                rotOn = Angle.normalize(rotOn);
                rotOff = (int) off.getRotation();
                rotOff = Angle.normalize(rotOff);
                int m = 12;
                // With m = 12, an angle of 350 or 5 sets the flag and 20 does not.
                markOn = (rotOn > 360 - m || rotOn < m);
                markOff = (rotOff > 360 - m || rotOff < m);

                // This is skipped while the light is fading, so each fade runs to its end;
                // otherwise the light is on whenever the off marker's angle exceeds the on
                // marker's.
                if (!light.hasActions()) {
                    if (rotOff > rotOn) {
                        light.fadeIn();
                    } else {
                        light.fadeOut();
                    }
                }
            }
        }))));

    }

    @Override
    public void onShow(String prevStageKey) {
        // If the broken flag was set before the dial was ever tapped, the dial jumps to the state
        // five taps would give: taps = 5 and the on marker at -150, the sum of the first five pos
        // steps.
        if (taps == 0 && timerBroken()) {
            taps = 5;
            find(Item.timer_on).setRotation(-150);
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
        goBack();
    }

    @Override
    protected Boolean isHideInvOnShow() {
        return true;
    }

    @Override
    protected Boolean onHit(ItemImage item, FeedBack fb) {
        if (item.is(Item.timer_disk)) {
            final ItemImage on = find(Item.timer_on);
            // The step index uses the value before the increment, so the first tap uses k = 0. The
            // fifth tap, k = 4, is the only step that sets the broken flag, and every other tap
            // clears it.
            final int k = (taps++) % pos.size();
            onSound(Sfx.cog_spin_i1);
            on.addAction(rotateBy(pos.get(k), 0.25f));
            if (k == 4) timerBroken(true);
            else timerBroken(false);
        }

        // taps is already incremented, so the fifth tap, and any hit while parked at step 5, gives
        // the feeding message before the other checks.
        return (taps % pos.size()) == 5 ? onMsg("aquarium_feeding_low") :
                item.is(Item.timer_info_click) ? onMsg("system_responds_timer") :
                        item.is(Item.timer_light) ? onMsg("light_power_active") : super.onHit(item, fb);
    }
}
