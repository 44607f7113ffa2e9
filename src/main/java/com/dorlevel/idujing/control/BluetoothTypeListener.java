/*
 * Single callback through which a chosen integer type reaches its listener.
 */
package com.dorlevel.idujing.control;

public interface BluetoothTypeListener {

	void setType(int type);
}
