/*
 * Tests the launcher screen: the search hint is drawn from the screen's captions, buttons and the
 * options menu open their screens, typed text reaches the article screen by button or Enter, and
 * Back must be pressed twice to leave. It also checks that an activity adds itself to
 * EasyTracker's active count while started and takes itself off when stopped.
 */
package com.elvonia.lurkreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import java.util.Arrays;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.analytics.tracking.android.EasyTracker;

public class MainPageTest extends AppTestBase
{
    @Test
    public void startShowsSearchFieldWithHintAndButtons()
    {
        MainPage_ main = startMain();
        EditText editFind = main.findViewById(R.id.editFind);
        // The hint is one of main.captions, so any of them passes.
        assertTrue(Arrays.asList(main.captions).contains(editFind.getHint().toString()));
        for (int id : new int[] {R.id.buttonFind, R.id.buttonShowRandom, R.id.buttonShowList, R.id.buttonStandartPage})
            assertEquals(View.VISIBLE, main.findViewById(id).getVisibility());
        Menu menu = shadowOf(main).getOptionsMenu();
        // Exactly three menu items: options, about and exit.
        assertEquals(3, menu.size());
        for (int id : new int[] {R.id.menu_options, R.id.menu_about, R.id.menu_exit})
            assertNotNull(menu.findItem(id));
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

    @Test
    public void findByButtonAndEnterPassesTypedName()
    {
        MainPage_ main = startMain();
        EditText editFind = main.findViewById(R.id.editFind);
        editFind.setText("Тролль");
        main.findViewById(R.id.buttonFind).performClick();
        assertEquals("Тролль", follow(main, Detail_.class).get().getIntent().getStringExtra("name"));

        editFind.setText("Мем");
        // Enter in the search field is consumed and starts the same search as the button.
        assertTrue(editFind.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
        assertEquals("Мем", follow(main, Detail_.class).get().getIntent().getStringExtra("name"));

        editFind.setText("");
        main.findViewById(R.id.buttonFind).performClick();
        // An empty field still starts the article screen, with an empty name.
        assertEquals("", follow(main, Detail_.class).get().getIntent().getStringExtra("name"));
    }

    @Test
    public void buttonsAndMenuOpenTheirScreens()
    {
        MainPage_ main = startMain();
        main.findViewById(R.id.buttonShowList).performClick();
        // follow asserts the class of each started intent, so every button is checked against its
        // own screen.
        follow(main, ListPage.class);
        main.findViewById(R.id.buttonStandartPage).performClick();
        follow(main, StandartPages.class);
        shadowOf(main).clickMenuItem(R.id.menu_options);
        follow(main, Options.class);
        shadowOf(main).clickMenuItem(R.id.menu_exit);
        assertTrue(main.isFinishing());
    }

    @Test
    public void backTwiceLeaves()
    {
        MainPage_ main = startMain();
        main.onBackPressed();
        // The first Back only shows this toast and leaves the screen open; the second finishes it.
        assertEquals("Нажмите кнопку НАЗАД снова, чтобы выйти из программы.", ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void activitiesReportStartAndStop()
    {
        // The count is read before and after, so whatever count earlier screens left behind
        // doesn't matter.
        EasyTracker tracker = EasyTracker.getInstance(null);
        int before = tracker.getActiveActivities();
        ActivityController<Options> options = Robolectric.buildActivity(Options.class).setup();
        // Options counts as active once set up and stops counting on stop.
        assertEquals(before + 1, tracker.getActiveActivities());
        options.pause().stop();
        assertEquals(before, tracker.getActiveActivities());
    }
}
