/*
 * Asks the server for the user's id using only device identifiers, then stores the returned id,
 * nickname, head-icon timestamp, feature timestamp, feature filename and all timestamp, in that
 * order. It overrides both timeouts with a longer value than the other requests use.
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
 * @brief QueryIdRequest is responsible for querying the user's id in the
 *        server.
 * 
 */
public final class QueryIdRequest extends Request {
	private Context context = null;
	private JSONArray params = null;

	public QueryIdRequest(final Context context) {
		this.context = context;
		apiName = "QueryDoodleID";
	}

	@Override
	public HttpPost createPost() {
		final JSONObject json = new JSONObject();
		try {
			// Unlike the other requests, no user id is sent; the MAC address, device and version
			// are the only fields.
			json.put("mac-address", AppContextInfo.getInstance(context).getMacAddress());
			json.put("device", AppContextInfo.getDevice());
			json.put("version", AppContextInfo.getVersion());
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
		final List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
		// The form carries two fields: the lowercase api name and the JSON parameters as one
		// string.
		pairs.add(new BasicNameValuePair("api", "queryid"));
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
					// A returned id is set and then saved right away. save is called only when an
					// id arrives.
					final String id = (String) obj.get("user-id");
					if (id != null) {
						UserInfo.setUserId(id);
						UserInfo.save();
					}
					final String nickname = (String) obj
							.get("user-nickname");
					// Nickname and feature filename are optional and applied only when non-null.
					// Head-icon timestamp is applied only when its key is present.
					if (nickname != null)
						UserInfo.setNickname(nickname);
					if (obj.containsKey("user-headicon-timestamp")) {
						Timestamps.setHeadIconTimestamp((Long) obj
								.get("user-headicon-timestamp"));
					}
					// The feature and all timestamps have no key check. A non-integer value
					// throws, making the result false, while the fields set before it stay set.
					Timestamps
							.setFeatureTimestamp((Long) obj.get("feature-timestamp"));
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
				errorCode = ResultCode.ERROR;
			}
		} catch (final Exception e) {
			success = false;
			e.printStackTrace();
		}
		return success;
	}

	@Override
	public int getConnectTimeout() {
		// 60000 ms for both timeouts, three times Request's 20000 ms default. ServerClient.send
		// applies them before posting.
		return 60000;
	}

	@Override
	public int getSocketTimeout() {
		return 60000;
	}
}
