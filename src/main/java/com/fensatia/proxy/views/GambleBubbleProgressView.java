/*
 * Draws a rounded grey track with an orange fill up to the progress point, plus an orange bubble
 * centred over that point that shows the whole percentage. setProgress clamps the value and
 * redraws.
 */
package com.fensatia.proxy.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * A progress bar with a bubble above its head that shows the percentage.
 */
public class GambleBubbleProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private float progress;

    public GambleBubbleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Every size below is in dp, multiplied by this factor.
        density = context.getResources().getDisplayMetrics().density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(12 * density);
    }

    /** The fraction done, 0..1; anything else (a download of unknown size gives a negative) is held in range. */
    public void setProgress(float fraction) {
        // A NaN fails the > 0 test and becomes 0; 1.3 becomes 1.
        progress = fraction > 0 ? Math.min(fraction, 1f) : 0f;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The width comes from the parent. The height defaults to 40 dp, enough for the 20 dp
        // bubble, the 8 dp gap and the 6 dp bar.
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
                resolveSize((int) (40 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float bubbleWidth = 40 * density;
        float bubbleHeight = 20 * density;
        float barTop = bubbleHeight + 8 * density;
        float barHeight = 6 * density;
        // The track is inset by half a bubble on each side, so the bubble stays inside the view at
        // 0 and at 1.
        float left = bubbleWidth / 2;
        float right = getWidth() - bubbleWidth / 2;
        // Example: a 300 px view at density 1 gives a track from 20 to 280, so progress 0.5 puts
        // the head at 150.
        float head = left + (right - left) * progress;

        paint.setColor(Color.parseColor("#DDDDDD"));
        canvas.drawRoundRect(new RectF(left, barTop, right, barTop + barHeight), barHeight / 2, barHeight / 2, paint);
        paint.setColor(Color.parseColor("#FF7A00"));
        canvas.drawRoundRect(new RectF(left, barTop, head, barTop + barHeight), barHeight / 2, barHeight / 2, paint);
        canvas.drawRoundRect(new RectF(head - bubbleWidth / 2, 0, head + bubbleWidth / 2, bubbleHeight), 4 * density, 4 * density, paint);

        paint.setColor(Color.WHITE);
        // The percentage is truncated, so 0.999 shows 99%.
        canvas.drawText((int) (progress * 100) + "%", head, bubbleHeight - 6 * density, paint);
    }
}
