package mobi.ixlarel.locationsimulator;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * Starts the app as Android does (App, then MainActivity) on a simulated device, prints the screen
 * with its visible texts and saves target/start.png. Not a test: run it with mvn test -Dtest=Start.
 * The device, at a phone's density (xxhdpi): -Ddev=false turns developer options off, -Dmock=false
 * leaves another app as mock location app. -Dsheet=true taps the map and opens the action sheet.
 */
@Config(qualifiers = "xxhdpi")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start extends AppTest {

    @Test
    public void launch() throws Exception {
        device(Boolean.parseBoolean(System.getProperty("dev", "true")), Boolean.parseBoolean(System.getProperty("mock", "true")));
        MainActivity activity = start();
        if (Boolean.getBoolean("sheet")) {
            fix(52.52, 13.40);
            tapMap(480, 600);
            waitFor(() -> markers().size() == 1);
            click(R.id.btnSetting);
            idleFor(1_000);
        }

        System.out.println("Screen: " + activity.getSupportFragmentManager().findFragmentById(R.id.content).getClass().getSimpleName());
        View root = activity.getWindow().getDecorView();
        printTexts(root);

        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
    }

    private static void printTexts(View view) {
        if (!view.getGlobalVisibleRect(new Rect())) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
