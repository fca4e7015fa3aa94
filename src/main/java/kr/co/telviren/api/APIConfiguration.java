package kr.co.telviren.api;

public class APIConfiguration {
	public static final String DEFAULT_HOST = "http://203.0.113.45";
	public static final int DEFAULT_PORT = 8888;
	public static final String DEFAULT_API_PATH = "/wifl/";
	
	
}
