/*
 * Tests the Options screen and what its settings change elsewhere: the cache size label, the
 * clear-cache button, writing the LurkOptions preferences only on Back, keeping the screen on, the
 * WebView's initial scale and image loading, and paging by volume keys. saveOptions sets every
 * control and presses Back, and screens opened afterwards read the stored values when they are
 * created. RecordingWebView replaces WebView's shadow to count calls whose effect can't otherwise
 * be seen.
 */
package com.elvonia.lurkreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

/**
 * Installs RecordingWebView for every WebView these tests create.
 */
@Config(shadows = OptionsTest.RecordingWebView.class)
public class OptionsTest extends AppTestBase
{
    /** Records the WebView calls whose effect Robolectric's WebView doesn't keep. */
    @Implements(WebView.class)
    public static class RecordingWebView extends ShadowWebView
    {
        /**
         * Last scale passed to setInitialScale and counts of page scroll calls; each WebView gets
         * its own shadow, so the counts start at zero for each screen.
         */
        int initialScale, pageUps, pageDowns;

        @Implementation
        protected void setInitialScale(int scale) { initialScale = scale; }

        @Implementation
        protected boolean pageUp(boolean top) { pageUps++; return true; }

        @Implementation
        protected boolean pageDown(boolean bottom) { pageDowns++; return true; }
    }

    static SharedPreferences prefs()
    {
        // The same preferences file the Options screen writes, opened with mode 0, private.
        return RuntimeEnvironment.getApplication().getSharedPreferences("LurkOptions", 0);
    }

    static ActivityController<Options> openOptions()
    {
        MainPage_ main = startMain();
        shadowOf(main).clickMenuItem(R.id.menu_options);
        return follow(main, Options.class);
    }

    /** Sets the options on the Options screen and leaves it by Back. */
    static void saveOptions(boolean autoCache, boolean volumeScroll, boolean light, boolean pictures, int fontPosition)
    {
        Options options = openOptions().get();
        options.checkBoxAutoCache.setChecked(autoCache);
        options.checkBoxVolumeScroll.setChecked(volumeScroll);
        options.checkBoxLight.setChecked(light);
        options.checkBoxPictures.setChecked(pictures);
        options.spinnerFontSize.setSelection(fontPosition);
        // Back is what stores the values; leaving by finish stores nothing, as
        // showsCacheSizeAndSavesOnBackOnly checks.
        options.onBackPressed();
    }

    static boolean keepsScreenOn(BaseActivity activity)
    {
        return (activity.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0;
    }

    static Detail_ openDetail()
    {
        return DetailTest.find("Тролль").get();
    }

    static boolean pressVolume(BaseActivity activity, int keyCode)
    {
        return activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, keyCode));
    }

    @Test
    public void showsCacheSizeAndSavesOnBackOnly() throws Exception
    {
        ActivityController<Options> controller = openOptions();
        Options options = controller.get();
        // Writes 1572864 bytes, 1.5 × 1048576, into the WebView cache folder, then closes the
        // screen so the next one measures the file.
        File cache = options.getCacheDirWebView();
        cache.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(cache, "page")))
        {
            out.write(new byte[1572864]);
        }
        controller.pause().stop().destroy();

        options = openOptions().get();
        assertEquals("Объём кэша: 1.5 мб.", options.textViewSize.getText().toString());
        assertEquals(28, options.spinnerFontSize.getCount());
        assertEquals("100%", options.spinnerFontSize.getItemAtPosition(7));
        // With no preferences stored, all four boxes start checked; unchecking them and leaving by
        // finish must write nothing.
        for (CheckBox box : new CheckBox[] {options.checkBoxAutoCache, options.checkBoxVolumeScroll, options.checkBoxLight, options.checkBoxPictures})
        {
            assertTrue(box.isChecked());
            box.setChecked(false);
        }
        options.spinnerFontSize.setSelection(7);
        options.finish();
        assertTrue(prefs().getAll().isEmpty());

        // Mixed values test each key apart from the others, and each getBoolean default is the
        // opposite of the expected value, so a missing key fails.
        saveOptions(false, true, false, true, 12);
        assertFalse(prefs().getBoolean("AutoCache", true));
        assertTrue(prefs().getBoolean("VolumeScroll", false));
        assertFalse(prefs().getBoolean("Light", true));
        assertTrue(prefs().getBoolean("Pictures", false));
        assertEquals(12, prefs().getInt("FontSize", 0));
        // A new Options screen reads the stored position back into the spinner.
        assertEquals(12, openOptions().get().spinnerFontSize.getSelectedItemPosition());
    }

    @Test
    public void clearCacheEmptiesPagesAndWebviewCache() throws Exception
    {
        Options options = openOptions().get();
        ListPageTest.savePages(1);
        File cache = options.getCacheDirWebView();
        cache.mkdirs();
        File page = new File(cache, "page");
        new FileOutputStream(page).close();

        options.buttonClearCache.performClick();
        assertEquals(0, savedCount(null));
        assertFalse(page.exists());
        assertEquals("Кэш очищен начисто.", ShadowToast.getTextOfLatestToast());
        assertEquals("Объём кэша: 0.0 мб.", options.textViewSize.getText().toString());
    }

    @Test
    public void lightKeepsEveryScreenOn()
    {
        // Before any preference is saved, the main screen doesn't keep the display on.
        assertFalse(keepsScreenOn(startMain()));
        saveOptions(true, true, true, true, 7);
        assertTrue(keepsScreenOn(startMain()));
        // With Light on, the main, list and article screens all set FLAG_KEEP_SCREEN_ON.
        assertTrue(keepsScreenOn(Robolectric.buildActivity(ListPage.class).setup().get()));
        assertTrue(keepsScreenOn(openDetail()));
    }

    @Test
    public void fontSizeAndPicturesReachTheWebView()
    {
        saveOptions(true, true, false, false, 7);
        Detail detail = openDetail();
        // Font position 7, shown as 100%, reaches the WebView as initial scale 100, and Pictures
        // off turns off automatic image loading.
        assertEquals(100, ((RecordingWebView) Shadow.extract(detail.webView)).initialScale);
        assertFalse(detail.webView.getSettings().getLoadsImagesAutomatically());

        saveOptions(true, true, false, true, 0);
        detail = openDetail();
        // Position 0 gives scale 30, and Pictures on restores image loading.
        assertEquals(30, ((RecordingWebView) Shadow.extract(detail.webView)).initialScale);
        assertTrue(detail.webView.getSettings().getLoadsImagesAutomatically());
    }

    @Test
    public void volumeKeysPageDetailAndList()
    {
        // With no preferences stored, volume keys already page: each key is consumed and calls
        // pageDown or pageUp once.
        Detail detail = openDetail();
        RecordingWebView web = Shadow.extract(detail.webView);
        assertTrue(pressVolume(detail, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertTrue(pressVolume(detail, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(1, web.pageDowns);
        assertEquals(1, web.pageUps);

        ListPageTest.savePages(20);
        ListPage list = Robolectric.buildActivity(ListPage.class).setup().get();
        ListPageTest.waitForRows(list, 20);
        // One screenful is the span from the first to the last visible row; volume down must move
        // the first visible row by that much.
        int step = list.listViewCache.getLastVisiblePosition() - list.listViewCache.getFirstVisiblePosition();
        assertTrue(step > 0);
        assertTrue(pressVolume(list, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        assertEquals(step, list.listViewCache.getFirstVisiblePosition());

        // With VolumeScroll off, volume keys are not consumed and neither screen scrolls.
        saveOptions(true, false, false, true, 7);
        detail = openDetail();
        assertFalse(pressVolume(detail, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(0, ((RecordingWebView) Shadow.extract(detail.webView)).pageDowns);
        list = Robolectric.buildActivity(ListPage.class).setup().get();
        ListPageTest.waitForRows(list, 20);
        assertFalse(pressVolume(list, KeyEvent.KEYCODE_VOLUME_DOWN));
        idle();
        assertEquals(0, list.listViewCache.getFirstVisiblePosition());
    }
}
