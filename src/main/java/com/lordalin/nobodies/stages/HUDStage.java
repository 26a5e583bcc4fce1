/*
 * A singleton overlay stage that stacks a subtitle band, two dimming overlayers, a "middle" group,
 * a loading screen and a "front" group holding a fax letter, all built in the constructor and
 * later looked up by actor name. touchDown records where the last touch landed, and showTimedText
 * reads that to place subtitles. The letter and any overlayed actors share the front group. Clicks
 * on front or on an enabled overlayer go to onHitOut, which hides a fully shown letter. hideLetter
 * rebuilds a fresh letter once the fade ends. showLoading polls the asset manager every frame
 * until loading finishes.
 */
package com.lordalin.nobodies.stages;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.BitmapFont;
import com.badlogic.gdx.graphics.g2d.GlyphLayout;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.InputEvent;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Cell;
import com.badlogic.gdx.scenes.scene2d.ui.Label;
import com.badlogic.gdx.scenes.scene2d.ui.Table;
import com.badlogic.gdx.scenes.scene2d.utils.ClickListener;
import com.badlogic.gdx.utils.Align;
import com.lordalin.nobodies.interfaces.Callback;
import com.lordalin.nobodies.model.SoundActor;
import com.lordalin.nobodies.model.SoundGroup;
import com.lordalin.nobodies.ui.ItemImage;
import com.lordalin.nobodies.ui.OverlayerActor;
import com.lordalin.nobodies.utils.AssetsHandler;
import com.lordalin.nobodies.utils.LanguagesManager;
import com.lordalin.nobodies.utils.Log;
import com.lordalin.nobodies.utils.Tools;

public class HUDStage extends GameStage
{
	/**
	 * Created lazily by getInstance, since the constructor is private.
	 */
	public static HUDStage instance;
	/**
	 * While true, onHitOut ignores clicks, so the letter stays open.
	 */
	public static boolean block = false;
	/**
	 * Last touch-down position as a fraction of stage width and height (stage y grows upward),
	 * written by touchDown and read by showTimedText.
	 */
	public float touchX;
	public float touchY;
	
	public SoundGroup sfx;
	
	/**
	 * Scaled subtitle band height and inset, set by addSubs; the margin is also the padding added
	 * around the subtitle backdrop.
	 */
	public float subsHeightScreen;
	public float subsMarginScreen;
	
	/**
	 * Set by every showLetter call, possibly to null, and invoked with null by hideLetter.
	 */
	protected Callback letterOnHide = null;
	
	/**
	 * The order of addition sets the initial z-order, from subtitles at the bottom up to front on
	 * top; later toFront calls change it.
	 */
	private HUDStage()
	{
		addSubs(65, 200);
		
		sfx = SoundGroup.getInstance();
		getRoot().addActor(sfx);
		
		final String over = "overlayer";
		final String overFront = "overlayer_front";
		addOverlayer(over);

		Group middle = new Group();
		middle.setName("middle");
		addActor(middle);
		
		addOverlayer(overFront);
		
		addLoadingLayer();
		
		Group front = new Group();
		ClickListener onClick = new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
            	onHitOut(event, x, y);
            }
        };
		front.addListener(onClick);
		// Front starts invisible and untouchable until showLetter enables it.
		front.setTouchable(Touchable.disabled);
		front.setName("front");
		front.setColor(HIDE);
		getRoot().addActor(front);
		
		addLetter();
	}
	
	public static HUDStage getInstance()
	{
		if (instance == null)
		{
			instance = new HUDStage();
		}
		return instance;
	}
	
	public void reset()
	{
		hideText();
		// Fades sound out immediately, then drops pending root actions and empties the middle
		// group.
		sfx.fadeOut(0, true);
		getRoot().clearActions();
		clearMiddle();
	}
	
	protected float getWideShift()
	{
		// On squared screens the loading layer moves 140 scaled pixels left. The logo's x in
		// addLoadingLayer subtracts the same shift, so the logo stays centred on the stage.
		return Tools.isSquared() ? Tools.getScreenPixels(-140) : 0; 
	}
	
	protected void addLoadingLayer()
	{
		Log.i("addLoadingLayer()");
		Group loadingBase = new Group();
		loadingBase.setName("loading");
		loadingBase.setColor(HIDE);
		loadingBase.setTouchable(Touchable.disabled);
		// A ClickListener's touchDown handles the event, so touches landing on the layer while it
		// is touchable stop there.
		loadingBase.addListener(new ClickListener());
		loadingBase.setSize(Tools.getLayoutWidth(), getHeight());
		
		loadingBase.setX(getWidth()/2 - loadingBase.getWidth()/2 + getWideShift());
		
		ItemImage bkgOne = new ItemImage("city_blurred_bkg-1");
		ItemImage bkgTwo = new ItemImage("city_blurred_bkg-2");
		// The second background is laid right after the first to form one wide strip.
		bkgTwo.setPosition(bkgOne.getRight(), 0);
		loadingBase.addActor(bkgOne);
		loadingBase.addActor(bkgTwo);
		Group grp = new Group();
		grp.setName("logo");
		loadingBase.addActor(grp);
		ItemImage logo = new ItemImage(CommonStage.Item.city_nobodies);
		logo.setX(loadingBase.getWidth()/2 - logo.getWidth()/2 - getWideShift());
		logo.setY(getHeight()/2 - logo.getHeight()/2);
		grp.addActor(logo);
		
		BitmapFont font = AssetsHandler.findBitmapFont("typewriter");
		Label.LabelStyle style = new Label.LabelStyle(font, Color.valueOf("050a1cff"));
		Label text = new Label(ScenarioStage.t("true_story"), style);
		text.setName("true_story");
		text.setWidth(logo.getWidth());
		// The caption sits 10 scaled pixels under the logo, matching its width.
		text.setPosition(logo.getX(), logo.getY()-text.getHeight()-Tools.getScreenPixels(10));
		text.setAlignment(Align.center);
		grp.addActor(text);
		
		Color whiteTranslucent = new Color(1, 1, 1, 0.5f);
		OverlayerActor loadingBar = new OverlayerActor(0, 0, getWidth(), Tools.getScreenPixels(7), whiteTranslucent);
		loadingBar.setName("loading_bar");
		// The bar starts empty; showLoading stretches it with scaleX from 0 to 1 as assets load.
		loadingBar.setScaleX(0);
		
		loadingBase.addActor(loadingBar);
		
		getRoot().addActor(loadingBase);
	}
	
	/**
	 * Re-reads the caption translation, for use after a language change.
	 */
	public void refreshLang()
	{
		Label trueStory = getRoot().findActor("true_story");
		trueStory.setText(ScenarioStage.t("true_story"));
	}

	/**
	 * Actions.addAction starts the logo's 2 s fade-in at once, in parallel with the 3 s delay. So
	 * the logo is fully shown at 2 s, the layer fades out between 3 s and 4 s, and onFinish runs
	 * then.
	 */
	protected void showPresentation(Runnable onFinish)
	{
		Group loadingLayer = getRoot().findActor("loading");
		Actor logo = loadingLayer.findActor("logo");
		logo.setColor(HUDStage.HIDE);
		
		loadingLayer.addAction(Actions.sequence(
				Actions.fadeIn(0), 
				Actions.addAction(Actions.fadeIn(2), logo),
				Actions.delay(3),
				Actions.fadeOut(1),
				Actions.run(onFinish)));
	}
	
	/**
	 * Clearing actions also stops the polling loop started by showLoading. Touch is disabled only
	 * after the fade, so the layer keeps blocking input while it fades.
	 */
	public void hideLoading(float sec)
	{
		Group loadingLayer = getRoot().findActor("loading");
		OverlayerActor loadingBar = loadingLayer.findActor("loading_bar");
		Actor logo = loadingLayer.findActor("logo");
		logo.setColor(HUDStage.SHOW);
		loadingBar.setScaleX(0);
		loadingLayer.clearActions();
		loadingLayer.addAction(Actions.sequence(Actions.fadeOut(sec), Actions.touchable(Touchable.disabled)));
	}
	
	public void showLoading(final Runnable onLoad)
	{
		showLoading(onLoad, Actions.fadeIn(0.5f));
	}
	
	/**
	 * True from showLoading until the asset manager reports completion.
	 */
	public boolean loading = false;
	/**
	 * The entry action (by default a 0.5 s fade-in) runs first; only then does polling start. When
	 * update() returns true, the loop is cleared before onLoad runs. The layer is left shown and
	 * touchable, so hideLoading is what dismisses it.
	 */
	public void showLoading(final Runnable onLoad, Action action)
	{
		loading = true;
		final Group loadingLayer = getRoot().findActor("loading");
		loadingLayer.toFront();
		final OverlayerActor loadingBar = loadingLayer.findActor("loading_bar");

		loadingLayer.setTouchable(Touchable.enabled);
		
		Runnable progressUpdate = new Runnable()
		{
			@Override
			public void run()
			{
				if (AssetsHandler.assetManager.update())
				{
					loadingLayer.clearActions();
					if (onLoad != null)
					{
						onLoad.run();
					}
					loading = false;
				}
				else
				{
					float progress = AssetsHandler.assetManager.getProgress();
					// For example, a progress of 0.4 stretches the bar to 40% of the stage width.
					loadingBar.setScaleX(progress);
				}
				
			}
		};
		
		loadingLayer.addAction(Actions.sequence(
				action, 
				Actions.forever(Actions.run(progressUpdate)
			)));
	}
	
	protected final void onHitOut(InputEvent event, float x, float y)
	{
		Log.i("HUDStage.onHitOut");
		// letterShow needs alpha exactly 1, so clicks during the letter's fade-in or fade-out are
		// ignored.
		if (block == false && letterShow())
		{
			hideLetter();
		}
	}
	
	protected void addOverlayer(String name)
	{
		// A full-stage, fully transparent rectangle that stays untouchable until overlayer(name)
		// looks it up.
		OverlayerActor overlayer = new OverlayerActor(0, 0, getWidth(), getHeight(), new Color(0,0,0,0));
		ClickListener onClick = new ClickListener()
        {
            @Override
            public void clicked(InputEvent event, float x, float y)
            {
            	onHitOut(event, x, y);
            }
        };
		overlayer.addListener(onClick);
		overlayer.setTouchable(Touchable.disabled);

		overlayer.setName(name);
		getRoot().addActor(overlayer);
	}
	
	protected void addLetter()
	{
		Group faxLetter = new Group();
		
		ItemImage paper = new ItemImage(CommonStage.Item.office_fax_letter);
		faxLetter.addActor(paper);
		
		// The group takes the paper's size, so the label at 75% of it and the medals are laid out
		// relative to the paper.
		faxLetter.setSize(paper.getWidth(), paper.getHeight());
		faxLetter.setX(getWidth()/2 - faxLetter.getWidth()/2);
		
		BitmapFont font = AssetsHandler.findBitmapFont("typewriter");

		Label.LabelStyle style = new Label.LabelStyle(font, Color.BLACK);
    	Label text = new Label("", style);
    	text.setSize(paper.getWidth()*0.75f, paper.getHeight()*0.75f);
    	text.setAlignment(Align.topLeft);
    	text.setX(faxLetter.getWidth()/2 - text.getWidth()/2);
    	text.setY(faxLetter.getHeight()/2 - text.getHeight()/2);
    	text.setWrap(true);
    	text.setName("letter");
		faxLetter.addActor(text);

		// One anchor 160 scaled pixels from the paper's right edge and 120 from its top. Each
		// medal is centred on its x and hangs below its y, so all five overlap and start hidden.
		float x = paper.getWidth()-Tools.getScreenPixels(160);	    	
		float y = paper.getHeight()-Tools.getScreenPixels(120);
    	
    	ItemImage medalOne = new ItemImage(CommonStage.Item.notebook_medal_i1);
    	medalOne.setName("letter_medal_i1");
    	medalOne.setPosition(x - medalOne.getWidth()/2, y - medalOne.getHeight());
    	faxLetter.addActor(medalOne.hide());
    	
    	ItemImage medalTwo = new ItemImage(CommonStage.Item.notebook_medal_i2);
    	medalTwo.setName("letter_medal_i2");
    	medalTwo.setPosition(x - medalTwo.getWidth()/2, y - medalTwo.getHeight());
    	faxLetter.addActor(medalTwo.hide());
    	
    	ItemImage medalThree = new ItemImage(CommonStage.Item.notebook_medal_i3);
    	medalThree.setName("letter_medal_i3");
    	medalThree.setPosition(x - medalThree.getWidth()/2, y - medalThree.getHeight());
    	faxLetter.addActor(medalThree.hide());

    	ItemImage medalFour = new ItemImage(CommonStage.Item.notebook_medal_i4);
    	medalFour.setName("letter_medal_i4");
    	medalFour.setPosition(x - medalFour.getWidth()/2, y - medalFour.getHeight());
    	faxLetter.addActor(medalFour.hide());

    	ItemImage medalFive = new ItemImage(CommonStage.Item.notebook_medal_i5);
    	medalFive.setName("letter_medal_i5");
    	medalFive.setPosition(x - medalFive.getWidth()/2, y - medalFive.getHeight());
    	faxLetter.addActor(medalFive.hide());
    	
    	// front() also raises the group to the top of the root.
    	Group front = front();
    	front.addActor(faxLetter);
	}

	public void showOverlayed(Actor... act)
	{
		// With empty input, showLetter skips the dimming but enables front and blanks the letter
		// text. The overlayer is then dimmed here and made clickable by overlayer(). The added
		// actors stay in front until hideLetter clears its children.
		showLetter("");
		OverlayerActor overlayer = HUDStage.getInstance().overlayer();
		overlayer.clearActions();
        overlayer.addAction(Actions.alpha(0.5f, 0.5f));
        
        Group front = front();
		front.clearActions();
		for (int i=0;i<act.length;i++)
		{
			front.addActor(act[i]);
		}
		front.addAction(Actions.fadeIn(0.5f));		
	}
	
	public Actor tabled(String key)
	{
		return tabled(key, null);
	}
	
	/**
	 * Each line of the text becomes a table row and each "|" starts a new cell. For example,
	 * "Name|>42" gives two 400-pixel cells, left and right aligned, while ">Title<" gives one
	 * centred, wrapped 960-pixel cell spanning two columns. Markup is switched on for the font.
	 * Cells starting with "[#" keep their markup colour; all others are drawn black.
	 */
	public Actor tabled(String key, String longText)
	{
		BitmapFont font = AssetsHandler.findBitmapFont("typewriter");
		font.getData().markupEnabled = true;
		Label.LabelStyle typewriter = new Label.LabelStyle(font, null);
		
		Table table = new Table();
		// The table is anchored 40 scaled pixels below the stage centre.
		table.setPosition(getWidth()/2, getHeight()/2-Tools.getScreenPixels(40));
		
		float pad = 20;
			
		LanguagesManager.getInstance();
		
		String text;
		if (longText == null)
		{
			text = LanguagesManager.getInstance().getString(key);
		}
		else
		{
			text = longText;
		}
		
		// Rows are separated by line breaks, columns by '|'; ">" aligns right, ">...<" centers
		String[] lines = text.split("\\r?\\n");
		for (String line: lines)
		{
			int colCount = 0;
			String[] cols = line.split("\\|");
			for (String col: cols)
			{
				int align = Align.left;
				if (col.startsWith(">"))
				{
					if (col.endsWith("<"))
					{
						col = col.substring(1, col.length()-1);
						align = Align.center;
					}
					else
					{
						col = col.substring(1);
						align = Align.right;
					}
				}
				
				Label lbl = new Label(col, typewriter);
				lbl.setAlignment(align);
				if (col.startsWith("[#") == false)
				{
					lbl.setColor(Color.BLACK);
				}
				Cell<Label> cell = table.add(lbl);
				cell.pad(pad);
				if (cols.length == 1)
				{
					cell.colspan(2);
					cell.width(Tools.getScreenPixels(960));
					lbl.setWrap(true);
				}
				else
				{
					cell.width(Tools.getScreenPixels(400));
				}
				colCount++;
			}
			table.row();
		}
		
		// The table is named after the key even when longText supplies the content.
		table.setName(key);
		return table;
	}
	
	protected ItemImage frontFind(String itemName)
	{
		Group front = front();
		return front.findActor(itemName);
	}
	
	protected void hideLetter()
	{
		hideLetter(0.5f);
	}
	
	/**
	 * The callback fires at once, not after the fade. Clearing front's children and calling
	 * addLetter after the fade resets the text, the medals and any overlayed actors.
	 */
	protected void hideLetter(float duration)
	{
		ScenarioStage.getSfxLang(null);
		SoundActor.play(CommonStage.Sfx.paper_flip_i2);
		final Group front = front();
		front.setTouchable(Touchable.disabled);
		frontFind("letter_medal_i1").fadeOut();
		frontFind("letter_medal_i2").fadeOut();
		frontFind("letter_medal_i3").fadeOut();
		frontFind("letter_medal_i4").fadeOut();
		frontFind("letter_medal_i5").fadeOut();
		front.addAction(Actions.sequence(Actions.fadeOut(duration), Actions.run(new Runnable()
		{
			@Override
			public void run()
			{
				front.clearChildren();
				addLetter();
			}
		})));
		
		
		OverlayerActor overlayer = overlayer();
		overlayer.clearActions();
        overlayer.addAction(Actions.fadeOut(duration));
        // The dim layer stops catching clicks right away, while it is still fading.
        overlayer.setTouchable(Touchable.disabled);
        
        if (letterOnHide != null)
        {
        	letterOnHide.onCallback(null);
        }
	}
	
	/**
	 * True during any partial visibility, while letterShow requires full opacity.
	 */
	protected boolean letterShowing()
	{
		Group front = front();
		return front.getColor().a > 0;
	}
	
	protected boolean letterShow()
	{
		Group front = front();
		return front.getColor().a == 1;
	}
	
	protected void showLetter(String input)
	{
		showLetter(input, null);
	}

	/**
	 * Only non-empty input dims and raises the overlayer; front() then lifts the letter above it.
	 * Active subtitles are faded out first.
	 */
	protected void showLetter(String input, Callback onHide)
	{
		letterOnHide = onHide;
		if (input.length() > 0)
		{
			OverlayerActor overlayer = getInstance().overlayer();
        	overlayer.toFront();
			overlayer.clearActions();
	        overlayer.addAction(Actions.alpha(0.5f, 0.5f));
		}
        
        hideText();
        
        Group front = front();
        front.setTouchable(Touchable.enabled);
        front.clearActions();
        front.addAction(Actions.fadeIn(0.5f));
        ((Label) front.findActor("letter")).setText(input);
	}
	
	/**
	 * Returns the emptied group so callers can refill it.
	 */
	public Group clearMiddle()
	{
		Group r = getRoot().findActor("middle");
		r.clearChildren();
		return r;
	}
	
	/**
	 * Every lookup raises front to the top, so fetching it also reorders the stage.
	 */
	public Group front()
	{
		Group r = getRoot().findActor("front");
		r.toFront();
		return r;
	}
	
	public OverlayerActor overlayerToFront()
	{
		OverlayerActor r = overlayer("overlayer_front");
		r.toFront();
		return r;
	}
	
	public OverlayerActor overlayer()
	{
		return overlayer("overlayer");
	}
	
	/**
	 * Looking an overlayer up also makes it touchable, so its clicks reach onHitOut until
	 * hideLetter disables it again.
	 */
	private OverlayerActor overlayer(String name)
	{
		OverlayerActor overlayer = getRoot().findActor(name);
		overlayer.setTouchable(Touchable.enabled);
		return overlayer;
	}
	
	@Override
	public boolean touchDown (int screenX, int screenY, int pointer, int button)
	{
		// Converts to stage coordinates with y upward. For example, a touch at stage y 180 of 1080
		// gives 0.167, below 0.4, so subtitles move to the top of the screen.
		Vector2 xy = screenToStageCoordinates(new Vector2(screenX, screenY));
		
		touchX = xy.x/getWidth();
		touchY = xy.y/getHeight();
		return super.touchDown(screenX, screenY, pointer, button);
	}
	
	public void addSubs(int marg, int hei)
	{
		// The backdrop starts fully transparent; showTimedText fades it to 0.6 alpha.
		Color alphaColor = new Color(0,0,0,0);

		subsMarginScreen = Tools.getScreenPixels(marg);
		subsHeightScreen = Tools.getScreenPixels(hei);
		
		OverlayerActor backsub = new OverlayerActor(0, 0, getWidth(), subsHeightScreen, alphaColor);
		backsub.setName("backsub");
		addActor(backsub);
				
		BitmapFont font = AssetsHandler.findBitmapFont("avenir_80");
		font.getData().markupEnabled = true;
		Label.LabelStyle style = new Label.LabelStyle(font, null);
		Label subs = new Label("", style);
		subs.setName("sub");
		subs.setAlignment(Align.center, Align.center);
		subs.setWrap(true);
		subs.setTouchable(Touchable.disabled);
		subs.setBounds(subsMarginScreen, 0, getWidth()-subsMarginScreen, subsHeightScreen);
		addActor(subs);
	}
	
	public void showFixedText(String text)
	{
		// A time of -1 skips the automatic hide.
		showTimedText(text, -1);
	}
	
	public void showTimedText(String text)
	{
		// Allows one second per 9 characters, with a 2-second minimum. For example, 45 characters
		// stay 5 s and 9 characters stay 2 s.
		showTimedText(text, Math.max(text.length()/9f, 2f)); 
	}
	
	public void hideText()
	{
		Actor back = getRoot().findActor("backsub");
		back.clearActions();
		back.addAction(Actions.fadeOut(0.3f));
		Label subs = getRoot().findActor("sub");
		subs.clearActions();
		subs.addAction(Actions.fadeOut(0.3f));
	}
	
	public void showTimedText(String text, float time)
	{
		Label subs = getRoot().findActor("sub");
		Actor back = getRoot().findActor("backsub");
		
		back.toFront();
		subs.toFront();
		
		if (text.isEmpty())
		{
			// Empty text fades the band only when the label has no pending actions, so a running
			// show or timed hide is left alone.
			if (isShowTimerText() == false)
			{
				back.addAction(Actions.fadeOut(0.3f));
				subs.addAction(Actions.fadeOut(0.3f));
			}
			
		}
		else
		{
			// For example, on a non-squared screen an 80-character text gives subLen 71, which
			// exceeds 70, so the scale drops to 0.8. Because 71 is below 110 and there is no
			// newline, the side margins widen to 16% of the width. A 60-character text keeps the
			// 0.9 scale and 2% margins.
			final int subLen = text.length()-9;
			float margin = getWidth()*0.02f;
			
			final int diff = Tools.isSquared() ? 0 : 15;
			if (subLen > 55+diff)
			{
				subs.setFontScale(0.8f);
				
				if (subLen < 95+diff && text.contains("\n") == false)
				{
					margin = getWidth()*0.16f;
				}
			}
			else
			{
				subs.setFontScale(0.9f);
			}
			subs.setBounds(margin, 0, getWidth()-margin*2, subsHeightScreen);
			if (touchY < 0.4f)
			{
				subs.setY(getHeight()-subsHeightScreen);
			}
			else
			{
				subs.setY(0);
			}
			subs.setText(text);
			// Validation updates the glyph layout for the new text before the backdrop is sized
			// from it.
			subs.validate();
			GlyphLayout gl = subs.getGlyphLayout();
			// The backdrop hugs the laid-out text plus the margin, centred horizontally and
			// vertically on the band.
			back.setWidth(gl.width+subsMarginScreen);
			back.setX(getWidth()/2-back.getWidth()/2);
			back.setHeight(gl.height+subsMarginScreen);
			back.setY(subs.getY()+subsHeightScreen/2-back.getHeight()/2);
			if (isShowTimerText())
			{
				// Clearing drops the previous timed hide, so an old delay can't cut the new text
				// short.
				back.clearActions();
				subs.clearActions();
				subs.addAction(Actions.fadeOut(0.2f));
			}
			
			back.addAction(Actions.alpha(0.6f, 0.3f));
			subs.addAction(Actions.fadeIn(0.3f));
			

			if (time != -1)
			{
				// The delay runs alongside the 0.3 s fade-in, so the text fades out "time" seconds
				// after it is shown.
				back.addAction(Actions.sequence(Actions.delay(time), Actions.fadeOut(0.3f)));
				subs.addAction(Actions.sequence(Actions.delay(time), Actions.fadeOut(0.3f)));
			}
		}
	}

	public Boolean isShowTimerText()
	{
		Label subs = getRoot().findActor("sub");
		// Any pending action counts, including a plain fade or a delay.
		return subs.getActions().size > 0;
	}
	
	@Override
	public boolean keyDown (int keyCode)
	{
       return super.keyDown(keyCode);
	}
	
}
