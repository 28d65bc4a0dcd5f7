/*
 * Decides when to ask the user to rate the app, and shows a dialog with a star bar and three
 * buttons. Two preference entries hold the state: a last-prompt timestamp and an enabled flag.
 * showIfDue compares the timestamp with a fourteen-day interval, and builds and shows the dialog
 * only when that interval has passed and the flag is still set. The five-star button clears the
 * flag and opens the store, while the other two buttons reset the timestamp so the prompt returns
 * one interval later. The setters return this, so title, message and listener can be chained
 * before showIfDue.
 */
package com.dortevik.hm.ui.rate;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.LayerDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.dortevik.hm.R;
import com.dortevik.hm.core.interfaces.IPreferenceHelper;
import com.dortevik.hm.core.interfaces.IStorageManager;
import com.dortevik.hm.core.managers.ServiceManager;
import com.dortevik.hm.utils.AndroidUtils;

import java.util.Calendar;

public class RateDialog {

    private final Context context;

    private NegativeReviewListener negativeReviewListener;

    private IPreferenceHelper preferences;

    private String title = null;

    private String message = null;

    /**
     * Fourteen days in milliseconds: 14 × 24 × 60 × 60 = 1,209,600 fits an int, and the final
     * multiply by 1000L makes the result a long, 1,209,600,000.
     */
    private long reminderIntervalMillis = 14 * 24 * 60 * 60 * 1000L;

    private AlertDialog dialog;

    private RatingBar ratingBar;

    private int starColor;

    public RateDialog(Context context) {
        this.context = context;
        IStorageManager storageManager = (IStorageManager) ServiceManager.getInstance().getManager("storage");
        preferences = storageManager.getPreferenceHelper();
        // Seeds the timestamp on first construction, so the first prompt comes one interval after
        // that and not at once; a stored 0 counts as unset.
        if (preferences.getLong("sp_date", 0) == 0) {
            saveLastPromptDate();
        }
        starColor = context.getResources().getColor(R.color.colorStar);
    }

    private void buildDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        LayoutInflater inflater = LayoutInflater.from(context);
        View rateView = inflater.inflate(R.layout.dialog_rate, null);

        String title = this.title != null ? this.title : "";
        String message = this.message != null ? this.message : "";

        TextView textView = rateView.findViewById(R.id.text_content);
        textView.setText(message);

        ratingBar = rateView.findViewById(R.id.ratingBar);
        LayerDrawable stars = (LayerDrawable) ratingBar.getProgressDrawable();
        // Tints every layer of the star drawable with the colour read in the constructor.
        stars.setColorFilter(starColor, PorterDuff.Mode.SRC_ATOP);

        rateView.findViewById(R.id.btn_5_stars).setOnClickListener(this::onFiveStarsClicked);
        rateView.findViewById(R.id.btn_have_issue).setOnClickListener(this::onHaveIssueClicked);
        rateView.findViewById(R.id.btn_not_now).setOnClickListener(this::onNotNowClicked);
        // A new dialog is built on each due showIfDue, and the button handlers dismiss whichever
        // dialog this field holds.
        dialog = builder
                .setTitle(title)
                .setView(rateView)
                .create();
    }

    private void disableRating() {
        preferences.putBoolean("sp_enable", false);
    }

    private long currentTimeMillis() {
        return Calendar.getInstance().getTimeInMillis();
    }

    private void onFiveStarsClicked(View view) {
        // Clearing the enabled flag means showIfDue never shows the dialog again.
        disableRating();
        openAppStore();
        dialog.dismiss();
    }

    private void onHaveIssueClicked(View view) {
        onIssueReported();
        dialog.dismiss();
    }

    private void onNotNowClicked(View view) {
        saveLastPromptDate();
        dialog.dismiss();
    }

    private void openAppStore() {
        AndroidUtils.openAppStore(context, context.getPackageName());
    }

    private void saveLastPromptDate() {
        preferences.putLong("sp_date", currentTimeMillis());
    }

    private void onIssueReported() {
        saveLastPromptDate();
        if (negativeReviewListener != null) {
            // The float rating is cast to int, so 3.5 stars is reported as 3.
            negativeReviewListener.onNegativeRatingReported((int)ratingBar.getRating());
        }
    }

    public RateDialog setNegativeReviewListener(NegativeReviewListener negativeReviewListener) {
        this.negativeReviewListener = negativeReviewListener;
        return this;
    }

    public RateDialog setMessage(String message) {
        this.message = message;
        return this;
    }

    public RateDialog setTitle(String title) {
        this.title = title;
        return this;
    }

    public void showIfDue() {
        boolean enabled = preferences.getBoolean("sp_enable", true);
        long currentTime = currentTimeMillis();
        // A missing date defaults to now, which gives a difference of 0, so nothing shows until a
        // full interval has passed.
        long promptTime = preferences.getLong("sp_date", currentTime);
        boolean printCriteria = currentTime - promptTime >= reminderIntervalMillis;
        if (enabled && printCriteria) {
            buildDialog();
            dialog.show();
        }
    }
}
