/*
 * Queries the user's score in the current app. The post carries device identifiers, app id and
 * user id. A successful reply exposes the server's score through the public score field and
 * refreshes the feature timestamp, feature filename and all timestamp.
 */
package com.doodlemobile.gamecenter.request;

import android.content.Context;
import android.util.Log;

import com.doodlemobile.gamecenter.AppContextInfo;
import com.doodlemobile.gamecenter.AppInfo;
import com.doodlemobile.gamecenter.data.Timestamps;
import com.doodlemobile.gamecenter.data.UserInfo;
import com.doodlemobile.gamecenter.logging.Logger;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * @brief QueryScoreRequest is responsible for querying user's score in a
 *        specific app
 * 
 */
public final class QueryScoreRequest extends Request {

	private Context context = null;
	private JSONArray params = null;
	/**
	 * Null until a successful reply is handled. It stays null if the reply has no score key, and
	 * it is left unchanged if the value is not a string, because the cast throws first.
	 */
	public String score = null;

	public QueryScoreRequest(final Context context) {
		this.context = context;
		apiName = "QueryScore";
	}

	@Override
	public HttpPost createPost() {
		Log.w("QueryScore", "appid: " + AppInfo.getAppId(context));
		final JSONObject json = new JSONObject();
		try {
			json.put("mac-address", AppContextInfo.getInstance(context).getMacAddress());
			json.put("device", AppContextInfo.getDevice());
			json.put("version", AppContextInfo.getVersion());
			// The app id and user id together pick whose score, in which app, the server looks up.
			json.put("app-id", AppInfo.getAppId(context));
			json.put("user-id", UserInfo.getUserId());
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
		final List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
		// The form carries two fields: the lowercase api name and the JSON parameters as one
		// string.
		pairs.add(new BasicNameValuePair("api", "queryscore"));
		pairs.add(new BasicNameValuePair("param", json.toString()));
		Logger.log("QueryDoodleID param: " + json.toString());

		try {
			post.setEntity(new UrlEncodedFormEntity(pairs, "utf-8"));
		} catch (final UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return post;
	}

	@Override
	public boolean handleResponse(final Response response) {
		boolean success = false;
		try {

			JSONObject obj = null;

			if (response.getCode() == ResultCode.SUCCESS) {
				success = true;
				obj = response.getData();

				try {
					// The score is read before the timestamps, so it is already set even if a
					// later timestamp cast fails and the result turns false.
					score = (String) obj.get("score");
					Timestamps
							.setFeatureTimestamp((Long) obj.get("feature-timestamp"));
					// The feature filename is optional and is applied only when present and
					// non-null.
					if (obj.containsKey("feature-filename")) {
						final String image = (String) obj
								.get("feature-filename");
						if (image != null) {
							UserInfo.setFeatureFilename(image);
						}
					}
					Timestamps.setAllTimestamp((Long) obj.get("all-timestamp"));
				} catch (final Exception e) {
					success = false;
					e.printStackTrace();
				}
			} else {
				success = false;
				// errorCode is set only on this branch.
				errorCode = ResultCode.ERROR;
			}
		} catch (final Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}
}
