/*
 * Shows an image from the src attribute. create builds the Image widget once. attributesCreate
 * then reads src, mode and lazy-load and calls setConfig, which resolves src against the
 * component's route and the project directory and hands the path to the widget. Only src is used;
 * mode and lazy-load are stored but not read here.
 */
package com.selsatra.morecross.core.view.media;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.json.JSONArray;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.widget.Image;

import org.apache.commons.lang3.StringUtils;

public class UIImage extends UIBase {

    private String src,
            mode = "scaleToFill";
    private boolean lazyLoad = false;
    private Image image;

    public UIImage(DOMElement domElement) {
        super(domElement);
    }

    @Override
    protected void create() {
        if (view == null)
            view = image = new Image(context);
    }

    @Override
    protected void attributesCreate() {
        src = getAttributeString("src");
        mode = getAttributeString("mode", "scaleToFill");
        lazyLoad = getAttributeBoolean("lazy-load", false);
        setConfig();
    }

    private void setConfig() {
        String rawSrc = this.src;
        // A JSON array source uses its first entry
        if (rawSrc.startsWith("[")) {
            try {
                // If the text fails to parse or the array is empty, the catch sets src to empty,
                // which clears the image.
                this.src = new JSONArray(rawSrc).get(0).toString();
            } catch (Exception e) {
                this.src = "";
            }
        }
        // isEmpty is true for both null and an empty string, and either case passes an empty path
        // that clears the widget.
        if (!StringUtils.isEmpty(this.src)) {
            String fullSrc = FileUtils.getPathWithPrefix(component.getRoute(), this.src, app.getSettingInfo().projectDir);
            image.setImageBitmap(fullSrc);
        } else {
            image.setImageBitmap("");
        }

    }

    @Override
    protected void onStyleChanged(ViewStyle style) {

    }

    @Override
    public void onTouchEvent(String eventName, UIBase uiBase) {

    }

    @Override
    public void setText(String text) {

    }
}
