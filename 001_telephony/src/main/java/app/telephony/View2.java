package app.telephony;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * View base of TouchDrawView: a subclass draws in drawContent(Canvas), which this view calls on
 * every draw pass after onDraw.
 */
public class View2 extends View {

    public View2(Context context) {
        super(context);
        init();
    }

    public View2(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public View2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    public View2(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        init();
    }

    /** Readies the view to draw and to take touches. */
    void init() {
        setWillNotDraw(false);
        setFocusable(true);
    }

    @Override
    public void draw(Canvas canvas) {
        super.draw(canvas);
        drawContent(canvas);
    }

    public void drawContent(Canvas canvas) {
    }
}
