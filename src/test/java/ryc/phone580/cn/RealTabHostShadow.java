package ryc.phone580.cn;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run their own framework code under Robolectric, as on a phone: Robolectric's
 * ShadowTabHost calls the tab listener with a null tag when setCurrentTab is called before any tab exists, which a
 * phone never does.
 */
@Implements(TabHost.class)
public class RealTabHostShadow extends ShadowViewGroup {

	@Implements(TabHost.TabSpec.class)
	public static class Spec {
	}
}
