package ca.fenvato.android.todonearby;

import android.app.ActivityGroup;
import android.app.TabActivity;
import android.app.sdksandbox.sandboxactivity.SdkSandboxActivityAuthority;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.widget.TabHost;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * The host's parts, named in robolectric.properties. Robolectric's own shadows of the tab classes
 * only record tabs; these empty ones let the real framework start TaskList and TaskMap inside
 * TaskTab.
 */
public class HostShadows {
	@Implements(ActivityGroup.class)
	public static class PlainActivityGroup extends ShadowActivity {
	}

	@Implements(TabActivity.class)
	public static class PlainTabActivity extends PlainActivityGroup {
	}

	@Implements(TabHost.class)
	public static class PlainTabHost extends ShadowViewGroup {
	}

	@Implements(TabHost.TabSpec.class)
	public static class PlainTabSpec {
	}

	@Implements(value = SdkSandboxActivityAuthority.class, isInAndroidSdk = false)
	public static class NoSdkSandboxActivityAuthority {
		@Implementation
		protected static boolean isSdkSandboxActivityIntent(Context context, Intent intent) {
			return false;
		}
	}

	/** The geocoding service: answers with the addresses a test gives it (TaskTestSupport.geocodes). */
	@Implements(Geocoder.class)
	public static class GivenGeocoder {
		public static final List<Address> addresses = new ArrayList<Address>();
		/** The thread of the last reverse lookup: the service is slow, so it must not be the UI thread. */
		public static volatile Thread lookupThread;

		@Implementation
		protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
			lookupThread = Thread.currentThread();
			return new ArrayList<Address>(addresses);
		}

		@Implementation
		protected List<Address> getFromLocationName(String locationName, int maxResults) {
			return new ArrayList<Address>(addresses);
		}
	}
}
