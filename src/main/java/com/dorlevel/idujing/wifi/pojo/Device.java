/*
 * Device entry whose equality depends only on mac.
 */
package com.dorlevel.idujing.wifi.pojo;

import android.text.TextUtils;

public class Device {
    public String name;
    public String mac;
    public boolean isNewDevice;
    public boolean isLable;

    /**
     * True only when this mac is non-empty and equals d.mac, so a null or empty mac matches
     * nothing, itself included; other types compare false.
     */
    @Override
    public boolean equals(Object o) {
        boolean equal = false;
        if (o instanceof Device) {
            Device d = (Device) o;
            equal = (!TextUtils.isEmpty(this.mac) && this.mac.equals(d.mac));
        } else {
            equal = super.equals(o);
        }
        return equal;
    }
}
