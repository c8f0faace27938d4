/*
 * Draws a yellow horizontal selection band over the screen, with round handles at its left and
 * right edges, and lets the user drag the nearer edge sideways. resetToCenter places the band
 * using the current view size, so it only gives a useful band after layout; until then the area is
 * all zeros and nothing is drawn. Each drag updates the band and redraws it, and lifting the
 * finger passes a copy of the band to the listener.
 */
package kr.mivotra.engdict;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

public final class OcrSelectionOverlay extends View {
    public interface Listener { void onSelection(RectF areaInViewCoordinates); }
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF area = new RectF();
    private boolean draggingLeft;
    private Listener listener;

    public OcrSelectionOverlay(Context context) {
        super(context);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(5f);
        paint.setColor(Color.YELLOW);
        setBackgroundColor(Color.TRANSPARENT);
    }

    public void setListener(Listener value) { listener = value; }
    public RectF resetToCenter() {
        // The band spans 30% to 70% of the width and 45% to 55% of the height; a 1000 x 2000 view
        // gives left 300, top 900, right 700, bottom 1100. The returned copy can be changed
        // without moving the drawn band.
        area.set(getWidth()*0.30f, getHeight()*0.45f, getWidth()*0.70f, getHeight()*0.55f);
        invalidate();
        return new RectF(area);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A down event only chooses which edge to drag and moves nothing; an equal distance picks
        // the left edge.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            // Drag whichever edge is closer to the touch point
            draggingLeft = Math.abs(event.getX()-area.left) <= Math.abs(event.getX()-area.right);
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_MOVE) {
            // The left edge is clamped to at least 0 and to no more than 40 pixels left of the
            // right edge; with right at 700, a touch at 690 sets left to 660. The else branch
            // mirrors this against the view width.
            if (draggingLeft) area.left = Math.max(0, Math.min(event.getX(), area.right-40));
            else area.right = Math.min(getWidth(), Math.max(event.getX(), area.left+40));
            invalidate();
            return true;
        }
        if (event.getAction() == MotionEvent.ACTION_UP) {
            // The same clamp as for move runs again here, so the lift position counts even with no
            // move event before it.
            if (draggingLeft) area.left = Math.max(0, Math.min(event.getX(), area.right-40));
            else area.right = Math.min(getWidth(), Math.max(event.getX(), area.left+40));
            invalidate();
            // The listener gets a copy, and a band 20 pixels wide or narrower is not reported.
            if (area.width() > 20 && listener != null) listener.onSelection(new RectF(area));
            return true;
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // Before resetToCenter the area is empty, so no frame is drawn.
        if (area.isEmpty()) return;
        canvas.drawRect(area, paint);
        // The paint is shared, so it is switched to fill for the handles and back to stroke,
        // keeping the next rectangle an outline.
        paint.setStyle(Paint.Style.FILL);
        canvas.drawCircle(area.left, area.centerY(), 10, paint);
        canvas.drawCircle(area.right, area.centerY(), 10, paint);
        paint.setStyle(Paint.Style.STROKE);
    }
}
