/*
 * Holds the actual string of a text node in a ViewText and renders it with the settings its parent
 * passes down. It ignores its own attributes and events. Its font, size, line height, color and
 * opacity come from the parent element's style sheet. setText keeps the raw text and builds the
 * displayed form from it, so changing space or decode later re-renders from the original string.
 */
package com.selsatra.morecross.core.view.content;

import android.text.Html;
import android.text.Spanned;

import com.selsatra.morecross.core.R;
import com.selsatra.morecross.core.dom.AppMetrics;
import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.dom.DOMStyleSheet;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.utils.PatternUtils;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.ViewText;
import com.selsatra.morecross.core.view.graphics.UISize;

import org.apache.commons.lang3.StringUtils;

public class UITextContent extends UIBase {

    private ViewText viewText;

    private String text = StringUtils.EMPTY;
    private boolean selectable = false;
    private String space = "ensp";
    private boolean decode = false;

    public UITextContent(DOMElement element) {
        super(element);
    }

    @Override
    protected void create() {
        if (view == null) {
            viewText = new ViewText(context);
            view = viewText;
        }
    }

    @Override
    public UISize measureSize(int widthMeasureSize, boolean widthContainer, int heightMeasureSize, boolean heightContainer) {
        if (viewText != null) {
            return viewText.measureSize(widthMeasureSize, widthContainer, heightMeasureSize, heightContainer);
        }
        return super.measureSize(widthMeasureSize, widthContainer, heightMeasureSize, heightContainer);
    }

    @Override
    protected ViewStyle getViewStyle(DOMStyleSheet styleSheet) {
        // The styleSheet argument is not used; a text node takes its look only from its parent
        // element. Density and base pixels convert the parent's font size and line height into
        // pixels.
        DOMStyleSheet parentSheet = element.getParentNode().getStyleSheet();
        AppMetrics appMetrics = component.getAppMetrics();

        ViewStyle viewStyle = new ViewStyle();
        viewStyle.setFont(parentSheet.getFontFamily());
        viewStyle.setFontSize(parentSheet.getFontSize(appMetrics.getDensityDpi(), appMetrics.getBasePixels()));
        viewStyle.setLineHeight(parentSheet.getLineHeight(appMetrics.getDensityDpi(), appMetrics.getBasePixels()));
        viewStyle.setFontColor(parentSheet.getColor());
        viewStyle.setOpacity(parentSheet.getOpacity());
        return viewStyle;
    }

    @Override
    protected void attributesCreate() {

    }

    /**
     * "emsp" replaces every match of space3Pattern with a full-width space, "ensp" with a
     * half-width space, and any other value leaves the spacing unchanged. Empty or null text skips
     * both steps.
     */
    @Override
    public void setText(String text) {
        String textNew = text;
        if (!StringUtils.isEmpty(text)) {
            if (space.equals("emsp")) {
                textNew = PatternUtils.space3Pattern.matcher(text).replaceAll(context.getResources().getString(R.string.val_full_angle_space));
            } else if (space.equals("ensp")){
                textNew = PatternUtils.space3Pattern.matcher(text).replaceAll(context.getResources().getString(R.string.val_half_angle_space));
            }
            if (decode) {
                textNew = decode(textNew);
            }
        }
        // Stores the raw input, not textNew, so the setters can re-run the transforms without
        // compounding them. With decode on, "&amp;lt;" shows as "&lt;"; decoding the shown text
        // again would turn it into "<".
        this.text = text;
        // viewText must exist, so create has to run before any setter here.
        viewText.setText(textNew);
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
        setText(this.text);
    }

    public void setDecode(boolean decode) {
        this.decode = decode;
        setText(this.text);
    }

    public void setSpace(String space) {
        this.space = space;
        setText(this.text);
    }

    public void setParams(boolean selectable, boolean decode, String space) {
        this.selectable = selectable;
        this.decode = decode;
        this.space = space;
        setText(this.text);
    }

    /**
     * Html.fromHtml turns entities and tags into plain text; if it throws, the error is logged and
     * the undecoded text is returned.
     */
    private String decode(String text) {
        String value = text;
        try {
            Spanned spanned = Html.fromHtml(text);
            value = spanned.toString();
        } catch (Exception e) {
            MLog.error(e);
        }
        return value;
    }

    @Override
    protected void onStyleChanged(ViewStyle style) {

    }

    @Override
    public void eventChanged() {

    }

    /**
     * Empty and does not call super, so attribute changes on this node have no effect.
     */
    @Override
    public void onAttributeChanged(String key, String value) {

    }
}
