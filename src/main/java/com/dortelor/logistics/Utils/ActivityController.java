/*
 * Static list of live activities: addActivity skips one already in it, so each appears once, and
 * removeActivity drops it.
 */
package com.dortelor.logistics.Utils;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的Activity
 */
public class ActivityController {

    /**
     * Entries stay referenced until removed.
     */
    private static List<Activity> activities = new ArrayList<Activity>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
