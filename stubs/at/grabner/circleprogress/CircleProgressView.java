/*
 * Stand-in for the CircleProgressView library (not served by any registry): a ring filled to the
 * value (0..100) with the text and, under it, the unit drawn in the centre.
 */
package at.grabner.circleprogress;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class CircleProgressView extends View {

    private final Paint track = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint bar = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private float value;
    private String text = "";
    private String unit = "";

    /**
     * attrs only reach View: no custom XML attribute is read, so the colours come from the theme's
     * colorAccent or a fixed default. The library's view instead reads its own styleable
     * attributes (colours, widths, text sizes) from attrs.
     */
    public CircleProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
        int accent = 0xFF3F51B5;
        TypedValue tv = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorAccent, tv, true)
                && tv.type >= TypedValue.TYPE_FIRST_COLOR_INT && tv.type <= TypedValue.TYPE_LAST_COLOR_INT) {
            accent = tv.data;
        }
        track.setStyle(Paint.Style.STROKE);
        track.setColor(0x22000000);
        bar.setStyle(Paint.Style.STROKE);
        bar.setStrokeCap(Paint.Cap.ROUND);
        bar.setColor(accent);
        textPaint.setColor(accent);
        textPaint.setTextAlign(Paint.Align.CENTER);
    }

    public void setText(String text) {
        this.text = text == null ? "" : text;
        invalidate();
    }

    public void setUnit(String unit) {
        this.unit = unit == null ? "" : unit;
        invalidate();
    }

    public void setValue(float value) {
        this.value = Math.max(0f, Math.min(100f, value));
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int size = Math.round(100 * getResources().getDisplayMetrics().density);
        setMeasuredDimension(resolveSize(size, widthMeasureSpec), resolveSize(size, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        float r = Math.min(cx, cy);
        if (r <= 0) return;
        float w = r / 8f;
        track.setStrokeWidth(w);
        bar.setStrokeWidth(w);
        oval.set(cx - r + w / 2, cy - r + w / 2, cx + r - w / 2, cy + r - w / 2);
        canvas.drawOval(oval, track);
        canvas.drawArc(oval, -90f, value * 3.6f, false, bar);
        textPaint.setTextSize(r * 0.55f);
        canvas.drawText(text, cx, cy + r * 0.1f, textPaint);
        textPaint.setTextSize(r * 0.25f);
        canvas.drawText(unit, cx, cy + r * 0.45f, textPaint);
    }
}
