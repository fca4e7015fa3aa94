/*
 * Carries no fields at all and only supplies the path notice/1/viewTerms.
 */
package kr.co.telviren.api.request;

import kr.co.telviren.api.APIRequest;

/**
 * 약관 조회 요청 정보
 *
 */
public class ViewTermsRequest extends APIRequest {

	@Override
	protected String getTargetObject() {
		return "notice/1/viewTerms";
	}

}
