// Stand-in for the rating-dialog library: a star rating dialog that sends high ratings to the store and low ones to a feedback form.
package com.codemybrainsout.ratingdialog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDialog;
import androidx.core.content.ContextCompat;

/**
 * show() counts sessions and opens the dialog on every session-th call until the user has rated
 * once. The positive button takes a rating at or above the threshold to the threshold listener
 * (or, without one, to the store URL) and a lower rating to the feedback form. Colours are
 * colour resource ids.
 */
public class RatingDialog extends AppCompatDialog {

    private static final String PREFERENCES = "RatingDialog";
    private static final String SESSION_COUNT = "session_count";
    private static final String SHOW_NEVER = "show_never";

    private final Builder builder;
    private final LinearLayout ratingPart;
    private final LinearLayout formPart;
    private final EditText feedbackField;
    private final Button positiveButton;
    private final Button negativeButton;
    private float rating;
    private boolean formShown;

    private RatingDialog(Builder builder) {
        super(builder.context);
        this.builder = builder;
        Context context = builder.context;

        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        int padding = Math.round(16 * context.getResources().getDisplayMetrics().density);
        root.setPadding(padding, padding, padding, padding);

        ratingPart = new LinearLayout(context);
        ratingPart.setOrientation(LinearLayout.VERTICAL);
        ratingPart.setGravity(Gravity.CENTER_HORIZONTAL);
        if (builder.icon != null) {
            ImageView icon = new ImageView(context);
            icon.setImageDrawable(builder.icon);
            ratingPart.addView(icon);
        }
        TextView title = new TextView(context);
        title.setText(builder.title);
        setTextColor(title, builder.titleTextColor);
        ratingPart.addView(title);
        RatingBar ratingBar = new RatingBar(context);
        ratingBar.setNumStars(5);
        ratingBar.setStepSize(1f);
        if (builder.ratingBarColor != 0) {
            ratingBar.setProgressTintList(ColorStateList.valueOf(ContextCompat.getColor(context, builder.ratingBarColor)));
        }
        ratingBar.setOnRatingBarChangeListener((bar, value, fromUser) -> {
            rating = value;
            if (builder.ratingListener != null) {
                builder.ratingListener.onRatingSelected(value, value >= builder.threshold);
            }
        });
        ratingPart.addView(ratingBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        root.addView(ratingPart);

        formPart = new LinearLayout(context);
        formPart.setOrientation(LinearLayout.VERTICAL);
        formPart.setVisibility(View.GONE);
        TextView formTitle = new TextView(context);
        formTitle.setText(builder.formTitle);
        setTextColor(formTitle, builder.titleTextColor);
        formPart.addView(formTitle);
        feedbackField = new EditText(context);
        feedbackField.setHint(builder.formHint);
        formPart.addView(feedbackField);
        root.addView(formPart);

        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        negativeButton = new Button(context);
        negativeButton.setText(builder.negativeButtonText);
        setTextColor(negativeButton, builder.negativeButtonTextColor);
        negativeButton.setOnClickListener(v -> dismiss());
        buttons.addView(negativeButton);
        positiveButton = new Button(context);
        positiveButton.setText(builder.positiveButtonText);
        setTextColor(positiveButton, builder.positiveButtonTextColor);
        positiveButton.setOnClickListener(v -> onPositive());
        buttons.addView(positiveButton);
        root.addView(buttons);

        setContentView(root);
    }

    private void setTextColor(TextView view, int colorRes) {
        if (colorRes != 0) {
            view.setTextColor(ContextCompat.getColor(getContext(), colorRes));
        }
    }

    private SharedPreferences preferences() {
        return getContext().getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    /**
     * This stub acts on a rating only when the positive button is pressed. The rating-dialog
     * library acts as soon as a star is tapped: it calls the threshold listener, or opens the
     * store, or opens the form, at once.
     */
    private void onPositive() {
        if (formShown) {
            preferences().edit().putBoolean(SHOW_NEVER, true).apply();
            if (builder.formListener != null) {
                // Empty feedback is passed on here. The library instead shakes the field and keeps
                // the form open.
                builder.formListener.onFormSubmitted(feedbackField.getText().toString());
            }
            dismiss();
        } else if (rating >= builder.threshold) {
            preferences().edit().putBoolean(SHOW_NEVER, true).apply();
            if (builder.thresholdClearedListener != null) {
                builder.thresholdClearedListener.onThresholdCleared(this, rating, true);
            } else {
                getContext().startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(builder.playstoreUrl)));
                dismiss();
            }
        } else {
            formShown = true;
            ratingPart.setVisibility(View.GONE);
            formPart.setVisibility(View.VISIBLE);
            positiveButton.setText(builder.formSubmitText);
            negativeButton.setText(builder.formCancelText);
        }
    }

    @Override
    public void show() {
        SharedPreferences preferences = preferences();
        if (preferences.getBoolean(SHOW_NEVER, false)) {
            return;
        }
        int count = preferences.getInt(SESSION_COUNT, 0) + 1;
        if (count >= builder.session) {
            preferences.edit().putInt(SESSION_COUNT, 0).apply();
            super.show();
        } else {
            preferences.edit().putInt(SESSION_COUNT, count).apply();
        }
    }

    public interface RatingThresholdClearedListener {
        void onThresholdCleared(RatingDialog ratingDialog, float rating, boolean thresholdCleared);
    }

    public interface RatingDialogListener {
        void onRatingSelected(float rating, boolean thresholdCleared);
    }

    public interface RatingDialogFormListener {
        void onFormSubmitted(String feedback);
    }

    public static class Builder {

        private final Context context;
        private Drawable icon;
        private int session = 1;
        private float threshold = 1f;
        /**
         * Texts left unset stay empty in this stub, where the library fills in its own default
         * wording.
         */
        private String title;
        private int titleTextColor;
        private String positiveButtonText;
        private String negativeButtonText;
        private int positiveButtonTextColor;
        private int negativeButtonTextColor;
        private String formTitle;
        private String formHint;
        private String formSubmitText;
        private String formCancelText;
        private int ratingBarColor;
        private String playstoreUrl;
        private RatingThresholdClearedListener thresholdClearedListener;
        private RatingDialogListener ratingListener;
        private RatingDialogFormListener formListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder icon(Drawable icon) {
            this.icon = icon;
            return this;
        }

        public Builder session(int session) {
            this.session = session;
            return this;
        }

        public Builder threshold(float threshold) {
            this.threshold = threshold;
            return this;
        }

        public Builder title(String title) {
            this.title = title;
            return this;
        }

        public Builder titleTextColor(int titleTextColor) {
            this.titleTextColor = titleTextColor;
            return this;
        }

        public Builder positiveButtonText(String positiveButtonText) {
            this.positiveButtonText = positiveButtonText;
            return this;
        }

        public Builder negativeButtonText(String negativeButtonText) {
            this.negativeButtonText = negativeButtonText;
            return this;
        }

        public Builder positiveButtonTextColor(int positiveButtonTextColor) {
            this.positiveButtonTextColor = positiveButtonTextColor;
            return this;
        }

        public Builder negativeButtonTextColor(int negativeButtonTextColor) {
            this.negativeButtonTextColor = negativeButtonTextColor;
            return this;
        }

        public Builder formTitle(String formTitle) {
            this.formTitle = formTitle;
            return this;
        }

        public Builder formHint(String formHint) {
            this.formHint = formHint;
            return this;
        }

        public Builder formSubmitText(String formSubmitText) {
            this.formSubmitText = formSubmitText;
            return this;
        }

        public Builder formCancelText(String formCancelText) {
            this.formCancelText = formCancelText;
            return this;
        }

        public Builder ratingBarColor(int ratingBarColor) {
            this.ratingBarColor = ratingBarColor;
            return this;
        }

        public Builder playstoreUrl(String playstoreUrl) {
            this.playstoreUrl = playstoreUrl;
            return this;
        }

        public Builder onThresholdCleared(RatingThresholdClearedListener thresholdClearedListener) {
            this.thresholdClearedListener = thresholdClearedListener;
            return this;
        }

        public Builder onRatingChanged(RatingDialogListener ratingListener) {
            this.ratingListener = ratingListener;
            return this;
        }

        public Builder onRatingBarFormSumbit(RatingDialogFormListener formListener) {
            this.formListener = formListener;
            return this;
        }

        public RatingDialog build() {
            return new RatingDialog(this);
        }
    }
}
