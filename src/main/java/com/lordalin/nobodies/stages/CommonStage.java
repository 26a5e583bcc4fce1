/*
 * Loads the fonts, graphics and sounds shared by the notebook, city and prison scenes, registers
 * those stages with StageManager, and runs the briefcase inventory and the three sound modes they
 * share. loadAssets passes AssetsHandler the path hashes of this stage's graphics and of the other
 * stages' graphics before loading anything, so the asset cache is settled first. addInvItems
 * builds the HUD panel and its named tip labels, which refreshTipsLabels later looks up by name,
 * so it must run first. soundFX, soundON and soundOFF swap the notebook's sound icons and set the
 * static SoundActor.off and StreamActor.off flags that together pick the audio mode.
 */
package com.lordalin.nobodies.stages;

import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.utils.Align;
import com.lordalin.nobodies.model.SoundActor;
import com.lordalin.nobodies.model.StreamActor;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.utils.AssetsHandler;
import com.lordalin.nobodies.utils.Log;
import com.lordalin.nobodies.utils.StageManager;
import com.lordalin.nobodies.utils.Tools;

public class CommonStage extends ScenarioStage {
    
    public static void loadAssets() {
        loadFnt(Fnt.values());
        final String path = "common/";
        // The hash of this stage's own graphics goes first, followed by those of CityStage,
        // PrisonStage and OfficeStage, all under the same "common/" prefix.
        AssetsHandler.unloadGfxDiffHash(AssetsHandler.gfxPathHash(path, Gfx.values()),
                                        AssetsHandler.gfxPathHash(path, CityStage.Gfx.values()),
                                        AssetsHandler.gfxPathHash(path, PrisonStage.Gfx.values()),
                                        AssetsHandler.gfxPathHash(path, OfficeStage.Gfx.values()));
        for (Enum gfx : Gfx.values()) AssetsHandler.loadGfx(path + gfx.toString());
        // Office graphics are loaded from the "common/" folder too, next to this stage's own list.
        for (Enum gfx : OfficeStage.Gfx.values()) AssetsHandler.loadGfx(path + gfx.toString());
        // Sound names are loaded with no folder prefix, unlike the graphics above.
        AssetsHandler.unloadSfxDiff(OfficeStage.Sfx.values(), Sfx.values());
        for (Enum sfx : Sfx.values()) AssetsHandler.loadSfx(sfx.toString());
    }

    public static void setStages() {
        StageManager sm      = StageManager.getInstance();
        NotebookStage ns     = new NotebookStage();
        // The notebook stage has soundSet() called on it before it is registered, and it is
        // registered before the city and prison stages.
        ns.soundSet();
        sm.setGameStage(ns);
        sm.setGameStage(new CityStage());
        sm.setGameStage(new PrisonStage());
    }

    @Override
    protected void invShow() {
        Log.i("CommonStage.invShow()");
        // The selected item is cleared before the case opens.
        currentItemNull();
        onSound(Sfx.briefcase_open);
        invCase().fadeIn();
        invItems().setVisible(true);
        HUDStage.getInstance().hideText();
    }
    
    @Override
    protected void invHide() {
        ItemImage inv = invCase();
        // Without this check, calling invHide when the case is missing or already closed would
        // replay the close sound and the fade-out.
        if (inv != null && inv.isShow()) {
            onSound(Sfx.briefcase_close);
            inv.fadeOut();
            invItems().setVisible(false);
        }
        
    }
    
    protected void addInvItems() {
        HUDStage hs = HUDStage.getInstance();
        Group panel = new Group();
        // The panel is attached to the group returned by clearMiddle(), and its name lets it be
        // found later.
        hs.clearMiddle().addActor(panel);
        panel.setName(HUD.panel.toString());
        Group grp   = invItemsBase();
        // The items start hidden; invShow makes invItems visible when the case opens.
        grp.setVisible(false);
        panel.addActor(grp);
        centerX(grp);
        // Add Menu buttons 
        Group menu = new Group();
        menu.setName(HUD.menu.toString());
        menu.addActor(hudInventory());
        panel.addActor(menu);
        // Notebook
        ItemImage ntb = itemCbkHit(HUD.inv_notebook, FeedBack.inv);
        ntb.show();
        grp.addActor(ntb);
        // On squared screens the items are shrunk to 90% around their center, so they stay
        // centered instead of shrinking toward the lower-left origin.
        if (Tools.isSquared()) {
            grp.setOrigin(Align.center);
            grp.setScale(0.9f);
        }
        // TIPS
        BitmapFont font = AssetsHandler.findBitmapFont("avenir_80");
        // The BitmapFont data is the shared loaded font, so enabling markup affects every label
        // that uses avenir_80.
        font.getData().markupEnabled = true;
        Label.LabelStyle style  = new Label.LabelStyle(font, null);
        // inventory
        Label tipOne =  new Label(t("tip_inventory"), style);
        // refreshTipsLabels finds this label by this name.
        tipOne.setName("tip_one");
        tipOne.setFontScale(.7f);
        tipOne.setAlignment(Align.top, Align.left);
        tipOne.setWrap(true);
        tipOne.setTouchable(Touchable.disabled);
        // The bounds are in stage units, so this label covers x 700–1900 and y 700–950.
        tipOne.setBounds(700f, 700f, 1200f, 250f);
        grp.addActor(tipOne);
        // notebook
        Label tipTwo =  new Label(t("tip_notebook"), style);
        tipTwo.setName("tip_two");
        tipTwo.setFontScale(.7f);
        tipTwo.setAlignment(Align.top, Align.left);
        tipTwo.setWrap(true);
        tipTwo.setTouchable(Touchable.disabled);
        tipTwo.setBounds(300f, 375f, 1200f, 250f);
        grp.addActor(tipTwo);
        // police
        Label tipThree =  new Label(t("tip_police"), style);
        tipThree.setName("tip_three");
        tipThree.setFontScale(.7f);
        // This tip is aligned to the right, while the other two are aligned to the left.
        tipThree.setAlignment(Align.top, Align.right);
        tipThree.setWrap(true);
        tipThree.setTouchable(Touchable.disabled);
        tipThree.setBounds(700f, 55f, 1200f, 250f);
        grp.addActor(tipThree);
    }
    
    /**
     * This re-reads the three tip translations, for example after the language changes. It must
     * run after addInvItems has added the labels to the HUD, because findActor gives null when no
     * label has that name.
     */
    public void refreshTipsLabels() {
        HUDStage hs = HUDStage.getInstance();
        // inventory
        Label lblOne = hs.getRoot().findActor("tip_one");
        lblOne.setText(t("tip_inventory"));
        // notebook
        Label lblTwo = hs.getRoot().findActor("tip_two");
        lblTwo.setText(t("tip_notebook"));
        // police
        Label tipThree = hs.getRoot().findActor("tip_three");
        tipThree.setText(t("tip_police"));
    }
    
    @Override
    protected Boolean onHit(ItemImage item, FeedBack fb) {
        // The notebook button switches stages first, and the default hit handling still runs
        // afterward.
        if (item.is(HUD.inv_notebook)) changeToNotebook();
        return super.onHit(item, fb);
    }
    
    /**
     * FX mode: sound effects play and streamed audio is muted. The stereo lights are checked for
     * null because only some scenes contain them.
     */
    protected void soundFX() {
        onMsg("audio_fx");
        find(Item.notebook_sound_fx).fadeIn();
        find(Item.notebook_sound_on).fadeOut();
        find(Item.notebook_sound_off).fadeOut();
        if (find(Item.office_stereo_red) != null)  find(Item.office_stereo_red).fadeOut();
        HUDStage.getInstance().sfx.fadeOut(.5f);
        SoundActor.off = false;
        StreamActor.off = true;
    }
    
    protected void soundON() {
        onMsg("audio_on");
        find(Item.notebook_sound_on).fadeIn();
        find(Item.notebook_sound_off).fadeOut();
        // Only the red light is checked, and its presence is taken to mean the green one is there
        // too.
        if (find(Item.office_stereo_red) != null) {
            find(Item.office_stereo_red).fadeIn();
            find(Item.office_stereo_green).fadeIn();
        }
        HUDStage.getInstance().sfx.fadeOut(.5f);
        SoundActor.off = false;
        StreamActor.off = false;
    }
    
    /**
     * Both audio flags are set, so effects and streams are muted.
     */
    protected void soundOFF() {
        onMsg("audio_off");
        find(Item.notebook_sound_off).fadeIn();
        if (find(Item.office_stereo_green) != null)  find(Item.office_stereo_green).fadeOut();
        find(Item.notebook_sound_fx).fadeOut();
        HUDStage.getInstance().sfx.fadeOut(.5f);
        SoundActor.off = true;
        StreamActor.off = true;
    }

    // Constants
    public static enum Fnt {
        avenir_80,
        typewriter,
        atumn,
        djb_num, bebas,
        terminal
    }

    /**
     * Each name becomes a graphic path "common/<name>" in loadAssets.
     */
    public static enum Gfx {
        commons,
        notebook_background_1, notebook_background_2, notebook_elements,
        office_fax,
        city_blurred_background_1, city_blurred_background_2, city_elements,
        city_lights_background_1, city_lights_background_2,
        jail_background_1, jail_background_2, jail_elements
    }
    
    /**
     * Each name is passed to loadSfx as it is, with no path prefix.
     */
    public static enum Sfx {
        paper_flip_i2,
        paper_flip_i3,
        box_check_i3,
        breathing_i1,
        breathing_i2,
        jacket_move_i1,
        jacket_move_i2,
        music_voyeur,
        strike,
        glass_touch,
        glass_tap,
        dishware,
        metal_shelf_i2,
        box_check_i6,
        cell_lock,
        loop_amb_fluorescent,
        typewriter,
        knife_i1,
        sign,
        switch_on,
        switch_off,
        briefcase_open,
        briefcase_close,
        flight
    }
    
    /**
     * These names match the actor names used by find(). Entries ending in "_click" are hitboxes,
     * which GameStage.loadItemStatus skips.
     */
    public static enum Item {
        // Hitboxes
        mark,
        
        office_balance_click,
        office_bar_click,
        office_door_click,
        office_fax_click,
        office_fishes_click,
        office_frame_left_click,
        office_frames_right_click,
        office_safe_click,
        office_stereo_click,
        // Area Menu
        btn_gplay, btn_gplay_feed, btn_gachi, btn_gachi_feed,
        // Animated
        office_fishes_i1, office_fishes_i2,
        office_seaweed_i1, office_seaweed_i2,
        // Blurred
        office_notebook,
        office_stereo_green, office_stereo_red,
        // FAX
        office_fax_paper, office_fax_light, office_fax_letter,
        //Tales
        plot_s01e01, plot_s01e02,
        plot_s02e01, plot_s02e02,
        plot_s03e01, plot_s03e02,
        plot_s04e01, plot_s04e02,
        plot_s05e01, plot_s05e02,
        plot_s06e01, plot_s06e02,
        // Notebook cases
        city_airport,
        city_hotel,
        city_house,
        city_lab,
        city_office,
        city_hospital,
        // Notebook cases shutters and labels
        city_label_airport,
        city_label_hotel,
        city_label_house,
        city_label_lab,
        city_label_office,
        city_label_prison,
        // Logo
        city_nobodies,
        // Buttons
        notebook_sound_fx,
        notebook_sound_off,
        notebook_sound_on,
        // Tapes and shutters
        notebook_tape_big_left,
        notebook_strike_i1, notebook_strike_i2, notebook_strike_i3, 
        notebook_balance_line, notebook_letter, 
        notebook_tape_credits, notebook_tape_fb,  
        notebook_tape_mark, notebook_mark, notebook_strike_mark,
        notebook_tape_small_left_i1, notebook_tape_small_left_i2,
        notebook_medal_i1, notebook_medal_i2, notebook_medal_i3, 
        notebook_medal_i4, notebook_medal_i5, 
        // Notebook Hitboxes
        notebook_bird_click,
        notebook_eye_click,
        notebook_hand_click,
        notebook_head_click,
        notebook_logo_i1_click,
        notebook_logo_i2_click,
        notebook_map_click,
        notebook_money_i1_click,
        notebook_money_i2_click,
        notebook_notes_click,
        // Prison
        jail_clock_wise_hour, jail_clock_wise_minute,
        jail_clock_wise_second,
        jail_officer, jail_officer_hand_left,
        jail_officer_hand_right, jail_clock_click, jail_phone_click,
    }
}
