// Stand-in for net.gotev.speech.ui.SpeechProgressView (see net.gotev.speech.Speech): a view that
// shows one bar in each of its colours while the overlay listens.
package net.gotev.speech.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

public class SpeechProgressView extends View {
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private int[] colors = new int[0];

    public SpeechProgressView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColors(int[] colors) {
        this.colors = colors;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() / (float) Math.max(1, colors.length * 2);
        for (int i = 0; i < colors.length; i++) {
            paint.setColor(colors[i]);
            canvas.drawRect((2 * i + 0.5f) * width, 0, (2 * i + 1.5f) * width, getHeight(), paint);
        }
    }
}
