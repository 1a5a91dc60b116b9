// Plain stand-in for the analytics service's EasyTracker: it sends nothing, it only keeps the
// count of activities started and not yet stopped, so that the calls can be seen.
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;

/**
 * The arguments go unused here; the real tracker reads its configuration from the Context.
 */
public class EasyTracker
{
    private static EasyTracker instance;
    private int activeActivities;

    public static synchronized EasyTracker getInstance(Context context)
    {
        if (instance == null)
            instance = new EasyTracker();
        return instance;
    }

    public void activityStart(Activity activity)
    {
        activeActivities++;
    }

    public void activityStop(Activity activity)
    {
        activeActivities--;
    }

    public int getActiveActivities()
    {
        return activeActivities;
    }
}
