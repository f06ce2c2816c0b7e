package com.doodlemobile.gamecenter.request;

import org.apache.http.client.methods.HttpPost;

/**
 * @brief Request defines common interface and fields among variety kinds of
 *        request
 * 
 */
public abstract class Request {
	public String apiName = null;
	protected int errorCode;
	protected HttpPost post = null;

	/**
	 * Every request gets its HttpPost here, before the subclass constructor runs, so getUrl is
	 * read once per request.
	 */
	public Request() {
		post = new HttpPost(getUrl());
	}

	/** The server's URL: the setting gamecenter.url, by default the game center's own. */
	public static String getUrl() {
		return System.getProperty("gamecenter.url", "http://m.service.example:8080/dm/HelloClient");
	}

	public abstract HttpPost createPost();

	public abstract boolean handleResponse(final Response resp);

	/**
	 * Both defaults are 20 s, and ServerClient applies them on each send.
	 */
	public int getConnectTimeout() {
		return 20000;
	}

	public int getSocketTimeout() {
		return 20000;
	}
}
