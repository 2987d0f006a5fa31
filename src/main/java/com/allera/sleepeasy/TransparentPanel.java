package com.allera.sleepeasy;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * The About panel: a LinearLayout that draws a translucent rounded panel behind its children, so
 * their text stays readable over the screen below.
 */
public class TransparentPanel extends LinearLayout {

	private final Paint panelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public TransparentPanel(Context context, AttributeSet attrs) {
		super(context, attrs);
		panelPaint.setARGB(225, 40, 40, 60);
	}

	@Override
	protected void dispatchDraw(Canvas canvas) {
		canvas.drawRoundRect(new RectF(0, 0, getWidth(), getHeight()), 12, 12, panelPaint);
		super.dispatchDraw(canvas);
	}
}
