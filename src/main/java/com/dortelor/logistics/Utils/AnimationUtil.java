/*
 * Both animations start from the view's current translationX, so a reversal midway continues from
 * where the view is; translationIn ignores dx and always returns to 0.
 */
package com.dortelor.logistics.Utils;

import android.animation.ObjectAnimator;
import android.view.View;

/**
 * 城市列表左右滑动
 */
public class AnimationUtil {

    private static final long DURATION = 300;

    // 向左移出dx
    public static void translationOut(View view, int dx) {
        ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), -dx).setDuration(DURATION).start();
    }

    // 移回原位
    public static void translationIn(View view, int dx) {
        ObjectAnimator.ofFloat(view, "translationX", view.getTranslationX(), 0).setDuration(DURATION).start();
    }
}
