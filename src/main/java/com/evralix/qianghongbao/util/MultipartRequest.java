/*
 * A Volley request that POSTs a multipart body. Callers fill the entity from getMultiPartEntity
 * before queueing it. Volley asks for getBodyContentType and getBody when sending, and the reply
 * text goes to the listener.
 */
package com.evralix.qianghongbao.util;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

/**
 * POSTs its MultipartEntity as multipart/form-data; the reply comes back as a String.
 */
public class MultipartRequest extends Request<String> {

	private MultipartEntity mEntity = new MultipartEntity();
	private Response.Listener<String> mListener;

	public MultipartRequest(String url, Response.Listener<String> listener, Response.ErrorListener errorListener) {
		super(Method.POST, url, errorListener);
		mListener = listener;
	}

	public MultipartEntity getMultiPartEntity() {
		return mEntity;
	}

	@Override
	public String getBodyContentType() {
		return mEntity.getContentType();
	}

	@Override
	public byte[] getBody() {
		return mEntity.getBody();
	}

	@Override
	protected Response<String> parseNetworkResponse(NetworkResponse response) {
		String text;
		try {
			// The charset comes from the Content-Type header, or utf-8 when none is given; an
			// unsupported one falls back to the platform default below.
			text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
		} catch (Exception e) {
			text = new String(response.data);
		}
		return Response.success(text, HttpHeaderParser.parseCacheHeaders(response));
	}

	@Override
	protected void deliverResponse(String response) {
		// Volley calls this on its delivery thread, which is the main thread by default.
		mListener.onResponse(response);
	}
}
