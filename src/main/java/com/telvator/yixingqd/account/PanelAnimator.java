/*
 * Animates a bottom panel by moving a LinearLayout's absolute y and, for entry and exit, its
 * alpha. Collapse moves the layout back to its layout top, while expand and slide-in move it so
 * that the stacked panel and arrow heights end at the layout's bottom edge. Slide-in starts from
 * the layout's bottom edge and fade-out returns there, so the two mirror each other. Each
 * animation lasts 300 ms, and each call builds a new animator that replaces the one in its field.
 */
package com.telvator.yixingqd.account;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.telvator.yixingqd.R;
import com.telvator.yixingqd.util.Logger;

/**
 * 面板移动动画
 */
public class PanelAnimator{

    /**
     * Set built by the last slideInPanel call, created inside the posted runnable.
     */
    private AnimatorSet showSet;
    /**
     * Set built by the last fadeOutPanel call.
     */
    private AnimatorSet hideSet;
    /**
     * Animators from the last collapsePanel and expandPanel calls; each call overwrites its field.
     */
    private ObjectAnimator hideAnimator;
    private ObjectAnimator showAnimator;

    public void collapsePanel(final LinearLayout layout, final FrameLayout panel, final ImageView arrow){
        // Animates the absolute y from the layout's current y to its layout top over
        // 300 ms; each call replaces the stored animator with a new one.
        hideAnimator = ObjectAnimator.ofFloat(layout, "y",layout.getY(),layout.getTop());
        // Decelerating eases the layout into its resting top position.
        hideAnimator.setInterpolator(new DecelerateInterpolator());
        hideAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel is hidden when the motion begins, so the layout slides without the
                // panel content and the arrow shows the collapsed icon straight away.
                panel.setVisibility(View.GONE);
                arrow.setImageResource(R.mipmap.ic_hide_arrow);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        hideAnimator.setDuration(300);
        hideAnimator.start();
    }

    public void expandPanel(final LinearLayout layout, final FrameLayout panel, final ImageView arrow){
        // The target y leaves room for the panel plus the arrow above the layout's bottom edge;
        // for example, bottom 1000, panel 300 and arrow 40 give y = 660.
        showAnimator = ObjectAnimator.ofFloat(layout, "y", layout.getY(), layout.getBottom() - panel.getHeight() - arrow.getHeight());
        showAnimator.setInterpolator(new DecelerateInterpolator());
        showAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
                // The panel is shown as the movement starts, so it is on screen while the layout
                // slides into place.
                panel.setVisibility(View.VISIBLE);
                arrow.setImageResource(R.mipmap.ic_show_arrow);
            }

            @Override
            public void onAnimationEnd(Animator animation) {

            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
        showAnimator.setDuration(300);
        showAnimator.start();
    }

    public void slideInPanel(final LinearLayout layout, final FrameLayout panel, final ImageView arrow) {
        // INVISIBLE, unlike GONE, keeps the layout in the layout pass, so its bottom and the child
        // heights are measured by the time the posted runnable reads them.
        layout.setVisibility(View.INVISIBLE);
        layout.postInvalidate();
        layout.post(new Runnable() {
            @Override
            public void run() {
                // Starting y at the old bottom edge places the layout's top where its bottom was,
                // one full height lower.
                int offSetY = layout.getBottom();
                Logger.logError("offSetY,"+offSetY+",getTop:"+panel.getTop()+",getHeight:"+panel.getHeight()+",getBottom:"+panel.getBottom());
                ObjectAnimator anim1 = ObjectAnimator.ofFloat(layout, "alpha", 0, 1);
                // The end y uses the same formula as expandPanel, so slide-in finishes at the
                // expanded position.
                ObjectAnimator anim2 = ObjectAnimator.ofFloat(layout, "y",
                        offSetY,
                        layout.getBottom() - panel.getHeight()-arrow.getHeight());
                anim2.setInterpolator(new DecelerateInterpolator());
                showSet = new AnimatorSet();
                // play(...).with(...) runs the fade and the move together, and the set's 300 ms
                // applies to both.
                showSet.play(anim1).with(anim2);
                showSet.setDuration(300);
                showSet.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        // Visibility is restored only when the set starts, when alpha is already
                        // at 0, so the layout does not flash at its final spot.
                        layout.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {

                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {

                    }
                });
                showSet.start();
            }
        });
    }

    /**
     * 从显示到隐藏
     */
    public void fadeOutPanel(final LinearLayout layout, FrameLayout panel) {
        // The exit target is the layout's bottom edge, the same point that slideInPanel starts
        // from.
        int offSetY = layout.getBottom();
        ObjectAnimator anim1 = ObjectAnimator.ofFloat(layout, "alpha", 1, 0);
        ObjectAnimator anim2 = ObjectAnimator.ofFloat(layout, "y",
                layout.getY(),
                offSetY);
        // Accelerating makes the layout speed up as it leaves, the reverse of the decelerating
        // entry.
        anim2.setInterpolator(new AccelerateInterpolator());
        hideSet = new AnimatorSet();
        hideSet.play(anim1).with(anim2);
        hideSet.setDuration(300);
        hideSet.start();
        hideSet.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                // GONE at the end removes the faded layout from the layout pass, so it no longer
                // takes space or touches.
                if(layout!=null){
                    layout.setVisibility(View.GONE);
                }
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });
    }
}
