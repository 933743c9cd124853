/*
 * Keeps a static list of activities. addActivity skips an activity already present by equals, so
 * each one is held once, and removeActivity drops it.
 */
package com.dravevel.resource.resource.investigation.newjava;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/** Keeps the list of open activities. */
public class ActivityUtils {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        if (!activities.contains(activity)) {
            activities.add(activity);
        }
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
