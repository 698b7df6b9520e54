/*
 * Maps a DOM element's tag to the matching UIBase subclass and attaches the Android Context to it.
 * createInstance is the entry point, and createUI picks the class with a switch on the tag string.
 * Any tag the switch does not list, including custom ones, is built as a plain UIView. The
 * component is only constructed here; rendering and view creation are left to the caller.
 */
package com.selsatra.morecross.core.view;

import android.content.Context;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.view.container.UIPage;
import com.selsatra.morecross.core.view.container.UIScrollView;
import com.selsatra.morecross.core.view.container.UISwiper;
import com.selsatra.morecross.core.view.container.UISwiperItem;
import com.selsatra.morecross.core.view.container.UIView;
import com.selsatra.morecross.core.view.content.UIIcon;
import com.selsatra.morecross.core.view.content.UIProgress;
import com.selsatra.morecross.core.view.content.UIText;
import com.selsatra.morecross.core.view.content.UITextContent;
import com.selsatra.morecross.core.view.form.UIButton;
import com.selsatra.morecross.core.view.form.UICheckBox;
import com.selsatra.morecross.core.view.form.UICheckBoxGroup;
import com.selsatra.morecross.core.view.form.UIForm;
import com.selsatra.morecross.core.view.form.UIInput;
import com.selsatra.morecross.core.view.form.UILabel;
import com.selsatra.morecross.core.view.form.UIPicker;
import com.selsatra.morecross.core.view.form.UIRadioBox;
import com.selsatra.morecross.core.view.form.UIRadioBoxGroup;
import com.selsatra.morecross.core.view.form.UISlider;
import com.selsatra.morecross.core.view.form.UISwitch;
import com.selsatra.morecross.core.view.form.UITextArea;
import com.selsatra.morecross.core.view.media.UIImage;

public class UIFactory {


    public static UIBase createInstance(Context context, DOMElement domElement) {
        UIBase uiBase = createUI(domElement);
        // The context is set after construction, so constructors cannot use it. The protected
        // field is reachable here because the factory is in the same package as UIBase.
        uiBase.context = context;
        return uiBase;
    }

    private static UIBase createUI(DOMElement domElement) {
        UIBase uiBase = null;
        // A switch on a null String throws a NullPointerException, so the element must have a tag.
        // Matching is exact and case-sensitive, so "View" falls through to the default.
        switch (domElement.getTag()) {
            // This tag becomes a UITextContent, the type that UIBase.addChildText accepts.
            case "__text__":
                uiBase = new UITextContent(domElement);
                break;
            // Container
            case "page":
                uiBase = new UIPage(domElement);
                break;
            case "view":
                uiBase = new UIView(domElement);
                break;
            case "scroll-view":
                uiBase = new UIScrollView(domElement);
                break;
            case "swiper":
                uiBase = new UISwiper(domElement);
                break;
            case "swiper-item": {
                uiBase = new UISwiperItem(domElement);
                break;
            }
            // Content
            case "text":
                uiBase = new UIText(domElement);
                break;
            case "icon":
                uiBase = new UIIcon(domElement);
                break;
            case "image":
                uiBase = new UIImage(domElement);
                break;
            case "progress":
                uiBase = new UIProgress(domElement);
                break;
            // Form Component
            case "form":
                uiBase = new UIForm(domElement);
                break;
            case "button":
                uiBase = new UIButton(domElement);
                break;
            case "switch":
                uiBase = new UISwitch(domElement);
                break;
            case "checkbox":
                uiBase = new UICheckBox(domElement);
                break;
            case "radio":
                uiBase = new UIRadioBox(domElement);
                break;
            case "checkbox-group": {
                uiBase = new UICheckBoxGroup(domElement);
                break;
            }
            case "radio-group": {
                uiBase = new UIRadioBoxGroup(domElement);
                break;
            }
            case "picker":
                uiBase = new UIPicker(domElement);
                break;
            case "label":
                uiBase = new UILabel(domElement);
                break;
            case "input":
                uiBase = new UIInput(domElement);
                break;
            case "textarea":
                uiBase = new UITextArea(domElement);
                break;
            case "slider":
                uiBase = new UISlider(domElement);
                break;
            // Default
            default: {
                // An unknown tag falls back to a generic container, so rendering continues instead
                // of stopping at an unsupported element.
                uiBase = new UIView(domElement);
            }
        }
        return uiBase;
    }
}
