/*
 * ORMLite entity for a message row. Three status columns are stored as ints, and each has an
 * overload that takes its enum and stores the ordinal. messageID is assigned by the database.
 * enabled has no DatabaseField annotation.
 */
package kr.co.telviren.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

/** 쪽지 (로컬 DB). 상태 값은 각 enum 의 ordinal 로 저장한다. */
@DatabaseTable(tableName = "Message")
public class Message {

	/** 수신 여부: RECEIVED = 1 (받은 쪽지), SENT = 2 (보낸 쪽지) */
	public static enum isReceivedValue {
		/**
		 * UNKNOWN is ordinal 0, the same as an int field's default, so a row never given a status
		 * reads as UNKNOWN. The same holds for the other two enums.
		 */
		UNKNOWN, RECEIVED, SENT
	}

	/** 읽음 여부: NOT_READ = 1, READ = 2 */
	public static enum isReadValue {
		UNKNOWN, NOT_READ, READ
	}

	/** 차단 여부: NOT_BLOCKED = 1, BLOCKED = 2 */
	public static enum isBlockValue {
		UNKNOWN, NOT_BLOCKED, BLOCKED
	}

	/**
	 * generatedId makes ORMLite assign the ID when the row is created. Before that it reads 0.
	 */
	@DatabaseField(generatedId = true)
	private int messageID;

	@DatabaseField
	private String userID;

	@DatabaseField
	private String toUserID;

	@DatabaseField
	private String msgNum;

	@DatabaseField
	private String text;

	@DatabaseField
	private String regDate;

	@DatabaseField
	private String updDate;

	/**
	 * getIsRead returns the raw int. Compare it with isReadValue.READ.ordinal(), which is 2,
	 * rather than with the enum itself.
	 */
	@DatabaseField
	private int isRead;

	@DatabaseField
	private int isReceived;

	@DatabaseField
	private int isBlock;

	/**
	 * This boolean is stored, while enabled below is not.
	 */
	@DatabaseField
	private boolean hasChecked;

	@DatabaseField
	private String imageURL;

	@DatabaseField
	private String toUserProfileUrl;

	// 화면의 체크 상태 (저장 안 함)
	private boolean enabled;

	public int getMessageID() {
		return messageID;
	}

	public void setUserID(String userID) {
		this.userID = userID;
	}

	public String getToUserID() {
		return toUserID;
	}

	public void setToUserID(String toUserID) {
		this.toUserID = toUserID;
	}

	public String getMsgNum() {
		return msgNum;
	}

	public void setMsgNum(String msgNum) {
		this.msgNum = msgNum;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}

	public String getRegDate() {
		return regDate;
	}

	public void setRegDate(String regDate) {
		this.regDate = regDate;
	}

	public void setUpdDate(String updDate) {
		this.updDate = updDate;
	}

	public int getIsRead() {
		return isRead;
	}

	public void setIsRead(int isRead) {
		this.isRead = isRead;
	}

	/**
	 * Stores the enum's ordinal. For example, READ stores 2. Reordering or inserting enum
	 * constants would change what rows already stored mean.
	 */
	public void setIsRead(isReadValue isRead) {
		this.isRead = isRead.ordinal();
	}

	public int getIsReceived() {
		return isReceived;
	}

	public void setIsReceived(int isReceived) {
		this.isReceived = isReceived;
	}

	public void setIsReceived(isReceivedValue isReceived) {
		this.isReceived = isReceived.ordinal();
	}

	/**
	 * The int overload stores the value as given, with no range check against isBlockValue.
	 */
	public void setIsBlock(int isBlock) {
		this.isBlock = isBlock;
	}

	public void setIsBlock(isBlockValue isBlock) {
		this.isBlock = isBlock.ordinal();
	}

	public boolean getHasChecked() {
		return hasChecked;
	}

	public void setHasChecked(boolean hasChecked) {
		this.hasChecked = hasChecked;
	}

	public String getImageURL() {
		return imageURL;
	}

	public void setImageURL(String imageURL) {
		this.imageURL = imageURL;
	}

	public String getToUserProfileUrl() {
		return toUserProfileUrl;
	}

	public void setToUserProfileUrl(String toUserProfileUrl) {
		this.toUserProfileUrl = toUserProfileUrl;
	}

	public boolean isEnabled() {
		return enabled;
	}

	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
	}

	/**
	 * enabled is left out, so this prints only the stored columns.
	 */
	@Override
	public String toString() {
		return "Message [messageID=" + messageID + ", userID=" + userID
				+ ", toUserID=" + toUserID + ", msgNum=" + msgNum
				+ ", text=" + text + ", regDate=" + regDate
				+ ", updDate=" + updDate + ", isRead=" + isRead
				+ ", isReceived=" + isReceived + ", isBlock=" + isBlock
				+ ", hasChecked=" + hasChecked + ", imageURL=" + imageURL
				+ ", toUserProfileUrl=" + toUserProfileUrl + "]";
	}
}
