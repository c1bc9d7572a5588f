/*
 * Checks that AppInfo reads the package name, version name and version code from the manifest. It
 * also checks that getAppCode reads the integer "AppCode" meta-data, returning 0 with a toast when
 * it is missing and no toast when it is present.
 */
package com.oppo.statistics.appinfo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Bundle;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AppInfoTest {

    @Test
    public void readsPackageVersionAndAppCodeFromTheManifest() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals("com.oppo.widget.smallweather", AppInfo.getAppPackageName(app));
        assertEquals("1.0", AppInfo.getAppVersionName(app));
        assertEquals(1, AppInfo.getAppVersionCode(app));

        Bundle metaData = new Bundle();
        // Puts an empty Bundle held by the test in place of the package's meta-data, so the later
        // putInt reaches AppInfo with no reinstall.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName())
                .applicationInfo.metaData = metaData;
        assertEquals(0, AppInfo.getAppCode(app));
        assertEquals("AppCode not set. please read the document of NearMeStatistics SDK.",
                ShadowToast.getTextOfLatestToast());

        // Clearing the toasts lets the assertNull prove that the second read shows none.
        ShadowToast.reset();
        metaData.putInt("AppCode", 2014);
        assertEquals(2014, AppInfo.getAppCode(app));
        assertNull(ShadowToast.getLatestToast());
    }
}
