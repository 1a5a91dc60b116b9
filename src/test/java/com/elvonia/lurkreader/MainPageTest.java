package com.elvonia.lurkreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class MainPageTest
{
    static MainPage_ startMain()
    {
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(MainPage_.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainPage_.class, launch).setup().get();
    }

    @Test
    public void startShowsSearchFieldWithHintAndButtons()
    {
        MainPage_ main = startMain();
        EditText editFind = main.findViewById(R.id.editFind);
        assertTrue(Arrays.asList(main.captions).contains(editFind.getHint().toString()));
        for (int id : new int[] {R.id.buttonFind, R.id.buttonShowRandom, R.id.buttonShowList, R.id.buttonStandartPage})
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
    }

    @Test
    public void aboutShowsVersion() throws Exception
    {
        MainPage_ main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_about);
        Intent started = shadowOf(main).getNextStartedActivity();
        assertEquals(About.class.getName(), started.getComponent().getClassName());
        About about = Robolectric.buildActivity(About.class, started).setup().get();
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertTrue(((TextView) about.findViewById(R.id.textViewVersion)).getText().toString().contains(version));
    }
}
