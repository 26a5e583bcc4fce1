/*
 * Runs the jail scene: a background with an idly animated officer and a wall clock tracking real
 * time, a ten-minute sentence kept in Progress, and a letter on the HUD offering release. The
 * sentence end time is written by onShow when the player arrives from another stage and set to 0
 * by onHide. Tapping the clock or empty space checks readyToFree, while the phone, Escape, E or
 * Back opens the letter through exitLetter. Its release paths (bail, rewarded video, in-app
 * purchase) share the static HUDStage.block flag, which is set when a path starts and cleared when
 * it ends.
 */
package com.lordalin.nobodies.stages;

import com.badlogic.gdx.Input;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.lordalin.nobodies.Progress;
import com.lordalin.nobodies.enums.InApp;
import com.lordalin.nobodies.interfaces.Callback;
import com.lordalin.nobodies.interfaces.IPlatformUtils;
import com.lordalin.nobodies.model.GetOne;
import com.lordalin.nobodies.model.InAppResponse;
import com.lordalin.nobodies.model.SfxActor;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.Configuration;
import com.lordalin.nobodies.utils.Log;
import com.lordalin.nobodies.utils.Pref;
import com.lordalin.nobodies.utils.ScreenManager;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class PrisonStage
        extends CommonStage
{
    /**
     * Deducted from the balance on every release path in exitLetter, and the threshold that
     * decides whether the bail option is offered.
     */
    static final int lawyerCost = 250;

    public static enum Gfx
    {
        jail_background_1,
        jail_background_2,
        jail_elements,
        jail_click
    }

    @Override
    protected void setItems()
    {
        final Group mainGroup = backgroundGroup("jail");
        addActor(mainGroup);

        ItemImage phone = itemCbkHit(Item.jail_phone_click);
        mainGroup.addActor(phone);

        final ItemImage officer = new ItemImage(Item.jail_officer);
        mainGroup.addActor(officer);

        final ItemImage officerHandLeft = new ItemImage(Item.jail_officer_hand_left);
        mainGroup.addActor(officerHandLeft);
        final ItemImage officerHandRight = new ItemImage(Item.jail_officer_hand_right);
        // The right hand starts hidden; the officer update fades it in and out for the paper-flip
        // gesture.
        mainGroup.addActor(officerHandRight.hide());

        mainGroup.addActor(clock());

        //-------------------------------

        Runnable officerUpdate = new Runnable()
        {
            @Override
            public void run()
            {
                // While the paper-flip sequence is still running, the whole update is skipped, so
                // the left hand does not toggle during it either.
                if (!officerHandRight.hasActions())
                {
                    float step = 0.5f;
                    // A single draw picks the outcome: below 0.05 a paper flip (5%), from 0.05 to
                    // 0.6 a left-hand toggle (55%), otherwise nothing. For example, 0.08 toggles
                    // the hand with the typewriter sound, since the sound needs a value below 0.1.
                    float rnd = MathUtils.random();
                    if (rnd < 0.05f)
                    {
                        onSound(Sfx.paper_flip_i2, Sfx.paper_flip_i3);
                        // Fade in, hold and fade out take 0.5 s each, so the hand is busy for 1.5
                        // s, or three update ticks.
                        officerHandRight.addAction(Actions.sequence(Actions.fadeIn(step), Actions.delay(step), Actions.fadeOut(step)));
                    }
                    else if (rnd < 0.6f)
                    {
                        if (rnd < 0.1f) onSound(Sfx.typewriter);
                        officerHandLeft.toggle();
                    }
                }
            }
        };

        // Repeats every 0.5 s until the root's actions are cleared, as onHide and the release
        // flows do.
        addAction(Actions.forever(Actions.sequence(
                Actions.run(officerUpdate),
                Actions.delay(0.5f))));
    }

    private Group clock()
    {
        final Group grp = new Group();

        ItemImage clock = itemCbkHit(Item.jail_clock_click);
        grp.addActor(clock);

        // Centre of the clock face. Each hand is placed there with its origin at its horizontal
        // middle and 5 screen pixels above its bottom edge, so rotation pivots around the centre.
        final float x = clock.getX() + clock.getWidth() / 2f;
        final float y = clock.getY() + clock.getHeight() / 2f;

        final ItemImage wiseHour = new ItemImage(Item.jail_clock_wise_hour);
        wiseHour.setPosition(x, y);
        wiseHour.setOrigin(wiseHour.getWidth() / 2f, Tools.getScreenPixels(5));
        grp.addActor(wiseHour);
        final ItemImage wiseMinute = new ItemImage(Item.jail_clock_wise_minute);
        wiseMinute.setPosition(x, y);
        wiseMinute.setOriginX(wiseMinute.getWidth() / 2f);
        wiseMinute.setOriginY(Tools.getScreenPixels(5));
        grp.addActor(wiseMinute);
        final ItemImage wiseSec = new ItemImage(Item.jail_clock_wise_second);
        wiseSec.setPosition(x, y);
        wiseSec.setOriginX(wiseSec.getWidth() / 2f);
        wiseSec.setOriginY(Tools.getScreenPixels(5));
        grp.addActor(wiseSec);

        Runnable wiseUpdate = new Runnable()
        {
            @Override
            public void run()
            {
                // Each field comes from a fresh Calendar. The milliseconds fraction makes the
                // second hand sweep smoothly, while the minute hand moves only on whole minutes.
                float ms = Calendar.getInstance().get(Calendar.MILLISECOND) / 1000f;
                float sec = Calendar.getInstance().get(Calendar.SECOND) + ms;
                float min = Calendar.getInstance().get(Calendar.MINUTE);
                float hour = Calendar.getInstance().get(Calendar.HOUR);

                // Scene2d rotates counterclockwise for positive degrees, so the angles are negated
                // to turn clockwise.
                wiseSec.setRotation(-360f * sec / 60f);
                wiseMinute.setRotation(-360f * min / 60f);
                // HOUR is 0 to 11, and the minute fraction moves the hour hand between marks. At
                // 3:30 it is -(0.5 + 3) / 12 * 360 = -105 degrees.
                wiseHour.setRotation(-(min / 60 + hour) / 12f * 360f);
            }
        };

        // Refreshed every 0.15 s; clearing the root's actions stops this together with the officer
        // loop.
        getRoot().addAction(Actions.forever(Actions.sequence(
                Actions.run(wiseUpdate),
                Actions.delay(0.15f))));

        return grp;
    }

    @Override
    public boolean keyDown(int keycode)
    {
        // Keys are ignored while blocked or after hitCancel. The method returns false in every
        // case, so the key is never reported as handled.
        if (!block && !hitCancel)
        {
            if (Input.Keys.ESCAPE == keycode || Input.Keys.E == keycode || Input.Keys.BACK == keycode)
            {
                HUDStage hud = HUDStage.getInstance();
                if (hud.letterShowing())
                    hud.hideLetter();
                else if (Tools.hasInternetConnection())
                    exitLetter();
                else onMsg("jail_internet");
            }

            else if (Input.Keys.F == keycode) spotlight();
        }

        return false;
    }

    /**
     * Builds three invisible tap zones and shows the letter with two of them when the balance is
     * below lawyerCost, or with only the bail zone otherwise.
     */
    public void exitLetter()
    {
        onSound(Sfx.paper_flip_i3);

        final HUDStage hud = HUDStage.getInstance();

        Actor buyCredits = new Actor();
        // The zones are 500 by 400 screen pixels and 50 pixels above the bottom. buyCredits and
        // paidForBail start at the horizontal centre, while watchRewarded ends there.
        buyCredits.setSize(Tools.getScreenPixels(500), Tools.getScreenPixels(400));
        buyCredits.setPosition(getWidth() / 2f, Tools.getScreenPixels(50));
        buyCredits.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                final IPlatformUtils pu = ScreenManager.getPlatformUtils();
                // Shows a failure message when billing is unsupported. A null platform utils
                // object does not stop the flow here; it is handled further down.
                if (pu != null && !pu.isBillingSupported())
                {
                    onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
                    onMsg("jail_iap_fail");
                    return;
                }

                // The static flag blocks repeat taps. It is cleared in the purchase callback or in
                // the catch block.
                if (!HUDStage.block)
                {
                    HUDStage.block = true;
                    onSound(Sfx.sign);
                    getRoot().clearActions();
                    hud.sfx.fadeOut(0f);

                    final String sku;
                    final int credit;
                    // The full version sells the credit SKU worth 5000, and otherwise the no-ads
                    // SKU worth 2500. These amounts match the ones written into the letter text.
                    if (Configuration.isFullVersion)
                    {
                        sku = Configuration.provider.iapCredit;
                        credit = 5000;
                    }
                    else
                    {
                        sku = Configuration.provider.iapNoAds;
                        credit = 2500;
                    }

                    try
                    {
                        final int i = credit;
                        Callback freedomCallback = new Callback()
                        {
                            @Override
                            public void onCallback(Object pCallbackValue)
                            {
                                InAppResponse r = (InAppResponse) pCallbackValue;

                                HUDStage.block = false;
                                hud.hideLetter(0f);
                                // Any status other than ERROR is handled as a successful purchase.
                                if (r.status == InApp.ERROR) onMsg("jail_iap_error");
                                else
                                {
                                    Tools.setPremium();

                                    int i1 = i;

                                    String s;
                                    if (sku.equals(Configuration.provider.iapCredit)) s = "balance_iap_extra";
                                    else s = "balance_iap";

                                    // The net change is the credit minus lawyerCost, for example
                                    // 5000 - 250 = 4750 in the full version.
                                    NotebookStage.balanceAdd(PrisonStage.class, i1, s);
                                    NotebookStage.balanceAdd(PrisonStage.class, -lawyerCost, "balance_legal", "balance_legal_lawyer");

                                    stageTransition(CityStage.class.getSimpleName(), new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            onMsg(t(sku.equals(Configuration.provider.iapCredit) ? "jail_iap_success_extra" : "jail_iap_success", i, lawyerCost));
                                        }
                                    });
                                }
                            }
                        };

                        // With no platform utils, the callback runs at once with a PURCHASE
                        // response for the SKU.
                        if (pu == null) freedomCallback.onCallback(new InAppResponse(InApp.PURCHASE, sku));
                        else
                        {
                            // The callback is registered before the request so the response has a
                            // receiver.
                            pu.setInAppCallback(freedomCallback);

                            if (Tools.isIOS()) pu.requestPurchase(sku);
                            else pu.consumeAndRequestPurchase(sku);
                        }
                    }
                    catch (Exception e)
                    {
                        // Clearing the flag after a failure lets the zones be tapped again.
                        HUDStage.block = false;
                        e.printStackTrace();
                    }
                }
            }
        });

        Actor watchRewarded = new Actor();
        watchRewarded.setSize(Tools.getScreenPixels(500), Tools.getScreenPixels(400));
        watchRewarded.setPosition(getWidth() / 2f - watchRewarded.getWidth(), Tools.getScreenPixels(50));

        // Shared completion for a watched video and for an interstitial shown as its fallback. It
        // credits 350 and deducts lawyerCost, a net of 100, then switches directly to CityStage.
        final Runnable goCity = new Runnable()
        {
            @Override
            public void run()
            {
                HUDStage.block = false;
                hud.hideLetter(0f);
                hud.reset();
                NotebookStage.balanceAdd(PrisonStage.class, 350, "balance_advideo");
                NotebookStage.balanceAdd(PrisonStage.class, -lawyerCost, "balance_legal", "balance_legal_lawyer");
                StageManager.getInstance().changeToStage(CityStage.class);
                blackFadeOut();
                onMsg(t("jail_rva_success", 350, lawyerCost));
            }
        };

        // Fallback when no rewarded video is available
        final Runnable backFill = new Runnable()
        {
            @Override
            public void run()
            {
                // The interstitial ends in goCity too, so the reward does not depend on which ad
                // ran.
                ScreenManager.getHandler().showInterstitial(goCity);
            }
        };

        watchRewarded.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (!HUDStage.block)
                {
                    HUDStage.block = true;
                    onSound(Sfx.sign);
                    getRoot().clearActions();
                    hud.sfx.fadeOut(0f);

                    // The ad request waits until the black fade-in has finished.
                    blackFadeIn(Actions.run(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ScreenManager.getHandler().showRewardedVideo(goCity, backFill);
                        }
                    }));
                }
            }
        });

        Actor paidForBail = new Actor();
        paidForBail.setSize(Tools.getScreenPixels(500), Tools.getScreenPixels(400));
        paidForBail.setPosition(getWidth() / 2f, Tools.getScreenPixels(50));
        paidForBail.addListener(new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
                if (!HUDStage.block)
                {
                    HUDStage.block = true;
                    onSound(Sfx.sign);
                    getRoot().clearActions();

                    blackFadeIn(Actions.run(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            HUDStage.block = false;
                            hud.hideLetter(0f);
                            // Bail only deducts; nothing is credited. This zone is shown only when
                            // the balance already covers lawyerCost.
                            NotebookStage.balanceAdd(PrisonStage.class, -lawyerCost, "balance_legal", "balance_legal_lawyer");
                            StageManager.getInstance().changeToStage(CityStage.class);
                            blackFadeOut();
                            msgHit = 1;
                            onMsg(t("jail_pay_for_bail", lawyerCost));
                        }
                    }));
                }
            }
        });

        // The figures passed to the letter (5000, 2500, 350, lawyerCost) match the amounts the
        // flows credit and deduct.
        String content = t("jail_letter", 10);
        // With a balance of 200, the cannot-pay text and the video and purchase zones are shown;
        // from 250 upward, the bail text and zone are shown.
        if (NotebookStage.balanceResult() < lawyerCost)
        {
            content += t("jail_letter_cant_pay", lawyerCost);

            if (Configuration.isFullVersion)
                content += t("jail_letter_iap_credits", 5000, 350);
            else content += t("jail_letter_iap_noads", 2500, 350);

            hud.showOverlayed(hud.tabled("jail_letter", content), watchRewarded, buyCredits);
        }
        else
        {
            content += t("jail_letter_pay_bail", lawyerCost);

            hud.showOverlayed(hud.tabled("jail_letter", content), paidForBail);
        }
    }

    /**
     * Starts two endless loops on the given sound actor: one varies its alpha with random pauses,
     * the other moves it between y 0.9 and 1.1 over 10 s each way. Separately, it restarts the two
     * jacket sounds through a zero-time fade out and in after delays from GetOne.serial.
     */
    protected void sfxIdle(Enum<?> sfxName)
    {
        SfxActor sa = getSfx(sfxName);
        sa.addAction(Actions.forever(Actions.sequence(
                Actions.alpha(GetOne.random(0.3f, 0.2f, 0.1f), GetOne.random(6f, 12f)),
                Actions.delay(GetOne.random(6f, 8f)))));

        sa.addAction(Actions.forever(Actions.sequence(
                Actions.moveTo(0, 0.9f, 10),
                Actions.delay(GetOne.random(6f, 8f)),
                Actions.moveTo(0, 1.1f, 10),
                Actions.delay(GetOne.random(6f, 8f)))));

        // These two loops target fixed sounds regardless of the sfxName argument.
        getSfx(Sfx.jacket_move_i1).addAction(
                Actions.forever(Actions.sequence(
                        Actions.delay(GetOne.serial(60f)),
                        Actions.fadeOut(0f),
                        Actions.fadeIn(0f)
                )));

        getSfx(Sfx.jacket_move_i2).addAction(
                Actions.forever(Actions.sequence(
                        Actions.delay(GetOne.serial(120f)),
                        Actions.fadeOut(0f),
                        Actions.fadeIn(0f)
                )));
    }

    @Override
    public void onShow(String prevStageKey)
    {
        onSound(Sfx.cell_lock);

        if (SfxActor.isAmbienceOn()) sfxIdle(Sfx.loop_amb_fluorescent);

        // Only an arrival from another stage starts a new sentence, so each such arrival resets
        // the ten-minute timer.
        if (prevStageKey != null)
        {
            onMsg("police_suspect");
            setPayTime();
        }

        super.onShow(prevStageKey);
    }

    //For 10min
    protected static void setPayTime()
    {
        Class key = PrisonStage.class;
        Calendar cal = Calendar.getInstance();

        // 10 * 60 * 1000 = 600000 ms from now. The flush persists the end time so it survives a
        // restart.
        long payTime = cal.getTimeInMillis() + (10 * 60 * 1000); //10min
        Progress.set(key, Progress.Type.end, payTime);
        Pref.flush();
    }

    protected static long getPayTime()
    {
        return Progress.getLong(PrisonStage.class, Progress.Type.end);
    }

    @Override
    public void onHide()
    {
        getRoot().clearActions();
        // Resetting the end time to 0 makes readyToFree true from then on; clearing actions stops
        // the clock and officer loops.
        Progress.set(PrisonStage.class, Progress.Type.end, 0L);
        HUDStage.getInstance().sfx.fadeOut(1f);
        super.onHide();
    }


    ////////////////////////////////////////////////////////////////////////////

    ///PAYMENT
    protected static String formatTime(long millis)
    {
        // "hh" is a 12-hour hour with no AM/PM marker, in the default time zone.
        SimpleDateFormat formatter = new SimpleDateFormat("hh:mm");
        return formatter.format(new Date(millis));
    }

    protected static long currentTime()
    {
        Calendar cal = Calendar.getInstance();
        return cal.getTimeInMillis();
    }

    public static boolean readyToFree()
    {
        Log.i(getPayTime(), currentTime());

        // True once the stored end time is at or before now, including after onHide has stored 0.
        return getPayTime() - currentTime() <= 0;
    }

    @Override
    protected Boolean onHit(ItemImage item, ScenarioStage.FeedBack fb)
    {
        if (item.is(Item.jail_clock_click))
        {
            if (!readyToFree())
            {
                onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);
                long currentTime = currentTime();
                long payTime = getPayTime();
                // Integer division truncates, so 599 s left gives 9 minutes, and anything under a
                // minute shows 0.
                long diffSec = (payTime - currentTime) / 1000;

                long diffMinutes = diffSec / 60;
                // Returns onMsg's result and skips super.onHit.
                return onMsg(t("jail_time", formatTime(currentTime), diffMinutes));
            }

            // Once free, the transition starts and control still falls through to super.onHit.
            onSound(Sfx.cell_lock);
            stageTransition(CityStage.class);
        }
        else if (item.is(Item.jail_phone_click))
        {
            if (Tools.hasInternetConnection()) exitLetter();
            else onMsg("jail_internet");
            // The phone returns false without calling super.onHit.
            return false;
        }
        return super.onHit(item, fb);
    }

    @Override
    protected Boolean isHideInvOnShow()
    {
        return true;
    }

    /**
     * A tap outside any item frees the player when time is up; otherwise it shows the release time
     * with the phone, ad and purchase hints. super.onHitOut runs in both cases.
     */
    @Override
    protected void onHitOut(InputEvent event, float x, float y)
    {
        onSound(Sfx.jacket_move_i1, Sfx.jacket_move_i2);

        if (readyToFree())
        {
            onSound(Sfx.cell_lock);
            stageTransition(CityStage.class);
        }
        else onMsg(t("jail_condition", formatTime(getPayTime())), "jail_phone", "jail_free_ad", "jail_free_iap");

        super.onHitOut(event, x, y);
    }
}
