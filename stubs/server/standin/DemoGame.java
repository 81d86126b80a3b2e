/*
 * The demo game's start (the README's start command): Robolectric hosts the app with the stand-in servers. It
 * starts com.demo.game.MainActivity (with the framework Application of the manifest) and plays the steps of
 * -Ddemo.steps, separated by ';': click:<id name or text>, type:<id name>=<text>, back, wait:<ms>.
 * The player answers the system's runtime-permission prompt as -Ddemo.permissions says: allow (the default) or deny.
 * After the start and after each step it lets the app settle, prints the SDK callbacks that the game showed, the
 * toasts shown since the last step and the texts on the screen, and writes a PNG of every window to target/demo-<step>-<n>.png.
 * The stand-ins read their standin.* settings (e.g. -Dstandin.channel) when StandIns.start() registers them.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.widget.TextView;
import android.widget.Toast;

import com.asjd.ljtxl.R;
import com.demo.game.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DemoGame {
    private MainActivity game;
    private TextView callbacks;
    private int shown;
    private int toasted;
    private ShadowActivity.PermissionsRequest answered;
    private static volatile boolean played;

    @Test
    public void play() throws Exception {
        StandIns.start();
        // Only this run's screens stay in target/.
        File[] old = new File("target").listFiles((dir, name) -> name.startsWith("demo-") && name.endsWith(".png"));
        for (File file : old == null ? new File[0] : old) {
            file.delete();
        }
        // The game's code may end its process (System.exit), as it would on a device; the run ends with it.
        Runtime.getRuntime().addShutdownHook(new Thread(() -> {
            if (!played) {
                System.out.println("== the game ended its process");
            }
        }));
        // A start or step that fails ends the run too, but not by the game's code.
        try {
            game = Robolectric.buildActivity(MainActivity.class).setup().get();
            callbacks = (TextView) game.findViewById(R.id.callbacks);
            report(0, "start");
            String[] steps = System.getProperty("demo.steps", "").split(";");
            for (int i = 0; i < steps.length; i++) {
                String step = steps[i].trim();
                if (step.equals("back")) {
                    Screen.back();
                } else if (step.startsWith("click:")) {
                    Screen.click(step.substring(6));
                } else if (step.startsWith("type:")) {
                    Screen.type(step.substring(5, step.indexOf('=')), step.substring(step.indexOf('=') + 1));
                } else if (step.startsWith("wait:")) {
                    Screen.settle(Long.parseLong(step.substring(5)));
                } else if (!step.isEmpty()) {
                    throw new IllegalArgumentException("unknown step: " + step);
                }
                if (!step.isEmpty()) {
                    report(i + 1, step);
                }
            }
        } finally {
            played = true;
        }
    }

    private void report(int n, String step) {
        Screen.settle(2000);
        ShadowActivity.PermissionsRequest request = shadowOf(game).getLastRequestedPermission();
        if (request != null && request != answered) {
            answered = request;
            Screen.answerPermissions(game, !"deny".equals(System.getProperty("demo.permissions")));
            Screen.settle(2000);
        }
        System.out.println("== step " + n + ": " + step);
        String[] lines = callbacks.getText().toString().split("\n");
        for (; shown < lines.length; shown++) {
            if (!lines[shown].isEmpty()) {
                System.out.println("callback: " + lines[shown]);
            }
        }
        List<Toast> toasts = shadowOf(game.getApplication()).getShownToasts();
        for (; toasted < toasts.size(); toasted++) {
            System.out.println("toast: " + ReflectionHelpers.getField(Shadow.extract(toasts.get(toasted)), "text"));
        }
        System.out.println("screen: " + String.valueOf(Screen.texts()).replace("\n", " / "));
        Screen.shot("demo-" + n);
    }
}
