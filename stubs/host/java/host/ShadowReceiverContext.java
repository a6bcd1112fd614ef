package host;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import java.util.IdentityHashMap;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowContextImpl;
import org.robolectric.util.ReflectionHelpers;

/**
 * Stand-in for Android's receiver dispatch (LoadedApk.ReceiverDispatcher): Android hands a
 * registered receiver's onReceive the context it was registered on (an Activity gets itself),
 * where Robolectric hands it the sender's ContextImpl. This shadow of ContextImpl registers, for
 * each receiver, a dispatcher that passes the registering ContextImpl's outer context instead.
 * robolectric.properties switches it on for every run. An activity has a ContextImpl of its own
 * (whose outer context is the activity) only with the system property
 * robolectric.createActivityContexts=true, which pom.xml sets for every run.
 */
@Implements(className = "android.app.ContextImpl", isInAndroidSdk = false)
public class ShadowReceiverContext extends ShadowContextImpl {
	@RealObject private Context realContext;
	private final Map<BroadcastReceiver, BroadcastReceiver> dispatchers = new IdentityHashMap<>();

	@Override
	@Implementation
	protected Intent registerReceiver(BroadcastReceiver receiver, IntentFilter filter) {
		if (receiver == null) {
			return super.registerReceiver(null, filter);
		}
		BroadcastReceiver dispatcher = new BroadcastReceiver() {
			@Override
			public void onReceive(Context context, Intent intent) {
				receiver.setPendingResult(getPendingResult());
				receiver.onReceive(ReflectionHelpers.callInstanceMethod(realContext, "getOuterContext"), intent);
			}
		};
		dispatchers.put(receiver, dispatcher);
		return super.registerReceiver(dispatcher, filter);
	}

	@Override
	@Implementation
	protected void unregisterReceiver(BroadcastReceiver receiver) {
		BroadcastReceiver dispatcher = dispatchers.remove(receiver);
		super.unregisterReceiver(dispatcher != null ? dispatcher : receiver);
	}
}
