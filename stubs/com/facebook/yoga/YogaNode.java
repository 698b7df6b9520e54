/*
 * Stand-in for Yoga's YogaNode (com.facebook.yoga). The Yoga package that the registry serves for
 * Android holds only native libraries and an abstract node, while dom/DOMStyleNode extends a
 * concrete YogaNode. This one holds a native Yoga node of LWJGL's Yoga binding
 * (org.lwjgl.util.yoga.Yoga), which does all the layout work, and keeps the Java children in a
 * list so that getChildAt, getChildCount, indexOf and removeChildAt give back the very objects that
 * were added. Only the members the project calls are here.
 *
 * Where native Yoga would stop the process on a rule break, this node bends instead:
 * - dirty() on a node without a measure function marks it dirty all the same (native Yoga accepts
 *   that only from measured leaves);
 * - adding a child to a node with a measure function drops the measure function first, so the node
 *   is laid out by its children from then on;
 * - adding a child that still has a parent throws IllegalStateException.
 * An exception thrown by a measure function is rethrown by calculateLayout once Yoga returns.
 * The native node is freed when its YogaNode is garbage collected.
 */
package com.facebook.yoga;

import static org.lwjgl.util.yoga.Yoga.*;

import java.lang.ref.Cleaner;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.lwjgl.system.MemoryStack;
import org.lwjgl.util.yoga.YGMeasureFunc;
import org.lwjgl.util.yoga.YGSize;
import org.lwjgl.util.yoga.YGValue;

public class YogaNode implements Cloneable {

  /** Native nodes carry a key as their context; the key finds the Java node in the callback. */
  private static final Map<Long, WeakReference<YogaNode>> NODES = new ConcurrentHashMap<>();
  private static final AtomicLong NEXT_KEY = new AtomicLong(1);
  private static final Cleaner CLEANER = Cleaner.create();
  /** One native callback serves every node; it is never freed. */
  private static final YGMeasureFunc MEASURE_FUNC = YGMeasureFunc.create(YogaNode::measureCallback);
  /** The first exception a measure function threw during the current calculateLayout. */
  private static final ThreadLocal<Throwable> MEASURE_ERROR = new ThreadLocal<>();

  private long mNativePointer;
  private long mKey;
  private Cleaner.Cleanable mCleanable;
  private YogaNode mOwner;
  private ArrayList<YogaNode> mChildren = new ArrayList<>();
  private YogaMeasureFunction mMeasureFunction;

  public YogaNode() {
    attach(YGNodeNew());
  }

  /** Registers a fresh native node (a new one or a native clone) for this Java node. */
  private void attach(long nativePointer) {
    mNativePointer = nativePointer;
    mKey = NEXT_KEY.getAndIncrement();
    YGNodeSetContext(nativePointer, mKey);
    NODES.put(mKey, new WeakReference<>(this));
    mCleanable = CLEANER.register(this, new Free(nativePointer, mKey));
  }

  /** Frees the native node; holds no reference to the Java node. */
  private static final class Free implements Runnable {
    private final long nativePointer;
    private final long key;

    Free(long nativePointer, long key) {
      this.nativePointer = nativePointer;
      this.key = key;
    }

    @Override
    public void run() {
      NODES.remove(key);
      YGNodeFree(nativePointer);
    }
  }

  // ---------------------------------------------------------------- clones

  /**
   * A copy of this node's style and measure function with a native node of its own, and a copy of
   * every child (recursively) in place of the children. The copy has no parent.
   */
  @Override
  public YogaNode clone() {
    YogaNode node = cloneWithNewChildren();
    for (int i = 0; i < mChildren.size(); i++) {
      node.addChildAt(mChildren.get(i).clone(), i);
    }
    return node;
  }

  /**
   * A copy of this node's style and measure function with a native node of its own and no
   * children, ready for new ones. The copy has no parent.
   */
  public YogaNode cloneWithNewChildren() {
    YogaNode node;
    try {
      node = (YogaNode) super.clone();
    } catch (CloneNotSupportedException e) {
      throw new AssertionError(e);
    }
    long nativeClone = YGNodeClone(mNativePointer);
    // The native clone shares this node's child list; this empties the clone's list and leaves the
    // children with this node.
    YGNodeRemoveAllChildren(nativeClone);
    node.attach(nativeClone);
    node.mOwner = null;
    node.mChildren = new ArrayList<>();
    return node;
  }

  // ---------------------------------------------------------------- tree

  public void addChildAt(YogaNode child, int i) {
    if (child.mOwner != null) {
      throw new IllegalStateException("Child already has a parent, it must be removed first.");
    }
    mChildren.add(i, child);
    if (mMeasureFunction != null || YGNodeHasMeasureFunc(mNativePointer)) {
      setMeasureFunction(null);
    }
    child.mOwner = this;
    YGNodeInsertChild(mNativePointer, child.mNativePointer, i);
  }

  /**
   * Returns the same child object that was added at that index.
   */
  public YogaNode removeChildAt(int i) {
    YogaNode child = mChildren.remove(i);
    child.mOwner = null;
    YGNodeRemoveChild(mNativePointer, child.mNativePointer);
    return child;
  }

  public YogaNode getChildAt(int i) {
    return mChildren.get(i);
  }

  public int getChildCount() {
    return mChildren.size();
  }

  public int indexOf(YogaNode child) {
    return mChildren.indexOf(child);
  }

  // ---------------------------------------------------------------- layout

  public void calculateLayout(float width, float height) {
    MEASURE_ERROR.remove();
    YGNodeCalculateLayout(mNativePointer, width, height, YGDirectionLTR);
    Throwable error = MEASURE_ERROR.get();
    if (error != null) {
      MEASURE_ERROR.remove();
      if (error instanceof RuntimeException) {
        throw (RuntimeException) error;
      }
      if (error instanceof Error) {
        throw (Error) error;
      }
      throw new RuntimeException(error);
    }
  }

  public void dirty() {
    if (YGNodeHasMeasureFunc(mNativePointer)) {
      YGNodeMarkDirty(mNativePointer);
    } else {
      // Native Yoga marks only measured leaves on request. Any style change marks a node dirty
      // together with its parents, so one is made and undone: the reference-baseline flag is
      // flipped twice, which leaves the style as it was.
      boolean referenceBaseline = YGNodeIsReferenceBaseline(mNativePointer);
      YGNodeSetIsReferenceBaseline(mNativePointer, !referenceBaseline);
      YGNodeSetIsReferenceBaseline(mNativePointer, referenceBaseline);
    }
  }

  public boolean isDirty() {
    return YGNodeIsDirty(mNativePointer);
  }

  public void dirtyAllDescendants() {
    dirty();
    for (YogaNode child : mChildren) {
      child.dirtyAllDescendants();
    }
  }

  public boolean isMeasureDefined() {
    return YGNodeHasMeasureFunc(mNativePointer);
  }

  public void setMeasureFunction(YogaMeasureFunction measureFunction) {
    mMeasureFunction = measureFunction;
    YGNodeSetMeasureFunc(mNativePointer, measureFunction != null ? MEASURE_FUNC : null);
  }

  /** LWJGL's measure callback: finds the Java node by the native node's context. */
  private static void measureCallback(long nativeNode, float width, int widthMode, float height,
      int heightMode, YGSize result) {
    try {
      WeakReference<YogaNode> ref = NODES.get(YGNodeGetContext(nativeNode));
      YogaNode node = ref != null ? ref.get() : null;
      YogaMeasureFunction function = node != null ? node.mMeasureFunction : null;
      if (function == null) {
        result.set(0f, 0f);
        return;
      }
      long output = function.measure(node, width, YogaMeasureMode.fromInt(widthMode), height,
          YogaMeasureMode.fromInt(heightMode));
      result.set(YogaMeasureOutput.getWidth(output), YogaMeasureOutput.getHeight(output));
    } catch (Throwable t) {
      // An exception must not cross the native frames; calculateLayout rethrows it.
      if (MEASURE_ERROR.get() == null) {
        MEASURE_ERROR.set(t);
      }
      result.set(0f, 0f);
    }
  }

  // ---------------------------------------------------------------- display and flex

  public YogaDisplay getDisplay() {
    return YogaDisplay.fromInt(YGNodeStyleGetDisplay(mNativePointer));
  }

  public void setDisplay(YogaDisplay display) {
    YGNodeStyleSetDisplay(mNativePointer, display.intValue());
  }

  public void setFlexGrow(float flexGrow) {
    YGNodeStyleSetFlexGrow(mNativePointer, flexGrow);
  }

  public void setFlexShrink(float flexShrink) {
    YGNodeStyleSetFlexShrink(mNativePointer, flexShrink);
  }

  public void setFlexBasis(float flexBasis) {
    YGNodeStyleSetFlexBasis(mNativePointer, flexBasis);
  }

  public void setFlexBasisPercent(float percent) {
    YGNodeStyleSetFlexBasisPercent(mNativePointer, percent);
  }

  public void setFlexBasisAuto() {
    YGNodeStyleSetFlexBasisAuto(mNativePointer);
  }

  public void setFlexDirection(YogaFlexDirection flexDirection) {
    YGNodeStyleSetFlexDirection(mNativePointer, flexDirection.intValue());
  }

  public void setWrap(YogaWrap flexWrap) {
    YGNodeStyleSetFlexWrap(mNativePointer, flexWrap.intValue());
  }

  public void setJustifyContent(YogaJustify justifyContent) {
    YGNodeStyleSetJustifyContent(mNativePointer, justifyContent.intValue());
  }

  public void setAlignItems(YogaAlign alignItems) {
    YGNodeStyleSetAlignItems(mNativePointer, alignItems.intValue());
  }

  public void setAlignContent(YogaAlign alignContent) {
    YGNodeStyleSetAlignContent(mNativePointer, alignContent.intValue());
  }

  public void setAlignSelf(YogaAlign alignSelf) {
    YGNodeStyleSetAlignSelf(mNativePointer, alignSelf.intValue());
  }

  public void setPositionType(YogaPositionType positionType) {
    YGNodeStyleSetPositionType(mNativePointer, positionType.intValue());
  }

  // ---------------------------------------------------------------- edges (NaN = unset)

  public void setPosition(YogaEdge edge, float position) {
    YGNodeStyleSetPosition(mNativePointer, edge.intValue(), position);
  }

  public void setPositionPercent(YogaEdge edge, float percent) {
    YGNodeStyleSetPositionPercent(mNativePointer, edge.intValue(), percent);
  }

  public void setMargin(YogaEdge edge, float margin) {
    YGNodeStyleSetMargin(mNativePointer, edge.intValue(), margin);
  }

  public void setMarginPercent(YogaEdge edge, float percent) {
    YGNodeStyleSetMarginPercent(mNativePointer, edge.intValue(), percent);
  }

  public void setMarginAuto(YogaEdge edge) {
    YGNodeStyleSetMarginAuto(mNativePointer, edge.intValue());
  }

  public void setPadding(YogaEdge edge, float padding) {
    YGNodeStyleSetPadding(mNativePointer, edge.intValue(), padding);
  }

  public void setPaddingPercent(YogaEdge edge, float percent) {
    YGNodeStyleSetPaddingPercent(mNativePointer, edge.intValue(), percent);
  }

  public YogaValue getPadding(YogaEdge edge) {
    try (MemoryStack stack = MemoryStack.stackPush()) {
      YGValue value = YGNodeStyleGetPadding(mNativePointer, edge.intValue(), YGValue.malloc(stack));
      return new YogaValue(value.value(), YogaUnit.fromInt(value.unit()));
    }
  }

  public void setBorder(YogaEdge edge, float border) {
    YGNodeStyleSetBorder(mNativePointer, edge.intValue(), border);
  }

  public float getBorder(YogaEdge edge) {
    return YGNodeStyleGetBorder(mNativePointer, edge.intValue());
  }

  // ---------------------------------------------------------------- size (NaN = unset)

  public void setWidth(float width) {
    YGNodeStyleSetWidth(mNativePointer, width);
  }

  public void setWidthPercent(float percent) {
    YGNodeStyleSetWidthPercent(mNativePointer, percent);
  }

  public void setWidthAuto() {
    YGNodeStyleSetWidthAuto(mNativePointer);
  }

  public void setHeight(float height) {
    YGNodeStyleSetHeight(mNativePointer, height);
  }

  public void setHeightPercent(float percent) {
    YGNodeStyleSetHeightPercent(mNativePointer, percent);
  }

  public void setHeightAuto() {
    YGNodeStyleSetHeightAuto(mNativePointer);
  }

  public void setMinWidth(float minWidth) {
    YGNodeStyleSetMinWidth(mNativePointer, minWidth);
  }

  public void setMinWidthPercent(float percent) {
    YGNodeStyleSetMinWidthPercent(mNativePointer, percent);
  }

  public void setMinHeight(float minHeight) {
    YGNodeStyleSetMinHeight(mNativePointer, minHeight);
  }

  public void setMinHeightPercent(float percent) {
    YGNodeStyleSetMinHeightPercent(mNativePointer, percent);
  }

  public void setMaxWidth(float maxWidth) {
    YGNodeStyleSetMaxWidth(mNativePointer, maxWidth);
  }

  public void setMaxWidthPercent(float percent) {
    YGNodeStyleSetMaxWidthPercent(mNativePointer, percent);
  }

  public void setMaxHeight(float maxHeight) {
    YGNodeStyleSetMaxHeight(mNativePointer, maxHeight);
  }

  public void setMaxHeightPercent(float percent) {
    YGNodeStyleSetMaxHeightPercent(mNativePointer, percent);
  }

  // ---------------------------------------------------------------- layout results

  public float getLayoutX() {
    return YGNodeLayoutGetLeft(mNativePointer);
  }

  public float getLayoutY() {
    return YGNodeLayoutGetTop(mNativePointer);
  }

  public float getLayoutWidth() {
    return YGNodeLayoutGetWidth(mNativePointer);
  }

  public float getLayoutHeight() {
    return YGNodeLayoutGetHeight(mNativePointer);
  }

  public float getLayoutMargin(YogaEdge edge) {
    return YGNodeLayoutGetMargin(mNativePointer, edge.intValue());
  }

  public float getLayoutPadding(YogaEdge edge) {
    return YGNodeLayoutGetPadding(mNativePointer, edge.intValue());
  }

  public float getLayoutBorder(YogaEdge edge) {
    return YGNodeLayoutGetBorder(mNativePointer, edge.intValue());
  }
}
