/*
 * Every screen builds on this base. onCreate registers the activity with the application's list,
 * sets the layout, fills the @IOC fields and then calls trySetupData, in that order. While it is
 * resumed, the activity listens for the logout broadcast; the broadcast clears the saved session,
 * finishes every activity in the application's list and opens login. The ToActivity helpers start
 * screens and can finish the current one. The static inject method is shared with the dialog and
 * fragment bases.
 */
package net.eldazo.ypzdw.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import java.lang.reflect.Field;

import net.eldazo.ypzdw.Constant;
import net.eldazo.ypzdw.Medicinal;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.ui.login.LoginActivity;
import net.eldazo.ypzdw.ui.main.MainActivity;

/**
 * Base of every screen: sets the layout, injects the @IOC fields, then calls trySetupData.
 * While resumed it answers the "logout" broadcast by dropping the session and opening login.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener {

    /**
     * The application object must be a Medicinal, or the cast in onCreate throws
     * ClassCastException.
     */
    protected Medicinal mMedicinal;

    /**
     * Removes the session key first, then finishes the tracked activities, and only then starts
     * login and finishes this activity as well.
     */
    private BroadcastReceiver mLogoutReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            PreferenceUtil.removeKey(Constant.SESSION);
            mMedicinal.finishAllActivity();
            ToActivity(LoginActivity.class, true);
        }
    };

    protected abstract int getLayoutResouce();

    protected abstract void trySetupData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mMedicinal = (Medicinal) getApplication();
        mMedicinal.addActivity(this);
        // A layout id of 0 means the subclass sets its own content; in that case injection looks
        // up ids in the bare decor view.
        if (getLayoutResouce() != 0) {
            setContentView(getLayoutResouce());
        }
        // Injection comes after setContentView so the views exist, and the search stops at
        // BaseActivity, so only subclass fields are set.
        inject(this, BaseActivity.class, getWindow().getDecorView());
        // Runs last, so subclasses can use the injected fields here.
        trySetupData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The receiver is registered in onResume and removed in onPause, so only the resumed
        // activity handles a logout. The two calls must stay paired, because unregistering a
        // receiver that is not registered throws IllegalArgumentException.
        registerReceiver(mLogoutReceiver, new IntentFilter(Constant.LOGOUT_BOARD), Context.RECEIVER_EXPORTED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        unregisterReceiver(mLogoutReceiver);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes this activity from the application's list, so the list holds only activities
        // that are still alive.
        mMedicinal.finishActivity(this);
    }

    @Override
    public void onClick(View v) {
    }

    public void Tips(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    public void ToActivity(Class<?> cls, boolean finishThis) {
        ToActivity(new Intent(), cls, finishThis);
    }

    public void ToActivity(Intent intent, Class<?> cls, boolean finishThis) {
        intent.setClass(this, cls);
        startActivity(intent);
        if (finishThis) {
            finish();
        }
    }

    public void ToMainClearTop() {
        Intent intent = new Intent();
        // With CLEAR_TOP, if a MainActivity is already on the back stack, the activities above it
        // are finished and it comes to the front.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        ToActivity(intent, MainActivity.class, false);
    }

    public void ToProfileClearTop() {
        Intent intent = new Intent();
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("main_click", 2);
        ToActivity(intent, MainActivity.class, false);
    }

    /**
     * Sets every @IOC field declared in target's classes below stop to root.findViewById(id).
     */
    static void inject(Object target, Class<?> stop, View root) {
        // Walks from the runtime class up to stop, leaving stop out. For B extends A extends
        // BaseActivity, the fields of B and A are scanned.
        for (Class<?> c = target.getClass(); c != null && c != stop; c = c.getSuperclass()) {
            for (Field field : c.getDeclaredFields()) {
                IOC ioc = field.getAnnotation(IOC.class);
                if (ioc == null) {
                    continue;
                }
                // Needed because the annotated fields are usually private.
                field.setAccessible(true);
                try {
                    // A missing id leaves the field null rather than failing here.
                    field.set(target, root.findViewById(ioc.id()));
                } catch (IllegalAccessException e) {
                    throw new RuntimeException(e);
                }
            }
        }
    }
}
