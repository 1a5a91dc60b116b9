/*
 * Lists the inherited Pages titles; a tap opens Detail_ with the PagesUrl entry at the same
 * position as the name extra.
 */
package com.elvonia.lurkreader;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

public class StandartPages extends BaseActivity implements AdapterView.OnItemClickListener
{

	ArrayAdapter<String> adapter;
	ListView listViewPages;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_list_item_1, Pages);
		setContentView(R.layout.pages);

		listViewPages = (ListView) findViewById(R.id.listViewPages);
		listViewPages.setAdapter(adapter);
		listViewPages.setOnItemClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id)
	{
		Intent intentDetail = new Intent(this, Detail_.class);
		// Pages and PagesUrl are read by one index, so they must match in order and length.
		intentDetail.putExtra("name", PagesUrl[position]);
		startActivity(intentDetail);
		// Finishing means back from Detail_ skips this list.
		finish();
	}
}
