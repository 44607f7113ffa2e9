/*
 * Carries one flag telling whether Bluetooth music playback was switched.
 */
package com.dorlevel.idujing.control.pojo;

/**
 * 蓝牙音乐切换
 */
public class ChangeInfo {
    public boolean isChange;//是否切换

}
