package com.lordalin.nobodies.ui;

import com.badlogic.gdx.graphics.Color;
import com.badlogic.gdx.graphics.g2d.TextureAtlas;
import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.scenes.scene2d.Action;
import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.scenes.scene2d.Group;
import com.badlogic.gdx.scenes.scene2d.Stage;
import com.badlogic.gdx.scenes.scene2d.Touchable;
import com.badlogic.gdx.scenes.scene2d.actions.Actions;
import com.badlogic.gdx.scenes.scene2d.ui.Image;
import com.badlogic.gdx.scenes.scene2d.utils.Drawable;
import com.badlogic.gdx.utils.ObjectMap;
import com.lordalin.nobodies.stages.ScenarioStage;
import com.lordalin.nobodies.utils.AssetsHandler;
import com.lordalin.nobodies.utils.HitManager;
import com.lordalin.nobodies.utils.Pref;

/** {@link Group} es un {@link Actor} y estaría bien extender a {@link Actor} directamente */
public class ItemImage extends Group{

	/** si es true los datos del item también se guardan en preferencias */
	static public Boolean persist = false;

	/** si desvincula las acciones de los items enlazados con el item (desvincula {@link #link(ItemImage)}) */
	static public Boolean unlink = false;

	/**
	 * Shared by every ItemImage. Keys are the item name joined to the key with no separator, e.g.
	 * "station_can" + "wasUsed" gives "station_canwasUsed".
	 */
	static public ObjectMap<String, Object> data = new ObjectMap<>();

	/**
	 * The two colors differ only in alpha. isHide, fadeIn and fadeOut compare alpha alone.
	 */
	public Color SHOW = new Color(1, 1, 1, 1);
	public Color HIDE = new Color(1, 1, 1, 0);

	public Action fadeIn = null;
	public float speedIn = .3f;
	public Action fadeOut = null;
	public float speedOut = .5f;

	private ObjectMap<ItemImage,Boolean> itemLink = new ObjectMap<>();

	public ItemImage (String name){
		setName(name);
		// The group itself never takes touches, only its image or hit child.
		setTouchable(Touchable.childrenOnly);

		if (name.endsWith("_click")) {

			// Si el nombre de la imagen termina en _click no desdobla el hit y la image
			// Es un objeto/item invisible que solo vale para hit
			Actor click = HitManager.getInstance().getActor(name);
			if (null != click) {
				// Imagen invisible para Mano
				setPosition(click.getX(), click.getY());
				setSize(click.getWidth(), click.getHeight());
				addHitActor(click);
			}

		} else {

			TextureAtlas.AtlasRegion region = AssetsHandler.findRegion(name);
			Image img = new Image(region);

			img.setName("ii_img"); // prefetch getDrawable
			// Atlas offsets restore where the region sat in the source image.
			setPosition(region.offsetX, region.offsetY);
			setSize(img.getWidth(), img.getHeight());
			img.setOrigin(img.getWidth()/2,img.getHeight()/2);
			addActor(img);

			// buscar el item de click
			Actor hit = HitManager.getInstance().getActor(name+"_click");
			if (null != hit) {
				// no hit over original image
				img.setTouchable(Touchable.disabled);
				addHitActor(hit);
			}

		}

		// Every item starts untouchable, and this writes hitOff into the in-memory status data
		// only, so a status saved in Pref stays for loadStatusData. hitOn() is needed to make it
		// clickable.
		Boolean p = persist;
		persist = false;
		hitOff();
		persist = p;
	}

	/** {@link ItemImage} con nombre desde {@link Enum} */
	public ItemImage (Enum<?> item){
		this(item.toString().toLowerCase());
	}

	// Buscar el drawable (para mostrar en el inventario)
	public Drawable getDrawable () {
		// Only for items with an image. For "_click" items findActor returns null and the next
		// line throws.
		Image img = findActor("ii_img"); // => cuidado! los items _click no tienen imagen
		return img.getDrawable();
	}

	// click mascara utilizada interna y referenciada solo por nombre
	protected void addHitActor (Actor hit) {
		//Borrar el debug
		hit.setDebug(false);
		hit.setName("ii_hit");
		// Converts the hit actor from scene coordinates to group-local ones, so it must run after
		// setPosition.
		hit.setPosition(hit.getX() - getX(), hit.getY() - getY());
		addActor(hit);
	}

	/**
	 * The hide flag is set the moment a fadeOut starts, so the item counts as hidden while still
	 * fading.
	 */
	public boolean isHide(){return dataBool(Event.hide.toString(), false) || getColor().a == HIDE.a;}

	public boolean isShow(){
		return !isHide();
	}

	// Devuelve una imagen estándar de marca centrada sobre el item
	public ItemImage getMark () {
		ItemImage mark = new ItemImage("mark");
		mark.setName(getName()+"_mark");
		mark.setPosition(
			getX() + getWidth() / 2 - mark.getWidth() / 2,
			getY() + getHeight() / 2 - mark.getHeight() / 2
			);
		mark.setOrigin(mark.getWidth() / 2, mark.getHeight() / 2);
		return mark;
	}

	@Override public boolean hasActions () {
		return 0 < getActions().size;
	}

	public boolean isHitOff () {
		return getTouchable() == Touchable.disabled;
	}

	@Override public boolean isTouchable () {
		return !isHitOff();
	}

	public boolean isInv () {
		return wasPicked() && !wasUsed();
	}

	public ItemImage wasPicked (Boolean v) {
		data(Event.wasPicked.toString(), v);
		return this;
	}

	public boolean wasPicked () {
		return dataBool(Event.wasPicked.toString());
	}

	public ItemImage wasUsed (Boolean v) {
		data(Event.wasUsed.toString(), v);
		return this;
	}

	public boolean wasUsed () {
		return dataBool(Event.wasUsed.toString());
	}

	@Override public void setColor(Color color){ // el color se aplica a la imagen si existe
		Image img = findActor("ii_img");
		if (null != img) {
			img.setColor(color);
		} else {
			super.setColor(color);
		}
	}

	@Override public Color getColor(){ // para leer el color debemos ejecutar la lógica de la imagen
		Image img = findActor("ii_img");
		return null != img ? img.getColor() : super.getColor();
	}

	/** Fija el color visible y lo muestra desde la acción del punto actual */
	public ItemImage show () {

		onEvent(Event.show);
		if (null != fadeOut) removeAction(fadeOut); // a pending fade-out would hide it again
		setColor(SHOW);
		return this;

	}

	/** Fija el color invisible y lo esconde desde la acción del punto actual */
	public ItemImage hide () {

		onEvent(Event.hide);
		if (null != fadeIn) removeAction(fadeIn); // a pending fade-in would show it again
		setColor(HIDE);
		return this;

	}

	public ItemImage hitOff () {
		onEvent(Event.hitOff);
		setTouchable(Touchable.disabled);
		return this;
	}

	public ItemImage hitOn () {
		onEvent(Event.hitOn);
		setTouchable(Touchable.childrenOnly);
		return this;
	}

	public ItemImage fadeIn () {
		// Skips the event when already fully visible and not on its way out, so listeners and
		// links aren't notified again.
		if (getColor().a != SHOW.a || isHide()) onEvent(Event.fadeIn);
		// Cancels both pending fades so only the new one runs.
		if (null != fadeOut) removeAction(fadeOut); // paro la rutina anterior si cambiase de opinión
		if (null != fadeIn) removeAction(fadeIn); // quita la antigua si no ha finalizado
		fadeIn = Actions.color(SHOW, speedIn);
		addAction(fadeIn);
		return this;
	}

	public ItemImage fadeOut () {
		if (getColor().a != HIDE.a) onEvent(Event.fadeOut);
		if (null != fadeOut) removeAction(fadeOut); // quita la antigua si no ha finalizado
		if (null != fadeIn) removeAction(fadeIn); // paro la rutina anterior si cambiase de opinión
		fadeOut = Actions.color(HIDE, speedOut);
		addAction(fadeOut);
		return this;
	}

	public ItemImage fadeSpeed (float in, float out) {
		speedIn = in;
		speedOut = out;
		return this;
	}

	/**
	 * Compares ignoring case because the Enum constructor lowercases the name.
	 */
	public Boolean is (Enum<?> ... itemName){
		for (int i=0; i<itemName.length; i++)
			if ( getName().equalsIgnoreCase(itemName[i].toString()) )
				return true;
		return false;
	}

	public ItemImage toggle () {
		return isHide() ? fadeIn() : fadeOut();
	}

	public void resetStatusData () {
		for (Event e : Event.values()){
			dataRemove(e.toString());
		}
	}
	public ItemImage loadStatusData () { // Carga el Status
		if (dataBool(Event.hide.toString())) {
			hide();
			// Drops any fade still running so it can't bring the item back.
			if (hasActions()) clearActions(); // (la fade es una rutina saliente se debe dar por finalizada)
		}
		if (dataBool(Event.show.toString())) {
			show();
		}
		if (dataBool(Event.hitOff.toString())) {
			hitOff();
		}
		if (dataBool(Event.hitOn.toString())) {
			hitOn();
		}
		return this;
	}

	public boolean dataBool(String key){return dataBool(key, persist);}
	public boolean dataBool(String key, Boolean p){
		key = getName()+key;
		Boolean v = (Boolean) data.get(key, false);
		// With p true the value comes only from Pref, and the in-memory map is ignored.
		return p ? Pref.getBool(key) : v;
	}
	public int dataInt(String key){return dataInt(key, persist);}
	public int dataInt(String key, Boolean p){
		key = getName()+key;
		Integer v = (Integer) data.get(key, 0);
		return p ? Pref.getInt(key) : v;
	}
	public String dataStr(String key){return dataStr(key, persist);}
	public String dataStr(String key, Boolean p){
		key = getName()+key;
		return p ? Pref.get(key) : (String) data.get(key, "");
	}

	public ItemImage data (String key, Boolean value) {
		key = getName() + key;
		if (persist) Pref.set(key, value);
		data.put(key, value);
		return this;
	}

	public ItemImage data (String key, int value) {
		key = getName() + key;
		if (persist) Pref.set(key, value);
		data.put(key, value);
		return this;
	}

	/**
	 * Visits only keys stored in Pref and removes any key starting with the enum name. That covers
	 * every status entry of that item, and of other items whose names share the prefix.
	 */
	static public void dataRemove(Enum<?>... item){
		for (String k : Pref.keys()){
			for (Enum<?> e : item) {
				if (k.startsWith(e.toString())){
					data.remove(k);
					Pref.remove(k);
				}
			}
		}
	}

	public void dataRemove(String key){
		key = getName()+key;
		data.remove(key);
		Pref.remove(key);
	}

	public ItemImage data (String key, String value) {
		key = getName()+key;
		if (persist) Pref.set(key, value);
		data.put(key, value);
		return this;
	}

	public ItemImage pick () {
		onEvent(Event.wasPicked);
		hitOff();
		return this;
	}

	public ItemImage use () {
		onEvent(Event.wasUsed);
		// Hides and disables the hit. pick() leaves the hide to the scene listener.
		hide();
		hitOff();
		return this;
	}

	public ItemImage restore () {
		// marca wasRestored y vuelve a mostrar y activar el hit
		onEvent(Event.wasRestored);
		show();
		hitOn();
		return this;
	}

	/** Propaga las acciones de su propio estado a otros items de la escena (no sirve para {@link #clearActions()}, tiene que ser un evento completado)
	 *
	 * @param item referencia a otra {@link ItemImage}
	 * @return la propia referencia para concatenar llamadas
	 */
	public ItemImage link (ItemImage item) {
		// false copies events to the linked item as-is. true inverts them (see linkInverse).
		itemLink.put(item, false);
		return this;
	}

	/**
	 * Propaga las acciones de su propio estado a otros items de la escena (no sirve para {@link #clearActions()}, tiene que ser un evento completado)
	 * Es análogo a {@link #link(ItemImage)} pero las acciones se hacen al contrario (show es hide, hide es show, fadeIn es fadeOut y viceversa).*/
	public ItemImage linkInverse (ItemImage item) {
		itemLink.put(item, true);
		return this;
	}

	/** Obtiene el nombre sin los sufijos de orden _iN ni _click
	 * @return el nombre de tipo general. Para cálculos de preferencias y contadores globales
	 */
	public String getGlobalName () {
		// Example: "paper_flip_i1_click" gives "paper_flip".
		return getName().replaceAll("_i\\d+", "").replaceAll("_click", "");
	}

	/**
	 * Suma uno al contador global de hits del item */
	public void incrHit () {
		Pref.incrby(getGlobalName(), 1);
	}

	/**
	 * Obtiene las veces que se ha hiteado el item */
	public int getHit () {
		return Pref.getInt(getGlobalName());
	}

	/** Lanza el evento desde el item en la propia escena activa */
	public ItemImage onEvent (Event event) {
		//Informar el estado a la escena
		Stage st = getStage();
		// The scene is told before the status flags below change, so its handler still reads the
		// previous state.
		if (!unlink && st instanceof ScenarioStage) {
			ScenarioStage ss = (ScenarioStage)st;
			ss.onEvent(this, event);
		}

		// actualizar el status
		if (Event.hide == event || Event.fadeOut == event) { // al querer esconder un elem => esconde el show
			data(Event.hide.toString(), true);
			data(Event.show.toString(), false);
		} else if (Event.show == event || Event.fadeIn == event) {
			data(Event.hide.toString(), false);
			data(Event.show.toString(), true);
		}

		if (Event.hitOff == event) { // al querer quitar el hit => restaura un hitOn
			data(Event.hitOff.toString(), true);
			data(Event.hitOn.toString(), false);
		} else if (Event.hitOn == event) {
			data(Event.hitOff.toString(), false);
			data(Event.hitOn.toString(), true);
		}

		// marcar en la ItemImage las acciones de inventario
		if (Event.wasPicked == event) {
			wasPicked(true);
			// NO PONER hitOff Ni hide
			// algunos items no se esconden los primeros
			// => dejando que un stage listener (onEvent) defina las acciones
		}
		if (Event.wasUsed == event) {
			wasUsed(true);
		}
		if (Event.wasRestored == event) {
			wasUsed(false);
		}

		//  Copiar el estado a los items linkados a menos que se fuerce desvincular
		if (!unlink) {
			// Iterates a copy of the keys.
			for (ItemImage item : itemLink.keys().toArray()) {
				// Removing the back-link stops ping-pong, but it leaves a two-way link one-way
				// from then on.
				if (item.itemLink.containsKey(this)) item.itemLink.remove(this); // evita recursividad
				// Linked items already in the inventory are never touched.
				if (!item.wasPicked()) {
					// Only show, hide, fadeIn and fadeOut propagate. Hit and inventory events stay
					// local.
					if (itemLink.get(item)) { // inversión de los valores
						if (Event.show == event)
							item.hide();
						if (Event.hide == event)
							item.show();
						if (Event.fadeIn == event)
							item.fadeOut();
						if (Event.fadeOut == event)
							item.fadeIn();
					} else {
						if (Event.show == event)
							item.show();
						if (Event.hide == event)
							item.hide();
						if (Event.fadeIn == event)
							item.fadeIn();
						if (Event.fadeOut == event)
							item.fadeOut();
					}
				}
			}
		}

		return this;

	}

	public Action actionFadeIn(){
		return Actions.run(new Runnable() {
			public void run() {
				fadeIn();
			}
		});
	}

	public Action actionFadeOut(){
		return Actions.run(new Runnable() {
			public void run() {
				fadeOut();
			}
		});
	}

	/**
	 * Alterna el item entre visible e invisible
	 * @param chance indica la posibilidad de lanzar la acción, 100% para cuando no necesita chance
	 */
	public Action actionToggle (final int chance) {
		return Actions.run(new Runnable() {
			public void run() {
				// At 100 the left side is 0, so it always fires. Otherwise e.g. chance 25 fires
				// when random()*100 < 25, about one time in four. At 0 it never fires.
				if (100 * (chance == 100 ? 0 : MathUtils.random()) < chance) toggle();
			}
		});
	}

	/**
	 * Alterna el item y su pareja entre visible e invisible
	 * @param chance indica la posibilidad de lanzar la acción, 100% para cuando no necesita chance
	 */
	public Action actionToggle (final ItemImage pair, final int chance) {
		return Actions.run(new Runnable() {
			public void run() {
				if (100 * (chance == 100 ? 0 : MathUtils.random()) < chance){
					toggle();
					pair.toggle();
				}
			}
		});
	}

	public enum Event { hide, show, hitOff, hitOn, fadeIn, fadeOut, wasUsed, wasPicked, wasRestored }

}
