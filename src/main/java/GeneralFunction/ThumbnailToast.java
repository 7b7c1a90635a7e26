/*
 * A custom Toast whose view is inflated from a layout with text, thumbnail and icon areas, created
 * only through Builder. Builder hides the thumbnail and icon and requires text and a non-zero
 * duration. show() displays the toast and, for durations under 2500 ms, posts a delayed dismiss on
 * a Handler. That dismiss cancels the toast, recycles any thumbnail bitmap and calls the dismiss
 * listener. For longer durations nothing is posted, so dismiss() and the listener do not run.
 */
package GeneralFunction;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.medion.panorama360.R;

public class ThumbnailToast {
    private Context context;
    private Toast toast;
    private String text;
    private int duration;

    private LinearLayout thumbnailLayout;
    private LinearLayout iconLayout;
    private ImageView thumbnailView;
    private ImageView iconView;
    private TextView textView;
    private OnDismissListener dismissListener;
    /**
     * Created together with the object, so it binds to the constructing thread's Looper, and the
     * dismiss runnable runs there.
     */
    private Handler handler = new Handler();
    private Bitmap thumbnail = null;

    /**
     * Kept in a field so that each postDelayed reuses the same Runnable instance.
     */
    private Runnable dismissRunnable = new Runnable() {
        public void run() {
            dismiss();
        }
    };

    /**
     * inflateView must run before applyStyle, because applyStyle uses the textView that
     * inflateView looks up.
     */
    private ThumbnailToast(Context context) {
        if (toast == null) {
            this.context = context;

            View layout = inflateView();
            applyStyle(layout);

            toast = new Toast(context);
            toast.setView(layout);
        }
    }

    /**
     * Each call posts another delayed dismiss, so showing twice leads to dismiss() and the
     * listener running twice.
     */
    public void show() {
        if (toast != null) {
            toast.show();
            scheduleDismiss(duration);
        }
    }

    /**
     * The bitmap is recycled and the field cleared, so a second dismiss does not recycle it again.
     */
    private void dismiss() {
        if (toast != null) {
            toast.cancel();
        }
        if (thumbnail != null) {
            thumbnail.recycle();
            thumbnail = null;
        }

        if (dismissListener != null) {
            dismissListener.onDismiss();
        }
    }

    @SuppressLint("InflateParams")
    private View inflateView() {
        View layout = LayoutInflater.from(context).inflate(R.layout.style_toast_layout, null);

        thumbnailLayout = layout.findViewById(R.id.LL_ThumbnailLayout);
        iconLayout = layout.findViewById(R.id.LL_ToastIconLayout);
        thumbnailView = layout.findViewById(R.id.ivThumbnailView);
        textView = layout.findViewById(R.id.tvToastText);
        iconView = layout.findViewById(R.id.ivToastIcon);

        return layout;
    }

    private void applyStyle(View layout) {
        layout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.WRAP_CONTENT, FrameLayout.LayoutParams.WRAP_CONTENT));
        textView.setTextSize(15);
        // Context.getColor needs API 23 or later.
        textView.setTextColor(context.getColor(R.color.white));
    }

    /**
     * Both branches clear the icon image. The hidden form makes the icon INVISIBLE inside a GONE
     * layout, so the icon area takes no space.
     */
    private void setThumbnailVisible(boolean visible) {
        if (visible) {
            thumbnailLayout.setVisibility(View.VISIBLE);
            thumbnailView.setVisibility(View.VISIBLE);
            iconView.setImageResource(0);
            iconLayout.setVisibility(View.GONE);
        } else {
            thumbnailLayout.setVisibility(View.GONE);
            thumbnailView.setVisibility(View.GONE);
            iconView.setImageResource(0);
            iconView.setVisibility(View.INVISIBLE);
            iconLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The delay is the duration in milliseconds. For example 2000 dismisses after 2 s, while 3000
     * posts nothing.
     */
    private void scheduleDismiss(int duration) {
        switch (duration) {
            default:
                if (isShortDuration(duration)) {
                    postDelayedDismiss(duration);
                }
                break;
        }
    }

    private void postDelayedDismiss(long delay) {
        handler.postDelayed(dismissRunnable, delay);
    }

    private boolean isShortDuration(long duration) {
        return duration < 2500;
    }

    public static class Builder {
        private ThumbnailToast styledToast;

        public Builder(Context context) {
            // The toast and its views exist from here on, so the setters can update the views at
            // once.
            styledToast = new ThumbnailToast(context);
            styledToast.setThumbnailVisible(false);
        }

        public ThumbnailToast.Builder setText(String text) {
            styledToast.text = text;
            // The text is pushed to the view immediately; build() later only checks that it is
            // non-null.
            styledToast.textView.setText(styledToast.text);
            return this;
        }

        public ThumbnailToast.Builder setDuration(int duration) {
            styledToast.duration = duration;
            return this;
        }

        public ThumbnailToast.Builder setOnDismissListener(ThumbnailToast.OnDismissListener listener) {
            styledToast.dismissListener = listener;
            return this;
        }

        /**
         * Text and a non-zero duration are both required. Only show() acts on the duration, and
         * only when it is under 2500 ms.
         */
        public ThumbnailToast build() {
            if (styledToast.text == null) {
                throw new RuntimeException("No text to show.");
            } else if (styledToast.duration == 0) {
                throw new RuntimeException("Duration not set.");
            }
            return styledToast;
        }
    }

    public interface OnDismissListener {
        void onDismiss();
    }
}
