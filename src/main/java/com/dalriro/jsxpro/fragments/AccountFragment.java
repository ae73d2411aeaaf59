/*
 * Shows the signed-in user's account screen. On each resume it reads the cached user, shows the
 * name and avatar at once, builds a Google sign-in client, and 200 ms later requests the profile
 * from the server. The response goes through parseProfile, which updates the shared user object
 * and saves it, and then through updateViews, which fills in the membership end date, the Telegram
 * handle, the extend banner and the login-provider icon. The bound rows open bottom sheets,
 * external pages, settings or a share chooser, and logout clears local data before returning to
 * the login screen.
 */
package com.dalriro.jsxpro.fragments;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.facebook.login.LoginManager;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.MainMenuActivity;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.app.AppController;
import com.dalriro.jsxpro.object.UserObject;
import com.dalriro.jsxpro.screen.ActivityLogin;
import com.dalriro.jsxpro.screen.ActivitySetting;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;

import java.util.Objects;

import org.json.JSONObject;

public class AccountFragment extends Fragment {

    @BindView(R.id.profilePictureView) ImageView pp;
    @BindView(R.id.fbname) TextView tv_name;
    @BindView(R.id.tv_membership_end) TextView tv_membership_end;
    @BindView(R.id.progress_bar) ProgressBar progress_bar;
    @BindView(R.id.progress_bar2) ProgressBar progress_bar2;
    @BindView(R.id.tv_telegram) TextView tv_telegram;
    @BindView(R.id.cont_link_telegram) RelativeLayout cont_telegram;
    @BindView(R.id.cont_extend) RelativeLayout cont_extend;
    @BindView(R.id.view_extend) View view_extend;
    @BindView(R.id.tv_extend) TextView tv_extend;
    @BindView(R.id.iv_via) ImageView iv_via;

    /**
     * Set in onStart from getContext(). It is used for network calls, Glide, stored preferences
     * and the MainMenuActivity casts, so the bottom-sheet clicks need that activity as host.
     */
    private Context context;
    /**
     * Built again on every resume. The logout listener signs out through it when the account's via
     * value is not 1.
     */
    private GoogleSignInClient googleClient;
    /**
     * Current user, read from local storage in onResume. parseProfile changes it in place, and
     * loadProfile, updateViews and logout all read it, so it must be non-null by then.
     */
    private UserObject user;

    /**
     * Cycles the text colour from gray to white over 1.5 s, reverses on each repeat and never
     * stops. ArgbEvaluator blends each colour channel separately; blending the packed ints
     * directly would pass through unrelated colours.
     */
    private void blinkText(TextView contentLoaderTitle) {
        ObjectAnimator objectAnimator = ObjectAnimator.ofInt(contentLoaderTitle, "textColor", Color.GRAY, Color.WHITE);
        objectAnimator.setDuration(1500);
        objectAnimator.setEvaluator(new ArgbEvaluator());
        objectAnimator.setRepeatMode(ValueAnimator.REVERSE);
        objectAnimator.setRepeatCount(ValueAnimator.INFINITE);
        objectAnimator.start();
    }

    /**
     * Hides the membership and Telegram text and shows both spinners while the request runs. Both
     * callbacks hide the spinners, but only success reaches updateViews, which makes the texts
     * visible again, so after a failure they stay hidden.
     */
    private void loadProfile() {
        tv_membership_end.setVisibility(View.GONE);
        tv_telegram.setVisibility(View.GONE);

        progress_bar.setVisibility(View.VISIBLE);
        progress_bar2.setVisibility(View.VISIBLE);

        // GET URL with query q=profile plus the user's id.
        String url = AppConstants.defaultSearch + "/jpv1/api.php?" + "q=" + "profile";
        url += "&userid=" + user.getUserid();

        OkhttpUtils.getInstance2(context).get(url, "AccountFragment", new OkhttpUtils.Callback() {
            @Override
            public void onSuccess(Object Object) {
                final String response = (String) Object;
                String notice = "onSuccess getProfile: " + response;
                // parseProfile and then updateViews run before the spinners are hidden.
                parseProfile(response);
                progress_bar.setVisibility(View.GONE);
                progress_bar2.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Object Object) {
                Log.e("AccountFragment", "onError: " + Object);
                progress_bar.setVisibility(View.GONE);
                progress_bar2.setVisibility(View.GONE);
            }
        });
        return;
    }

    /**
     * Asks for an ID token for the configured web client id and for the email, on top of default
     * sign-in, and stores the resulting client in googleClient.
     */
    private void initGoogleSignIn() {

        AppLogger.debug("AccountFragment", "googleInit");
        String strDefaultWebClientId = getString(R.string.default_web_client_id);
        AppLogger.debug("AccountFragment", "default_web_client_id: " + strDefaultWebClientId);

        GoogleSignInOptions.Builder gsoBuilder = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN);
        gsoBuilder.requestIdToken(getString(R.string.default_web_client_id));
        gsoBuilder.requestEmail();
        GoogleSignInOptions gso = gsoBuilder.build();

        googleClient = GoogleSignIn.getClient(context, gso);
    }

    /**
     * After 200 ms on a main-thread Handler, starts the login activity and finishes the host
     * activity, so Back cannot return to the account screen.
     */
    private void redirectToLogin() {
        Handler handler = new Handler();
        handler.postDelayed(() -> {
            startActivity(new Intent (AppController.getInstance().getApplicationContext(), ActivityLogin.class));
            Objects.requireNonNull(getActivity()).finish();
        }, 200);
    }

    /**
     * Fills the views after a profile response. Premium end is held in seconds and multiplied by
     * 1000 before formatting, so 1700000000 becomes 1700000000000 ms. A value of 0 or less shows
     * "-". A Telegram name that is null or the text "null" also shows "-"; any other name gets an
     * "@" prefix.
     */
    private void updateViews() {
        tv_name.setText(user.getFbUsername());

        if (user != null) {
            Glide.with(context)
                    .load(user.getFbAvatarUrl())
                    .placeholder(R.drawable.progress_animation)
                    .apply(RequestOptions.circleCropTransform())
                    .into(pp);
            if (user.getPremium_end() > 0)
                tv_membership_end.setText(CommonUtils.formatDateShort(user.getPremium_end() * 1000));
            else
                tv_membership_end.setText("-");

            if (user.getTele_username() == null || user.getTele_username().equals("null")) {
                tv_telegram.setText("-");
            } else {
                tv_telegram.setText("@" + user.getTele_username());
            }
        }

        tv_membership_end.setVisibility(View.VISIBLE);
        tv_telegram.setVisibility(View.VISIBLE);

        // Milliseconds left until premium end, negative once that time has passed.
        long deltaDate = (user.getPremium_end() * 1000) - System.currentTimeMillis();

        String notice = "initView: getPremium_end: " + user.getPremium_end() * 1000;
        notice = "initView: currentTimeMillis: " + System.currentTimeMillis();
        notice = "initView: delta: " + deltaDate;

        // The extend banner is shown and its label starts blinking whatever the remaining time is.
        cont_extend.setVisibility(View.VISIBLE);
        view_extend.setVisibility(View.VISIBLE);
        blinkText(tv_extend);

        // via 1 selects the Facebook icon, and any other value selects the Google icon; the logout
        // listener branches on the same value.
        if (user.getVia() == 1) {
            iv_via.setImageResource(R.drawable.fb_64);
        } else {
            iv_via.setImageResource(R.drawable.google_64);
        }
    }

    /**
     * Stores the two strings under param1 and param2, which onCreate reads back.
     */
    public static AccountFragment newInstance(String param1, String param2) {
        AccountFragment fragment = new AccountFragment();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Handler for the confirm button of the logout dialog. It deletes the FCM token for the user
     * id, then clears the saved profile and the local watchlist by saving null. It signs out of
     * Facebook when via is 1 and out of Google otherwise, then redirects. Google sign-out is
     * asynchronous and its completion callback is empty, so the redirect does not wait for it.
     */
    private DialogInterface.OnClickListener createLogoutListener() {
        return new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                CommonUtils.deleteFcmToken(context, user.getUserid());

                //Delete preference
                CommonUtils.saveUserProfile(context, AppConstants.profileKeyName, null);
                // Delete local watchlist
                CommonUtils.saveWatchlistLocally(context, null);

                if (user.getVia() == 1) {
                    LoginManager lm = LoginManager.getInstance();
                    lm.logOut();
                } else {
                    googleClient.signOut()
                            .addOnCompleteListener(new OnCompleteListener<Void>() {
                                @Override
                                public void onComplete(Task<Void> task) {
                                }
                            });
                }
                redirectToLogin();
            }
        };
    }

    /**
     * Copies profile JSON into the shared user. ispremium is read with getInt, so a missing or
     * non-integer value throws before any setter runs. The opt calls fall back to 0 or an empty
     * string when a key is absent. Exceptions are logged, and updateViews runs either way with
     * whatever user holds.
     */
    private void parseProfile(String stringResponse) {
        try {
            JSONObject object = new JSONObject(stringResponse);
            int ispremium = object.getInt("ispremium");
            user.setPremium_start(object.optLong("premium_start"));
            user.setPremium_end(object.optLong("premium_end"));
            user.setPremium_type(object.optInt("premium_type"));
            user.setTele_username(object.optString("tele_username"));
            user.setFbAvatarUrl(object.optString("avatar"));
            user.setIs_active(object.optInt("isactive"));
            // Persists the updated user through CommonUtils.
            CommonUtils.saveUserProfile(context, "", user);
        } catch (Exception ex) {
            Log.e("AccountFragment", "parseProfile: " + ex.toString());
        }
        updateViews();
    }

    /**
     * Reloads the profile only when the Telegram sheet reports done, so the new handle appears on
     * the screen.
     */
    private BottomSheetTelegram.TelegramUpdateListener createTelegramListener() {
        return new BottomSheetTelegram.TelegramUpdateListener() {
            @Override
            public void onTelegramUpdated(boolean done) {
                if (done)
                    loadProfile();
            }
        };
    }

    /**
     * Opens the subscription web page in whichever app handles ACTION_VIEW.
     */
    @OnClick(R.id.cont_extend)
    void clickExtendMembership() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.stockly.example/subscribe")));
    }

    @OnClick(R.id.cont_join_tele)
    void joinTeleClick() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://t.me/stockly")));
    }

    /**
     * Shows a Logout/Cancel confirmation. Only Logout has a listener; Cancel gets null.
     */
    @OnClick(R.id.cont_logout)
    void logoutClick() {
        UiHelper.showTwoButtonDialog(context, getString(R.string.logout_confirmation), "Logout", "Cancel", createLogoutListener(), null);
    }

    /**
     * Passes the stored current user to the membership sheet.
     */
    @OnClick(R.id.cont_membership)
    void membershipClick() {
        BottomSheetMembership.newInstance(CommonUtils.getCurrentUser(context), "yes")
                .show(((MainMenuActivity) context).getSupportFragmentManager(), "view_detail_contactus");
        return;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            String mParam1 = getArguments().getString("param1");
            String mParam2 = getArguments().getString("param2");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater.inflate(R.layout.fragment_account, container, false);
        // Attaches the @BindView fields and @OnClick handlers to the inflated layout.
        ButterKnife.bind(this, view);
        return view;
    }

    @Override
    public void onDetach() {
        super.onDetach();
    }

    /**
     * Order matters here: user must be set before loadProfile runs, and googleClient must exist
     * before logout can be confirmed. The 200 ms post runs the request after onResume returns.
     */
    @Override
    public void onResume() {
        super.onResume();

        user = CommonUtils.getCurrentUser(context);
        if (user != null) {
            tv_name.setText(user.getFbUsername());
            Glide.with(context)
                    .load(user.getFbAvatarUrl())
                    .apply(RequestOptions.circleCropTransform())
                    .into(pp);
        }
        initGoogleSignIn();

        Handler handler = new Handler();
        handler.postDelayed(() -> loadProfile(), 200);
    }

    /**
     * onStart runs before onResume, so context is already set when onResume and the delayed load
     * use it.
     */
    @Override
    public void onStart() {
        super.onStart();
        context = getContext();

    }

    /**
     * Builds a plain-text ACTION_SEND with the app name as subject and title and opens a chooser.
     * Any exception is logged instead of propagated.
     */
    @OnClick(R.id.cont_invite_friends)
    void shareMe() {
        String strMessage ="";
        try {
            Intent sendIntent = new Intent();
            sendIntent.setAction(Intent.ACTION_SEND);
            strMessage += "Trade Stock in IDX easily, Get this stock screener Apps, Download Stockly from https://www.stockly.example";
            sendIntent.setType("text/plain");
            sendIntent.putExtra(Intent.EXTRA_SUBJECT, "" + getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TITLE, "" + getString(R.string.app_name));
            sendIntent.putExtra(Intent.EXTRA_TEXT, strMessage + "");
            startActivity(Intent.createChooser(sendIntent, "Share"));
        } catch (Exception ex) {
            AppLogger.error("AccountFragment", " shareMe semua: " + ex.toString());
        }
    }

    /**
     * The about, contact-us, disclaimer and Telegram rows each show a new bottom sheet with fixed
     * "yes" arguments.
     */
    @OnClick(R.id.cont_about)
    void showAbout(View v) {
        BottomSheetAbout.newInstance ("yes", "yes")
                .show(((MainMenuActivity) context).getSupportFragmentManager(), "view_detail_about");
        return;
    }

    @OnClick(R.id.cont_contactus)
    void showContactUs(View v) {
        BottomSheetContactUs.newInstance ("yes", "yes")
                .show(((MainMenuActivity) context).getSupportFragmentManager(), "view_detail_contactus");
        return;
    }

    @OnClick(R.id.cont_disclaimer)
    void showDisclaimer(View v) {
        BottomSheetDisclaimer.newInstance ("yes", "yes")
                .show(((MainMenuActivity) context).getSupportFragmentManager(), "view_detail_contactus");
        return;
    }

    @OnClick(R.id.cont_setting)
    void showSetting() {
        startActivity(new Intent(context, ActivitySetting.class));
    }

    /**
     * The listener is set before show, so a completed Telegram update triggers loadProfile.
     */
    @OnClick(R.id.cont_link_telegram)
    void teleClick() {
        BottomSheetTelegram telegram = BottomSheetTelegram.newInstance ("yes", "yes");
        telegram.setOnUpdateListener(createTelegramListener());
        telegram.show(((MainMenuActivity) context).getSupportFragmentManager(), "view_detail_contactus");
    }

    @OnClick(R.id.cont_video_tutorial)
    void videoClick() {
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://links.stockly.example/video")));
    }
}
