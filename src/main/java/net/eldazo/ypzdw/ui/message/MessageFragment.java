package net.eldazo.ypzdw.ui.message;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;

import net.eldazo.ypzdw.R;
import net.eldazo.ypzdw.adapter.message.MessageAdapter;
import net.eldazo.ypzdw.tool.IOC;
import net.eldazo.ypzdw.tool.widget.RecyclerView;
import net.eldazo.ypzdw.ui.BaseFragment;
import net.eldazo.ypzdw.ui.main.MainActivity;

/**
 * Message tab of the main screen: MessageAdapter's list, which has no rows.
 */
public class MessageFragment extends BaseFragment<MainActivity> {

    @IOC(id = R.id.message_list)
    private RecyclerView mMessageList;

    public static MessageFragment instantiation(Bundle bundle) {
        MessageFragment fragment = new MessageFragment();
        if (bundle != null)
            fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    protected int getLayoutResouce() {
        return R.layout.fragment_message;
    }

    @Override
    protected void trySetup(Bundle savedInstanceState) {
        mMessageList.setLayoutManager(new LinearLayoutManager(mActivity));
        // MessageAdapter never creates a row, so it needs no item layout.
        mMessageList.setAdapter(new MessageAdapter(mActivity, 0));
        setContentShown(true);
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // MainActivity keeps every tab attached: the root is hidden while this tab is not shown.
        if (getView() != null)
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
    }
}
