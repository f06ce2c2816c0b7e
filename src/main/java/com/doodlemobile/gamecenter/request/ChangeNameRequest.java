/*
 * Sends a new user name to the server with the device and user identifiers. On a successful reply
 * it takes the nickname the server returns and refreshes the feature and all timestamps. The post
 * is the one created by the Request constructor, filled in by createPost and returned.
 */
package com.doodlemobile.gamecenter.request;

import android.content.Context;

import com.doodlemobile.gamecenter.AppContextInfo;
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
 * @brief ChangeNameRequest is responsible for updating user's name
 *        information to server
 * 
 */
public final class ChangeNameRequest extends Request {
	private Context context = null;
	private JSONArray params = null;

	private String userName;

	/**
	 * The name is kept unchanged and sent as the user-name field when the post is built.
	 */
	public ChangeNameRequest(final Context context, final String name) {
		this.context = context;
		userName = name;
		apiName = "ChangeUserName";
	}

	@Override
	public HttpPost createPost() {

		final JSONObject json = new JSONObject();
		try {
			// A failure while gathering fields is printed and skipped, so the post still goes out
			// with the fields put so far.
			json.put("mac-address", AppContextInfo.getInstance(context).getMacAddress());
			json.put("device", AppContextInfo.getDevice());
			json.put("version", AppContextInfo.getVersion());
			json.put("user-id", UserInfo.getUserId());
			json.put("user-name", userName);
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
		final List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
		// The form carries two fields: the lowercase api name and the JSON parameters as one
		// string.
		pairs.add(new BasicNameValuePair("api", "changeusername"));
		pairs.add(new BasicNameValuePair("param", json.toString()));
		Logger.log("ChangeUserName param: " + json.toString());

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
					// The local nickname is replaced only when the reply includes a non-null one.
					// A non-string value makes the cast throw and the result false.
					final String nickname = (String) obj
							.get("user-nickname");
					if (nickname != null)
						UserInfo.setNickname(nickname);
					// These two timestamps have no key check. A value that is not a JSON integer
					// throws here and turns the result false, after the nickname may already have
					// been updated.
					Timestamps
							.setFeatureTimestamp((Long) obj.get("feature-timestamp"));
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
