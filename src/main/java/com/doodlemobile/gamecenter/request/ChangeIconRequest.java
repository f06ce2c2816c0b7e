/*
 * Uploads the user's head icon. The post carries device and user identifiers plus the icon bytes
 * passed through ByteEncoder. A successful reply updates the locally kept timestamps. createPost
 * fills the post made by the Request constructor, and handleResponse is reached only for replies
 * whose code is success.
 */
package com.doodlemobile.gamecenter.request;

import android.content.Context;

import com.doodlemobile.gamecenter.AppContextInfo;
import com.doodlemobile.gamecenter.data.Timestamps;
import com.doodlemobile.gamecenter.data.UserInfo;
import com.doodlemobile.gamecenter.logging.ByteEncoder;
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
 * @brief ChangeIconRequest is responsible for updating user's icon information
 *        to server
 * 
 */
public final class ChangeIconRequest extends Request {
	private Context context = null;
	private JSONArray body = null;

	private byte[] iconBytes;

	/**
	 * The icon array is kept as given and is encoded only when createPost runs.
	 */
	public ChangeIconRequest(final Context context, final byte[] icon) {
		this.context = context;
		iconBytes = icon;
		apiName = "ChangeUserHeadIcon";
	}

	@Override
	public HttpPost createPost() {

		final JSONObject json = new JSONObject();
		try {
			// A failure while gathering fields is printed and skipped, so the post still goes out
			// with whatever fields were put before it.
			json.put("mac-address", AppContextInfo.getInstance(context).getMacAddress());
			json.put("device", AppContextInfo.getDevice());
			json.put("version", AppContextInfo.getVersion());
			json.put("user-id", UserInfo.getUserId());
			// The encoder's output bytes become a string using the platform default charset before
			// going into the JSON field.
			byte[] tmp = ByteEncoder.encode(iconBytes);
			json.put("user-headicon", new String(tmp));
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
		final List<NameValuePair> pairs = new ArrayList<NameValuePair>(4);
		// The form carries two fields: the lowercase api name and the JSON parameters as one
		// string.
		pairs.add(new BasicNameValuePair("api", "changeuserheadicon"));
		pairs.add(new BasicNameValuePair("param", json.toString()));
		Logger.log("ChangeUserHeadicon param: " + json.toString());

		try {
			// Sets the body on the post created in the Request constructor and returns that same
			// object.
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

				// A null data object makes containsKey throw, which turns the result false.
				try {
					// The head-icon timestamp is optional. The feature and all timestamps are read
					// without a key check, and a value that is not a JSON integer makes the cast
					// throw. The result then turns false, but any timestamp already set stays
					// stored.
					if (obj.containsKey("user-headicon-timestamp")) {
						Timestamps.setHeadIconTimestamp((Long) obj
								.get("user-headicon-timestamp"));
					}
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
