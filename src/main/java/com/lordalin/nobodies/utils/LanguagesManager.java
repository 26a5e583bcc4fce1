package com.lordalin.nobodies.utils;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.PropertiesUtils;

import java.io.IOException;
import java.io.Reader;
import java.util.Locale;

/** Texts of one language, read from lang/<bundle>_<lang>.properties. */
public class LanguagesManager {

    private static LanguagesManager instance;
    private final ObjectMap<String, String> texts = new ObjectMap<String, String>();

    public static LanguagesManager getInstance() {
        if (instance == null)
            instance = new LanguagesManager();
        return instance;
    }

    /** The device's language when there are texts for it, else the first language. */
    public static String osLang() {
        String lang = Locale.getDefault().getLanguage().toLowerCase();
        return Constants.langs.contains(lang) ? lang : Constants.langs.get(0);
    }

    public void loadLanguage(String bundle, String lang) {
        texts.clear();
        Reader reader = Gdx.files.internal("lang/" + bundle + "_" + lang + ".properties").reader("UTF-8");
        try {
            PropertiesUtils.load(texts, reader);
        } catch (IOException e) {
            Log.e(e);
        } finally {
            try {
                reader.close();
            } catch (IOException e) {
                Log.e(e);
            }
        }
    }

    /** A key without text comes back as it is, so translated text passes through unchanged. */
    public String getString(String key) {
        return texts.get(key, key);
    }

    public String getString(String key, Object... args) {
        return String.format(getString(key), args);
    }
}
