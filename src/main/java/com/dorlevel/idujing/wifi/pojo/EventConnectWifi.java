/*
 * Has no fields, so an instance carries nothing but its type.
 */
package com.dorlevel.idujing.wifi.pojo;

public class EventConnectWifi {

}
