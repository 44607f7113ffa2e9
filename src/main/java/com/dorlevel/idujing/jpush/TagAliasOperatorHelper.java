/*
 * Forwards push alias requests to JPush through one shared helper instance. handleAction acts only
 * on a bean flagged as an alias action whose action is ACTION_SET: it logs the request and then
 * calls JPushInterface.setAlias with the caller's sequence number. Any other bean is ignored
 * without a log line.
 */
package com.dorlevel.idujing.jpush;

import android.content.Context;

import cn.jpush.android.api.JPushInterface;

/**
 * 设置推送的别名
 */
public class TagAliasOperatorHelper {
    public static final int ACTION_SET = 2;
    // 每次请求的序号
    public static int sequence = 1;

    private static TagAliasOperatorHelper instance = new TagAliasOperatorHelper();

    public static TagAliasOperatorHelper getInstance() {
        return instance;
    }

    public static class TagAliasBean {
        public int action;
        public String alias;
        public boolean isAliasAction;
    }

    /**
     * The sequence parameter shadows the static field, so the number sent to JPush is always the
     * one the caller passes, not TagAliasOperatorHelper.sequence.
     */
    public void handleAction(Context context, int sequence, TagAliasBean tagAliasBean) {
        if (tagAliasBean.isAliasAction && tagAliasBean.action == ACTION_SET) {
            Logger.d("TagAliasOperatorHelper", "setAlias " + sequence + ":" + tagAliasBean.alias);
            JPushInterface.setAlias(context, sequence, tagAliasBean.alias);
        }
    }
}
