package pl.solsano.cepe.host;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;

import com.sun.net.httpserver.HttpServer;

import conferenceserver.ConferenceServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The app's host, not a test: starts the app the way a device does, under Robolectric, with the
 * conference server stand-in of stubs/server at the address that R.string.apiurl names. It
 * resolves the launcher activity from the manifest, starts it, runs its main looper and saves what
 * shows (the activity, with any dialog drawn over it) as target/screens/NAME.png.
 * Run it with: mvn -q test -Dtest=AppHost
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppHost {

    @Test
    public void start() throws Exception {
        HttpServer server = ConferenceServer.start(8089, new File("stubs/server/data"));
        Context context = RuntimeEnvironment.getApplication();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(context.getPackageName());
        ResolveInfo info = context.getPackageManager().resolveActivity(launcher, 0);
        Class<? extends Activity> screen = Class.forName(info.activityInfo.name).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(screen, launcher).setup().get();
        shadowOf(Looper.getMainLooper()).idle();

        View window = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        window.draw(canvas);
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            canvas.drawColor(Color.argb(120, 0, 0, 0));
            View dialogWindow = dialog.getWindow().getDecorView();
            int width = window.getWidth() * 9 / 10;
            dialogWindow.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(window.getHeight(), View.MeasureSpec.AT_MOST));
            dialogWindow.layout(0, 0, width, dialogWindow.getMeasuredHeight());
            canvas.translate((window.getWidth() - width) / 2f, (window.getHeight() - dialogWindow.getMeasuredHeight()) / 2f);
            dialogWindow.draw(canvas);
        }
        File file = new File("target/screens/" + screen.getSimpleName() + ".png");
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen: " + screen.getName() + (dialog != null && dialog.isShowing() ? " with a dialog" : "")
                + ", saved as " + file.getAbsolutePath());
        server.stop(0);
    }
}
