package host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brimevex.fengine.ShadowFNative;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/**
 * Stand-in for the Android host's start: does what Android does when the icon is tapped. It
 * starts the activity named by -Dactivity (by default the manifest's launcher), prints the screen's
 * view tree and the engine stand-in's log, then pauses, stops and destroys the activity and prints
 * the log again. Run it by name: mvn -q test -Dtest=Launcher [-Dactivity=...]
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {
	@Test
	public void start() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		String name = System.getProperty("activity",
				app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).getComponent().getClassName());
		ActivityController<? extends Activity> controller =
				Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== " + name + " screen");
		print(controller.get().getWindow().getDecorView(), "");
		System.out.println("== engine log after start");
		printLog();
		controller.pause().stop().destroy();
		shadowOf(Looper.getMainLooper()).idle();
		System.out.println("== engine log after pause, stop and destroy");
		printLog();
	}

	static void print(View view, String indent) {
		String id = view.getId() == View.NO_ID ? "" : " #" + view.getId();
		String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
		System.out.println(indent + view.getClass().getName() + id + text);
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); ++i) {
				print(group.getChildAt(i), indent + "  ");
			}
		}
	}

	static void printLog() {
		synchronized (ShadowFNative.log) {
			for (String call : ShadowFNative.log) {
				System.out.println("  " + call);
			}
		}
	}
}
