/*
 * Serializable menu entry: type holds one of the action codes 0 to 13, and is_collection holds
 * UNCOLLECTED or COLLECTED, read by isCollect and written by collected or setCollect.
 */
package com.dorlevel.idujing.player.pojo;

import java.io.Serializable;

public class MenuInfo implements Serializable {
   public static final int INFO = 0;//详细信息
   public static final int COLLECT = 1;//收藏
   public static final int ADDTOALBUM = 2;//添加到专辑
   public static final int DOWN = 3;//下载
   public static final int DEL = 4;//删除
   public static final int CANCELCOLLECT = 5;//取消收藏
   public static final int RENAME = 6;//重命名
   public static final int START = 7;//开始
   public static final int SLEEP = 8;//暂停
   public static final int BATCHDOWN = 9;//批量下载
   public static final int BIANJIZHUANJI = 10;//编辑专辑
   public static final int TIANJIAYINYUE = 11;//添加音乐
   public static final int QINGKONGZHAUNJI = 12;//清空专辑
   public static final int CHAKANZHAUNJI = 13;//查看专辑
   
   /**
    * Values for is_collection; isCollect compares against COLLECTED only, so any other value reads
    * as not collected.
    */
   public final static int UNCOLLECTED = 0;//没有收藏
   public final static int COLLECTED = 1;//收藏了

   public int type;//对应上面的编号
    public int is_collection;//是否收藏
   public int play;//播放
   public int isDown;//是否下载
    public MenuInfo() {
    }

    public MenuInfo(int type,int is_collection) {
        this.type = type;
        this.is_collection = is_collection;
    }
   public MenuInfo(int type) {
      this.type = type;
   }
   public boolean isCollect(){
      return COLLECTED == is_collection;
   }
   public void collected(){
      is_collection = COLLECTED;
   }
   /**
    * Stores the value without checking, so values other than 0 and 1 are kept as given.
    */
   public void setCollect(int is_collection){
      this.is_collection = is_collection;
   }
}
