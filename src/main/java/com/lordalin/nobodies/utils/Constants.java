package com.lordalin.nobodies.utils;

import java.util.Arrays;
import java.util.List;

public class Constants {

    /** Languages with a text file, the first one is the default. */
    public static final List<String> langs = Arrays.asList("en", "es");
}
