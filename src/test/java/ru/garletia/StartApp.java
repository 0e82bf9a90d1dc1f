package ru.garletia;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import ru.garletia.ui.activity.LoaderActivity;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start under Robolectric, run by start.sh (not part of the test run): a phone with Play
 * services and the app's permissions opens LoaderActivity, follows it to the screen it routes to,
 * saves that screen as a PNG and says which activity it is.
 */
@RunWith(AppTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Only these two permissions are granted.
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        PackageInfo gms = new PackageInfo();
        gms.packageName = "com.google.android.gms";
        // A package named com.google.android.gms makes Play services look installed, so routing
        // does not take the no-Play-services path.
        shadowOf(app.getPackageManager()).installPackage(gms);

        LoaderActivity loader = Robolectric.setupActivity(LoaderActivity.class);
        // Robolectric records the started intent instead of launching it, so the target screen is
        // built from the intent's class name below.
        Intent next = shadowOf(loader).getNextStartedActivity();
        Activity landed = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs posted work, layout included, so the decor view has its size before drawing;
        // createBitmap rejects a width or height of 0.
        shadowOf(Looper.getMainLooper()).idle();

        View root = landed.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // -Dgarletia.png overrides the output path.
        String png = System.getProperty("garletia.png", "target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            // The quality argument is ignored for PNG, which is lossless.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Started: " + landed.getClass().getSimpleName() + ", screen saved to " + png);
    }
}
