/*
 * Wraps a native Button widget as a form button element and maps its size, type, plain, loading
 * and form-type attributes onto fields. Changing the type swaps a type-specific class name on the
 * DOM element, and that type also supplies the default hover class. Touches on an enabled button
 * call the component method named by the element's catch or bind handler for that event type. On
 * touchend, a button whose form-type is submit or reset finds its nearest enclosing UIForm and
 * calls submit or reset on it.
 */
package com.selsatra.morecross.core.view.form;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.event.TouchEvent;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.container.UIView;
import com.selsatra.morecross.core.view.graphics.UISize;
import com.selsatra.morecross.core.widget.Button;

import org.apache.commons.lang3.StringUtils;

public class UIButton extends UIView {
	private Button button;
	private String size = "";
	private String type = "";
	private boolean plain;
	private boolean loading;
	private String formType = "";

	public UIButton(DOMElement element) {
		super(element);
	}

	@Override
	protected void create() {
		// The widget is built only once, so the view being non-null means creation has already
		// happened.
		if (view == null) {
			button = new Button(context);
			view = button;
		}
	}

	@Override
	public void render() {
		super.render();
	}

	@Override
	public void attributesCreate() {
		super.attributesCreate();
		// Each name is passed with a null value, so onAttributeChanged reads the element's current
		// attribute and applies it, with that method's defaults for missing ones.
		String[] attrsName = { "size", "type", "plain", "loading", "form-type" };
		for (String name : attrsName) {
			onAttributeChanged(name, null);
		}
	}

	@Override
	public void onAttributeChanged(String name, String value) {
		super.onAttributeChanged(name, value);
		switch (name) {
		case "size":
			// A missing size attribute falls back to "default", while a missing type falls back to
			// the empty string.
			setSize(getAttributeString("size", "default"));
			break;
		case "type":
			setType(getAttributeString("type", ""));
			break;
		case "plain":
			setPlain(getAttributeBoolean("plain", false));
			break;
		case "loading":
			setLoading(getAttributeBoolean("loading", false));
			break;
		case "form-type":
			setFormType(getAttributeString("form-type"));
			break;
		}
	}

	public void setSize(String size) {
		this.size = size;
	}

	public void setType(String type) {
		if (this.type != type) {
			// The new type's class goes in the second array, with the disabled class beside it
			// when disabled, and the previous type's class goes in the third. For example,
			// changing from "primary" to "warn" on an enabled button passes {"__button_warn", ""}
			// and {"__button_primary"}; when the previous type is empty, the third array holds "".
			element.changeClassName(null, new String[] { "__button_" + type, this.disabled ? "__form__tag__disabled" : "" }, new String[] { StringUtils.isEmpty(this.type) ? "" : "__button_" + this.type });
			this.type = type;
		}
	}

	public void setPlain(boolean plain) {
		this.plain = plain;
	}

	public void setLoading(boolean loading) {
		this.loading = loading;
	}

	public void setFormType(String formType) {
		this.formType = formType;
	}

	@Override
	public String getHoverClass() {
		// With no hover class set, the class is derived from the type: type "primary" gives
		// "__button_hover_primary", and an empty type gives "__button_hover_".
		if (StringUtils.isEmpty(this.hoverClass)) {
			return "__button_hover_" + this.type;
		}
		return this.hoverClass;
	}

	@Override
	protected void addHoverClass(String hoverClass) {
		// Derived button hover classes go straight into the element's class list as the first
		// array, and any other class takes the base class path.
		if (hoverClass.startsWith("__button_hover_")) {
			element.changeClassName(new String[] { hoverClass }, null, null);
		} else {
			super.addHoverClass(hoverClass);
		}
	}

	@Override
	public void fireTouchEvent(TouchEvent event) {
		// A disabled button dispatches nothing.
		if (!this.disabled) {
			String bindTouchEventStr = "";
			// A catch handler for the event type takes precedence over a bind handler. The handler
			// name gets a "methods." prefix, so a tap bound to "onTap" calls "methods.onTap".
			if (element.getCatchTouchEventHashMap().containsKey(event.getType())) {
				bindTouchEventStr = element.getCatchTouchEventHashMap().get(event.getType());
			} else if (element.getBindTouchEventHashMap().containsKey(event.getType())) {
				bindTouchEventStr = element.getBindTouchEventHashMap().get(event.getType());
			}

			if (!StringUtils.isEmpty(bindTouchEventStr)) {
				this.component.exectueFunction("methods." + bindTouchEventStr, event);
			}
		}
	}

	@Override
	public void onTouchEvent(String type, UIBase uiBase) {
		// Base touch handling runs first, whether or not the button is disabled.
		super.onTouchEvent(type, uiBase);

		if (!this.disabled) {
			// Only touchend triggers a form action, and a form type other than submit or reset
			// does nothing.
			if (type.equals("touchend")) {
				if (this.formType.equals("submit")) {
					UIForm form = getParnetForm();
					if (form != null) {
						form.submit();
					}
				} else if (this.formType.equals("reset")) {
					UIForm form = getParnetForm();
					if (form != null) {
						form.reset();
					}
				}
			}
		}
	}

	/**
	 * Walks up the parent chain, skipping elements that have no UI view. It returns the nearest
	 * ancestor whose view is a UIForm or a subclass of it, or null once it passes the root.
	 */
	private UIForm getParnetForm() {
		DOMElement element = this.element;
		while (true) {
			element = element.getParentNode();
			if (element == null) {
				break;
			}
			if (element.getUiView() != null) {
				Class<?> parentClass = element.getUiView().getClass();
				if (UIForm.class.isAssignableFrom(parentClass)) {
					return (UIForm) element.getUiView();
				}
			}
		}
		return null;
	}

	/**
	 * Style changes are deliberately ignored for buttons.
	 */
	@Override
	protected void onStyleChanged(ViewStyle style) {

	}

	@Override
	public UISize measureSize(int width, boolean widthFixed, int height, boolean heightFixed) {
		return super.measureSize(width, widthFixed, height, heightFixed);
	}
}
