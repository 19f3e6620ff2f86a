/*
 * Draws a ring-shaped progress bar with a gap at the bottom, a label that follows the end of the
 * progress arc, and up to two lines of white text in the middle. Styling comes from CircleProgress
 * XML attributes, with resource dimensions and constant colors as defaults; the constructor reads
 * them and then builds the paints. Each setter stores its value and calls the overridden
 * invalidate, which rebuilds the paints before redrawing. onMeasure fixes the rectangle that every
 * arc in onDraw is drawn into, and eight settings plus the parent View state round-trip through a
 * Bundle on save and restore.
 */
package com.symezo.subjectone.ui.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.symezo.subjectone.R;

/**
 * 带圆心的圆形进度条
 */
public class CircleProgress extends View {
    // Bundle Keys
    private static final String INSTANCE_TEXT_COLOR = "text_color";
    private static final String INSTANCE_TEXT_SIZE = "text_size";
    private static final String INSTANCE_STROKE_WIDTH = "stroke_width";
    private static final String INSTANCE_FINISHED_STROKE_COLOR = "finished_stroke_color";
    private static final String INSTANCE_UNFINISHED_STROKE_COLOR = "unfinished_stroke_color";
    private static final String INSTANCE_MAX = "max";
    private static final String INSTANCE_ARC_ANGLE = "circle_angle";
    private static final String INSTANCE_PROGRESS = "progress";
    /**
     * Key under which the parent View's own saved state is nested inside this view's Bundle.
     */
    private static final String INSTANCE_STATE = "saved_instance";
    //-----------------Paint相关--------------
    protected Paint textPaint;//文字
    /**
     * Used for both the background ring and the progress arc; onDraw switches its color between
     * the two.
     */
    private Paint paint;//圆环画笔
    /**
     * Draws with the vertical gradient from centerFillColorStart to centerFillColorEnd built in
     * initPainters.
     */
    private Paint centerPaint;//中间圈的画笔
    //------------------属性相关---------------
    //画笔配置
    private int unfinishedStrokeColor;
    private int finishedStrokeColor;
    //文字配置
    private int textColor;
    private float textSize;
    //圆环绘制相关配置
    private float strokeWidth;
    /**
     * Degrees of the circle the ring spans; the rest stays as a gap centered at the bottom.
     */
    private float arcAngle;
    /**
     * Divisor in onDraw when turning progress into a sweep angle.
     */
    private int max;
    /**
     * setProgress wraps values above max with a modulo.
     */
    private int progress = 0;
    //中心字体配置
    private String centerText;
    //中心背景填充
    private int centerFillColorStart;
    /**
     * Both gradient ends default to white, giving a flat fill.
     */
    private int centerFillColorEnd;
    //中间圆内的文字
    private String centerContent;
    //进度数字后显示的单位
    private String showUnit;

    //--------------可修改所有默认配置----------------------
    //画笔默认配置
    private final int default_finished_color = Color.WHITE;
    private final int default_unfinished_color = Color.rgb(72, 106, 176);

    //宽高默认配置
    private final int min_size;
    //文字默认配置
    private final int default_text_color = Color.rgb(66, 145, 241);
    private float default_text_size;
    //默认最大进度
    private final int default_max = 100;
    private final float default_stroke_width;
    //圆环绘制区域配置
    private final float default_arc_angle = 360 * 0.8f;

    //----------------控件大小相关-----------------
    private RectF rectF = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CircleProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        default_text_size = getResources().getDimension(R.dimen.cp_default_text_size);
        //-----------------控件宽高配置
        min_size = getResources().getDimensionPixelOffset(R.dimen.cp_min_size);
        //----------------初始化默认配置
        default_text_size = getResources().getDimensionPixelOffset(R.dimen.cp_default_text_size);
        default_stroke_width = getResources().getDimension(R.dimen.cp_default_stroke_width);

        //----------------获取自定义属性并进行设置
        TypedArray attributes = context.getTheme().obtainStyledAttributes(
                attrs, R.styleable.CircleProgress, defStyle, 0);
        // Reading the attributes must come before initPainters, which uses the colors, sizes and
        // stroke width set here.
        initByAttributes(attributes);
        // The TypedArray is returned to the system once all values have been read.
        attributes.recycle();

        //-----------------绘制相关初始化
        initPainters();
    }

    public float getArcAngle() {
        return arcAngle;
    }

    public int getFinishedStrokeColor() {
        return finishedStrokeColor;
    }

    public int getMax() {
        return max;
    }

    public int getProgress() {
        return progress;
    }

    public float getStrokeWidth() {
        return strokeWidth;
    }

    @Override
    protected int getSuggestedMinimumHeight() {
        return min_size;
    }

    @Override
    protected int getSuggestedMinimumWidth() {
        return min_size;
    }

    public int getTextColor() {
        return textColor;
    }

    public float getTextSize() {
        return textSize;
    }

    public int getUnfinishedStrokeColor() {
        return unfinishedStrokeColor;
    }

    protected void initByAttributes(TypedArray attributes) {
        //圆环颜色配置获取
        finishedStrokeColor = attributes.getColor(R.styleable.CircleProgress_cp_finished_color, default_finished_color);
        unfinishedStrokeColor = attributes.getColor(R.styleable.CircleProgress_cp_unfinished_color, default_unfinished_color);

        //文字颜色和大小获取
        textColor = attributes.getColor(R.styleable.CircleProgress_cp_text_color, default_text_color);
        textSize = attributes.getDimension(R.styleable.CircleProgress_cp_text_size, default_text_size);

        //圆圈特征相关配置获取：总角度，最大值，进度，进度条宽度
        arcAngle = attributes.getFloat(R.styleable.CircleProgress_cp_arc_angle, default_arc_angle);
        max = attributes.getInt(R.styleable.CircleProgress_cp_max, default_max);
        // Progress from XML is not checked against max, unlike setProgress.
        progress = attributes.getInt(R.styleable.CircleProgress_cp_progress, 0);
        strokeWidth = attributes.getDimension(R.styleable.CircleProgress_cp_stroke_width, default_stroke_width);

        centerFillColorStart = attributes.getColor(R.styleable.CircleProgress_cp_center_color_start, Color.WHITE);
        centerFillColorEnd = attributes.getColor(R.styleable.CircleProgress_cp_center_color_end, Color.WHITE);

        centerText = attributes.getString(R.styleable.CircleProgress_cp_center_text);
        centerContent = attributes.getString(R.styleable.CircleProgress_cp_center_content);
        showUnit = attributes.getString(R.styleable.CircleProgress_cp_unit);
        // Without a unit attribute the number shows alone.
        if (showUnit == null) {
            showUnit = "";
        }
    }

    protected void initPainters() {
        //文字相关画笔
        textPaint = new TextPaint();
        textPaint.setColor(textColor);
        textPaint.setTextSize(textSize);
        textPaint.setAntiAlias(true);

        paint = new Paint();
        // This color is replaced in onDraw before every drawArc, so it only matters until the
        // first draw.
        paint.setColor(default_unfinished_color);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(strokeWidth);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);

        centerPaint = new Paint();
        centerPaint.setAntiAlias(true);
        centerPaint.setStyle(Paint.Style.FILL);

        // The gradient runs vertically from y 0 to y 300 in canvas pixels; CLAMP keeps the end
        // color below that.
        centerPaint.setShader(new LinearGradient(0, 0, 0, 300, centerFillColorStart, centerFillColorEnd, Shader.TileMode.CLAMP));
    }

    /**
     * Rebuilding the paints here lets every setter's new color, size or stroke width reach the
     * next draw.
     */
    @Override
    public void invalidate() {
        initPainters();
        super.invalidate();
    }

    /**
     * 核心方法：
     * <p>
     * 绘制分为三个部分:
     * <p>
     * 1.底部圆弧
     * <p>
     * 2.进度圆弧
     * <p>
     * 3.中心填充和文字
     *
     * @param canvas
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        //---------------起始角度和结束角度都是以正东方为基准的----------------------
        float startAngle = (270 - arcAngle / 2f);
        //计算当前到多少角度需要绘制：根据比率计算得到当前总角度的多少占比即为绘制角度
        float finishedSweepAngle = (progress / (float) getMax()) * arcAngle;
        // Angles are clockwise from east. With the default 288 degree arc, startAngle is 270 - 144
        // = 126 and the ring ends at 126 + 288 = 414, that is 54, so the gap sits around 90,
        // straight down. Progress 50 of max 100 gives a sweep of 0.5 * 288 = 144.
        float finishedStartAngle = startAngle;
        // With no progress the finished arc starts at 0.01 degrees instead; its sweep is 0 either
        // way.
        if (progress == 0) {
            finishedStartAngle = 0.01f;
        }
        //绘制底部圆环
        paint.setColor(unfinishedStrokeColor);
        canvas.drawArc(rectF, startAngle, arcAngle, false, paint);
        //绘制进度圆环
        paint.setColor(finishedStrokeColor);
        canvas.drawArc(rectF, finishedStartAngle, finishedSweepAngle, false, paint);

        //用中心画笔填充圆弧区域
        canvas.drawArc(rectF, startAngle, arcAngle, false, centerPaint);
        canvas.drawArc(rectF, finishedStartAngle, finishedSweepAngle, false, centerPaint);
        //绘制进度文字
        String text = getProgress() + showUnit;
        if (!TextUtils.isEmpty(text)) {
            textPaint.setColor(textColor);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.CENTER);
            // Both label coordinates place the text on a circle of radius width/2 - textSize,
            // rotated so the angle shifts by 54 degrees for the default arc. With sweep 144 (half
            // of 288) the angle becomes 90: sin is 1, so y = 1.3 * textSize near the top, and cos
            // is 0, so x = width/2, which puts the label at top center.
            float textHeight = textSize;
            //进度文字跟随进度圆弧末端移动：计算Y轴方向
            float heightPlace = (float) ((getWidth() / 2f - textHeight) * (1 - Math.sin((finishedSweepAngle
                    - (arcAngle / 2 - 90)) * Math.PI / 180)) + textHeight * 1.3f);
            //计算X轴方向
            float widthPlace = (float) ((getWidth() / 2f - textHeight) * (1 - Math.cos((finishedSweepAngle - (90 - (360 - arcAngle) / 2)) * Math.PI / 180)) + textHeight);
            canvas.drawText(text, widthPlace, heightPlace, textPaint);

            //绘制圆心文字
            float centerTextSize = getResources().getDimension(R.dimen.cp_text_height);
            float centerX = getWidth() / 2f;
            // The first middle line's baseline sits half a line above the vertical center,
            // computed from the width so a square view is assumed.
            float centerTextY = getWidth() / 2f - centerTextSize / 2f;
            textPaint.setColor(Color.WHITE);
            textPaint.setTextSize(centerTextSize);
            if (!TextUtils.isEmpty(centerText)) {
                canvas.drawText(centerText, centerX, centerTextY, textPaint);
            }

            if (!TextUtils.isEmpty(centerContent)) {
                // The gap is measured while textPaint still has the center text size, then the
                // paint shrinks for the second line.
                float contentTextY = centerTextY + (textPaint.descent() - textPaint.ascent() + getResources().getDimension(R.dimen.cp_line_spacing));
                //设置小一号大小
                textPaint.setTextSize(getResources().getDimension(R.dimen.cp_content_text_size));
                canvas.drawText(centerContent, centerX, contentTextY, textPaint);
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Takes the measure specs as given and ignores min_size.
        super.setMeasuredDimension(widthMeasureSpec, heightMeasureSpec);
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        // Extra inset of 2.2 text heights on each side leaves room for the label that moves around
        // the arc.
        float labelInset = textSize * 2.2f;
        // Half the stroke is also inset so the thick line stays inside the view. Example: width
        // 400, stroke 20, text 30 gives an inset of 10 + 66 = 76, a rectangle from 76 to 324.
        rectF.set(strokeWidth / 2f + labelInset, strokeWidth / 2f + labelInset, width - strokeWidth / 2f - labelInset, height - strokeWidth / 2f - labelInset);
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // Only a Bundle made by onSaveInstanceState is unpacked; any other state goes straight to
        // the parent.
        if (state instanceof Bundle) {
            Bundle bundle = (Bundle) state;
            strokeWidth = bundle.getFloat(INSTANCE_STROKE_WIDTH);
            textSize = bundle.getFloat(INSTANCE_TEXT_SIZE);
            textColor = bundle.getInt(INSTANCE_TEXT_COLOR);
            max = bundle.getInt(INSTANCE_MAX);
            progress = bundle.getInt(INSTANCE_PROGRESS);
            finishedStrokeColor = bundle.getInt(INSTANCE_FINISHED_STROKE_COLOR);
            unfinishedStrokeColor = bundle.getInt(INSTANCE_UNFINISHED_STROKE_COLOR);
            arcAngle = bundle.getFloat(INSTANCE_ARC_ANGLE);
            // Paints are rebuilt so the restored stroke width, text size and colors take effect;
            // the parent's own state comes from the nested entry.
            initPainters();
            super.onRestoreInstanceState(bundle.getParcelable(INSTANCE_STATE));
            return;
        }
        super.onRestoreInstanceState(state);
    }

    @Override
    protected Parcelable onSaveInstanceState() {
        Bundle bundle = new Bundle();
        // The parent state is nested under INSTANCE_STATE, and the restore step hands that entry
        // back to View.
        bundle.putParcelable(INSTANCE_STATE, super.onSaveInstanceState());
        bundle.putFloat(INSTANCE_STROKE_WIDTH, getStrokeWidth());
        bundle.putFloat(INSTANCE_TEXT_SIZE, getTextSize());
        bundle.putInt(INSTANCE_TEXT_COLOR, getTextColor());
        bundle.putInt(INSTANCE_PROGRESS, getProgress());
        bundle.putInt(INSTANCE_MAX, getMax());
        bundle.putInt(INSTANCE_FINISHED_STROKE_COLOR, getFinishedStrokeColor());
        bundle.putInt(INSTANCE_UNFINISHED_STROKE_COLOR, getUnfinishedStrokeColor());
        bundle.putFloat(INSTANCE_ARC_ANGLE, getArcAngle());
        return bundle;
    }

    public void setArcAngle(float arcAngle) {
        this.arcAngle = arcAngle;
        invalidate();
    }

    public void setFinishedStrokeColor(int finishedStrokeColor) {
        this.finishedStrokeColor = finishedStrokeColor;
        invalidate();
    }

    public void setMax(int max) {
        // Zero or negative values are ignored, which keeps the division in onDraw away from zero.
        if (max > 0) {
            this.max = max;
            invalidate();
        }
    }

    public void setProgress(int progress, String centerContent) {
        this.progress = progress;
        this.centerContent = centerContent;
        // Only values above max wrap: with max 100, 250 becomes 50, while 100 stays 100 and
        // negative values are kept as they are.
        if (this.progress > getMax()) {
            this.progress %= getMax();
        }
        invalidate();
    }

    public void setStrokeWidth(float strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidate();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        invalidate();
    }

    public void setTextSize(float textSize) {
        this.textSize = textSize;
        invalidate();
    }

    public void setUnfinishedStrokeColor(int unfinishedStrokeColor) {
        this.unfinishedStrokeColor = unfinishedStrokeColor;
        invalidate();
    }

}
