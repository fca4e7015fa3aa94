/*
 * Response holder for received messages, exposing the list through a getter and setter; it stays
 * null until set.
 */
package kr.co.telviren.api.response;

import java.util.List;

import kr.co.telviren.api.APIResponse;
import kr.co.telviren.model.Message;

public class ListReceiveMsgResponse extends APIResponse{
	
	private List<Message> receiveMsgList = null;		// 받은 메시지 목록

	public List<Message> getReceiveMsgList() {
		return receiveMsgList;
	}

	public void setReceiveMsgList(List<Message> receiveMsgList) {
		this.receiveMsgList = receiveMsgList;
	}

	/**
	 * Output covers only the message list, printed through each element's own toString.
	 */
	@Override
	public String toString() {
		return "ListReceiveMsgResponse [receiveMsgList=" + receiveMsgList + "]";
	}
	
}
