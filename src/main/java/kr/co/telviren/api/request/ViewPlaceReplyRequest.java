package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

public class ViewPlaceReplyRequest extends APIRequest {

	/**
	 * Held as a String here, while UpdPlaceReplyRequest uses an int for the same ID. Convert when
	 * passing one to the other.
	 */
	@Expose
	private String placeReplyID; // 장소 댓글 ID
	
	

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ViewPlaceReplyRequest [placeReplyID=" + placeReplyID + "]";
	}

	/**
	 * @return the placeReplyID
	 */
	public String getPlaceReplyID() {
		return placeReplyID;
	}

	/**
	 * @param placeReplyID the placeReplyID to set
	 */
	public void setPlaceReplyID(String placeReplyID) {
		this.placeReplyID = placeReplyID;
	}

	@Override
	protected String getTargetObject() {
		return "place/1/viewPlaceReply";
	}

}
