package com.selsatra.morecross.core.css;

import com.steadystate.css.parser.CSSOMParser;
import com.steadystate.css.parser.SACParserCSS3;
import com.selsatra.morecross.core.utils.FileUtils;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.utils.PatternUtils;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang3.StringUtils;
import org.w3c.css.sac.InputSource;
import org.w3c.dom.css.CSSImportRule;
import org.w3c.dom.css.CSSRule;
import org.w3c.dom.css.CSSRuleList;
import org.w3c.dom.css.CSSStyleDeclaration;
import org.w3c.dom.css.CSSStyleRule;

/**
 * CSS 文件解析类
 *
 */
public class CSSStyleSheet {

	/**
	 * These are LinkedHashMap instances, so selectors keep the order in which they were first
	 * parsed.
	 */
	HashMap<String, HashMap<String, CSSStyle>> idStyles = new LinkedHashMap<>(); // ID 选择器样式列表
	HashMap<String, HashMap<String, CSSStyle>> classStyles = new LinkedHashMap<>(); // Class 选择器样式列表
	HashMap<String, HashMap<String, CSSStyle>> elementStyles = new LinkedHashMap<>(); // 元素选择器样式列表
	HashMap<String, HashMap<String, CSSStyle>> pseudoStyles = new LinkedHashMap<>(); // 伪选择器样式列表
	private final Set<String> parsingFiles = new HashSet<>(); // 正在解析的文件

	public CSSStyleSheet() {

	}

	/**
	 * 判断是否有样式
	 * 
	 * @return true 有匹配的样式，否则无
	 */
	public boolean hasStyles() {
		return idStyles.size() > 0 || classStyles.size() > 0 || elementStyles.size() > 0
				|| pseudoStyles.size() > 0;
	}

	/**
	 * 获取包含 StyleSheet 列表的对象
	 * 
	 * @param styleKey       样式文件的全路径，作为 StyleSheet 的标识
	 * @param id             元素 ID
	 * @param tag            元素标签
	 * @param styleValueText 该元素的内联样式
	 * @param classes        元素绑定的 Class 数组
	 * @return StyleSheet 对象列表
	 */
	public HashMap<String, CSSStyle> getStyles(String styleKey, String id, String tag, String styleValueText,
			String... classes) {
		// Merges element, then classes, then ID, then inline; for equal rank the later source
		// replaces the earlier one.
		LinkedHashMap<String, CSSStyle> hashMap = new LinkedHashMap<>();
		if (!StringUtils.isEmpty(tag) && elementStyles.containsKey(tag)) {
			putStyles(hashMap, elementStyles.get(tag));
		}
		// classes must not be null; omitting the varargs gives an empty array.
		for (int i = 0; i < classes.length; i++) {
			if (classStyles.containsKey(classes[i])) {
				putStyles(hashMap, classStyles.get(classes[i]));
			}
		}
		if (!StringUtils.isEmpty(id) && idStyles.containsKey(id)) {
			putStyles(hashMap, idStyles.get(id));
		}
		if (!StringUtils.isEmpty(styleValueText)) {
			// Inline text is parsed again on every call.
			putStyles(hashMap, parseStyle(styleValueText, styleKey));
		}
		return hashMap;
	}

	/**
	 * 将两个 Map 列表的值插入到目标 Map
	 * 
	 * @param mapTarget 要合并的目标集合
	 * @param map2      要合并的输入集合
	 */
	public static void putStyles(HashMap<String, CSSStyle> mapTarget, HashMap<String, CSSStyle> map2) {
		Iterator it = map2.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, CSSStyle> entry = (Map.Entry<String, CSSStyle>) it.next();
			CSSStyle cssStyle = mapTarget.get(entry.getKey());
			// The stored CSSStyle objects are the sheet's own instances, not copies.
			if (cssStyle == null || cssStyle.compare(entry.getValue()) <= 0) { // 已有样式优先级不高于新样式时才覆盖
				mapTarget.put(entry.getKey(), entry.getValue());
			}
		}
	}

	/**
	 * 获取绑定了伪标签的样式列表
	 * 
	 * @param id      id
	 * @param tag     标签
	 * @param classes class 列表
	 * @return map 对象
	 */
	public HashMap<String, HashMap<String, CSSStyle>> getPseudoStyles(String id, String tag, String... classes) {
		LinkedHashMap<String, HashMap<String, CSSStyle>> pseudoClsHashMap = new LinkedHashMap<>();
		// For each pseudo name p, keys are "tag:p", ".class:p" and "#id:p", merged in that order.
		for (int i = 0; i < STYLECONSTANT.PSEUDO_TAGS.length; i++) {
			String key = tag + ":" + STYLECONSTANT.PSEUDO_TAGS[i];
			HashMap<String, CSSStyle> hashMap = new HashMap<>();
			if (pseudoStyles.containsKey(key)) {
				putPseudoStyles2Map(pseudoClsHashMap, STYLECONSTANT.PSEUDO_TAGS[i], pseudoStyles.get(key));
			}
			for (int j = 0; j < classes.length; j++) {
				key = "." + classes[j] + ":" + STYLECONSTANT.PSEUDO_TAGS[i];
				if (pseudoStyles.containsKey(key)) {
					putPseudoStyles2Map(pseudoClsHashMap, STYLECONSTANT.PSEUDO_TAGS[i], pseudoStyles.get(key));
				}
			}
			key = "#" + id + ":" + STYLECONSTANT.PSEUDO_TAGS[i];
			if (pseudoStyles.containsKey(key)) {
				putPseudoStyles2Map(pseudoClsHashMap, STYLECONSTANT.PSEUDO_TAGS[i], pseudoStyles.get(key));
			}
		}
		return pseudoClsHashMap;
	}

	/**
	 * 将伪标签列表插入到目标列表中
	 * 
	 * @param map       复合数据结构
	 * @param pseudoKey 伪标签名
	 * @param value     伪标签值
	 */
	private void putPseudoStyles2Map(HashMap<String, HashMap<String, CSSStyle>> map, String pseudoKey,
			HashMap<String, CSSStyle> value) {
		// Later maps overwrite by key without any specificity check.
		if (map.containsKey(pseudoKey)) {
			HashMap<String, CSSStyle> hashMap = map.get(pseudoKey);
			hashMap.putAll(value);
		} else {
			// The first map for a pseudo name is stored as a copy, so later merges for that
			// name do not touch the sheet's own map.
			map.put(pseudoKey, new HashMap<>(value));
		}
	}

	/**
	 * 从文件解析 CSS 样式
	 * 
	 * @param rootPath 根目录
	 * @param filePath 文件相对地址
	 */
	public void parseFromFile(String rootPath, String filePath) {
		// Returns silently when the path is empty or the file does not exist; @import handling
		// also enters here.
		String absolutePath = FileUtils.getAbsolutePath(rootPath, filePath);
		if (filePath.length() > 0 && new File(absolutePath).exists() && parsingFiles.add(absolutePath)) {
			try {
				parseRules(FileUtils.readFile(absolutePath), rootPath, filePath);
			} finally {
				parsingFiles.remove(absolutePath);
			}
		}
	}

	/**
	 * 从字符串解析 CSS 样式
	 * 
	 * @param styleContent 样式列表内容
	 * @param rootPath     根目录
	 * @param filePath     文件相对地址
	 */
	public void parseFromText(String styleContent, String rootPath, String filePath) {
		// Empty content is ignored; null content throws.
		if (styleContent.length() > 0) {
			parseRules(styleContent, rootPath, filePath);
		}
	}

	/**
	 * 解析样式列表
	 * 
	 * @param styleValueText 样式纯文本值
	 * @param stylePath      样式文件路径
	 * @return StylePropertyList 对象列表
	 */
	public HashMap<String, CSSStyle> parseStyle(String styleValueText, String stylePath) {
		LinkedHashMap<String, CSSStyle> hashMap = new LinkedHashMap<>();
		try {
			InputSource is = new InputSource(new StringReader(styleValueText));
			CSSOMParser parser = new CSSOMParser(new SACParserCSS3());
			// Expects a bare declaration list such as "color: red; width: 10px", with no selector
			// or braces.
			CSSStyleDeclaration styles = parser.parseStyleDeclaration(is);
			// The empty selector makes every entry rank as inline in CSSStyle.
			putStyles2Map("", hashMap, styles, stylePath);
		} catch (Exception e) {
			MLog.error(e);
		}
		return hashMap;
	}

	/**
	 * 解析指定 css 内容
	 * 
	 * @param cssContent 样式描述字符串
	 * @param rootPath   样式文件夹地址
	 * @param filePath   样式文件地址
	 */
	private void parseRules(String cssContent, String rootPath, String filePath) {
		InputSource is = new InputSource(new StringReader(cssContent));
		CSSOMParser parser = new CSSOMParser(new SACParserCSS3());
		parser.setErrorHandler(new CSSErrorHandler());
		try {
			org.w3c.dom.css.CSSStyleSheet sheet = parser.parseStyleSheet(is, null, filePath);
			CSSRuleList rules = sheet.getCssRules();
			for (int i = 0; i < rules.getLength(); i++) {
				CSSRule cssRule = rules.item(i);
				short type = cssRule.getType();
				// Rule types other than style and import, such as @media, are ignored.
				if (type == CSSRule.STYLE_RULE) {
					CSSStyleRule styleRule = (CSSStyleRule) cssRule;
					String selector = styleRule.getSelectorText();
					parseStyle(selector, styleRule.getStyle(), filePath);
				} else if (type == CSSRule.IMPORT_RULE) {
					CSSImportRule importRule = (CSSImportRule) cssRule;
					String href = importRule.getHref();
					// filePath must contain a dot. Without one, substring(-1) throws. Importing
					// "base" from "pages/index.css" gives "base.css".
					if (!href.endsWith(filePath.substring(filePath.lastIndexOf(".")))) {
						href = href + filePath.substring(filePath.lastIndexOf("."));
					}
					// Resolved against the importing file's directory, which is everything up to
					// and including the last slash, for example "pages/".
					parseFromFile(rootPath,
							FileUtils.getAppAbsolutePath(filePath.substring(0, filePath.lastIndexOf("/") + 1), href));
				}
			}
		} catch (IOException e) {
			MLog.error(e);
		}
	}

	/**
	 * 解析样式
	 * 
	 * @param selector    样式选择器
	 * @param declaration 样式描述对象
	 * @param stylePath   样式文件路径
	 */
	private void parseStyle(String selector, CSSStyleDeclaration declaration, String stylePath) {
		// A comma at index 0 does not trigger splitting.
		if (selector.indexOf(",") > 0) {
			// 在选择器中有逗号，拆分处理各个选择器
			String[] selectors = PatternUtils.commaPattern.split(selector);
			for (int i = 0; i < selectors.length; i++) {
				if (selectors[i].trim().length() > 0) {
					parseStyle(selectors[i], declaration, stylePath);
				}
			}
			return;
		}
		HashMap<String, CSSStyle> hashMap = null;
		// Apart from pseudo selectors, only the first character picks the bucket. For example,
		// "#a .b" is stored under the ID "a .b".
		if (selector.contains(":")) {
			hashMap = pseudoStyles.get(selector);
			if (hashMap == null) {
				hashMap = new LinkedHashMap<>();
				pseudoStyles.put(selector, hashMap);
			}
		} else if (selector.startsWith("#")) {
			String id = selector.substring(1);
			hashMap = idStyles.get(id);
			if (hashMap == null) {
				hashMap = new LinkedHashMap<>();
				idStyles.put(id, hashMap);
			}
		} else if (selector.startsWith(".")) {
			String cls = selector.substring(1);
			hashMap = classStyles.get(cls);
			if (hashMap == null) {
				// Class buckets are plain HashMap instances, so property order is not kept here,
				// unlike the ID and element buckets.
				hashMap = new HashMap<String, CSSStyle>();
				classStyles.put(cls, hashMap);
			}
		} else {
			hashMap = elementStyles.get(selector);
			if (hashMap == null) {
				hashMap = new LinkedHashMap<>();
				elementStyles.put(selector, hashMap);
			}
		}
		putStyles2Map(selector, hashMap, declaration, stylePath);
	}

	/**
	 * 将样式集合插入到指定列表
	 * 
	 * @param selector    样式选择器
	 * @param hashMap     样式集合列表
	 * @param declaration 样式描述对象
	 * @param stylePath   样式文件路径
	 */
	private void putStyles2Map(String selector, HashMap<String, CSSStyle> hashMap, CSSStyleDeclaration declaration,
			String stylePath) {
		if (hashMap != null) {
			for (int i = 0; i < declaration.getLength(); i++) {
				String styleKey = declaration.item(i);
				String styleValue = declaration.getPropertyValue(styleKey);
				// Per the DOM CSS interface, this is "important" or empty.
				String priority = declaration.getPropertyPriority(styleKey);
				// CSSValueParse adds entries to hashMap directly; declarations are applied in
				// source order.
				CSSValueParse.parse(selector, hashMap, styleKey, styleValue,
						CSSValueParse.getPriority(priority), stylePath);
			}
		}
	}
}
