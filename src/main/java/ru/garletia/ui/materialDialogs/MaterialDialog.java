/*
 * Builder collects texts, resource ids and a callback, and build() passes the whole Builder to the
 * constructor. The constructor lays out the content in code as a vertical LinearLayout:
 * background, optional title, text and custom view, then a row of buttons aligned to the end. All
 * three buttons are always created, hidden when they have no text, and all share one click
 * listener. onClick reads the callback from the Builder at click time, calls the method for the
 * pressed button and then dismisses the dialog.
 */
package ru.garletia.ui.materialDialogs;

import android.app.Dialog;
import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

/**
 * A plain dialog with an optional title, text, custom view and up to three buttons. The whole view
 * is built in the constructor, so the custom view and the buttons can be reached before show().
 */
public class MaterialDialog extends Dialog implements View.OnClickListener {

    /**
     * Kept so onClick reads the callback when a button is clicked, not when the dialog is built.
     */
    private final Builder mBuilder;
    /**
     * Stays null when no custom view resource was given.
     */
    private View mCustomView;
    /**
     * All three buttons exist even when hidden, so getActionButton never returns null.
     */
    private final Button mPositiveButton;
    private final Button mNegativeButton;
    private final Button mNeutralButton;

    protected MaterialDialog(Builder builder) {
        super(builder.context);
        mBuilder = builder;
        // Must come before setContentView; the title is drawn as a TextView instead of the window
        // title.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        final Context context = getContext();
        // 24dp in pixels, for example 48 at density 2.0.
        final int padding = dp(24);

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(padding, padding, padding, dp(8));
        // 0 means no color was set, so the dialog keeps its default background.
        if (builder.backgroundColorRes != 0)
            root.setBackgroundColor(ContextCompat.getColor(context, builder.backgroundColorRes));

        // A null or empty title adds no view at all.
        if (!TextUtils.isEmpty(builder.title)) {
            TextView title = new TextView(context);
            title.setText(builder.title);
            title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            title.setPadding(0, 0, 0, dp(16));
            root.addView(title);
        }

        if (!TextUtils.isEmpty(builder.content)) {
            TextView content = new TextView(context);
            content.setText(builder.content);
            content.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            content.setGravity(toGravity(builder.contentGravity));
            // Full width so that the content gravity has room to move the text; with a view only
            // as wide as its text, setGravity would change nothing.
            root.addView(content, new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }

        if (builder.customViewRes != 0) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Height 0 with weight 1 lets the scroll view take the space left after the title,
            // text and buttons.
            if (builder.wrapInScrollView) {
                ScrollView scrollView = new ScrollView(context);
                // The ScrollView is passed as parent only so the layout's own parameters apply;
                // attachToRoot is false, so the view is added by hand.
                mCustomView = inflater.inflate(builder.customViewRes, scrollView, false);
                scrollView.addView(mCustomView);
                root.addView(scrollView, new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
            } else {
                mCustomView = inflater.inflate(builder.customViewRes, root, false);
                root.addView(mCustomView);
            }
        }

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.END);
        // The order of addition puts the buttons, from start to end, as neutral, negative,
        // positive, all pushed to the end by the row's gravity.
        mNeutralButton = addButton(buttons, builder.neutralText);
        mNegativeButton = addButton(buttons, builder.negativeText);
        mPositiveButton = addButton(buttons, builder.positiveText);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        setContentView(root);
    }

    private Button addButton(LinearLayout parent, String text) {
        // Uses the platform's borderless button style attribute.
        Button button = new Button(getContext(), null, android.R.attr.borderlessButtonStyle);
        button.setText(text);
        // An empty or missing text means the dialog has no such button.
        button.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
        // All buttons share this dialog as their listener; onClick tells them apart by comparing
        // references.
        button.setOnClickListener(this);
        parent.addView(button);
        return button;
    }

    /**
     * Converts with the display density and truncates with the int cast, so 24dp at density 1.5
     * gives 36.
     */
    private int dp(int value) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics());
    }

    /**
     * START and any value without its own case give Gravity.START; a null value makes the switch
     * throw NullPointerException.
     */
    private static int toGravity(GravityEnum gravity) {
        switch (gravity) {
            case CENTER:
                return Gravity.CENTER_HORIZONTAL;
            case END:
                return Gravity.END;
            default:
                return Gravity.START;
        }
    }

    public View getCustomView() {
        return mCustomView;
    }

    /**
     * Any action other than NEUTRAL or NEGATIVE returns the positive button.
     */
    public Button getActionButton(DialogAction action) {
        switch (action) {
            case NEUTRAL:
                return mNeutralButton;
            case NEGATIVE:
                return mNegativeButton;
            default:
                return mPositiveButton;
        }
    }

    /**
     * dismiss runs after the callback on every click, even when no callback is set, so a callback
     * cannot keep the dialog open.
     */
    @Override
    public void onClick(View v) {
        ButtonCallback callback = mBuilder.callback;
        if (callback != null) {
            if (v == mPositiveButton)
                callback.onPositive(this);
            else if (v == mNegativeButton)
                callback.onNegative(this);
            else if (v == mNeutralButton)
                callback.onNeutral(this);
        }
        dismiss();
    }

    /**
     * Fields left unset stay null or 0, which the constructor reads as "no title, text, custom
     * view, background or button".
     */
    public static class Builder {
        protected final Context context;
        protected String title;
        protected CharSequence content;
        protected GravityEnum contentGravity = GravityEnum.START;
        protected int customViewRes;
        protected boolean wrapInScrollView;
        protected String positiveText;
        protected String negativeText;
        protected String neutralText;
        protected int backgroundColorRes;
        protected ButtonCallback callback;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        /**
         * Takes a string resource and keeps it as a CharSequence from getText, so styled resource
         * text keeps its styling.
         */
        public Builder content(int contentRes) {
            this.content = context.getText(contentRes);
            return this;
        }

        public Builder contentGravity(GravityEnum gravity) {
            this.contentGravity = gravity;
            return this;
        }

        public Builder customView(int layoutRes, boolean wrapInScrollView) {
            this.customViewRes = layoutRes;
            this.wrapInScrollView = wrapInScrollView;
            return this;
        }

        public Builder positiveText(String text) {
            this.positiveText = text;
            return this;
        }

        public Builder negativeText(String text) {
            this.negativeText = text;
            return this;
        }

        public Builder neutralText(String text) {
            this.neutralText = text;
            return this;
        }

        public Builder backgroundColorRes(int colorRes) {
            this.backgroundColorRes = colorRes;
            return this;
        }

        public Builder callback(ButtonCallback callback) {
            this.callback = callback;
            return this;
        }

        /**
         * Each call makes a new dialog that holds this same Builder, so a callback set on it later
         * is the one used at click time.
         */
        public MaterialDialog build() {
            return new MaterialDialog(this);
        }
    }

    /**
     * Every method is empty, so callers override only the buttons they handle.
     */
    public abstract static class ButtonCallback {
        public void onPositive(MaterialDialog dialog) {
        }

        public void onNegative(MaterialDialog dialog) {
        }

        public void onNeutral(MaterialDialog dialog) {
        }
    }

    public static class NotImplementedException extends RuntimeException {
        public NotImplementedException(String message) {
            super(message);
        }
    }
}
