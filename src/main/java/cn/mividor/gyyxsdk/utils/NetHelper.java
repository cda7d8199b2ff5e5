/*
 * Static helpers that make blocking `HttpURLConnection` calls: a form-encoded PUT with a body, a
 * request whose message travels in the query string, a JSON request with an optional body, and a
 * GET decoded into a `Bitmap`. The two gyyx methods return a `RestResult` holding the status code
 * and body text. For any code other than 200 they read the error stream, and they record 401 when
 * an exception occurs. `lingGeRequest` only logs. Each call opens its own connection and
 * disconnects in `finally`, and all calls block, so they must run off Android's main thread.
 */
package cn.mividor.gyyxsdk.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.URL;
import java.util.Map;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLSession;

public class NetHelper {
	static final String TAG = "NetHelper";
	Proxy mProxy = null;
	Context mContext = null;
	private static int connectTimeout = 30 * 1000;
	private static int readTimeout = 30 * 1000;

	public NetHelper(Context context) {
		mContext = context;
	}

	/**
	 * Only on an available mobile network, and only when the system reports a default proxy host,
	 * builds an HTTP `Proxy` from that host and port. In every other case `mProxy` keeps its
	 * previous value.
	 */
	private void detectProxy() {
		ConnectivityManager manager = (ConnectivityManager) mContext.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo ainfo = manager.getActiveNetworkInfo();
		if (ainfo != null && ainfo.isAvailable()) {
			if (ainfo.getType() == ConnectivityManager.TYPE_MOBILE) {
				String host = android.net.Proxy.getDefaultHost();
				int port = android.net.Proxy.getDefaultPort();

				if (host != null) {
					InetSocketAddress sa = new InetSocketAddress(host, port);
					mProxy = new Proxy(Proxy.Type.HTTP, sa);
				}
			}
		}
	}

	private static void setDefaultHostnameVerifier() {

		// Installs a process-wide verifier that affects every later `HttpsURLConnection` in the
		// app. It accepts only when the hostname equals the session's peer host ignoring case and
		// the lowercased hostname ends with the fixed domain suffix.
		HttpsURLConnection.setDefaultHostnameVerifier(new HostnameVerifier() {
			@Override
			public boolean verify(String hostname, SSLSession session) {
				if (!hostname.equalsIgnoreCase(session.getPeerHost())) {
					return false;
				}

				hostname = hostname.toLowerCase();

				if (!hostname.endsWith("mividor.cn"))// 域名验证没通过
				{
					return false;
				}
				return true;
			}
		});
	}

	public static RestResult gyyxPutRequest(String baseURL, String message) {

			RestResult restResult = new RestResult();
			HttpURLConnection connection = null;
			try {
				URL url = new URL(baseURL);
				LogUtil.i(url.toString());

				connection = (HttpURLConnection) url.openConnection();

				connection.setDoOutput(true);
				connection.setDoInput(true);
				connection.setConnectTimeout(connectTimeout);
				connection.setReadTimeout(readTimeout);
				connection.setRequestMethod("PUT");
				// 设置请求体的类型
				connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("Accept-Charset", "utf-8");
				// The length is counted in default-charset bytes, matching the write below. A null
				// message goes through `String.valueOf` and is sent as the four bytes "null".
				connection.setRequestProperty("Content-Length", String.valueOf(String.valueOf(message).getBytes().length));
				connection.connect();

				// 获得HTTP请求的输出流
				OutputStream out = connection.getOutputStream();
				out.write(String.valueOf(message).getBytes());
				out.flush();
				out.close();

				// `getResponseCode` blocks until the headers arrive. Every code other than 200,
				// including other 2xx codes, is read through `getErrorStream`.
				int code = connection.getResponseCode();
				restResult.setStatusCode(code);
				if (code == HttpURLConnection.HTTP_OK) {
					String msg = Util.convertStreamToString(connection.getInputStream());
					restResult.setContent(msg);
				} else {
					String msg = Util.convertStreamToString(connection.getErrorStream());
					restResult.setContent(msg);
				}
				LogUtil.d("状态码：" + restResult.getStatusCode() + " 接收返回："
						+ restResult.getContent());
			} catch (Exception ex) {
				LOGGER.info(ex);
				// Any exception, such as a malformed URL, timeout or I/O error, is reported as
				// status 401 with no content set.
				restResult.setStatusCode(401);
			} finally {
				if (connection != null) {
					connection.disconnect();
				}
			}
			return restResult;
	}

	/**
	 *
	 * @param method
	 * @param baseURL
	 * @param message
	 */
	public static RestResult gyyxRequest(String method, String baseURL,
										 String message) {
		RestResult result = new RestResult();
		HttpURLConnection connection = null;
		try {
			// The message is appended after "?" exactly as given, so it must already be
			// URL-encoded: base "x" with "a=1&b=2" becomes "x?a=1&b=2".
			URL url = new URL(baseURL + "?" + message);
			LogUtil.i("网络请求：" + url);

			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod(method);
			// 设置请求体的类型
			connection.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			// No body is written, so the length is declared as 0. The "Build" header carries the
			// device model.
			connection.setRequestProperty("Content-Length", "0");
			connection.setRequestProperty("Build", Build.MODEL);

			connection.connect();

			int code = connection.getResponseCode();
			if (code == HttpURLConnection.HTTP_OK) {
				result.setStatusCode(code);
				String content = Util.convertStreamToString(connection
						.getInputStream());
				result.setContent(content);
			} else {
				result.setStatusCode(code);
				result.setContent(Util.convertStreamToString(connection
						.getErrorStream()));
			}
			LogUtil.d("状态码：" + result.getStatusCode() + " 接收返回："
					+ result.getContent());
		} catch (Exception ex) {
			LOGGER.info(ex);
			result.setStatusCode(401);
		} finally {
			if (connection != null) {
				connection.disconnect();
			}
		}
		return result;
	}

	/**
	 * @param method
	 * @param baseURL
	 * @param body
	 */
	public static void lingGeRequest(String method, String baseURL, String body) {
		HttpURLConnection connection = null;
		BufferedReader br = null;
		try {
			URL url = new URL(baseURL);
			LogUtil.i("lingge网络请求：" + url);

			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(connectTimeout);
			connection.setReadTimeout(readTimeout);
			connection.setRequestMethod(method);
			connection.setRequestProperty("Content-Type", "application/json");
			// With a null body, no length header is sent and the output stream is never opened.
			if (body != null) {
				// 设置请求体的长度
				connection.setRequestProperty("Content-Length", String.valueOf(body.getBytes().length));
				// 获得输出流，向服务器输出数据
				connection.setDoOutput(true);
				OutputStream out = connection.getOutputStream();
				out.write(body.getBytes());
				out.flush();
				out.close();
			}
			// A reader is opened only on 200, and it is closed in `finally` without being read.
			// The method logs only the response code and message.
			if (connection.getResponseCode() == 200) {
				br = new BufferedReader(new InputStreamReader(connection.getInputStream()));
				LogUtil.d("lingge状态码：" +connection.getResponseCode() + " lingge接收返回：" + connection.getResponseMessage());
			}
			LogUtil.d("lingge状态码：" +connection.getResponseCode() + " lingge接收返回：" + connection.getResponseMessage());
		} catch (Exception ex) {
			LOGGER.info(ex);
		} finally {
			if (connection != null) {
				connection.disconnect();
				if (br != null) {
					try {
						br.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
	}

	// GET请求获取图片的bitmap
	public static Bitmap getHttpBitmap(String url, Map<String, Object> map) {

		Bitmap bitmap = null;
		StringBuilder sb = new StringBuilder();

		// Entries are joined as key=value& without URL encoding, in map iteration order, and the
		// trailing "&" is trimmed. {w=100,h=50} can give "w=100&h=50", and an empty map leaves the
		// URL ending in "?".
		for (Map.Entry<String, Object> entry : map.entrySet()) {
			sb.append(entry.getKey() + "=" + entry.getValue());
			sb.append("&");
		}

		String str = sb.toString();
		if (str.endsWith("&")) {
			str = str.substring(0, str.length() - 1);
		}

		HttpURLConnection conn = null;
		try {
			URL fileUrl = new URL(url + "?" + str);
			conn = (HttpURLConnection) fileUrl
					.openConnection();
			// Sets only a 5-second connect timeout; the read timeout stays at the connection
			// default.
			conn.setConnectTimeout(5000);
			conn.setDoInput(true);
			conn.setRequestMethod("GET");
			conn.connect();
			// 获取服务器端返回的输入流
			InputStream is = conn.getInputStream();
			Log.i("TAG", "*********inputstream**" + is);
			/**
			 * 获取输入流中的图像数据来构造一幅bitmap图像。 InputStream 是字节输入流，所以不能直接转换成bitmap。
			 */
			bitmap = BitmapFactory.decodeStream(is);
			Log.i("TAG", "*********bitmap****" + bitmap);
			is.close(); // 关闭输入流
		} catch (Exception e) {
			LOGGER.info(e);
		} finally {
			if (conn != null) {
				conn.disconnect(); // 断开连接，也关闭未关的输入流
			}
		}

		return bitmap;
	}

	// 使用字节数组输出流将输入流转变成字符串的方法
	private static String getStringFromInputStream(InputStream is) {
		// 创建字节输出流对象
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		// Copies the stream in 1 KB chunks until `read` returns -1, then decodes the bytes with
		// the platform default charset. Returns null if reading throws.
		try {
			// 定义数组，将输入流的数据读取到数组中
			byte[] buffer = new byte[1024];
			// 定义长度
			int len = -1;
			// 循环从输入流中取数据
			while ((len = is.read(buffer)) != -1) {
				// 根据读取长度，将数据写入数组中
				baos.write(buffer, 0, len);
			}
			// 关闭输入流
			is.close();
			// 将数据从输出流中转化成字节数组，再将数组转化成字符串
			return baos.toString();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			// 关闭输出流
			try {
				baos.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return null;
	}

}
