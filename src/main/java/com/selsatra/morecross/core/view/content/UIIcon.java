/*
 * Shows one glyph from an icon font, chosen by the element's type attribute, with a size and a
 * color. attributesCreate replays the type, size and color keys through onAttributeChanged, which
 * reads each attribute with a fallback and hands it to a setter. Each setter stores the value, and
 * pushes it to the Icon widget only when the value differs and the widget exists. The glyph text
 * comes from a string resource picked by type, and the default color also depends on type.
 * onStyleChanged swaps the style's font for the bundled icon font.
 */
package com.selsatra.morecross.core.view.content;

import android.graphics.Typeface;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.utils.ViewUtils;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.graphics.UISize;
import com.selsatra.morecross.core.widget.Icon;

public class UIIcon extends UIBase {

    private Icon icon;
    private int color = -16777216;
    private String type = "";
    private int size = 0;

    public UIIcon(DOMElement element) {
        super(element);
    }

    @Override
    protected void create() {
        if (view == null) {
            icon = new Icon(context);
            view = icon;
        }
    }

    @Override
    public UISize measureSize(int widthSize, boolean widthAuto, int heightSize, boolean heightAuto) {
        return icon.measureSize(widthSize, widthAuto, heightSize, heightAuto);
    }

    @Override
    public void setText(String text) {

    }

    public void setSize(int size) {
        if (this.size != size) {
            this.size = size;
            if (icon != null) {
                icon.setTextSize(this.size);
            }
        }
    }

    public void setType(String type) {
        if (!this.type.equals(type)) {
            this.type = type;
            if (icon != null) {
                icon.setText(getIconText());
            }
        }
    }

    public void setColor(int color) {
        if (this.color != color) {
            this.color = color;
            if (icon != null) {
                icon.setTextColor(this.color);
            }
        }
    }

    @Override
    protected void attributesCreate() {
        super.attributesCreate();

        // The order matters: "type" runs first, so when "color" is missing, getDefaultColor
        // already sees the new type. For example, type "warn" gives "#f76260" instead of the
        // "success" fallback.
        String[] keys = {"type", "size", "color"};
        for (String key : keys) {
            onAttributeChanged(key, null);
        }
    }

    @Override
    public void onAttributeChanged(String key, String value) {
        super.onAttributeChanged(key, value);

        // The value argument is not read; each case fetches the attribute by key and falls back to
        // a default when it is absent.
        switch (key) {
            case "type":
                setType(getAttributeString(key, "success"));
                break;
            case "size":
                setSize(getAttributeInteger(key, 23f, true));
                break;
            case "color":
                setColor(ViewUtils.string2Color(getAttributeString(key, getDefaultColor())));
                break;
        }
    }

    @Override
    protected void onStyleChanged(ViewStyle style) {
        style.setFont(Typeface.createFromAsset(context.getAssets(), "icon_iconfont.ttf"));
    }

    /**
     * Maps type to a string resource holding the glyph; zero serves as "no match" because Android
     * never assigns resource id 0. Any unlisted type yields an empty string, so the icon draws
     * nothing.
     */
    private String getIconText() {
        int textId = 0;
        switch (type) {
            case "success":{textId = R.string.icon_success;break;}
            case "success_no_circle":{textId = R.string.icon_success_no_circle;break;}
            case "info":{textId = R.string.icon_info;break;}
            case "warn":{textId = R.string.icon_warn;break;}
            case "waiting":{textId = R.string.icon_waiting;break;}
            case "cancel":{textId = R.string.icon_cancel;break;}
            case "download":{textId = R.string.icon_download;break;}
            case "search":{textId = R.string.icon_search;break;}
            case "clear":{textId = R.string.icon_clear;break;}
        }
        if (textId != 0) {
            return context.getResources().getString(textId);
        }
        return "";
    }

    /**
     * Used only as the fallback when no color attribute is set; unlisted types get the same green
     * as "success".
     */
    private String getDefaultColor() {
        switch (type) {
            case "success":
            case "success_no_circle": return "#09bb07";
            case "info": return "#10aeff";
            case "warn": return "#f76260";
            case "waiting": return "#10aeff";
            case "cancel": return "#f76260";
            case "download": return "#09bb07";
            case "search":
            case "clear": return "#b2b2b2";
            default: return "#09bb07";
        }
    }
}
