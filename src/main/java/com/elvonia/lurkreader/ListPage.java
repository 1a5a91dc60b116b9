/*
 * Shows saved pages in a list that a background cursor loader fills one page of
 * ListItemAdapter.LoadCount rows at a time, and opens the chosen caption in the Detail_ screen.
 * Scrolling near the end bumps page and restarts loader 0 with it, while LoadInProgress stops a
 * second request until onLoadFinished appends the rows. Coming back from the detail screen clears
 * the adapter and reloads from page 0. When the VolumeScroll option is on, the volume keys page
 * through the list.
 */
package com.elvonia.lurkreader;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.app.LoaderManager;
import android.support.v4.content.CursorLoader;
import android.support.v4.content.Loader;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

public class ListPage extends BaseActivity implements LoaderManager.LoaderCallbacks<Cursor>
{
    ListView listViewCache;
    /**
     * Request code for the detail screen; onActivityResult matches it to trigger a reload.
     */
    int REQUEST_END_DETAIL=42;
    ListItemAdapter adapter;
    boolean OneStepToExit=false;
    boolean ScrollVolume=false;
    boolean loadingMore=true;
    int page=0;
    int displayHeight;
    /**
     * Stays true from the moment a load starts until onLoadFinished, so repeated onScroll calls
     * cannot queue duplicate loads.
     */
    boolean LoadInProgress=false;
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        adapter = new ListItemAdapter(this,dbHelper);

        setContentView(R.layout.list);
        listViewCache = (ListView) findViewById(R.id.listViewCache);
        listViewCache.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            public void onItemClick(AdapterView<?> adapterView, View view,int position, long id)
            {
                Intent intentDetail = new Intent(view.getContext(), Detail_.class);
                // The caption is passed as the page name the detail screen opens.
                intentDetail.putExtra("name", adapter.getItem(position));
                startActivityForResult(intentDetail, REQUEST_END_DETAIL);
            }
        });
        listViewCache.setAdapter(adapter);
        listViewCache.setOnScrollListener(new AbsListView.OnScrollListener()
        {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState)
            {
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount)
            {
                if (adapter.HaveMore(page))
                {
                    int lastInScreen = firstVisibleItem + visibleItemCount;
                    // Loads the next page once the last visible row is within LoadCount/2 rows of
                    // the end: with 60 rows loaded, 60-15=45, so reaching row 45 triggers it.
                    if ((lastInScreen > 0) && (lastInScreen >= totalItemCount-ListItemAdapter.LoadCount/2))
                    {
                        if (!LoadInProgress)
                        {
                            LoadInProgress=true;
                            RestartLoader();
                        }
                    }
                }
            }
        });

        // The first load gets null args, which onCreateLoader maps to page 0.
        getSupportLoaderManager().initLoader(0,null,this);
    }
    
    public void RestartLoader()
    {
        // page is incremented before it is sent, so it names the page being requested; the -1 set
        // in onActivityResult makes this request page 0.
        page++;
        Bundle args = new Bundle();
        args.putInt("page",page);
        getSupportLoaderManager().restartLoader(0, args, this);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event)
    {
        if (ScrollVolume)
        {
            if (event.getAction() == KeyEvent.ACTION_DOWN)
            {
                // The number of rows on screen is the jump size, so one key press moves about one
                // screenful.
                int AddItem=listViewCache.getLastVisiblePosition()-listViewCache.getFirstVisiblePosition();
                switch (event.getKeyCode())
                {
                    case KeyEvent.KEYCODE_VOLUME_UP:
                        int selection=listViewCache.getFirstVisiblePosition()-AddItem;
                        // Clamped so an upward jump near the top lands on the first row.
                        if (selection<0)
                            selection=0;
                        listViewCache.setSelection(selection);
                        return true;
                    case KeyEvent.KEYCODE_VOLUME_DOWN:
                        selection=listViewCache.getFirstVisiblePosition()+AddItem;
                        listViewCache.setSelection(selection);
                        return true;
                }
            }
            if (event.getAction() == KeyEvent.ACTION_UP)
            {
                // Volume key-up events are consumed too, so the system volume does not change
                // while volume scrolling is on.
                if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP ||
                        event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN)
                {
                    return true;
                }
            }
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // RESULT_OK from the detail screen closes this list as well; the reload below still runs.
        if (resultCode == RESULT_OK)
        {
            finish();
        }
        if (requestCode == REQUEST_END_DETAIL)
        {
            // Clear empties the rows and forces HaveMore to recount, which is needed because
            // Reload only appends.
            adapter.Clear();
            page=-1;
            RestartLoader();
        }
    }
    
    @Override
    public void onResume()
    {
        super.onResume();

        Display display = getWindowManager().getDefaultDisplay();
        displayHeight = display.getHeight();
        // Volume scrolling defaults to on when the option has never been saved.
        ScrollVolume=options.getBoolean("VolumeScroll",true);
        OneStepToExit=false;
    }

    @Override
    public Loader<Cursor> onCreateLoader(int id, Bundle args)
    {
        // Args are null only for the initLoader call; every restart carries the page number to
        // load.
        return args == null ?
                new MyCursorLoader(this,0,dbHelper) : new MyCursorLoader(this,args.getInt("page"),dbHelper);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor)
    {
        adapter.Reload(cursor);
        // Cleared only after the rows are appended, so onScroll asks for the next page only once
        // this one is in the adapter.
        LoadInProgress=false;
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
    }

    static class MyCursorLoader extends CursorLoader
    {
        DBHelper DB;
        int page;

        public MyCursorLoader(Context context, int Page, DBHelper db)
        {
            super(context);
            DB=db;
            page=Page;
        }

        @Override
        public Cursor loadInBackground()
        {
            // Runs on the loader's background thread, which keeps the query off the UI thread.
            return DB.getAllData(page);
        }
    }
}
