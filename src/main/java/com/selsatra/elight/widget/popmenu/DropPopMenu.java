/*
 * Builds a fixed-width pop-up list once, in the constructor, and only changes its contents later.
 * setMenuList swaps the list that both the inner adapter and the click handler read. So a clicked
 * position always indexes the same list the rows were drawn from. show places the window below the
 * anchor view, and a row click closes the window before the listener runs.
 */
package com.selsatra.elight.widget.popmenu;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A small pop-up list shown under an anchor view. A click dismisses it and reports the item with
 * its position in the list given to setMenuList.
 */
public class DropPopMenu {

    /**
     * Gets the ListView's own click arguments plus the MenuItem at that position, so callers need
     * not keep their own copy of the list.
     */
    public interface OnItemClickListener {
        void onItemClick(AdapterView<?> parent, View view, int position, long id, MenuItem item);
    }

    private Context context;
    private PopupWindow popupWindow;
    private ListView listView;
    private MenuAdapter adapter;
    /**
     * Starts empty so show and getCount work before setMenuList. A later null is also handled:
     * getCount returns 0 and show returns early.
     */
    private List<MenuItem> menuList = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    /**
     * The context is stored before initView because dp2px and the new views need it.
     */
    public DropPopMenu(Context context) {
        this.context = context;
        initView();
    }

    private void initView() {
        listView = new ListView(context);
        GradientDrawable background = new GradientDrawable();
        background.setColor(Color.parseColor("#4c4c4c"));
        // At density 2.0, dp2px(4) gives 8 px of corner radius.
        background.setCornerRadius(dp2px(4));
        listView.setBackground(background);
        listView.setDividerHeight(0);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The window is dismissed before the listener runs, so the listener sees it
                // already closed.
                popupWindow.dismiss();
                if (onItemClickListener != null) {
                    // position indexes menuList directly, which holds because the adapter draws
                    // its rows from the same field.
                    onItemClickListener.onItemClick(parent, view, position, id, menuList.get(position));
                }
            }
        });

        // The 100 dp width must match the value show uses to centre the window. The last argument
        // makes the window focusable.
        popupWindow = new PopupWindow(listView, dp2px(100), ViewGroup.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setOutsideTouchable(true);
        // 透明背景，点击外部可关闭
        popupWindow.setBackgroundDrawable(new GradientDrawable());
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    /**
     * Keeps the caller's list itself, not a copy. notifyDataSetChanged redraws the rows from it.
     */
    public void setMenuList(List<MenuItem> menuList) {
        this.menuList = menuList;
        adapter.notifyDataSetChanged();
    }

    public void show(View anchor) {
        // With a null or empty list nothing is shown.
        if (menuList == null || menuList.isEmpty()) {
            return;
        }
        // 在锚点下方居中显示
        int xOff = (anchor.getWidth() - dp2px(100)) / 2;
        // The offset centres the window under the anchor. Example: a 300 px anchor at density 2.0
        // with a 200 px window gives (300 - 200) / 2 = 50. An anchor narrower than the window
        // gives a negative offset, which shifts the window left.
        popupWindow.showAsDropDown(anchor, xOff, 0, Gravity.START);
    }

    public void dismiss() {
        popupWindow.dismiss();
    }

    /**
     * Rounds to the nearest pixel. Example: 4 dp at density 1.5 gives 6.0 + 0.5, truncated to 6.
     */
    private int dp2px(float dp) {
        return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
    }

    private class MenuAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return menuList == null ? 0 : menuList.size();
        }

        @Override
        public Object getItem(int position) {
            return menuList.get(position);
        }

        @Override
        public long getItemId(int position) {
            // The row id comes from the MenuItem, so the listener's id argument equals
            // item.getItemId().
            return menuList.get(position).getItemId();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView textView;
            // A recycled TextView already has its colour, size, gravity and padding, so only a new
            // view is styled. The title is set on every call.
            if (convertView instanceof TextView) {
                textView = (TextView) convertView;
            } else {
                textView = new TextView(context);
                textView.setTextColor(Color.WHITE);
                textView.setTextSize(15);
                textView.setGravity(Gravity.CENTER);
                textView.setPadding(dp2px(10), dp2px(10), dp2px(10), dp2px(10));
            }
            textView.setText(menuList.get(position).getTitle());
            return textView;
        }
    }
}
