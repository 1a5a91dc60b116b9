/*
 * Tests the saved pages list: rows come from the pages table sorted by caption, thirty at a time,
 * and more load when the list is scrolled to its end. savePages fills the table in reverse order,
 * and waitForRows polls in real time because the list's query runs on a background thread that the
 * AsyncTask queue doesn't hold.
 */
package com.elvonia.lurkreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class ListPageTest extends AppTestBase
{
    /** Saves pages "Статья 00" to "Статья NN", last first, so that the list must sort them. */
    static void savePages(int count)
    {
        SQLiteDatabase db = new DBHelper(RuntimeEnvironment.getApplication()).getWritableDatabase();
        // Counting down inserts the captions in reverse; with 3 the rows go in as Статья 02, 01,
        // 00.
        for (int i = count - 1; i >= 0; i--)
        {
            ContentValues row = new ContentValues();
            row.put("caption", String.format("Статья %02d", i));
            db.insert("pages", null, row);
        }
    }

    /** Waits for the loader's background query to reach the list. */
    static void waitForRows(ListPage list, int rows)
    {
        // Up to 500 rounds with 10 ms pauses, about five seconds, running main-thread work each
        // round; the assertion then fails if the count never matched.
        for (int i = 0; i < 500 && list.adapter.getCount() != rows; i++)
        {
            idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { fail(); }
        }
        idle();
        assertEquals(rows, list.adapter.getCount());
    }

    static void scrollTo(ListPage list, int position)
    {
        // Selecting the last loaded row is what asks the list for its next thirty rows.
        list.listViewCache.setSelection(position);
        idle();
    }

    @Test
    public void showsCaptionsInOrderThirtyAtATimeAndMoreOnScroll()
    {
        savePages(70);
        MainPage_ main = startMain();
        main.findViewById(R.id.buttonShowList).performClick();
        ListPage list = follow(main, ListPage.class).get();
        waitForRows(list, 30);
        for (int i = 0; i < 30; i++)
            assertEquals(String.format("Статья %02d", i), list.adapter.getItem(i));
        scrollTo(list, 29);
        waitForRows(list, 60);
        scrollTo(list, 59);
        waitForRows(list, 70);
        assertEquals("Статья 69", list.adapter.getItem(69));
    }

    @Test
    public void tapOpensDetailAndComingBackReloads()
    {
        savePages(40);
        ListPage list = Robolectric.buildActivity(ListPage.class).setup().get();
        waitForRows(list, 30);
        scrollTo(list, 29);
        waitForRows(list, 40);
        scrollTo(list, 0);

        View row = list.listViewCache.getChildAt(2);
        list.listViewCache.performItemClick(row, 2, 2);
        Intent detail = shadowOf(list).getNextStartedActivityForResult().intent;
        assertEquals(Detail_.class.getName(), detail.getComponent().getClassName());
        assertEquals("Статья 02", detail.getStringExtra("name"));

        // A row is deleted outside the list; returning with RESULT_CANCELED reloads from the first
        // thirty, so Статья 02 moves up to position 1.
        list.dbHelper.getWritableDatabase().delete("pages", "caption = ?", new String[] {"Статья 01"});
        shadowOf(list).receiveResult(detail, Activity.RESULT_CANCELED, null);
        waitForRows(list, 30);
        assertEquals("Статья 02", list.adapter.getItem(1));
        assertTrue(!list.isFinishing());

        list.listViewCache.performItemClick(list.listViewCache.getChildAt(0), 0, 0);
        // RESULT_OK from the article screen closes the list too.
        shadowOf(list).receiveResult(shadowOf(list).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        assertTrue(list.isFinishing());
    }

    @Test
    public void deleteIconRemovesRowAndSavedPage()
    {
        savePages(3);
        ListPage list = Robolectric.buildActivity(ListPage.class).setup().get();
        waitForRows(list, 3);
        // The second row's delete icon removes it from the adapter and the table at once, without
        // waiting for the loader.
        list.listViewCache.getChildAt(1).findViewById(R.id.imageViewDelete).performClick();
        assertEquals(2, list.adapter.getCount());
        assertEquals("Статья 02", list.adapter.getItem(1));
        assertEquals(0, savedCount("caption = ?", "Статья 01"));
        assertEquals(2, savedCount(null));
    }
}
