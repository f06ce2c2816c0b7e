/*
 * Downloads a resource over HTTP GET and returns its body bytes, or null on any non-200 status or
 * any exception. Each call builds its own client and shuts down that client's connection manager
 * before returning.
 */
package com.doodlemobile.gamecenter.net;

import android.util.Log;

import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.utils.URIUtils;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.util.EntityUtils;

public final class ImageFetcher {
	public static byte[] fetch(String baseUrl) {
		HttpClient httpClient = null;
		try {
			BasicHttpParams httpParams = new BasicHttpParams();

			List<BasicNameValuePair> queryString = new ArrayList<BasicNameValuePair>();
			httpClient = new DefaultHttpClient();

			URI uri = new URI(baseUrl);
			Log.w("FetchImagemanager", "Url: " + uri.toString());
			// The URI is rebuilt from scheme, host, port and path with the empty parameter list as
			// its query, so the given URL's own query and fragment are not sent.
			uri = URIUtils.createURI(uri.getScheme(), uri.getHost(),
					uri.getPort(), uri.getPath(),
					URLEncodedUtils.format(queryString, "UTF-8"), null);
			HttpGet httpGet = new HttpGet(uri);
			HttpResponse response = httpClient.execute(httpGet);

			int respCode = response.getStatusLine().getStatusCode();
			// Only exactly 200 counts; every other status, including other 2xx codes, aborts the
			// request and yields null.
			if (respCode != 200) {
				httpGet.abort();
				return null;
			} else {
				return EntityUtils.toByteArray(response.getEntity());
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			// Runs on every path, so the connections are released whether the download returned
			// bytes, returned null or threw.
			if (httpClient != null)
				httpClient.getConnectionManager().shutdown();
		}
	}
}
