/*
 * A Volley request for the backend. Volley builds a form-encoded body from getParams, and the raw
 * reply is decoded with its charset and parsed as JSON. A parsed object reaches the listener,
 * while any decode or JSON error goes to the error listener as a ParseError.
 */
package com.evralix.qianghongbao.util;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

import org.json.JSONObject;

/**
 * Sends params as a form POST and parses the reply as a JSONObject.
 */
public class NiuniuJSONObjectRequest extends Request<JSONObject> {

	private Map<String, String> mParams;
	private Response.Listener<JSONObject> mListener;

	public NiuniuJSONObjectRequest(int method, String url, Map<String, String> params,
			Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
		super(method, url, errorListener);
		mParams = params;
		mListener = listener;
	}

	@Override
	protected Map<String, String> getParams() throws AuthFailureError {
		// The map is kept and returned as given, without a copy; it is used only by methods that
		// send a body, such as POST.
		return mParams;
	}

	@Override
	protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
		try {
			String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
			return Response.success(new JSONObject(text), HttpHeaderParser.parseCacheHeaders(response));
		} catch (Exception e) {
			// A reply that is not a JSON object, such as an HTML error page, ends here and never
			// reaches mListener.
			return Response.error(new ParseError(e));
		}
	}

	@Override
	protected void deliverResponse(JSONObject response) {
		mListener.onResponse(response);
	}
}
