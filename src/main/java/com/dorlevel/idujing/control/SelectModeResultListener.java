/*
 * Callback fired when mode selection finishes.
 */
package com.dorlevel.idujing.control;

public interface SelectModeResultListener {
    void onResult();
}
