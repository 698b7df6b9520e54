/*
 * Nine child views, each an oval, laid out on a 3x3 grid in a square. autoLinkage resets every
 * node to grey and then colours the listed ones. onMeasure picks a square side and makes each node
 * two thirds of a cell. onLayout centres each node in its cell.
 */
package com.selsatra.elight.widget.gesturelock;

import android.content.Context;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

/**
 * Small 3x3 preview of the pattern being drawn: the chosen nodes (numbered 1 to 9, row by row)
 * are filled with the given colour.
 */
public class LinkageGroup extends ViewGroup {
    /**
     * Colour of the nodes not in the pattern.
     */
    private static final int NORMAL_COLOR = 0xFFCCCCCC;

    /**
     * Index i holds node i+1.
     */
    private final View[] nodes = new View[9];

    public LinkageGroup(Context context) {
        this(context, null);
    }

    public LinkageGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        for (int i = 0; i < 9; i++) {
            nodes[i] = new View(context);
            addView(nodes[i]);
        }
        clearLinkage();
    }

    /**
     * Each call replaces the previous pattern. Values outside 1..9 are ignored, and a repeated
     * value just recolours the same node.
     */
    public void autoLinkage(int[] chosen, int color) {
        clearLinkage();
        for (int node : chosen) {
            if (node >= 1 && node <= 9) {
                nodes[node - 1].setBackground(createNode(color));
            }
        }
    }

    public void clearLinkage() {
        for (View node : nodes) {
            // Each node gets its own drawable.
            node.setBackground(createNode(NORMAL_COLOR));
        }
    }

    private GradientDrawable createNode(int color) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        return drawable;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // getDefaultSize uses the 36dp default only when the spec is UNSPECIFIED, otherwise the
        // spec size. E.g. an exact 90px gives size 90, cell 30 and nodes of 20px.
        int width = getDefaultSize((int) (36 * getResources().getDisplayMetrics().density), widthMeasureSpec);
        int height = getDefaultSize((int) (36 * getResources().getDisplayMetrics().density), heightMeasureSpec);
        int size = Math.min(width, height);
        int cell = size / 3;
        int nodeSize = cell * 2 / 3;
        for (View node : nodes) {
            node.measure(MeasureSpec.makeMeasureSpec(nodeSize, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(nodeSize, MeasureSpec.EXACTLY));
        }
        setMeasuredDimension(size, size);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // Works from the real bounds. E.g. node 5 (i=4) with cell 30 and size 20 sits in column 1,
        // row 1, at left 30+5 = 35 and top 35.
        int cell = Math.min(r - l, b - t) / 3;
        for (int i = 0; i < 9; i++) {
            int size = nodes[i].getMeasuredWidth();
            int left = cell * (i % 3) + (cell - size) / 2;
            int top = cell * (i / 3) + (cell - size) / 2;
            nodes[i].layout(left, top, left + size, top + size);
        }
    }
}
