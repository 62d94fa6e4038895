/*
 * Builds MainActivity under Robolectric and treats the first child of its content view as the
 * WebView. One test checks the start page, settings and client type. The other writes files into
 * the webview_cache folder and drives shouldInterceptRequest: a matching file is served, a stale
 * or unhashed one returns null, and only the stale one queues a download.
 */
package com.gardebex.html5.webview;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.net.Uri;
import android.util.Pair;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.PopupMenu;

import java.io.File;
import java.nio.file.Files;
import java.util.Scanner;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDownloadManager;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

	private MainActivity activity;
	private WebView webview;

	@Before
	public void start() {
		activity = Robolectric.buildActivity(MainActivity.class).setup().get();
		// Relies on the WebView being child 0 of the content view; a different layout would break
		// the cast.
		webview = (WebView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
	}

	@Test
	public void showsPortalInWebView() {
		assertEquals("http://portal.example:10000/act-htk/portal/c_banner_3b1f342.html", shadowOf(webview).getLastLoadedUrl());
		assertTrue(webview.getSettings().getJavaScriptEnabled());
		assertEquals(WebSettings.LOAD_NO_CACHE, webview.getSettings().getCacheMode());
		assertTrue(shadowOf(webview).getWebViewClient() instanceof BBKWebViewCilent);
		assertTrue(activity.onCreateOptionsMenu(new PopupMenu(activity, webview).getMenu()));
	}

	@Test
	public void clientServesHitsAndDownloadsStaleFiles() throws Exception {
		WebViewClient client = shadowOf(webview).getWebViewClient();
		File file = new File(activity.getExternalFilesDir("webview_cache"), "c_f09328d.js");
		String url = "http://portal.example:10000/static/c_f09328d.js";

		Files.write(file.toPath(), "hit".getBytes());
		// The ?t=1 query still maps to the same cached name, so the file's own bytes are returned.
		assertEquals("hit", new Scanner(client.shouldInterceptRequest(webview, url + "?t=1").getData()).next());
		// New content no longer fits the hash in the name, so the client falls through and queues
		// a refresh.
		Files.write(file.toPath(), "old".getBytes());
		assertNull(client.shouldInterceptRequest(webview, url));
		// A name without _hex is not cached at all, which is why the count below stays at 1.
		assertNull(client.shouldInterceptRequest(webview, "http://portal.example:10000/index.html"));

		ShadowDownloadManager downloads = shadowOf(activity.getSystemService(DownloadManager.class));
		assertEquals(1, downloads.getRequestCount());
		ShadowDownloadManager.ShadowRequest request = shadowOf(downloads.getRequest(0));
		// The refresh fetches the same URL with ".cache" appended, writes over the stale file and
		// sends a marking header.
		assertEquals(Uri.parse(url + ".cache"), request.getUri());
		assertEquals(Uri.fromFile(file), request.getDestination());
		assertEquals(Pair.create("bbkwebview", "download-cache"), request.getRequestHeaders().get(0));
	}
}
