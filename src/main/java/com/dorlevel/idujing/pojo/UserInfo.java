/*
 * Gson model of a user profile: identity, contact and location fields as strings, plus three
 * lists, each preset to empty.
 */
package com.dorlevel.idujing.pojo;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * 描述：用户信息
 */
public class UserInfo {
    @Expose public String id;
    @Expose public String username;
    @Expose public String email;
    @Expose public String phone;
    @Expose public String level;
    @Expose public String sex;
    @Expose public String birthday;
    @Expose public String head_portrait;
    @Expose public String city;
    @Expose public String province;
    @Expose public String country;
    @Expose public String headimg;
    /**
     * The fully qualified name is needed because this package has its own AlbumInfo; this list
     * uses the one from cloud.pojo.
     */
    @Expose public List<com.dorlevel.idujing.cloud.pojo.AlbumInfo> albums = new ArrayList<>();
    @Expose public String province_name;
    @Expose public String city_name;
    /**
     * album_collection and single_collection both hold RecommendSinglesInfo entries.
     */
    @Expose public List<RecommendSinglesInfo> album_collection = new ArrayList<>();
    @Expose public List<RecommendSinglesInfo> single_collection = new ArrayList<>();
}
