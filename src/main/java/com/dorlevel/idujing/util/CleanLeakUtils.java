/*
 * Clears InputMethodManager's private view references by reflection when they point at a view of
 * the given context. Each field is tried separately, so one failure does not stop the rest.
 */
package com.dorlevel.idujing.util;

import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.lang.reflect.Field;

/**
 * InputMethodManager会持有最后获得焦点的View，界面销毁后把指向该界面的引用清掉
 */
public class CleanLeakUtils {

    public static void fixInputMethodManagerLeak(Context destContext) {
        if (destContext == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) destContext.getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm == null) {
            return;
        }
        String[] fields = {"mCurRootView", "mServedView", "mNextServedView"};
        for (String name : fields) {
            try {
                Field field = InputMethodManager.class.getDeclaredField(name);
                field.setAccessible(true);
                Object held = field.get(imm);
                // Clears only views of destContext; views of other screens still in use are kept.
                if (held instanceof View && ((View) held).getContext() == destContext) {
                    field.set(imm, null);
                }
            } catch (Throwable ignored) {
            }
        }
    }
}
