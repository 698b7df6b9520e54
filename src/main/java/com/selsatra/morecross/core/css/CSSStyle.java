package com.selsatra.morecross.core.css;

import com.selsatra.morecross.core.css.value.StyleValue;

import org.apache.commons.lang3.StringUtils;

/**
 * CSS 样式类
 *
 */
public class CSSStyle {

	// 用来决定 CSS 声明优先级的数组，按下标依次比较
	// 数组内容意义：依次为
	// 样式优先级（是否重要样式）
	// 是否内联样式（无选择器）
	// 是否 ID 选择器
	// 是否 . 选择器
	// 是否元素选择器
	private int[] specificity = new int[5]; // 不同选择器的优先级

	private String key; // 样式键名
	private StyleValue value; // 样式值
	private String selector; // 样式选择器

	/**
	 * CSSStyle 构造函数 初始化一条 CSS 样式
	 * 
	 * @param key       样式键名
	 * @param value     样式值
	 * @param important 是否为重要样式
	 * @param selector  样式选择器
	 */
	public CSSStyle(String key, StyleValue value, int important, String selector) {
		this.key = key;
		this.value = value;
		this.selector = selector;
		// Index 0 is compared first, so an important declaration outranks every selector kind.
		specificity[0] = important;
		setSelectorPriority(selector);
	}

	/**
	 * 获取 CSS 样式权重
	 * 
	 * @return CSS 样式权重数组
	 */
	public int[] getSpecificity() {
		return specificity;
	}

	/**
	 * 获取 CSS 样式值
	 * 
	 * @return CSS 样式值
	 */
	public StyleValue getValue() {
		return value;
	}

	/**
	 * 获取 CSS 属性文本值
	 * 
	 * @return CSS 属性值字符串
	 */
	public String getValueText() {
		if (value != null) {
			return value.getString();
		}
		return "";
	}

	/**
	 * 获取 CSS 选择器的权重
	 * 
	 * @param selector 样式选择器
	 */
	private void setSelectorPriority(String selector) {
		// Exactly one of indexes 1 to 4 is set, so a null or empty selector, meaning inline, ranks
		// above ID, class and element.
		if (StringUtils.isEmpty(selector)) { // 无选择器
			specificity[1] = 1;
		} else if (selector.charAt(0) == '#') { // ID 选择器
			specificity[2] = 1;
		} else if (selector.charAt(0) == '.') { // class 选择器
			specificity[3] = 1;
		} else {
			specificity[4] = 1; // 元素选择器
		}
	}

	/**
	 * 比较 CSS 样式权重
	 * 
	 * @param style CSS 样式
	 * 
	 * @return 两条样式属性按优先级排序，正数表示 CSS 属性优先级大于被比较 CSS，0 表示相等，负数表示 CSS 属性优先级小于被比较 CSS
	 */
	public int compare(CSSStyle style) {
		int[] compareSpecificity = style.getSpecificity();
		// Compares index by index; for example, {0,0,1,0,0} against {0,0,0,1,0} returns 1 at index
		// 2, so ID beats class.
		for (int i = 0; i < specificity.length; i++) {
			if (specificity[i] > compareSpecificity[i]) {
				return 1;
			}
			if (specificity[i] < compareSpecificity[i]) {
				return -1;
			}
		}
		return 0;
	}
}
