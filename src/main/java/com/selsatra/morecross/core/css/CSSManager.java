package com.selsatra.morecross.core.css;

import java.util.HashMap;

/**
 * 样式管理器
 * 对 HashMap 中 CSSStyleSheet 的管理类
 *
 */
public class CSSManager {

	/** CSSStyleSheet 管理数组 */
	HashMap<String, CSSStyleSheet> styleSheetHashMap = new HashMap<>();

	/**
	 * 通过 key 获取 StyleSheet
	 * 
	 * @param key 标识字符串
	 * @return StyleSheet
	 */
	public CSSStyleSheet create(String key) {
		// A sheet is created on first request only; later calls with the same key return that same
		// sheet.
		if (!styleSheetHashMap.containsKey(key)) {
			styleSheetHashMap.put(key, new CSSStyleSheet());
		}
		return styleSheetHashMap.get(key);
	}
}
