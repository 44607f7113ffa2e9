/*
 * Holds the custom permission MainActivity requires of anyone sending broadcasts to its receiver.
 */
package com.dorlevel.idujing;

public final class Manifest {
  public static final class permission {
    public static final String JPUSH_MESSAGE="com.dorlevel.idujing.permission.JPUSH_MESSAGE";
  }
}
