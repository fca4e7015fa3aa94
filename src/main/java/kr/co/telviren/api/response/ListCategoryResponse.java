package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Category;

/** 카테고리 목록 응답 */
public class ListCategoryResponse extends APIResponse {
	private List<Category> categoryList;

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}

	@Override
	public String toString() {
		return "ListCategoryResponse [categoryList=" + categoryList + "]";
	}
}
