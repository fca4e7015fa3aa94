/**
 * Stand-in for android.net.http.AndroidHttpClient (removed from the SDK): newInstance / execute / close
 * handed on to Apache HttpClient 4.5, http only. Its connection manager registers plain sockets alone:
 * the Android runtime (and Robolectric's android-all) carries old org.apache.http.conn.ssl classes that
 * clash with HttpClient 4.5's SSL socket factory (NoSuchFieldError AllowAllHostnameVerifier.INSTANCE).
 */
package android.net.http;

import java.io.IOException;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;

public final class AndroidHttpClient {
	private final CloseableHttpClient client;

	private AndroidHttpClient(String userAgent) {
		PoolingHttpClientConnectionManager connectionManager = new PoolingHttpClientConnectionManager(
				RegistryBuilder.<ConnectionSocketFactory> create().register("http", PlainConnectionSocketFactory.getSocketFactory()).build());
		client = HttpClientBuilder.create().setUserAgent(userAgent).setConnectionManager(connectionManager).build();
	}

	public static AndroidHttpClient newInstance(String userAgent) {
		return new AndroidHttpClient(userAgent);
	}

	public HttpResponse execute(HttpUriRequest request) throws IOException {
		return client.execute(request);
	}

	public void close() {
		try {
			client.close();
		} catch (IOException e) {
			// 닫는 중의 오류는 무시한다.
		}
	}
}
