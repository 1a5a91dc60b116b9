/*
 * Shows and edits reader settings: onCreate loads four checkboxes and a font-size spinner from the
 * inherited options preferences, and onBackPressed writes them back. It also shows the PageDB file
 * plus cache directory size in megabytes. The single button empties the pages table and the cache
 * files.
 */
package com.elvonia.lurkreader;

import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

public class Options extends BaseActivity implements View.OnClickListener
{
	CheckBox checkBoxAutoCache;
	CheckBox checkBoxVolumeScroll;
	CheckBox checkBoxLight;
	CheckBox checkBoxPictures;
	Button buttonClearCache;
	TextView textViewSize;
	Spinner spinnerFontSize;

	ArrayAdapter<String> adapter;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.options);

		checkBoxAutoCache = (CheckBox) findViewById(R.id.checkBoxAutoCache);
		checkBoxVolumeScroll = (CheckBox) findViewById(R.id.checkBoxVolumeScroll);
		checkBoxLight = (CheckBox) findViewById(R.id.checkBoxLight);
		checkBoxPictures=(CheckBox) findViewById(R.id.checkBoxPictures);
		textViewSize = (TextView) findViewById(R.id.textViewSize);
		buttonClearCache = (Button) findViewById(R.id.buttonClearCache);

		buttonClearCache.setOnClickListener(this);

		spinnerFontSize = (Spinner) findViewById(R.id.spinnerFontSize);

		File f= getDatabasePath("PageDB");
		// Bytes are divided by 1024 twice and rounded to two decimals via ×100/100.0; e.g.
		// 3,670,016 bytes gives 3.5.
		float allSize = f.length()+getCacheDirSize();
	    allSize=allSize/1024/1024;
	    textViewSize.setText("Объём кэша: "+Math.round(allSize*100)/100.0+" мб.");

	    checkBoxAutoCache.setChecked(options.getBoolean("AutoCache", true));
		checkBoxVolumeScroll.setChecked(options.getBoolean("VolumeScroll", true));
		checkBoxLight.setChecked(options.getBoolean("Light", true));
		checkBoxPictures.setChecked(options.getBoolean("Pictures", true));

		adapter = new ArrayAdapter<String>(this, R.layout.spinner_item);
		spinnerFontSize.setAdapter(adapter);
		
		// Builds 28 labels from 30% (i=-7) to 300% (i=20) in steps of 10; FontSize stores a list
		// position, so its default 0 means 30%.
		for (int i=-7;i<=20;i++)
		{
			adapter.add((i*10+100)+"%");
		}
		
		spinnerFontSize.setSelection(options.getInt("FontSize", 0));
	}

	@Override
	public void onBackPressed()
	{
		SharedPreferences.Editor ed = options.edit();
		ed.putBoolean("AutoCache", checkBoxAutoCache.isChecked());
		ed.putBoolean("VolumeScroll", checkBoxVolumeScroll.isChecked());
		ed.putBoolean("Pictures", checkBoxPictures.isChecked());
		ed.putBoolean("Light", checkBoxLight.isChecked());
		// Saves the spinner position, not the percentage text.
		ed.putInt("FontSize", spinnerFontSize.getSelectedItemPosition());
		ed.commit();
		super.onBackPressed();
	}

	@Override
	public void onClick(View view)
	{
		SQLiteDatabase db = dbHelper.getWritableDatabase();
		// The null where clause deletes every row.
		db.delete("pages", null, null);

		DeleteFilesInCache();

		Message("Кэш очищен начисто.");
		// Label is set to zero directly instead of being re-measured.
		textViewSize.setText("Объём кэша: 0.0 мб.");
	}
}
