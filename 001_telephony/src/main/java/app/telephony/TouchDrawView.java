/*
 * Draws a red square that follows the finger while it moves across the view. Each touch move
 * stores the point and invalidates the view. drawContent paints the square into an offscreen
 * bitmap and copies that bitmap onto a cleared canvas at the stored point.
 */
package app.telephony;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.Button;

public class TouchDrawView extends View2 {

    Paint paint = new Paint();
    PointF touchPoint = new PointF();
    Bitmap bitmap  = null;
    Canvas canvas  = null;
    Button button;

    public TouchDrawView(Context paramContext) {
        super(paramContext);

    }

    public TouchDrawView(Context paramContext, AttributeSet paramAttributeSet) {
        super(paramContext, paramAttributeSet);

    }

    public TouchDrawView(Context paramContext, AttributeSet paramAttributeSet, int paramInt) {
        super(paramContext, paramAttributeSet, paramInt);

    }


    public TouchDrawView(Context paramContext, AttributeSet paramAttributeSet, int paramInt1, int paramInt2) {
        super(paramContext, paramAttributeSet, paramInt1, paramInt2);

    }


    public void initView(Context paramContext) {
        super.init();
    }

    @Override
    public void drawContent(Canvas paramCanvas) {
        // The bitmap is made once, at the view's size on the first draw, and is not resized later;
        // the view needs a non-zero size by then, because createBitmap rejects a zero width or
        // height.
        if (bitmap == null) {
            bitmap = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(bitmap);

        }
        paint.setColor(Color.RED);
        canvas.drawRect(0, 0, 200, 200, paint);
        // Clearing first removes the square drawn at the previous point.
        paramCanvas.drawColor(0, PorterDuff.Mode.CLEAR);
        paramCanvas.drawBitmap(bitmap, touchPoint.x, touchPoint.y, new Paint());
    }

    /**
     * Left empty; this class paints only in drawContent.
     */
    @Override
    public void onDraw(Canvas paramCanvas) {

    }

    @Override
    public boolean onTouchEvent(MotionEvent paramMotionEvent) {
        // Only moves update the point. Returning true for every event, including ACTION_DOWN,
        // keeps the view receiving the rest of the gesture.
        switch (paramMotionEvent.getAction()) {
            case MotionEvent.ACTION_MOVE:
                touchPoint.x = paramMotionEvent.getX();
                touchPoint.y = paramMotionEvent.getY();
                invalidate();
                break;
        }
        return true;
    }
}
