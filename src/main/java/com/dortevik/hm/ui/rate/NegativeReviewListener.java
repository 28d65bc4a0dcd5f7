package com.dortevik.hm.ui.rate;

/**
 * Receives the star count a user had selected when choosing to report an issue instead of rating
 * the app.
 */
public interface NegativeReviewListener {
    /**
     * Notification of negative rating.
     *
     * @param ratingCount Rating count selected by user.
     */
    void onNegativeRatingReported(int ratingCount);
}
