/*
 * Holds one row of a Bluetooth list. A row is either a device with a type code and bind state, or
 * a plain text item with a type code. The four constants are the type codes for bind and unbind
 * rows of files and items.
 */
package com.dorlevel.idujing.control.pojo;

import android.bluetooth.BluetoothDevice;
import android.text.TextUtils;

import com.dorlevel.idujing.util.LocalData;

public class BluetoothInfo {
    public static final int BINDFLAG = 0;//绑定文件
    public static final int UNBINDFLAG = 1;//解绑文件
    public static final int BINDITEM = 2;//绑定条目
    public static final int  UNBINDITEM = 3; //解绑条目


    public String str;
    public int type=0;//种类
    public boolean isShow=false;
    public BluetoothDevice device;
    public int state;//绑定状态

    public BluetoothInfo()
    {
    }


    public BluetoothInfo(BluetoothDevice device,int type)
    {
        this.device = device;
        this.type = type;

    }
    public BluetoothInfo(BluetoothDevice device,int type,int state)
    {
        this.device = device;
        this.type = type;
        this.state = state;
    }

    public BluetoothInfo(final String str,int type)
    {
        this.str = str;
        this.type = type;
    }

    /**
     * 返回展示的设备名字，优先使用本地保存的名字
     */
    public String getName(){
        String name = LocalData.getName(device.getAddress());
        if (TextUtils.isEmpty(name)){
            name = device.getName();
        }
        return name;
    }

    /**
     * Same lookup and fallback as getName.
     */
    public String getNameValue(){
        String name = LocalData.getName(device.getAddress());
        if (TextUtils.isEmpty(name)){
            name = device.getName();
        }
        return name;
    }

}
