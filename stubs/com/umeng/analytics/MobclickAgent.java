package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the analytics SDK, which can't be had here: records nothing.
 */
public class MobclickAgent {

    /**
     * Only the normal scenario exists here; the SDK's enum also has a game scenario.
     */
    public enum EScenarioType {
        E_UM_NORMAL
    }

    public static void setScenarioType(Context context, EScenarioType type) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
