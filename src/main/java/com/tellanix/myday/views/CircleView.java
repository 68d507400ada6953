/*
 * Compound view that draws a ticket's state inside a donut ring. init inflates its layout into
 * this LinearLayout, binds the children and applies optional text size, stroke width and gift text
 * settings from XML attributes. setTicket switches between gift mode, with a full ring, an expiry
 * line and a looping icon animation, and punch mode, which shows punches done out of the total. It
 * also sizes a round badge for extra points. The giftAnimationOn flag, shared by setTicket, the
 * animation listener and onDetachedFromWindow, decides whether the loop goes on.
 */
package com.tellanix.myday.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.nineoldandroids.animation.Animator;
import com.nineoldandroids.animation.AnimatorListenerAdapter;
import com.tellanix.myday.R;
import com.tellanix.myday.entities.Ticket;
import com.tellanix.popapplibrary.utils.GraphicUtils;

@SuppressWarnings("ResourceType")
public class CircleView extends LinearLayout {

    // ui
    private DonutProgress donutProgress;
    private TextView tvTitle;
    private TextView tvSubTitle;
    private TextView tvGiftText;
    private IconView giftIcon;
    private LinearLayout giftHolder;
    private LinearLayout textHolder;
    private RelativeLayout badgeHolder;
    private TextView tvBadge ;

    /**
     * Lets callers reach the badge container; setTicket resets its visibility and width on each
     * call.
     */
    public RelativeLayout getBadgeHolder(){
        return badgeHolder;
    }

    // vars
    private Context mContext;
    /**
     * Handle of the latest animation cycle; setTicket checks it so that a second loop is not
     * started.
     */
    private YoYo.YoYoString giftAnimationLoop;
    /**
     * While true, each finished cycle starts another one; cleared by a non-gift ticket, by
     * setTicket with giftAnimation false, or on detach.
     */
    private boolean giftAnimationOn;

    public CircleView(Context context) {
        // This constructor passes no attributes, so only the defaults apply.
        super(context);

        if (!isInEditMode()) {
            init(context, null);
        }
    }

    /**
     * init is skipped in the layout editor. Both constructors inflate the content.
     */
    public CircleView(Context context, AttributeSet attrs) {
        super(context, attrs);

        if (!isInEditMode()) {
            init(context, attrs);
        }
    }

    private void init(Context context, AttributeSet attrs) {
        mContext = context;

        // inflate view
        LayoutInflater.from(context).inflate(R.layout.view_circle_view, this);

        donutProgress = (DonutProgress) findViewById(R.id.donut_progress);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvSubTitle = (TextView) findViewById(R.id.tvSubTitle);
        tvGiftText = (TextView) findViewById(R.id.tvGiftExp);
        giftIcon = (IconView) findViewById(R.id.iconGift);
        giftHolder = (LinearLayout) findViewById(R.id.llGiftHolder);
        textHolder = (LinearLayout) findViewById(R.id.textHolder);
        badgeHolder = (RelativeLayout)findViewById(R.id.badgeHolder);
        tvBadge = (TextView) findViewById(R.id.tvBadge);

        // set attrs
        donutProgress.setTextColor(Color.parseColor("#00FFFFFF"));
        // The unfinished part of the ring uses the fog color in both modes.
        donutProgress.setUnfinishedStrokeColor(getResources().getColor(R.color.fog));

        if (null != attrs) {
            TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.CircleView);

            if (null != typedArray) {
                // title text size
                int titleTextSize = typedArray.getDimensionPixelSize(R.styleable.CircleView_circleTitleTextSize, -1);
                if (titleTextSize != -1) {
                    tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, GraphicUtils.pxToDp(titleTextSize));
                }

                // sub title text size
                int subTitleTextSize = typedArray.getDimensionPixelSize(R.styleable.CircleView_circleSubTitleTextSize, -1);
                if (subTitleTextSize != -1) {
                    tvSubTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, GraphicUtils.pxToDp(subTitleTextSize));
                    // The subtitle size also applies to the badge text.
                    tvBadge.setTextSize(TypedValue.COMPLEX_UNIT_DIP, GraphicUtils.pxToDp(subTitleTextSize));
                }

                // gift text size
                int giftTextSize = typedArray.getDimensionPixelSize(R.styleable.CircleView_circleGiftTextSize, -1);
                if (giftTextSize != -1) {
                    tvGiftText.setTextSize(TypedValue.COMPLEX_UNIT_DIP, GraphicUtils.pxToDp(giftTextSize));
                }

                // gift icon text size
                int giftIconTextSize = typedArray.getDimensionPixelSize(R.styleable.CircleView_circleGiftIconSize, -1);
                if (giftIconTextSize != -1) {
                    giftIcon.setTextSize(TypedValue.COMPLEX_UNIT_DIP, GraphicUtils.pxToDp(giftIconTextSize));
                }

                // gift text visibility
                boolean showGiftText = typedArray.getBoolean(R.styleable.CircleView_circleShowGiftText, true);
                tvGiftText.setVisibility(showGiftText ? View.VISIBLE : View.GONE);

                // stroke width
                int strokeWidth = typedArray.getDimensionPixelSize(R.styleable.CircleView_circleStrokeWidth, -1);
                if (strokeWidth != -1) {
                    donutProgress.setFinishedStrokeWidth(GraphicUtils.pxToDp(strokeWidth));
                    donutProgress.setUnfinishedStrokeWidth(GraphicUtils.pxToDp(strokeWidth));
                }

                // Recycled after the last read; the TypedArray must not be used after this.
                typedArray.recycle();
            }
        }
    }

    public void setTicket(Ticket ticket, boolean giftAnimation) {
        if (ticket.isNeedToHaveGift()) {
            giftHolder.setVisibility(VISIBLE);
            textHolder.setVisibility(GONE);

            // In gift mode the ring is always full, 100 of 100, whatever the punch count.
            donutProgress.setMax(100);
            donutProgress.setProgress(100);
            donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.giftColor));
            tvGiftText.setText("בתוקף עד\n" + ticket.getExpDate());
            // Stored before the check, so a call with false lets a running loop end after its
            // current cycle, while true keeps it going.
            giftAnimationOn = giftAnimation;
            if(giftAnimation && (giftAnimationLoop == null || !giftAnimationLoop.isStarted())) {
                // One animation loop at most runs on the icon; a further call keeps it going.
                playGiftAnimation(giftIcon);
            }

        } else {
            // Leaving gift mode stops the loop after its current cycle.
            giftAnimationOn = false;
            giftHolder.setVisibility(GONE);
            textHolder.setVisibility(VISIBLE);
            donutProgress.setFinishedStrokeColor(getResources().getColor(R.color.primary));
            // For example, with NumOfPunches 10 and 3 relevant punches the ring shows 3 of 10, the
            // title reads "3" and the subtitle ends in 10.
            donutProgress.setMax(ticket.Scan.NumOfPunches);
            donutProgress.setProgress(ticket.getRelevantNumOfPunches());
            tvTitle.setText(ticket.getRelevantNumOfPunches() + "");
            tvSubTitle.setText("מתוך " + ticket.Scan.NumOfPunches);
        }

        // The badge shows only in gift mode with extra points above zero; with 2 points but no
        // gift it stays hidden, although its text is still set to "2", and with 0 points the text
        // is empty.
        badgeHolder.setVisibility( ticket.getRelevantExtraPoints()>0 && ticket.isNeedToHaveGift() ? VISIBLE:GONE);
        tvBadge.setText(ticket.getRelevantExtraPoints()>0 ? ticket.getRelevantExtraPoints()+"" : "");

        // make the badge round: width equals its measured height
        if(badgeHolder.getVisibility()!=GONE){
            // Measuring with UNSPECIFIED gives the badge's natural height before any layout pass;
            // requestLayout then applies the new width.
            badgeHolder.measure(MeasureSpec.UNSPECIFIED, MeasureSpec.UNSPECIFIED);
            badgeHolder.getLayoutParams().width=badgeHolder.getMeasuredHeight();
            badgeHolder.requestLayout();
        }
    }

    // plays the gift animation in a loop, until the gift is gone or the view is detached
    private void playGiftAnimation(final IconView giftIcon) {
        // The animation restarts from onAnimationEnd, so one RubberBand cycle runs every 800 ms
        // while giftAnimationOn holds.
        giftAnimationLoop = YoYo.with(Techniques.RubberBand).duration(800).withListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                // The flag is checked only when a cycle ends, so clearing it stops the loop
                // without cutting off the cycle in progress.
                if (giftAnimationOn) {
                    playGiftAnimation(giftIcon);
                }
            }
        }).playOn(giftIcon);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Clearing the flag ends the loop after the current cycle, so it does not keep replaying
        // on a view that is off screen.
        giftAnimationOn = false;
    }

    /**
     * The getters expose the children to callers that style them directly.
     */
    public TextView getTvTitle() {
        return tvTitle;
    }

    public TextView getTvSubTitle() {
        return tvSubTitle;
    }

    public TextView getTvGiftText() {
        return tvGiftText;
    }

    public IconView getGiftIcon() {
        return giftIcon;
    }

    public DonutProgress getDonutProgress() {
        return donutProgress;
    }
}
