/*
 * Groups the item model for offer and message lists: an enum of kinds and an immutable item that
 * sorts for display and travels between screens as a Parcelable. The outer class only holds these
 * types and can't be created. An item's fields are fixed when it is constructed. writeToParcel and
 * CREATOR must keep the same field order, since a parcel is read back by position, not by name.
 */
package com.ce.android.base.app.adapters;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * The items of the user's app content lists (offers and messages): their kinds, and one item as
 * the lists show it and the detail screens receive it.
 */
public final class MessageArrayAdaptor {
    /**
     * Private so the holder class is never instantiated.
     */
    private MessageArrayAdaptor() {
    }

    /** What an item is. */
    public enum AppContentItemType {
        MESSAGE, OFFER
    }

    /**
     * One offer or message. Items sort with the eligible ones first, then by expiry, the soonest
     * first; items without an end date come last.
     */
    public static class AppContentArrayItem implements Comparable<AppContentArrayItem>, Parcelable {
        private final AppContentItemType itemType;
        private final String distributedItemID;
        private final String itemID;
        private final String itemStatus;
        /**
         * Decides sort order before any date does.
         */
        private final boolean eligible;
        private final String title;
        private final String description;
        private final String startDate;
        private final String endDate;

        public AppContentArrayItem(AppContentItemType itemType, String distributedItemID, String itemID,
                                   String itemStatus, boolean eligible, String title, String description,
                                   String startDate, String endDate) {
            this.itemType = itemType;
            this.distributedItemID = distributedItemID;
            this.itemID = itemID;
            this.itemStatus = itemStatus;
            this.eligible = eligible;
            this.title = title;
            this.description = description;
            this.startDate = startDate;
            this.endDate = endDate;
        }

        public AppContentItemType getItemType() {
            return itemType;
        }

        public String getDistributedItemID() {
            return distributedItemID;
        }

        public String getItemID() {
            return itemID;
        }

        public String getItemStatus() {
            return itemStatus;
        }

        public boolean getEligible() {
            return eligible;
        }

        public String getTitle() {
            return title;
        }

        public String getDescription() {
            return description;
        }

        /** In yyyy-MM-dd'T'HH:mm:ss form, or null. */
        public String getStartDate() {
            return startDate;
        }

        /** In yyyy-MM-dd'T'HH:mm:ss form, or null. */
        public String getEndDate() {
            return endDate;
        }

        @Override
        public int compareTo(AppContentArrayItem other) {
            // Eligibility decides first, so an eligible item ending later still sorts before an
            // ineligible one ending sooner.
            if (eligible != other.eligible) {
                return eligible ? -1 : 1;
            }
            if (endDate == null || other.endDate == null) {
                // With null end dates, two nulls compare equal (0); a null on this side only puts
                // this item after (1), and a null on the other side only puts this item before
                // (-1).
                return endDate == null ? (other.endDate == null ? 0 : 1) : -1;
            }
            // Dates of the same form sort as text.
            return endDate.compareTo(other.endDate);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            // The kind travels as its enum name, which CREATOR turns back with valueOf; a name
            // that is not a constant of the enum makes valueOf throw IllegalArgumentException.
            out.writeString(itemType.name());
            out.writeString(distributedItemID);
            out.writeString(itemID);
            out.writeString(itemStatus);
            // The boolean travels as an int, 1 for true and 0 for false, and is read back by
            // comparing with 1.
            out.writeInt(eligible ? 1 : 0);
            out.writeString(title);
            out.writeString(description);
            out.writeString(startDate);
            out.writeString(endDate);
        }

        public static final Creator<AppContentArrayItem> CREATOR = new Creator<AppContentArrayItem>() {
            @Override
            public AppContentArrayItem createFromParcel(Parcel in) {
                // Java evaluates the arguments left to right, so the reads follow the
                // constructor's parameter order, which matches the write order in writeToParcel;
                // reordering either side mixes up the fields on the way back.
                return new AppContentArrayItem(AppContentItemType.valueOf(in.readString()), in.readString(),
                        in.readString(), in.readString(), in.readInt() == 1, in.readString(), in.readString(),
                        in.readString(), in.readString());
            }

            @Override
            public AppContentArrayItem[] newArray(int size) {
                // Required by Creator so that arrays of items can be read from a parcel.
                return new AppContentArrayItem[size];
            }
        };
    }
}
