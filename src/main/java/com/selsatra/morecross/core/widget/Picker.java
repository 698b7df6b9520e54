/*
 * Draws a multi-column scroll picker and lets the user drag one column at a time to change its
 * selected entry. Each column is a string array in columnList, and its chosen position is the same
 * index in selectedList. onDraw sizes the text from the view height and draws each column as up to
 * five stacked rows around the selection. onTouchEvent updates moveY and selectedList for the
 * touched column while dragging, and redraws after each change. On release it reports the change
 * to the listener if any selection differs from the snapshot taken when the finger went down.
 */
package com.selsatra.morecross.core.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.view.MotionEvent;

import com.selsatra.morecross.core.entity.event.BindColumnChange;
import com.selsatra.morecross.core.view.ViewText;

import java.util.Objects;

/**
 * 支持按列进行选择组件
 */
public class Picker extends ViewText {


    /**
     * Selected row index for each column. It must be non-null whenever columnList is, and each
     * value must be a valid index into its column.
     */
    private Integer[] selectedList;
    /**
     * One string array per column, in display order.
     */
    private String[][] columnList;
    /**
     * Copy of selectedList taken on ACTION_DOWN, so ACTION_UP can tell whether the drag changed
     * anything.
     */
    private Integer[] valueBeforeChanged;
    private IValueChangedListener<BindColumnChange> iValueChangedListener;
    /**
     * Set from columnList.length in onDraw and read by onTouchEvent to find which column was hit;
     * it stays 1 until the first draw with data.
     */
    private int columnNum = 1;
    /**
     * Vertical drag offset of the touched column since the last step, in pixels; positive means
     * the finger moved down.
     */
    private float moveY;
    private float startY;
    /**
     * Index of the column being dragged; Integer.MAX_VALUE matches no column, so nothing is offset
     * before the first touch.
     */
    private int moveIndex = Integer.MAX_VALUE;
    private TextPaint textPaint;
    private Paint paintLine;


    public Picker(Context context) {
        super(context);

        // Only the color is set here; the text size is recomputed from the view height on every
        // draw.
        textPaint = new TextPaint();
        textPaint.setColor(Color.BLACK);

        paintLine = new Paint();
        paintLine.setAntiAlias(true);
        paintLine.setStrokeWidth(2);
        paintLine.setColor(Color.parseColor("#D3D3D3"));
    }

    public String[][] getColumnList() {
        return columnList;
    }

    /**
     * Stores the columns without redrawing; setActiveColumnList does the same and also
     * invalidates.
     */
    public void setColumnList(String[][] columnList) {
        this.columnList = columnList;
    }

    public void setActiveColumnList(String[][] columnList) {
        this.columnList = columnList;
        invalidate();
    }

    public Integer[] getSelectedList() {
        return selectedList;
    }

    public void setSelectedList(Integer[] selectedList) {
        this.selectedList = selectedList;
    }

    public void setActiveSelectedList(Integer[] selectedList) {
        this.selectedList = selectedList;
        invalidate();
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Integer division splits the height minus 4 px into 13 text-size units, e.g. height 134
        // gives (130)/13 = 10 px. All later row offsets are multiples of this size.
        textPaint.setTextSize((getHeight() - 4) / 13);

        // The two dividers sit at 5 and 8 text-size units. The middle (selected) row is drawn at 6
        // units, so it falls between them.
        canvas.drawLine(0, 5 * getTextSize(), getWidth(), 5 * getTextSize(), paintLine);
        canvas.drawLine(0, 8 * getTextSize(), getWidth(), 8 * getTextSize(), paintLine);

        if (columnList != null) {
            // 列数不超过选中项数量
            if (selectedList.length < columnList.length) {
                // Columns beyond selectedList's length are dropped, and the shortened array
                // replaces the field itself, so later draws and touches also see only these
                // columns.
                String[][] filterColumnList = new String[selectedList.length][];
                for (int i = 0; i < selectedList.length; i++) {
                    filterColumnList[i] = columnList[i];
                }
                columnList = filterColumnList.clone();
            }
            // 按列绘制
            columnNum = columnList.length;
            // Integer division, so width 320 with 3 columns gives 106 px per column and leaves 2
            // px unused at the right.
            int columnWidth = getWidth() / columnNum;
            for (int i = 0; i < columnNum; i++) {
                drawOneColumn(canvas, columnList[i], selectedList[i], columnWidth, i * columnWidth, i);
            }
        }

    }


    /**
     * 画一列
     */
    private void drawOneColumn(Canvas canvas, String[] columnList, int selectedIndex, int columnWidth, float originX,
                               int index) {
        canvas.save();
        // Only the dragged column is shifted by moveY. Its extra row two above the selection is
        // drawn at the top only while dragging downward.
        if (index == moveIndex) {
            canvas.translate(originX, moveY);
            // top2
            if (moveY > 0 && selectedIndex > 1) {
                // Fades in with the drag: alpha reaches 110 when moveY hits the 1.5-text-size step
                // threshold.
                textPaint.setAlpha((int) ((moveY / (1.5 * getTextSize())) * 110));
                getTextLayout(columnList[selectedIndex - 2], columnWidth).draw(canvas);
            }
            canvas.translate(0, 3 * getTextSize());
        } else {
            // Static columns start one row down (3 units), where the entry above the selection is
            // drawn.
            canvas.translate(originX, 3 * getTextSize());
        }
        // top1
        if (selectedIndex > 0) {
            if (index == moveIndex && moveY > 0) {
                // Brightens from 110 toward 255 as the drag pulls it toward the middle, e.g. size
                // 10, moveY 7.5 gives 7.5/15*145 = 72, plus 110 = 182.
                textPaint.setAlpha((int) (moveY / (1.5 * getTextSize()) * 145) + 110);
            } else {
                textPaint.setAlpha(110);
            }
            getTextLayout(columnList[selectedIndex - 1], columnWidth).draw(canvas);
        }
        // middle
        canvas.translate(0, 3 * getTextSize());
        textPaint.setAlpha((255));
        getTextLayout(columnList[selectedIndex], columnWidth).draw(canvas);
        // bottom1
        canvas.translate(0, 3 * getTextSize());
        // Bounds checks on both sides skip the neighbor rows for the first and last entries
        // instead of indexing out of range.
        if (selectedIndex < columnList.length - 1) {
            if (index == moveIndex && moveY < 0) {
                textPaint.setAlpha((int) (-moveY / (1.5 * getTextSize()) * 145) + 110);
            } else {
                textPaint.setAlpha(110);
            }
            getTextLayout(columnList[selectedIndex + 1], columnWidth).draw(canvas);
        }
        // bottom2
        if (index == moveIndex && moveY < 0 && selectedIndex < columnList.length - 2) {
            // The extra row below is drawn 3 units under bottom1, only while dragging upward, and
            // fades in like top2.
            canvas.translate(0, 3 * getTextSize());
            textPaint.setAlpha((int) ((-moveY / (1.5 * getTextSize())) * 110));
            getTextLayout(columnList[selectedIndex + 2], columnWidth).draw(canvas);
        }
        canvas.restore();
    }


    /**
     * 获取Layout
     */
    private Layout getTextLayout(String text, int originWidth) {
        String finalText = text;
        // The estimate assumes each character is one text-size wide. Text of 12 chars at size 10
        // in a 100 px column gives 120 > 100, so it becomes the first 100/10 - 1 = 9 chars plus
        // "...".
        if (text.length() * getTextSize() > originWidth) {
            finalText = text.substring(0, originWidth / (int) getTextSize() - 1) + "...";
        }
        return new StaticLayout(finalText, textPaint, originWidth,
                Layout.Alignment.ALIGN_CENTER, 1.0f, 0.0f, false);
    }


    /**
     * Returns the picker's own paint size, so every geometry calculation uses the value set in
     * onDraw.
     */
    @Override
    public float getTextSize() {
        return textPaint.getTextSize();
    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {

        int action = event.getAction();
        // With no data the picker does not claim the gesture.
        if (columnList == null) {
            return false;
        }
        if (action == MotionEvent.ACTION_DOWN) {
            // 按住
            startY = event.getY();
            // The column is picked by x divided by the same integer column width used for drawing.
            int columnWidth = getWidth() / columnNum;
            moveIndex = (int) event.getX() / columnWidth;
            // Returning true on ACTION_DOWN makes the view receive the following move and up
            // events.
            valueBeforeChanged = selectedList.clone();
            return true;
        } else if (action == MotionEvent.ACTION_MOVE) {
            // 滑动
            final float nowY = event.getY();
            moveY = nowY - startY;
            // At the first entry a downward drag, or at the last entry an upward drag, just moves
            // startY along with the finger. The offset never builds up and no redraw happens.
            if (selectedList[moveIndex] == 0 && moveY > 0) {
                startY = nowY;
            } else if (selectedList[moveIndex] >= columnList[moveIndex].length - 1 && moveY < 0) {
                startY = nowY;
            } else {
                // One step per 1.5 text sizes. With size 10, startY 100 and nowY 116, moveY = 16 >
                // 15, so the index drops by one, startY becomes 131 and moveY -15. The new
                // selection then appears offset from the other side and settles as the drag
                // continues.
                if (moveY > getTextSize() * 1.5) {
                    // 改变上一个选项，顺位上移
                    selectedList[moveIndex] -= 1;
                    startY = nowY + (float) (getTextSize() * 1.5);
                    moveY = (float) (-getTextSize() * 1.5);
                } else if (moveY < -getTextSize() * 1.5) {
                    // 改变下一个选项，顺位下移
                    selectedList[moveIndex] += 1;
                    startY = nowY + (float) (-getTextSize() * 1.5);
                    moveY = (float) (getTextSize() * 1.5);
                }
                invalidate();
            }
        } else if (action == MotionEvent.ACTION_UP) {
            // 松开
            boolean changed = false;
            // Compares every column, though the event below reports only the dragged one.
            for (int i = 0; i < valueBeforeChanged.length; i++) {
                if (Objects.equals(valueBeforeChanged[i], selectedList[i])) {
                    continue;
                } else {
                    changed = true;
                    break;
                }
            }
            if (changed && iValueChangedListener != null) {
                // The event carries the dragged column index and its new selected index.
                BindColumnChange bindColumnChange = new BindColumnChange(moveIndex, selectedList[moveIndex]);
                iValueChangedListener.ValueChanged(this, bindColumnChange);
            }
            // Clearing the offset snaps the column to its selected row; moveIndex is left as is.
            startY = 0;
            moveY = 0;
            invalidate();
        }
        // ACTION_MOVE, ACTION_UP and any other action fall through to the superclass result.
        return super.onTouchEvent(event);
    }


    public void setiValueChangedListener(IValueChangedListener<BindColumnChange> iValueChangedListener) {
        this.iValueChangedListener = iValueChangedListener;
    }


}
