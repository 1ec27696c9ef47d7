package com.umeng.analytics;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in for umeng's MobclickAgent: keeps the session settings and counts the resumed pages; a
 * pause within sessionContinueMillis of the next resume continues the same session.
 */
public class MobclickAgent {

    public enum EScenarioType {
        E_UM_NORMAL, E_UM_GAME
    }

    public enum PageMode {
        AUTO, MANUAL, LEGACY_AUTO, LEGACY_MANUAL
    }

    private static EScenarioType scenarioType = EScenarioType.E_UM_NORMAL;
    private static PageMode pageMode = PageMode.AUTO;
    private static long sessionContinueMillis = 30000L;
    private static long lastPause;
    private static int sessions;
    private static int resumes;

    public static void setScenarioType(Context context, EScenarioType type) {
        scenarioType = type;
    }

    public static void setPageCollectionMode(PageMode mode) {
        pageMode = mode;
    }

    public static void setSessionContinueMillis(long millis) {
        sessionContinueMillis = millis;
    }

    public static synchronized void onResume(Context context) {
        long now = System.currentTimeMillis();
        if (lastPause == 0 || now - lastPause > sessionContinueMillis) {
            sessions++;
        }
        resumes++;
        Log.d("MobclickAgent", "onResume " + context.getClass().getSimpleName() + " session " + sessions);
    }

    public static synchronized void onPause(Context context) {
        lastPause = System.currentTimeMillis();
        Log.d("MobclickAgent", "onPause " + context.getClass().getSimpleName());
    }

    public static int getSessionCount() {
        return sessions;
    }

    public static int getResumeCount() {
        return resumes;
    }
}
