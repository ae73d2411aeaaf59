/*
 * Connects AccountFragment's annotated fields and click handlers to views in a given root view,
 * and undoes that on unbind. The constructor looks up each required view by id and casts it to the
 * field's type. For clickable rows it installs a DebouncingOnClickListener that forwards to the
 * matching fragment method. Those clickable views are kept in private fields so that unbind can
 * detach their listeners, and unbind works only once because it clears target first.
 */
package com.dalriro.jsxpro.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.dalriro.jsxpro.R;

public class AccountFragment_ViewBinding implements Unbinder {
    private AccountFragment target;
    /**
     * Views that received a click listener, kept only so unbind can remove it.
     */
    private View viewLinkTelegram;
    private View viewExtend;
    private View viewAbout;
    private View viewContactUs;
    private View viewDisclaimer;
    private View viewSetting;
    private View viewInviteFriends;
    private View viewLogout;
    private View viewMembership;
    private View viewJoinTele;
    private View viewVideoTutorial;

    /**
     * findRequiredView throws if the id is not in source, so the layout must contain every id used
     * here; the description string names the field or method in that error.
     */
    public AccountFragment_ViewBinding(AccountFragment target, View source) {
        this.target = target;

        View view;
        target.pp = Utils.findRequiredViewAsType(source, R.id.profilePictureView, "field 'pp'", ImageView.class);
        target.tv_name = Utils.findRequiredViewAsType(source, R.id.fbname, "field 'tv_name'", TextView.class);
        target.tv_membership_end = Utils.findRequiredViewAsType(source, R.id.tv_membership_end, "field 'tv_membership_end'", TextView.class);
        target.progress_bar = Utils.findRequiredViewAsType(source, R.id.progress_bar, "field 'progress_bar'", ProgressBar.class);
        target.progress_bar2 = Utils.findRequiredViewAsType(source, R.id.progress_bar2, "field 'progress_bar2'", ProgressBar.class);
        target.tv_telegram = Utils.findRequiredViewAsType(source, R.id.tv_telegram, "field 'tv_telegram'", TextView.class);
        // cont_link_telegram and cont_extend are both a field and a click target, so each is
        // looked up once, cast for the field and also given a listener.
        view = Utils.findRequiredView(source, R.id.cont_link_telegram, "field 'cont_telegram' and method 'teleClick'");
        target.cont_telegram = Utils.castView(view, R.id.cont_link_telegram, "field 'cont_telegram'", RelativeLayout.class);
        viewLinkTelegram = view;
        // The debouncing listener ignores further clicks until the main thread has run after the
        // first one, so a double tap does not open two screens.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.teleClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.cont_extend, "field 'cont_extend' and method 'clickExtendMembership'");
        target.cont_extend = Utils.castView(view, R.id.cont_extend, "field 'cont_extend'", RelativeLayout.class);
        viewExtend = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.clickExtendMembership();
            }
        });
        target.view_extend = Utils.findRequiredView(source, R.id.view_extend, "field 'view_extend'");
        target.tv_extend = Utils.findRequiredViewAsType(source, R.id.tv_extend, "field 'tv_extend'", TextView.class);
        target.iv_via = Utils.findRequiredViewAsType(source, R.id.iv_via, "field 'iv_via'", ImageView.class);
        // These rows are bound for clicks only, and no fragment field holds them.
        view = Utils.findRequiredView(source, R.id.cont_about, "method 'showAbout'");
        viewAbout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                // p0 is the clicked view, passed on to handlers that declare a View parameter.
                target.showAbout(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cont_contactus, "method 'showContactUs'");
        viewContactUs = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showContactUs(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cont_disclaimer, "method 'showDisclaimer'");
        viewDisclaimer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showDisclaimer(p0);
            }
        });
        view = Utils.findRequiredView(source, R.id.cont_setting, "method 'showSetting'");
        viewSetting = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.showSetting();
            }
        });
        view = Utils.findRequiredView(source, R.id.cont_invite_friends, "method 'shareMe'");
        viewInviteFriends = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.shareMe();
            }
        });
        view = Utils.findRequiredView(source, R.id.cont_logout, "method 'logoutClick'");
        viewLogout = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.logoutClick();
            }
        });
        view = Utils.findRequiredView(source, R.id.cont_membership, "method 'membershipClick'");
        viewMembership = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.membershipClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.cont_join_tele, "method 'joinTeleClick'");
        viewJoinTele = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.joinTeleClick();
            }
        });

        view = Utils.findRequiredView(source, R.id.cont_video_tutorial, "method 'videoClick'");
        viewVideoTutorial = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View p0) {
                target.videoClick();
            }
        });
    }

    /**
     * A second call throws, because target is already null after the first.
     */
    @Override
    public void unbind() {
        AccountFragment target = this.target;
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling the fields lets the fragment drop its references to the view tree.
        target.pp = null;
        target.tv_name = null;
        target.tv_membership_end = null;
        target.progress_bar = null;
        target.progress_bar2 = null;
        target.tv_telegram = null;
        target.cont_telegram = null;
        target.cont_extend = null;
        target.view_extend = null;
        target.tv_extend = null;
        target.iv_via = null;

        // Removing the listeners breaks the path from each view back to the fragment through the
        // anonymous listeners.
        viewLinkTelegram.setOnClickListener(null);
        viewLinkTelegram = null;
        viewExtend.setOnClickListener(null);
        viewExtend = null;
        viewAbout.setOnClickListener(null);
        viewAbout = null;
        viewContactUs.setOnClickListener(null);
        viewContactUs = null;
        viewDisclaimer.setOnClickListener(null);
        viewDisclaimer = null;
        viewSetting.setOnClickListener(null);
        viewSetting = null;
        viewInviteFriends.setOnClickListener(null);
        viewInviteFriends = null;
        viewLogout.setOnClickListener(null);
        viewLogout = null;
        viewMembership.setOnClickListener(null);
        viewMembership = null;
        viewJoinTele.setOnClickListener(null);
        viewJoinTele = null;
        viewVideoTutorial.setOnClickListener(null);
        viewVideoTutorial = null;
    }
}
