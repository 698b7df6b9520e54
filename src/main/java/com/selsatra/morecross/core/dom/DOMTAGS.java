/*
 * Tag names the DOM code recognises, the default slot name, and a converter for a tag alias.
 */
package com.selsatra.morecross.core.dom;

public class DOMTAGS {
    public static final String PAGE = "page";
    // 内容
    public static final String CONTENT = "__text__";
    /**
     * Also the only entry in NOUI below, an element not rendered in layout.
     */
    public static final String BLOCK = "block";

    // 视图容器
    public static final String VIEW = "view";
    public static final String SCROLLVIEW = "scroll-view";

    public static final String SWIPER = "swiper";
    public static final String SWIPERITEM = "swiper-item";

    // 基础内容
    public static final String TEXT = "text";
    /**
     * The parser maps img tags to this name through convertTag.
     */
    public static final String IMAGE = "image";
    public static final String ICON = "icon";

    // 表单组件
    public static final String FORM = "form";
    public static final String LABEL = "label";

    /**
     * An input is one of the tags whose children JsoupParser skips.
     */
    public static final String INPUT = "input";
    public static final String CHECKBOX = "checkbox";
    public static final String CHECKBOXGROUP = "checkbox-group";
    public static final String RADIOBOX = "radio";
    public static final String RADIOBOXGROUP = "radio-group";
    public static final String TEXTAREA = "textarea";

    // 模板替换
    public static final String SLOT = "slot";

    /**
     * 插槽默认名称
     */
    public static final String SLOT_DEFATUL_NAME = "__default__";

    public static final String BUTTON = "button";
    public static final String PROGRESS = "progress";
    public static final String PICKER = "picker";

    public static final String SWITCH = "switch";
    public static final String SLIDER = "slider";

    /**
     * 不用在布局中进行渲染的元素
     */
    public static final String[] NOUI = { "block" };

    /**
     * Only "img" is rewritten, to "image", and every other name comes back unchanged; tagName must
     * not be null since equals is called on it.
     */
    public static String convertTag(String tagName) {
        if (tagName.equals("img")) {
            tagName = "image";
        }
        return tagName;
    }
}
