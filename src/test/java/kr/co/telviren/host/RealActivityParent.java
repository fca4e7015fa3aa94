package kr.co.telviren.host;
import android.app.Activity;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;
/** Robolectric answers getParent() from a field of its own; an ActivityGroup's children need the parent the framework set. */
@Implements(Activity.class)
public class RealActivityParent extends ShadowActivity {
  @Implementation
  protected Activity getParent() { return ReflectionHelpers.getField(realActivity, "mParent"); }
}
