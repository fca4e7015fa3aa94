package kr.co.telviren.host;
import android.app.TabActivity;
import org.robolectric.annotation.Implements;

/** Lets the real TabActivity run instead of Robolectric's stand-in. */
@Implements(TabActivity.class)
public class RealTabActivity extends RealActivityGroup {}
