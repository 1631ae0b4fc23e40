package com.raldanex.cpp;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import cn.privorio.toolkits.AdmobLibrary;
import cn.privorio.toolkits.DeviceLibrary;
import cn.privorio.toolkits.FirebaseAnalyticsLibrary;
import cn.privorio.toolkits.FunctionLibrary;
import cn.privorio.toolkits.RemoteConfigLibrary;

import dotsstudiolaus.pianomusic.tiles.edm.R;

import org.cocos2dx.lib.Cocos2dxActivity;

public class AppActivity extends Cocos2dxActivity {

    private Cocos2dxActivity activity ;
    boolean mIsBackEnabled = false;

    /**
     * Any exception yields false, so ads stay enabled when the lookup fails.
     */
    private static boolean isExcludedDevice() {
        boolean isExcluded = false;
        try {
            String deviceName = Build.DEVICE.toLowerCase();
            Log.e("Hello Admob", deviceName);
            // Matching ignores case, so the mixed-case entries still match the lowercased name.
            if (deviceName.equalsIgnoreCase("HWDRA-MG") ||
                    deviceName.equalsIgnoreCase("ZA500KL") ||
                    deviceName.equalsIgnoreCase("ZB500KL") ||
                    deviceName.equalsIgnoreCase("ASUS_X00R_2") ||
                    deviceName.equalsIgnoreCase("ASUS_X00R_5") ||
                    deviceName.equalsIgnoreCase("tiare") ||
                    deviceName.equalsIgnoreCase("ST19101") ||
                    deviceName.equalsIgnoreCase("riva") ||
                    deviceName.equalsIgnoreCase("itel-A16") ||
                    deviceName.equalsIgnoreCase("GTVR10S") ||
                    deviceName.equalsIgnoreCase("816") ||
                    deviceName.equalsIgnoreCase("T770") ||
                    deviceName.equalsIgnoreCase("i700") ||
                    deviceName.equalsIgnoreCase("KJ_ALFARK") ||
                    deviceName.equalsIgnoreCase("espressowifi") ||
                    deviceName.equalsIgnoreCase("SC9832E") ||
                    deviceName.equalsIgnoreCase("ZKEMPLER") ||
                    deviceName.equalsIgnoreCase("astar-y3") ||
                    deviceName.equalsIgnoreCase("Piranha8032") ||
                    deviceName.equalsIgnoreCase("KIDS_FIVE") ||
                    deviceName.equalsIgnoreCase("GTKIDS7A") ||
                    deviceName.equalsIgnoreCase("Bmobile_AX687_MV03") ||
                    deviceName.equalsIgnoreCase("C050") ||
                    deviceName.equalsIgnoreCase("GTA7WF") ||
                    deviceName.equalsIgnoreCase("SC_4317") ||
                    deviceName.equalsIgnoreCase("pettyl"))
                isExcluded = true;

        } catch (Exception ex) {
            return isExcluded;
        }

        return isExcluded;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // Back reaches the base class only when mIsBackEnabled is true, and it starts false.
        if (mIsBackEnabled)
            super.onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Kept ahead of super.onCreate so the setting is in place during base setup.
        super.setEnableVirtualButton(false);
        super.onCreate(savedInstanceState);
        // Ads attach to mFrameLayout, so this runs after super.onCreate; listed devices skip ad
        // setup entirely.
        if(!isExcludedDevice()) {
            AdmobLibrary.initData(this, mFrameLayout);
        }
        DeviceLibrary.init(this);

        FirebaseAnalyticsLibrary.init(this);
        // Defaults are registered before fetch, so values read before the fetch completes still
        // resolve.
        RemoteConfigLibrary.init(this, R.xml.remote_config_defaults);
        RemoteConfigLibrary.fetch();
        FunctionLibrary.initData(this);

    }



    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            // This also runs on excluded devices, where initData was skipped, so any exception is
            // swallowed.
            AdmobLibrary.onDestroy();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        try {
            // This also runs on excluded devices, where initData was skipped, so any exception is
            // swallowed.
            AdmobLibrary.onPause();
        } catch (Exception ex) {
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        try {
            // This also runs on excluded devices, where initData was skipped, so any exception is
            // swallowed.
            AdmobLibrary.onResume();
        } catch (Exception ex) {
        }
    }

}
