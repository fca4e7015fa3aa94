/*
 * Requests the categories of one kind, sending categoryKind as the only JSON field to
 * "category/1/listCategory"; an unset kind goes out as 0.
 */
package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

/**
 * 분류별 카테고리 목록 요청 객체
 */

public class ListCategoryRequest extends APIRequest{

	@Expose
	private int categoryKind;//카테고리 종류
	
	@Override
	protected String getTargetObject() {
		return "category/1/listCategory";
	}

	public int getCategoryKind() {
		return categoryKind;
	}
	public void setCategoryKind(int categoryKind) {
		this.categoryKind = categoryKind;
	}

	@Override
	public String toString() {
		return "ListCategoryRequest [categoryKind=" + categoryKind + "]";
	}
}
