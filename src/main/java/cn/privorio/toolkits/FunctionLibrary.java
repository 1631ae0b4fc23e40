/*
 * Holds one static AppActivity reference that each initData call replaces; it stays null until
 * initData runs.
 */
package cn.privorio.toolkits;

import com.raldanex.cpp.AppActivity;

/**
 * Static library for the C++ game's general calls. initData keeps the activity those calls use.
 */
public class FunctionLibrary {

    private static AppActivity mAppActivity;

    public static void initData(AppActivity activity) {
        mAppActivity = activity;
    }
}
