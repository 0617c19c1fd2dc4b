// Stand-in for the Google Play Games game server: its screens are intents that name what they
// show, and scores and achievements are logged as what would be sent.
package com.google.android.gms.games;

import android.content.Intent;
import android.util.Log;

import com.google.android.gms.common.api.GoogleApiClient;

public class Games {
    /**
     * Unlike the real Api object, a plain string here.
     */
    public static final String API = "Games.API";
    public static final String SCOPE_GAMES = "https://www.googleapis.com/auth/games";
    public static final String EXTRA_ID = "id";

    private static final String TAG = "Games";

    public static class LeaderboardsApi {
        public Intent getAllLeaderboardsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARDS");
        }

        public Intent getLeaderboardIntent(GoogleApiClient client, String leaderboardId) {
            return new Intent("com.google.android.gms.games.SHOW_LEADERBOARD").putExtra(EXTRA_ID, leaderboardId);
        }

        /**
         * Only logs, ignoring the client; the real call sends the score to Play Games.
         */
        public void submitScore(GoogleApiClient client, String leaderboardId, long score) {
            Log.i(TAG, "submitScore " + leaderboardId + " " + score);
        }
    }

    public static class AchievementsApi {
        public Intent getAchievementsIntent(GoogleApiClient client) {
            return new Intent("com.google.android.gms.games.SHOW_ACHIEVEMENTS");
        }

        /**
         * Achievement calls likewise only log instead of updating the server.
         */
        public void unlock(GoogleApiClient client, String achievementId) {
            Log.i(TAG, "unlock " + achievementId);
        }

        public void increment(GoogleApiClient client, String achievementId, int numSteps) {
            Log.i(TAG, "increment " + achievementId + " " + numSteps);
        }

        public void reveal(GoogleApiClient client, String achievementId) {
            Log.i(TAG, "reveal " + achievementId);
        }

        public void setSteps(GoogleApiClient client, String achievementId, int numSteps) {
            Log.i(TAG, "setSteps " + achievementId + " " + numSteps);
        }
    }

    public static final LeaderboardsApi Leaderboards = new LeaderboardsApi();
    public static final AchievementsApi Achievements = new AchievementsApi();
}
