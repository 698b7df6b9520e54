/*
 * Adds to BaseView the two list updates the presenter delivers to the view.
 */
package com.selsatra.elight.todo;

import com.alibaba.fastjson.JSONArray;
import com.selsatra.elight.base.BaseView;

public interface TodoView extends BaseView {

    void updateListData(String ttiId);
    void setListData(JSONArray todoList);

}
