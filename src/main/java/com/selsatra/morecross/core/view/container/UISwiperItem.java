/*
 * Backs one swiper page with a SwiperItem widget and attaches child views directly to it. Its
 * layout ignores the position and offsets and sizes the page to exactly the parent's width and
 * height, so each page fills the swiper.
 */
package com.selsatra.morecross.core.view.container;

import android.view.ViewGroup;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.UIContainer;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.graphics.UIPosition;
import com.selsatra.morecross.core.view.graphics.UISize;
import com.selsatra.morecross.core.widget.SwiperItem;

public class UISwiperItem extends UIContainer {

    private SwiperItem swiperItem;

    public UISwiperItem(DOMElement element) {
        super(element);
    }

    @Override
    protected void create() {
        // The guard keeps repeated create calls from replacing the widget.
        if (view == null) {
            view = swiperItem = new SwiperItem(context);
        }
    }

    @Override
    protected void attributesCreate() {
        super.attributesCreate();
    }

    @Override
    public void setText(String text) {

    }

    @Override
    public void addChild(UIBase childUI) {
        swiperItem.addView(childUI.getView());
    }

    @Override
    public void removeChild(UIBase childUI) {
        swiperItem.removeView(childUI.getView());
    }

    /**
     * 每一页占满父容器的尺寸
     */
    @Override
    public void layout(UISize parentSize, UIPosition parentPosition, int offsetX, int offsetY) {

        ViewGroup.LayoutParams params;
        // Existing params are reused so that any other fields they carry are kept; new ones are
        // made only when the view has none.
        if (getView().getLayoutParams() != null) {
            params = getView().getLayoutParams();
        } else {
            params = new ViewGroup.LayoutParams(parentSize.getWidth(), parentSize.getHeight());
        }
        // Width and height are overwritten either way; with a 1080 by 600 parent the page becomes
        // 1080 by 600.
        params.width = parentSize.getWidth();
        params.height = parentSize.getHeight();

        getView().setLayoutParams(params);
    }

    @Override
    protected void onStyleChanged(ViewStyle viewStyle) {

    }
}
