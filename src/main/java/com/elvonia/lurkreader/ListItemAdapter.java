/*
 * Backs the saved-pages list with an in-memory list of captions that grows as Reload appends each
 * page's cursor. HaveMore counts the table once and caches the total in maxCount until Clear
 * resets it. Each row's delete icon removes its caption from both the in-memory list and the pages
 * table.
 */
package com.elvonia.lurkreader;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

public class ListItemAdapter extends BaseAdapter
{
    /**
     * Rows per page: DBHelper.getAllData uses it for the LIMIT, and ListPage uses half of it as
     * the scroll margin that triggers the next load.
     */
    public static int LoadCount=30;
    ArrayList<String> items=new ArrayList<>();
    LayoutInflater lInflater;
    DBHelper dbHelper;
    private Cursor cursor;
    /**
     * A maxCount of -1 means the rows have not been counted yet.
     */
    int pageNumber=0,maxCount=-1;

    public ListItemAdapter(Context context, DBHelper _dbHelper)
    {
        this.dbHelper=_dbHelper;
        pageNumber=0;
        lInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    public boolean HaveMore(int page)
    {
        if (maxCount==-1)
        {
            Cursor c = this.dbHelper.getReadableDatabase().query("pages", null, null, null, null, null, "caption ASC");
            maxCount=c.getCount();
            c.close();
        }

        // With 100 saved rows, page 3 gives 31*3=93<100, so true, and page 4 gives 124, so false.
        return (LoadCount+1)*page<maxCount;
    }

    public void Clear()
    {
        Log.d("hh","CLEAR");
        // Resetting maxCount makes the next HaveMore recount, so it picks up rows added or deleted
        // since the last count.
        maxCount=-1;
        items.clear();
        notifyDataSetChanged();
    }

    public void Reload(Cursor newCursor)
    {
        // Rows are appended to items rather than replacing them, so a full reload needs Clear to
        // run first.
        cursor=newCursor;
        if (cursor.moveToFirst()) {
            do {
                items.add(cursor.getString(cursor.getColumnIndex("caption")));
                notifyDataSetChanged();
            } while (cursor.moveToNext());
        }
    }

    @Override
    public int getCount()
    {
        return items.size();
    }

    @Override
    public String getItem(int position)
    {
        return items.get(position);
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        View view = convertView;
        if (view == null)
            view = lInflater.inflate(R.layout.list_item, parent, false);
        if (position>=items.size())
        {
            view.setVisibility(View.GONE);
        }
        else
        {
            TextView textViewText = ((TextView) view.findViewById(R.id.textViewText));
            ImageView imageViewDelete = ((ImageView) view.findViewById(R.id.imageViewDelete));

            textViewText.setText(items.get(position));
            // The position is stored on the icon because a recycled row view's listener must read
            // the row it shows now, not the one it was created for.
            imageViewDelete.setTag(position);
            imageViewDelete.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    int itemPosition = (int) view.getTag();
                    String name = items.get(itemPosition);
                    items.remove(itemPosition);
                    SQLiteDatabase db = dbHelper.getWritableDatabase();
                    // Deletes every row with this caption, so duplicate titles all disappear
                    // together.
                    db.delete("pages", "caption = ?", new String[]
                            {
                                    name
                            });
                    notifyDataSetChanged();
                }
            });
        }
        return view;
    }
}
