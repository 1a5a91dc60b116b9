package com.elvonia.lurkreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

public class ListPageTest extends AppTestBase
{
    /** Waits for the loader's background query to reach the list. */
    static void waitForRows(ListPage list, int rows)
    {
        for (int i = 0; i < 500 && list.adapter.getCount() < rows; i++)
        {
            idle();
            try { Thread.sleep(10); } catch (InterruptedException e) { fail(); }
        }
        idle();
        assertEquals(rows, list.adapter.getCount());
    }
}
