/*
 * Response holder for a list of WRM assets, stored in a field named list but accessed as
 * assetList.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.WRMAsset;

public class ViewAppWRMResponse extends APIResponse {

	/**
	 * Field-based Gson serialization would emit this under the key list, while accessor-based
	 * mapping sees assetList.
	 */
	private List<WRMAsset> list = null;
	
	public List<WRMAsset> getAssetList() {
		return list;
	}
	
	public void setAssetList(List<WRMAsset> assetList) {
		list = assetList;
	}

	@Override
	public String toString() {
		return "ViewAppWRMResponse [assetList=" + list + "]";
	}
}
