/*
 * Thrown by getBaseURI and getAjaxURL when getTargetObject returns null, so no URI can be built.
 */
package kr.co.telviren.api.exception;

/**
 * APIRequest targetObject 미설정 예외.</br>
 */
public class NoTargetSpecifiedException extends Exception {
	
	private static final long serialVersionUID = -3814715940583348124L;

	/**
	 * 생성자.
	 */
	public NoTargetSpecifiedException() {
		super("No REST API Target Specified.");
	}

}
