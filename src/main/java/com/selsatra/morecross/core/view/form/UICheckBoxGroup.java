/*
 * Groups checkbox elements under a plain container view and reports their combined checked state.
 * A child checkbox calls onBindChange whenever it toggles. The group then collects the values of
 * every descendant checkbox that is checked and passes them to the bindchange handler as
 * detail.value. The same array serves as the group's form value, and reset is forwarded to each
 * descendant checkbox or radio view.
 */
package com.selsatra.morecross.core.view.form;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.entity.event.DetailValue;
import com.selsatra.morecross.core.entity.event.EventArgs;
import com.selsatra.morecross.core.entity.ui.FormValue;
import com.selsatra.morecross.core.view.IUIFormFunction;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.ViewBase;
import com.selsatra.morecross.core.view.ViewStyle;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class UICheckBoxGroup extends UIBase implements IUIFormFunction {
	protected String bindchange;

	public UICheckBoxGroup(DOMElement element) {
		super(element);
	}

	@Override
	protected void create() {
		if (view == null) {
			view = new ViewBase(context);
		}
	}

	public void setBindchange(String bindchange) {
		this.bindchange = bindchange;
	}

	@Override
	protected void attributesCreate() {
		// bindchange is the only attribute this container replays.
		onAttributeChanged("bindchange", null);
	}

	@Override
	public void onAttributeChanged(String name, String value) {
		super.onAttributeChanged(name, value);

		switch (name) {
		case "bindchange":
			setBindchange(getAttributeString(name));
			break;
		default:
			break;
		}
	}

	public void onBindChange(UIBase uiBase) {
		// The handler runs only when bindchange is non-empty and receives the checked values as an
		// array in {detail:{value}}.
		if (!StringUtils.isEmpty(bindchange)) {
			component.exectueFunction(bindchange, detail(getValue(uiBase)));
		}
	}

	/**
	 * Wraps any value as {detail:{value}}, so two checked boxes "a" and "b" give detail.value =
	 * ["a","b"].
	 */
	protected static EventArgs detail(Object value) {
		DetailValue detailValue = new DetailValue();
		detailValue.setValue(value);
		EventArgs event = new EventArgs();
		event.setDetail(detailValue);
		return event;
	}

	protected Object getValue(UIBase uiBase) {
		// The uiBase argument does not affect the result. Every descendant checkbox element must
		// carry a UICheckBox view for the cast to hold, and values keep the order in which
		// getElementsByTagName returns them.
		List<DOMElement> elements = element.getElementsByTagName("checkbox");
		List<String> valuesList = new ArrayList<>();
		for (DOMElement element : elements) {
			UICheckBox uiCheckBox = (UICheckBox) element.getUiView();
			if (uiCheckBox.isChecked()) {
				valuesList.add(uiCheckBox.getFormValue() != null ? uiCheckBox.getFormValue().getValue().toString() : "");
			}
		}
		// The result is an Object[] of strings, which is empty when nothing is checked.
		return valuesList.toArray();
	}

	@Override
	public FormValue getFormValue() {
		// Null is passed because getValue ignores its argument.
		return new FormValue(getAttributeString("name"), getValue(null));
	}

	@Override
	protected void onStyleChanged(ViewStyle style) {

	}

	@Override
	public void setText(String text) {

	}

	@Override
	public void reset() {
		// Radio elements are included here, so each matched element's view must implement
		// IUIFormFunction.
		for (DOMElement box : element.getElementsByTagName("checkbox", "radio")) {
			((IUIFormFunction) box.getUiView()).reset();
		}
	}
}
