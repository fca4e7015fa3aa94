package kr.co.telviren.host;
import android.app.ActivityGroup;
import org.robolectric.annotation.Implements;
/** Lets the real ActivityGroup run (its current activity, its children's parent) instead of Robolectric's stand-in. */
@Implements(ActivityGroup.class)
public class RealActivityGroup extends RealActivityParent {}
