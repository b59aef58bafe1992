/*
 * Builds the body step by step in one in-memory buffer. Each add call appends a boundary line, the
 * part headers and the content, in call order. getBody copies that buffer and appends the closing
 * boundary, and getContentType must go out with the same boundary.
 */
package com.evralix.qianghongbao.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.UUID;

/**
 * A multipart/form-data body: string parts and JPEG file parts (name.jpg) under one boundary.
 */
public class MultipartEntity {

	/**
	 * "----" followed by the 32 hex digits of a random UUID, a string unlikely to appear inside
	 * the data.
	 */
	private final String boundary = "----" + UUID.randomUUID().toString().replace("-", "");
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();

	public void addStringPart(String name, String value) {
		write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n"
				+ "Content-Type: text/plain; charset=UTF-8\r\n\r\n" + value + "\r\n");
	}

	public void addBinaryPart(String name, byte[] data) {
		write("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + name + "\"; filename=\""
				+ name + ".jpg\"\r\nContent-Type: image/jpeg\r\n\r\n");
		out.write(data, 0, data.length);
		write("\r\n");
	}

	public String getContentType() {
		return "multipart/form-data; boundary=" + boundary;
	}

	/**
	 * Works on a copy of the buffer, so it can be called more than once, and parts added later
	 * still land before the final "--boundary--".
	 */
	public byte[] getBody() {
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		try {
			out.writeTo(body);
			body.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		return body.toByteArray();
	}

	private void write(String text) {
		try {
			out.write(text.getBytes("UTF-8"));
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
	}
}
