/*
 * Holds the app's shared constants: a server result code, page sizes, API paths, tab and list type
 * keys, broadcast action strings, local storage directories, device name strings and storage keys.
 * Every field is static, so other classes read these values directly without creating an instance.
 * Every API path except the download URL is relative and has no leading slash. The local directory
 * paths are computed once, when the class is first initialized.
 */
package com.dorlevel.idujing.util;

import android.os.Environment;

/**
 * No constructor is declared, so Java supplies a public one, but an instance carries no state
 * because every field is static.
 */
public class Constant {

    /**
     * 返回成功
     */
    public static final String RESULTOK = "200";

    /**
     * A single comma held as a String, so it can be passed where a separator string is expected,
     * such as String.split or String.join.
     */
    public static final String DOUHAO = ",";

    /**
     * Written as Unicode escapes, which javac turns into the real characters at compile time, so
     * the runtime value is not the escape text itself.
     */
    public static final String NETWORK_IS_NOT_OK = "\u8bf7\u68c0\u67e5\u60a8\u7684\u7f51\u7edc";

    /**
     * 超时时间(毫秒)
     */
    public static final int TIMEOUT = 20000;

    /**
     * 分页pagesize
     */
    public static final int PAGESIZE = 10;

    /**
     * Ten times PAGESIZE: a second page-size value for requests that ask for up to 100 items at
     * once.
     */
    public static final int ALL_PAGESIZE = 100;

    /**
     * 站内搜索search_book
     */
    public static final String SEARCH_BOOK = "Api/Search/search_book";
    /**
     * 站内搜索search_keys
     */
    public static final String SEARCH_KEYS = "Api/Search/search_keys";

    /**
     * 首页列表数据
     */
    public static final String LUNBOTU_PATH = "Api/Ads/getAdsInfo";
    /**
     * A relative path with no leading slash, so it can be joined directly onto WEB_DOMAIN, which
     * ends with a slash, to form a full request URL.
     */
    public static final String RECOMMEND = "Api/Recommend/index";

    /**
     * 首页精选列表接口
     */
    public static final String SPECIAL_LIST = "Api/Ads/getAudiosetInfo";

    /**
     * 热门分类
     */
    public static final String HOT_LIST = "Api/Recommend/hot";

    /**
     * 新闻分类
     */
    public static final String NEWS_LIST = "Api/Recommend/news";

    /**
     * Shares the Api/Recommend prefix with RECOMMEND, HOT_LIST and NEWS_LIST; only the last
     * segment differs.
     */
    public static final String MYALBUM = "Api/Recommend/myalbum";
    public static final String MYCOLLECT = "Api/Recommend/mycollect";

    /**
     *  tab title
     */
    public static final String TYPE_HOT = "hot";
    /**
     * Tab type keys are compared as plain strings, so callers must pass these exact lower-case
     * values.
     */
    public static final String TYPE_MENGXUE = "mengxue";
    public static final String TYPE_JINGPIN = "jingpin";
    public static final String TYPE_RANGE = "range";
    public static final String TYPE_NEW = "new";

    /**
     * collect
     */
    public static final String TYPE_COLLECT = "collect";
    public static final String TYPE_TAGS = "tags";
    public static final String TYPE_RECENTLYPLAYED = "recentlyplayed";
    /**
     * Unlike the neighbouring type keys, this value is the digit string "3", not a word, so
     * comparing it with the int 3 will not match.
     */
    public static final String TYPE_SONG = "3";
    public static final String TYPE_SONG_MORE = "song_more";
    public static final String TYPE_SAOMIAOBOOK = "saomiaobook";
    /**
     * A mixed-case value, and String.equals is case-sensitive, so "getdocumentbytag" would not
     * match. It is the same text as the last segment of GETDOCUMENTBYTAG.
     */
    public static final String TYPE_GETDOCUMENTBYTAG = "getDocumentByTag";

    /**
     * Plain string keys. If the same key is put twice into a Bundle or Map, only the last value is
     * kept.
     */
    public static final String CATEGORY = "category";
    public static final String DATE = "date";
    /**
     * Distinct from DATE, so a date and a date-time can be stored side by side.
     */
    public static final String DATE_TIME = "date_time";

    /**
     * 排行榜接口
     */
    public static final String RANGE_PATH = "Api/Ranking/index";
    /**
     * These share the Api/Ranking prefix with RANGE_PATH and JINGDIAN_PATH.
     */
    public static final String ZHUANJI_PATH = "Api/Ranking/album";
    public static final String SINGLE_PATH = "Api/Ranking/single";

    /**
     * 分类
     */
    public static final String SORT_PATH = "Api/Assortment/index";

    /* 景点和画册接口 */
    public static final String JINGDIAN_PATH = "Api/Ranking/jingdian";
    /**
     * Under the same Api/PicAlbum prefix as BOOK_PATH.
     */
    public static final String HUACE_PATH = "Api/PicAlbum/index";

    /**
     * 登录和注册
     */
    public static final String PSWLOGIN_PATH = "Api/Public/loginByPwd";
    /**
     * The login and register endpoints all sit under Api/Public; each one is a separate path.
     */
    public static final String WXLOGIN_PATH = "Api/Public/wxLogin";
    public static final String CODELOGIN_PATH = "Api/Public/newQuickLogin";
    public static final String REGIST_PATH = "Api/Public/newRegister";
    public static final String FORGETPSW_PATH = "Api/Public/newForgotPwd";

    /**
     * 关于我们
     */
    public static final String ABOUT_PATH = "Api/About/index";

    /**
     * 建议反馈
     */
    public static final String SUGGEST_PATH = "Api/Public/feedback";

    /**
     * 协议
     */
    public static final String XIEYI_PATH = "Api/Apk/conceal";

    /**
     * 播放次数+1
     */
    public static final String PLAYINC_PATH = "Api/Public/playInc";

    /**
     * 书籍信息接口
     */
    public static final String BOOK_PATH = "Api/PicAlbum/book";

    /**
     * 歌词
     */
    public static final String LYRIC = "Api/Public/lyric";

    /**
     * 单点登录接口
     */
    public static final String SINGLELOGIN_PATH = "Api/Push/singleLogin";

    /**
     * 收藏夹接口
     */
    public static final String ALLCOLLECT_PATH = "Api/Bcp/collection";

    // 包名
    public static final String PACKAGE = "com.dorlevel.idujing";
    /**
     * 设备绑定信息
     */
    public static final String DEVICEBIND = "Api/DeviceBind/index";

    /**
     * Shares the Api/DeviceBind prefix with DEVICEBIND and MYDEVICE; only the last segment
     * differs.
     */
    public static final String CANCELBIND = "Api/DeviceBind/cancel_bind";

    //我的设备列表
    public static final String MYDEVICE = "Api/DeviceBind/devicelist";

    //分类信息
    public static final String GETCATEGORYINFO = "Api/Ads/getCategoryInfo";
    //分类信息列表
    public static final String GETCATEGORYINFOLIST = "Api/Ads/getCategoryInfoList";
    public static final String GETCHILDREN = "Api/Ads/getChildren";
    public static final String GETDOCUMENTBYTAG = "Api/Ads/getDocumentByTag";
    /**
     * The Api/Ads paths around here differ only in their last segment, so a wrong segment reaches
     * a different endpoint under the same prefix.
     */
    public static final String GETFILEINFO = "Api/Ads/getFileInfo";
    //广播action
    public static final String JPUSH_LOGOUT = "com.dorlevel.idujing.jpush_logout";
    /**
     * Intent actions are matched by exact string equality, so the sender and the receiver must
     * both use the same constant.
     */
    public static final String ACTION_PHONE = "com.dorlevel.idujing.phone";
    public static final String ACTION_PHONE_OUT = "com.dorlevel.idujing.phone_out";

    /**
     * Two int flags with the values 1 and 0. Code that tests them should compare against these
     * constants rather than bare numbers.
     */
    public static final int WUSUN = 1;
    public static final int BIAOZHUN = 0;


    /* ----------------------------------- RBAPI --------------------------------------------*/
    // 域名
    public static final String WEB_DOMAIN = "https://api.readerapp.example/";
    // 首页
    public static final String RB_HOME = "Rbapi/Documents/Albums/Home";
    // 文章专辑
    public static final String RB_DOC_ALBUMS = "Rbapi/Documents/Albums";
    // 获取画册
    public static final String RB_ALBUMS = "Rbapi/Albums";
    /**
     * The Rbapi paths are relative in the same way and share the Rbapi/ prefix.
     */
    public static final String RB_USERS = "Rbapi/Users";
    public static final String RB_QRCODES = "Rbapi/Qrcodes";
    // 文章粹选接口
    public static final String RB_BOUTIQUES = "Rbapi/Documents/Boutiques";
    // 画册分区接口
    public static final String RB_CATEGORYS = "Rbapi/Categorys";
    // 获取最新画册接口
    public static final String RB_NEWEST = "Rbapi/Documents/Albums/Newest";
    //文章信息
    public static final String RB_DOCUMENTS = "Rbapi/Documents";
    //获取推荐文件接口
    public static final String RB_RECOMMENDS = "Rbapi/Documents/Recommends";

    //我的收藏
    public static final String RB_COLLECT_ALBUM = "Rbapi/Collection/Album";

    /**
     * Adds a Batch segment to RB_DOCUMENTS, which it shares as a prefix.
     */
    public static final String RB_DOCUMENTS_BATCH = "Rbapi/Documents/Batch";

    /**
     * Adds a Children segment to the RB_HOME and RB_NEWEST prefix Rbapi/Documents/Albums.
     */
    public static final String RB_CHILDREN = "Rbapi/Documents/Albums/Children";

    // 获取最热画册专辑数据接口
    public static final String RB_HOTTEST = "Rbapi/Documents/Albums/Hottest";

    // 分区
    public static final String RB_ZONES = "Rbapi/Zones";

    // 个人专辑
    public static final String RB_USER_ALBUMS = "Rbapi/user/Albums";


    //时间单位
    public static final int MINUTEINTERVAL = 60;
    public static final int ENCRYPT = 2048000;
    /**
     * Holds the literal 100, the same value as ALL_PAGESIZE, but it is a separate constant, so
     * changing one leaves the other unchanged.
     */
    public static final int ONEHUNDRED = 100;

    /*----------------------------------- 歌单 --------------------------------------------*/
    //我创建的歌单列表
    public static final String MY_BOOKLIST_CONTENT = "Api/BookList/my_booklist_content";
    /**
     * Shares the Api/BookList prefix with the other booklist paths.
     */
    public static final String DEL_LISTBOOK = "Api/BookList/del_listbook";
    //文档信息
    public static final String GETDOCUMENTINFO = "Api/Public/getDocumentInfo";
    //歌单增加或者删除文件
    public static final String OPERATION_BOOK = "Api/BookList/operation_book";
    //歌单创建，使用更新，删除
    public static final String OPRATION_BOOLLIST = "Api/BookList/operation_booklist";
    // 收藏相关
    public static final String ISCOLLECT = "Api/Collection/index";
    /**
     * Sits under Api/Ads, while ISCOLLECT uses Api/Collection, so the two collection calls reach
     * different prefixes.
     */
    public static final String COLLECTION = "Api/Ads/toCollection";

    /**
     * Relative like the others, unlike DOWN_URL below, which already holds the full address.
     */
    public static final String UPLOAD_IMAGE_PATH = "Api/File/uploadImg";

    /*----------------------------------- 文件相关 --------------------------------------------*/
    //文件夹列表接口
    public static final String FILE_INFOS = "Api/GetFile/file_infos";
    //文件夹单个信息接口
    public static final String FILE_INFO = "Api/GetFile/file_info";
    //文件内容接口
    public static final String GETSINGLEPLAY = "Api/GetFile/file_content";
    /**
     * 文件下载地址 */
    public static final String DOWN_URL =  "https://api.readerapp.example/Api/File/download/file_id/";
    /* 本地下载地址 */
    public static final String LOCAL_DOWN_URL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/idujing/music/";
    /**
     * Like LOCAL_DOWN_URL, it is built from Environment.getExternalStorageDirectory() once, when
     * the class is initialized, and ends in a slash so a file name can be appended directly.
     */
    public static final String LOCAL_DOWN_URL_CONTROL_LRC = Environment.getExternalStorageDirectory().getAbsolutePath() + "/idujing/control_lrc/";
    /**
     * Computed the same way as the directories above; its value does not change after class
     * initialization.
     */
    public static final String CACHE_LRC = Environment.getExternalStorageDirectory().getAbsolutePath() + "/idujing/cache_lrc/";
    /* 本地图片地址 */
    public static final String LOCAL_IMAGE_URL = Environment.getExternalStorageDirectory().getAbsolutePath() + "/idujing/picture/";

    /*----------------------------------- 加密解密--------------------------------------------*/
    /* 解密密钥 */
    public static String KEY = "PLACEHOLDER_KEY_24_BYTES";
    /**
     * Unlike the constants above, these name strings are public static but not final, so any code
     * can reassign them and every later reader sees the new value.
     */
    public static String IDUDINGNAME="idujings2";
    /**
     * Contains non-ASCII characters, so a match depends on the exact Unicode text.
     */
    public static String IDUDINGL2NAME="idujing月相";
    /**
     * IDUDINGNAME, "idujings2", is a prefix of this value, "idujings2.1", so a startsWith or
     * contains test for IDUDINGNAME also matches it; use equals to tell the two apart.
     */
    public static String IDUDINGS21NAME="idujings2.1";
    public static String IDUDINGRUGBY="idujingolive";
    /**
     * Each name is a distinct literal, so an equals comparison matches at most one of them.
     */
    public static String IDUDINGMINI="idujingmini";
    /*----------------------------------下载--------------------------------------------*/
    public static final String DOWNLOAD = "Api/File/download";
    /*----------------------------------- 验证码 --------------------------------------------*/

    //返回图片验证码
    public static final String GET_IMAGECODE = "Api/Tpcode/get_picture";
    //获取短信验证码
    public static final String GET_MESSAGECODE = "Api/Tpcode/check_code";

    /*----------------------------------历史记录--------------------------------------------*/
    /* 歌词文件后缀 */
    public static final String LRC_NAME = ".lrc";
    /**
     * Distinct key strings, so values stored under one key do not overwrite those stored under
     * another.
     */
    public static final String HISTORY_DATA = "history_data";
    public static final String WIFI_HISTORY_DATA = "wifi_history_data";
    /**
     * Another storage key, separate from the two history keys.
     */
    public static final String ISDEFAULTEXPAND = "is_default_expand";

    /*-----------------------------------控制和通知--------------------------------------*/
    public static final String MAINCODE = "com.dorlevel.idujing.main_code";
    /**
     * MAINCODE and MAINRODE differ by a single letter, so receivers must reference the exact
     * constant.
     */
    public static final String MAINRODE = "com.dorlevel.idujing.main_rode";
    public static final String LOGIN = "com.dorlevel.idujing.login";
    public static final String SELECT_BLUETOOTH_MODE = "com.dorlevel.idujing.select_bluetooth_mode";
    public static final String BLUETOOTH_MODE = "com.dorlevel.idujing.bluetooth_mode";
    public static final String PLAYER_CONNECT_BLUETOOTH = "com.dorlevel.idujing.player_connect_bluetooth";
    public static final String HUACE_CHANGER = "com.dorlevel.idujing.huace_change";
    /**
     * Its prefix is "com.dorlevel.iduing", not "com.dorlevel.idujing". A filter built from a
     * hand-typed string with the other prefix will not receive this broadcast.
     */
    public static final String CONNECTCHANGE = "com.dorlevel.iduing.connectchange";
    public static final String POWER_CHANGER = "com.dorlevel.idujing.power_change";
    /**
     * Uses the same "com.dorlevel.iduing" prefix as CONNECTCHANGE, as do CHANGEVOLUME and
     * DISCONNECT.
     */
    public static final String CHANGEMODE = "com.dorlevel.iduing.change_mode";
    public static final String CHANGEVOLUME = "com.dorlevel.iduing.change_volume";
    public static final String DISCONNECT = "com.dorlevel.iduing.disconnect";


    /*-----------------------------------个人中心接口--------------------------------------*/
    public static final String MYCENTER = "Api/User/getInfo";
    /**
     * Under Api/Public, while the other two user paths here use Api/User.
     */
    public static final String GET_CITY = "Api/Public/getArea";
    public static final String UPDATEMYCENTER = "Api/User/update";

    /*-----------------------------------广播action---------------------------------------*/
    public static final String LOGINOUT = "com.dorlevel.idujing.loginout";
    /**
     * Like LOGINOUT, these actions match only by exact string.
     */
    public static final String ADD_TO_ALBUM = "com.dorlevel.idujing.add_to_album";
    public static final String COLLECT_ALBUM = "com.dorlevel.idujing.collect_album";
}
