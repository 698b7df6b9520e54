/*
 * Models one element in a tree of markup nodes, holding its attributes, class lists, event and
 * data maps, and a Yoga style node whose children mirror the element's child list. Each attribute
 * key is sorted into a bind type and its value is passed through the bind manager. Later binding
 * changes come back through bindNotify, which dispatches by type and asks the root to refresh when
 * layout may have changed. Rendering has a fixed order: renderStyle resolves style sheets
 * top-down, renderView creates views and pushes style values into Yoga, and after layout reSize
 * places each view at its computed position. Loop templates are expanded by cloning one copy per
 * data item next to the template, and if/elif/else chains are resolved across siblings by setting
 * visibility, where 2 means hidden.
 */
package com.selsatra.morecross.core.dom;

import android.graphics.PointF;
import android.graphics.Rect;

import com.facebook.yoga.YogaDisplay;
import com.facebook.yoga.YogaEdge;
import com.facebook.yoga.YogaMeasureFunction;
import com.facebook.yoga.YogaMeasureMode;
import com.facebook.yoga.YogaMeasureOutput;
import com.facebook.yoga.YogaNode;
import com.facebook.yoga.YogaPositionType;
import com.facebook.yoga.YogaUnit;
import com.facebook.yoga.YogaValue;
import com.selsatra.morecross.core.app.Component;
import com.selsatra.morecross.core.bind.BindEntity;
import com.selsatra.morecross.core.bind.BindManager;
import com.selsatra.morecross.core.bind.BindType;
import com.selsatra.morecross.core.bind.ForItemBindEntity;
import com.selsatra.morecross.core.bind.IBindFunction;
import com.selsatra.morecross.core.css.CSSStyle;
import com.selsatra.morecross.core.css.STYLECONSTANT;
import com.selsatra.morecross.core.css.value.Rectangle;
import com.selsatra.morecross.core.css.value.StyleValue;
import com.selsatra.morecross.core.event.EventConstant;
import com.selsatra.morecross.core.json.JSONArray;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.utils.PatternUtils;
import com.selsatra.morecross.core.view.UIBase;
import com.selsatra.morecross.core.view.UIContainer;
import com.selsatra.morecross.core.view.UIFactory;
import com.selsatra.morecross.core.view.container.UIFixed;
import com.selsatra.morecross.core.view.content.UITextContent;
import com.selsatra.morecross.core.view.graphics.UIPosition;
import com.selsatra.morecross.core.view.graphics.UISize;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;

import org.apache.commons.lang3.ArrayUtils;
import org.apache.commons.lang3.StringUtils;

/**
 * Implements YogaMeasureFunction so leaf elements can report their view's content size to Yoga,
 * and IBindFunction so the binding layer can call back into the element.
 */
public class DOMElement implements Cloneable, YogaMeasureFunction, IBindFunction {
    /**
     * Sibling links are set by addChildAt and walked by bindIfChanged to find the other branches
     * of an if/elif/else chain.
     */
    private DOMElement nextSibling;
    private DOMElement previousSibling;
    /**
     * True when the tag appears in STYLECONSTANT.PSEUDO_TAGS; the constructor computes it after
     * the default assignment.
     */
    private boolean isPseudo;
    /**
     * False for tags listed in DOMTAGS.NOUI; such elements get no view in renderView, and
     * getParentUINode skips them.
     */
    private boolean isUI;

    /**
     * A random UUID, used as the watcher id in for-item bindings and for lookups; a clone receives
     * a new one through reset.
     */
    private String uid;

    /**
     * Pseudo records held on a parent: each pairs the child that declared before/after styles with
     * the pseudo element generated for it.
     */
    private ArrayList<PesudoInfo> pseudoInfos;
    protected DOMElement parentNode;
    /**
     * Event name to handler expression for "bind" prefixed keys; catchTouchEventHashMap below
     * holds the "catch" prefixed ones.
     */
    private HashMap<String, String> bindTouchEventHashMap;
    private HashMap<String, String> catchTouchEventHashMap;
    private HashMap<String, String> animationEventHashMap;
    /**
     * Keys are the data attribute name without its "data-" prefix, lowercased.
     */
    private HashMap<String, String> dataHashMap;
    private String tag;
    private HashMap<String, String> attributes;
    private List<String> classNames;
    /**
     * getStyles concatenates insertClassNames, then the class attribute's names, then
     * addClassNames, in that order.
     */
    private List<String> insertClassNames;
    private List<String> addClassNames;
    private DOMStyleSheet styleSheet;
    /**
     * Yoga node for this element; its children are kept at the same indexes as childNodes.
     */
    protected DOMStyleNode styleNode;
    /**
     * Pseudo state name to style sheet, for example "active" from a hover class.
     */
    private HashMap<String, DOMStyleSheet> pseudoStyleSheet;
    protected String text;


    /**
     * root, parentComponent and component are copied from the parent in setParentNode, so a
     * parentless element leaves them null.
     */
    protected DOMComponent root;
    protected DOMComponent parentComponent;
    protected Component component;
    private UIBase uiView;
    /**
     * The container this element's view is added to; descendants of a container view use that view
     * instead.
     */
    protected UIContainer container;
    private BindManager bindManager;
    /**
     * Watcher ids registered through watchForItem, unregistered from the component the next time
     * bindForChanged runs.
     */
    private ArrayList<String> bindWatcherIds;
    private ArrayList<DOMElement> childNodes;
    /**
     * Clones produced by bindForChanged from this template, one for each item of the bound array.
     */
    private ArrayList<DOMElement> forItems;
    /**
     * Nearest enclosing element with a for binding; for descendants of a loop copy it points at
     * the template.
     */
    private DOMElement parentFor;

    /**
     * 0 shows the element and 2 hides it; the value goes to the view's setVisibility and to Yoga
     * display.
     */
    protected int visible;
    /**
     * Set at the end of renderView; before that, setVisible and refresh only store state.
     */
    private boolean isRendred;
    /**
     * Set once a bind change has triggered a root refresh; changeClassName passes it on to
     * refresh.
     */
    private boolean islayout;
    /**
     * Comma-prefixed path of loop indexes; a nested loop item with parent index ",1" at position 0
     * gets ",1,0".
     */
    private String forIndex;

    /**
     * A null parent leaves component, root, parentComponent and parentFor null. Tag-based flags
     * are computed before setParentNode runs.
     */
    public DOMElement(String tag, DOMElement parent) {
        this.isPseudo = false;
        this.isUI = true;
        this.pseudoInfos = new ArrayList<PesudoInfo>();
        this.bindTouchEventHashMap = new HashMap<String, String>();
        this.catchTouchEventHashMap = new HashMap<String, String>();
        this.animationEventHashMap = new HashMap<String, String>();
        this.dataHashMap = new HashMap<String, String>();
        this.isRendred = false;
        this.forIndex = "";
        this.addClassNames = new ArrayList<String>();
        this.insertClassNames = new ArrayList<String>();
        this.classNames = new ArrayList<String>();
        this.visible = 0;
        this.islayout = false;
        this.forItems = new ArrayList<>();
        this.bindWatcherIds = new ArrayList<String>();
        this.bindManager = new BindManager(this);
        this.uid = UUID.randomUUID().toString();

        this.tag = tag;
        this.childNodes = new ArrayList<DOMElement>();
        this.attributes = new HashMap<String, String>();
        this.styleSheet = new DOMStyleSheet(this);
        this.pseudoStyleSheet = new HashMap<>();
        this.styleNode = new DOMStyleNode();
        this.isPseudo = ArrayUtils.indexOf(STYLECONSTANT.PSEUDO_TAGS, this.tag) > -1;
        this.isUI = ArrayUtils.indexOf(DOMTAGS.NOUI, this.tag) < 0;
        this.setParentNode(parent);
    }

    public UIContainer getContainer() {
        return this.container;
    }

    /**
     * A null parent is ignored and the previous parent kept. When called from the constructor,
     * parentNode.bindManager.hasFor reflects the parent's attributes added so far, so a parent
     * with a for binding becomes this element's loop ancestor.
     */
    public void setParentNode(final DOMElement parentNode) {
        if (parentNode == null) {
            return;
        }
        this.parentNode = parentNode;
        this.component = parentNode.component;
        this.root = parentNode.root;
        this.parentComponent = parentNode.parentComponent;

        if(parentNode.bindManager.hasFor()){
            this.parentFor = parentNode;
        }else {
            this.parentFor = parentNode.parentFor;
        }
    }

    public void setParentComponent(DOMComponent parentComponent) {
        this.parentComponent = parentComponent;
    }

    /**
     * Classifies the key, normalises loop helper keys, evaluates the value through the bind
     * manager and stores it. For example a key ending in ":for-item" is stored under ":for-item"
     * whatever its prefix.
     */
    public void addAttribute(String key, String value) {
        BindType bindType = this.getBindType(key);
        String name = key;
        // A for template with no enclosing loop is hidden; only its clones display items.
        if (bindType == BindType.FOR) {
            if (this.parentFor == null) {
                this.setVisible(2);
            }
        } else if (bindType == BindType.ATTR) {
            if (key.endsWith(":for-index")) {
                name = ":for-index";
            } else if (key.endsWith(":for-item")) {
                name = ":for-item";
            } else if (key.endsWith(":key")) {
                name = ":key";
            }
        }
        // The bind manager may register a binding for this uid and key, and returns the value to
        // store.
        value = this.checkBindExp(bindType, name, value);
        this.putAttribute(name, value);
        // Event bindings are stored both as attributes and in the touch event maps.
        if (bindType == BindType.EVENT) {
            this.putTouchEventAttribute(name, value);
        }
        // Data attributes go to the dataset, and every other key is offered to the component as a
        // property; putProperty does nothing for elements that are not DOMComponent.
        if (bindType == BindType.DATA) {
            this.putDataAttribute(name, value);
        } else {
            this.putProperty(name, value);
        }
    }

    /**
     * Prefix checks run before suffix checks, so a key starting with "bind" or "catch" never
     * becomes IF or FOR. For "catch:touchstart" the prefix and first colon are stripped, leaving
     * "touchstart", which is EVENT only if it is in EventConstant.touchEventNames.
     */
    private BindType getBindType(String key) {
        BindType bindType = BindType.NONE;
        if (key.equals("style") || key.equals("class")) {
            bindType = BindType.STYLE;
        } else if (key.startsWith("catch") || key.startsWith("bind")) {
            bindType = BindType.ATTR;
            String name;
            if (key.startsWith("catch")) {
                name = key.substring(5).replaceFirst(":", "");
                if (ArrayUtils.contains(EventConstant.touchEventNames, name)) {
                    bindType = BindType.EVENT;
                }
            } else {
                name = key.substring(4).replaceFirst(":", "");
                if (ArrayUtils.contains(EventConstant.touchEventNames, name)) {
                    bindType = BindType.EVENT;
                }
            }
        } else if (key.startsWith("data-")) {
            bindType = BindType.DATA;
        } else if (key.equals("slot")) {
            bindType = BindType.SLOT;
        } else if (key.endsWith(":if")) {
            bindType = BindType.IF;
        } else if (key.endsWith(":elif")) {
            bindType = BindType.IF;
        } else if (key.endsWith(":else")) {
            bindType = BindType.IF;
        } else if (key.endsWith(":for")) {
            bindType = BindType.FOR;
            // Side effect of classification: a for template with no loop ancestor is hidden here
            // as well.
            if (this.parentFor == null) {
                this.setVisible(2);
            }
        } else {
            bindType = BindType.ATTR;
        }
        return bindType;
    }

    //置属性
    public void putAttribute(String name, String value) {
        // The class attribute is split on PatternUtils.spacePattern and replaces the whole
        // previous class list.
        if (name.equals("class")) {
            this.classNames.clear();
            this.classNames.addAll(Arrays.asList(PatternUtils.spacePattern.split(value)));
        }
        this.attributes.put(name, value);
    }


    /**
     * Each match of propertyPattern in the name is replaced by its first capture group in upper
     * case; text outside the matches is kept unchanged.
     */
    public void putProperty(String name, String value) {
        if (this.isComponent()) {
            String propertyName = name;
            Matcher propertyMatcher = PatternUtils.propertyPattern.matcher(name);
            if (propertyMatcher.find()) {
                StringBuffer buffer = new StringBuffer();
                do {
                    // quoteReplacement keeps any "$" or "\" in the group text from being read as
                    // replacement syntax.
                    propertyMatcher.appendReplacement(buffer, Matcher.quoteReplacement(propertyMatcher.group(1).toUpperCase()));
                } while (propertyMatcher.find());
                propertyMatcher.appendTail(buffer);
                propertyName = buffer.toString();
            }
            ((DOMComponent) this).ownComponent.setProperty(propertyName, value);
        }
    }

    public HashMap<String, String> getAttributes() {
        return this.attributes;
    }

    /**
     * Returns an empty string for a missing key, so callers can call equals on the result
     * directly.
     */
    public String getAttribute(String name) {
        String value = "";
        if (this.attributes.containsKey(name)) {
            value = this.attributes.get(name);
        }
        return value;
    }

    public boolean hasAttribute(String name) {
        return this.attributes.containsKey(name);
    }

    /**
     * Strips the "catch" or "bind" prefix and the first colon, so "catch:tap" is stored as "tap"
     * in the catch map. Names with neither prefix are ignored.
     */
    private void putTouchEventAttribute(String name, String value) {
        String eventName;
        if (name.startsWith("catch")) {
            eventName = name.substring(5).replaceFirst(":", "");
            this.catchTouchEventHashMap.put(eventName, value);
        } else if (name.startsWith("bind")) {
            eventName = name.substring(4).replaceFirst(":", "");
            this.bindTouchEventHashMap.put(eventName, value);
        }
    }

    private void putDataAttribute(String name, String value) {
        // substring(5) removes the five characters of "data-"; "data-User" becomes "user".
        String dataName = name.substring(5).toLowerCase();
        this.dataHashMap.put(dataName, value);
        if (this.isComponent()) {
            ((DOMComponent) this).ownComponent.setDataset(dataName, value);
        }
    }

    private void putHoverClass(String hoverClassName) {
        // Hover styles are looked up by class name only and stored under the "active" pseudo
        // state.
        this.savePseudoStyle("active", this.component.getStyles("", "", "", hoverClassName));
    }

    public HashMap<String, String> getAnimationEventHashMap() {
        return this.animationEventHashMap;
    }

    public HashMap<String, String> getBindTouchEventHashMap() {
        return this.bindTouchEventHashMap;
    }

    public HashMap<String, String> getCatchTouchEventHashMap() {
        return this.catchTouchEventHashMap;
    }

    public HashMap<String, String> getDataHashMap() {
        return this.dataHashMap;
    }

    /**
     * Elements without a slot attribute belong to the slot named "__default__".
     */
    public String getSlotName() {
        String slotName = "";
        if (this.hasAttribute("slot")) {
            slotName = this.getAttribute("slot");
        } else {
            slotName = "__default__";
        }
        return slotName;
    }

    public String getUid() {
        return this.uid;
    }

    public int getZIndex() {
        return this.styleSheet.getZIndex();
    }

    public void addChild(DOMElement domElement) {
        this.addChildAt(this.childNodes.size(), domElement);
    }

    /**
     * Index must be between 0 and the child count. Inserting at 1 into [A, B] links A as previous
     * and B as next sibling, then puts the element at the same index in childNodes and in the Yoga
     * node.
     */
    public void addChildAt(int index, DOMElement element) {
        if (index - 1 > -1) {
            element.previousSibling = this.childNodes.get(index - 1);
            element.previousSibling.nextSibling = element;

        }
        element.nextSibling = index < this.childNodes.size() ? this.childNodes.get(index) : null;
        if (element.nextSibling != null) {
            element.nextSibling.previousSibling = element;
        }
        if (element instanceof DOMSlot && this.parentComponent != null) {
            this.parentComponent.putSlot((DOMSlot) element);
        }
        this.childNodes.add(index, element);
        this.styleNode.addChildAt(element.styleNode, index);
        // An existing parent is kept; elements built with a parent already have one from
        // setParentNode.
        if (element.parentNode == null) {
            element.parentNode = this;
        }
        // The child takes the parent's visibility, so adding under a hidden parent hides the child
        // and its subtree.
        element.setVisible(this.visible);
        element.setContainer(this.container);
        // Before rendering no view exists yet, so this call only recurses.
        element.addToContainer(true);
    }

    /**
     * The element is looked up separately in childNodes and in the Yoga children, then its views
     * are detached recursively and its container cleared.
     */
    public void removeChild(DOMElement element) {
        int index= this.childNodes.indexOf(element);
        if(index>-1){
            this.childNodes.remove(index);
        }
        index = this.styleNode.indexOf(element.styleNode);
        if(index>-1){
            element.styleNode = this.styleNode.removeChildAt(index);
        }
        element.parentNode = null;
        element.removeFromConainer(true);
        element.container = null;
    }

    /**
     * Adds this view only when both the view and a container exist; with isChildren true the whole
     * subtree is added.
     */
    private void addToContainer(boolean isChildren) {
        if (this.uiView != null && this.container != null) {
            container.addChild(this.uiView);
        }
        if (isChildren) {
            for (int i = 0; i < this.childNodes.size(); i++) {
                this.childNodes.get(i).addToContainer(isChildren);
            }
        }
    }


    /**
     * Mirrors addToContainer: detaches this view from its container and, if asked, the views of
     * the whole subtree.
     */
    private void removeFromConainer(boolean isChildren) {
        if (this.uiView != null) {
            container.removeChild(this.uiView);
        }
        if (isChildren) {
            for (int i = 0; i < this.childNodes.size(); i++) {
                this.childNodes.get(i).removeFromConainer(isChildren);
            }
        }
    }

    /**
     * Tries direct children first; otherwise falls back to a deep search that does not enter
     * component children.
     */
    public void removeChild(String uid) {
        for (DOMElement child : this.childNodes) {
            if (child.uid.equals(uid)) {
                this.removeChild(child);
                return;
            }
        }
        this.removeChild(this.getElementByUid(uid, false));
    }

    /**
     * Clears the Yoga children back to front so each removal index stays valid.
     */
    public void clearChild() {
        this.childNodes.clear();
        for (int i = this.styleNode.getChildCount() - 1; i >= 0; i--) {
            styleNode.removeChildAt(i);
        }
    }

    public ArrayList<DOMElement> getChildNodes() {
        return this.childNodes;
    }

    public boolean hasChild() {
        return this.childNodes.size() > 0;
    }

    public boolean containsChild(DOMElement element) {
        boolean hasElemment = false;
        if (this.childNodes.indexOf(element) > -1) {
            hasElemment = true;
        }
        return hasElemment;
    }

    public boolean containsChild(String uid) {
        boolean hasElemment = false;
        for (int i = 0; i < this.childNodes.size(); i++) {
            if (this.childNodes.get(i).uid.equals(uid)) {
                hasElemment = true;
                break;
            }
        }
        return hasElemment;
    }

    public DOMElement getParentNode() {
        return this.parentNode;
    }

    /**
     * Skips ancestors whose tag has no UI and returns the nearest one that has; null at the root.
     */
    public DOMElement getParentUINode() {
        if (this.parentNode != null) {
            if (this.parentNode.isUI()) {
                return this.parentNode;
            } else {
                return this.parentNode.getParentUINode();
            }
        }
        return null;
    }

    public UIBase getUiView() {
        return this.uiView;
    }

    /**
     * Used by clone so the copy starts without a view and with its own uid.
     */
    private void reset() {
        this.uiView = null;
        this.uid = UUID.randomUUID().toString();
    }

    public DOMStyleSheet getStyleSheet() {
        return this.styleSheet;
    }

    /**
     * Layout x and y of this node relative to its Yoga parent.
     */
    public PointF getOffset() {
        return new PointF(this.styleNode.getLayoutX(), this.styleNode.getLayoutY());
    }

    public String getTag() {
        return this.tag;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public boolean isRoot() {
        return this.parentNode == null;
    }

    public boolean isComponent() {
        return (this instanceof DOMComponent);
    }

    public DOMComponent getRoot() {
        return this.root;
    }

    public Component getComponent() {
        return this.component;
    }

    public boolean isUI() {
        return this.isUI;
    }

    public void setText(String text) {
        this.setText(text, true);
    }

    public void setText(String text, boolean parse) {
        if (parse) {
            this.text = this.checkBindExp(BindType.TEXT, "text", text);
        } else {
            this.text = text;
        }
    }

    public String getText() {
        return this.text;
    }

    public DOMElement getElementByUid(String uid) {
        return this.getElementByUid(uid, true);
    }

    /**
     * Depth first. With isSlot false a component child is not entered: if its uid matches, this
     * element is returned rather than the child. Deeper levels are searched with isSlot true, and
     * a component's slot children are searched after its direct children.
     */
    public DOMElement getElementByUid(String uid, boolean isSlot) {
        if (this.uid.equals(uid)) {
            return this;
        }
        DOMElement domElement = null;
        for (int i = 0; i < this.childNodes.size(); i++) {
            if (this.childNodes.get(i).isComponent() && !isSlot) {
                if (this.childNodes.get(i).uid.equals(uid)) {
                    return this;
                }
            } else {
                domElement = this.childNodes.get(i).getElementByUid(uid);
                if (domElement != null) {
                    return domElement;
                }
            }
        }
        if (this.isComponent()) {
            DOMComponent component = (DOMComponent) this;
            for (int i = 0; i < component.slotChildren.size(); i++) {
                DOMElement slotElement = component.slotChildren.get(i).getElementByUid(uid, isSlot);
                if (slotElement != null) {
                    return slotElement;
                }
            }
        }
        return null;
    }

    /**
     * Only descendants are tested, never this element; a child matching the id is returned before
     * its own subtree is searched. Component children are searched through their slotChildren
     * instead of their childNodes.
     */
    public DOMElement getElementById(String id) {
        if (StringUtils.isEmpty(id)) {
            return null;
        }
        DOMElement domElement;
        for (int i = 0; i < this.childNodes.size(); i++) {
            DOMElement childElement = this.childNodes.get(i);
            if (childElement.getAttribute("id").equals(id)) {
                return this.childNodes.get(i);
            } else {
                if (childElement.isComponent()) {
                    for (DOMElement element : ((DOMComponent) childElement).slotChildren) {
                        domElement = element.getElementById(id);
                        if (domElement != null) {
                            return domElement;
                        }
                    }

                } else {
                    domElement = childElement.getElementById(id);
                    if (domElement != null) {
                        return domElement;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Collects matching descendants, each parent before its descendants; component children
     * contribute their slot children. With no tags given the result is an empty list.
     */
    public List<DOMElement> getElementsByTagName(String... tags) {
        List<DOMElement> domElements = new ArrayList<DOMElement>();
        for (int j = 0; j < this.childNodes.size(); j++) {
            DOMElement childElement = this.childNodes.get(j);
            for (String s : tags) {
                if (childElement.getTag().equals(s)) {
                    domElements.add(childElement);
                    break;
                }
            }
            if (childElement.isComponent()) {
                for (DOMElement element : ((DOMComponent) childElement).slotChildren) {
                    domElements.addAll(element.getElementsByTagName(tags));
                }

            } else {
                domElements.addAll(childElement.getElementsByTagName(tags));
            }
        }
        return domElements;
    }

    protected void render() {

    }


    /**
     * Runs top-down because setInheritStyle reads the parent's resolved values, so a parent must
     * be styled before its children.
     */
    protected void renderStyle() {
        this.getStyles();
        this.setInheritStyle();

        for (int i = 0; i < this.childNodes.size(); i++) {
            this.childNodes.get(i).renderStyle();
        }
    }

    /**
     * Copies six inherited text properties from the parent's sheet; a root element inherits
     * nothing.
     */
    private void setInheritStyle() {
        if (this.parentNode != null) {
            this.styleSheet.setParentFontFamily(this.parentNode.styleSheet.getFontFamilyValue());
            this.styleSheet.setParentColor(this.parentNode.styleSheet.getColorValue());
            this.styleSheet.setParentFontSize(this.parentNode.styleSheet.getFontSizeValue());
            this.styleSheet.setParentFontStyle(this.parentNode.styleSheet.getFontStyleValue());
            this.styleSheet.setParentLineHeight(this.parentNode.styleSheet.getLineHeightValue());
            this.styleSheet.setParentFontVariant(this.parentNode.styleSheet.getFontVariantValue());
        }

    }

    /**
     * The container argument receives this element's view; children get this view if it is a
     * container, a new fixed container if the element is fixed, or the same container otherwise.
     */
    protected void renderView(UIContainer container) {
        this.container = container;

        if (this.isUI) {
            this.uiView = UIFactory.createInstance(this.component.getContext(), this);
            this.uiView.render();

            // A fixed element gets its own UIFixed, which becomes the container for its children,
            // and its uid is registered with the component as a page-level fixed element.
            if (this.styleSheet.getPositionString().equals("fixed")) {
                UIFixed fixed = new UIFixed(this.component.getContext());
                container = fixed;
                fixed.create();
                this.container = container;
                this.component.setToPageFixedDomIdMap(this.uid);
            } else {
                if (this.uiView != null && this.uiView.isContainer()) {

                    container = (UIContainer) this.uiView;
                }
                this.uiView.setText(this.getText());
                //设置显示类型
                this.uiView.setVisibility(this.visible);
                // Adds only this view; each child adds its own view when its renderView runs.
                this.addToContainer(false);
            }


            // Text content views are also handed to the parent's view, which must exist for this
            // line to work.
            if (this.uiView instanceof UITextContent) {
                this.parentNode.getUiView().addChildText((UITextContent) this.uiView);
            }

        }

        // Yoga values are set before the measure function so the node is fully styled before its
        // first layout.
        this.setPosition();
        // Only leaf nodes with a view get the measure function, since Yoga measures only nodes
        // without children; slot elements are excluded.
        if (this.uiView != null && styleNode.getChildCount() < 1 && !this.getTag().equals("slot")) {
            styleNode.setMeasureFunction(this);
        }

        for (int i = 0; i < this.childNodes.size(); i++) {
            this.childNodes.get(i).renderView(container);
        }
        // Marked rendered only after the whole subtree has rendered, then the view is told its
        // children are done.
        this.isRendred = true;

        if (this.uiView != null) {
            this.uiView.childRenderd();
        }
    }

    protected void addPseudo(PesudoInfo pesudoInfo) {
        this.pseudoInfos.add(pesudoInfo);
    }

    private void setContainer(UIContainer container) {
        this.container = container;
        if (this.uiView == null || !this.uiView.isContainer()) {
            for (int i = 0; i < this.childNodes.size(); i++) {
                this.childNodes.get(i).setContainer(container);
            }
        }
    }

    /**
     * Walks backwards so removing a record does not shift records still to be checked.
     */
    protected void removePseudo(DOMElement owner) {
        for (int i = this.pseudoInfos.size() - 1; i > -1; i--) {
            if (this.pseudoInfos.get(i).owner.equals(owner)) {
                int index = this.childNodes.indexOf(this.pseudoInfos.get(i));
                if (index > 0) {
                    this.childNodes.remove(index);
                }
                this.pseudoInfos.remove(i);
            }
        }
    }

    class PesudoInfo {
        public DOMElement owner;
        public DOMElement pseudo;

        PesudoInfo(DOMElement owner, DOMElement pseudo) {
            this.owner = owner;
            this.pseudo = pseudo;
        }
    }

    /**
     * The sheet is cleared first so classes that were removed do not keep their styles. Example
     * order for inserted [a], class "b c", added [d]: a, b, c, d.
     */
    private void getStyles() {
        String id = this.getAttribute("id");
        String style = this.getAttribute("style");
        this.styleSheet.clear();
        List<String> configClassNames = new ArrayList<String>(this.insertClassNames.size() + this.classNames.size() + this.addClassNames.size());
        configClassNames.addAll(this.insertClassNames);
        configClassNames.addAll(this.classNames);
        configClassNames.addAll(this.addClassNames);
        this.styleSheet.setStyles(this.getStyles(id, this.tag, style, configClassNames.toArray(new String[]{})));
    }


    public HashMap<String, CSSStyle> getStyles(String id, String tag, String style, String[] classNames) {
        return this.component.getStyles(id, tag, style, classNames);
    }

    /**
     * Root elements are skipped. Records this element registered on its parent are dropped first,
     * then "before" and "after" produce new pseudo elements under the parent, and any other state
     * name is stored as a pseudo style sheet.
     */
    private void getPseudoStyles() {
        if (this.parentNode == null) {
            return;
        }
        String id = this.getAttribute("id");

        HashMap<String, HashMap<String, CSSStyle>> styles = this.component.getPseudoStyles(id, this.tag, this.classNames.toArray(new String[]{}));
        this.parentNode.removePseudo(this);
        Set<String> pseudos = styles.keySet();
        for (String name : pseudos) {
            if (name.equals("before")) {
                DOMElement pseudoElement = new DOMElement("before", this.parentNode);
                pseudoElement.styleSheet.setStyles(styles.get(name));
                this.parentNode.addPseudo(this.new PesudoInfo(this, pseudoElement));
            } else if (name.equals("after")) {
                DOMElement pseudoElement = new DOMElement("after", this.parentNode);
                pseudoElement.styleSheet.setStyles(styles.get(name));
                this.parentNode.addPseudo(this.new PesudoInfo(this, pseudoElement));
            } else {
                this.savePseudoStyle(name, styles.get(name));
            }
        }
    }

    /**
     * The sheet for a state is created on first use; later calls pass more styles to the same
     * sheet through putStyles.
     */
    private void savePseudoStyle(String name, HashMap<String, CSSStyle> styles) {
        if (!this.pseudoStyleSheet.containsKey(name)) {
            this.pseudoStyleSheet.put(name, new DOMStyleSheet(this));
        }
        this.pseudoStyleSheet.get(name).putStyles(styles);
    }

    public void refresh() {
    }

    /**
     * Reapplies style values to the Yoga nodes of the whole subtree.
     */
    protected void updatePosition() {
        this.setPosition();
        for (DOMElement element : this.childNodes) {
            element.updatePosition();
        }
    }

    /**
     * Padding and border must be set before setSize, because setSize reads them back from the Yoga
     * node for content-box sizing. Fixed is mapped to ABSOLUTE since Yoga has no fixed position
     * type.
     */
    private void setPosition() {
        AppMetrics metrics = this.component.getAppMetrics();
        this.setFlex(metrics);

        YogaPositionType yogaPositionType = this.styleSheet.getPosition();
        if (this.styleSheet.isFixed()) {
            yogaPositionType = YogaPositionType.ABSOLUTE;

        }
        this.styleNode.setPositionType(yogaPositionType);
        boolean isBoxSizingBorderBox = this.styleSheet.getBoxSizing().equals("border-box");
        //设置被边距
        this.setMargin(YogaEdge.TOP, this.styleSheet.getMarginTop(), metrics);
        this.setMargin(YogaEdge.RIGHT, this.styleSheet.getMarginRight(), metrics);
        this.setMargin(YogaEdge.BOTTOM, this.styleSheet.getMarginBottom(), metrics);
        this.setMargin(YogaEdge.LEFT, this.styleSheet.getMarginLeft(), metrics);
        //设置填充
        this.setPadding(YogaEdge.TOP, this.styleSheet.getPaddingTop(), metrics);
        this.setPadding(YogaEdge.RIGHT, this.styleSheet.getPaddingRight(), metrics);
        this.setPadding(YogaEdge.BOTTOM, this.styleSheet.getPaddingBottom(), metrics);
        this.setPadding(YogaEdge.LEFT, this.styleSheet.getPaddingLeft(), metrics);
        this.setBorder(YogaEdge.TOP, this.styleSheet.getBorderTopWidth(), metrics);
        this.setBorder(YogaEdge.RIGHT, this.styleSheet.getBorderRightWidth(), metrics);
        this.setBorder(YogaEdge.BOTTOM, this.styleSheet.getBorderBottomWidth(), metrics);
        this.setBorder(YogaEdge.LEFT, this.styleSheet.getBorderLeftWidth(), metrics);
        //设置宽和高
        StyleValue width = this.styleSheet.getWidth();
        this.setSize(YogaEdge.HORIZONTAL, width, metrics, isBoxSizingBorderBox);
        StyleValue minwidth = this.styleSheet.getMinWidth();
        this.setMinSize(YogaEdge.HORIZONTAL, minwidth, metrics);
        StyleValue maxWidth = this.styleSheet.getMaxWidth();
        this.setMaxSize(YogaEdge.HORIZONTAL, maxWidth, metrics);
        // For auto-height views the style height is not applied, so the Yoga node keeps whatever
        // height it had.
        if (this.uiView == null || !this.uiView.isAutoHeight()) {
            StyleValue height = this.styleSheet.getHeight();
            this.setSize(YogaEdge.VERTICAL, height, metrics, isBoxSizingBorderBox);
        }
        StyleValue minHeight = this.styleSheet.getMinHeight();
        this.setMinSize(YogaEdge.VERTICAL, minHeight, metrics);
        StyleValue maxHeight = this.styleSheet.getMaxHeight();
        this.setMaxSize(YogaEdge.VERTICAL, maxHeight, metrics);
        this.setPosition(metrics);
    }

    /**
     * An element is display none when its Yoga parent is display none or when it is hidden itself.
     * Flex basis is tried as percent, then unit, then plain number, and falls back to auto.
     */
    private void setFlex(AppMetrics metrics) {

        if (this.parentNode != null && this.parentNode.styleNode.getDisplay() == YogaDisplay.NONE) {
            this.styleNode.setDisplay(YogaDisplay.NONE);
        } else {
            this.styleNode.setDisplay(this.visible == 2 ? YogaDisplay.NONE : this.styleSheet.getFlexDisplay());
        }
        this.styleNode.setFlexGrow(this.styleSheet.getFlexGrow());
        this.styleNode.setFlexShrink(this.styleSheet.getFlexShrink());
        StyleValue styleValue = this.styleSheet.getFlexBasis();
        if (styleValue.isPercent()) {
            this.styleNode.setFlexBasisPercent(styleValue.getFloat());
        } else if (styleValue.isUnit()) {
            this.styleNode.setFlexBasis(styleValue.getFloat(metrics.getDensityDpi(), metrics.getBasePixels()));
        } else if (styleValue.isNumber()) {
            this.styleNode.setFlexBasis(styleValue.getFloat());
        } else {
            this.styleNode.setFlexBasisAuto();
        }
        this.styleNode.setFlexDirection(this.styleSheet.getFlexDirection());
        this.styleNode.setWrap(this.styleSheet.getWrap());
        this.styleNode.setJustifyContent(this.styleSheet.getJustifyContent());
        this.styleNode.setAlignItems(this.styleSheet.getAlignItems());
        this.styleNode.setAlignContent(this.styleSheet.getAlignContent());
        this.styleNode.setAlignSelf(this.styleSheet.getAlignSelf());
    }

    private void setPosition(AppMetrics metrics) {
        this.setPosition(YogaEdge.TOP, this.styleSheet.getTop(), metrics);
        this.setPosition(YogaEdge.RIGHT, this.styleSheet.getRight(), metrics);
        this.setPosition(YogaEdge.BOTTOM, this.styleSheet.getBottom(), metrics);
        this.setPosition(YogaEdge.LEFT, this.styleSheet.getLeft(), metrics);
    }

    /**
     * Null and unrecognised values both clear the edge to StyleValue.UNDEFINED.
     */
    private void setPosition(YogaEdge yogaEdge, StyleValue styleValue, AppMetrics metrics) {
        if (styleValue == null) {
            styleNode.setPosition(yogaEdge, StyleValue.UNDEFINED);
        } else if (styleValue.isPercent()) {
            this.styleNode.setPositionPercent(yogaEdge, styleValue.getFloat());
        } else if (styleValue.isUnit()) {
            this.styleNode.setPosition(yogaEdge, styleValue.getFloat(metrics.getDensityDpi(), metrics.getBasePixels()));
        } else if (styleValue.isNumber()) {
            this.styleNode.setPosition(yogaEdge, styleValue.getFloat());
        } else {
            this.styleNode.setPosition(yogaEdge, StyleValue.UNDEFINED);
        }
    }

    /**
     * Yoga treats width and height as border-box, so in content-box mode the point paddings and
     * borders are added on. Width 100 with padding 10 and border 2 on both sides gives 100 + 10 +
     * 10 + 2 + 2 = 124. Percent paddings are not added, and auto and percent sizes are left
     * unadjusted.
     */
    private void setSize(YogaEdge yogaEdge, StyleValue styleValue, AppMetrics metrics, boolean isBoxSizingBorderBox) {
        if (yogaEdge == YogaEdge.HORIZONTAL) {
            float reduceWidth = 0;
            if (!isBoxSizingBorderBox) {
                YogaValue paddingLeetValue = this.styleNode.getPadding(YogaEdge.LEFT);
                if (paddingLeetValue.unit == YogaUnit.POINT) {
                    reduceWidth += paddingLeetValue.value;
                }
                YogaValue paddingRightValue = this.styleNode.getPadding(YogaEdge.RIGHT);
                if (paddingRightValue.unit == YogaUnit.POINT) {
                    reduceWidth += paddingRightValue.value;
                }
                reduceWidth += this.styleNode.getBorder(YogaEdge.LEFT) + this.styleNode.getBorder(YogaEdge.RIGHT);
            }
            // Auto is tested first, so an auto value never reaches the numeric branches.
            if (styleValue.isAuto()) {
                this.styleNode.setWidthAuto();
            } else if (styleValue.isPercent()) {
                this.styleNode.setWidthPercent(styleValue.getFloat());
            } else if (styleValue.isUnit()) {
                //单位宽度额外加 1 像素
                this.styleNode.setWidth(styleValue.getFloat(metrics.getDensityDpi(), metrics.getBasePixels()) + 1f + reduceWidth);
            } else if (styleValue.isNumber()) {
                this.styleNode.setWidth(styleValue.getFloat() + reduceWidth);
            } else {
                this.styleNode.setWidthAuto();
            }
        } else {
            float reduceHeight = 0;
            if (!isBoxSizingBorderBox) {
                YogaValue paddingTopValue = this.styleNode.getPadding(YogaEdge.TOP);
                if (paddingTopValue.unit == YogaUnit.POINT) {
                    reduceHeight += paddingTopValue.value;
                }
                YogaValue paddingBottomValue = this.styleNode.getPadding(YogaEdge.BOTTOM);
                if (paddingBottomValue.unit == YogaUnit.POINT) {
                    reduceHeight += paddingBottomValue.value;
                }
                reduceHeight += this.styleNode.getBorder(YogaEdge.TOP) + this.styleNode.getBorder(YogaEdge.BOTTOM);
            }
            if (styleValue.isAuto()) {
                this.styleNode.setHeightAuto();
            } else if (styleValue.isPercent()) {
                this.styleNode.setHeightPercent(styleValue.getFloat());
            } else if (styleValue.isUnit()) {
                this.styleNode.setHeight(styleValue.getFloat(metrics.getDensityDpi(), metrics.getBasePixels()) + reduceHeight);
            } else if (styleValue.isNumber()) {
                this.styleNode.setHeight(styleValue.getFloat() + reduceHeight);
            } else {
                this.styleNode.setHeightAuto();
            }
        }
    }

    /**
     * Unrecognised values reset the minimum to StyleValue.UNDEFINED, removing any earlier limit.
     */
    private void setMinSize(YogaEdge yogaEdge, StyleValue styleValue, AppMetrics metrics) {
        if (yogaEdge == YogaEdge.HORIZONTAL) {
            if (styleValue.isPercent()) {
                this.styleNode.setMinWidthPercent(styleValue.getFloat());
            } else if (styleValue.isUnit()) {
                this.styleNode.setMinWidth(styleValue.getFloat(metrics.getDensityDpi(), metrics.getBasePixels()));
            } else if (styleValue.isNumber()) {
                this.styleNode.setMinWidth(styleValue.getFloat());
            } else {
                this.styleNode.setMinWidth(StyleValue.UNDEFINED);
            }
        } else {
            if (styleValue.isPercent()) {
                this.styleNode.setMinHeightPercent(styleValue.getFloat());
            } else if (styleValue.isUnit()) {
                this.styleNode.setMinHeight(styleValue.getFloat(metrics.getDensityDpi(), metrics.getBasePixels()));
            } else if (styleValue.isNumber()) {
                this.styleNode.setMinHeight(styleValue.getFloat());
            } else {
                this.styleNode.setMinHeight(StyleValue.UNDEFINED);
            }
        }

    }

    /**
     * Same resolution as setMinSize; unrecognised values clear the maximum.
     */
    private void setMaxSize(YogaEdge yogaEdge, StyleValue styleValue, AppMetrics metrics) {
        if (yogaEdge == YogaEdge.HORIZONTAL) {
            if (styleValue.isPercent()) {
                this.styleNode.setMaxWidthPercent(styleValue.getFloat());
            } else if (styleValue.isUnit()) {
                this.styleNode.setMaxWidth(styleValue.getFloat(metrics.getDensityDpi(), metrics.getBasePixels()));
            } else if (styleValue.isNumber()) {
                this.styleNode.setMaxWidth(styleValue.getFloat());
            } else {
                this.styleNode.setMaxWidth(StyleValue.UNDEFINED);
            }
        } else {
            if (styleValue.isPercent()) {
                this.styleNode.setMaxHeightPercent(styleValue.getFloat());
            } else if (styleValue.isUnit()) {
                this.styleNode.setMaxHeight(styleValue.getFloat(metrics.getDensityDpi(), metrics.getBasePixels()));
            } else if (styleValue.isNumber()) {
                this.styleNode.setMaxHeight(styleValue.getFloat());
            } else {
                this.styleNode.setMaxHeight(StyleValue.UNDEFINED);
            }
        }

    }

    /**
     * Applies the four edges of a Rectangle in top, right, bottom, left order.
     */
    private void setMargin(Rectangle rectangle, AppMetrics metrics) {
        this.setMargin(YogaEdge.TOP, rectangle.getTop(), metrics);
        this.setMargin(YogaEdge.RIGHT, rectangle.getRight(), metrics);
        this.setMargin(YogaEdge.BOTTOM, rectangle.getBottom(), metrics);
        this.setMargin(YogaEdge.LEFT, rectangle.getLeft(), metrics);
    }

    /**
     * Margins accept auto; unrecognised values become 0 rather than undefined.
     */
    private void setMargin(YogaEdge yogaEdge, StyleValue styleValue, AppMetrics metrics) {
        if (styleValue.isAuto()) {
            this.styleNode.setMarginAuto(yogaEdge);
        } else if (styleValue.isPercent()) {
            this.styleNode.setMarginPercent(yogaEdge, styleValue.getFloat());
        } else if (styleValue.isUnit()) {
            this.styleNode.setMargin(yogaEdge, styleValue.getFloat(metrics.getDensityDpi(), metrics.getBasePixels()));
        } else if (styleValue.isNumber()) {
            this.styleNode.setMargin(yogaEdge, styleValue.getFloat());
        } else {
            this.styleNode.setMargin(yogaEdge, 0);
        }
    }

    /**
     * Padding has no auto branch; unrecognised values become 0.
     */
    private void setPadding(YogaEdge yogaEdge, StyleValue styleValue, AppMetrics metrics) {
        if (styleValue.isPercent()) {
            this.styleNode.setPaddingPercent(yogaEdge, styleValue.getFloat());
        } else if (styleValue.isUnit()) {
            this.styleNode.setPadding(yogaEdge, styleValue.getFloat(metrics.getDensityDpi(), metrics.getBasePixels()));
        } else if (styleValue.isNumber()) {
            this.styleNode.setPadding(yogaEdge, styleValue.getFloat());
        } else {
            this.styleNode.setPadding(yogaEdge, 0);
        }

    }

    private void setBorder(Rectangle rectangle, AppMetrics metrics) {
        this.setBorder(YogaEdge.TOP, rectangle.getTop(), metrics);
        this.setBorder(YogaEdge.RIGHT, rectangle.getRight(), metrics);
        this.setBorder(YogaEdge.BOTTOM, rectangle.getBottom(), metrics);
        this.setBorder(YogaEdge.LEFT, rectangle.getLeft(), metrics);
    }

    /**
     * Border accepts only unit and number values; anything else, percent included, becomes 0.
     */
    private void setBorder(YogaEdge yogaEdge, StyleValue styleValue, AppMetrics metrics) {
        if (styleValue.isUnit()) {
            this.styleNode.setBorder(yogaEdge, styleValue.getFloat(metrics.getDensityDpi(), metrics.getBasePixels()));
        } else if (styleValue.isNumber()) {
            this.styleNode.setBorder(yogaEdge, styleValue.getFloat());
        } else {
            this.styleNode.setBorder(yogaEdge, 0);
        }
    }


    /**
     * Parameters are offsets of this element within its container. Each child is placed at its
     * Yoga layout position plus these offsets, then recursed with that position. A container view
     * resets the offsets to 0, since its children are positioned inside it.
     */
    public void reSize(int parentX, int paretnY) {
        int correntX = parentX;
        int correntY = paretnY;
        boolean isFixedX = false;
        boolean isFixedY = false;
        //如果UI元素不为空或者为容器
        if (this.uiView != null) {
            // For fixed elements the UIFixed container is placed from top or else bottom, and left
            // or else right. The flag passed is 1 when the offset came from bottom or right, and a
            // side with neither value becomes 0.
            if (this.styleSheet.getPositionString().equals("fixed")) {
                UIPosition position = new UIPosition(0, 0);
                AppMetrics metrics = this.component.getAppMetrics();
                StyleValue styleValue = this.styleSheet.getTop();
                StyleValue bottomStyleValue = this.styleSheet.getBottom();
                StyleValue leftStyleValue = this.styleSheet.getLeft();
                StyleValue rightStyleValue = this.styleSheet.getRight();
                if (!styleValue.isUndefined()) {
                    correntY = styleValue.getInteger(metrics.getDensityDpi(), metrics.getBasePixels());
                } else if (!bottomStyleValue.isUndefined()) {
                    correntY = bottomStyleValue.getInteger(metrics.getDensityDpi(), metrics.getBasePixels());
                    isFixedY = true;
                } else {
                    correntY = 0;
                }

                if (!leftStyleValue.isUndefined()) {
                    correntX = leftStyleValue.getInteger(metrics.getDensityDpi(), metrics.getBasePixels());
                } else if (!rightStyleValue.isUndefined()) {
                    correntX = rightStyleValue.getInteger(metrics.getDensityDpi(), metrics.getBasePixels());
                    isFixedX = true;
                } else {
                    correntX = 0;
                }
                position.set(correntX, correntY);

                this.container.layout(new UISize((int) this.styleNode.getLayoutWidth(), (int) this.styleNode.getLayoutHeight()), position, isFixedX ? 1 : 0, isFixedY ? 1 : 0);
            } else if (this.uiView.isContainer()) {
                correntX = 0;
                correntY = 0;
            }
        }
        for (int i = 0; i < this.childNodes.size(); i++) {
            DOMElement element = this.childNodes.get(i);
            UIPosition elementPosition = element.getPosition(correntX, correntY);
            if (element.uiView != null) {
                element.uiView.layout(new UISize((int) element.styleNode.getLayoutWidth(), (int) element.styleNode.getLayoutHeight()), elementPosition, 0, 0);
            }
            element.reSize(elementPosition.getX(), elementPosition.getY());
        }
    }


    /**
     * Yoga sizes are truncated to int. A dimension counts as flexible unless its mode is EXACTLY,
     * and the view's measured size is packed into Yoga's long output.
     */
    @Override
    public long measure(YogaNode yogaNode, float width, YogaMeasureMode widthMode, float height, YogaMeasureMode heightMode) {
        UISize measureSize = uiView.measureSize((int) width, widthMode != YogaMeasureMode.EXACTLY, (int) height, heightMode != YogaMeasureMode.EXACTLY);
        return YogaMeasureOutput.make(measureSize.getWidth(), measureSize.getHeight());
    }

    /**
     * Layout x and y are truncated to int and then shifted by the given offsets.
     */
    public UIPosition getPosition(int offsetX, int offsetY) {
        UIPosition position = new UIPosition((int) this.styleNode.getLayoutX(), (int) this.styleNode.getLayoutY());
        position.offset(offsetX, offsetY);
        return position;
    }

    /**
     * Values are in Rect's left, top, right, bottom order.
     */
    public Rect getMargin() {
        return new Rect(
                (int) this.styleNode.getLayoutMargin(YogaEdge.LEFT),
                (int) this.styleNode.getLayoutMargin(YogaEdge.TOP),
                (int) this.styleNode.getLayoutMargin(YogaEdge.RIGHT),
                (int) this.styleNode.getLayoutMargin(YogaEdge.BOTTOM)
        );
    }

    public Rect getBorder() {
        return new Rect(
                (int) this.styleNode.getLayoutBorder(YogaEdge.LEFT),
                (int) this.styleNode.getLayoutBorder(YogaEdge.TOP),
                (int) this.styleNode.getLayoutBorder(YogaEdge.RIGHT),
                (int) this.styleNode.getLayoutBorder(YogaEdge.BOTTOM)
        );
    }

    public Rect getPadding() {
        return new Rect(
                (int) this.styleNode.getLayoutPadding(YogaEdge.LEFT),
                (int) this.styleNode.getLayoutPadding(YogaEdge.TOP),
                (int) this.styleNode.getLayoutPadding(YogaEdge.RIGHT),
                (int) this.styleNode.getLayoutPadding(YogaEdge.BOTTOM)
        );
    }

    /**
     * Bindings are watched by the enclosing component; with none set, the call does nothing.
     */
    @Override
    public void watch(final BindEntity bindEntity) {
        if (this.parentComponent != null) {
            this.parentComponent.watch(bindEntity);
        }
    }

    @Override
    public void destroyWatcher() {

    }

    /**
     * Inserts at the front so the result runs outermost first: with A enclosing B enclosing this,
     * B is added, then A before it, giving [A, B]. Self and duplicate ids are skipped.
     */
    private void getParentForIds(ArrayList<String> ids) {
        if (this.parentFor != null) {
            if (!this.equals(this.parentFor) && !ids.contains(this.parentFor.uid)) {
                ids.add(0, this.parentFor.uid);
            }
            this.parentFor.getParentForIds(ids);
        }
    }

    @Override
    public String[] getParentForIds() {
        ArrayList<String> parentForIds = new ArrayList<String>();
        this.getParentForIds(parentForIds);
        return parentForIds.toArray(new String[]{});
    }

    /**
     * Only elements with a for binding register. The list subclass records each watcher id as it
     * is added, so bindForChanged can unregister them later.
     */
    @Override
    public void watchForItem() {
        if (bindManager.hasFor()) {
            ArrayList<ForItemBindEntity> forItemBinds = new ArrayList<ForItemBindEntity>() {
                @Override
                public boolean add(ForItemBindEntity forItemBindEntity) {
                    DOMElement.this.bindWatcherIds.add(forItemBindEntity.getWatcherId());
                    return super.add(forItemBindEntity);
                }
            };
            this.getForItemBinds(forItemBinds);
            this.component.watchForItemData(forItemBinds);
        }
    }

    /**
     * Recurses into a child only if the child has no for binding of its own, so a nested loop
     * gathers its own bindings. Every binding of every child visited still produces an entry. The
     * substring expects forIndex to start with the comma that bindForChanged prepends: ",1,0"
     * gives "1,0".
     */
    private void getForItemBinds(ArrayList<ForItemBindEntity> forItemBinds) {
        for (DOMElement domElement : this.childNodes) {
            if (!domElement.bindManager.hasFor()) {
                domElement.getForItemBinds(forItemBinds);
            }
            for (BindEntity bindEntity : domElement.bindManager.getBinds().values()) {
                ForItemBindEntity forItemBindEntity = new ForItemBindEntity();
                forItemBindEntity.setWatcherId(domElement.uid);
                forItemBindEntity.setId(bindEntity.getId());
                forItemBindEntity.setForPath(StringUtils.join(bindEntity.getForIds(), ","));
                forItemBindEntity.setItemIndex(domElement.forIndex.substring(1));
                forItemBindEntity.setForIds(domElement.getParentForIds());
                forItemBinds.add(forItemBindEntity);
            }
        }
    }

    private String checkBindExp(BindType bindType, String key, String exp) {
        return this.bindManager.checkExpression(this.uid, bindType, key, exp);
    }

    /**
     * An unknown id gives a null entity, and refresh(false) then does nothing.
     */
    public void bindNotify(String id, String value, String oldValue) {
        BindEntity bindEntity = this.bindManager.getExpression(id);
        this.bindNotify(bindEntity, value, oldValue);
    }

    /**
     * Each handler returns whether layout may have changed, and only a true result triggers a root
     * refresh.
     */
    public void bindNotify(BindEntity bindEntity, String value, String oldValue) {
        boolean isTree = false;
        if (bindEntity != null) {
            switch (bindEntity.getBindType()) {
                case TEXT:
                    isTree = this.bindTextChanged(bindEntity, value, oldValue);
                    break;
                case DATA:
                    isTree = this.bindDataChanged(bindEntity, value, oldValue);
                    break;
                case STYLE:
                    isTree = this.bindStyleChanged(bindEntity, value, oldValue);
                    break;
                case EVENT:
                    isTree = this.bindEventChanged(bindEntity, value, oldValue);
                    break;
                case ATTR:
                    isTree = this.bindAttributeChanged(bindEntity, value, oldValue);
                    break;
                case FOR:
                    isTree = this.bindForChanged(bindEntity, value, oldValue);
                    break;
                case IF:
                    isTree = this.bindIfChanged(bindEntity, value, oldValue);
                    break;
                case SLOT:
                    isTree = this.bindSlotChanged(bindEntity, value, oldValue);
                    break;
            }
        }
        this.refresh(isTree);
    }

    /**
     * Works only after rendering, on a change, and with a root. A measured leaf is marked dirty
     * because Yoga accepts dirty only on nodes that have a measure function.
     */
    private void refresh(boolean isChanged) {
        if (this.isRendred && isChanged && this.root != null) {
            if (this.styleNode.isMeasureDefined()) {
                this.styleNode.dirty();
            }
            this.root.refresh();
            this.islayout = true;
        }
    }

    /**
     * Only elements without children take the new text; the result is true only when a view was
     * updated.
     */
    protected boolean bindTextChanged(BindEntity bindEntity, String value, String oldValue) {
        if (this.childNodes.size() <= 0) {
            this.setText(value, false);
            if (this.uiView != null) {
                this.uiView.setText(this.getText());
                return true;
            }
        }
        return false;
    }

    /**
     * Re-stores the style or class attribute, recomputes styles and always reports a layout
     * change.
     */
    private boolean bindStyleChanged(BindEntity bindEntity, String value, String oldValue) {
        this.putAttribute(bindEntity.getKey(), value);
        this.styleChange();
        return true;
    }

    /**
     * Runs only when a view exists: styles and pseudo styles are resolved again, pushed into Yoga,
     * and then the view is notified.
     */
    private void styleChange() {
        if (this.uiView != null) {
            this.getStyles();
            this.getPseudoStyles();
            this.setPosition();
            this.uiView.styleChanged();
        }
    }

    /**
     * Data changes reach the view but report no layout change.
     */
    private boolean bindDataChanged(BindEntity bindEntity, String value, String oldValue) {
        this.putDataAttribute(bindEntity.getKey(), value);
        if (this.uiView != null) {
            this.uiView.dataChanged();
        }
        return false;
    }

    /**
     * Event changes update the handler maps and the view, without a layout change.
     */
    private boolean bindEventChanged(BindEntity bindEntity, String value, String oldValue) {
        this.putTouchEventAttribute(bindEntity.getKey(), value);
        if (this.uiView != null) {
            this.uiView.eventChanged();
        }
        return false;
    }

    /**
     * Attribute changes are stored, offered as a component property, passed to the view and always
     * reported as a layout change.
     */
    private boolean bindAttributeChanged(BindEntity bindEntity, String value, String oldValue) {
        this.putAttribute(bindEntity.getKey(), value);
        this.putProperty(bindEntity.getKey(), value);
        if (this.uiView != null) {
            this.uiView.onAttributeChanged(bindEntity.getKey(), value);
        }
        return true;
    }

    /**
     * Moves this element from the old slot name to the new one in the parent component, but only
     * when that component has slots.
     */
    private boolean bindSlotChanged(BindEntity bindEntity, String value, String oldValue) {

        this.putAttribute(bindEntity.getKey(), value);
        if(this.parentNode!=null&&this.parentNode instanceof DOMComponent){
            DOMComponent component = (DOMComponent) this.parentNode;
            if(component.hasSlot()){
                component.removeSlotChild(oldValue,this);
                component.addSlotChild(this);
                return true;
            }else {
                return false;
            }
        }
        return false;
    }

    /**
     * If type 0 starts a chain and 2 ends it with an else; negative values mean the element is in
     * no chain. For a non-if branch, earlier siblings are scanned back to the chain's if, stopping
     * at an else. Then each later branch is shown only if no earlier branch was true and its own
     * value is true.
     */
    private boolean bindIfChanged(BindEntity bindEntity, String value, String oldValue) {
        int ifType = bindManager.getIfType();
        boolean isIfOK = Boolean.parseBoolean(value);
        bindManager.setIfValue(isIfOK);
        boolean isFind = false;
        DOMElement checkIfElement = null;
        boolean isPrevFindIf = false;
        if (ifType != 0) {
            checkIfElement = this.previousSibling;
            while (checkIfElement != null) {
                if (checkIfElement.bindManager.getIfType() >= 0) {
                    if (checkIfElement.bindManager.getIfType() == 2) {//遇到 else，结束查找
                        break;
                    }
                    //是否找到 if
                    isFind = checkIfElement.bindManager.getIfType() == 0;
                    // A true value on any earlier branch forces this branch to false.
                    isPrevFindIf = isPrevFindIf || checkIfElement.bindManager.getIfValue();//判断前面是否已经有真值
                    //真实状态
                    isIfOK = isIfOK && !isPrevFindIf;
                    if (isFind) {
                        break;
                    }
                }
                checkIfElement = checkIfElement.previousSibling;
            }
        } else {
            isFind = true;
        }
        // Example: if false, elif true, else follows. Updating the if hides it, shows the elif,
        // then hides the else because a true branch was already found.
        if (isFind) {
            boolean isFindValues = isPrevFindIf || bindManager.getIfValue();
            this.setVisible(isIfOK ? 0 : 2);
            checkIfElement = this.nextSibling;
            while (checkIfElement != null) {
                if (checkIfElement.bindManager.getIfType() > -1) {
                    if (checkIfElement.bindManager.getIfType() == 0) {//遇到下一个 if，结束
                        break;
                    } else {
                        checkIfElement.setVisible(isFindValues || !checkIfElement.bindManager.getIfValue() ? 2 : 0);
                        isFindValues = isFindValues || checkIfElement.bindManager.getIfValue();
                        if (checkIfElement.bindManager.getIfType() == 2) {
                            break;
                        }
                    }
                }
                checkIfElement = checkIfElement.nextSibling;
            }
        } else {
            // Logs an error when no if heads the chain and reports no change.
            MLog.error("未找到有效的if条件");
            return false;
        }

        return true;
    }

    /**
     * The value must be JSON array text; an empty value counts as "[]". The template is hidden and
     * old clones are removed from the parent. Their watcher ids are unregistered, and one clone
     * per item is inserted right after the template. With the template at index 3 and two items,
     * clones go to indexes 4 and 5.
     */
    private boolean bindForChanged(BindEntity bindEntity, String value, String oldValue) {
        JSONArray data = new JSONArray(StringUtils.isEmpty(value) ? "[]" : value);
        this.setVisible(2);
        for (int i = this.forItems.size() - 1; i >= 0; i--) {
            this.parentNode.removeChild(this.forItems.get(i));
        }
        int index = 0;
        String parentIndex = this.forIndex;
        for (DOMElement item : this.forItems) {
            this.bindWatcherIds.addAll(item.bindWatcherIds);
        }
        this.forItems.clear();
        // The template's own index is found after the old clones are gone, so new clones start
        // right after it.
        index = this.parentNode.childNodes.indexOf(this);
        this.component.removeWatchData(this.bindWatcherIds);
        this.bindWatcherIds.clear();
        for (int j = 0; j < data.size(); j++) {
            DOMElement element = this.clone();
            if (element != null) {
                element.setVisible(0);
                // Appends this item's position to the template's index path; ",1" and item 0 give
                // ",1,0".
                element.setForIndex(parentIndex + "," + j);
                element.setRootForParent(this);
                this.parentNode.addChildAt(++index, element);
                // Clones inserted after the first render must render themselves into the
                // template's container.
                if (this.isRendred) {
                    element.renderView(this.container);
                }
            }
            this.forItems.add(element);
        }
        // Bindings are registered only after all clones are in place.
        for (int j = 0; j < this.forItems.size(); j++) {
            this.forItems.get(j).watchForItem();
        }

        return true;
    }

    /**
     * Points the loop ancestor of every descendant at the template. Descent stops at nested for
     * elements, though each of those still gets the pointer itself.
     */
    private void setRootForParent(final DOMElement forElement) {
        for (int i = 0; i < this.childNodes.size(); i++) {
            this.childNodes.get(i).parentFor = forElement;
            if(!this.childNodes.get(i).bindManager.hasFor()){
                this.childNodes.get(i).setRootForParent(forElement);
            }
        }
    }

    /**
     * Before rendering only the value is stored. Every descendant is given the same value,
     * replacing its own.
     */
    private void setVisible(int visible) {
        this.visible = visible;
        if (this.isRendred) {
            if (this.getUiView() != null) {
                this.getUiView().setVisibility(visible);
            }
            this.styleNode.setDisplay(visible == 2 ? YogaDisplay.NONE : this.styleSheet.getFlexDisplay());
        }
        for (int i = 0; i < this.getChildNodes().size(); i++) {
            this.getChildNodes().get(i).setVisible(visible);
        }
    }

    /**
     * Applies the same index path to the whole subtree.
     */
    public void setForIndex(String forIndex) {
        this.forIndex = forIndex;
        for (int i = 0; i < this.getChildNodes().size(); i++) {
            this.getChildNodes().get(i).setForIndex(forIndex);
        }
    }

    /**
     * Walks up real parents and returns the nearest one with a for binding; null when no loop
     * ancestor is recorded.
     */
    public DOMElement getParentFor() {
        if (this.parentNode != null && this.parentFor != null) {
            if (this.parentNode.bindManager.hasFor()) {
                return this.parentNode;
            } else {
                return this.parentNode.getParentFor();
            }
        }
        return null;
    }

    /**
     * Removals take out the first matching name from both the inserted and the added lists.
     * Additions append even if the name is already there, and any non-empty name marks a change.
     * The class attribute list is not touched.
     */
    public void changeClassName(String[] insertClassNames, String[] addClassNames, String[] removeClassNames) {
        boolean isChanged = false;
        if (removeClassNames != null) {
            for (int i = 0; i < removeClassNames.length; i++) {
                if (!StringUtils.isEmpty(removeClassNames[i])) {
                    isChanged |= this.insertClassNames.remove(removeClassNames[i]);
                    isChanged |= this.addClassNames.remove(removeClassNames[i]);
                }
            }
        }
        if (insertClassNames != null) {
            for (int i = 0; i < insertClassNames.length; i++) {
                if (!StringUtils.isEmpty(insertClassNames[i])) {
                    this.insertClassNames.add(insertClassNames[i]);
                    isChanged |= true;
                }
            }
        }
        if (addClassNames != null) {
            for (int i = 0; i < addClassNames.length; i++) {
                if (!StringUtils.isEmpty(addClassNames[i])) {
                    this.addClassNames.add(addClassNames[i]);
                    isChanged |= true;
                }
            }
        }

        if (isChanged) {
            this.styleChange();
            // Passes islayout, so the root is refreshed only if an earlier bind change already
            // triggered a layout.
            this.refresh(islayout);
        }
    }

    /**
     * super.clone is shallow: the bind manager, event and data maps, class name lists and pseudo
     * records stay shared with the original. Only the style node, style sheet, attributes, children,
     * forItems, bindWatcherIds, uid and view are replaced.
     */
    @Override
    protected DOMElement clone() {
        // Each child is cloned recursively and given the new copy as parent. The child's
        // parentNode is cleared first, because addChildAt sets the parent only when it is null. A
        // failure is logged and null returned.
        try {
            DOMElement domBase = (DOMElement) super.clone();
            domBase.styleNode = new DOMStyleNode();
            domBase.styleSheet = this.styleSheet.clone();
            domBase.attributes = (HashMap<String, String>) this.attributes.clone();
            domBase.forItems = new ArrayList<>();
            domBase.bindWatcherIds = new ArrayList<String>();
            domBase.reset();
            domBase.childNodes = new ArrayList<DOMElement>();
            for (DOMElement childElement : this.childNodes) {
                DOMElement forElement = childElement.clone();
                if(domBase.bindManager.hasFor()){
                    forElement.parentFor = domBase;
                }else {
                    forElement.parentFor = domBase.parentFor;
                }
                forElement.parentNode = null;
                domBase.addChild(forElement);
            }

            return domBase;
        } catch (Exception ex) {
            MLog.error(ex);
        }
        return null;
    }
}
