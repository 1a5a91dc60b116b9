/*
 * Base for the app's Robolectric tests, giving each test fresh database handles and a queue that
 * holds AsyncTask work instead of running it. Tests open the launcher screen with startMain, move
 * to the screen it asked for with follow, drain the queue with download, and count rows of the
 * pages table with savedCount.
 */
package com.elvonia.lurkreader;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/**
 * Starts the app as its launcher does. AsyncTask work waits in a queue until download() runs it,
 * so a test sees the screen while a page is still loading.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase
{
    /**
     * Filled by the executor that resetApp installs; each entry is one AsyncTask background step,
     * kept in the order it was submitted.
     */
    final List<Runnable> background = new ArrayList<>();

    @Before
    public void resetApp()
    {
        // DBHelper keeps its handles in static fields, which would outlive each test's database.
        DBHelper.readBase = null;
        DBHelper.writeBase = null;
        // From here on, every AsyncTask lands in background instead of running, until download
        // drains it.
        ShadowPausedAsyncTask.overrideExecutor(background::add);
    }

    static MainPage_ startMain()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // Fails the test if the manifest's launcher is not MainPage_.
        assertEquals(MainPage_.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainPage_.class, launch).setup().get();
    }

    /** The activity that from asked for last, started with that intent. */
    static <T extends BaseActivity> ActivityController<T> follow(BaseActivity from, Class<T> expected)
    {
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(expected.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(expected, started).setup();
    }

    /** Runs the queued downloads and then what they posted to the main thread. */
    void download()
    {
        // Tasks run in submission order, and the list is checked again after each one, so a task
        // that queues another is run in the same loop.
        while (!background.isEmpty())
            background.remove(0).run();
        idle();
    }

    static void idle()
    {
        shadowOf(Looper.getMainLooper()).idle();
    }

    static int savedCount(String where, String... args)
    {
        try (Cursor c = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase().query("pages", null, where, args, null, null, null))
        {
            return c.getCount();
        }
    }
}
