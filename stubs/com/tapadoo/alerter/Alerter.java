// Stand-in for tapadoo Alerter (library not served here): a banner with icon, title, text, optional
// progress bar and buttons, laid over the top of the activity's decor view, removed after its duration
// or by hide(). One banner shows at a time.
package com.tapadoo.alerter;

import android.app.Activity;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the library's Alerter, the banner appears and leaves without any slide animation, and a
 * tap on it does not dismiss it: it goes only when its duration ends or hide() or another show()
 * runs.
 */
public final class Alerter {
    private static WeakReference<View> current;

    private final Activity activity;
    private String title;
    private CharSequence text;
    private int iconRes;
    private int backgroundColorRes;
    private boolean progress;
    private int progressColorRes;
    private long duration = 3000;
    private final List<Button> buttons = new ArrayList<>();

    private Alerter(Activity activity) {
        this.activity = activity;
    }

    public static Alerter create(Activity activity) {
        return new Alerter(activity);
    }

    /** Removes the banner on screen, if any. */
    public static void hide() {
        View banner = current == null ? null : current.get();
        if (banner != null) {
            remove(banner);
        }
    }

    public Alerter setTitle(String title) {
        this.title = title;
        return this;
    }

    public Alerter setText(String text) {
        this.text = text;
        return this;
    }

    public Alerter setText(int textRes) {
        this.text = activity.getText(textRes);
        return this;
    }

    public Alerter setIcon(int iconRes) {
        this.iconRes = iconRes;
        return this;
    }

    public Alerter setBackgroundColorRes(int colorRes) {
        this.backgroundColorRes = colorRes;
        return this;
    }

    public Alerter enableProgress(boolean enable) {
        this.progress = enable;
        return this;
    }

    public Alerter setProgressColorRes(int colorRes) {
        this.progressColorRes = colorRes;
        return this;
    }

    public Alerter setDuration(long milliseconds) {
        this.duration = milliseconds;
        return this;
    }

    public Alerter addButton(String text, int styleRes, View.OnClickListener onClick) {
        Button button = new Button(activity, null, 0, styleRes);
        button.setText(text);
        button.setOnClickListener(onClick);
        buttons.add(button);
        return this;
    }

    public void show() {
        hide();
        int pad = dp(16);
        LinearLayout banner = new LinearLayout(activity);
        banner.setOrientation(LinearLayout.VERTICAL);
        banner.setPadding(pad, pad, pad, pad);
        banner.setBackgroundColor(backgroundColorRes != 0 ? activity.getColor(backgroundColorRes) : Color.DKGRAY);
        banner.setElevation(dp(8));

        LinearLayout row = new LinearLayout(activity);
        row.setGravity(Gravity.CENTER_VERTICAL);
        if (iconRes != 0) {
            ImageView icon = new ImageView(activity);
            icon.setImageResource(iconRes);
            row.addView(icon, new LinearLayout.LayoutParams(dp(32), dp(32)));
        }
        LinearLayout texts = new LinearLayout(activity);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPaddingRelative(iconRes != 0 ? pad : 0, 0, 0, 0);
        if (title != null) {
            texts.addView(label(title, Typeface.BOLD));
        }
        if (text != null) {
            texts.addView(label(text, Typeface.NORMAL));
        }
        row.addView(texts, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        banner.addView(row);

        if (progress) {
            ProgressBar bar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            bar.setIndeterminate(true);
            if (progressColorRes != 0) {
                bar.setIndeterminateTintList(ColorStateList.valueOf(activity.getColor(progressColorRes)));
            }
            banner.addView(bar);
        }
        if (!buttons.isEmpty()) {
            LinearLayout buttonRow = new LinearLayout(activity);
            buttonRow.setGravity(Gravity.END);
            for (Button button : buttons) {
                buttonRow.addView(button);
            }
            banner.addView(buttonRow);
        }

        ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
        decor.addView(banner, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
        current = new WeakReference<>(banner);
        new Handler(Looper.getMainLooper()).postDelayed(() -> remove(banner), duration);
    }

    private TextView label(CharSequence value, int style) {
        TextView view = new TextView(activity);
        view.setText(value);
        view.setTextColor(Color.WHITE);
        view.setTypeface(null, style);
        return view;
    }

    private int dp(int value) {
        return Math.round(value * activity.getResources().getDisplayMetrics().density);
    }

    private static void remove(View banner) {
        ViewGroup parent = (ViewGroup) banner.getParent();
        if (parent != null) {
            parent.removeView(banner);
        }
    }
}
