/*
 * Shows the about screen and puts the installed package's version name, after a Russian label,
 * into textViewVersion; if the package lookup fails, only the stack trace is printed and the
 * layout's own text stays.
 */
package com.elvonia.lurkreader;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.TextView;

public class About extends BaseActivity
{
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about);

        TextView textViewVersion = (TextView) findViewById(R.id.textViewVersion);
        try
        {
            textViewVersion.setText("Версия " + getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
        }
        catch (PackageManager.NameNotFoundException e)
        {
            e.printStackTrace();
        }
    }
}
