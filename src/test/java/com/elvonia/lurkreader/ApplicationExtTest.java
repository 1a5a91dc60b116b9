/*
 * Checks that the application and an activity both report the external cache folder under the
 * package's Android/data path while storage is mounted, and that both fall back to the base
 * context's internal cache once storage is removed.
 */
package com.elvonia.lurkreader;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.os.Environment;

import java.io.File;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

public class ApplicationExtTest extends AppTestBase
{
    @Test
    public void cacheIsExternalWhenMountedElseInternal()
    {
        Application app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File external = new File(Environment.getExternalStorageDirectory(), "Android/data/com.elvonia.lurkreader/cache");
        assertEquals(external, app.getCacheDir());
        assertEquals(external, startMain().getCacheDir());

        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        // The base context's own cache directory is the internal fallback the app must return.
        File internal = app.getBaseContext().getCacheDir();
        assertEquals(internal, app.getCacheDir());
        assertEquals(internal, startMain().getCacheDir());
    }
}
