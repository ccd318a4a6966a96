/*
 * Plays the press_animation resource on a given view, loading a fresh Animation through the
 * constructor's context on each call and keeping it in anim.
 */
package com.meldedor.passwordsbox;

import android.content.Context;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

public class MyAnimation {

    private final Context context;
    Animation anim;

    public MyAnimation(Context context) {
        this.context = context;
    }


    public void pressAnimation(View view)
    {
        anim = AnimationUtils.loadAnimation(context,R.anim.press_animation);
        view.startAnimation(anim);
    }

}
