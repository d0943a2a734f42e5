/*
 * Runs the settings screen: a switch bound to the MsgAlert preference, rows that clear the app
 * cache folder, open the about page or dial customer service, and a logout button. trySetupData
 * binds the listeners and the switch state, onClick dispatches by view id, and delete removes the
 * cache folder tree depth first.
 */
package net.eldazo.ypzdw.ui.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.util.PreferenceUtil;
import net.eldazo.ypzdw.tool.widget.ShSwitchView;
import net.eldazo.ypzdw.ui.BaseActivity;
import net.eldazo.ypzdw.ui.dialog.CallDialog;
import net.eldazo.ypzdw.ui.login.LoginActivity;
import net.eldazo.ypzdw.ui.profile.AboutActivity;

public class SettingsActivity extends BaseActivity {

    @IOC(id = R.id.title_back)
    private TableRow mTitleBack;
    @IOC(id = R.id.title_text)
    private TextView mTitleText;
    @IOC(id = R.id.profile_about)
    private TableRow mProfileAbout;
    @IOC(id = R.id.logout)
    private Button logout;
    @IOC(id =R.id.clear_pic_cache)
    private RelativeLayout clearPicCache;
    @IOC(id = R.id.customer_service)
    private TableRow customService;
    @IOC(id = R.id.sw_msg_alert)
    private ShSwitchView mMsgAlertSwitchView;

    @Override
    protected int getLayoutResouce() {
        return R.layout.activity_settings;
    }

    @Override
    protected void trySetupData() {
        mTitleText.setText(R.string.settings);
        mTitleBack.setOnClickListener(this);
        logout.setOnClickListener(this);
        clearPicCache.setOnClickListener(this);
        mProfileAbout.setOnClickListener(this);
        customService.setOnClickListener(this);
        // The switch shows the saved "MsgAlert" (on until first turned off). The preference is
        // written only when the user toggles it.
        mMsgAlertSwitchView.setOn(PreferenceUtil.getBoolean("MsgAlert", true));
        mMsgAlertSwitchView.setOnSwitchStateChangeListener(new ShSwitchView.OnSwitchStateChangeListener() {
            @Override
            public void onSwitchStateChange(boolean isOn) {
                if (isOn){
                    PreferenceUtil.commitBoolean("MsgAlert", true);
                }else{
                    PreferenceUtil.commitBoolean("MsgAlert", false);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.title_back:
                onBackPressed();
                break;
            case R.id.clear_pic_cache:
                // The folder goes with everything in it; the tip appears once it is gone.
                if(getCacheDir().exists()){
                    // The tip depends only on whether the cache folder itself was removed, so if
                    // anything inside could not be deleted the folder stays and no tip is shown.
                    if (delete(getCacheDir()))
                        Tips("已经清除啦");
                }
                break;
            case R.id.profile_about:
                ToActivity(AboutActivity.class, false);
                break;
            case R.id.customer_service:
                // The dial intent is only fired from the dialog's commit callback; ACTION_DIAL
                // opens the dialer with the number filled in and does not place the call itself.
                CallDialog dialog = new CallDialog(this);
                dialog.show();
                dialog.setCommitListener(new CallDialog.OnCommitListener() {
                    @Override
                    public void call() {
                        //平台拨号
                        Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:4000000000"));
                        startActivity(intent);
                    }
                });
                break;
            case R.id.logout:
                // Removing MsgAlert as well means the switch falls back to its default of on after
                // logout; all other activities are finished before the login screen opens.
                PreferenceUtil.removeKey("session");
                PreferenceUtil.removeKey("is_detail");
                PreferenceUtil.removeKey("MsgAlert");
                PreferenceUtil.removeKey("username");
                mMedicinal.finishAllActivity();
                ToActivity(LoginActivity.class, true);
                break;
        }
    }

    /** Deletes the file, or the folder and all it holds; tells whether it is gone. */
    private boolean delete(File file) {
        // listFiles returns null for a plain file or a folder it cannot list, so the recursion
        // stops there and only that entry itself is deleted.
        File[] files = file.listFiles();
        if (files != null) {
            // Children go first because File.delete fails on a folder that is not empty; their own
            // results are ignored and the final delete reports whether the entry is gone.
            for (File each : files) delete(each);
        }
        return file.delete();
    }
}
