package kr.co.telviren.api.request;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

public class ViewPostReplyRequest extends APIRequest {

	/**
	 * Unset IDs stay 0.
	 */
	@Expose
	private int postReplyID;

	/**
	 * Leaves postReplyID at 0 until setPostReplyID is called.
	 */
	public ViewPostReplyRequest() {}

	/**
	 * The same as the no-argument constructor followed by setPostReplyID.
	 */
	public ViewPostReplyRequest(int postReplyID) {
		this.postReplyID = postReplyID;
	}

	@Override
	protected String getTargetObject() {
		return "post/1/viewPostReply";
	}
	
	public int getPostReplyID() {
		return postReplyID;
	}

	public void setPostReplyID(int postReplyID) {
		this.postReplyID = postReplyID;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "ViewPostReplyRequest [postReplyID=" + postReplyID + "]";
	}
	
}
