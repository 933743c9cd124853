/*
 * Keeps one shared list of activities: BaseActivity adds itself in onCreate and removes itself in
 * onDestroy, and exitApp finishes every listed activity that is not already finishing and then
 * empties the list.
 */
package com.dravevel.baselib.base;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开的页面，退出时一并关闭
 */
public class AppManager {
    private static final AppManager instance = new AppManager();
    private final List<Activity> activities = new ArrayList<>();

    public static AppManager getInstance() {
        return instance;
    }

    public void addActivity(Activity activity) {
        activities.add(activity);
    }

    public void removeActivity(Activity activity) {
        activities.remove(activity);
    }

    public void exitApp(Context context) {
        // Iterates over a copy, so a removal during the loop cannot throw
        // ConcurrentModificationException.
        for (Activity activity : new ArrayList<>(activities)) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
        activities.clear();
    }
}
