/*
 * Pairs a Bluetooth category code with its display name and has no behavior of its own.
 */
package com.dorlevel.idujing.control.pojo;

/**
 * 蓝牙类型
 */
public class BluetoothType {

    public String name;//名字
    public int type;//种类


    public BluetoothType()
    {

    }

    public BluetoothType(int type,final String name)
    {
        this.type = type;
        this.name = name;
    }

}
