/*
 * Carries every SDK and web-view setting as public fields that callers set directly, and travels
 * as a Parcel between components. The Parcel form is a fixed sequence: the Parcel constructor
 * reads the fields in exactly the order writeToParcel writes them. A field that is added or moved
 * must change in both places at the same position, or every later field is read wrongly. Booleans
 * travel as ints, and maps go through writeMap and readMap.
 */
package com.wellevia.activity;

import android.os.Parcel;
import android.os.Parcelable;
import android.view.ViewGroup;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Settings of the SDK and of the web view it opens. The listeners are not parcelled: a config
 * restored from a Parcel has none.
 */
public class ActivityConfig implements Parcelable {

    /** appId → signature of the activity-server requests. */
    public Map<String, String> mSignatureInfo;
    /** Headers added to the page's uploads. */
    public Map<String, String> mHeaderInfo;
    /**
     * Sent with activity-server requests together with mMediaId; it stays null when not set.
     */
    public String mChannelId;
    public String mMediaId;
    public String mUrl;
    /** Base url of the activity server (read by DomainManager). */
    public String mActivityHost;
    /** Window background, e.g. "#80000000"; wins over mBgColor and mBgImage. */
    public String mBgColorHex;
    /** Position and size of the web view in dp; -1 (MATCH_PARENT) fills the screen. */
    public int mX;
    public int mY;
    /**
     * These defaults survive a Parcel round trip because width and height are written like any
     * other field.
     */
    public int mWidth = ViewGroup.LayoutParams.MATCH_PARENT;
    public int mHeight = ViewGroup.LayoutParams.MATCH_PARENT;
    /** Drawable resource id of the window background. */
    public int mBgImage;
    public int mBgColor;
    public int barStyle;
    public boolean cutOutAdapt;
    public boolean canTouchOutside;
    public boolean offlineEnable;
    public boolean serviceEnable;
    public boolean useByEngine;
    public boolean isSurvey;
    public boolean mIsSupportZoom;
    /**
     * The only boolean that defaults to true; after a Parcel round trip it is still false if a
     * caller turned it off.
     */
    public boolean mIsSupportDomStorage = true;
    public boolean mDebug;
    /** Window kept 1×1 until the page's renderPageComplete, closed after offScreenTimeout seconds. */
    public boolean offScreenLoad;
    /** Seconds a page has to render before it is closed; -1 is none given (the dialog's own). */
    public long offScreenTimeout = -1;
    /** The window fills the screen, as for a landscape page. */
    public boolean landscape;
    /** The orientation listener that the page's screenRotate switches on. */
    public boolean orientationEnabled;
    /** Hosts the web view may load; empty admits every url. */
    public List<String> mWebSecurityDomains;

    public ActivitySDK.OnJsActionListener mOnJsActionListener;
    public ActivitySDK.OnWebCloseListener mOnWebCloseListener;
    public ActivitySDK.OnWebCloseListener mOnSurveyCloseListener;
    public ActivitySDK.OnSurveyFinishListener mOnSurveyFinishListener;

    public ActivityConfig() {
    }

    /**
     * Any non-zero int reads as true. offScreenTimeout is the one long, so its readLong must sit
     * exactly where writeLong wrote it.
     */
    protected ActivityConfig(Parcel in) {
        mSignatureInfo = readMap(in);
        mHeaderInfo = readMap(in);
        mChannelId = in.readString();
        mMediaId = in.readString();
        mUrl = in.readString();
        mActivityHost = in.readString();
        mBgColorHex = in.readString();
        mX = in.readInt();
        mY = in.readInt();
        mWidth = in.readInt();
        mHeight = in.readInt();
        mBgImage = in.readInt();
        mBgColor = in.readInt();
        barStyle = in.readInt();
        cutOutAdapt = in.readInt() != 0;
        canTouchOutside = in.readInt() != 0;
        offlineEnable = in.readInt() != 0;
        serviceEnable = in.readInt() != 0;
        useByEngine = in.readInt() != 0;
        isSurvey = in.readInt() != 0;
        mIsSupportZoom = in.readInt() != 0;
        mIsSupportDomStorage = in.readInt() != 0;
        mDebug = in.readInt() != 0;
        offScreenLoad = in.readInt() != 0;
        offScreenTimeout = in.readLong();
        landscape = in.readInt() != 0;
        orientationEnabled = in.readInt() != 0;
        // A null list was written as -1 and comes back null, while an empty list comes back empty.
        mWebSecurityDomains = in.createStringArrayList();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        writeMap(dest, mSignatureInfo);
        writeMap(dest, mHeaderInfo);
        dest.writeString(mChannelId);
        dest.writeString(mMediaId);
        dest.writeString(mUrl);
        dest.writeString(mActivityHost);
        dest.writeString(mBgColorHex);
        dest.writeInt(mX);
        dest.writeInt(mY);
        dest.writeInt(mWidth);
        dest.writeInt(mHeight);
        dest.writeInt(mBgImage);
        dest.writeInt(mBgColor);
        dest.writeInt(barStyle);
        dest.writeInt(cutOutAdapt ? 1 : 0);
        dest.writeInt(canTouchOutside ? 1 : 0);
        dest.writeInt(offlineEnable ? 1 : 0);
        dest.writeInt(serviceEnable ? 1 : 0);
        dest.writeInt(useByEngine ? 1 : 0);
        dest.writeInt(isSurvey ? 1 : 0);
        dest.writeInt(mIsSupportZoom ? 1 : 0);
        dest.writeInt(mIsSupportDomStorage ? 1 : 0);
        dest.writeInt(mDebug ? 1 : 0);
        dest.writeInt(offScreenLoad ? 1 : 0);
        dest.writeLong(offScreenTimeout);
        dest.writeInt(landscape ? 1 : 0);
        dest.writeInt(orientationEnabled ? 1 : 0);
        dest.writeStringList(mWebSecurityDomains);
    }

    @Override
    public int describeContents() {
        // 0 means the Parcel holds no file descriptors.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild the object from a Parcel, so it must stay a
     * public static final field named CREATOR.
     */
    public static final Creator<ActivityConfig> CREATOR = new Creator<ActivityConfig>() {
        @Override
        public ActivityConfig createFromParcel(Parcel in) {
            return new ActivityConfig(in);
        }

        @Override
        public ActivityConfig[] newArray(int size) {
            return new ActivityConfig[size];
        }
    };

    /** A null map is written as size -1. */
    private static void writeMap(Parcel dest, Map<String, String> map) {
        if (map == null) {
            dest.writeInt(-1);
            return;
        }
        // Example: {"a":"s"} is written as 1, "a", "s", and an empty map as 0, which reads back as
        // an empty map rather than null.
        dest.writeInt(map.size());
        for (Map.Entry<String, String> entry : map.entrySet()) {
            dest.writeString(entry.getKey());
            dest.writeString(entry.getValue());
        }
    }

    private static Map<String, String> readMap(Parcel in) {
        int size = in.readInt();
        if (size < 0) {
            return null;
        }
        // A LinkedHashMap keeps the written order, so the first key stays first after a round
        // trip; ActivitySDK.init takes the app id from that first key.
        Map<String, String> map = new LinkedHashMap<>();
        for (int i = 0; i < size; i++) {
            // Key, then value, in the order writeMap wrote them.
            map.put(in.readString(), in.readString());
        }
        return map;
    }

    /**
     * Sets only useByEngine; every other field keeps the default of the no-argument constructor.
     */
    public static class Builder {
        private boolean useByEngine;

        /** Marks the config as driven by a game engine. */
        public Builder setUseByEngine(boolean useByEngine) {
            this.useByEngine = useByEngine;
            return this;
        }

        public ActivityConfig build() {
            ActivityConfig config = new ActivityConfig();
            config.useByEngine = useByEngine;
            return config;
        }
    }
}
