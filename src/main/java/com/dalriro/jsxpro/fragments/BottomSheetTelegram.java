/*
 * Shows a bottom sheet where the current user links or unlinks a Telegram account. After the view
 * is created, a request 200 ms later fetches the link status. showRegistrationStatus turns that
 * result into either a "Remove" or a "Link to Telegram" button, and buttonClick branches on the
 * button's text. Linking asks the server for a link, opens it and dismisses; removing asks for
 * confirmation, calls a delete endpoint and tells the listener to reload. All requests share the
 * tag "BottomSheetTelegram", which onCancel uses to cancel them.
 */
package com.dalriro.jsxpro.fragments;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dalriro.jsxpro.AppConstants;
import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.utils.AppLogger;
import com.dalriro.jsxpro.utils.CommonUtils;
import com.dalriro.jsxpro.utils.OkhttpUtils;
import com.dalriro.jsxpro.views.UiHelper;

import org.json.JSONObject;

public class BottomSheetTelegram extends BottomSheetDialogFragment {

    /**
     * removeTelegram passes true for reload in both its success and failure callbacks.
     */
    interface TelegramUpdateListener {
        void onTelegramUpdated(boolean reload);
    }

    private Context context;

    @BindView(R.id.cont_lin)
    LinearLayout cont_lin;

    @BindView(R.id.progress_bar)
    ProgressBar progressBar;

    @BindView(R.id.tv_text)
    TextView tv_text;

    @BindView(R.id.et_username)
    EditText et_username;

    @BindView(R.id.button)
    Button btSubmit;

    private TelegramUpdateListener listener;

    public BottomSheetTelegram() {
        // Required empty public constructor
    }

    /**
     * On success the body goes to showRegistrationStatus. On failure the error is only logged and
     * the bar hidden, so cont_lin is not made visible by this path.
     */
    private void loadTelegramDetails() {
        progressBar.setVisibility(View.VISIBLE);

        String url = AppConstants.defaultSearch + "/jpv1/api.php?q=teledetail";

        url += "&userid=" + CommonUtils.getCurrentUser(context).getUserid();

        OkhttpUtils.getInstance2(context).get(url, "BottomSheetTelegram",
                new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object error) {
                        AppLogger.error("BottomSheetTelegram", error.toString());
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onSuccess(Object response) {
                        String res = (String) response;
                        AppLogger.info("BottomSheetTelegram", res);
                        showRegistrationStatus(res);
                        progressBar.setVisibility(View.GONE);

                    }
                });
    }

    @OnClick(R.id.button)
    void buttonClick() {

        // The button's label carries the mode, since showRegistrationStatus sets it to "Remove" or
        // "Link to Telegram". The text is compared case-insensitively, and any label other than
        // "remove" starts linking.
        if (btSubmit.getText().toString().equalsIgnoreCase("remove")) {

            confirmRemove();

        } else {
            linkTelegram();
        }

    }

    private void linkTelegram() {
        // Calls the telegram_start endpoint with the AppConstants credentials, the device id as
        // machine_id and the current user's id.
        String url = AppConstants.emptyText + "/client/api/?company=" + AppConstants.loginPassword + "&ver=" + AppConstants.appVersion
                + "&machine_id=" + CommonUtils.getDefaultImei(context) + "&email=" + AppConstants.loginEmail + "&serial=" + AppConstants.clientSecret
                + "&q=telegram_start&userid=" + CommonUtils.getCurrentUser(context).getUserid();

        progressBar.setVisibility(View.VISIBLE);
        OkhttpUtils.getInstance2(context).get(url, "BottomSheetTelegram", new OkhttpUtils.Callback() {
            @Override
            public void onFailure(Object error) {
                AppLogger.error("BottomSheetTelegram", "Error: " + (String) error);
                progressBar.setVisibility(View.GONE);
                UiHelper.showAlert(context, getString(R.string.network_problem));
                // Failure shows a network alert and still dismisses, so the sheet closes on either
                // outcome.
                dismiss();
            }

            @Override
            public void onSuccess(Object response) {
                String data = (String) response;
                AppLogger.info("BottomSheetTelegram", "response: " + data);
                progressBar.setVisibility(View.GONE);
                // The link is opened before dismiss, while the fragment can still call
                // startActivity.
                openTelegramLink(data);
                dismiss();
            }
        });

    }

    private void confirmRemove() {
        // Only "Continue" runs removeTelegram. The null second listener makes "Close" just close
        // the dialog.
        UiHelper.showTwoButtonDialog(context, getString(R.string.telegram_remove_confirm), "Continue", "Close", (dialogInterface, i) -> {
            removeTelegram();
        }, null);
    }

    private void initialize() {


    }


    public static BottomSheetTelegram newInstance(String param1, String param2) {
        BottomSheetTelegram fragment = new BottomSheetTelegram();
        Bundle args = new Bundle();
        args.putString("param1", param1);
        args.putString("param2", param2);
        fragment.setArguments(args);
        return fragment;
    }

    public void setOnUpdateListener(TelegramUpdateListener listener) {
        this.listener = listener;
    }

    private void showRegistrationStatus(String data) {

        try {

            JSONObject jsonObj = new JSONObject(data);
            String username = jsonObj.getString("username");
            String chat_id = jsonObj.optString("chatid");
            String fName = jsonObj.optString("fname");
            String lName = jsonObj.optString("lname");

            String name = "";
            if (!fName.equals("null")) {
                name = fName;
            }

            if (!lName.equals("null")) {
                name += " " + lName;
            }

            if (!username.equals("null")) {
                name += " (@" + username + ")";
            }

            et_username.setText(name);
            et_username.setVisibility(View.VISIBLE);
            tv_text.setText(getString(R.string.telegram_already_registered));
            btSubmit.setText("Remove");

        } catch (Exception e) {

            et_username.setVisibility(View.GONE);
            tv_text.setText(getString(R.string.telegram_not_registered));
            btSubmit.setText("Link to Telegram");

        }

        // The status panel is shown in both branches, once the registered or not-registered text
        // is in place.
        cont_lin.setVisibility(View.VISIBLE);

    }

    /**
     * A telelink is opened with ACTION_VIEW only when it starts with "http". A missing key gives
     * "" and opens nothing, and parse errors are only logged.
     */
    private void openTelegramLink(String responseText) {

        try {
            JSONObject jsonObject = new JSONObject(responseText);
            String teleLink = jsonObject.optString("telelink");

            if (teleLink.startsWith("http")) {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(teleLink)));
            }

        } catch (Exception e) {
            AppLogger.error("BottomSheetTelegram", e.toString());
        }
    }

    /**
     * Both callbacks notify the listener with true and then dismiss, so the caller reloads
     * whatever the server answered.
     */
    private void removeTelegram() {

        progressBar.setVisibility(View.VISIBLE);
        String url = AppConstants.defaultSearch + "/jpv1/api.php?q=teledel";
        url += "&userid=" + CommonUtils.getCurrentUser(context).getUserid();

        OkhttpUtils.getInstance2(context).get(url, "BottomSheetTelegram",
                new OkhttpUtils.Callback() {
                    @Override
                    public void onFailure(Object error) {
                        AppLogger.error("BottomSheetTelegram", error.toString());
                        progressBar.setVisibility(View.GONE);
                        if (listener != null) {
                            listener.onTelegramUpdated(true);
                        }
                        dismiss();
                    }

                    @Override
                    public void onSuccess(Object response) {
                        String res = (String) response;
                        AppLogger.info("BottomSheetTelegram", res);
                        if (listener != null) {
                            listener.onTelegramUpdated(true);
                        }
                        progressBar.setVisibility(View.GONE);
                        dismiss();
                    }
                });

    }

    @Override
    public int getTheme() {
        return R.style.BottomSheetDialogTheme;
    }

    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);

        // Cancels pending requests under the shared tag and drops the listener, so a callback that
        // still arrives does not notify the caller.
        OkhttpUtils.getInstance2(context).cancelByTag("BottomSheetTelegram");

        listener = null;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }




    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View view = inflater
                .inflate(R.layout.bottomsheet_telegram, container, false);
        ButterKnife.bind(this, view);


        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Every request method reads context, which is assigned here.
        context = getContext();
        initialize();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Load the current Telegram link status after a short delay
        new Handler().postDelayed(() -> {
            loadTelegramDetails();
        }, 200);


    }


}
