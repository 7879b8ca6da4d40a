/*
 * A horizontal swipe-to-confirm control: a 60dp thumb image is layered over a centered row of
 * arrows inside a FrameLayout. A touch listener on the whole layout drags the thumb rightward
 * under the finger and fades the arrows as the finger moves right. On release past half the width,
 * the forward animator slides the thumb to the right edge and only then calls onSwipeRight.
 * Otherwise, the thumb animates back to the left while the arrows fade back in. Both animators are
 * created once in setup and get new start and end values on every release.
 */
package com.selvavex.util

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import com.selvavex.R

import kotlin.math.max
import kotlin.math.min

class SwipeButton @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr){
    private lateinit var button: ImageView
    /**
     * Recorded from button.x on a move event while it is still 0. The thumb only follows the
     * finger once the finger passes this point plus half the thumb width.
     */
    private var initialX: Float = 0f
    private lateinit var arrows: LinearLayout

    /**
     * With no listener set, a completed swipe still animates but notifies no one.
     */
    private var mListener : SwipeListener ? = null
    interface SwipeListener {
        fun onSwipeRight()
    }

    init {
        setup(context, attrs, defStyleAttr)
    }

    fun setSwipeListener(listener : SwipeListener) {
        this.mListener = listener
    }

    var swipeListener: SwipeListener?
        get() = mListener
        /**
         * A plain setter would have the same JVM signature as setSwipeListener(SwipeListener), so
         * it is renamed to avoid the clash.
         */
        @JvmName("setSwipeListenerOrNull") set(value) { mListener = value }

    private lateinit var animatorMoveForward: ValueAnimator
    private lateinit var animatorMoveBack: ValueAnimator

    private fun setup(context: Context, attrs: AttributeSet?, defStyleAttr: Int) {
        // The thumb is a square of 60dp converted to pixels.
        val buttonWidthPx = FormatUtils.dpToPx(60)

        //layout with right arrow drawables
        arrows = LayoutInflater.from(context)
            .inflate(R.layout.arrows, this, false) as LinearLayout
        val arrowLp = LayoutParams(
            LayoutParams.WRAP_CONTENT,
            LayoutParams.WRAP_CONTENT)
        arrowLp.gravity = Gravity.CENTER
        // Arrows are added before the thumb, so the thumb draws on top of them.
        addView(arrows, arrowLp)

        //moving button
        button = ImageView(context)
        // No gravity is set, so the thumb sits at the top-left, and x 0 is the left edge that
        // moveButtonBack returns to.
        val lp = LayoutParams(buttonWidthPx, buttonWidthPx)
        button.setImageResource(R.drawable.snooze_on)
        button.scaleType = ImageView.ScaleType.CENTER_INSIDE
        addView(button,lp)

        
        // The single value 0 is a placeholder; moveButtonBack calls setFloatValues before each
        // start.
        animatorMoveBack = ValueAnimator.ofFloat(0f)
        animatorMoveBack.interpolator = AccelerateDecelerateInterpolator()
        animatorMoveBack.addUpdateListener { valueAnimator: ValueAnimator ->
            button.x = valueAnimator.animatedValue as Float
        }

        
        animatorMoveForward = ValueAnimator.ofFloat(0f)
        animatorMoveForward.interpolator = AccelerateDecelerateInterpolator()
        animatorMoveForward.addUpdateListener { valueAnimator: ValueAnimator ->
            button.x = valueAnimator.animatedValue as Float
        }
        
        // Notification happens at the end of the slide, so the thumb visibly reaches the right
        // edge first.
        animatorMoveForward.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {

                mListener?.onSwipeRight()
            }

            override fun onAnimationCancel(animation: Animator) {}
            override fun onAnimationRepeat(animation: Animator) {}
        })

        this.setOnTouchListener(getButtonTouchListener())
    }

    private fun getButtonTouchListener(): OnTouchListener {
        return OnTouchListener { v: View?, event: MotionEvent ->
            var capture = true
            when (event.action) {
                MotionEvent.ACTION_UP -> {
                    // Example: width 400 and release at x 260 gives 65, so the thumb goes forward;
                    // release at 150 gives 37.5, so it goes back. The clamp covers releases
                    // outside the view.
                    val percentX = max(min(event.x / width * 100, 100f), 0f)
                    //move button forward or back depending on position where button is released
                    if (percentX > 50) {
                        moveButtonForward()
                    } else {
                        moveButtonBack()
                    }
                }
                // Falls through to capture = true; returning true for DOWN is what keeps the MOVE
                // and UP events coming.
                MotionEvent.ACTION_DOWN -> {}
                MotionEvent.ACTION_MOVE -> {
                    if (initialX == 0f) {
                        initialX = button.x
                    }
                    // Centers the thumb under the finger, but only while the thumb's right half
                    // stays inside the view.
                    if (event.x > initialX + button.width / 2) {
                        if (event.x + button.width / 2 < width) {
                            button.x = event.x - button.width / 2
                        }
                    }
                    // When the finger goes past the right edge, the thumb is pinned flush to that
                    // edge.
                    if (event.x + button.width / 2 > width) {
                        if (button.x + button.width / 2 < width) {
                            button.x = (width - button.width).toFloat()
                        }
                    }
                    // When the finger is within half a thumb width of the left edge, the thumb
                    // snaps to x 0.
                    if (event.x < button.width / 2) {
                        button.x = 0f
                    }

                    val arrowsMaxRange = arrows.x + arrows.width / 2
                    // Example: arrows at x 100 and 80 wide gives a range of 140. A finger at 70
                    // gives alpha 0.5, and any x at or beyond 140 gives 0.
                    val arrowsAlpha = 1 - min(max(event.x, 0f), arrowsMaxRange) / arrowsMaxRange

                    //change arrows alpha depending on touch position
                    arrows.alpha = arrowsAlpha
                }
                else -> {
                    // Any other action, such as cancel, returns false and leaves the thumb where
                    // it is.
                    capture = false
                }
            }
            capture
        }
    }

    /**
     * Moves button to the end of SwipeButton (if swipe ended in more than 50% of SwipeButton width).
     * Will notify listeners attached via \link{setSwipeListener}
     */
    private fun moveButtonForward() {
        // Starts from wherever the drag left the thumb, so a short remaining distance makes a
        // shorter-looking slide over the same duration.
        animatorMoveForward.setFloatValues(button.x, (width - button.width).toFloat())
        animatorMoveForward.start()
    }

    private fun moveButtonBack() {
        // The thumb returning and the arrows going back to full opacity run together in one
        // AnimatorSet.
        animatorMoveBack.setFloatValues(button.x, 0f)
        val arrowsAlpha = ObjectAnimator.ofFloat(
            arrows,
            "alpha",
            arrows.alpha,
            1f)
        val animatorSet = AnimatorSet()
        animatorSet.playTogether(animatorMoveBack, arrowsAlpha)
        animatorSet.start()
    }

    companion object {
        const val TAG = "SwipeButton"
    }
}
