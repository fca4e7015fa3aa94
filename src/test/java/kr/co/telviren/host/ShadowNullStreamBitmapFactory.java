package kr.co.telviren.host;
import android.graphics.Bitmap; import android.graphics.BitmapFactory;
import java.io.InputStream;
import org.robolectric.annotation.Implementation; import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker; import org.robolectric.shadows.ShadowBitmapFactory; import org.robolectric.shadows.ShadowNativeBitmapFactory;
/** Android's BitmapFactory.decodeStream returns null for a null stream; Robolectric's legacy shadow throws instead (the native graphics mode is left as it is). */
@Implements(value = BitmapFactory.class, shadowPicker = ShadowNullStreamBitmapFactory.Picker.class)
public class ShadowNullStreamBitmapFactory extends ShadowBitmapFactory {
  @Implementation
  protected static Bitmap decodeStream(InputStream is) { return is == null ? null : ShadowBitmapFactory.decodeStream(is); }
  public static class Picker extends GraphicsShadowPicker<Object> {
    public Picker() { super(ShadowNullStreamBitmapFactory.class, ShadowNativeBitmapFactory.class); }
  }
}
