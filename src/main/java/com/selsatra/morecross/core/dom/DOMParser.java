package com.selsatra.morecross.core.dom;

/**
 * Implementations fill the given DOMDocument from the file at path and report success.
 */
public interface DOMParser {
	/**
	 * 解析器
	 * @param path
	 * @param document
	 * @return
	 */
	public boolean parse(String path,DOMDocument document);
	/**
	 * dom生成
	 * @param document
	 * @param tag
	 * @param parent
	 * @return
	 */
	public DOMElement createDOMElement(DOMDocument document, String tag, DOMElement parent);
}
