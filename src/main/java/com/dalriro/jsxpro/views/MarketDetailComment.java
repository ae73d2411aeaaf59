/*
 * A comment screen fragment whose only action is the send button: it hides the keyboard and clears
 * the typed text without sending anything. Both refresh paths share the empty onRefresh body. The
 * views are bound in onCreateView, and the returned Unbinder is kept so onDestroyView can release
 * the bindings.
 */
package com.dalriro.jsxpro.views;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.dotprogressbar.DotProgressBar;
import com.dalriro.jsxpro.utils.CommonUtils;

public class MarketDetailComment extends Fragment implements Refreshable, SwipeRefreshLayout.OnRefreshListener {

    @BindView(R.id.iv_mypp)
    ImageView iv_mypp;
    @BindView(R.id.recyclerview)
    RecyclerView recyclerView;
    @BindView(R.id.swipe_refresh)
    SwipeRefreshLayout swipe;

    @BindView(R.id.et_comment)
    EditText et_comment;
    @BindView(R.id.iv_send)
    ImageView iv_send;

    @BindView(R.id.dot_progress)
    DotProgressBar dotProgressBar;
    @BindView(R.id.cont_kanan)
    RelativeLayout cont_kanan;

    /**
     * Non-null only between onCreateView and onDestroyView.
     */
    private Unbinder unbinder;

    /**
     * The keyboard is hidden while et_comment still holds focus. Then cont_kanan is disabled,
     * the typed text cleared and cont_kanan enabled again.
     */
    @OnClick(R.id.iv_send)
    void clickSend() {
        CommonUtils.toggleKeyboard(getActivity());
        UiHelper.enableDisableView(cont_kanan, false);
        et_comment.setText("");
        UiHelper.enableDisableView(cont_kanan, true);
    }

    @Override
    public void onRefresh() {

    }

    @Override
    public void refresh() {
        // Refreshable callers and swipe gestures reach the same method, whose body is empty.
        onRefresh();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_market_detail_comment, container, false);
        unbinder = ButterKnife.bind(this, view);

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Nulling the field after unbinding means a repeated onDestroyView skips unbind, which
        // would otherwise throw because the binding has already cleared its target.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }
}
