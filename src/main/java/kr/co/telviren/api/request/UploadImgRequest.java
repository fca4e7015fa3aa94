/*
 * Wraps a single Bitmap, set through the constructor or the setter, for the path
 * upload/1/uploadImg; unlike the reply requests it does not override getParameterMap.
 */
package kr.co.telviren.api.request;

import android.graphics.Bitmap;

import com.google.gson.annotations.Expose;

import kr.co.telviren.api.APIRequest;

public class UploadImgRequest extends APIRequest {

	@Expose
	private Bitmap imgData;
	
	/**
	 * Leaves imgData null until setImgData is called.
	 */
	public UploadImgRequest(){}

	public UploadImgRequest(Bitmap imgData)
	{
		this.imgData = imgData;
	}
	
	@Override
	protected String getTargetObject() {
		return "upload/1/uploadImg";
	}
	
	/**
	 * @return the imgData
	 */
	public Bitmap getImgData() {
		return imgData;
	}
	
	/**
	 * @param imgData the imgData to set
	 */
	public void setImgData(Bitmap imgData) {
		this.imgData = imgData;
	}

	/* (non-Javadoc)
	 * @see java.lang.Object#toString()
	 */
	@Override
	public String toString() {
		return "UploadImgRequest [imgData=" + imgData + "]";
	}

	
}
