// Stand-in for the Google Play games sign-in/leaderboard/achievement service; the real service is not
// available on this machine. It keeps everything in memory and sends nothing.
package com.common.utils;

import com.elrilin.op.OpMain;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class GooglePlaySocial {

    /** Set by OpMain from the gms version meta-data; when false every call does nothing. */
    public static boolean launch = false;

    private static GooglePlaySocial instance = null;

    private static boolean signedIn = false;
    private static boolean connected = false;
    private static int rankShown = 0;
    private static int achievementsShown = 0;
    private static final Map<String, Integer> scores = new HashMap<>();
    private static final Set<String> unlocked = new HashSet<>();

    public static synchronized GooglePlaySocial getInstance() {
        if (instance == null) {
            instance = new GooglePlaySocial();
        }
        return instance;
    }

    public void init() {
        if (!launch) {
            return;
        }
        signedIn = false;
        connected = false;
    }

    public void clientConnet() {
        if (!launch || signedIn) {
            return;
        }
        signedIn = true;
        connected = true;
        OpMain.signSucc();
    }

    /** Drops the connection; the account stays signed in. */
    public void clientDisconnect() {
        if (!launch) {
            return;
        }
        connected = false;
    }

    public static void callSignOut() {
        if (!launch || !signedIn) {
            return;
        }
        signedIn = false;
        connected = false;
        OpMain.signOutSucc();
    }

    /** The real service would open its leaderboard screen; the stand-in only counts. */
    public static void callRank() {
        if (!launch || !signedIn) {
            return;
        }
        rankShown++;
    }

    /** The real service would open its achievement screen; the stand-in only counts. */
    public static void callAchievements() {
        if (!launch || !signedIn) {
            return;
        }
        achievementsShown++;
    }

    public static void callSubmitRankInfo(String boardId, int score) {
        if (!launch) {
            return;
        }
        Integer best = scores.get(boardId);
        if (best == null || score > best) {
            scores.put(boardId, score);
        }
    }

    public static void callAchievementsUnlock(String id) {
        if (!launch) {
            return;
        }
        unlocked.add(id);
    }

    public static boolean isSignedIn() {
        return signedIn;
    }

    public static int getScore(String boardId) {
        Integer best = scores.get(boardId);
        return best == null ? 0 : best;
    }

    public static boolean isUnlocked(String id) {
        return unlocked.contains(id);
    }

    public static int getRankShown() {
        return rankShown;
    }

    public static int getAchievementsShown() {
        return achievementsShown;
    }
}
