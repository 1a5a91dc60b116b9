package com.elvonia.lurkreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;

public class MainPageTest extends AppTestBase
{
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
        About about = follow(main, About.class).get();
        String version = main.getPackageManager().getPackageInfo(main.getPackageName(), 0).versionName;
        assertTrue(((TextView) about.findViewById(R.id.textViewVersion)).getText().toString().contains(version));
    }
}
