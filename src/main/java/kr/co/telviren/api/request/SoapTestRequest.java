package kr.co.telviren.api.request;

import kr.co.telviren.api.APIRequest;

public class SoapTestRequest extends APIRequest {
	
	private String soapMsg;

	/**
	 * @return the soapMsg
	 */
	public String getSoapMsg() {
		return soapMsg;
	}

	/**
	 * @param soapMsg the soapMsg to set
	 */
	public void setSoapMsg(String soapMsg) {
		this.soapMsg = soapMsg;
	}

	/* (non-Javadoc)
	 * @see kr.co.telviren.api.APIRequest#getTargetObject()
	 */
	@Override
	protected String getTargetObject() {
		// A complete WSDL service address, not a relative path like the other requests return.
		return kr.co.telviren.api.APIConfiguration.outsideURL("http://mobile.openapi.seoul.go.kr/SeoulOpenAPI/services/SubwayStationService?wsdl");
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "SoapTestRequest [soapMsg=" + soapMsg + "]";
	}
	
}
