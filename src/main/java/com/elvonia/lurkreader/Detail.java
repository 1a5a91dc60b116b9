/*
 * Shows one wiki article in a WebView. The page comes from the local "pages" table, or a
 * background PageLoadTask downloads it and Jsoup rewrites the HTML before display. Every page
 * shown is pushed onto the parallel oldHtml/oldUrl lists, which act as a back stack that
 * onBackPressed pops. shouldOverrideUrlLoading sends links to the same site back through the
 * cache-or-download path and hands every other link to an external viewer. The saved instance
 * state holds the stacks and the current raw HTML, so a recreated activity can redraw the page
 * without a network request.
 */
package com.elvonia.lurkreader;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.http.AndroidHttpClient;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Arrays;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

@EActivity(R.layout.detail)
public class Detail extends BaseActivity {

	@ViewById(R.id.progressBar) ProgressBar progressBar;
	@ViewById(R.id.textViewStatus) TextView textViewStatus;
	@ViewById(R.id.webView) WebView webView;

	/**
	 * LoadUrl is the address the next PageLoadTask fetches, and LoadPage sets lastUrl to the
	 * address it actually requested.
	 */
	String pageName, LoadUrl, globalText;
	/**
	 * Every code path that starts a load first cancels this task, and onPostExecute sets it back
	 * to null.
	 */
	PageLoadTask TASK;
	/**
	 * oldHtml and oldUrl are always pushed together and popped at the same index, so they must
	 * stay the same length.
	 */
	ArrayList<String> oldHtml = new ArrayList<String>();
	/**
	 * A scroll offset is pushed only when a link to the same site is followed, not on every load.
	 */
	ArrayList<Integer> oldHtmlPosition = new ArrayList<Integer>();
	ArrayList<String> oldUrl = new ArrayList<String>();
	/**
	 * Raw HTML of the page on screen, written to the cache by UpdateOrCreateitem and saved across
	 * recreation.
	 */
	String old_html_save="";
	WebChromeClient ChromeClient;
	boolean ScrollVolume = false, AutoCache = false;
	WebSettings webSettings;
	String lastUrl = "";
	/**
	 * One-shot flag: the next completed load skips pushing onto the stacks, and the flag then
	 * clears itself.
	 */
	boolean NotAddAfterLoad = false;
	WebViewClient client = null;
	PageLoadTask taskCreate=null;
	int oldCurrentPosition=0;
	/**
	 * True from onPreExecute until onPostExecute; onBackPressed uses it to cancel a download in
	 * progress.
	 */
	boolean InLoadProcess=false;
	/**
	 * Set in onCreate, so init only reads the intent on a fresh launch and leaves a recreated
	 * activity to onRestoreInstanceState.
	 */
	boolean RealFirstStart=false;

	public void SetRTitle(String text){
		// Wiki titles use underscores for spaces, so "Foo_bar" is shown as "Foo bar".
		setTitle(text.replace("_", " "));
	}
	public void SetSaveData(String html){
		// The caption comes from the #firstHeading element. A search-results page clears canSave,
		// so the cache never stores a result listing under that caption.
		nameText = Jsoup.parse(html).select("#firstHeading").text();
		canSave = !nameText.equals("Результаты поиска");
		SetRTitle(nameText);
		old_html_save=html;
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("old_html_save", old_html_save);
		outState.putString("LoadUrl", LoadUrl);
		outState.putString("getName", pageName);
		outState.putString("lastUrl", lastUrl);
		outState.putStringArrayList("oldHtml", oldHtml);
		outState.putStringArrayList("oldUrl", oldUrl);
		outState.putIntegerArrayList("oldHtmlPosition", oldHtmlPosition);
		// Saves the live scroll offset rather than the field, so the restored page returns to
		// where the user was.
		outState.putInt("oldCurrentPosition", webView.getScrollY());
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		ReloadConfig();
		
		if (taskCreate!=null){
			taskCreate.cancel(true);
		}
		oldCurrentPosition=savedInstanceState.getInt("oldCurrentPosition", 0);
		pageName = savedInstanceState.getString("getName");
		lastUrl=savedInstanceState.getString("lastUrl");
		old_html_save = savedInstanceState.getString("old_html_save");
		oldHtml = savedInstanceState.getStringArrayList("oldHtml");
		oldUrl = savedInstanceState.getStringArrayList("oldUrl");
		oldHtmlPosition = savedInstanceState.getIntegerArrayList("oldHtmlPosition");
		LoadUrl = savedInstanceState.getString("LoadUrl");
		// An empty page name means nothing was displayed yet, so the page is rebuilt from the
		// launching intent.
		if (pageName.length()<1){
			FirstStart();
		} else {
			//кэш
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			textViewStatus.setVisibility(View.VISIBLE);
			SetSaveData(old_html_save);
			// The saved HTML goes through ClearData again before display, and the scroll is set
			// after the load.
			Document doc = Jsoup.parse(old_html_save);
			doc=ClearData(doc);
			webView.loadDataWithBaseURL(null, doc.toString(), "text/html", "UTF-8", null);
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			textViewStatus.setVisibility(View.GONE);
			textViewStatus.setText("");
			webView.scrollTo(0, oldCurrentPosition);
		}
	}
	
	/**
	 * Drops the search form header and notice blocks, turns video placeholders into a thumbnail
	 * with a link, then makes the site-relative URLs absolute.
	 */
	public String ClearString(Document doc){
		doc=ClearData(doc);
		
		doc.select(".mw-search-formheader").remove();
		doc.select(".informationnotice").remove();
		
		Elements youtubeUrls = doc.select("div.embed-placeholder");
		for (Element div : youtubeUrls) {
			if (div.attr("data-video-source").contains("youtub")) {
				String style = div.attr("style");
				int indexStart = style.indexOf("background-image:url(//");
				if (indexStart==-1){
					indexStart = style.indexOf("http://");
				}
				if (indexStart!=-1){
					int indexEnd = style.indexOf(")");
					String url = style.substring(indexStart, indexEnd);
					
					url=url.replaceAll("background-image:url\\(", "http:");
					url=url.replaceAll("http:http:", "http:");
					
					// The placeholder class and embed source are removed, and the style is rebuilt
					// from the div's width and height with the thumbnail stretched to fit.
					div.removeAttr("style");
					div.removeAttr("class");
					div.removeAttr("data-video-embed-src");
					
					div.attr("style", "background-image:url('"+ url +"');"+ 
										"width:" + div.attr("width") + ";" +
										"height:" + div.attr("height") + ";" +
										"background-size:100% 100%;"
										);
					div.html("<a href='http://www.youtube.com/watch?v=" + div.attr("data-video-id") + "'>"+
							"<img style='margin-top:25%;margin-bottom:40px;' src='http://lurkmore.to/skins/common/playbutton.png'/>"+
						  	"</a>"
							);
				}
			}
		}

		String html = doc.toString()
		.replaceAll("href=\"/skins", "href=\"http://lurkmore.to/skins")
		.replaceAll("//lurkmore.so","http://lurkmore.so")
		.replaceAll("href=\"/", "href=\"http://lurkmore.to/")
		.replaceAll("url\\(//", "url(http://")
		.replaceAll("//www", "http://www")
		.replaceAll("http:http:", "http:");
		
		return html;
	}

	/**
	 * Asks for gzip and unwraps the entity only when the response is compressed. It reads 16 KB
	 * chunks and publishes the running character count after each one. The finally block closes
	 * the reader and shuts down the connection manager, even when a read fails.
	 */
	public String LoadData(String url, IMainDataPublisher publisher) throws IOException{
		HttpClient httpclient = new DefaultHttpClient();
		HttpGet httpGet = new HttpGet(url);
		httpGet.addHeader("Accept-Encoding", "gzip");
		HttpResponse response = httpclient.execute(httpGet);
		HttpEntity httpEntity = response.getEntity();

		InputStream stream = AndroidHttpClient.getUngzippedContent(httpEntity); 
		BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(stream));
		StringBuilder responseBuilder = new StringBuilder();
		char[] buff = new char[16384];
		try {
			while (true) {
				int read = bufferedReader.read(buff);
				if (read == -1) {
					break;
				} else {
					responseBuilder.append(buff, 0, read);
					publisher.Publish(PrepareSize(responseBuilder.length()));
				}
			}
		} finally {
			bufferedReader.close();
			httpclient.getConnectionManager().shutdown();
		}
		return responseBuilder.toString();
	}
	
	/**
	 * Fetches the URL and cleans the result. On an IOException it retries as a site search for
	 * pageName. If that also fails, the error text becomes the returned output and is displayed
	 * like a page.
	 */
	public String LoadPage(String url, IMainDataPublisher publisher){
		String output=null;
		boolean errorOn=false;
		try{
			// lastUrl is updated before each attempt, so a reload repeats whichever request was
			// tried last.
			lastUrl=url;
			
			String pageHtml = LoadData(url, publisher);
			
			Document doc = Jsoup.parse(pageHtml);
			output=ClearString(doc);
		} catch (IOException e){
			errorOn=true;
		}
		
		if (errorOn){
			try{
				String encodedName = URLEncoder.encode(pageName, "utf-8");
				String searchUrl = "http://lurkmore.to/index.php?search="+encodedName+"&title="+encodedName+"&go="+URLEncoder.encode("Перейти","utf-8");
				
				lastUrl=searchUrl;
				
				String pageHtml = LoadData(searchUrl, publisher);
				
				Document doc = Jsoup.parse(pageHtml);
				output = ClearString(doc);
			} catch (IOException e){
				// The exception message is preferred, and the generic text with e.toString() is
				// used only when the message is null.
				if (e.getMessage()!=null){
					output=e.getMessage();						
				}else{
					output="Ошибка в процессе загрузки страницы. ПЦ! Ну или попробуйте перезагрузить страницу. Неинтересные подробности: "+e.toString();
				}
				
				e.printStackTrace();
			}
		}

		globalText = output;

		return output;
	}

	/**
	 * Caches the current page unless its title has one character or fewer, or appears in the
	 * inherited Pages/PagesUrl lists. The newest row matching either the URL or the caption is
	 * updated, otherwise a row is inserted, so each page keeps a single row.
	 */
	public void UpdateOrCreateitem() {
		if (canSave){
			if (nameText!=null && nameText.length()>1 && !Arrays.asList(PagesUrl).contains(nameText) && !Arrays.asList(Pages).contains(nameText)){
				SQLiteDatabase db = dbHelper.getWritableDatabase();
				Cursor existing = db.query("pages", null, "url = ? OR caption = ?", new String[]{LoadUrl,nameText}, null, null, "id DESC", "1");

				ContentValues cv = new ContentValues();
				cv.put("caption", nameText);
				cv.put("html", old_html_save); 
				cv.put("url", LoadUrl);
				if (existing.moveToFirst()){ 
					db.update("pages", cv, "id = " + existing.getString(existing.getColumnIndex("id")), null);
				} else {
					db.insert("pages", null, cv);
				}
				existing.close();
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.detail, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		// Shares a link built from the URL-encoded page title.
		case R.id.menu_share:
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			try {
				String mini_url = "http://lurkmore.to/" + URLEncoder.encode(nameText, "utf-8");
				shareIntent.putExtra(Intent.EXTRA_TEXT, "Прямая ссылка из Lurkmore Reader:\"" + nameText + "\" "+ mini_url);
				startActivity(Intent.createChooser(shareIntent, "Поделиться ссылкой"));					
			} catch (UnsupportedEncodingException e) {
				Message("Ошибка: "+e.getMessage());
				e.printStackTrace();
			}
			break;
		case R.id.menu_cache_now:
			UpdateOrCreateitem();
			break;
		// Sets RESULT_OK before finishing, unlike menu_back, so the caller can tell the two exits
		// apart.
		case R.id.menu_back_force:
			Intent intent = new Intent();
			setResult(RESULT_OK, intent);

			finish();
			break;
		case R.id.menu_back:
			finish();
			break;
		// Refetches lastUrl, and NotAddAfterLoad stops the page, which is already on the stacks,
		// from being pushed a second time.
		case R.id.menu_reload_page:
			LoadUrl = lastUrl;
			NotAddAfterLoad = true;
			if (TASK != null) {
				TASK.cancel(true);
			}
			TASK = new PageLoadTask();
			TASK.execute();
			break;
		// Opens the discussion page for the current title through the normal download path.
		case R.id.show_discussion:
			try {
				LoadUrl = "http://lurkmore.to/"+URLEncoder.encode("Обсуждение:" + nameText, "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			SetRTitle("Обсуждение:" + nameText);

			if (TASK != null) {
				TASK.cancel(true);
			}
			TASK = new PageLoadTask();
			TASK.execute();
			break;
		case R.id.menu_random_page:
			try {
				LoadUrl = "http://lurkmore.to/"+URLEncoder.encode("Служебная:Random", "utf-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			SetRTitle("Служебная:Random");
			if (TASK != null) {
				TASK.cancel(true);
			}
			TASK = new PageLoadTask();
			TASK.execute();		
			break;
		}

		// The superclass result is returned for every item, handled here or not.
		return super.onOptionsItemSelected(item);
	}

	/**
	 * Reads the name and URL from the intent. A cached row whose caption matches is shown at once
	 * and pushed onto the stacks. Otherwise LoadUrl is replaced with a site search for the name
	 * and downloaded, so the intent URL is overwritten in both branches.
	 */
	protected void FirstStart() {
		Intent intent = getIntent();
		pageName = intent.getStringExtra("name");
		LoadUrl = intent.getStringExtra("url");

		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);
		// Whether images load automatically follows the user's "Pictures" option, which defaults
		// to on.
		webSettings.setLoadsImagesAutomatically(options.getBoolean("Pictures", true));

		SQLiteDatabase db = dbHelper.getWritableDatabase();
		SetRTitle(pageName);
		Cursor c = db.query("pages", null, "caption = ?", new String[] { pageName }, null, null, "id DESC", "1");

		if (c.moveToFirst()) {
			String html = c.getString(c.getColumnIndex("html"));
			webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
			lastUrl=c.getString(c.getColumnIndex("url"));
			LoadUrl=lastUrl;
			if (!NotAddAfterLoad){
				oldHtml.add(html);
				oldUrl.add(LoadUrl);
			} else {
				NotAddAfterLoad=false;
			}
			SetSaveData(html);
			webView.scrollTo(0, 0);
			c.close();
		} else {
			c.close();
			try {
				LoadUrl = "http://lurkmore.to/index.php?search=" + URLEncoder.encode(pageName, "utf-8") + "&title=" + URLEncoder.encode(pageName, "utf-8") + "&go=" + URLEncoder.encode("Перейти", "utf-8");
				lastUrl=LoadUrl;
				if (TASK != null) {
					TASK.cancel(true);
				}
				TASK = new PageLoadTask();
				TASK.execute();
			} catch (UnsupportedEncodingException e) {
				Message("Просто невообразимая ошибка. Обратитесь к разработчику. Пожалуйста.");
			}
		}
	}

	@AfterViews
	protected void init() {
		// Scale is a percentage that grows by 10 per FontSize step, so FontSize 3 gives 30 + 30 =
		// 60 percent.
		int fontSize = 30 + 10 * options.getInt("FontSize", 0); 
		webView.setInitialScale(fontSize);

		client = new WebViewClient() {
			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Links containing "javascript:" are consumed and do nothing.
				if (url.lastIndexOf("javascript:") >= 0) {
					return true;
				}

				String s = url.replaceAll("lurkmore.to//ru.wikipedia.org", "ru.wikipedia.org");
				// An index above zero means the site host appears after the scheme; any other host
				// opens in an external app.
				if (s.indexOf("lurkmore.to")>0){
					// The scroll offset is saved before navigating so that back can restore it.
					oldHtmlPosition.add(webView.getScrollY());

					SQLiteDatabase db = dbHelper.getWritableDatabase();
					Cursor c = db.query("pages", null, "url=?", new String[] { s }, null, null, "id DESC", "1");
					if (c.moveToFirst()) {
						String html = c.getString(c.getColumnIndex("html"));
						SetRTitle(c.getString(c.getColumnIndex("caption")));
						webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
						LoadUrl = lastUrl = s;
						if (!NotAddAfterLoad){
							oldHtml.add(html);
							oldUrl.add(s);
						} else {
							NotAddAfterLoad=false;
						}
						webView.scrollTo(0, 0);
						SetSaveData(html);
					} else {
						progressBar.setVisibility(View.VISIBLE);
						textViewStatus.setVisibility(View.VISIBLE);
						LoadUrl = s;
						// The title is taken from the URL-decoded path after the host; for
						// example, ".../Foo_bar" shows as "Foo bar".
						String[] urlParts = s.split("lurkmore.to\\/", -1);
						SetRTitle(URLDecoder.decode(urlParts[1]));
						if (TASK != null) {
							TASK.cancel(true);
						}
						TASK = new PageLoadTask();
						TASK.execute();
					}
					c.close();
				}else{
						Intent intent = new Intent(android.content.Intent.ACTION_VIEW,  Uri.parse(s));
						startActivity(intent);
				}
				
				// Always true, so the WebView never navigates by itself, and every load goes
				// through the cache or a PageLoadTask.
				return true;
			}
		};
		webView.setWebViewClient(client);

		ChromeClient = new WebChromeClient() {
			@Override
			public void onProgressChanged(WebView view, int progress) {
				// The window progress bar runs from 0 to 10000, while WebView reports 0 to 100.
				Detail.this.setProgress(progress * 100);
			}
		};
		webView.setWebChromeClient(ChromeClient);
		if (RealFirstStart){
			FirstStart();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if (savedInstanceState==null){
			RealFirstStart=true;
		}else{
			RealFirstStart=false;
		}
		// requestFeature has to be called before the content view is set, so it comes right after
		// super.onCreate.
		this.getWindow().requestFeature(Window.FEATURE_PROGRESS); 
	}
	
	/**
	 * Called from onResume and after restore so that changed settings take effect when the user
	 * returns.
	 */
	protected void ReloadConfig(){

		Display display = getWindowManager().getDefaultDisplay();
		displayWidth=display.getWidth();
		displayHeight=display.getHeight();
		ScrollVolume=options.getBoolean("VolumeScroll", true);
		AutoCache=options.getBoolean("AutoCache", true);

		webSettings = webView.getSettings();
		webSettings.setJavaScriptEnabled(true);
		webSettings.setSupportZoom(true);
		webSettings.setBuiltInZoomControls(true);	
	}

	@Override
	public void onResume() {		
		super.onResume();
		ReloadConfig();
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Both the key press and the release of a volume key are consumed, so scrolling with them
		// does not change the system volume.
		if (ScrollVolume) {
			if (event.getAction() == KeyEvent.ACTION_DOWN) {
				switch (event.getKeyCode()) {
				case KeyEvent.KEYCODE_VOLUME_UP:
					webView.pageUp(false);
					return true;
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					webView.pageDown(false);
					return true;
				}
			}
			if (event.getAction() == KeyEvent.ACTION_UP) {
				if (event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_UP || event.getKeyCode() == KeyEvent.KEYCODE_VOLUME_DOWN) {
					return true;
				}
			}

		}
		return super.dispatchKeyEvent(event);
	}

	@Override
	public void onBackPressed() {
		// Back during a download cancels it and shows the top stack entry again. The WebView still
		// holds that page because it was only hidden.
		if (InLoadProcess && oldHtml.size() >= 1) {
			if (TASK != null) {
				TASK.cancel(true);
			}
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			textViewStatus.setVisibility(View.GONE);
			InLoadProcess=false;
			SetSaveData(oldHtml.get(oldHtml.size() - 1));
			LoadUrl = lastUrl = oldUrl.get(oldUrl.size() - 1);
		} else {
			// Shows the entry below the top, then removes the top from both lists. The last saved
			// scroll offset is restored and popped if one exists.
			if (oldHtml.size() > 1) {
				final int num = oldHtml.size() - 2;
				webView.loadDataWithBaseURL(null, oldHtml.get(num), "text/html", "UTF-8", null);
				SetSaveData(oldHtml.get(num));
				LoadUrl = lastUrl = oldUrl.get(num);

				oldHtml.remove(num + 1);
				oldUrl.remove(num + 1);
				
				if (oldHtmlPosition.size()>0){
					final int num2 = oldHtmlPosition.size() - 1;
					webView.scrollTo(0, oldHtmlPosition.get(num2));
					oldHtmlPosition.remove(num2);
				}
			} else {
				// With one entry or none there is nothing to go back to, so the activity exits.
				super.onBackPressed();
			}
		}
	}
	
	/**
	 * The count is in characters. Below 1024 it is shown as is; above that it is divided by 1024
	 * with integer division, so 5000 becomes "4 кБ".
	 */
	public String PrepareSize(long size){
		if (size < 1024) {
			return "Процесс идёт! Уже скачано " + size + " Б.";
		} else {
		      return "Процесс идёт! Уже скачано " + (size / 1024) + " кБ.";			
		}
	}
	
	/**
	 * doInBackground reads LoadUrl when it runs, so callers set LoadUrl before execute.
	 */
	class PageLoadTask extends AsyncTask<Void, String, Void> {
		String errorText="";
		String htmlData;
		Boolean goOn=true;

		@Override
		protected void onPreExecute() {
			InLoadProcess=true;
			webView.setVisibility(View.GONE);
			progressBar.setVisibility(View.VISIBLE);
			textViewStatus.setVisibility(View.VISIBLE);
			ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo nInfo = cm.getActiveNetworkInfo();
			// With no active connection the download is skipped, and onPostExecute shows errorText
			// instead.
			if (nInfo == null || nInfo.isConnected() == false) {
				goOn = false;
				errorText = "Фэил. Вмешался заяц несудьбы и оборвал все провода - и нет более связи до цели.";			
			}
			super.onPreExecute();
		}
		
		@Override
		protected void onProgressUpdate(String... values) {
			textViewStatus.setText(values[0]);
		}

		@Override
		protected Void doInBackground(Void... params) {
			IMainDataPublisher publisher = new IMainDataPublisher() {				
				@Override
				public void Publish(String string) {
					publishProgress(string);
				}
			};

			if (goOn){
				htmlData = Detail.this.LoadPage(LoadUrl, publisher);
				// An empty result is reported as an error rather than rendered.
				if (htmlData.length() == 0) {
					errorText = "ошибка доступа, вполне осознанно. :(";
				}
			}
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			webView.setVisibility(View.VISIBLE);
			progressBar.setVisibility(View.GONE);
			textViewStatus.setVisibility(View.GONE);
			textViewStatus.setText("");
			if (!errorText.equals("")) {
				Message(errorText);
			}else{
				SetSaveData(htmlData);
				// The WebView is emptied before the new HTML is loaded.
				webView.loadDataWithBaseURL(null, "", "text/html", "UTF-8", null);
				webView.loadDataWithBaseURL(null, htmlData, "text/html", "UTF-8", null);
				if (!NotAddAfterLoad){
					oldHtml.add(htmlData);
					oldUrl.add(LoadUrl);
				} else {
					NotAddAfterLoad=false;
				}
				webView.scrollTo(0, 0);
				// When AutoCache is on, every successful load is saved to the pages table.
				if (AutoCache){
					UpdateOrCreateitem();
				}
			}
			InLoadProcess=false;
			TASK=null;
		}
	}
}
