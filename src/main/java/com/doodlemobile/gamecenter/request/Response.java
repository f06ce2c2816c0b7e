package com.doodlemobile.gamecenter.request;

import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * @brief Response parses a response body (json string) and reads the
 *        necessary information out of it
 * 
 */
public final class Response extends JSONObject {
	/**
	 * A parse failure is only logged. The object then has no code, so getCode gives ERROR and
	 * getData gives null.
	 */
	public Response(final byte[] resp) {
		try {
			final JSONObject obj = (JSONObject) JSONValue
					.parse(new String(resp));
			put("msg", (String) obj.get("msg"));
			// The code must be a JSON integer, which json-simple reads as Long. Anything else
			// throws here, after msg is stored and before data is copied.
			put("code", (Long) obj.get("code"));
			put("data", obj.get("data"));
		} catch (final Exception exception) {
			exception.printStackTrace();
		}
	}

	public final long getCode() {
		// A body that failed to parse, or has no code, is no success.
		long code = ResultCode.ERROR;
		try {
			code = (Long) get("code");
		} catch (final Exception e) {
			e.printStackTrace();
		}
		return code;
	}

	/**
	 * Null when data is absent or not an object, and callers that dereference it then throw.
	 */
	public final JSONObject getData() {
		JSONObject data = null;
		try {
			data = (JSONObject) get("data");
		} catch (final Exception e) {
			e.printStackTrace();
		}

		return data;
	}
}
