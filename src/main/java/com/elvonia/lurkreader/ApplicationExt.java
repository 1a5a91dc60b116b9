/*
 * Points the application cache directory at the package's cache folder on mounted external
 * storage, and falls back to internal cache storage otherwise.
 */
package com.elvonia.lurkreader;

import android.app.Application;
import android.os.Environment;

import java.io.File;

public class ApplicationExt extends Application
{
    @Override
    public File getCacheDir()
    {
        File cachePath=getExternalCachePath();
        if (cachePath==null)
            cachePath=super.getCacheDir();
        return cachePath;
    }

    /**
     * Returns null unless the storage state is MEDIA_MOUNTED; getCacheDir treats that null as the
     * cue to fall back.
     */
    private File getExternalCachePath()
    {
        File sdDir=null;
        String sdState=Environment.getExternalStorageState();
        if(Environment.MEDIA_MOUNTED.equals(sdState))
        {
            File sdPath=Environment.getExternalStorageDirectory();
            sdDir=new File(sdPath,"Android"+File.separator+"data"+File.separator+getPackageName()+File.separator+"cache");
        }
        return sdDir;
    }
}
