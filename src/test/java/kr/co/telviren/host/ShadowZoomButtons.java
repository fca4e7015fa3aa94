package kr.co.telviren.host;
import android.widget.ZoomButtonsController;
import org.robolectric.annotation.Implementation; import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowZoomButtonsController;
/** Robolectric's shadow builds ZoomButtonsController without its buttons, so osmdroid's MapView.setZoom (which enables them) fails without this. */
@Implements(ZoomButtonsController.class)
public class ShadowZoomButtons extends ShadowZoomButtonsController {
  @Implementation
  protected void setZoomInEnabled(boolean enabled) {}
  @Implementation
  protected void setZoomOutEnabled(boolean enabled) {}
}
