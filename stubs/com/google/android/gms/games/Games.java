// Stand-in for Google Play Games services: Games.Achievements (unlock, achievements screen Intent).
// Unlocked achievement ids are kept in memory, in unlock order, for the tests and the host to read.
package com.google.android.gms.games;

import android.content.Intent;

import com.google.android.gms.common.api.GoogleApiClient;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public final class Games {

    public static final AchievementsApi Achievements = new AchievementsApi();

    private Games() {
    }

    public static final class AchievementsApi {

        /** Action of the Intent that getAchievementsIntent gives. */
        public static final String ACTION_SHOW_ACHIEVEMENTS = "com.google.android.gms.games.SHOW_ACHIEVEMENTS";

        private final Set<String> mUnlocked = new LinkedHashSet<String>();

        private AchievementsApi() {
        }

        /** Records the id as unlocked for the player (the caller has checked the sign-in). */
        public void unlock(GoogleApiClient apiClient, String id) {
            synchronized (mUnlocked) {
                mUnlocked.add(id);
            }
        }

        public Intent getAchievementsIntent(GoogleApiClient apiClient) {
            return new Intent(ACTION_SHOW_ACHIEVEMENTS);
        }

        /** Not in the real API: the ids unlocked so far, in unlock order (a snapshot). */
        public List<String> unlocked() {
            synchronized (mUnlocked) {
                return Collections.unmodifiableList(new ArrayList<String>(mUnlocked));
            }
        }

        /** Not in the real API: forgets every unlock (for tests that share the JVM). */
        public void reset() {
            synchronized (mUnlocked) {
                mUnlocked.clear();
            }
        }
    }
}
