/*
 * Acts as the container for text: its own ViewBase shows nothing and setText does nothing. The
 * selectable, decode and space settings are copied onto each UITextContent in textChild. Each
 * setter updates its field and re-pushes it to every child. childRenderd pushes all three at once
 * after the children are rendered, so content built later still gets the current settings.
 */
package com.selsatra.morecross.core.view.content;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.ViewBase;
import com.selsatra.morecross.core.view.ViewStyle;

public class UIText extends UIBase {

    private String text = "";
    private boolean selectable = false;
    private String space = "ensp";
    private boolean decode = false;

    public UIText(DOMElement element) {
        super(element);
    }

    @Override
    protected void create() {
        if (view == null) {
            view = new ViewBase(context);
        }
    }

    @Override
    public void setText(String text) {

    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        for (UITextContent content : textChild) {
            content.setSelectable(this.selectable);
        }
    }

    public void setDecode(boolean decode) {
        this.decode = decode;
        for (UITextContent content : textChild) {
            content.setDecode(this.decode);
        }
    }

    public void setSpace(String space) {
        this.space = space;
        for (UITextContent content : textChild) {
            content.setSpace(this.space);
        }
    }

    /**
     * Uses setParams so each child re-renders its text once instead of once per setting.
     */
    @Override
    public void childRenderd() {
        for (UITextContent content : textChild) {
            content.setParams(selectable, decode, space);
        }
    }

    @Override
    protected void attributesCreate() {
        super.attributesCreate();

        String[] keys = {"selectable", "decode", "space"};
        for (String key : keys) {
            onAttributeChanged(key, null);
        }
    }

    @Override
    public void onAttributeChanged(String key, String value) {
        super.onAttributeChanged(key, value);

        switch (key) {
            case "selectable":{setSelectable(getAttributeBoolean(key, false));break;}
            case "decode":{setDecode(getAttributeBoolean(key, false));break;}
            // No fallback is passed here, unlike the field's initial "ensp".
            case "space":{setSpace(getAttributeString(key));break;}
        }
    }

    @Override
    protected void onStyleChanged(ViewStyle style) {

    }

}
