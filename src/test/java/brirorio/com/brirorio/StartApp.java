/*
 * Launches the whole app as a user would see it at start, and makes no assertions. It starts the
 * in-process backend on the chosen or a free port and points api.base.url at it. It finds the
 * launcher activity through the package manager instead of naming a class and runs it for a while
 * in both simulated and real time. It then draws the window into a PNG and prints the texts that
 * are visible. The server is stopped in finally, even when the launch or the drawing throws.
 */
package brirorio.com.brirorio;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import backend.BackendServer;

/**
 * The start: plays the host's part. Starts the backend replacement, lets Robolectric create the
 * Application named in the manifest, launches the manifest's launcher activity, then saves a
 * picture of the screen to target/start/screen.png and prints the texts on it.
 * Run with: mvn -q test -Dtest=StartApp  (port: -Dbackend.port=8080, default a free one)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        BackendServer server = BackendServer.start(Integer.getInteger("backend.port", 0), "stubs/backend/operator-data.json");
        System.setProperty("api.base.url", "http://localhost:" + server.getPort() + "/");
        try {
            Application app = RuntimeEnvironment.getApplication();
            // Setting the package limits the match to this app's own launcher entry.
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
            ResolveInfo launcher = app.getPackageManager().resolveActivity(launch, 0);
            // Robolectric needs a class, so the resolved name is loaded by reflection; asSubclass
            // throws at once if that class is not an Activity.
            Class<? extends Activity> launcherClass = Class.forName(launcher.activityInfo.name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcherClass, launch).setup().get();
            // let the first requests come back and the tab switch run
            for (int i = 0; i < 100; i++) {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
                Thread.sleep(30);
            }
            View root = activity.getWindow().getDecorView();
            // NATIVE graphics mode makes draw produce real pixels. The decor view must already be
            // laid out, because createBitmap throws for a zero width or height.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File out = new File("target/start/screen.png");
            // Creates target/start on a clean build; the result of mkdirs is not checked.
            out.getParentFile().mkdirs();
            try (FileOutputStream fos = new FileOutputStream(out)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, fos);
            }
            System.out.println("Started " + app.getClass().getName() + ", then " + launcherClass.getName());
            System.out.println("Screen saved to " + out.getAbsolutePath() + "; texts on it:");
            printTexts(root);
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // only what is on the screen: the other tabs' pages are laid out beside it
        if (!view.isShown() || !view.getGlobalVisibleRect(new android.graphics.Rect())) {
            return;
        }
        // Empty texts are skipped. Buttons and edit fields are printed too, since they are
        // TextView subclasses.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                printTexts(group.getChildAt(i));
            }
        }
    }
}
