/*
 * A DocumentInfo list row with a display kind in key (TOP, FLAG, ALBUM or LIST). Depending on the
 * constructor, it carries either a CategoryItem or a plain title in str.
 */
package com.dorlevel.idujing.book.pojo;

import com.dorlevel.idujing.playutil.service.DocumentInfo;

public class CategoryInfo extends DocumentInfo {

    public static final int TOP=0;//顶部
    public static final int FLAG=1;//标签
    public static final int ALBUM=2;//专辑文件夹
    public static final int LIST=3;//歌曲

    public CategoryItem item;
    public String str="";
    public String catepath;//保存点击标签的时候用
    /**
     * The no-argument constructor leaves rows as LIST.
     */
    public int key=LIST;

    public CategoryInfo(){

    }
    public CategoryInfo(CategoryItem item, int key){
        this.item=item;
        this.key=key;
    }


    public CategoryInfo(String title, int key){
        this.str=title;
        this.key=key;
    }
}
