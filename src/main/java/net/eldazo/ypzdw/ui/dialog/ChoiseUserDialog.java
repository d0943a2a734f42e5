/*
 * Lists stored login users in a RecyclerView so one can be picked. Tapping a row clears isCheck on
 * every user, sets it on the tapped one, then redraws so the checked name is coloured differently.
 * result() returns that user's username. Login now only dismisses, so the caller reads result()
 * afterwards. The isCheck flags are written on the User objects passed to the constructor.
 */
package net.eldazo.ypzdw.ui.dialog;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.widget.TextView;

import java.util.ArrayList;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.BaseAdapter;
import net.eldazo.ypzdw.temp.User;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.BaseDialog;

/**
 * 登录用户选择
 */
public class ChoiseUserDialog extends BaseDialog implements RecyclerView.ItemClickListener {
    @IOC(id = R.id.choise_user)
    private RecyclerView mChoiseUser;
    @IOC(id = R.id.login_now)
    private TextView mLoginNow;

    private ChoiseAdapter mAdapter;
    private ArrayList<User> data;

    public ChoiseUserDialog(Context context, ArrayList<User> datas) {
        super(context, R.style.dialog);
        this.data = datas;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.dialog_choise_user;
    }

    @Override
    protected void trySetupData() {
        mLoginNow.setOnClickListener(this);

        mChoiseUser.setLayoutManager(new LinearLayoutManager(mContext));
        mAdapter = new ChoiseAdapter(mContext, R.layout.layout_choise_item);
        mChoiseUser.setAdapter(mAdapter);
        mAdapter.setItemClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.login_now:
                dismiss();
                break;
        }
    }

    /**
     * Returns the first checked user's name, or an empty string when no row has been tapped and
     * none arrived checked.
     */
    public String result() {
        for (User user : data) {
            if (user.isCheck) {
                return user.username;
            }
        }
        return "";
    }

    @Override
    public void onRecyclerItemClick(View view, int position) {
        User user = data.get(position);
        for (User u : data) {
            // All flags are cleared first, so at most one user is checked after a tap.
            u.isCheck = false;
        }
        user.isCheck = true;
        mAdapter.notifyDataSetChanged();
    }

    class ChoiseAdapter extends BaseAdapter {

        public ChoiseAdapter(Context context, int itemLayout) {
            super(context, itemLayout);
        }

        /**
         * The row count follows the dialog's user list directly.
         */
        @Override
        protected int getCount() {
            return data.size();
        }

        @Override
        protected void onBindHolder(ViewHolder holder, int position) {
            User user = data.get(position);
            TextView textView = holder.holder(R.id.choise_name, TextView.class);
            // The checked row gets a text colour distinct from all the others.
            if (user.isCheck) {
                textView.setTextColor(Color.parseColor("#00A1D9"));
            } else {
                textView.setTextColor(Color.parseColor("#333333"));
            }
            textView.setText(user.username);
        }

        @Override
        public ViewHolder newHolder(View v) {
            // holder(R.id.choise_name) is called here with the same id that onBindHolder later
            // passes to holder(id, TextView.class).
            ViewHolder holder = new ViewHolder(v, R.drawable.bg_sel_trans_to_bg);
            holder.holder(R.id.choise_name);
            return holder;
        }

    }
}
