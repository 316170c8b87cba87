// Stand-in for com.alex:alexswitch (com.alex.alexswitch.ISwitch): an on/off toggle drawn in
// code. A click flips it and tells the listener which way (open or close); setIsOpen only sets
// the state.
package com.alex.alexswitch;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

public class ISwitch extends View {

    public interface ISwitchOnClickListeners {
        void open();

        void close();
    }

    private static final int OPEN_COLOR = 0xFF4CD964;
    private static final int CLOSE_COLOR = 0xFFCCCCCC;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private boolean isOpen;
    private ISwitchOnClickListeners listener;

    public ISwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public void setIsOpen(boolean open) {
        isOpen = open;
        invalidate();
    }

    public void setOnISwitchOnClickListener(ISwitchOnClickListeners listener) {
        this.listener = listener;
    }

    @Override
    public boolean performClick() {
        isOpen = !isOpen;
        invalidate();
        if (listener != null) {
            if (isOpen) {
                listener.open();
            } else {
                listener.close();
            }
        }
        return super.performClick();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth();
        float h = getHeight();
        float radius = h / 2;
        paint.setColor(isOpen ? OPEN_COLOR : CLOSE_COLOR);
        rect.set(0, 0, w, h);
        canvas.drawRoundRect(rect, radius, radius, paint);
        paint.setColor(Color.WHITE);
        float cx = isOpen ? w - radius : radius;
        canvas.drawCircle(cx, radius, radius - 2, paint);
    }
}
