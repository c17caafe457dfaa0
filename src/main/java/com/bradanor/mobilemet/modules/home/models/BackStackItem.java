/*
 * An immutable record of a fragment class name, tag, optional title and optional argument bundle
 * that can be sent through a Parcel. writeToParcel and ParcelCreator use the same field order, so
 * a written item is rebuilt with the same values. equals compares the class name and tag directly,
 * and handles null for the title and the arguments.
 */
package com.bradanor.mobilemet.modules.home.models;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

/**
 * Back stack item contains a class name, tag, optional title and optional arguments.
 */
public final class BackStackItem
        implements Parcelable {
    /**
     * equals calls equals on className and tag of this item, so those two must be non-null before
     * it is used.
     */
    public final String className;
    public final String tag;
    public final String title;
    public final Bundle args;

    public BackStackItem(String className, String tag, String title, Bundle args) {
        this.className = className;
        this.tag = tag;
        this.title = title;
        this.args = args;
    }

    /**
     * Parcel readers look up this public static field to rebuild items written by writeToParcel.
     */
    public static final Creator<BackStackItem> CREATOR = new ParcelCreator();


    @Override
    public boolean equals(Object obj) {
        if (obj instanceof BackStackItem) {
            BackStackItem other = (BackStackItem) obj;
            // Titles match when both are null or both are equal strings. Argument bundles match
            // when both are null, or when both are present and their toString text is the same.
            // They are not compared entry by entry.
            if (!className.equals(other.className))
                return false;
            else if (!tag.equals(other.tag))
                return false;
            else if (!((title != null && other.title != null && title.equals(other.title)) || (title == null && other.title == null)))
                return false;
            else if (!(args == null ? other.args == null : other.args != null && args.toString().equals(other.args.toString())))
                return false;
            else
                return true;
        } else
            return false;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Always write every field so the reader's fixed order stays aligned; nulls are encoded by Parcel
        dest.writeString(className);
        dest.writeString(tag);
        dest.writeString(title);
        dest.writeBundle(args);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    private static final class ParcelCreator
            implements Creator {
        /**
         * Returns an array of the requested length with every slot null.
         */
        public BackStackItem[] newArray(int size) {
            return new BackStackItem[size];
        }

        /**
         * Reads the fields in the same order writeToParcel wrote them: class name, tag, title,
         * then bundle. Changing either order alone would shift every field.
         */
        public BackStackItem createFromParcel(Parcel source) {
            String className = source.readString();
            String tag = source.readString();
            String title = source.readString();
            Bundle args = source.readBundle();
            return new BackStackItem(className, tag, title, args);
        }
    }
}
