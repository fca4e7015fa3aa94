package kr.co.telviren.api.request;

import kr.co.telviren.api.APIRequest;

/**
 * 앱 내부에 설정되어 있는 실내서비스 지역 리스트 요청 객체
 */

public class ListAppIndoorRequest extends APIRequest {

	
	@Override
	protected String getTargetObject() {
		return "/app/1/listAppIndoor";
	}	
}
