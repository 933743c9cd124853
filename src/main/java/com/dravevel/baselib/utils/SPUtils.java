/*
 * Wraps one private SharedPreferences file as a lazily built singleton, and every value is written
 * as a string. init must run before getInstance, because it supplies the application context and
 * drops any earlier instance.
 */
package com.dravevel.baselib.utils;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * 本地存储：应用的 SharedPreferences，值都以字符串保存
 */
public class SPUtils {
    private static SPUtils instance;
    private static Context appContext;
    private final SharedPreferences sp;

    private SPUtils(Context context) {
        sp = context.getSharedPreferences("sp_data", Context.MODE_PRIVATE);
    }

    public static void init(Context context) {
        appContext = context.getApplicationContext();
        instance = null;
    }

    public static synchronized SPUtils getInstance() {
        if (instance == null) {
            instance = new SPUtils(appContext);
        }
        return instance;
    }

    public String getString(String key) {
        return sp.getString(key, "");
    }

    /**
     * null becomes "", which getString also returns for a missing key; 42 is stored as "42".
     */
    public void put(String key, Object value) {
        sp.edit().putString(key, value == null ? "" : String.valueOf(value)).apply();
    }
}
