/*
 * Drives the article screen end to end against a local server of stub pages: search, random and
 * standard pages, link taps, back navigation, the menu, saving to the pages table and rotation.
 * Each test opens Detail_ through the main screen with find, runs the queued download with
 * download, and reads the HTML last handed to the WebView through shown and heading. Because
 * AppTestBase holds AsyncTask work, a test can also look at the screen between a download's steps.
 */
package com.elvonia.lurkreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.widget.EditText;

import com.sun.net.httpserver.HttpServer;

import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Paths;

import org.jsoup.Jsoup;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import wiki.WikiSite;

/** Reading jobs, against the replacement site that the hosts file points the app's URLs at. */
public class DetailTest extends AppTestBase
{
    /**
     * Link address of the Мем article; tests tap it and look it up by url in the pages table.
     */
    static final String MEME_URL = "http://lurkmore.to/%D0%9C%D0%B5%D0%BC";
    HttpServer site;

    @Before
    public void startSite() throws Exception
    {
        // Port 80, so the app's plain http addresses reach this server without a port number.
        site = WikiSite.start(Paths.get("stubs/site/wiki/pages"), 80);
    }

    @After
    public void stopSite()
    {
        // siteDownShowsErrorText stops the server itself and leaves site null.
        if (site != null)
            site.stop(0);
    }

    /** Types the name on the main screen, presses Find and opens the Detail_ it asks for. */
    static ActivityController<Detail_> find(String name)
    {
        MainPage_ main = startMain();
        ((EditText) main.findViewById(R.id.editFind)).setText(name);
        main.findViewById(R.id.buttonFind).performClick();
        // Only builds the Detail_ from the intent the click sent; its download stays queued until
        // the test calls download.
        return follow(main, Detail_.class);
    }

    static String shown(Detail detail)
    {
        // The text comes from the last loadDataWithBaseURL call, so it is what the activity last
        // handed the WebView.
        return shadowOf(detail.webView).getLastLoadDataWithBaseURL().data;
    }

    static String heading(Detail detail)
    {
        return Jsoup.parse(shown(detail)).select("#firstHeading").text();
    }

    static String url(String title)
    {
        return "http://lurkmore.to/" + URLEncoder.encode(title, StandardCharsets.UTF_8);
    }

    void click(Detail detail, String url)
    {
        // Calls the activity's WebViewClient the way the WebView would for a tapped link, so the
        // app's own routing runs.
        shadowOf(detail.webView).getWebViewClient().shouldOverrideUrlLoading(detail.webView, url);
    }

    @Test
    public void findDownloadsCleansShowsAndSaves()
    {
        Detail detail = find("Тролль").get();
        assertEquals(View.VISIBLE, detail.progressBar.getVisibility());
        // Runs the background step and only the first main-thread task it posted, catching the
        // progress text before the page replaces it.
        background.remove(0).run();
        ShadowLooper.runMainLooperOneTask();
        assertTrue(detail.textViewStatus.getText().toString().startsWith("Процесс идёт! Уже скачано"));
        idle();

        String html = shown(detail);
        assertEquals("Тролль", heading(detail));
        assertEquals("Тролль", detail.getTitle().toString());
        // Cleaning strips the footer, the side column and section edit links.
        assertFalse(html.contains("id=\"footer\"") || html.contains("column-one") || html.contains("editsection"));
        // Relative article links come out as full addresses.
        assertTrue(html.contains("href=\"" + MEME_URL + "\""));
        assertEquals(View.VISIBLE, detail.webView.getVisibility());
        // A found article is stored exactly once under its caption.
        assertEquals(1, savedCount("caption = ?", "Тролль"));
    }

    @Test
    public void unknownNameShowsSearchResultsUnsaved()
    {
        Detail detail = find("рол").get();
        download();
        assertEquals("Результаты поиска", heading(detail));
        assertTrue(shown(detail).contains("Тролль"));
        // A search results page adds no row to the pages table.
        assertEquals(0, savedCount(null));
    }

    @Test
    public void randomFromMainAndMenu()
    {
        MainPage_ main = startMain();
        main.findViewById(R.id.buttonShowRandom).performClick();
        Detail detail = follow(main, Detail_.class).get();
        // The random button sends a special page name instead of typed text.
        assertEquals("Служебная:Random", detail.getIntent().getStringExtra("name"));
        download();
        // Either stub article may come back, so both headings pass.
        assertTrue(heading(detail).matches("Тролль|Мем"));

        shadowOf(detail).clickMenuItem(R.id.menu_random_page);
        download();
        assertTrue(heading(detail).matches("Тролль|Мем"));
        // Each page shown is pushed onto oldHtml, so two random pages leave two entries.
        assertEquals(2, detail.oldHtml.size());
    }

    @Test
    public void standardPageOpensAndIsNotSaved()
    {
        StandartPages pages = Robolectric.buildActivity(StandartPages.class).setup().get();
        // Tapping the eighth standard page closes the list once it has sent the intent.
        pages.listViewPages.performItemClick(null, 7, 7);
        assertTrue(pages.isFinishing());
        Detail detail = follow(pages, Detail_.class).get();
        assertEquals(pages.PagesUrl[7], detail.getIntent().getStringExtra("name"));
        download();
        assertEquals("Категория:Мемы", heading(detail));
        assertEquals(0, savedCount(null));
    }

    @Test
    public void linksOpenSavedDownloadedOrOutside()
    {
        Detail detail = find("Тролль").get();
        download();

        // An unsaved link is titled at once, then downloaded and stored under its address.
        click(detail, MEME_URL);
        assertEquals("Мем", detail.getTitle().toString());
        download();
        assertEquals("Мем", heading(detail));
        assertEquals(1, savedCount("url = ?", MEME_URL));

        detail.onBackPressed();
        // After Back the same link comes from the database, so no download is queued.
        click(detail, MEME_URL);
        assertTrue(background.isEmpty());
        assertEquals("Мем", heading(detail));

        // Addresses off the wiki host go to an outside app through ACTION_VIEW; a javascript link
        // starts nothing.
        click(detail, "http://example.com/troll");
        Intent outside = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, outside.getAction());
        assertEquals("http://example.com/troll", outside.getDataString());

        click(detail, "javascript:void(0)");
        assertNull(shadowOf(detail).getNextStartedActivity());

        // The bare host address is downloaded, and the stub answers with its no-such-article page.
        click(detail, "http://lurkmore.to/");
        download();
        assertEquals("Нет такой статьи", heading(detail));
    }

    @Test
    public void backStepsThroughHistoryWithScrollAndLeavesAtFirst()
    {
        Detail detail = find("Тролль").get();
        download();
        // Scroll is kept per history entry: the new page starts at the top and Back restores 120.
        detail.webView.scrollTo(0, 120);
        click(detail, MEME_URL);
        download();
        assertEquals(0, detail.webView.getScrollY());

        detail.onBackPressed();
        assertEquals("Тролль", heading(detail));
        assertEquals("Тролль", detail.getTitle().toString());
        assertEquals(120, detail.webView.getScrollY());
        assertFalse(detail.isFinishing());

        // Back before this link's download runs: when the late download finishes it neither
        // replaces Тролль nor adds to oldHtml.
        click(detail, MEME_URL.replace("%D0%9C%D0%B5%D0%BC", "Несуществующая_статья"));
        detail.onBackPressed();
        download();
        assertEquals("Тролль", heading(detail));
        assertEquals(1, detail.oldHtml.size());

        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void backAfterANewLinkShowsThePageBefore()
    {
        Detail detail = find("Тролль").get();
        download();
        click(detail, MEME_URL);
        download();
        click(detail, url("Обсуждение:Тролль"));
        download();

        // Back from the third page shows the second; a new link then Back, and a reload, must each
        // leave Мем on top with only Тролль below it.
        detail.onBackPressed();
        assertEquals("Мем", heading(detail));
        click(detail, url("Категория:Мемы"));
        download();
        detail.onBackPressed();
        assertEquals("Мем", heading(detail));
        shadowOf(detail).clickMenuItem(R.id.menu_reload_page);
        download();
        assertEquals("Мем", heading(detail));
        detail.onBackPressed();
        assertEquals("Тролль", heading(detail));
        detail.onBackPressed();
        assertTrue(detail.isFinishing());
    }

    @Test
    public void menuSharesSavesReloadsDiscussesAndGoesBack()
    {
        ActivityController<Detail_> controller = find("Тролль");
        Detail detail = controller.get();
        download();
        // Seven menu items once a page is shown.
        assertEquals(7, shadowOf(detail).getOptionsMenu().size());

        shadowOf(detail).clickMenuItem(R.id.menu_share);
        Intent chooser = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The share intent is wrapped in a chooser, with the page address at the end of its text.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://lurkmore.to/%D0%A2%D1%80%D0%BE%D0%BB%D0%BB%D1%8C"));

        shadowOf(detail).clickMenuItem(R.id.menu_reload_page);
        download();
        assertEquals("Тролль", heading(detail));
        // Reload replaces the current entry instead of pushing another.
        assertEquals(1, detail.oldHtml.size());

        shadowOf(detail).clickMenuItem(R.id.show_discussion);
        download();
        assertEquals("Обсуждение:Тролль", heading(detail));
        // Saving by menu writes the discussion page straight away.
        shadowOf(detail).clickMenuItem(R.id.menu_cache_now);
        assertEquals(1, savedCount("caption = ?", "Обсуждение:Тролль"));

        // The forced back item finishes with RESULT_OK and the plain one with RESULT_CANCELED;
        // ListPage closes itself on RESULT_OK.
        shadowOf(detail).clickMenuItem(R.id.menu_back_force);
        assertTrue(detail.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(detail).getResultCode());

        Detail plain = find("Мем").get();
        download();
        shadowOf(plain).clickMenuItem(R.id.menu_back);
        assertTrue(plain.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(plain).getResultCode());
    }

    @Test
    public void cacheNowOnSavedPageKeepsItsUrlAndHtml()
    {
        find("Тролль").get();
        download();
        // Opened again as the saved list opens it: by name, from the database.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Detail_.class).putExtra("name", "Тролль");
        Detail saved = Robolectric.buildActivity(Detail_.class, intent).setup().get();
        // The caption is saved already, so nothing is downloaded.
        assertTrue(background.isEmpty());
        assertEquals("Тролль", heading(saved));
        shadowOf(saved).clickMenuItem(R.id.menu_cache_now);
        // Saving again adds no row, and the row keeps the search address the first find stored,
        // along with the page HTML.
        assertEquals(1, savedCount(null));
        assertEquals(1, savedCount("caption = ? AND url LIKE ? AND html LIKE ?", "Тролль", "http://lurkmore.to/index.php?search=%", "%firstHeading%"));
    }

    @Test
    public void cacheNowAfterBackOrSavedLinkSavesThePageShown()
    {
        Detail detail = find("Тролль").get();
        download();
        click(detail, MEME_URL);
        download();
        detail.onBackPressed();
        // Saving after Back must store the page now shown, Тролль, not Мем.
        shadowOf(detail).clickMenuItem(R.id.menu_cache_now);

        click(detail, url("Обсуждение:Тролль"));
        download();
        detail.onBackPressed();
        // Мем now comes from the database, and saving it again must not add a second Мем row.
        click(detail, MEME_URL);
        assertTrue(background.isEmpty());
        shadowOf(detail).clickMenuItem(R.id.menu_cache_now);

        // Three rows: Тролль under its search address, Мем once despite two saves, and the
        // discussion page stored by its download.
        assertEquals(3, savedCount(null));
        assertEquals(1, savedCount("caption = ? AND url LIKE ? AND html LIKE ?", "Тролль", "%search=%", "%>Тролль</h1>%"));
        assertEquals(1, savedCount("caption = ? AND url = ? AND html LIKE ?", "Мем", MEME_URL, "%>Мем</h1>%"));
        assertEquals(1, savedCount("caption = ? AND url = ?", "Обсуждение:Тролль", url("Обсуждение:Тролль")));
    }

    @Test
    public void noNetworkSaysFail()
    {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the find shows a failure toast and leaves history empty.
        shadowOf(cm).setActiveNetworkInfo(null);
        Detail detail = find("Тролль").get();
        download();
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Фэил."));
        assertTrue(detail.oldHtml.isEmpty());
    }

    @Test
    public void siteDownShowsErrorText()
    {
        // With the server stopped, the connection error text is shown instead of a page and
        // nothing is saved.
        site.stop(0);
        site = null;
        Detail detail = find("Тролль").get();
        download();
        assertTrue(shown(detail).contains("Connection refused"));
        assertEquals(0, savedCount(null));
    }

    @Test
    public void rotationKeepsPageHistoryAndScroll()
    {
        ActivityController<Detail_> controller = find("Тролль");
        download();
        click(controller.get(), MEME_URL);
        download();
        controller.get().webView.scrollTo(0, 75);

        // Recreating the activity, as rotation does, must keep the title, the page, both history
        // entries and the scroll offset.
        Detail rotated = controller.recreate().get();
        assertEquals("Мем", rotated.getTitle().toString());
        assertEquals("Мем", heading(rotated));
        assertEquals(2, rotated.oldHtml.size());
        assertEquals(75, rotated.webView.getScrollY());
        rotated.onBackPressed();
        assertEquals("Тролль", heading(rotated));
    }

    @Test
    public void clearStringRewritesYoutubeAndLinks()
    {
        String html = "<html><body><h1 id='firstHeading'>Мем</h1><div id='bodyContent'>"
                + "<div class='embed-placeholder' data-video-source='youtube' data-video-id='abc' width='320px' height='240px'"
                + " style='background-image:url(//i.ytimg.com/vi/abc/0.jpg);width:320px'>Видео</div>"
                + "<div class='embed-placeholder' data-video-source='vimeo' style='background-image:url(//v.example/1.jpg)'>V</div>"
                + "<a href='/%D0%9C'>М</a><img src='//www.example.org/a.png'></div></body></html>";
        String out = new Detail().ClearString(Jsoup.parse(html));
        // The YouTube placeholder gets a quoted http background, its height attribute added to the
        // style, and a watch link built from data-video-id.
        assertTrue(out.contains("background-image:url('http://i.ytimg.com/vi/abc/0.jpg');width:320px;height:240px;"));
        assertTrue(out.contains("href=\"http://www.youtube.com/watch?v=abc\""));
        // Other sources' placeholders keep their style, with http: added to the protocol-relative
        // address.
        assertTrue(out.contains("url(http://v.example/1.jpg)"));
        // Root-relative links gain the wiki host, protocol-relative images gain http:, and no
        // address gets the scheme twice.
        assertTrue(out.contains("href=\"http://lurkmore.to/%D0%9C\""));
        assertTrue(out.contains("src=\"http://www.example.org/a.png\""));
        assertFalse(out.contains("http:http:"));
    }
}
