/*
 * Makes blocking HTTP calls with HttpURLConnection and returns the body as text or JSON.
 * requestByPost sends a URL-encoded form, unless any pair is a file, in which case the whole body
 * becomes multipart and files are streamed from disk. requestByGet appends the encoded pairs to
 * the URL. Both share open for timeouts, encode for form encoding, and read for the status check
 * and charset decoding. Every IOException, including HTTP error codes, is turned into
 * NetConnectionException.
 */
package com.valnenix.utils.net;

import com.valnenix.config.Text;
import com.valnenix.exception.NetConnectionException;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * HTTP 请求（HttpURLConnection）
 */
public class HttpClientUtils {
	/**
	 * The boundary marks where each multipart part begins and ends, so it must not appear inside
	 * any part's data.
	 */
	private static final String BOUNDARY = "----icarFormBoundary7MA4YWxkTrZu0gW";

	public static JSONObject requestByPost(String url, List<NameValuePairEx> pairs)
			throws NetConnectionException, JSONException {
		// Throws JSONException when the body is not a JSON object.
		return new JSONObject(requestByPostStr(url, pairs));
	}

	public static String requestByPostStr(String url, List<NameValuePairEx> pairs)
			throws NetConnectionException {
		// A single file pair switches the whole request to multipart, so text pairs become
		// form-data parts as well.
		boolean multipart = false;
		for (int i = 0; i < pairs.size(); i++)
			multipart |= pairs.get(i).getType() == NameValuePairEx.TYPE_FILE;
		HttpURLConnection conn = null;
		try {
			conn = open(url);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type", multipart ? "multipart/form-data; boundary=" + BOUNDARY
					: "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = conn.getOutputStream();
			if (multipart) {
				for (int i = 0; i < pairs.size(); i++) {
					NameValuePairEx p = pairs.get(i);
					boolean file = p.getType() == NameValuePairEx.TYPE_FILE;
					// For a text pair named a this produces the boundary line followed by
					// Content-Disposition: form-data; name="a".
					String head = "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + p.getName() + "\"";
					// Only the file name is sent, not its directory, so /sdcard/icar/a.jpg is sent
					// as a.jpg.
					if (file)
						head += "; filename=\"" + new File(p.getValue()).getName() + "\"\r\nContent-Type: application/octet-stream";
					out.write((head + "\r\n\r\n").getBytes("UTF-8"));
					if (file) {
						InputStream in = new FileInputStream(p.getValue());
						try {
							copy(in, out);
						} finally {
							in.close();
						}
					} else {
						out.write(p.getValue().getBytes("UTF-8"));
					}
					// The CRLF ends this part's data before the next boundary line.
					out.write("\r\n".getBytes());
				}
				// The closing boundary has a trailing -- to mark the end of the body.
				out.write(("--" + BOUNDARY + "--\r\n").getBytes());
			} else {
				out.write(encode(pairs).getBytes("UTF-8"));
			}
			out.close();
			return read(conn);
		} catch (IOException e) {
			throw new NetConnectionException(Text.NetConnectFault, e);
		} finally {
			// Disconnecting in finally releases the connection whether the call succeeded or
			// threw.
			if (conn != null)
				conn.disconnect();
		}
	}

	public static String requestByGet(String url, List<NameValuePairEx> pairs)
			throws NetConnectionException {
		HttpURLConnection conn = null;
		try {
			String query = encode(pairs);
			if (query.length() > 0)
				url += (url.contains("?") ? "&" : "?") + query;
			conn = open(url);
			return read(conn);
		} catch (IOException e) {
			throw new NetConnectionException(Text.NetConnectFault, e);
		} finally {
			if (conn != null)
				conn.disconnect();
		}
	}

	private static HttpURLConnection open(String url) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		// Connecting may take up to 15 seconds and each read up to 30 seconds. A timeout surfaces
		// as an IOException and therefore as NetConnectionException.
		conn.setConnectTimeout(15000);
		conn.setReadTimeout(30000);
		return conn;
	}

	private static String encode(List<NameValuePairEx> pairs) throws IOException {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < pairs.size(); i++) {
			if (sb.length() > 0)
				sb.append('&');
			// URLEncoder turns a space into + and non-ASCII characters into UTF-8 percent escapes.
			sb.append(URLEncoder.encode(pairs.get(i).getName(), "UTF-8")).append('=')
					.append(URLEncoder.encode(pairs.get(i).getValue(), "UTF-8"));
		}
		return sb.toString();
	}

	/** 读取响应体，按响应的字符集解码（默认 UTF-8），状态码 >= 400 视为失败 **/
	private static String read(HttpURLConnection conn) throws IOException {
		int code = conn.getResponseCode();
		// An error status is thrown before any body is read.
		if (code >= 400)
			throw new IOException("HTTP " + code);
		String charset = "UTF-8";
		String type = conn.getContentType();
		if (type != null) {
			// For example, text/html; charset="GBK" yields GBK once the quotes are stripped.
			String[] parts = type.split(";");
			for (int i = 0; i < parts.length; i++)
				if (parts[i].trim().toLowerCase().startsWith("charset="))
					charset = parts[i].trim().substring(8).replace("\"", "");
		}
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		InputStream in = conn.getInputStream();
		try {
			copy(in, bos);
		} finally {
			in.close();
		}
		// An unsupported charset name throws UnsupportedEncodingException, which is an
		// IOException.
		return bos.toString(charset);
	}

	private static void copy(InputStream in, OutputStream out) throws IOException {
		byte[] buf = new byte[4096];
		int n;
		// The loop stops at end of stream, when read returns -1.
		while ((n = in.read(buf)) > 0)
			out.write(buf, 0, n);
	}
}
