/*
 * Stores per-stage progress in Pref under keys built from a prefix, the stage class's simple name
 * and a Type, e.g. progress:GameStage:lang. Setting a String value also records that stage under
 * progress:current, which the one-argument get uses to find the stage last written. Counters use a
 * separate incrby key family, and completion flags for achievement actions use done: keys.
 */
package com.lordalin.nobodies;

import com.lordalin.nobodies.utils.AchievementManager;
import com.lordalin.nobodies.utils.Pref;

public class Progress {
	protected static String prefix = "progress";
	
	/**
	 * Constant names become part of the stored keys, so renaming one makes values saved under the
	 * old name unreachable.
	 */
	public enum Type {
		current, 
		prev, 
		next, 
		currentNodeIndex, 
		prevNodeIndex,
		gasLevel,
		intro,
		end,
		start,
		hit,
		balance,
		balanceSub,
		lang,
		reset, 
		tips, 
		readyToGo, 
		dryRun;
	}

	/** progress[Type]::incrby:[Class] **/ 
	public static int incrby(Class<?> stage, Type sufix, int i) {
		// No colon separates prefix and suffix: Type.hit on GameStage gives
		// progresshit::incrby:GameStage, a key distinct from the unsuffixed counter
		// progress:incrby:GameStage.
		String k = prefix + sufix.toString() + "::incrby:" + stage.getSimpleName();
		return Pref.incrby(k, i);
	}

	/** progress:incrby:[Class] **/ 
	public static int incrby(Class<?> stage, int i) {
		String k = prefix + ":incrby:" + stage.getSimpleName();
		return Pref.incrby(k, i);
	}

	/** progress:incrby:[Class] **/
	public static void incrbyRemove(Class<?> stage) {
		String k = prefix + ":incrby:" + stage.getSimpleName();
		Pref.remove(k);
	}

	/** progress[Type]::incrby:[Class] **/
	public static void incrbyRemove(Class<?> stage, Type sufix) {
		String k = prefix + sufix.toString() + "::incrby:" + stage.getSimpleName();
		Pref.remove(k);
	}

	/** progress:[Class]:[Type] **/ 
	public static String get(Type sufix){
		// Resolves the stage last recorded by the String setter; e.g. after set(GameStage.class,
		// Type.lang, "en"), progress:current holds GameStage and this returns en for Type.lang.
		String stageName = Pref.get(prefix + ":" + Type.current.name());
		String k = prefix + ":" + stageName + ":" + sufix.toString();
		return Pref.get(k);
	}
	
	/** progress:[Class]:[Type] **/ 
	public static int getInt(Class<?> stage, Type sufix){
		return getInt(stage, sufix, 0);
	}

	/** progress:[Class]:[Type] **/
	public static int getInt(Class<?> stage, Type sufix, int def){
		String k = prefix + ":" + stage.getSimpleName() + ":" + sufix.toString();
		int v = Pref.getInt(k);
		// A stored 0 cannot be told apart from a missing key, so both return def.
		if (v == 0) v = def;
		return v;
	}
	
	/** progress:[Class]:[Type] **/ 
	public static boolean getBool(Class<?> stage, Type sufix){
		return getBool(stage, sufix.toString());
	}
	
	/** progress:[Class]:[Type] **/ 
	public static long getLong(Class<?> stage, Type sufix){
		String k = prefix + ":" + stage.getSimpleName() + ":" + sufix.toString();
		return Pref.getLong(k);
	}
	
	/** progress:[Class]:[Type] **/ 
	public static boolean getBool(Class<?> stage, String sufix){
		String k = prefix + ":" + stage.getSimpleName() + ":" + sufix.toString();
		return Pref.getBool(k);
	}
	
	/** progress:[Class]:[Type] **/ 
	public static String get(Class<?> stage, Type sufix){
		return get(stage, sufix, "");
	}
	
	/** progress:[Class]:[Type] **/ 
	public static String get(Class<?> stage, Type sufix, String def){
		String k = prefix + ":" + stage.getSimpleName() + ":" + sufix.toString();
		String v = Pref.get(k);
		if (v == "") v = def;
		return v;
	}
	
	/** progress:[Class]:[Type] **/ 
	public static String set(Class<?> stage, Type sufix, String v){
		String k = prefix + ":" + stage.getSimpleName() + ":" + sufix.toString();
		Pref.set(k, v);
		// Only this String overload updates progress:current; the numeric and boolean setters
		// leave it unchanged.
		Pref.set(prefix + ":" + Type.current.name(), stage.getSimpleName());
		return v;
	}
	
	/** progress:[Class]:[Type] **/ 
	public static long set(Class<?> stage, Type sufix, long v){
		String k = prefix + ":" + stage.getSimpleName() + ":" + sufix.toString();
		Pref.set(k, v);
		return v;
	}
	
	/** progress:[Class]:[Type] **/ 
	public static int set(Class<?> stage, Type sufix, int v){
		String k = prefix + ":" + stage.getSimpleName() + ":" + sufix.toString();
		Pref.set(k, v);
		return v;
	}
	
	/** progress:[Class]:[Type] **/ 
	public static boolean set(Class<?> stage, Type sufix, boolean v){
		String k = prefix + ":" + stage.getSimpleName() + ":" + sufix.toString();
		Pref.set(k, v);
		return v;
	}
	
	/** progress:[Class]:[Type] **/ 
	public static boolean set(Class<?> stage, String sufix, boolean v){
		String k = prefix + ":" + stage.getSimpleName() + ":" + sufix.toString();
		Pref.set(k, v);
		return v;
	}

	public static void setDone(AchievementManager.Actions action) {
		// Done flags are keyed by action name alone, independent of any stage, and isDone reports
		// false until this is called.
		Pref.set("done:" + action.name(), true);
	}

	public static boolean isDone(AchievementManager.Actions action) {
		return Pref.getBool("done:" + action.name(), false);
	}
	
}
