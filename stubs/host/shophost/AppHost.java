/*
 * Launches the app through Host, using host.data as the link when it is set, then runs each
 * non-blank line of host.steps in turn, printing the screen texts and saving a numbered screenshot
 * after each.
 */
package shophost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

/**
 * The README's start command: runs the app under Robolectric from its launcher against the stand-in
 * server, then performs the steps given in -Dhost.steps (one per line), printing the texts on screen
 * and writing target/screens/NN.png after the start and after each step. -Dhost.data hands the
 * launcher an address (an app link).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppHost {

    @Test
    public void run() throws Exception {
        Host host = new Host();
        System.out.println("[host] stand-in server at " + host.server.base());
        String data = System.getProperty("host.data", "");
        host.launch(data.isEmpty() ? null : data);
        show(host, 0, "start");
        String[] steps = System.getProperty("host.steps", "").split("\n");
        int n = 0;
        for (String step : steps) {
            if (step.trim().isEmpty()) continue;
            host.step(step.trim());
            show(host, ++n, step.trim());
        }
    }

    private static void show(Host host, int n, String step) throws Exception {
        // the app may have ended (no activity left): then there is no screen to draw
        File png = host.top() == null ? null : host.screenshot(new File(String.format("target/screens/%02d.png", n)));
        System.out.println("\n[host] step " + n + ": " + step + "  ->  " + png);
        System.out.print(host.texts());
    }
}
