/*
 * A DOM element that stands for a component. It keeps the component's binds, collects its named
 * slots, and moves children written inside its tag into those slots. A root component renders
 * itself, lays out its whole style tree against the screen size and adds its view to the
 * component. During renderStyle, saved slot children go into the slot with their slot name before
 * their styles render. Text on the tag goes to the default slot when that slot has no children.
 */
package com.selsatra.morecross.core.dom;

import com.selsatra.morecross.core.app.Component;
import com.selsatra.morecross.core.bind.BindEntity;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.view.UIBase;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class DOMComponent extends DOMElement {

  private List<BindEntity> bindList = new ArrayList<BindEntity>();

  // 插槽
  private HashMap<String, DOMSlot> slotsHashMap = new HashMap<String, DOMSlot>();

  // 插槽子元素，仅保存插槽的子元素
  protected ArrayList<DOMElement> slotChildren = new ArrayList<DOMElement>();

  // 专门用于组件中布局，因为组件是一个中转DOMElement，他子元素的布局确定了他的宽高，所以必须使用按组件排版
  private DOMStyleNode rootNode;

  // Placed in a page, this root takes the page's component (setParentNode), which it keeps for
  // styles and lists; its tag's properties and dataset still go to this one.
  Component ownComponent;

  /**
   * Root constructor: the element is its own root and parent component, and both component fields
   * start as the given component.
   */
  public DOMComponent(String tagName, Component component) {
    super(tagName, null);
    this.root = this;
    this.parentComponent = this;
    this.component = component;
    this.ownComponent = component;
  }

  public DOMComponent(String tagName, DOMElement parentNode) {
    super(tagName, parentNode);
  }

  public String getText() {
    if (isComponent()) {
      return "";
    } else {
      return super.getText();
    }
  }

  protected boolean bindTextChanged(BindEntity bind, String newValue, String oldValue) {
    // Text goes to the default slot only while that slot has no children. True comes back only
    // when the slot's view exists and was updated. The style node is then marked dirty so the next
    // layout remeasures the new text.
    DOMSlot slot = getSlot(DOMTAGS.SLOT_DEFATUL_NAME);
    if (slot != null && !slot.hasChild()) {
      slot.setText(newValue);
      if (slot.getUiView() != null) {
        slot.getUiView().setText(newValue);
        if (!slot.styleNode.isDirty()) {
          slot.styleNode.dirty();
        }
        return true;
      }
    }
    return false;
  }

  public List<BindEntity> getBinds() {
    return bindList;
  }

  public void watch(BindEntity bind) {
    // The binds of a child component's own tag read the enclosing page's data, so it watches them.
    if (this.parentComponent != this && this.getUid().equals(bind.getWatcherId())) {
      this.parentComponent.watch(bind);
      return;
    }
    bindList.add(bind);
  }

  /**
   * 组件独立渲染
   */
  public void render() {
    if (this.isRoot()) {
      // Styles come first so refresh has a style tree to lay out, and the view is added to the
      // component before sizes are applied.
      this.renderStyle();
      this.renderView(null);
      component.addView(this.getUiView().getView());

      refresh();
    }
  }

  protected void updatePosition() {
    // Marking every descendant dirty makes the next calculateLayout recompute all positions, not
    // only changed nodes.
    this.styleNode.dirtyAllDescendants();
    ArrayList<DOMElement> childNodes = this.getChildNodes();
    for (DOMElement child : childNodes) {
      child.updatePosition();
    }
  }

  /**
   * 重新布局
   */
  public void relayout() {
    this.updatePosition();
    this.refresh();
  }

  /**
   * 刷新尺寸
   */
  public void refresh() {
    try {
      if (this.isRoot()) {
        AppMetrics metrics = component.getAppMetrics();
        // The wrapper is made once and holds this style node at index 0, so the component's size
        // follows from its children's layout.
        if (this.rootNode == null) {
          this.rootNode = new DOMStyleNode();
          this.rootNode.addChildAt(this.styleNode, 0);// 追加子元素
        }
        this.rootNode.calculateLayout(metrics.getWidthPixels(), metrics.getHeightPixels()); // 计算组件所有节点的样式

        // The style node's computed x and y are passed on, with 0 used when there is no style
        // node; any exception is only logged.
        this.reSize(this.styleNode == null ? 0 : (int) this.styleNode.getLayoutX(),
            this.styleNode == null ? 0 : (int) this.styleNode.getLayoutY());
      }
    } catch (Exception e) {
      MLog.error(e);
    }
  }

  public void addView(UIBase uiView) {
    component.addView(uiView.getView());
  }

  public void removeView(UIBase uiView) {
    component.removeView(uiView.getView());
  }

  /**
   * 存入插槽
   * 
   * @param slot
   */
  protected void putSlot(DOMSlot slot) {
    slotsHashMap.put(slot.getName(), slot);
  }

  /**
   * 保存要搬运到插槽的子元素
   * 
   * @param domNode
   */
  protected void saveSlotChild(DOMElement domNode) {
    slotChildren.add(domNode);
  }

  protected ArrayList<DOMElement> getSlotChildren() {
    return slotChildren;
  }

  protected DOMSlot getSlot(String slotName) {
    return slotsHashMap.get(slotName);
  }

  /**
   * element.addChild(slotChildren) 转换为 slot.addChild(childNode)
   */
  private void handleSlot() {
    if (this.hasSlot()) {
      for (DOMElement childNode : slotChildren) {
        DOMSlot slot = this.getSlot(childNode.getSlotName());
        // The containsChild check keeps repeated renderStyle calls from adding a child twice;
        // children whose slot name matches no slot are left out.
        if (slot != null && !slot.containsChild(childNode)) {
          slot.addChild(childNode);
        }
      }
      // With no slot children, the tag's own text becomes the default slot's text.
      if (slotChildren.size() <= 0) {
        DOMSlot slot = this.getSlot(DOMTAGS.SLOT_DEFATUL_NAME);
        if (slot != null) slot.setText(text);
      }
    } else {
      // A component without slots has nowhere to place them, so saved children are dropped.
      slotChildren.clear();
    }
  }

  /**
   * 是否有插槽
   * 
   * @return boolean
   */
  protected boolean hasSlot() {
    return slotsHashMap.size() > 0;
  }

  /**
   * 是否有插槽子元素
   * 
   * @return boolean
   */
  protected boolean hasSlotChild() {
    return slotChildren.size() > 0;
  }

  /**
   * 组件内上屏只渲染插槽,防止重复渲染
   * 
   * @param index
   * @param childNode
   */
  @Override
  public void addChildAt(int index, DOMElement childNode) {
    // A child whose parent is a different component from this one's page was written inside that
    // component's tag. Its parentNode must then be a DOMComponent, and the child is kept for that
    // component's slots instead of being added here.
    if (childNode.parentNode != null && !this.parentComponent.equals(childNode.parentNode)) { // 多级组件
      DOMComponent parentComponent = (DOMComponent) childNode.parentNode;
      parentComponent.saveSlotChild(childNode);
    } else {
      super.addChildAt(index, childNode);
    }
  }

  @Override
  protected void renderStyle() {
    // handleSlot runs between the component's own styles and the slot children's styles, so each
    // saved child is in its slot before it is styled.
    super.renderStyle();
    this.handleSlot();
    for (DOMElement childNode : slotChildren) {
      childNode.renderStyle();
    }
  }

  /**
   * 动态添加子视图
   * 
   * @param childNode
   */
  protected void addSlotChild(DOMElement childNode) {
    // Does nothing when no slot has the child's slot name or the child is already in it.
    DOMSlot slot = this.getSlot(childNode.getSlotName());
    if (slot != null) {
      if (!slot.containsChild(childNode)) {
        slot.addChild(childNode);
      }
    }
  }

  /**
   * 动态移除子视图
   * 
   * @param slotName
   * @param childNode
   */
  protected void removeSlotChild(String slotName, DOMElement childNode) {
    DOMSlot slot = this.getSlot(slotName);
    if (slot != null) {
      if (slot.containsChild(childNode)) {
        slot.removeChild(childNode);
      }
    }
  }

}
