/*
 * Parcelable holder for a track's two quality URLs and the selected quality. writeToParcel and the
 * Parcel constructor use the same field order, and @Expose marks the fields for Gson setups that
 * skip fields without it.
 */
package com.dorlevel.idujing.pojo;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;

/**
 * 单曲的两种音质地址：0 标准，1 无损
 */
public class AudioInfo implements Parcelable {
    /**
     * 0 selects audioBiaoZhun and 1 selects audioWuSun, as the class comment states.
     */
    @Expose
    public int currentType;
    // 标准音质地址
    @Expose
    public String audioBiaoZhun = "";
    // 无损音质地址
    @Expose
    public String audioWuSun = "";

    public AudioInfo() {
    }

    public AudioInfo(int currentType, String audioBiaoZhun, String audioWuSun) {
        this.currentType = currentType;
        this.audioBiaoZhun = audioBiaoZhun;
        this.audioWuSun = audioWuSun;
    }

    /**
     * Reads must follow writeToParcel's order: int, string, string.
     */
    protected AudioInfo(Parcel in) {
        currentType = in.readInt();
        audioBiaoZhun = in.readString();
        audioWuSun = in.readString();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(currentType);
        dest.writeString(audioBiaoZhun);
        dest.writeString(audioWuSun);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Parcelable requires this static CREATOR to rebuild instances and arrays.
     */
    public static final Creator<AudioInfo> CREATOR = new Creator<AudioInfo>() {
        @Override
        public AudioInfo createFromParcel(Parcel in) {
            return new AudioInfo(in);
        }

        @Override
        public AudioInfo[] newArray(int size) {
            return new AudioInfo[size];
        }
    };
}
