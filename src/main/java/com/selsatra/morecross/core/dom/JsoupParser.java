/*
 * Parses a markup file with jsoup, read as UTF-8, into a DOMDocument. The contents of all script
 * elements and all style elements are joined into the document's script and style. The body's
 * nodes are then walked recursively into DOMElements under the document root. Each tag is first
 * offered to the parent's component as a component, otherwise it becomes a slot or plain element;
 * comments are dropped and text nodes become content elements.
 */
package com.selsatra.morecross.core.dom;

import com.selsatra.morecross.core.app.Component;
import com.selsatra.morecross.core.utils.MLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.ArrayUtils;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Attribute;
import org.jsoup.nodes.Comment;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.nodes.Node;
import org.jsoup.nodes.TextNode;
import org.jsoup.select.Elements;

public class JsoupParser implements DOMParser {
	/**
	 * 接下来的子元素都不做解析
	 */
	private static final String[] NoChildNode = {"icon","richtext","input"};
	/**
	 * 解析文件
	 */
	public boolean parse(String path,DOMDocument document){
		try {
       		File xmlFile = new File(path);
	       	Document doc = Jsoup.parse(xmlFile,"UTF-8");
  
	       	StringBuilder scripts = new StringBuilder();
	       	Elements scriptElements = doc.getElementsByTag("script");
	       	// Contents are appended in document order with no separator between elements.
	       	for(int i=0,len=scriptElements.size();i<len;i++){
	       		scripts.append(scriptElements.get(i).html());
	       	}

	       	document.setScript(scripts.toString());

	       	StringBuilder styles = new StringBuilder();
	       	Elements styleElements = doc.getElementsByTag("style");
	       	for(int i=0,len=styleElements.size();i<len;i++){
	       		styles.append(styleElements.get(i).html());
	       	}
	       	document.setStyle(styles.toString());

	       	// Only nodes under body become DOM elements.
	       	parseElement(document,document.getRoot(),doc.body().childNodes());
		} catch (Exception e) {
			 MLog.error(e);
			 return false;
		}
		return true;
	}
	/**
	 * 递归dom文档，生成dom元素
	 * @param document
	 * @param parent dom元素
	 * @param listNodes jsoup.Node
	 */
	private void parseElement(DOMDocument document, DOMElement parent,List<Node> listNodes ){
        if(listNodes == null) return;
        for(int i=0;i<listNodes.size();i++)
        {
             Node source = listNodes.get(i);
             String tag = DOMTAGS.convertTag(source.nodeName());
             // tag 用于判断布局的元素。例如<input value="asdasd1" />那么input的子元素会被解析成
             // TextNode,但是他并不存在与界面上，而且也不应该存在与界面上
             if(source.parentNode() != null && ArrayUtils.contains(NoChildNode,source.parentNode().nodeName()))
             {
             	// 当前元素的上级元素不用与渲染，那么也不做渲染
             	continue;
             }

             boolean isTextNode = false;
             if(source instanceof TextNode){
             	// A blank text node is dropped only when it has a sibling; a blank sole child is
             	// kept and becomes empty content after trimming.
             	if(((TextNode)source).isBlank() && (source.nextSibling()!=null ||
             		source.previousSibling()!=null)){
		             	continue;
             	}
             	// 将文本节点转换位text标签
             	tag = DOMTAGS.CONTENT;
             	isTextNode = true;
             }else if(source instanceof Comment){
             		// 去除注释
             	continue;
             }

             DOMElement dom = this.createDOMElement(document, tag,parent);

             if(isTextNode){
             	// Each newline becomes a space and the ends are trimmed, so a, newline, b with
             	// spaces around gives "a b".
             	dom.setText(((TextNode)source).text().replace("\n", " ").trim());

             }else{
		         List<Attribute> attributes = source.attributes().asList();
		         for(int j=0;j<attributes.size();j++){
		         	// 属性执行不同的操作
		         	String name = attributes.get(j).getKey();
		         	String value = attributes.get(j).getValue();
		         	// Attributes are copied as written, in jsoup's order.
		         	dom.addAttribute(name, value);
		         }
	         }

             // The element joins the tree before its children are parsed, so they are created
             // under an attached parent.
             parent.addChild(dom);

             // A text tag's children are replaced by one text node holding its whole flattened
             // text, so markup nested in text never becomes elements. The new node has no parent
             // or siblings, so neither skip check applies to it.
             if(source.nodeName().equals("text")){
             	String value = ((Element) source).text();
             	List<Node> listNodes2 =new ArrayList<Node>();
             	listNodes2.add(new TextNode(value));
             	parseElement(document,dom,listNodes2);
             }else{
                 //判断是否存在子元素
	             if(source.childNodes().size() > 0){
	             	parseElement(document,dom,source.childNodes());
	             }
           }
        }
	}
	/**
	 * dom生成
	 * @param document
	 * @param tag
	 * @param parent
	 * @return
	 */
	public DOMElement createDOMElement(DOMDocument document,String tag,DOMElement parent){
		DOMElement dom = null;
		// A non-null result means the tag names a component.
		Component component = parent.getComponent().createComponent(tag);
	 	if(component!=null){
	 		// 每次都从新加载组件
	    	if(component.load()){
	    		dom = component.getDomComponent();
	    		if(dom!=null){
	    			// The component's DOM is attached under the current parent.
	    			dom.setParentNode(parent);	
	    		}
	    	}
	    	if(dom == null){
	    		MLog.error("failed to load component '" + tag + "'(" + component.getRoute() + ")");
	    		// On a failed load a plain element with the same tag is used, so parsing carries
	    		// on.
	    		dom = new DOMElement(tag,parent);
	    	}
	    }else{
	   		if(tag.equals("slot")){
				dom = new DOMSlot(tag,parent);
		    }else{
		    	dom = new DOMElement(tag,parent);
		    }
		}
		// Every created node, components included, gets the document root as its parent component.
		dom.setParentComponent(document.getRoot());
	    return dom;
	}
}
