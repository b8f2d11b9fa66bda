/*
 * Static helpers that download a URL into a local file through one shared AsyncHttpClient. Results
 * come back through HttpResponseInterface: the saved path on success, the throwable on failure and
 * a whole-number percentage while progressing. The two methods differ only in which App method
 * chooses the target file.
 */
package com.sydelix.sajiao.http;

import com.sydelix.sajiao.App;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.FileAsyncHttpResponseHandler;

import java.io.File;

import org.apache.http.Header;

public class HttpResponseApi
{
	
	public static String host = "http://www.app-host.example";

	/**
	 * A single client shared by every download.
	 */
	public static AsyncHttpClient client = new AsyncHttpClient();

	public static void downloadFile(final HttpResponseInterface res,
			String shorturl, String filename)
	{
		
		final File file = App.proceMusicFile(filename);
		client.get(shorturl, new FileAsyncHttpResponseHandler(file)
		{

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					File target)
			{
				// The partial file is removed, so a check for the file's existence does not treat
				// a failed download as playable.
				file.delete();
				res.onfailed(throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File target)
			{
				// Callers receive the path as an Object and cast it to String.
				res.onsuccess(target.getAbsolutePath());
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				
				super.onProgress(bytesWritten, totalSize);
				// For example, 512000 of 1024000 bytes gives 0.5 × 100, reported as 50.
				res.onPro((int)((float)bytesWritten/(float)totalSize*100));
			}

		});
	}
	
	/**
	 * Same flow as downloadFile, but the target comes from App.proceMusicAndSaveFile.
	 */
	public static void downloadAndSaveFile(final HttpResponseInterface res,
			String shorturl, String filename)
	{
		
		final File file = App.proceMusicAndSaveFile(filename);
		client.get(shorturl, new FileAsyncHttpResponseHandler(file)
		{

			@Override
			public void onFailure(int statusCode, Header[] headers, Throwable throwable,
					File target)
			{
				file.delete();
				res.onfailed(throwable);
			}

			@Override
			public void onSuccess(int statusCode, Header[] headers, File target)
			{
				res.onsuccess(target.getAbsolutePath());
			}
			
			@Override
			public void onProgress(int bytesWritten, int totalSize) {
				
				super.onProgress(bytesWritten, totalSize);
				res.onPro((int)((float)bytesWritten/(float)totalSize*100));
			}

		});
	}

}
