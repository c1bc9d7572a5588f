/*
 * findIntent asks the package manager for MAIN/LAUNCHER activities and takes the first whose
 * lowercased package name contains the given fragment. It builds an explicit intent for that
 * activity and caches it under the fragment. startApp uses the cache first and searches only on a
 * miss. When starting fails, it drops the cached entry so the next call searches again.
 */
package com.oppo.widget.smallweather.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Finds an installed launchable app by a part of its package name, and starts it.
 */
public class FindApp {

    private static final String TAG = "FindApp";

    /**
     * The cache is static, so it is shared by all callers for the life of the process and keyed by
     * the exact fragment passed.
     */
    private static final Map<String, Intent> sIntents = new HashMap<String, Intent>();

    public static Intent findIntent(Context context, String name) {
        Intent main = new Intent(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        for (ResolveInfo info : context.getPackageManager().queryIntentActivities(main, 0)) {
            String packageName = info.activityInfo.packageName;
            // Only the package name is lowercased, so a fragment with uppercase letters matches
            // nothing.
            if (packageName.toLowerCase(Locale.US).contains(name)) {
                // Copies the MAIN action and LAUNCHER category. NEW_TASK is needed to start an
                // activity from a non-activity context.
                Intent intent = new Intent(main);
                intent.setClassName(packageName, info.activityInfo.name);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                sIntents.put(name, intent);
                return intent;
            }
        }
        // When nothing matches, a stale cached entry for the fragment is removed.
        sIntents.remove(name);
        return null;
    }

    public static void startApp(Context context, String name) {
        Intent intent = sIntents.get(name);
        if (intent == null) {
            intent = findIntent(context, name);
        }
        if (intent == null) {
            LogUtils.w(TAG, "no app found for " + name);
            return;
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // The cached intent pointed to an app that can no longer be started; removing it makes
            // the next call search again.
            LogUtils.w(TAG, name + " is gone");
            sIntents.remove(name);
        }
    }
}
