/*
 * Carries the preference tags between components as a Parcelable. The outer bean writes its list
 * with writeTypedList, and each TagBean writes its three strings in turn. Reading mirrors both
 * steps in the same order.
 */
package com.github.bean.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/** The tags a reader may prefer, each in its group. */
public class PreferenceTagBean implements Parcelable {
    /**
     * The list starts empty, but a list that was null when written comes back as null after
     * unparcelling.
     */
    public List<TagBean> tags = new ArrayList<>();

    public PreferenceTagBean() {
    }

    protected PreferenceTagBean(Parcel in) {
        // Reads the list with TagBean.CREATOR, the same type that writeToParcel wrote.
        tags = in.createTypedArrayList(TagBean.CREATOR);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(tags);
    }

    @Override
    public int describeContents() {
        // 0 says the parcel carries no file descriptors.
        return 0;
    }

    public static final Creator<PreferenceTagBean> CREATOR = new Creator<PreferenceTagBean>() {
        public PreferenceTagBean createFromParcel(Parcel in) {
            return new PreferenceTagBean(in);
        }

        public PreferenceTagBean[] newArray(int size) {
            return new PreferenceTagBean[size];
        }
    };

    public static class TagBean implements Parcelable {
        public String id;
        public String name;
        public String group;

        public TagBean(String id, String name, String group) {
            this.id = id;
            this.name = name;
            this.group = group;
        }

        protected TagBean(Parcel in) {
            // Java evaluates arguments from left to right, so the strings come back as id, name,
            // group, the same order writeToParcel used. Changing either order would mix up the
            // fields.
            this(in.readString(), in.readString(), in.readString());
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(id);
            dest.writeString(name);
            dest.writeString(group);
        }

        @Override
        public int describeContents() {
            return 0;
        }

        public static final Creator<TagBean> CREATOR = new Creator<TagBean>() {
            public TagBean createFromParcel(Parcel in) {
                return new TagBean(in);
            }

            public TagBean[] newArray(int size) {
                return new TagBean[size];
            }
        };
    }
}
