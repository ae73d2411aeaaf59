/*
 * Static view helpers shared across screens: height-based show and hide animations built on one
 * animator factory, alert and confirm dialogs, toasts, progress dialogs, notification scheduling
 * that branches on the Android version, and recursive enabling of view trees. The alert-style
 * dialog helpers return early on a null context, and three helpers swallow exceptions so those
 * calls never throw to the caller. Progress dialogs are returned so the caller can close them
 * later, for example through dismissSafely.
 */
package com.dalriro.jsxpro.views;

import android.animation.Animator;
import android.animation.ValueAnimator;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

import com.dalriro.jsxpro.R;
import com.dalriro.jsxpro.firebase.NotifJobService;
import com.dalriro.jsxpro.firebase.NotifService;
import com.dalriro.jsxpro.object.NotificationFBAObject;
import com.dalriro.jsxpro.object.NotificationObject;
import com.dalriro.jsxpro.utils.OkhttpUtils;

public class UiHelper {
    public static void resetLayout(Context context, ViewGroup layout){
    }

    /**
     * Shrinks the layout height from the view's current pixel height to 0 and only then sets it
     * GONE; the height stays 0 afterwards, which is why showWithAnimation measures afresh instead
     * of reusing it.
     */
    public static void hideWithAnimation(final View view) {
        ValueAnimator va = createHeightAnimator(view, view.getHeight(), 0);
        va.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                view.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        va.start();


    }

    /**
     * Visibility must be set first so the growing view is drawn. Measuring with UNSPECIFIED in
     * both directions gives the height the content wants with no parent limit; a result of 240 px
     * animates the height from 0 to 240 and leaves it fixed at 240 rather than wrap_content.
     */
    public static void showWithAnimation(final View view) {
        view.setVisibility(View.VISIBLE);


        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        ValueAnimator va = createHeightAnimator(view, 0, view.getMeasuredHeight());
        va.start();


    }

    /**
     * Dismisses only a non-null dialog that is showing, and any exception from dismissing, such as
     * when its window is already gone, is dropped.
     */
    public static void dismissSafely(ProgressDialog dialog) {
        try {
            if (dialog != null && dialog.isShowing()) {
                dialog.dismiss();
            }
        } catch (Exception ex) {
            // ignored
        }
    }

    /**
     * Message-only dialog with no buttons, so it closes only by being cancelled, for example with
     * the back key.
     */
    public static void showAlert(Context context, String msg){
        if(context == null) return;
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(msg);
            dialogBuilder.show();
        } catch (Exception e){
            // ignored
        }
    }

    /**
     * The single button is registered as the negative button with the caller's label, and
     * setCancelable(false) blocks back-key dismissal, so the dialog closes only through that
     * button, which also calls the listener.
     */
    public static void showConfirmDialog(Context context, String msg, String okButton, DialogInterface.OnClickListener onClickListener){
        if(context == null) return;
        try {
            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
            dialogBuilder.setMessage(msg);
            dialogBuilder.setNegativeButton(okButton, onClickListener);
            dialogBuilder.setCancelable(false);
            dialogBuilder.show();
        }catch (Exception e){
            //ignore
        }
    }

    /**
     * Unlike the helpers above it has no try/catch, so a failure while building or showing the
     * dialog reaches the caller.
     */
    public static void showTwoButtonDialog(Context context, String title, String message,
                                           String positive, DialogInterface.OnClickListener onPositive,
                                           DialogInterface.OnClickListener onNegative){
        if(context == null) return;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(title);
        dialogBuilder.setPositiveButton(message, onPositive);
        dialogBuilder.setNegativeButton(positive, onNegative);
        dialogBuilder.show();
    }

    /**
     * Same pattern as the two-button dialog plus a neutral button; failures likewise reach the
     * caller.
     */
    public static void showThreeButtonDialog(Context context, String title, String message,
                                           String neutral, String positive, DialogInterface.OnClickListener onPositive,
                                           DialogInterface.OnClickListener onNeutral, DialogInterface.OnClickListener onNegative){
        if(context == null) return;
        AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(context);
        dialogBuilder.setMessage(title);
        dialogBuilder.setPositiveButton(message, onPositive);
        dialogBuilder.setNeutralButton(neutral, onNeutral);
        dialogBuilder.setNegativeButton(positive, onNegative);
        dialogBuilder.show();
    }


    /**
     * Wraps the object in a bundle under "object"; on Android 8.0 (API 26) and above the bundle
     * goes to NotifJobService.scheduleNotifJob, below that it is passed as extras to a started
     * NotifService.
     */
    public static void scheduleNotification(Context context, NotificationObject notificationObject){
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", notificationObject);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotifJobService.scheduleNotifJob(context, bundle);
            } else {
                Intent startServ = new Intent(context, NotifService.class);
                startServ.putExtras(bundle);
                context.startService(startServ);
            }
    }

    /**
     * Same routing and bundle key as scheduleNotification, carrying a NotificationFBAObject
     * instead.
     */
    public static void scheduleFbaNotification(Context context, NotificationFBAObject notificationObject){
        Bundle bundle = new Bundle();
        bundle.putSerializable("object", notificationObject);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotifJobService.scheduleNotifJob(context, bundle);
            } else {
                Intent startServ = new Intent(context, NotifService.class);
                startServ.putExtras(bundle);
                context.startService(startServ);
            }
    }



    /**
     * Each frame writes the animated integer into the view's layout height and reassigns the
     * params to request a new layout, so the view must already have layout params. Returned
     * unstarted so callers can add listeners first; it runs for the platform default duration.
     */
    public static ValueAnimator createHeightAnimator(final View view, int start, int end) {
        ValueAnimator animator = ValueAnimator.ofInt(start, end);

        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                int value = (Integer) valueAnimator.getAnimatedValue();

                ViewGroup.LayoutParams layoutParams = view.getLayoutParams();
                layoutParams.height = value;
                view.setLayoutParams(layoutParams);
            }
        });
        return animator;

    }

    /**
     * Shown at once and returned; the caller owns closing it.
     */
    public static ProgressDialog showProgressDialog(Context context, String message){
        ProgressDialog progressDialog = new ProgressDialog(context){
            @Override
            public void onBackPressed() {
                super.onBackPressed();
            }
        };
        progressDialog.setMessage( message);
        progressDialog.show();
        return progressDialog;
    }

    /**
     * A back press first asks OkhttpUtils to cancel requests under okHTTPTag, then runs the
     * default back handling, which cancels the dialog when it is cancelable; with a null tag only
     * the default handling runs.
     */
    public static ProgressDialog showCancellableProgressDialog(Context context, String message, String okHTTPTag){
        ProgressDialog progressDialog = new ProgressDialog(context){
            @Override
            public void onBackPressed() {
                if(okHTTPTag != null){
                    OkhttpUtils.getInstance2(context).cancelByTag(okHTTPTag);
                }
                super.onBackPressed();
            }
        };
        progressDialog.setMessage(message);
        progressDialog.show();

        return progressDialog;
    }

    /**
     * Requires an Activity context because of the cast. Inflates the custom toast layout without a
     * parent and shows it vertically centred for the short duration; a null msg appears as the
     * text "null".
     */
    public static void showToast(Context context, String msg){
        LayoutInflater inflater = ((Activity)context).getLayoutInflater();
        View layout = inflater.inflate(R.layout.toast_layout,null);

        TextView toastMsg = (TextView) layout.findViewById(R.id.toast_msg);
        toastMsg.setText(""+msg);

        Toast toast = new Toast(context);


        toast.setGravity(Gravity.CENTER_VERTICAL, 0, 0);
        toast.setDuration(Toast.LENGTH_SHORT);
        toast.setView(layout);
        toast.show();
    }

    /**
     * Ad slot: no ad network is joined here, so the slot is hidden and shows nothing.
     */
    public static void showAds(Activity activity, RelativeLayout adContainer){
        if(adContainer != null) adContainer.setVisibility(View.GONE);
    }

    /**
     * Enables or disables the view and, for a ViewGroup, every view inside it.
     */
    public static void enableDisableView(View view, boolean enabled){
        view.setEnabled(enabled);
        if(view instanceof ViewGroup){
            ViewGroup group = (ViewGroup) view;
            for(int i = 0; i < group.getChildCount(); i++){
                enableDisableView(group.getChildAt(i), enabled);
            }
        }
    }
}
