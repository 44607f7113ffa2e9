/*
 * Track model for the player, with fields marked by Gson's @Expose, built empty, from a
 * recommendation item, or from a Parcel, and handed to the service through the AIDL interface. The
 * recommendation constructor picks a starting audio_path and keeps both quality URLs in
 * mAudioInfo. getAudioPath, getAudioType, isCanSelectType and isroad read those URLs together with
 * LocalData.isOnline() to pick a quality and its label. writeToParcel and the Parcel constructor
 * must handle the same fields in the same order, because a parcel carries no field names.
 */
package com.dorlevel.idujing.playutil.service;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.google.gson.annotations.Expose;
import com.dorlevel.idujing.pojo.AudioInfo;
import com.dorlevel.idujing.pojo.RecommendSinglesInfo;
import com.dorlevel.idujing.util.LocalData;

public class DocumentInfo implements Parcelable {
    /**
     * The is_collection value that means collected: isCollect compares against it and collected()
     * sets it, so any other value, including the default 0, reads as not collected.
     */
    private final int COLLECTED = 1;
    @Expose
    public String root = "";
    @Expose
    public String pic_name = "";
    @Expose
    public String cover = "";
    @Expose
    public String audio = "";
    @Expose
    public String lyric = "";
    @Expose
    public String id = "";
    @Expose
    public String pid = "";
    @Expose
    public String title = "";
    @Expose
    public String status = "";
    /**
     * Default for the no-argument constructor only; the recommendation and Parcel constructors
     * overwrite it.
     */
    @Expose
    public String type = "3";
    @Expose
    public String display = "";
    @Expose
    public String cover_id = "";
    @Expose
    public String cover_path = "";
    @Expose
    public String description = "";
    @Expose
    public String view = "";
    @Expose
    public String imgurl = "";
    @Expose
    public String author = "";
    @Expose
    public String audio_time = "";
    @Expose
    public String ext = "";
    @Expose
    public String audio_path = "";
    @Expose
    public String audio_lrc = "";
    @Expose
    public AudioInfo mAudioInfo = new AudioInfo();
    @Expose
    public int is_collection;

    public static final int HUACE = 1;

    public boolean isShow = false;

    /**
     * Reads in exactly the order writeToParcel writes, including is_collection as an int between
     * audio_time and ext; moving a field on one side alone shifts every field after it.
     */
    protected DocumentInfo(Parcel in) {
        pic_name = in.readString();
        cover = in.readString();
        audio = in.readString();
        lyric = in.readString();
        id = in.readString();
        pid = in.readString();
        title = in.readString();
        status = in.readString();
        type = in.readString();
        display = in.readString();
        cover_id = in.readString();
        cover_path = in.readString();
        description = in.readString();
        view = in.readString();
        imgurl = in.readString();
        author = in.readString();
        audio_time = in.readString();
        is_collection = in.readInt();
        ext = in.readString();
        audio_path = in.readString();
        audio_lrc = in.readString();
        isShow = in.readByte() != 0;
        // mAudioInfo comes last and is restored with AudioInfo's class loader to match
        // writeParcelable.
        mAudioInfo = in.readParcelable(AudioInfo.class.getClassLoader());
    }

    public static final Creator<DocumentInfo> CREATOR = new Creator<DocumentInfo>() {
        @Override
        public DocumentInfo createFromParcel(Parcel in) {
            return new DocumentInfo(in);
        }

        @Override
        public DocumentInfo[] newArray(int size) {
            return new DocumentInfo[size];
        }
    };

    public DocumentInfo() {
    }

    /**
     * Reads full_url from audio_lrc, standard_audio and lossless_audio directly, so the
     * recommendation must carry all three objects non-null.
     */
    public DocumentInfo(RecommendSinglesInfo documentInfo) {
        this.id = documentInfo.id;
        this.pid = documentInfo.pid;
        this.title = documentInfo.title;
        this.type = documentInfo.type;
        this.display = documentInfo.display;
        this.cover_id = documentInfo.cover_id;
        this.cover_path = documentInfo.cover_path;
        this.description = documentInfo.description;
        this.view = documentInfo.view;
        this.is_collection = documentInfo.is_collection;
        this.audio_lrc = documentInfo.audio_lrc.full_url;
        // This local shadows the type field; it is the quality index given to AudioInfo, 0 for
        // standard and 1 for lossless, matching the comments in getAudioPath.
        int type = 0;
        // Offline prefers the standard URL and online prefers lossless, each falling back to the
        // other when empty. If both are empty, audio_path stays "" and the index stays 0. Example:
        // online with only a standard URL gives that URL and index 0.
        if (!LocalData.isOnline()) {
            if (!TextUtils.isEmpty(documentInfo.standard_audio.full_url)) {
                audio_path = documentInfo.standard_audio.full_url;
                type = 0;
            } else if (!TextUtils.isEmpty(documentInfo.lossless_audio.full_url)) {
                audio_path = documentInfo.lossless_audio.full_url;
                type = 1;
            }
        } else {
            if (!TextUtils.isEmpty(documentInfo.lossless_audio.full_url)) {
                audio_path = documentInfo.lossless_audio.full_url;
                type = 1;
            } else if (!TextUtils.isEmpty(documentInfo.standard_audio.full_url)) {
                audio_path = documentInfo.standard_audio.full_url;
                type = 0;
            }
        }
        // Both raw URLs are kept whichever was chosen, so the later getters can switch quality.
        mAudioInfo = new AudioInfo(type, documentInfo.standard_audio.full_url, documentInfo.lossless_audio.full_url);
    }

    public boolean isCollect() {
        return COLLECTED == is_collection;
    }

    public void collected() {
        is_collection = COLLECTED;
    }

    public void setCollect(int collect) {
        is_collection = collect;
    }

    /**
     * Titles under 12 chars get "  /" appended, and longer ones are cut to 12 chars plus "...  /".
     * A title of exactly 12 chars takes the cut branch, so it keeps all its characters but still
     * gets "...".
     */
    public String getTitle() {
        if (TextUtils.isEmpty(title)) {
            return "";
        } else {
            if (title.length() < 12) {
                return title + "  /";
            } else {
                return title.substring(0, 12) + "...  /";
            }
        }
    }

    /**
     * audio takes precedence: 1 when audio is set, 2 when only audio_path is, 0 when neither is.
     */
    public int getType() {
        if (!TextUtils.isEmpty(audio)) {
            return 1;
        } else if (!TextUtils.isEmpty(audio_path)) {
            return 2;
        } else {
            return 0;
        }
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(pic_name);
        parcel.writeString(cover);
        parcel.writeString(audio);
        parcel.writeString(lyric);
        parcel.writeString(id);
        parcel.writeString(pid);
        parcel.writeString(title);
        parcel.writeString(status);
        parcel.writeString(type);
        parcel.writeString(display);
        parcel.writeString(cover_id);
        parcel.writeString(cover_path);
        parcel.writeString(description);
        parcel.writeString(view);
        parcel.writeString(imgurl);
        parcel.writeString(author);
        parcel.writeString(audio_time);
        parcel.writeInt(is_collection);
        parcel.writeString(ext);
        parcel.writeString(audio_path);
        parcel.writeString(audio_lrc);
        parcel.writeByte((byte) (isShow ? 1 : 0));
        parcel.writeParcelable(mAudioInfo, i);
    }

    /**
     * 在线时优先无损音质，否则优先标准音质。
     */
    public String getAudioPath() {

        // Items built without AudioInfo data fall back to the stored path.
        if (mAudioInfo == null) {
            return audio_path;
        }

        // Online order: lossless URL if present, else audio_path when the current type is
        // lossless, else the standard URL if present, else audio_path at the end. Offline mirrors
        // this with standard first. Example: online, lossless empty, currentType 0, standard "x"
        // returns "x".
        if (LocalData.isOnline()) {

            if (!TextUtils.isEmpty(mAudioInfo.audioWuSun)){
                return mAudioInfo.audioWuSun;
            } else  if (mAudioInfo.currentType == 1) {//无损
                return audio_path;
            } else {
                if (!TextUtils.isEmpty(mAudioInfo.audioBiaoZhun)){
                    return mAudioInfo.audioBiaoZhun;
                }
            }

        } else {
            //标准
            if (!TextUtils.isEmpty(mAudioInfo.audioBiaoZhun)){
                return mAudioInfo.audioBiaoZhun;
            } else if (mAudioInfo.currentType == 0) {//标准
                return audio_path;
            } else {
                if (!TextUtils.isEmpty(mAudioInfo.audioWuSun)){
                    return mAudioInfo.audioWuSun;
                }
            }

        }
        return audio_path;
    }


    /**
     * Follows the same branch order as getAudioPath so the label matches the chosen path. Every
     * case that falls through ends as "标准", including a null mAudioInfo and both URLs being empty.
     */
    public String getAudioType() {
        if (mAudioInfo!=null) {
            if (LocalData.isOnline()) {
                //无损。
                if (!TextUtils.isEmpty(mAudioInfo.audioWuSun)){
                    return "无损";
                } else if (mAudioInfo.currentType == 1) {//无损
                    return "无损";
                } else {
                    if (!TextUtils.isEmpty(mAudioInfo.audioBiaoZhun)){
                        return "标准";
                    }
                }
            } else {
                //标准
                if (!TextUtils.isEmpty(mAudioInfo.audioBiaoZhun)){
                    return "标准";
                } else if (mAudioInfo.currentType == 0) {//标准
                    return "标准";
                } else {
                    //无损。
                    if (!TextUtils.isEmpty(mAudioInfo.audioWuSun)){
                        return "无损";
                    }
                }
            }
        }
        return "标准";
    }


    /**
     * Counts the non-empty URLs from 0 to 2; true only when both qualities exist.
     */
    public boolean isCanSelectType() {

        if (mAudioInfo!=null) {
            int i = 0;
            if (!TextUtils.isEmpty(mAudioInfo.audioBiaoZhun)){
                i++;
            }

            if (!TextUtils.isEmpty(mAudioInfo.audioWuSun)){
                i++;
            }

            if (i == 2) return true;
        }
        return false;
    }

    /**
     * True when there is no AudioInfo or both URLs are empty, the cases where getAudioPath can
     * only return audio_path.
     */
    public boolean isroad(){
        if (mAudioInfo == null) return true;
        return TextUtils.isEmpty(mAudioInfo.audioBiaoZhun) && TextUtils.isEmpty(mAudioInfo.audioWuSun);
    }

}
