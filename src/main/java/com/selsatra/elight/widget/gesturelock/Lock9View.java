/*
 * A View that computes the centres of nine nodes on a centred 3x3 grid in onSizeChanged.
 * onTouchEvent starts a new pattern on down, adds nodes through checkNode while the finger moves,
 * and hands the pattern to finishGesture on up or cancel. chosen keeps the node numbers in order.
 * onDraw joins them with lines, adds a trailing line to the finger while drawing, and paints the
 * nodes. After a gesture ends, clearTask wipes the pattern after a delay that depends on the error
 * result and on settingMode.
 */
package com.selsatra.elight.widget.gesturelock;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.annotation.NonNull;

import com.selsatra.elight.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Nine-dot gesture pad. The nodes are numbered 1 to 9, row by row. While the finger moves, every
 * node it reaches (and a skipped node between two chosen ones) is added and reported through
 * onNodeConnected; when the finger is lifted the whole pattern goes to onGestureFinished, which
 * returns true when the pattern is to be shown as wrong.
 */
public class Lock9View extends View {

    public interface GestureCallback {
        void onNodeConnected(@NonNull int[] chosen);

        /**
         * @return true to show the pattern as an error
         */
        boolean onGestureFinished(@NonNull int[] chosen);
    }

    /** Colour of the chosen nodes and the line between them. */
    public int lineColor;
    /**
     * Used for lines and chosen nodes after onGestureFinished returns true.
     */
    private int errorColor = Color.RED;
    private int nodeColor = 0xFFCCCCCC;

    private GestureCallback gestureCallback;
    /** true (default): a new pattern is being set; false: a saved pattern is checked. */
    private boolean settingMode = true;

    /**
     * Node centres in pixels, with index i for node i+1. They are set in onSizeChanged and stay 0
     * until the first layout.
     */
    private final float[] nodeX = new float[9];
    private final float[] nodeY = new float[9];
    private float nodeRadius;
    /**
     * A touch within this distance of a centre selects the node.
     */
    private float hitRadius;

    /**
     * Node numbers in the order they were connected; checkNode never adds one twice.
     */
    private final List<Integer> chosen = new ArrayList<>();
    private float fingerX;
    private float fingerY;
    /**
     * True from ACTION_DOWN until up or cancel; gates move handling and the trailing line.
     */
    private boolean drawing = false;
    private boolean showError = false;

    private final Paint nodePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    /**
     * Posted on the view itself, so removeCallbacks on the next ACTION_DOWN cancels a pending
     * clear.
     */
    private final Runnable clearTask = new Runnable() {
        @Override
        public void run() {
            clearPattern();
        }
    };

    public Lock9View(Context context) {
        this(context, null);
    }

    public Lock9View(Context context, AttributeSet attrs) {
        super(context, attrs);
        // 获取当前主题的背景色
        int[] themeAttrs = new int[]{R.attr.color_loginbtn_bg};
        TypedArray typedArray = context.obtainStyledAttributes(themeAttrs);
        // Theme colour, with a fixed fallback when the attribute is missing.
        lineColor = typedArray.getColor(0, 0xFF1E88E5);
        typedArray.recycle();

        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeCap(Paint.Cap.ROUND);
        linePaint.setStrokeWidth(dp2px(3));
    }

    public void setGestureCallback(GestureCallback gestureCallback) {
        this.gestureCallback = gestureCallback;
    }

    public void setSettingMode(boolean settingMode) {
        this.settingMode = settingMode;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // 正方形
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());
        if (size == 0) {
            size = Math.max(getMeasuredWidth(), getMeasuredHeight());
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // E.g. 300x300 gives cell 100, centres at 50, 150 and 250, node radius 15 and hit radius
        // 35.
        float cell = Math.min(w, h) / 3f;
        float left = (w - cell * 3) / 2f;
        float top = (h - cell * 3) / 2f;
        for (int i = 0; i < 9; i++) {
            nodeX[i] = left + cell * (i % 3) + cell / 2f;
            nodeY[i] = top + cell * (i / 3) + cell / 2f;
        }
        nodeRadius = cell * 0.15f;
        hitRadius = cell * 0.35f;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled()) {
            // A disabled pad does not consume touches, so they fall through to the views below.
            return false;
        }
        fingerX = event.getX();
        fingerY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clearTask);
                chosen.clear();
                showError = false;
                drawing = true;
                if (getParent() != null) {
                    // Keeps a scrolling parent from taking over the gesture.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // The down point itself can already select a node.
                checkNode(fingerX, fingerY);
                break;
            case MotionEvent.ACTION_MOVE:
                if (drawing) {
                    checkNode(fingerX, fingerY);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (drawing) {
                    drawing = false;
                    // Cancel is treated like up, so the partial pattern is still reported.
                    finishGesture();
                }
                break;
        }
        // Redraws on every event so the trailing line follows the finger.
        invalidate();
        return true;
    }

    /**
     * Adds at most one touched node per call, returning after the first hit, plus the skipped
     * middle node if there is one.
     */
    private void checkNode(float x, float y) {
        for (int i = 0; i < 9; i++) {
            int node = i + 1;
            if (chosen.contains(node)) {
                continue;
            }
            float dx = x - nodeX[i];
            float dy = y - nodeY[i];
            if (dx * dx + dy * dy <= hitRadius * hitRadius) {
                if (!chosen.isEmpty()) {
                    // 跨过中间未选的点时，把中间点也连上
                    int last = chosen.get(chosen.size() - 1) - 1;
                    // The two nodes have a grid node midway only when both the row sums and the
                    // column sums are even. E.g. node 1 to node 9 gives row 2 and col 2, so the
                    // middle is 1*3+1+1 = 5; node 1 to node 3 gives the middle 2; node 1 to node 2
                    // has an odd col sum and no middle.
                    int row = (last / 3 + i / 3);
                    int col = (last % 3 + i % 3);
                    if (row % 2 == 0 && col % 2 == 0) {
                        int middle = (row / 2) * 3 + col / 2 + 1;
                        if (!chosen.contains(middle)) {
                            addNode(middle);
                        }
                    }
                }
                addNode(node);
                return;
            }
        }
    }

    /**
     * Each addition reports the whole pattern so far, so a skipped middle node is reported on its
     * own before the touched node.
     */
    private void addNode(int node) {
        chosen.add(node);
        if (gestureCallback != null) {
            gestureCallback.onNodeConnected(toArray());
        }
    }

    private void finishGesture() {
        // A gesture that touched no node produces no callback.
        if (chosen.isEmpty()) {
            return;
        }
        boolean error = false;
        if (gestureCallback != null) {
            error = gestureCallback.onGestureFinished(toArray());
        }
        // A wrong pattern stays red for 1000 ms; a correct one is cleared after 300 ms in setting
        // mode and at once when checking.
        if (error) {
            // 错误的图案标红后再清除
            showError = true;
            postDelayed(clearTask, 1000);
        } else if (settingMode) {
            postDelayed(clearTask, 300);
        } else {
            clearPattern();
        }
    }

    private void clearPattern() {
        chosen.clear();
        showError = false;
        invalidate();
    }

    /**
     * Returns a copy, so callers cannot change the list in chosen.
     */
    private int[] toArray() {
        int[] result = new int[chosen.size()];
        for (int i = 0; i < chosen.size(); i++) {
            result[i] = chosen.get(i);
        }
        return result;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        int color = showError ? errorColor : lineColor;

        // 连线
        linePaint.setColor(color);
        // Node numbers are 1-based, so 1 is subtracted to index the centre arrays.
        for (int i = 1; i < chosen.size(); i++) {
            int a = chosen.get(i - 1) - 1;
            int b = chosen.get(i) - 1;
            canvas.drawLine(nodeX[a], nodeY[a], nodeX[b], nodeY[b], linePaint);
        }
        if (drawing && !chosen.isEmpty()) {
            int last = chosen.get(chosen.size() - 1) - 1;
            canvas.drawLine(nodeX[last], nodeY[last], fingerX, fingerY, linePaint);
        }

        // 节点
        for (int i = 0; i < 9; i++) {
            boolean isChosen = chosen.contains(i + 1);
            nodePaint.setStyle(Paint.Style.FILL);
            nodePaint.setColor(isChosen ? color : nodeColor);
            canvas.drawCircle(nodeX[i], nodeY[i], nodeRadius, nodePaint);
            if (isChosen) {
                nodePaint.setStyle(Paint.Style.STROKE);
                nodePaint.setStrokeWidth(dp2px(1));
                // A ring at twice the node radius marks each chosen node.
                canvas.drawCircle(nodeX[i], nodeY[i], nodeRadius * 2, nodePaint);
            }
        }
    }

    private int dp2px(float dp) {
        // Converts dp to pixels, rounded to the nearest pixel.
        return (int) (dp * getResources().getDisplayMetrics().density + 0.5f);
    }
}
