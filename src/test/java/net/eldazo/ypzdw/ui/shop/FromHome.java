package net.eldazo.ypzdw.ui.shop;

import android.app.Activity;
import android.view.View;

import net.eldazo.ypzdw.Host;
import net.eldazo.ypzdw.ui.main.MainActivity;

import org.robolectric.Robolectric;

import java.util.concurrent.Callable;

/** The way a person starts from home: the screen opens, and its buttons answer once the profile has loaded. */
public class FromHome {
    public static Activity open(int button) throws Exception {
        Activity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final View view = main.findViewById(button);
        Host.idleUntil(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return view.hasOnClickListeners();
            }
        }, 10000);
        view.performClick();
        return Host.next(main, 10000);
    }
}
