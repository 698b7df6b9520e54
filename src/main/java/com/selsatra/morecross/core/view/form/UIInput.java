/*
 * Turns a DOM element into a single-line Input widget whose attributes drive it. attributesCreate
 * runs every name in the attribute list through onAttributeChanged, and each name goes to a setter
 * that stores a field. The value, type, password, maxlength, confirm-type and placeholder setters
 * also push the change into the widget. The listeners added in create turn focus, blur and text
 * changes into EventArgs and call the page method named by bindfocus, bindblur or bindinput
 * through component.exectueFunction. A focus event waits for the keyboard height: while the
 * keyboard is down, a callback is stored in ListenerManager.callbackHashMap under the element uid
 * plus "_focus", and the soft-keyboard listener fires it. The first value set is kept as oldValue
 * for reset, and getFormValue reports the live widget text.
 */
package com.selsatra.morecross.core.view.form;

import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.text.method.DigitsKeyListener;
import android.text.method.NumberKeyListener;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;

import com.selsatra.morecross.core.app.ListenerManager;
import com.selsatra.morecross.core.app.PageActivity;
import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.dom.DOMStyleSheet;
import com.selsatra.morecross.core.entity.callback.OnCallback;
import com.selsatra.morecross.core.entity.event.BindFocus;
import com.selsatra.morecross.core.entity.event.BindInput;
import com.selsatra.morecross.core.entity.event.DetailValue;
import com.selsatra.morecross.core.entity.event.EventArgs;
import com.selsatra.morecross.core.entity.ui.FormValue;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.utils.PatternUtils;
import com.selsatra.morecross.core.view.IUIFormFunction;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.graphics.UISize;
import com.selsatra.morecross.core.widget.Input;
import com.selsatra.morecross.core.widget.SoftKeyBoardListener;

import org.apache.commons.lang3.StringUtils;

public class UIInput extends UIBase implements IUIFormFunction {

    //value default: ''
    private String value = "";
    //type default: '' values: idcard/number/digit/email/phone
    private String type = "";
    //password default: false
    private boolean password = false;
    //placeholder default: ''
    private String placeholder = "";
    //placeholder-style	default: ''
    private String placeholderStyle = "";
    //placeholder-class default: ''
    private String placeholderClass = "";
    //maxlength default: 140
    private int maxlength = -1;
    //cursor-spacing default: 0
    private int cursorSpacing = 0;
    //auto-focus default: false
    private boolean autoFocus = false;
    //focus default: false
    private boolean focus = false;
    //confirm-type default: 'done' values: send/search/next/go/done
    private String confirmType = "done";
    //confirm-hold default: false
    private boolean confirmHold = false;
    //cursor default: 0
    private int cursor;
    //selection-start default: -1
    private int selectionStart = -1;
    //selection-end default: -1
    private int selectionEnd = -1;
    //adjust-position default: true
    private boolean adjustPosition = true;

    //bindinput Function(e)：键盘输入时触发，event.detail = {value, cursor, keyCode}
    private String bindinput = "";
    //bindfocus Function(e)：输入框聚焦时触发，event.detail = { value, height }，height 为键盘高度
    private String bindfocus = "";

    //bindblur Function(e) ：输入框失去焦点时触发，event.detail = {value: value}
    private String bindblur = "";
    //bindconfirm default: ''
    private String bindconfirm = "";

    /**
     * Built in create and also stored as view; most setters below use it directly, so create has
     * to run before them.
     */
    protected Input input;
    private DOMStyleSheet placeHolderStyleSheet;
    /**
     * Holds the last key code seen by the key listener, and onTextChanged sends it with each
     * change. If no key event comes before a change, the previous code is sent again (0 before the
     * first key).
     */
    private int inputkeycode;
    /**
     * Holds the first value passed to setValue. reset puts it back into the widget.
     */
    private String oldValue;
    private boolean isChanged = false;//值是否有新改变
    /**
     * Set by keyBoardShow and set back to 0 by keyBoardHide. The focus listener takes 0 to mean
     * the keyboard is not up yet, so it defers the focus event.
     */
    private int keyboardHeight = 0;

    /**
     * attributesCreate replays these names in this order. A name only takes effect if
     * onAttributeChanged has a case for it.
     */
    private static final String[] attributes = {
            "value",
            "type",
            "placeholder",
            "placeholder-class",
            "placeholder-style",
            "password",
            "maxlength",
            "cursor-spacing",
            "auto-focus",
            "focus",
            "confirm-type",
            "confirm-hold",
            "cursor",
            "selection-start",
            "selection-end",
            "adjust-position",
            "bindinput",
            "bindfocus",
            "bindblur",
            "bindconfirm",
    };

    public UIInput(DOMElement element) {
        super(element);
    }

    @Override
    protected void create() {
        // The guard keeps one widget and one set of listeners if create runs again.
        if (view == null) {
            input = new Input(context);
            view = input;

            input.setSingleLine();
            input.setOnFocusChangeListener(new View.OnFocusChangeListener() {
                @Override
                public void onFocusChange(View v, boolean hasFocus) {
                    if (hasFocus) {//获取焦点

                        // Every callback for this element uses the same key, so a later focus
                        // before the keyboard appears replaces the earlier pending one. Only one
                        // deferred focus event fires.
                        if (keyboardHeight == 0) {//键盘尚未弹出，等键盘弹出得到高度后再回调
                            ListenerManager.callbackHashMap.put(element.getUid() + "_focus", new OnCallback() {
                                @Override
                                public Object onCallback(Object... params) {
                                    MLog.error("onFocus-=-=-=-=-" + element.getUid());
                                    String listener = bindfocus;
                                    EventArgs event = new EventArgs();
                                    // keyBoardShow passes the height as an int. Going through
                                    // toString and parseInt gives back the same number, e.g. 720
                                    // becomes 720.
                                    int keyboardheight = Integer.parseInt(params[0].toString());
                                    event.setDetail(new BindFocus(input.getText().toString(), keyboardheight));
                                    // The event is built either way. Only the call is skipped when
                                    // no bindfocus handler is bound.
                                    if (!StringUtils.isEmpty(listener)) {
                                        component.exectueFunction("methods." + listener, event);
                                    }
                                    return null;
                                }
                            });
                        } else {
                            // The keyboard is already shown, e.g. focus moved from another field
                            // while the keyboard stayed up. The stored height is sent at once.
                            MLog.error("onFocus-=-=-=-=-" + element.getUid());
                            String listener = bindfocus;
                            EventArgs event = new EventArgs();
                            event.setDetail(new BindFocus(input.getText().toString(), keyboardHeight));
                            if (!StringUtils.isEmpty(listener)) {
                                component.exectueFunction("methods." + listener, event);
                            }
                        }
                    } else {
                        //失去焦点
                        MLog.error("onBlur-=-=-=-=-" + element.getUid());
                        // bindblur is read when the event happens, so attribute changes made after
                        // create are used.
                        String listener = bindblur;
                        EventArgs event = new EventArgs();
                        DetailValue detailValue = new DetailValue();
                        detailValue.setValue(input.getText().toString());
                        event.setDetail(detailValue);
                        if (!StringUtils.isEmpty(listener)) {
                            component.exectueFunction("methods." + listener, event);
                        }
                    }
                }
            });
            // Casting context to PageActivity means this input must be created with a PageActivity
            // context, or the cast throws ClassCastException.
            SoftKeyBoardListener.setListener(((PageActivity) context), new SoftKeyBoardListener.OnSoftKeyBoardChangeListener() {
                @Override
                public void keyBoardShow(int height) { //height为键盘高度
                    keyboardHeight = height;
                    MLog.error("keyBoardShowheight=-=-=-=-=-=" + height);

                    // Picks up only the focus event deferred by this element. Removing it after
                    // the call keeps a later keyboard show from firing the same focus event again.
                    OnCallback onCallback = ListenerManager.callbackHashMap.get(element.getUid() + "_focus");
                    if (onCallback != null) {
                        onCallback.onCallback(height);
                        ListenerManager.callbackHashMap.remove(element.getUid() + "_focus");//删除
                    }
                }

                @Override
                public void keyBoardHide(int height) {
                    MLog.error("keyBoardHideheight=-=-=-=-=-=" + height);
                    // Setting 0 makes the next focus defer again until the keyboard reports its
                    // height.
                    keyboardHeight = 0;
                }
            });

            input.setOnKeyListener(new View.OnKeyListener() {
                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Returns false so the key still reaches the widget. The listener only records
                    // the code.
                    inputkeycode = keyCode;
                    return false;
                }
            });
            input.addTextChangedListener(new TextWatcher() {

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    // Fires for every text change, including setText from setValue and reset, so
                    // bindinput handlers see those too. s is the whole new text and start is where
                    // the change began. E.g. typing "c" after "ab" sends value "abc" and cursor 2.
                    String listener = bindinput;
                    EventArgs event = new EventArgs();
                    event.setDetail(new BindInput(s.toString(), start, inputkeycode));
                    if (!StringUtils.isEmpty(listener)) {
                        component.exectueFunction("methods." + listener, event);
                    }
                }

                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                @Override
                public void afterTextChanged(Editable s) {
                    isChanged = true;
                }
            });
        }
    }

    @Override
    protected void attributesCreate() {
        // Passes null as the value. Each case below reads the attribute itself through
        // getAttributeString, getAttributeBoolean or getAttributeInteger, which supply the
        // defaults.
        for (String attribute : attributes) {
            onAttributeChanged(attribute, null);
        }
    }

    @Override
    public void onAttributeChanged(String name, String value) {
        super.onAttributeChanged(name, value);

        switch (name) {
            case "value":
                setValue(getAttributeString(name));
                break;
            case "type":
                setType(getAttributeString(name));
                break;
            case "password":
                setPassword(getAttributeBoolean(name, false));
                break;
            case "placeholder":
                setPlaceholder(getAttributeString(name));
                break;
            case "placeholder-style":
                setPlaceholderStyle(getAttributeString(name));
                break;
            case "placeholder-class":
                setPlaceholderClass(getAttributeString(name));
                break;
            case "maxlength":
                // The default is 140 when the attribute is absent. getAttributeInteger takes its
                // default as a float.
                setMaxlength(getAttributeInteger(name, 140.0F));
                break;
            case "cursor-spacing":
                setCursorSpacing(getAttributeInteger(name, 0.0F));
                break;
            case "auto-focus":
                setAutoFocus(getAttributeBoolean(name, false));
                break;
            case "focus":
                setFocus(getAttributeBoolean(name, false));
                break;
            case "confirm-type":
                setConfirmType(getAttributeString(name, "done"));
                break;
            case "confirm-hold":
                setConfirmHold(getAttributeBoolean(name, false));
                break;
            case "cursor":
                setCursor(getAttributeInteger(name, 0.0F));
                break;
            case "selection-start":
                setSelectionStart(getAttributeInteger(name, -1.0F));
                break;
            case "selection-end":
                setSelectionEnd(getAttributeInteger(name, -1.0F));
                break;
            case "adjust-position":
                setAdjustPosition(getAttributeBoolean(name, true));
                break;
            case "bindinput":
                setBindinput(getAttributeString(name));
                break;
            case "bindfocus":
                setBindfocus(getAttributeString(name));
                break;
            case "bindblur":
                setBindblur(getAttributeString(name));
                break;
            case "bindconfirm":
                setBindconfirm(getAttributeString(name));
                break;
            default:
                break;
        }
    }

    /**
     * Both the field and the widget text are checked because the user's typing changes only the
     * widget. E.g. with value "a" and typed text "ab", setValue("a") finds the field equal but the
     * widget different, so the widget is reset to "a".
     */
    public void setValue(String value) {
        if (!this.value.equals(value) || !input.getText().toString().equals(value)) {
            this.value = value;

            // setText is skipped when the widget already shows this text. Otherwise the text
            // watcher, and so bindinput, would fire with no real change.
            if (!input.getText().toString().equals(value))
                input.setText(this.value);
        }

        // Only the first call sets it. Later value changes leave the reset target as it is.
        if (oldValue == null) {
            oldValue = value;//这是第一次设置oldvalue，防止重置时没有oldValue
        }
    }

    public void setType(String type) {
        // Both setType and setPassword rebuild the input type from the current type and password
        // fields together. Changing one keeps the other.
        if (!this.type.equals(type)) {
            this.type = type;
            setInputType(this.type, this.password);
        }
    }

    public void setPassword(boolean password) {
        if (this.password != password) {
            this.password = password;
            setInputType(this.type, this.password);
        }
    }

    public void setMaxlength(int maxlength) {
        // Replaces every filter on the widget with a single length filter. A negative limit means
        // no limit: -1 gives Integer.MAX_VALUE, and 140 gives LengthFilter(140).
        if (this.maxlength != maxlength) {
            this.maxlength = maxlength;
            input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(this.maxlength < 0 ? Integer.MAX_VALUE : maxlength)});
        }
    }

    public void setCursorSpacing(int cursorSpacing) {
        this.cursorSpacing = cursorSpacing;
    }

    public void setAutoFocus(boolean autoFocus) {
        this.autoFocus = autoFocus;
        // auto-focus shares the focus flag, so setting either one overwrites the other.
        setFocus(autoFocus);
    }

    public void setFocus(boolean focus) {
        if (this.focus != focus) {
            this.focus = focus;
        }
    }

    public void setConfirmType(String confirmType) {
        // Only a changed value resets the IME action.
        if (!this.confirmType.equals(confirmType)) {
            this.confirmType = confirmType;
            setImeOption(this.confirmType);
        }
    }

    public void setConfirmHold(boolean confirmHold) {
        this.confirmHold = confirmHold;
    }

    public void setCursor(int cursor) {
        this.cursor = cursor;
    }

    public void setSelectionStart(int selectionStart) {
        this.selectionStart = selectionStart;
    }

    public void setSelectionEnd(int selectionEnd) {
        this.selectionEnd = selectionEnd;
    }

    public void setAdjustPosition(boolean adjustPosition) {
        this.adjustPosition = adjustPosition;
    }

    public void setBindinput(String bindinput) {
        this.bindinput = bindinput;
    }

    public void setBindfocus(String bindfocus) {
        this.bindfocus = bindfocus;
    }

    public void setBindblur(String bindblur) {
        this.bindblur = bindblur;
    }

    public void setBindconfirm(String bindconfirm) {
        this.bindconfirm = bindconfirm;
    }

    public void setPlaceholder(String placeholder) {
        // Pushes the text to the widget only when it changes.
        if (!placeholder.equals(this.placeholder)) {
            this.placeholder = placeholder;
            input.setPlaceHolder(this.placeholder);
        }
    }

    public void setPlaceholderStyle(String placeholderStyle) {
        // placeholder-style and placeholder-class feed the same style sheet, so a change to either
        // rebuilds it from both fields.
        if (!this.placeholderStyle.equals(placeholderStyle)) {
            this.placeholderStyle = placeholderStyle;
            setPlaceHolderStyleSheet();
        }
    }

    public void setPlaceholderClass(String placeholderClass) {
        if (!this.placeholderClass.equals(placeholderClass)) {
            this.placeholderClass = placeholderClass;
            setPlaceHolderStyleSheet();
        }
    }

    @Override
    public void setDisabled(boolean value) {
        // The class follows the flag: it is added when disabling and removed when enabling. The
        // check avoids repeating either when the state has not changed.
        if (value != this.disabled) {
            super.setDisabled(value);

            if (value)
                element.changeClassName(null, new String[]{"__form__tag__disabled"}, null);
            else
                element.changeClassName(null, null, new String[]{"__form__tag__disabled"});
        }
    }

    protected void setInputType(String type, boolean password) {
        //去除原来监听
        input.setKeyListener(null);
        int inputType = InputType.TYPE_CLASS_TEXT;
        // number and digit use the number class, idcard and phone use the phone class, and email
        // uses text with the email variation. Any other string, including "", stays plain text.
        switch (type) {
            case "number":
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case "digit":
                inputType = InputType.TYPE_CLASS_NUMBER;
                break;
            case "idcard":
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            case "email":
                inputType = InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS;
                break;
            case "phone":
                inputType = InputType.TYPE_CLASS_PHONE;
                break;
            default:
                break;
        }
        // The password variation must match the class. E.g. type "number": the class masks to
        // TYPE_CLASS_NUMBER, so TYPE_NUMBER_VARIATION_PASSWORD is added. Other classes get
        // TYPE_TEXT_VARIATION_PASSWORD.
        if (password)
            inputType = inputType | ((inputType & InputType.TYPE_MASK_CLASS) == InputType.TYPE_CLASS_NUMBER ? InputType.TYPE_NUMBER_VARIATION_PASSWORD : InputType.TYPE_TEXT_VARIATION_PASSWORD);

        input.setInputType(inputType);

        //注意：特殊类型需要另外设置按键监听
        if (type.equals("idcard"))
            input.setKeyListener(new NumberKeyListener() {
                @Override
                protected char[] getAcceptedChars() {
                    return new char[]{'1', '2', '3', '4', '5', '6', '7', '8', '9', '0', 'X', 'x'};
                }

                @Override
                public int getInputType() {
                    return InputType.TYPE_CLASS_PHONE;
                }
            });
        else if (type.equals("digit"))
            input.setKeyListener(new DigitsKeyListener(false, true));//小数的输入
    }

    private void setImeOption(String imeOption) {
        // Any string not listed here, including "done", maps to IME_ACTION_DONE.
        switch (imeOption) {
            case "send":
                input.setImeOptions(EditorInfo.IME_ACTION_SEND);
                break;
            case "search":
                input.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
                break;
            case "next":
                input.setImeOptions(EditorInfo.IME_ACTION_NEXT);
                break;
            case "go":
                input.setImeOptions(EditorInfo.IME_ACTION_GO);
                break;
            default:
                input.setImeOptions(EditorInfo.IME_ACTION_DONE);
                break;
        }
    }

    @Override
    protected void onStyleChanged(ViewStyle viewStyle) {
        input.setGravity(Gravity.CENTER_VERTICAL);

        // The sheet is created lazily here. setPlaceHolderStyleSheet does nothing until then, so
        // placeholder style or class set earlier is applied on the first style change.
        if (placeHolderStyleSheet == null)
            placeHolderStyleSheet = new DOMStyleSheet();

        // Passes the element's font family, line height and font size to the placeholder sheet as
        // its parent values.
        placeHolderStyleSheet.setParentFontFamily(element.getStyleSheet().getFontFamilyValue());
        placeHolderStyleSheet.setParentLineHeight(element.getStyleSheet().getLineHeightValue());
        placeHolderStyleSheet.setParentFontSize(element.getStyleSheet().getFontSizeValue());

        setPlaceHolderStyleSheet();
    }

    private void setPlaceHolderStyleSheet() {
        if (placeHolderStyleSheet != null) {
            // Clearing first makes sure properties dropped from the style or class do not stay in
            // the sheet.
            placeHolderStyleSheet.clear();
            // The class list always starts with __input_placeholder. It is joined by a space to
            // the placeholder-class string and split again with PatternUtils.spacePattern.
            placeHolderStyleSheet.putStyles(element.getStyles("", "", placeholderStyle,
                    PatternUtils.spacePattern.split("__input_placeholder " + placeholderClass)));
            ViewStyle viewStyle = getViewStyle(placeHolderStyleSheet);
            input.setPlaceholderStyle(viewStyle);
        }
    }

    /**
     * Left empty: the widget's text comes only from the value attribute through setValue.
     */
    @Override
    public void setText(String text) {
    }

    @Override
    public UISize measureSize(int parentWidth, boolean isParentWidthExactly, int parentHeight, boolean isParentHeightExactly) {
        return input.measureSize(parentWidth, isParentWidthExactly, parentHeight, isParentHeightExactly);
    }

    @Override
    public FormValue getFormValue() {
        // Reads the widget text rather than the value field, so the user's edits are included.
        return new FormValue(getAttributeString("name"), input.getText().toString());
    }

    @Override
    public void reset() {
        // Restores the first value set, or "" if setValue never ran. The text watcher fires, so
        // bindinput sees the reset.
        input.setText(oldValue == null ? "" : oldValue);
    }
}
