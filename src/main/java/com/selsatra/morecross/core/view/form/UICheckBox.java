/*
 * Wraps a native CheckBox widget as a form checkbox whose value, checked and color attributes feed
 * its fields. A widget listener keeps the checked field in step with user toggles and notifies the
 * nearest enclosing UICheckBoxGroup on each toggle. That group reads isChecked and getFormValue to
 * build its value. Reset pushes the first checked state recorded by setChecked back into the
 * widget.
 */
package com.selsatra.morecross.core.view.form;

import android.graphics.Color;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.entity.ui.FormValue;
import com.selsatra.morecross.core.view.IUIFormFunction;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.UIToggleButton;
import com.selsatra.morecross.core.view.ViewStyle;
import com.selsatra.morecross.core.view.graphics.UISize;
import com.selsatra.morecross.core.widget.CheckBox;
import com.selsatra.morecross.core.widget.ToggleButton;

public class UICheckBox extends UIToggleButton implements IUIFormFunction {
	private CheckBox checkBox;
	private String value = "";
	private boolean checked = false;
	private int color = Color.rgb(9, 187, 7);
	private String bindchange = "";

	public UICheckBox(DOMElement element) {
		super(element);
	}

	@Override
	protected void create() {
		if (view == null) {
			checkBox = new CheckBox(context);
			view = checkBox;

			// The listener links the widget back to this wrapper, so the field and the enclosing
			// group see toggles made by the user.
			checkBox.setToggleListiner(new ToggleButton.ToggleListiner() {

				@Override
				public void onTaggle() {
					UICheckBox uiCheckBox = UICheckBox.this;
					DOMElement element = UICheckBox.this.element;
					// Only the nearest UICheckBoxGroup ancestor is notified, and the loop then
					// stops. Without a group, the walk ends at the root and nothing happens.
					while (true) {
						element = element.getParentNode();
						if (element == null) {
							break;
						}
						if (element.getUiView() != null) {
							Class<?> parentClass = element.getUiView().getClass();
							if (UICheckBoxGroup.class.isAssignableFrom(parentClass)) {
								((UICheckBoxGroup) element.getUiView()).onBindChange((UIBase) uiCheckBox);
								break;
							}
						}
					}
				}

				@Override
				public void checkChanged(boolean isChecked) {
					// This keeps isChecked accurate after user toggles, which setChecked alone
					// would not see.
					UICheckBox.this.checked = isChecked;
				}
			});
		}
	}

	public boolean isChecked() {
		return checked;
	}

	@Override
	protected void attributesCreate() {
		// Attribute values are replayed with a null value. Because the checked attribute is among
		// them, setChecked runs here and records oldValue for reset.
		String[] attrsName = { "value", "checked", "color" };

		for (String name : attrsName) {
			this.onAttributeChanged(name, null);
		}
	}

	@Override
	public void onAttributeChanged(String name, String value) {
		super.onAttributeChanged(name, value);
		switch (name) {
		case "value":
			setValue(getAttributeString(name));
			break;
		case "checked":
			setChecked(getAttributeBoolean(name, false));
			break;
		case "color":
			// The current color is the fallback, so a missing attribute keeps the previous color.
			setColor(getAttributeColor(name, color));
			break;
		}
	}

	public void setValue(String value) {
		if (this.value != value) {
			this.value = value;
		}
	}

	public void setChecked(boolean checked) {
		// Only the first call records the state it sets as oldValue, which reset restores.
		if (this.oldValue == null) this.oldValue = checked;

		// The widget is touched only when the state actually differs.
		if (this.checked != checked) {
			this.checked = checked;
			checkBox.setChecked(this.checked);
		}
	}

	public void setColor(int color) {
		if (this.color != color) {
			this.color = color;
			checkBox.setTextColor(this.color);
		}
	}

	@Override
	public void setText(String text) {

	}

	@Override
	public void toggle() {
		if (checkBox != null) {
			checkBox.toggle();
		}
	}

	@Override
	public UISize measureSize(int widthSpecSize, boolean widthSpecMode, int heightSpecSize, boolean heightSpecMode) {
		// Both dimensions use the width, which makes a square, so a width of 48 gives 48×48.
		return new UISize(widthSpecSize, widthSpecSize);
	}

	@Override
	public FormValue getFormValue() {
		// The value is reported whatever the checked state, and the enclosing group filters by
		// isChecked.
		return new FormValue(getAttributeString("name"), value);
	}

	@Override
	public void reset() {
		// This relies on oldValue having been set by an earlier setChecked call, which
		// attributesCreate provides.
		checkBox.setChecked((Boolean) this.oldValue);
	}

	@Override
	protected void onStyleChanged(ViewStyle style) {

	}
}
