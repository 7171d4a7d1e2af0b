package com.evvenix.ct.base;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * GET requests to the game's server. The system property ct.server replaces its address.
 */
public class HttpUtil {

	private static final String SERVER = "http://guess.example/";

	/**
	 * Fetches SERVER + action + "?" + the URL-encoded params and returns the body; a failure or an
	 * answer other than 200 throws.
	 */
	public static String get(String action, Map<String, String> params) throws IOException {
		// The property is read on every call, so it can be repointed between requests. SERVER ends
		// in '/', so action follows it directly. For example, save_result with user_id=0 and num=9
		// gives SERVER + "save_result?user_id=0&num=9", with the pairs in the map's iteration
		// order.
		StringBuilder url = new StringBuilder(System.getProperty("ct.server", SERVER)).append(action).append('?');
		// Empty before the first pair and '&' after it. With no params the URL ends in a bare '?'.
		String separator = "";
		for (Map.Entry<String, String> param : params.entrySet()) {
			url.append(separator).append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(param.getValue(), "UTF-8"));
			separator = "&";
		}
		HttpURLConnection conn = (HttpURLConnection) new URL(url.toString()).openConnection();
		try {
			// A status other than 200 ends as an IOException, just as a failed connection does.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("HTTP " + conn.getResponseCode() + " from " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int readBytes;
			while ((readBytes = in.read(buffer)) > 0) {
				body.write(buffer, 0, readBytes);
			}
			in.close();
			return body.toString("UTF-8");
		} finally {
			// Runs both on success and after the thrown status.
			conn.disconnect();
		}
	}
}
