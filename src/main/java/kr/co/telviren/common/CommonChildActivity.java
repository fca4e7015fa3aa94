/*
 * Abstract activity for screens that receive a picked image, either as a Bitmap or as a file path.
 */
package kr.co.telviren.common;

import android.app.Activity;
import android.graphics.Bitmap;

public abstract class CommonChildActivity extends Activity {
	abstract public void setBitmapFromPicker(final Bitmap bm);
	abstract public void setFilePathFromPicker(final String path);
	
}
