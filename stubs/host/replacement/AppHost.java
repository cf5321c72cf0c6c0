// Stand-in for the Android host: starts the app as a device would (manifest launcher, GlobalApplication) under
// Robolectric, with the replacement server behind the proxy setting, and writes a PNG of each screen it reaches.
package replacement;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

	@Test
	public void start() throws Exception {
		ApiServer.start(Integer.getInteger("http.proxyPort"));
		Application app = RuntimeEnvironment.getApplication();
		Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		int screens = 0;
		while (intent != null && screens < 8) {
			Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
			Activity activity = Robolectric.buildActivity(type, intent).setup().get();
			for (int i = 0; i < 30; i++) { // lets the splash and the first replies come
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				Thread.sleep(50);
			}
			View root = activity.getWindow().getDecorView();
			Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
			root.draw(new Canvas(bitmap));
			File png = new File("target/screens/" + (++screens) + "-" + type.getSimpleName() + ".png");
			png.getParentFile().mkdirs();
			try (FileOutputStream out = new FileOutputStream(png)) {
				bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			}
			System.out.println("screen: " + png);
			intent = shadowOf(app).getNextStartedActivity();
		}
	}
}
