/*
 * Sends a JSON body by POST with 20-second connect and read timeouts, and reads the whole reply as
 * UTF-8 into an HttpRespons.
 */
package tv.huan.msgbox.utils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 以 HttpURLConnection 发送请求。
 */
public class HttpRequester {

	private static final int TIMEOUT = 20000;

	/**
	 * POST 一段 JSON，返回应答内容；应答码不是 2xx 时抛出 IOException。
	 */
	public HttpRespons sendPostJson(String url, String json) throws IOException {
		HttpURLConnection conn = (HttpURLConnection) new URL(url)
				.openConnection();
		try {
			conn.setRequestMethod("POST");
			conn.setConnectTimeout(TIMEOUT);
			conn.setReadTimeout(TIMEOUT);
			conn.setDoOutput(true);
			conn.setRequestProperty("Content-Type",
					"application/json; charset=utf-8");
			OutputStream out = conn.getOutputStream();
			out.write(json.getBytes("UTF-8"));
			out.close();

			HttpRespons respons = new HttpRespons();
			respons.code = conn.getResponseCode();
			// Integer division picks the status class: 204 / 100 is 2 and passes, while 301 or 404
			// give 3 or 4 and throw before the body is read.
			if (respons.code / 100 != 2) {
				throw new IOException("http " + respons.code + " for " + url);
			}
			InputStream in = conn.getInputStream();
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int len;
			while ((len = in.read(buf)) != -1) {
				bytes.write(buf, 0, len);
			}
			in.close();
			respons.content = bytes.toString("UTF-8");
			return respons;
		} finally {
			// Runs after success and after any thrown IOException, releasing the connection either
			// way.
			conn.disconnect();
		}
	}

}
