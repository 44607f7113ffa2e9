/*
 * Marker type for views registered with a presenter.
 */
package com.dorlevel.idujing.control.base;

public interface Vista {
}
