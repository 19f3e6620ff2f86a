// Stand-in for AnimatedPieView (razerdp, not served on Maven Central): draws a pie chart whose slices sweep in.
package com.razerdp.widget.animatedpieview;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.razerdp.widget.animatedpieview.data.IPieInfo;

import java.util.Locale;

/**
 * Pie chart: one arc per slice, proportional to its value, in its colour, with its label outside.
 */
public class AnimatedPieView extends View {

    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private AnimatedPieViewConfig config = new AnimatedPieViewConfig();
    private ValueAnimator animator;
    /** Share of the full turn drawn so far, 0..1. */
    private float progress = 1f;

    public AnimatedPieView(Context context) {
        this(context, null);
    }

    public AnimatedPieView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void applyConfig(AnimatedPieViewConfig config) {
        this.config = config;
        invalidate();
    }

    /** Sweeps the slices in over the configured duration. */
    public void start() {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(Math.max(0, config.duration));
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                progress = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        progress = 0f;
        animator.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (animator != null) {
            animator.cancel();
            progress = 1f;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        double total = 0;
        for (IPieInfo info : config.data) {
            total += Math.max(0, info.getValue());
        }
        if (total <= 0) {
            return;
        }
        float cx = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
        float cy = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        float half = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Labels sit outside the pie, so it gets less room when they are drawn.
        float radius = config.drawText ? half * 0.6f : half;
        float stroke = radius / 4;
        slicePaint.setStyle(config.strokeMode ? Paint.Style.STROKE : Paint.Style.FILL);
        slicePaint.setStrokeWidth(stroke);
        float r = config.strokeMode ? radius - stroke / 2 : radius;
        oval.set(cx - r, cy - r, cx + r, cy + r);
        textPaint.setTextSize(config.textSize);

        float drawn = 360f * progress;
        float angle = config.startAngle;
        float swept = 0;
        for (IPieInfo info : config.data) {
            if (info.getValue() <= 0) {
                continue;
            }
            float sweep = (float) (360 * info.getValue() / total);
            float visible = Math.min(sweep, drawn - swept);
            if (visible <= 0) {
                break;
            }
            slicePaint.setColor(info.getColor());
            canvas.drawArc(oval, angle, visible, !config.strokeMode, slicePaint);
            if (config.drawText && visible >= sweep) {
                String label = config.autoDescs.contains(info)
                        ? String.format(Locale.US, "%.1f%%", 100 * info.getValue() / total) : info.getDesc();
                drawLabel(canvas, label, info.getColor(), cx, cy, radius, angle + sweep / 2);
            }
            angle += sweep;
            swept += sweep;
        }
    }

    /** Draws {@code label} just outside the pie at {@code degrees}, left of it on the left half. */
    private void drawLabel(Canvas canvas, String label, int color, float cx, float cy, float radius, float degrees) {
        if (label == null) {
            return;
        }
        // Only the text is drawn here, at 1.1 radii from the centre; the library's AnimatedPieView
        // also draws a guide line and point leading from the slice to its description.
        double rad = Math.toRadians(degrees);
        float x = cx + (float) Math.cos(rad) * radius * 1.1f;
        float y = cy + (float) Math.sin(rad) * radius * 1.1f;
        textPaint.setColor(color);
        textPaint.setTextAlign(Math.cos(rad) < 0 ? Paint.Align.RIGHT : Paint.Align.LEFT);
        canvas.drawText(label, x, y - (textPaint.ascent() + textPaint.descent()) / 2, textPaint);
    }
}
