package net.eldazo.ypzdw;

import android.app.Activity;
import android.widget.EditText;

import net.eldazo.mall.MallServer;
import net.eldazo.ypzdw.ui.login.LoginActivity;
import net.eldazo.ypzdw.ui.welcome.GuideActivity;
import net.eldazo.ypzdw.ui.welcome.WelcomeActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The start (README): the mall stand-in, then the app from its launcher, as a new user goes
 * through it. Prints each screen that it reaches and saves a screenshot of each under
 * target/screens. -Duser=... -Dpassword=... logs in on the log-in screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {
    @Test
    public void start() throws Exception {
        MallServer mall = Host.startMall();
        System.out.println("Mall stand-in at " + mall.url());
        Activity screen = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
        for (int n = 1; screen != null; n++) {
            show(n, screen);
            if (screen instanceof GuideActivity) {
                screen.findViewById(R.id.jump).performClick();
            } else if (screen instanceof LoginActivity && System.getProperty("user") != null) {
                ((EditText) screen.findViewById(R.id.login_username)).setText(System.getProperty("user"));
                ((EditText) screen.findViewById(R.id.login_psd)).setText(System.getProperty("password", ""));
                screen.findViewById(R.id.login).performClick();
            } else if (!(screen instanceof WelcomeActivity)) {
                break;
            }
            screen = Host.next(screen, 15000);
        }
        mall.stop();
    }

    private void show(int n, Activity screen) throws Exception {
        // Pictures arrive on Fresco's own threads: let them land before the screenshot.
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return false;
            }
        }, 1000);
        File file = new File("target/screens/" + n + "-" + screen.getClass().getSimpleName() + ".png");
        Host.screenshot(screen, file);
        System.out.println("Screen " + n + ": " + screen.getClass().getName() + " " + Host.texts(screen) + " -> " + file);
    }
}
