/*
 * Sends request objects to the server over one shared HTTP client and hands the parsed reply back
 * to the request. Under a lock, send takes the request's built post, executes it, reads the whole
 * body and parses it into a Response. Only when the reply code is success does it call the
 * request's handleResponse, whose result it returns. Any failure records a code in lastErrorCode,
 * which getLastErrorCode reads under the same lock.
 */
package com.doodlemobile.gamecenter.net;

import android.util.Log;

import com.doodlemobile.gamecenter.request.Request;
import com.doodlemobile.gamecenter.request.Response;
import com.doodlemobile.gamecenter.request.ResultCode;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.net.SocketException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * @brief ServerClient encapsulate the common logic of the communication between
 *        client and the server
 * 
 */
public final class ServerClient {
	/**
	 * Default timeouts in milliseconds, applied once when the class loads. send overwrites them
	 * with each request's own values.
	 */
	private static int connectTimeout = 20000;
	private static HttpClient httpClient = null;
	/**
	 * Starts as SUCCESS and is written only by the failure paths in send, so after a failure it
	 * keeps that code through later successful calls.
	 */
	private static int lastErrorCode = ResultCode.SUCCESS;
	private static String lastMessage = null;
	private static Object lock;
	private static HttpParams params = null;
	private static int socketTimeout = 20000;
	static {
		// The client is built with this params object, and send updates these same params before
		// each post.
		params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, connectTimeout);
		HttpConnectionParams.setSoTimeout(params, socketTimeout);
		httpClient = new DefaultHttpClient(params);
		lock = new Object();
	}

	public static int getLastErrorCode() {
		synchronized (lock) {
			return lastErrorCode;
		}
	}

	/**
	 * Send a request to the server
	 * 
	 * @param request
	 *            the request object
	 * @return if send success return true.
	 */
	public static boolean send(final Request request) {
		// Each request supplies its own timeouts: 20000 ms by default, or 60000 ms for the id
		// query.
		HttpConnectionParams.setConnectionTimeout(params,
				request.getConnectTimeout());
		HttpConnectionParams.setSoTimeout(params, request.getSocketTimeout());
		synchronized (lock) {
			final boolean success = false;
			final HttpPost post = request.createPost();
			try {
				final long startTime = System.currentTimeMillis();
				final HttpResponse response = httpClient.execute(post);
				// Lines are appended without separators, so newlines in the body are dropped
				// before the JSON is parsed.
				BufferedReader rd = new BufferedReader(new InputStreamReader(response
						.getEntity().getContent()));
				final StringBuffer result = new StringBuffer();
				String line = "";
				while ((line = rd.readLine()) != null) {
					result.append(line);
				}
				Log.w("Client", "response: " + result);

				// If the text is not JSON or has no code, getCode returns ERROR, so the reply
				// takes the failure path below.
				Response res = new Response(result.toString().getBytes());
				// A non-success code is turned into an exception so the generic handler records
				// ERROR and the method returns false without calling handleResponse.
				if (res.getCode() != ResultCode.SUCCESS) {
					throw new Exception("cloud client exception");
				}

				final long returnTime = System.currentTimeMillis();
				final long duration = returnTime - startTime;
				final Map<String, String> params = new HashMap<String, String>();
				params.put("duration", String.valueOf(duration));
				params.put("api", String.valueOf(request.apiName));
				final SimpleDateFormat df = new SimpleDateFormat(
						"yyyy-MM-dd HH:mm:ss");
				df.setTimeZone(TimeZone.getTimeZone("GMT+8"));
				params.put("time", df.format(new Date()));
				// The request's own handler decides the final result. For example, it returns
				// false when a required field in the data is not the expected type.
				return request.handleResponse(res);
			} catch (SocketException e) {
				lastErrorCode = ResultCode.EXCEPTION;
				Log.w("Client", "Exception: " + lastErrorCode);
				e.printStackTrace();
			} catch (Exception e) {
				lastErrorCode = ResultCode.ERROR;
				Log.w("Client", "Exception: " + lastErrorCode);
				e.printStackTrace();
			}
			// Reached only after a caught exception, so every failure path returns false.
			return success;
		}
	}

}
