/*
 * Supplies images to Html.fromHtml. It returns a drawable at once and has Glide load the source
 * into that same object. The drawable starts from a 1x1 bitmap and draws nothing. When Glide
 * delivers a placeholder, error drawable or bitmap, updateDrawable swaps in the inner drawable,
 * fits it to the TextView's width and resets the text so the TextView redraws it.
 */
package com.dalriro.jsxpro.viewutils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.SizeReadyCallback;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;

public class HtmlImageGetter implements Html.ImageGetter {

    private Context context;
    private TextView textView;

    public HtmlImageGetter(Context context, TextView textView) {
        this.context = context;
        this.textView = textView;
    }

    /**
     * Serves both as the drawable embedded in the spanned text and as Glide's target, so the span
     * and the loaded image share one object.
     */
    private class HtmlImageTarget extends BitmapDrawable implements Target<Bitmap> {
        protected Drawable drawable;

        HtmlImageTarget() {
            // The 1x1 bitmap only satisfies the BitmapDrawable constructor; draw() ignores it and
            // paints the inner drawable instead.
            super(HtmlImageGetter.this.context.getResources(), Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        }

        /**
         * Scales images wider than the TextView's measured width down to that width and keeps the
         * aspect ratio; for example, 800x600 into 400 gives 400x300. Narrower images keep their
         * intrinsic size. Both the inner drawable and this wrapper get the same bounds.
         */
        private void updateDrawable(Drawable drawable) {
            this.drawable = drawable;
            int intrinsicWidth = drawable.getIntrinsicWidth();
            int intrinsicHeight = drawable.getIntrinsicHeight();
            int maxWidth = textView.getMeasuredWidth();
            if(intrinsicWidth > maxWidth) {
                int proportionalHeight = (intrinsicHeight * maxWidth) / intrinsicWidth;
                this.drawable.setBounds(0, 0, maxWidth, proportionalHeight);
                setBounds(0, 0, maxWidth, proportionalHeight);
            } else {
                this.drawable.setBounds(0, 0, intrinsicWidth, intrinsicHeight);
                setBounds(0, 0, intrinsicWidth, intrinsicHeight);
            }
            // Setting the same text again makes the TextView lay out its image spans with the new
            // bounds.
            textView.setText(textView.getText());
        }

        /**
         * Posting defers the report to the view's message queue, so the size is read after work
         * already queued there, such as a pending layout.
         */
        @Override
        public void getSize(SizeReadyCallback cb) {
            textView.post(new Runnable(){
                @Override
                public void run() {
                    cb.onSizeReady(textView.getWidth(), textView.getHeight());
                }
            });
        }

        @Override
        public void removeCallback(SizeReadyCallback cb) {

        }

        /**
         * The loaded bitmap is wrapped with the app's resources so it draws at the display's
         * density.
         */
        @Override
        public void onResourceReady(Bitmap resource, Transition<? super Bitmap> glideAnimation) {
            updateDrawable(new BitmapDrawable(HtmlImageGetter.this.context.getResources(), resource));
        }

        @Override
        public void setRequest(Request request) {

        }

        @Override
        public Request getRequest() {
            return null;
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onStop() {

        }

        @Override
        public void onLoadStarted(Drawable placeholder) {
            if(placeholder != null) {
                updateDrawable(placeholder);
            }
        }

        @Override
        public void onLoadFailed(Drawable errorDrawable) {
            if(errorDrawable != null) {
                updateDrawable(errorDrawable);
            }
        }

        @Override
        public void onDestroy() {

        }

        @Override
        public void onLoadCleared(Drawable placeholder) {
            if(placeholder != null) {
                updateDrawable(placeholder);
            }
        }

        /**
         * Until a drawable arrives nothing is drawn.
         */
        @Override
        public void draw(Canvas canvas) {
            if(drawable != null) {
                drawable.draw(canvas);
            }
        }
    }

    /**
     * Each image tag gets a new target. The load is asynchronous, so the empty drawable is
     * returned first and filled in later.
     */
    @Override
    public Drawable getDrawable(String source) {
        HtmlImageGetter.HtmlImageTarget target = new HtmlImageGetter.HtmlImageTarget();
        Glide.with(context)
                .asBitmap()
                .load(source)
                .into(target);

        return target;
    }
}
