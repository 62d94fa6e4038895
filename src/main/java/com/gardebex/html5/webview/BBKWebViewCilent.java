/*
 * Serves selected WebView subresources from files kept in the app's external files directory, and
 * fills that directory in the background through the system DownloadManager.
 * shouldInterceptRequest decides whether a URL is cacheable and checks that the file stays inside
 * the cache directory. It returns a file-backed response on a hit, or queues a download and
 * returns null so the WebView fetches over the network that time.
 */
package com.gardebex.html5.webview;

import android.app.DownloadManager;
import android.content.Context;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

public class BBKWebViewCilent extends WebViewClient {

	private static final String SAVE_PATH = "webview_cache";

	@Override
	public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
			
		Log.d("jdoe-webview-[1.0.2]", "url="+url);

		WebResourceResponse webResourceResponse = null;
		String fileName = Utils.getFileName(url);
		
		if(Utils.isCache(fileName)){
			File cacheDir = view.getContext().getExternalFilesDir(SAVE_PATH);
			File file = new File(cacheDir, fileName);
			// Refusing here means a file name that resolves outside the cache directory is neither
			// read nor downloaded.
			if(!isInsideDir(cacheDir, file)){
				return null;
			}
			// On a miss the download result is not awaited, so only later requests for the same
			// name can be served from disk.
			if(!Utils.checkFileMD5(file) || !file.exists()){
				downloadResource(view.getContext(), url, fileName);
			}else{
				webResourceResponse = getLocalResource(file);
			}
		}
		return webResourceResponse;
	}

	private static boolean isInsideDir(File dir, File file) {
		try {
			// If the external directory is unavailable (null), the current working directory is
			// used as the base.
			String base = (dir != null ? dir : new File("")).getCanonicalPath();
			String path = file.getCanonicalPath();
			// The trailing separator stops a sibling such as "/d/webview_cache2/x" from matching
			// the base "/d/webview_cache".
			return path.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
		} catch (IOException e) {
			return false;
		}
	}

	private WebResourceResponse getLocalResource(File file) {
		Log.d("jdoe-webview-[1.0.2]", ">>>>>>>>缓存命中："+file.getName());

		WebResourceResponse webResourceResponse = null;
		try {
			// The MIME type is left null, and the opened stream is handed to the WebView to read.
			webResourceResponse = new WebResourceResponse(null, "UTF-8", new FileInputStream(file));
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return webResourceResponse;
	}

	private WebResourceResponse downloadResource(Context context, String url, String destFileName) {
		DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
		DownloadManager.Request down = new DownloadManager.Request(Uri.parse(url + ".cache"));
		down.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);  
		down.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
		down.setVisibleInDownloadsUi(false);
		down.addRequestHeader("bbkwebview", "download-cache");
		down.setDestinationInExternalFilesDir(context, SAVE_PATH, destFileName);
		
		Log.d("jdoe-webview-[1.0.2]", ">>>>>>>>下载缓存文件："+destFileName);

		downloadManager.enqueue(down);
		return null;
	}
}
