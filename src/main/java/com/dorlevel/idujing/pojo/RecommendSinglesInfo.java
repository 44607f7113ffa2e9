/*
 * Gson model of one list entry: text fields, a cover, standard and lossless audio records, an
 * audio_lrc record and a parent album. Every nested object is preset to an empty instance, so
 * reading its fields does not fail when the key is missing.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;

/**
 * 描述：歌曲列表里面的歌曲信息
 */
public class RecommendSinglesInfo {
    @Expose public String id;
    @Expose public String title;
    @Expose public String type;
    @Expose public String description;
    @Expose public String cover_path;
    @Expose public String display;
    @Expose public String cover_id;
    @Expose public CoverInfo cover = new CoverInfo();
    @Expose public StandardAudioInfo standard_audio = new StandardAudioInfo();
    @Expose public StandardAudioInfo lossless_audio = new StandardAudioInfo();
    /**
     * audio_lrc uses the same StandardAudioInfo shape as the two audio records.
     */
    @Expose public StandardAudioInfo audio_lrc = new StandardAudioInfo();
    @Expose public AlbumInfo album = new AlbumInfo();
    /**
     * is_album and is_collection arrive as ints, unlike the other scalar fields, which are
     * strings.
     */
    @Expose public int is_album;
    @Expose public String root;
    @Expose public String pid;
    @Expose public String view;
    @Expose public int is_collection;
}
