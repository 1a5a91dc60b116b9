/*
 * Shared base for the screens: onCreate opens the database helper and the LurkOptions preferences,
 * which onResume then reads to apply the keep-screen-on setting, so subclasses must call
 * super.onCreate before they use dbHelper or options. ClearData strips navigation and editing
 * chrome from a jsoup document and caps its widths at displayWidth, recording the heading in
 * nameText and whether the page may be saved in canSave. The cache helpers measure and empty the
 * webviewCache folder under the application cache directory, and onStart and onStop report
 * activity lifetime to analytics.
 */
package com.elvonia.lurkreader;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;

import java.io.File;

import org.jsoup.nodes.Document;

public class BaseActivity extends FragmentActivity {
    /**
     * Mirrors the Light preference; ChangeLight reads it to set or clear the keep-screen-on window
     * flag.
     */
    boolean LightOn=false;
    SharedPreferences options;
    /**
     * Display titles; each index matches the same index in PagesUrl, so the two arrays must be
     * edited together.
     */
    String[]Pages={"Главная страница",//0
            "Свежие правки",//1
            "Инкубатор",//2
            "Все статьи",//3
            "Новые статьи",//4
            "FAQ",//5
            "Основы",//6
            "Мемы",//7
            "Люди",//8
            "Персонажи",//9
            "Имена и явки",//10
            "Двач",//11
            "ЖЖ",//12
            "Башорг",//13
            "Фидо",//14
            "ЛОР",//15
            "Кащенизм",//16
            "Занимательная география"};//17
    String[]PagesUrl={"Главная_страница",//0
            "Служебная:RecentChanges",//1
            "Портал:Ниасилили",//2
            "Служебная:AllPages",//3
            "Служебная:NewPages",//4
            "Lurkmore:FAQ",//5
            "Категория:Основы",//6
            "Категория:Мемы",//7
            "Категория:Люди",//8
            "Категория:Персонажи",//9
            "Имена",//10
            "Категория:Двач",//11
            "Категория:ЖЖ",//12
            "Категория:Башорг",//13
            "Категория:Фидо",//14
            "Категория:ЛОР",//15
            "Категория:Кащенизм",//16
            "Категория:Занимательная_география"};//17
    String nameText;
    /**
     * ClearData writes displayWidth as a pixel max-width into several styles, so it needs to hold
     * the screen width before ClearData runs.
     */
    int displayWidth=0,displayHeight=0;
    DBHelper dbHelper;
    /**
     * Set by ClearData: false only when the heading is the search-results title, true for any
     * other heading.
     */
    boolean canSave=false;

    public void ChangeLight()
    {
        if (LightOn)
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        else
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
    }

    public Document ClearData(Document doc)
    {
        doc.select("#p-personal").remove();
        doc.select("#column-one").remove();
        doc.select("#footer").remove();
        doc.select("#p-cactions").remove();
        doc.select(".showmenu").remove();
        doc.select(".editsection").remove();
        doc.select("form#search").remove();
        // The heading decides saveability, so a search-results page is never marked as one that
        // can be saved.
        nameText=doc.select("#firstHeading").text();
        if (!nameText.equals("Результаты поиска"))
        {
            canSave=true;
        }
        else
        {
            canSave=false;
        }
        // Inline styles override the page's own layout so the content fits one column with no
        // outer margins; with displayWidth 480, body and html get max-width:480px.
        doc.select("span.spoiler").attr("style","color:black");
        doc.select("#bodyContent").attr("style","max-width:" + displayWidth + "px;margin:0px;padding:0px;");
        doc.select("#content").attr("style","margin:0px;max-width:" + displayWidth + "px;margin:0px;padding:0px;padding-left:4px;");
        doc.select("body").attr("style","min-width:0px;max-width:" + displayWidth + "px;margin:0px;padding:0px;");
        doc.select("#column-content").attr("style","min-width:0px;margin:0px;padding:0px;");
        doc.select("#globalWrapper").attr("style","min-width:0px;margin:0px;padding:0px;");
        doc.select("html").attr("style","min-width:0px;max-width:" + displayWidth + "px;margin:0px;padding:0px;");
        return doc;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Read again on every resume, so a change made in the options screen applies when the user
        // comes back here.
        LightOn=options.getBoolean("Light",false);
        ChangeLight();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // DBHelper keeps its database handles in static fields, so each activity's helper shares
        // the same open database.
        dbHelper = new DBHelper(this);
        options=getSharedPreferences("LurkOptions",MODE_PRIVATE);
    }

    @Override
    public void onStart()
    {
        super.onStart();

        //analytics
        EasyTracker.getInstance(this).activityStart(this);
    }

    @Override
    public void onStop()
    {
        super.onStop();

        //analytics
        EasyTracker.getInstance(this).activityStop(this);
    }

    public void Message(String Text)
    {
        Toast toast = Toast.makeText(this, Text, Toast.LENGTH_LONG);
        toast.show();
    }

    @Override
    public File getCacheDir()
    {
        // Delegates to the application context, so every activity gets the directory chosen by the
        // application object, such as ApplicationExt when it is the application in use.
        return getApplicationContext().getCacheDir();
    }

    public File getCacheDirWebView()
    {
        // Only builds the path of the webviewCache subfolder; the folder itself is not created
        // here.
        return new File("", getCacheDir().getAbsolutePath()+"/webviewCache/");
    }

    /**
     * Adds up the lengths of plain files directly inside dir, without going into subfolders; a
     * missing or unreadable dir makes listFiles return null, giving 0.
     */
    public long getDirSize(File dir)
    {
        long size=0;
        File[] flist = dir.listFiles();
        if (flist!=null)
            for (File f : flist)
            {
                if (f.isFile())
                {
                    size+=f.length();
                }
            }
        return size;
    }

    public void DeleteFilesInCache()
    {
        // Removes only plain files at the top level of the webview cache folder, and the result of
        // each delete is not checked.
        File dir=getCacheDirWebView();
        File[] flist = dir.listFiles();
        if (flist!=null)
            for (File f : flist)
            {
                if (f.isFile())
                    f.delete();
            }
    }

    public long getCacheDirSize()
    {
        return getDirSize(getCacheDirWebView());
    }
}
