/*
 * A form container that gathers values from descendant form controls and passes them to page
 * handlers. submit collects a name-to-value map from each control of the listed tags whose view
 * implements IUIFormFunction. It then invokes the bindsubmit handler with a JSON string shaped as
 * {detail:{value:{...}}}. reset resets those same controls and then calls the bindreset handler.
 * Both are triggered by a UIButton whose form-type is submit or reset.
 */
package com.selsatra.morecross.core.view.form;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.entity.ui.FormValue;
import com.selsatra.morecross.core.json.JSONObject;
import com.selsatra.morecross.core.view.IUIFormFunction;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.ViewBase;
import com.selsatra.morecross.core.view.ViewStyle;

import org.apache.commons.lang3.StringUtils;

public class UIForm extends UIBase {
	private String bindsubimt;
	private String bindreset;
	/**
	 * Plain checkbox elements are not listed, so their values reach the form only through an
	 * enclosing checkbox-group.
	 */
	private static String[] formTags = { "checkbox-group", "input", "radio-group", "slider", "switch", "textarea", "picker" };

	public UIForm(DOMElement element) {
		super(element);
	}

	@Override
	protected void create() {
		view = new ViewBase(context);
	}

	public void setBindsubimt(String bindsubimt) {
		this.bindsubimt = bindsubimt;
	}

	public void setBindreset(String bindreset) {
		this.bindreset = bindreset;
	}

	@Override
	protected void attributesCreate() {
		// The bindsubmit attribute is stored in the field named bindsubimt.
		String[] attrsName = { "bindsubmit", "bindreset" };
		for (String name : attrsName) {
			onAttributeChanged(name, null);
		}
	}

	@Override
	public void onAttributeChanged(String name, String value) {
		super.onAttributeChanged(name, value);

		switch (name) {
		case "bindsubmit":
			setBindsubimt(getAttributeString(name));
			break;
		case "bindreset":
			setBindreset(getAttributeString(name));
			break;
		}
	}

	public void submit() {
		// Without a submit handler, nothing is collected.
		if (!StringUtils.isEmpty(bindsubimt)) {
			JSONObject jsonObject = new JSONObject();
			for (DOMElement element : this.element.getElementsByTagName(formTags)) {
				// Elements with no view, or whose view lacks IUIFormFunction, are skipped.
				if (element.getUiView() != null && IUIFormFunction.class.isAssignableFrom(element.getUiView().getClass())) {
					FormValue formValue = ((IUIFormFunction) element.getUiView()).getFormValue();
					jsonObject.put(formValue.getName(), formValue.getValue());
				}
			}

			JSONObject jsonObject2 = new JSONObject();
			JSONObject value = new JSONObject();
			value.put("value", jsonObject);
			jsonObject2.put("detail", value);

			// An input named "user" holding "bob" yields detail.value.user = "bob" in the passed
			// JSON.
			component.exectueFunctionWithJsonStr(bindsubimt, jsonObject2.toString());
		}
	}

	public void reset() {
		// Controls are reset before the handler runs, whether or not a handler exists, so the
		// handler sees the reset state.
		for (DOMElement element : this.element.getElementsByTagName(formTags)) {
			if (element.getUiView() != null && IUIFormFunction.class.isAssignableFrom(element.getUiView().getClass())) {
				((IUIFormFunction) element.getUiView()).reset();
			}
		}

		if (!StringUtils.isEmpty(bindreset)) {
			component.exectueFunction(bindreset);
		}
	}

	@Override
	protected void onStyleChanged(ViewStyle style) {

	}

	@Override
	public void setText(String text) {

	}
}
