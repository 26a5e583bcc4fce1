/*
 * Keeps one registry of GameStage objects keyed by their class's simple name, plus the stage
 * currently shown. setGameStage registers a stage and disposes any earlier stage with the same
 * name. initInStage and changeToStage pick the current stage by key. A change calls onHide on the
 * outgoing stage and onShow on the incoming one, passing the previous key. Lookups by class,
 * removal of subclasses and actor search all rely on the same simple-name keys. Two classes with
 * the same simple name in different packages would therefore share a single entry.
 */
package com.lordalin.nobodies.utils;

import com.badlogic.gdx.scenes.scene2d.Actor;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.lordalin.nobodies.stages.GameStage;

public class StageManager {
    private static StageManager instance;
    /**
     * mStageKey holds the key of mCurrentStage and is passed to the next stage's onShow as the
     * previous key.
     */
    private  ObjectMap<String,GameStage> mGameStages = new ObjectMap<String,GameStage>();	public String mStageKey;
    private GameStage mCurrentStage = null;


    public static StageManager getInstance() {
        if(instance == null) {
            instance = new StageManager();
        }
        return instance;
    }

    public GameStage getCurrentStage() {
        return mCurrentStage;
    }

    public ObjectMap<String,GameStage> getGameStages() {return mGameStages; }

    public Actor findActor(String name) {
        // Values are visited in map order, which is unordered, so if several stages hold an actor
        // with this name, the one returned is not fixed.
        Array<GameStage> stages = mGameStages.values().toArray();
        Actor actor;
        for (GameStage stage: stages) {
            actor = stage.getRoot().findActor(name);
            if (actor != null) return  actor;
        }
        return null;
    }



    public Array<GameStage> getStages() {
        return mGameStages.values().toArray();
    }


    /**
     * Only direct subclasses match, because getSuperclass is compared to parent; a grandchild
     * class of parent is not collected.
     */
    public Array<Class<?>> getChilds(Class<?> parent) {
        Array<Class<?>> childs = new Array<Class<?>>();
        Array<GameStage> stages = getInstance().getStages();

        for (GameStage st :stages) {
            Class<?> c = st.getClass();

            if (c.getSuperclass() == parent) {
                childs.add(c);
            }
        }
        return  childs;
    }

    public  void setGameStage(GameStage stage) {
        String stageName = stage.getClass().getSimpleName();
        if (this.mGameStages.containsKey(stageName)) {
            Log.i("[setGameStage/dispose] " + stageName);
            // The lookup by class finds the old stage because both stages have the same simple
            // name.
            GameStage old = get(stage.getClass());
            this.mGameStages.remove(stageName);
            // The old stage is removed from the map before it is disposed.
            old.dispose();
        }
        this.mGameStages.put(stageName, stage);
    }

    public void initInStage(Class<?> c) { initInStage(c.getSimpleName()); }

    public GameStage get(Class<?> c) {
        return mGameStages.get(c.getSimpleName());
    }

    public int removeChilds(Class<?> parent) {
        return remove(getChilds(parent));
    }

    /**
     * Returns how many of the given classes were registered and disposed; absent ones are skipped.
     * A duplicate counts once: [A, A, B] with A and B registered returns 2.
     */
    public int remove(Array<Class<?>> stages) {
        int cont = 0;
        for (Class<?> cls: stages) {
            String name = cls.getSimpleName();
            if (this.mGameStages.containsKey(name)) {
                Log.i("[disposeStages] " + name);
                GameStage st = get(cls);
                this.mGameStages.remove(name);
                st.dispose();
                cont++;
            }
        }
        return cont;
    }

    /**
     * An unknown key leaves the current stage unchanged; a known one is shown with null as its
     * previous key.
     */
    public void initInStage(final String pStageKey) {
        GameStage gameStage = mGameStages.get(pStageKey);
        if(gameStage != null) {
            this.mStageKey = pStageKey;
            this.mCurrentStage = gameStage;
            this.mCurrentStage.onShow(null);
        }
    }


    public void changeToStage(Class<?>c) {
        changeToStage(c.getSimpleName());
    }
    /**
     * The first call, made while no stage is current, goes through initInStage. Later calls ignore
     * the current key and unknown keys, so onHide and onShow run only on a real switch.
     */
    public void changeToStage(final String pStageKey) {
        if (mCurrentStage == null) {
            initInStage(pStageKey);
       } else {
            Log.i("changeToStage " + pStageKey );
            String prevStageKey = this.mStageKey;
            GameStage gameStage = mGameStages.get(pStageKey);

            if (pStageKey.equals(prevStageKey)) {
                Log.i("REPEATED STAGE");
            } else if (gameStage != null) {
                if (mCurrentStage != null)
                    mCurrentStage.onHide();

                this.mStageKey = pStageKey;
                this.mCurrentStage = gameStage;
                this.mCurrentStage.onShow(prevStageKey);
            } else {
                Log.i("NON DEFINED " + pStageKey);
            }
        }
    }


    /**
     * Only the singleton reference is cleared; the registered stages are not disposed here.
     */
    public static void dispose() {
        StageManager.instance = null;
    }

}
