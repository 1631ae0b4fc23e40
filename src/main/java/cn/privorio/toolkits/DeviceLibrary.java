/*
 * Holds one static AppActivity reference that each init call replaces; it stays null until init
 * has run.
 */
package cn.privorio.toolkits;

import com.raldanex.cpp.AppActivity;

/**
 * Static library for the C++ game's device calls. init keeps the activity those calls use.
 */
public class DeviceLibrary {

    private static AppActivity mAppActivity;

    public static void init(AppActivity activity) {
        mAppActivity = activity;
    }
}
