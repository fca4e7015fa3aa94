package kr.co.telviren.api.response;

import kr.co.telviren.api.APIResponse;

/** 약관 조회 응답 */
public class ViewTermsResponse extends APIResponse {
	private String terms1;
	private String terms2;

	public String getTerms1() {
		return terms1;
	}

	public void setTerms1(String terms1) {
		this.terms1 = terms1;
	}

	public String getTerms2() {
		return terms2;
	}

	public void setTerms2(String terms2) {
		this.terms2 = terms2;
	}

	@Override
	public String toString() {
		return "ViewTermsResponse [terms1=" + terms1
				+ ", terms2=" + terms2 + "]";
	}
}
