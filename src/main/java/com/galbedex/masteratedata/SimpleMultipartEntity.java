/*
 * Builds a form body into one in-memory buffer that all methods share. Each addPart call appends
 * its part at once, writeLastBoundaryIfNeeds closes the body, and the HTTP client then reads the
 * length, type and bytes from that same buffer. All parts must be added before the closing
 * boundary, since anything written later lands after it.
 */
package com.galbedex.masteratedata;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Random;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.message.BasicHeader;

/**
 * A multipart/form-data request body, built in memory: the first boundary, then text and file
 * parts separated by the boundary, then the closing boundary.
 */
public class SimpleMultipartEntity implements HttpEntity {

	private static final char[] BOUNDARY_CHARS = "-_1234567890abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

	private final String boundary;
	private final ByteArrayOutputStream out = new ByteArrayOutputStream();
	private boolean isSetFirst = false;
	private boolean isSetLast = false;
	private boolean hasPart = false;

	public SimpleMultipartEntity() {
		StringBuilder buf = new StringBuilder();
		Random rand = new Random();
		// Thirty symbols from the 64 above make a boundary that part data is unlikely to contain.
		for (int i = 0; i < 30; i++) {
			buf.append(BOUNDARY_CHARS[rand.nextInt(BOUNDARY_CHARS.length)]);
		}
		boundary = buf.toString();
	}

	public String getBoundary() {
		return boundary;
	}

	public void writeFirstBoundaryIfNeeds() {
		if (!isSetFirst) {
			write("--" + boundary + "\r\n");
		}
		isSetFirst = true;
	}

	public void writeLastBoundaryIfNeeds() {
		if (isSetLast) {
			return;
		}
		write("\r\n--" + boundary + "--\r\n");
		isSetLast = true;
	}

	public void addPart(String key, String value) {
		startPart();
		write("Content-Disposition: form-data; name=\"" + key + "\"\r\n\r\n");
		write(value);
	}

	public void addPart(String key, String fileName, InputStream fin) throws IOException {
		startPart();
		write("Content-Disposition: form-data; name=\"" + key + "\"; filename=\"" + fileName + "\"\r\n");
		write("Content-Type: application/octet-stream\r\nContent-Transfer-Encoding: binary\r\n\r\n");
		try {
			byte[] tmp = new byte[4096];
			int l;
			while ((l = fin.read(tmp)) != -1) {
				out.write(tmp, 0, l);
			}
		} finally {
			// The stream is closed even when a read fails; the part's headers and any bytes read
			// so far stay in the buffer, and the IOException goes to the caller.
			fin.close();
		}
	}

	/**
	 * Only the first part skips the separator, and for each later part the separator also ends the
	 * previous part's body. For addPart("a","1"), addPart("b","2") and the closing call, with
	 * boundary B, the buffer holds "--B" CRLF, the headers, "1", CRLF "--B" CRLF, the headers,
	 * "2", then CRLF "--B--" CRLF.
	 */
	private void startPart() {
		writeFirstBoundaryIfNeeds();
		if (hasPart) {
			write("\r\n--" + boundary + "\r\n");
		}
		hasPart = true;
	}

	private void write(String text) {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		out.write(bytes, 0, bytes.length);
	}

	@Override
	public long getContentLength() {
		// Counts only what has been written so far, so the closing boundary must be written before
		// the client asks for the length.
		return out.size();
	}

	@Override
	public Header getContentType() {
		return new BasicHeader("Content-Type", "multipart/form-data; boundary=" + boundary);
	}

	@Override
	public boolean isChunked() {
		return false;
	}

	@Override
	public boolean isRepeatable() {
		// The buffer is never drained, so writeTo and getContent give the same bytes however often
		// they are called.
		return true;
	}

	@Override
	public boolean isStreaming() {
		return false;
	}

	@Override
	public void writeTo(OutputStream outstream) throws IOException {
		out.writeTo(outstream);
	}

	@Override
	public Header getContentEncoding() {
		return null;
	}

	@Override
	public void consumeContent() {
	}

	@Override
	public InputStream getContent() {
		return new ByteArrayInputStream(out.toByteArray());
	}
}
