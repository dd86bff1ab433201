/*
 * Implements the gesture-password pad as a 3x3 grid in the view's top-left square. Each point the
 * finger enters joins an ordered list at most once. onDraw links the listed points and, while the
 * finger is down, draws a line from the last point to the finger. Lifting turns the list into
 * digits for the hosting activity, then touches are ignored until finishDraw clears the list.
 * Whether dots and lines are drawn is read from the current user's preference at every draw.
 */
package com.welbefen.kit.ui.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.MotionEvent;
import android.view.View;

import com.welbefen.kit.api.MXAPI;
import com.welbefen.kit.api.bean.MXCurrentUser;
import com.welbefen.kit.internal.common.preference.cipher.MXSharePreferenceEngine;
import com.welbefen.kit.internal.screenlock.GesturePasswordActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * The 3x3 gesture pad: the finger links points, and on lifting it the points' numbers (1 to 9, in
 * order) go to {@link GesturePasswordActivity#onGestureInput(String)}. The track is drawn unless
 * the user turned it off; {@link #finishDraw()} clears it.
 */
public class NinePointLineView extends View {

    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint selectedPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final List<Integer> selected = new ArrayList<Integer>();
    private float touchX;
    private float touchY;
    private boolean drawing;
    private boolean inputFinished;

    public NinePointLineView(Context context) {
        super(context);
        float density = getResources().getDisplayMetrics().density;
        pointPaint.setStyle(Paint.Style.STROKE);
        pointPaint.setStrokeWidth(density);
        pointPaint.setColor(Color.GRAY);
        selectedPaint.setStyle(Paint.Style.FILL);
        selectedPaint.setColor(0xff3d8cf0);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(3 * density);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setColor(0xff3d8cf0);
    }

    private float cellSize() {
        // The smaller side keeps the cells square: a 300 x 450 view gives 100 px cells, so point 5
        // (column 2, row 1) is centred at (250, 150) with radius 20.
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int index) {
        return cellSize() * (index % 3) + cellSize() / 2f;
    }

    private float centerY(int index) {
        return cellSize() * (index / 3) + cellSize() / 2f;
    }

    private float radius() {
        return cellSize() / 5f;
    }

    private boolean isTrackShown() {
        MXCurrentUser user = MXAPI.getInstance(getContext()).currentUser();
        // With no current user the track is shown; otherwise the logged-in user's preference
        // decides.
        return user == null || MXSharePreferenceEngine.isGestureTrackShow(getContext(), user.getLoginName());
    }

    public void finishDraw() {
        selected.clear();
        drawing = false;
        inputFinished = false;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Once a gesture is reported, the pad stays locked until finishDraw resets inputFinished.
        if (inputFinished) {
            return true;
        }
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                drawing = true;
                for (int i = 0; i < 9; i++) {
                    float dx = touchX - centerX(i);
                    float dy = touchY - centerY(i);
                    // Compares squared distances to avoid a square root; a point inside its circle
                    // is added only once, in the order it is reached.
                    if (!selected.contains(i) && dx * dx + dy * dy <= radius() * radius()) {
                        selected.add(i);
                    }
                }
                invalidate();
                return true;
            case MotionEvent.ACTION_UP:
                drawing = false;
                // A lift with no points selected reports nothing and leaves the pad open for
                // another try.
                if (!selected.isEmpty()) {
                    inputFinished = true;
                    StringBuilder pwd = new StringBuilder();
                    for (int index : selected) {
                        // Indices 0 to 8 become digits 1 to 9, so the points [0, 4, 8] give "159".
                        pwd.append(index + 1);
                    }
                    invalidate();
                    // Only a GesturePasswordActivity host receives the digits; any other host
                    // still leaves the pad locked until finishDraw.
                    if (getContext() instanceof GesturePasswordActivity) {
                        ((GesturePasswordActivity) getContext()).onGestureInput(pwd.toString());
                    }
                }
                return true;
            case MotionEvent.ACTION_CANCEL:
                // A cancel clears the gesture without reporting it.
                finishDraw();
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        boolean showTrack = isTrackShown();
        for (int i = 0; i < 9; i++) {
            canvas.drawCircle(centerX(i), centerY(i), radius(), pointPaint);
            if (showTrack && selected.contains(i)) {
                canvas.drawCircle(centerX(i), centerY(i), radius() / 3f, selectedPaint);
            }
        }
        // With the track hidden, only the bare point circles appear, so the chosen points are not
        // revealed.
        if (!showTrack || selected.isEmpty()) {
            return;
        }
        for (int i = 1; i < selected.size(); i++) {
            canvas.drawLine(centerX(selected.get(i - 1)), centerY(selected.get(i - 1)),
                    centerX(selected.get(i)), centerY(selected.get(i)), linePaint);
        }
        // The rubber-band line to the finger is drawn only while a touch is in progress.
        if (drawing) {
            int last = selected.get(selected.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, linePaint);
        }
    }
}
