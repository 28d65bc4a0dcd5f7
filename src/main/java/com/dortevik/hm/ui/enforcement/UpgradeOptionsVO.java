/*
 * Holds a title, a styled message and a list of offers in final fields, and derives equality,
 * hashing and its text form from all three.
 */
package com.dortevik.hm.ui.enforcement;

import android.text.SpannableString;

import com.dortevik.hm.core.enforcement.models.Offer;

import java.util.List;
import java.util.Objects;

public final class UpgradeOptionsVO {
    private final String title;
    private final SpannableString message;
    private final List<Offer> offers;

    public UpgradeOptionsVO(String title, SpannableString msg, List<Offer> offers) {
        this.title = title;
        this.message = msg;
        // The list is stored as passed, not copied, so later changes the caller makes to it show
        // through getOffers, equals and hashCode.
        this.offers = offers;
    }

    public final SpannableString getMessage() {
        return this.message;
    }

    public final List<Offer> getOffers() {
        return this.offers;
    }

    public final String getTitle() {
        return this.title;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) {
            return true;
        }
        if (!(other instanceof UpgradeOptionsVO)) {
            return false;
        }
        UpgradeOptionsVO upgradeOptionsVO = (UpgradeOptionsVO) other;
        if (!Objects.equals(this.title, upgradeOptionsVO.title)) {
            return false;
        }
        if (!Objects.equals(this.message, upgradeOptionsVO.message)) {
            return false;
        }
        return Objects.equals(this.offers, upgradeOptionsVO.offers);
    }

    @Override
    public int hashCode() {
        // Combines the three hashes with multiplier 31; for hashes 1, 2 and 3 it gives
        // (1*31+2)*31+3 = 1026.
        return (this.title.hashCode() * 31 + this.message.hashCode()) * 31 + this.offers.hashCode();
    }

    @Override
    public String toString() {
        String str = this.title;
        SpannableString spannableString = this.message;
        List<Offer> list = this.offers;
        // Labels the message field "msg" in the output, after the constructor parameter rather
        // than the field.
        return "UpgradeOptionsVO(title=" + str + ", msg=" + spannableString + ", offers=" + list + ")";
    }
}
