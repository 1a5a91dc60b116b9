/*
 * Home screen: a search box plus buttons that open a named page, a random page, the saved-pages
 * list or the StandartPages screen, with a menu for options, about and exit. AndroidAnnotations
 * injects the views, so editFind can be used from init onward, and init sets up the key listener
 * and the random generator. Pressing Enter or the keyboard's search or done action in the box
 * opens Detail_ with the typed text as the page name. Leaving takes two back presses, and the
 * first one only shows a hint.
 */
package com.elvonia.lurkreader;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.Click;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

import java.util.Random;

@EActivity(R.layout.main)
public class MainPage extends BaseActivity implements View.OnKeyListener
{
    /**
     * Injected by AndroidAnnotations once the layout is set, so it cannot be used in onCreate.
     */
    @ViewById(R.id.editFind)
    EditText editFind;
    /**
     * Set by the first back press and reset on every resume, so both presses must happen without
     * leaving the screen.
     */
    boolean OneStepToExit=false;
    Random randomGenerator;
    /**
     * Hint texts; onResume picks one at random each time the screen is shown.
     */
    String[]captions={"Искомый мем","Что ищем, друже?","Таки что ищем?"};
    
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // requestFeature must run before any content is added, so it is called here, ahead of the
        // layout being set.
        getWindow().requestFeature(Window.FEATURE_PROGRESS);
    }

    @AfterViews
    protected void init()
    {
        editFind.setOnKeyListener(this);
        randomGenerator = new Random();
    }
    
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.main, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case R.id.menu_options:
                Intent intentOptions = new Intent(this, Options.class);
                startActivity(intentOptions);
                break;
            case R.id.menu_about:
                Intent intentAbout = new Intent(this, About.class);
                startActivity(intentAbout);
                break;
            case R.id.menu_exit:
                this.finish();
                break;
            default:
                break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKey(View view, int keyCode, KeyEvent keyEvent)
    {
        switch (view.getId())
        {
            case R.id.editFind:
                // The Enter test only accepts ACTION_DOWN, so the matching key-up does not open a
                // second detail screen.
                if (keyCode == EditorInfo.IME_ACTION_SEARCH
                        || keyCode == EditorInfo.IME_ACTION_DONE
                        || (keyEvent.getAction() == KeyEvent.ACTION_DOWN
                        && keyEvent.getKeyCode() == KeyEvent.KEYCODE_ENTER))
                {
                    ButtonFindClick();
                    return true;
                }
                break;
        }
        // Returning false lets all other keys reach the EditText, so normal typing still works.
        return false;
    }

    @Override
    public void onResume()
    {
        super.onResume();

        // Runs on every resume so the hint changes each time the screen comes back;
        // randomGenerator already exists because init runs during onCreate.
        editFind.setHint(captions[randomGenerator.nextInt(captions.length)]);
        OneStepToExit=false;
    }

    @Click(R.id.buttonFind)
    public void ButtonFindClick()
    {
        // The text is passed unchanged, including empty or whitespace-only input.
        String searchText = editFind.getText().toString();
        Intent intentDetail = new Intent(this, Detail_.class);
        intentDetail.putExtra("name", searchText);
        startActivity(intentDetail);
    }

    @Click(R.id.buttonShowList)
    public void ButtonShowListClick()
    {
        Intent intentList = new Intent(this, ListPage.class);
        startActivity(intentList);
    }

    @Click(R.id.buttonShowRandom)
    public void ButtonShowRandom()
    {
        Intent intentRandom =new Intent(this, Detail_.class);
        // Takes the same name-based path as a search, using the wiki's special page for a random
        // article.
        intentRandom.putExtra("name","Служебная:Random");
        startActivity(intentRandom);
    }

    @Click(R.id.buttonStandartPage)
    public void ButtonShowPages()
    {
        Intent intentStandartPages =new Intent(this, StandartPages.class);
        startActivity(intentStandartPages);
    }

    @Override
    public void onBackPressed()
    {
        // The first press only arms the flag and shows the hint; super.onBackPressed runs only on
        // the second press.
        if (OneStepToExit)
            super.onBackPressed();
        else
        {
            OneStepToExit=true;
            Message("Нажмите кнопку НАЗАД снова, чтобы выйти из программы.");
        }
    }
}
