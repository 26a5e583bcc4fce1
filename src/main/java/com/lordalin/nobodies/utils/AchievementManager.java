package com.lordalin.nobodies.utils;

public interface AchievementManager {

    enum Achievement {
        FLHOSPITAL, FLHOTEL, FLHOUSE, FLLAB, FLSNOW, HOSPITAL, HOTEL, HOUSE, INV, LAB, OBS, PIG, PLUMBER, PSYCO, PYRO, SEER, SNOW;

        /** Play Games id of the achievement. */
        public final String id = "achievement_" + name().toLowerCase();
    }

    /** Player actions that lead to achievements; their names are saved keys. */
    enum Actions {
        burn_cabin, burn_station, calendar_watched, doors_closed_hotel, doors_closed_house, doors_closed_lab,
        doors_closed_snow, drug_poison, drug_trip, drug_up, one_item_hotel, one_item_house, one_item_lab,
        one_item_snow, one_kill_lab
    }

    void init();

    boolean isSignIn();

    void signIn();

    void signOut();

    void clearAchivements();

    boolean saveAchievement(Achievement achievement);

    void showAchivements();

    void dispose();
}
