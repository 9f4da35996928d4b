package com.shinelw.colorarcprogressbar;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.Locale;

/**
 * Stand-in for the fork of the ColorArcProgressBar library that the app uses (not served; the
 * published library has another package and API): a 270 degree arc of the current points against
 * the maximum, with the points and their unit in the middle, up to four milestones marked on the
 * arc, and the tier text in the opening at the bottom. A tap on the tier text is a click of the
 * view, which goes to the {@link OnArcItemClickListener}.
 */
public class ColorArcProgressBar extends View {
    private static final float START_ANGLE = 135f;
    private static final float SWEEP_ANGLE = 270f;
    private static final String UNIT_TEXT = "Points";

    private final float density = getResources().getDisplayMetrics().density;
    private final Paint backgroundArcPaint = arcPaint(Color.rgb(224, 224, 224));
    private final Paint progressArcPaint = arcPaint(Color.rgb(46, 125, 50));
    private final Paint milestonePaint = textPaint(12, Color.rgb(97, 97, 97));
    private final Paint pointPaint = textPaint(40, Color.rgb(33, 33, 33));
    private final Paint unitPaint = textPaint(14, Color.rgb(97, 97, 97));
    private final Paint tirePaint = textPaint(16, Color.rgb(27, 94, 32));
    private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int[] milestones = new int[4];
    private int maxValues = 100;
    private int currentValues;
    private String tireText;
    private int textCase = 3;
    private OnArcItemClickListener onArcItemClickListener;

    public ColorArcProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        tirePaint.setUnderlineText(true);
    }

    public void setMaxValues(int maxValues) {
        this.maxValues = maxValues;
        invalidate();
    }

    public void setCurrentValues(int currentValues) {
        this.currentValues = currentValues;
        invalidate();
    }

    public void setMilestone1(int points) {
        setMilestone(0, points);
    }

    public void setMilestone2(int points) {
        setMilestone(1, points);
    }

    public void setMilestone3(int points) {
        setMilestone(2, points);
    }

    public void setMilestone4(int points) {
        setMilestone(3, points);
    }

    public void setMilestoneFont(Typeface font) {
        setFont(milestonePaint, font);
    }

    public void setPointFont(Typeface font) {
        setFont(pointPaint, font);
    }

    public void setUnitFont(Typeface font) {
        setFont(unitPaint, font);
    }

    public void setTireFont(Typeface font) {
        setFont(tirePaint, font);
    }

    /** The case of the texts: 1 upper, 2 lower, 3 as given, 4 each word capitalised. */
    public void setAllTextCases(int textCase) {
        this.textCase = textCase;
        invalidate();
    }

    public void setTireText(String tireText) {
        this.tireText = tireText;
        invalidate();
    }

    public void setOnArcItemClickListener(OnArcItemClickListener onArcItemClickListener) {
        this.onArcItemClickListener = onArcItemClickListener;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = radius();
        float cx = getWidth() / 2f;
        float cy = getHeight() / 2f;
        RectF arc = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE, false, backgroundArcPaint);
        canvas.drawArc(arc, START_ANGLE, SWEEP_ANGLE * Math.min(currentValues, maxValues) / maxValues, false,
                progressArcPaint);
        for (int milestone : milestones) {
            if (milestone > 0) {
                double angle = Math.toRadians(START_ANGLE + SWEEP_ANGLE * Math.min(milestone, maxValues) / maxValues);
                float cos = (float) Math.cos(angle);
                float sin = (float) Math.sin(angle);
                dotPaint.setColor(currentValues >= milestone ? progressArcPaint.getColor() : Color.WHITE);
                canvas.drawCircle(cx + radius * cos, cy + radius * sin, 5 * density, dotPaint);
                float labelRadius = radius - 24 * density;
                canvas.drawText(String.valueOf(milestone), cx + labelRadius * cos,
                        cy + labelRadius * sin + milestonePaint.getTextSize() / 3, milestonePaint);
            }
        }
        canvas.drawText(String.valueOf(currentValues), cx, cy, pointPaint);
        canvas.drawText(applyCase(UNIT_TEXT), cx, cy + unitPaint.getTextSize() * 1.5f, unitPaint);
        if (tireText != null) {
            canvas.drawText(applyCase(tireText), cx, tireBaseline(), tirePaint);
        }
    }

    /** A tap inside the tier text, or a little around it, clicks the view. */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (tireText == null) {
            return false;
        }
        float halfWidth = tirePaint.measureText(applyCase(tireText)) / 2 + 16 * density;
        float top = tireBaseline() - tirePaint.getTextSize() - 16 * density;
        if (Math.abs(event.getX() - getWidth() / 2f) > halfWidth || event.getY() < top) {
            return false;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            performClick();
        }
        return true;
    }

    @Override
    public boolean performClick() {
        super.performClick();
        if (onArcItemClickListener != null) {
            onArcItemClickListener.onClickTireText();
        }
        return true;
    }

    private float radius() {
        return Math.min(getWidth(), getHeight()) / 2f - backgroundArcPaint.getStrokeWidth();
    }

    private float tireBaseline() {
        return getHeight() / 2f + radius() * 0.85f;
    }

    private void setMilestone(int index, int points) {
        milestones[index] = points;
        invalidate();
    }

    private void setFont(Paint paint, Typeface font) {
        paint.setTypeface(font);
        invalidate();
    }

    private String applyCase(String text) {
        switch (textCase) {
            case 1:
                return text.toUpperCase(Locale.getDefault());
            case 2:
                return text.toLowerCase(Locale.getDefault());
            case 4:
                StringBuilder camel = new StringBuilder();
                boolean startOfWord = true;
                for (char c : text.toCharArray()) {
                    camel.append(startOfWord ? Character.toUpperCase(c) : Character.toLowerCase(c));
                    startOfWord = Character.isWhitespace(c);
                }
                return camel.toString();
            default:
                return text;
        }
    }

    private Paint arcPaint(int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeCap(Paint.Cap.ROUND);
        paint.setStrokeWidth(12 * density);
        paint.setColor(color);
        return paint;
    }

    private Paint textPaint(int sizeSp, int color) {
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(sizeSp * getResources().getDisplayMetrics().scaledDensity);
        paint.setColor(color);
        return paint;
    }
}
