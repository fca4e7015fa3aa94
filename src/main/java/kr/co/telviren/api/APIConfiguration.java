package kr.co.telviren.api;

public class APIConfiguration {
	public static final String DEFAULT_HOST = System.getProperty("wifl.host", "http://203.0.113.45");
	public static final int DEFAULT_PORT = Integer.getInteger("wifl.port", 8888);
	public static final String DEFAULT_API_PATH = "/wifl/";
	
	/** wifl.host 가 설정되어 있으면 외부 서비스 URL 의 호스트를 그 서버(대역)로 바꾼다. */
	public static String outsideURL(String url) {
		String host = System.getProperty("wifl.host");
		return host == null ? url : host + ":" + Integer.getInteger("wifl.port", 8888) + url.replaceFirst("^[a-zA-Z]+://[^/?]*", "");
	}
}
