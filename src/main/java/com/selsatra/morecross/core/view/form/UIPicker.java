/*
 * Shows a bottom-anchored dialog holding a multi-column Picker and turns the chosen wheel
 * positions into a value for the page's change handler and for form submission. Attribute changes
 * arrive through onAttributeChanged, whose setters mark isChanged when anything that shapes the
 * columns differs. On each touchend, initData rebuilds the columns for the current mode only when
 * isChanged is set, and otherwise just reapplies the selection taken from the value attribute. The
 * confirm button converts the selected indices into a mode-specific value, stores it in
 * selectedValue and fires bindchange. getValue derives that value lazily from the value attribute
 * until a confirm happens, and reset restores the first value ever set.
 */
package com.selsatra.morecross.core.view.form;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.view.Display;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.entity.event.BindColumnChange;
import com.selsatra.morecross.core.entity.event.DetailValue;
import com.selsatra.morecross.core.entity.event.EventArgs;
import com.selsatra.morecross.core.entity.ui.FormValue;
import com.selsatra.morecross.core.json.JSONArray;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.utils.DialogUtil;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.view.IUIFormFunction;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.ViewBase;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.widget.IValueChangedListener;
import com.selsatra.morecross.core.widget.Picker;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import org.apache.commons.lang3.StringUtils;

public class UIPicker extends UIBase implements IUIFormFunction {
    /**
     * Every name here is pushed through onAttributeChanged by attributesCreate, so adding a
     * supported attribute means listing it here as well as adding a switch case.
     */
    private final static String[] attributes = {"mode", "range", "range-key", "value", "bindcolumnchange", "start", "end", "fields", "custom-item", "bindchange"};
    /**
     * One of selector, multiSelector, time, date or region; any other mode builds no columns and
     * yields no confirmed value.
     */
    private String mode = "selector";
    /**
     * Name of the field read from each range entry when entries are JSON objects; empty means
     * entries are used as plain strings.
     */
    private String rangeKey = "";
    private String value = "";
    private String start = "";
    private String end = "";
    private String customItem = "";
    private String fields = "";

    private String bindchanged;
    private String bindcolumnchange;

    private Dialog mDialog;
    /**
     * Created once in create and reused across every opening of the dialog; each initData call
     * replaces its columns and its change listener.
     */
    private Picker picker;
    /**
     * Column labels for selector and multiSelector; time and date reassign it to fixed label
     * tables, and region builds its columns in separate arrays.
     */
    private String[][] range;

    private boolean antiLoopFlag = false;

    private Object selectedValue;// 选择的默认值，不继承显示到界面的值
    /**
     * Last range text seen, kept only so setRange can tell whether the range actually changed.
     */
    private String jsonArrayString = "";

    private boolean isChanged = true;//range等属性是否有变化。其他属性，杠杆picker刷新即可
    private String oldValue = null;//用来reset时重置
    /**
     * Parsed range entries, replaced in region mode by the data loaded from the raw resource;
     * getValue uses its size as the multiSelector column count.
     */
    private JSONArray jsonArray = new JSONArray();

    public UIPicker(DOMElement component) {
        super(component);
    }


    @Override
    protected void create() {
        if (this.view == null) {
            this.view = new ViewBase(this.context);
            picker = new  Picker(this.context);

            Display display = ((WindowManager) app.getCurrentActivity().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            int pickerheight = display.getHeight();
            // The wheels take one third of the display height, measured once when the view is
            // built.
            picker.setHeight(pickerheight / 3);

            mDialog = DialogUtil.createDialog(app.getCurrentActivity(), R.style.loading_dialog_style);

            LayoutInflater inflater = LayoutInflater.from(app.getCurrentActivity());
            View dialogView = inflater.inflate(R.layout.picker_view, null);
            LinearLayout pickerLayout = (LinearLayout) dialogView.findViewById(R.id.pickerView);
            LinearLayout buttonLayout = (LinearLayout) dialogView.findViewById(R.id.pickerButton);
            TextView cancle = (TextView) buttonLayout.findViewById(R.id.pickerCancel);
            cancle.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The handler name is read at click time, so a bindcancel changed after
                    // creation still takes effect.
                    String bindcancel = getAttributeString("bindcancel");
                    EventArgs event = new EventArgs();
                    if (!StringUtils.isEmpty(bindcancel)) {
                        component.exectueFunction(bindcancel, event);
                    }
                    mDialog.hide();
                }
            });
            TextView confirm = (TextView) buttonLayout.findViewById(R.id.pickerOk);
            confirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    antiLoopFlag = true;
                    String bindchange = bindchanged;
                    EventArgs event = new EventArgs();
                    DetailValue detailValue = new DetailValue();
                    //获取选择的值，转化为value
                    Integer[] selected = picker.getSelectedList();
                    String[][] arrays = picker.getColumnList();
                    //设置方式
                    if ("selector".equals(mode)) {
                        // Selector mode reports the index of the chosen row, not its label, so a
                        // range of three labels with the second chosen gives 1.
                        selectedValue = selected[0];
                        detailValue.setValue(selectedValue);
                    } else if ("multiSelector".equals(mode)) {
                        // The list holds one selected index per column, the same shape getValue
                        // produces and selectvalue later turns back into wheel positions.
                        selectedValue = new ArrayList<>(Arrays.asList(selected));
                        detailValue.setValue(selectedValue);
                    } else if ("time".equals(mode)) {
                        // Time labels are zero-padded hour and minute strings, so indices {9, 5}
                        // give "09:05".
                        selectedValue = arrays[0][selected[0]] + ":" + arrays[1][selected[1]];
                        detailValue.setValue(selectedValue);
                    } else if ("date".equals(mode)) {
                        // This reads the fields attribute afresh with a default of day; for any
                        // value other than year, month or day, selectedValue keeps its previous
                        // content and the detail gets no value here.
                        String fields = getAttributeString("fields", "day");
                        //设置date
                        if ("year".equals(fields)) {
                            // The year, month and day labels end in a suffix character, so
                            // splitting on it keeps only the digits; indices {0, 0, 0} give
                            // 1900-01-01.
                            selectedValue = arrays[0][selected[0]].split("年")[0];
                            detailValue.setValue(selectedValue);
                        } else if ("month".equals(fields)) {
                            selectedValue = arrays[0][selected[0]].split("年")[0] + "-" + arrays[1][selected[1]].split("月")[0];
                            detailValue.setValue(selectedValue);
                        } else if ("day".equals(fields)) {
                            selectedValue = arrays[0][selected[0]].split("年")[0] + "-" + arrays[1][selected[1]].split("月")[0] + "-" + arrays[2][selected[2]].split("日")[0];
                            detailValue.setValue(selectedValue);
                        }
                    } else if ("region".equals(mode)) {
                        // Region reports the three displayed labels, which may include the
                        // custom-item text when that entry is chosen.
                        String[] region = {arrays[0][selected[0]], arrays[1][selected[1]], arrays[2][selected[2]]};
                        selectedValue = region;
                        detailValue.setValue(selectedValue);
                    }
                    // The detail is attached even when no handler is bound, and the dialog is
                    // hidden rather than dismissed so it can be shown again on the next touch.
                    event.setDetail(detailValue);
                    if (!StringUtils.isEmpty(bindchange)) {
                        component.exectueFunction(bindchange, event);
                    }
                    mDialog.hide();
                }
            });
            pickerLayout.addView(picker);// LinearLayout里添加设置好的Picker控件
            // A cancel through the dialog itself, such as touching outside it, fires the same
            // bindcancel handler as the cancel button.
            mDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    String bindcancel = getAttributeString("bindcancel");
                    EventArgs event = new EventArgs();
                    if (!StringUtils.isEmpty(bindcancel)) {
                        component.exectueFunction(bindcancel, event);
                    }
                    mDialog.hide();
                }
            });
            // Cancelable lets the system cancel the dialog, which routes through the cancel
            // listener above.
            mDialog.setCancelable(true);
            mDialog.setContentView(dialogView);// 将布局添加到Dialog
            mDialog.getWindow().setWindowAnimations(R.style.PopupAnimation);

        }
    }


    @Override
    public void onTouchEvent(String type, UIBase component) {
        // A disabled picker ignores touches entirely, so the dialog never opens.
        if (disabled) {
            return;
        }
        if (type.equals("touchend")) {
            // Columns and selection are prepared before the dialog appears so the wheels open on
            // the current value.
            initData();
            mDialog.show();
            Window win = mDialog.getWindow();
            LayoutParams params = win.getAttributes();
            // The window attributes are applied after show on every opening, pinning the dialog to
            // the bottom edge at full width with its padding removed.
            params.gravity = Gravity.BOTTOM;
            params.width = LayoutParams.MATCH_PARENT;
            params.height = LayoutParams.WRAP_CONTENT;
            win.getDecorView().setPadding(0, 0, 0, 0);
            win.setAttributes(params);
            // The key listener is installed again on each opening; only the release of the back
            // key is handled, so the press and release of one back gesture fire bindcancel once.
            mDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
                /**
                 * 默认返回为fale直接自动dimiss
                 * 此方法同时监听keyDown和keyUp所以在弹起时做返回操作
                 */
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_UP) {
                        String bindcancel = getAttributeString("bindcancel");
                        EventArgs cancelEvent = new EventArgs();
                        if (!StringUtils.isEmpty(bindcancel)) {
                            UIPicker.this.component.exectueFunction(bindcancel, cancelEvent);
                        }
                        mDialog.hide();
                        // Returning true consumes the back key so the dialog is hidden here
                        // instead of being dismissed by the default handling.
                        return true;
                    }
                    return false;
                }
            });
        }
    }

    @Override
    protected void onStyleChanged(ViewStyle newstyle) {
    }

    @Override
    public void setText(String s) {
    }

    @Override
    protected void attributesCreate() {
        // Each listed attribute is replayed with a null old value so every setter runs once with
        // its initial value before the first opening.
        super.attributesCreate();
        for (String attribute : attributes) {
            onAttributeChanged(attribute, null);
        }
    }

    @Override
    public void onAttributeChanged(String name, String oldValue) {
        super.onAttributeChanged(name, oldValue);
        switch (name) {
            case "mode":
                // Missing attributes fall back to defaults here: selector for mode, an empty JSON
                // array for range and day for fields.
                setMode(getAttributeString(name, "selector"));
                break;
            case "range":
                setRange(getAttributeString(name, "[]"));
                break;
            case "range-key":
                setRangeKey(getAttributeString(name));
                break;
            case "value":
                setValue(getAttributeString(name));
                break;
            case "bindcolumnchange":
                setBindcolumnchange(getAttributeString(name));
                break;
            case "start":
                setStart(getAttributeString(name));
                break;
            case "end":
                setEnd(getAttributeString(name));
                break;
            case "fields":
                setFields(getAttributeString(name, "day"));
                break;
            case "custom-item":
                setCustomItem(getAttributeString(name));
                break;
            case "bindchange":
                setBindchanged(getAttributeString(name));
                break;
            default:
                break;
        }
    }

    public void setMode(String mode) {
        // The flag is OR-ed so one real change keeps it set until initData clears it, however many
        // later setters see equal values.
        isChanged = isChanged || !mode.equals(this.mode);
        this.mode = mode;
    }

    public void setRange(String range) {
        isChanged = isChanged || !range.equals(this.jsonArrayString);
        this.jsonArrayString = range;
        // The range text is parsed at once, so the JSON is read when the attribute changes rather
        // than when the picker opens.
        jsonArray = new JSONArray(this.jsonArrayString);
    }

    public void setRangeKey(String rangeKey) {
        isChanged = isChanged || !rangeKey.equals(this.rangeKey);
        this.rangeKey = rangeKey;
    }

    public void setValue(String value) {
        // A different value discards any confirmed or derived selection, so the next getValue
        // re-derives it from the new text.
        if (!this.value.equals(value)) {
            selectedValue = null;
        }
        this.value = value;
        // Only the first value ever set is kept as the reset target; later calls never overwrite
        // it.
        if (null == oldValue) {
            oldValue = value;
        }
    }

    public void setBindcolumnchange(String bindcolumnchange) {
        // Handler names need no column rebuild, so these setters leave isChanged untouched.
        this.bindcolumnchange = bindcolumnchange;
    }

    public void setStart(String start) {
        isChanged = isChanged || !start.equals(this.start);
        this.start = start;
    }

    public void setEnd(String end) {
        isChanged = isChanged || !end.equals(this.end);
        this.end = end;
    }

    public void setFields(String fields) {
        isChanged = isChanged || !fields.equals(this.fields);
        this.fields = fields;
    }

    public void setCustomItem(String customItem) {
        isChanged = isChanged || !customItem.equals(this.customItem);
        this.customItem = customItem;
    }

    public void setBindchanged(String bindchanged) {
        this.bindchanged = bindchanged;
    }

    private void initData() {
        // With nothing that shapes the columns changed, the existing columns and listener are kept
        // and only the selection is refreshed.
        if (!isChanged) {
            selectvalue();
            return;
        }
        isChanged = false;
        //设置方式
        if ("selector".equals(mode)) {
            // With an empty range the previous columns are passed to the picker again, which may
            // be null before any range was set.
            if (jsonArray.size() > 0) {
                range = new String[1][jsonArray.size()];
                for (int j = 0; j < jsonArray.size(); j++) {
                    String ob = jsonArray.getString(j);
                    // With a range-key, each entry is parsed as a JSON object and that field is
                    // shown; an entry that fails to parse is shown as its raw text, so "A" stays
                    // "A".
                    if (StringUtils.isEmpty(rangeKey)) {
                        range[0][j] = ob;
                    } else {
                        try {
                            range[0][j] = new JSONObject(ob).getString(rangeKey);
                        } catch (Exception e) {
                            range[0][j] = ob;
                        }
                    }
                }
            }
            picker.setColumnList(range);

        } else if ("multiSelector".equals(mode)) {
            if (jsonArray.size() > 0) {
                // Each range entry is itself an array and becomes one column, so columns may
                // differ in length.
                range = new String[jsonArray.size()][];
                for (int j = 0; j < jsonArray.size(); j++) {
                    JSONArray column = jsonArray.getJSONArray(j);
                    range[j] = new String[column.size()];
                    for (int k = 0; k < column.size(); k++) {
                        String ob = column.getString(k);
                        if (StringUtils.isEmpty(rangeKey)) {
                            range[j][k] = ob;
                        } else {
                            try {
                                range[j][k] = new JSONObject(ob).getString(rangeKey);
                            } catch (Exception e) {
                                range[j][k] = ob;
                            }
                        }
                    }
                }
            }
            picker.setColumnList(range);
            // Wheel movements are forwarded to bindcolumnchange with the column and new index as
            // detail; the columns themselves are not changed here.
            picker.setiValueChangedListener(new IValueChangedListener<BindColumnChange>() {
                @Override
                public void ValueChanged(View sender, BindColumnChange bindColumnChange) {
                    if (!StringUtils.isEmpty(bindcolumnchange)) {
                        EventArgs eventArgs = new EventArgs();
                        eventArgs.setDetail(bindColumnChange);
                        component.exectueFunction(bindcolumnchange, eventArgs);
                    }
                }
            });
        } else if ("time".equals(mode)) {
            //time
            range = new String[2][];
            range[0] = new String[24];
            for (int i = 0; i < 24; i++) {
                // Hour and minute labels are zero-padded, and each label's index equals its
                // number, so selected indices are the hour and minute themselves.
                range[0][i] = (i < 10 ? "0" : "") + i;
            }
            range[1] = new String[60];
            for (int i = 0; i < 60; i++) {
                range[1][i] = (i < 10 ? "0" : "") + i;
            }
            picker.setColumnList(range);
            // A missing start or end, or one without a colon, falls back to the full day 00:00 to
            // 23:59.
            String starttime = StringUtils.isEmpty(start) ? "00:00" : start;
            if (!starttime.contains(":")) {
                starttime = "00:00";
            }
            String endtime = StringUtils.isEmpty(end) ? "23:59" : end;
            if (!endtime.contains(":")) {
                endtime = "23:59";
            }
            // Start and end are turned into hour and minute indices once, and the listener below
            // keeps these arrays.
            final Integer[] newstart = {Integer.parseInt(starttime.split(":")[0]), Integer.parseInt(starttime.split(":")[1])};
            final Integer[] newend = {Integer.parseInt(endtime.split(":")[0]), Integer.parseInt(endtime.split(":")[1])};
            picker.setiValueChangedListener(new IValueChangedListener<BindColumnChange>() {
                @Override
                public void ValueChanged(View sender, BindColumnChange bindColumnChange) {
                    int current = bindColumnChange.getColumn();
                    int newvalue = bindColumnChange.getValue();
                    Integer[] selected = picker.getSelectedList();
                    // The moved wheel's new index is applied to the copy of the selection before
                    // the bounds check, so the check sees the selection the user is heading for.
                    selected[current] = newvalue;
                    int start_h = newstart[0];
                    int start_m = newstart[1];
                    int end_h = newend[0];
                    int end_m = newend[1];
                    int selected_h = selected[0];
                    int selected_m = selected[1];

                    // The comparison is hour first, then minute; with a start of 08:30, moving to
                    // hour 7 snaps the selection to {8, 30}.
                    if (selected_h < start_h) {
                        // A clone is passed on so the picker never holds, and cannot change, the
                        // stored bound array itself.
                        selected = newstart.clone();
                    } else if (selected_h == start_h) {
                        if (selected_m < start_m) {
                            selected = newstart.clone();
                        }
                    }
                    if (selected_h > end_h) {
                        selected = newend.clone();
                    } else if (selected_h == end_h) {
                        if (selected_m > end_m) {
                            selected = newend.clone();
                        }
                    }
                    picker.setActiveSelectedList(selected);
                }
            });
        } else if ("date".equals(mode)) {
            //date
            range = new String[3][];
            // There are 201 year labels, 1900 to 2100 inclusive, so a year's index is the year
            // minus 1900; month and day indices are the number minus one.
            range[0] = new String[200 + 1];
            for (int i = 1900; i <= 2100; i++) {
                range[0][i - 1900] = i + "年";
            }
            range[1] = new String[12];
            for (int i = 1; i < 13; i++) {
                range[1][i - 1] = (i < 10 ? "0" : "") + i + "月";
            }
            // The day column always lists 31 days; the change listener below corrects impossible
            // days instead of resizing the column.
            range[2] = new String[31];
            for (int i = 1; i < 32; i++) {
                range[2][i - 1] = (i < 10 ? "0" : "") + i + "日";
            }
            picker.setColumnList(range);
            // The selection is applied before the columns are trimmed so the trimmed selection
            // below can be read from the full three-wheel selection.
            selectvalue();
            // The year and month fields cut the column list to one or two wheels and trim the
            // selection to match.
            if ("year".equals(this.fields)) {
                String[][] selectedColumnList = picker.getColumnList();
                Integer[] selectedArray = picker.getSelectedList();
                String[][] selectedcolumnList = new String[][]{selectedColumnList[0]};
                picker.setColumnList(selectedcolumnList);
                Integer[] selectedArray2 = new Integer[]{selectedArray[0]};
                picker.setSelectedList(selectedArray2);
            } else if ("month".equals(this.fields)) {
                String[][] selectedColumnList = picker.getColumnList();
                Integer[] selectedArray = picker.getSelectedList();
                String[][] selectedcolumnList = new String[][]{selectedColumnList[0], selectedColumnList[1]};
                picker.setColumnList(selectedcolumnList);
                Integer[] selectedArray2 = new Integer[]{selectedArray[0], selectedArray[1]};
                picker.setSelectedList(selectedArray2);
            }
            String startstring = StringUtils.isEmpty(start) ? "1900-01-01" : start;
            String endstring = StringUtils.isEmpty(end) ? "2100-12-31" : end;
            // Start and end must have three hyphen-separated numbers and become column indices;
            // the defaults give {0, 0, 0} and {200, 11, 30}.
            final Integer[] newstart = {Integer.parseInt(startstring.split("-")[0]) - 1900, Integer.parseInt(startstring.split("-")[1]) - 1, Integer.parseInt(startstring.split("-")[2]) - 1};
            final Integer[] newend = {Integer.parseInt(endstring.split("-")[0]) - 1900, Integer.parseInt(endstring.split("-")[1]) - 1, Integer.parseInt(endstring.split("-")[2]) - 1};
            picker.setiValueChangedListener(new IValueChangedListener<BindColumnChange>() {
                @Override
                public void ValueChanged(View sender, BindColumnChange bindColumnChange) {
                    int current = bindColumnChange.getColumn();
                    int newvalue = bindColumnChange.getValue();
                    Integer[] selected = picker.getSelectedList();
                    selected[current] = newvalue;
                    // For the year field the month and day stay 0, and for month the day stays 0,
                    // so the day checks and the date bounds ignore wheels that are not shown.
                    int selected_d = 0;
                    int selected_y = selected[0];
                    int selected_m = 0;
                    if ("month".equals(fields)) {
                        selected_m = selected[1];
                    } else if ("day".equals(fields)) {
                        selected_m = selected[1];
                        selected_d = selected[2];
                    }
                    //这些月份最大只有四月的天数（月、日均为从0开始的下标）
                    Integer[] list = {3, 5, 8, 10};
                    // Indices 3, 5, 8 and 10 are the 30-day months, so a day index above 29, the
                    // 31st, moves the day wheel back to its first entry.
                    for (int i = 0; i < list.length; i++) {
                        if (selected_m == list[i] && selected_d > 29) {
                            selected[2] = 0;
                        }
                    }

                    int year = selected_y + 1900;
                    // Gregorian leap-year rule on the real year: 1900 is index 0, divisible by 100
                    // but not by 400, so not leap, and there a day index above 27 is reset.
                    boolean leap = (year % 4 == 0 && year % 100 != 0) || year % 400 == 0;
                    if (leap && selected_m == 1 && selected_d > 28) {
                        selected[2] = 0;
                    } else if (!leap && selected_m == 1 && selected_d > 27) {
                        selected[2] = 0;
                    }

                    int start_y = newstart[0];
                    int start_m = newstart[1];
                    int start_d = newstart[2];
                    int end_y = newend[0];
                    int end_m = newend[1];
                    int end_d = newend[2];
                    // Bounds compare year, then month, then day, snapping the selection to a clone
                    // of start or end when it lies outside them.
                    if (selected_y < start_y) {
                        selected = newstart.clone();
                    } else if (selected_y == start_y) {
                        if (selected_m < start_m) {
                            selected = newstart.clone();
                        } else if (selected_m == start_m) {
                            if (selected_d < start_d) {
                                selected = newstart.clone();
                            }
                        }
                    }
                    if (selected_y > end_y) {
                        selected = newend.clone();
                    } else if (selected_y == end_y) {
                        if (selected_m > end_m) {
                            selected = newend.clone();
                        } else if (selected_m == end_m) {
                            if (selected_d > end_d) {
                                selected = newend.clone();
                            }
                        }
                    }
                    picker.setActiveSelectedList(selected);
                }
            });
        } else if ("region".equals(mode)) {
            try {
                Resources resources = app.getCurrentActivity().getResources();
                // The raw resource is read line by line as UTF-8 and the lines are joined without
                // separators before being parsed as JSON.
                InputStream inputStream = resources.openRawResource(R.raw.city);
                try {
                    InputStreamReader inputReader = new InputStreamReader(inputStream, "UTF-8");
                    BufferedReader bufReader = new BufferedReader(inputReader);
                    String line = "";
                    StringBuilder result = new StringBuilder();
                    while ((line = bufReader.readLine()) != null) {
                        result.append(line);
                    }
                    MLog.error(result.toString());
                    // The loaded data replaces the parsed range; on an IOException the range stays
                    // as it was.
                    jsonArray = new JSONArray(result.toString());
                } finally {
                    // The finally closes the resource stream on both the normal path and a read
                    // failure.
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            // The value is a JSON array of three names; an empty value means the first entry of
            // each column.
            String tempvalue = StringUtils.isEmpty(value) ? "[]" : value;
            Integer[] selected = new Integer[]{0, 0, 0};
            if (tempvalue.equals("[]")) {
                if (jsonArray.size() > 0) {
                    selected = new Integer[]{0, 0, 0};
                    picker.setSelectedList(selected);
                }
            } else {
                JSONArray selectedArray = new JSONArray(tempvalue);
                // Each name is looked up by its name field at its level, province, then city, then
                // area; a name with no match leaves that index at 0.
                for (int i = 0; i < jsonArray.size(); i++) {
                    String provincename = selectedArray.getString(0);
                    if (provincename.equals(jsonArray.getJSONObject(i).getString("name"))) {
                        selected[0] = i;
                        if (!StringUtils.isEmpty(customItem)) {
                            // A custom-item occupies position 0 of each column, so matched indices
                            // shift up by one.
                            selected[0] += 1;
                        }
                        JSONArray cityArray = jsonArray.getJSONObject(i).getJSONArray("cityList");
                        for (int j = 0; j < cityArray.size(); j++) {
                            String cityname = selectedArray.getString(1);
                            if (cityname.equals(cityArray.getJSONObject(j).getString("name"))) {
                                selected[1] = j;
                                if (!StringUtils.isEmpty(customItem)) {
                                    selected[1] += 1;
                                }
                                JSONArray areaArray = cityArray.getJSONObject(j).getJSONArray("areaList");
                                for (int k = 0; k < areaArray.size(); k++) {
                                    String areaname = selectedArray.getString(2);
                                    if (areaname.equals(areaArray.getJSONObject(k).getString("name"))) {
                                        selected[2] = k;
                                        if (!StringUtils.isEmpty(customItem)) {
                                            selected[2] += 1;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                picker.setSelectedList(selected);
            }
            String[][] arrays = new String[3][];
            // Column 0 lists custom-item then every province; column 1 takes the cities of the
            // province chosen in column 0, and column 2 the areas of the chosen city.
            if (!StringUtils.isEmpty(customItem)) {
                arrays[0] = new String[jsonArray.size() + 1];
                arrays[0][0] = customItem;
                for (int i = 1; i < jsonArray.size() + 1; i++) {
                    arrays[0][i] = jsonArray.getJSONObject(i - 1).getString("name");
                    // When the custom-item is chosen in a column, the columns after it hold only
                    // the custom-item; with selection {2, 0, 0}, column 1 lists custom-item then
                    // the cities of province 1, and column 2 only custom-item.
                    if (selected[0] == 0) {
                        arrays[1] = new String[]{customItem};
                        arrays[2] = new String[]{customItem};
                    } else if (i == selected[0]) {
                        JSONArray cityArray = jsonArray.getJSONObject(i - 1).getJSONArray("cityList");
                        arrays[1] = new String[cityArray.size() + 1];
                        arrays[1][0] = customItem;
                        for (int j = 1; j < cityArray.size() + 1; j++) {
                            arrays[1][j] = cityArray.getJSONObject(j - 1).getString("name");
                            if (selected[1] == 0) {
                                arrays[2] = new String[]{customItem};
                            } else if (j == selected[1]) {
                                JSONArray areaArray = cityArray.getJSONObject(j - 1).getJSONArray("areaList");
                                arrays[2] = new String[areaArray.size() + 1];
                                arrays[2][0] = customItem;
                                for (int k = 1; k < areaArray.size() + 1; k++) {
                                    arrays[2][k] = areaArray.getJSONObject(k - 1).getString("name");
                                }
                            }
                        }
                    }
                }
            } else {
                // Without a custom-item, indices map straight to entries: column 1 lists the
                // cities of province selected[0] and column 2 the areas of city selected[1].
                arrays[0] = new String[jsonArray.size()];
                for (int i = 0; i < jsonArray.size(); i++) {
                    arrays[0][i] = jsonArray.getJSONObject(i).getString("name");
                    if (i == selected[0]) {
                        JSONArray cityArray = jsonArray.getJSONObject(i).getJSONArray("cityList");
                        arrays[1] = new String[cityArray.size()];
                        for (int j = 0; j < cityArray.size(); j++) {
                            arrays[1][j] = cityArray.getJSONObject(j).getString("name");
                            if (j == selected[1]) {
                                JSONArray areaArray = cityArray.getJSONObject(j).getJSONArray("areaList");
                                arrays[2] = new String[areaArray.size()];
                                for (int k = 0; k < areaArray.size(); k++) {
                                    arrays[2][k] = areaArray.getJSONObject(k).getString("name");

                                }
                            }
                        }

                    }
                }
            }
            picker.setColumnList(arrays);
            // A copy held in a final local keeps the region data the listener reads, even if
            // setRange later replaces the jsonArray field.
            final JSONArray newjsonArray = new JSONArray(jsonArray.toString());
            picker.setiValueChangedListener(new IValueChangedListener<BindColumnChange>() {
                @Override
                public void ValueChanged(View sender, BindColumnChange bindColumnChange) {
                    int current = bindColumnChange.getColumn();
                    int newvalue = bindColumnChange.getValue();
                    Integer[] selected = picker.getSelectedList();
                    selected[current] = newvalue;
                    // Moving the province wheel resets city and area to their first entry, and
                    // moving the city wheel resets the area, so the indices always point into the
                    // newly built columns.
                    if (current == 0) {
                        selected[1] = 0;
                        selected[2] = 0;
                    } else if (current == 1) {
                        selected[2] = 0;
                    }
                    // The columns are rebuilt by the same rules as the initial build, from the
                    // updated selection.
                    String[][] arrays = new String[3][];
                    if (!StringUtils.isEmpty(customItem)) {
                        arrays[0] = new String[newjsonArray.size() + 1];
                        arrays[0][0] = customItem;
                        for (int i = 1; i < newjsonArray.size() + 1; i++) {
                            arrays[0][i] = newjsonArray.getJSONObject(i - 1).getString("name");
                            if (selected[0] == 0) {
                                arrays[1] = new String[]{customItem};
                                arrays[2] = new String[]{customItem};
                            } else if (i == selected[0]) {
                                JSONArray cityArray = newjsonArray.getJSONObject(i - 1).getJSONArray("cityList");
                                arrays[1] = new String[cityArray.size() + 1];
                                arrays[1][0] = customItem;
                                for (int j = 1; j < cityArray.size() + 1; j++) {
                                    arrays[1][j] = cityArray.getJSONObject(j - 1).getString("name");
                                    if (selected[1] == 0) {
                                        arrays[2] = new String[]{customItem};
                                    } else if (j == selected[1]) {
                                        JSONArray areaArray = cityArray.getJSONObject(j - 1).getJSONArray("areaList");
                                        arrays[2] = new String[areaArray.size() + 1];
                                        arrays[2][0] = customItem;
                                        for (int k = 1; k < areaArray.size() + 1; k++) {
                                            arrays[2][k] = areaArray.getJSONObject(k - 1).getString("name");
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        arrays[0] = new String[newjsonArray.size()];
                        for (int i = 0; i < newjsonArray.size(); i++) {
                            arrays[0][i] = newjsonArray.getJSONObject(i).getString("name");
                            if (i == selected[0]) {
                                JSONArray cityArray = newjsonArray.getJSONObject(i).getJSONArray("cityList");
                                arrays[1] = new String[cityArray.size()];
                                for (int j = 0; j < cityArray.size(); j++) {
                                    arrays[1][j] = cityArray.getJSONObject(j).getString("name");
                                    if (j == selected[1]) {
                                        JSONArray areaArray = cityArray.getJSONObject(j).getJSONArray("areaList");
                                        arrays[2] = new String[areaArray.size()];
                                        for (int k = 0; k < areaArray.size(); k++) {
                                            arrays[2][k] = areaArray.getJSONObject(k).getString("name");
                                        }
                                    }
                                }

                            }
                        }
                    }

                    // Only the column lists are replaced here; the selection adjusted above stays
                    // in the local copy.
                    picker.setActiveColumnList(arrays);
                }
            });
        }
        // Applies the value-derived selection for selector, multiSelector, date and time;
        // selectvalue has no region branch, so the region selection set above stands.
        selectvalue();
    }

    /**
     * 根据value给picker设置默认选中值
     */
    private void selectvalue() {
        if ("selector".equals(mode)) {
            Object v = getValue();
            int start = 0;
            // A non-integer value leaves the first row selected.
            if (v instanceof Integer) {
                start = (Integer) v;
            }
            picker.setSelectedList(new Integer[]{start});
        } else if ("multiSelector".equals(mode)) {
            // getValue gives one index per range column, so the selection length matches the
            // multiSelector column count.
            ArrayList v = (ArrayList) getValue();
            picker.setSelectedList((Integer[]) v.toArray(new Integer[]{}));
        } else if ("date".equals(mode)) {
            // With no value the current date is used; the parts become year minus 1900, month
            // minus one and day minus one.
            String time = StringUtils.isEmpty(value) ? getCurrentDateString() : value;
            Integer[] start = new Integer[3];
            String[] tempDate = time.split("-");
            // A value with fewer parts leaves the later entries null, so "1900-01" gives {0, 0,
            // null}.
            if (tempDate.length >= 1) {
                int y = Integer.parseInt(time.split("-")[0]) - 1900;
                start[0] = y;
                if (tempDate.length >= 2) {
                    int m = Integer.parseInt(time.split("-")[1]) - 1;
                    start[1] = m;
                    if (tempDate.length == 3) {
                        int d = Integer.parseInt(time.split("-")[2]) - 1;
                        start[2] = d;
                    }
                }
            }
            picker.setSelectedList(start);
        } else if ("time".equals(mode)) {
            // With no value, or one lacking a colon, the current time is used; since labels are
            // indexed by number, hour and minute are used directly as indices.
            String time = StringUtils.isEmpty(value) ? getCurrentTimeString() : value;
            if (!time.contains(":")) {
                time = getCurrentTimeString();
            }
            Integer[] start = new Integer[2];
            int h = Integer.parseInt(time.split(":")[0]);
            int m = Integer.parseInt(time.split(":")[1]);
            start[0] = h;
            start[1] = m;
            picker.setSelectedList(start);
        }
    }


    private String getCurrentTimeString() {
        // The 24-hour HH:mm form matches the hour labels, which run from 00 to 23.
        SimpleDateFormat formatter = new SimpleDateFormat("HH:mm");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }

    private String getCurrentDateString() {
        // The yyyy-MM-dd form matches the hyphen split done in selectvalue.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        Date curDate = new Date(System.currentTimeMillis());
        String str = formatter.format(curDate);
        return str;
    }

    private Object getValue() {
        // The value is derived once and cached until setValue receives a different value or reset
        // clears it; a confirm overwrites it directly.
        if (null == selectedValue) {
            if ("selector".equals(mode)) {
                try {
                    // Selector reads the value as a row index, so "2" gives 2 and any text that is
                    // not an integer gives 0.
                    int range = Integer.parseInt(value);
                    selectedValue = range;
                } catch (Exception e) {
                    selectedValue = 0;
                }
            } else if ("multiSelector".equals(mode)) {
                // Takes one entry per range column from the value array, using 0 for non-integer
                // entries and for columns beyond the value's length.
                JSONArray array = new JSONArray(StringUtils.isEmpty(value) ? "[]" : value);
                ArrayList<Integer> temp = new ArrayList<>(jsonArray.size());
                for (int i = 0; i < jsonArray.size(); i++) {
                    if (i < array.size()) {
                        Object ob = array.get(i);
                        if (ob instanceof Integer) {
                            temp.add((Integer) ob);
                        } else {
                            temp.add(0);
                        }

                    } else {
                        temp.add(0);
                    }
                }
                selectedValue = temp;
            } else if (!StringUtils.isEmpty(value)) {
                // Before any confirm, date and time give their preset text and region its three
                // names, as a confirm stores them.
                selectedValue = "region".equals(mode) ? new JSONArray(value).getArray(new String[]{}) : value;
            }
        }
        // Without a preset value, date, time and region give null until a confirm.
        return selectedValue;
    }

    @Override
    public FormValue getFormValue() {
        // The form entry pairs the name attribute with the current value, confirmed or derived.
        return new FormValue(getAttributeString("name"), getValue());
    }

    @Override
    public void reset() {
        // The selection is cleared first because setValue only clears it when the value differs,
        // which it may not after a reset.
        selectedValue = null;
        // Restoring the first value and reapplying the selection puts the wheels back where they
        // started, without rebuilding the columns.
        setValue(StringUtils.isEmpty(oldValue) ? "" : oldValue);
        selectvalue();
    }

}
