/*
 * Turns Android touch callbacks on a UIBase's view into touch events and passes each one up to the
 * parent view unless it is caught. Tap and longpress are made by replay: a posted message
 * re-dispatches the first up event, and a 500 ms delayed message re-dispatches the first down
 * event. The up and down counters make the replayed event read as tap or longpress. A static map,
 * shared by every listener, records which element first saw each type so it can be reported as
 * target, and the root element removes that entry.
 */
package com.selsatra.morecross.core.event;

import android.os.Handler;
import android.os.Message;
import android.view.MotionEvent;
import android.view.View;

import com.selsatra.morecross.core.dom.DOMElement;
import com.selsatra.morecross.core.utils.MLog;
import com.selsatra.morecross.core.view.UIBase;

import java.util.HashMap;

public class TouchEventListener implements View.OnTouchListener, IEventFunction{

    /**
     * The key is the event type, and longtap shares the longpress key. The innermost element
     * writes the entry first, because a child handles the event before passing it up.
     */
    private static HashMap<String, UIBase> sourceHasMap = new HashMap<>();
    private UIBase uiBase;

    // upCounter和downCounter主要是计算tap,longpress和longtap
    private int upCounter = 0;
    private int downCounter = 0;
    private boolean isFireLongPress = false;
    private boolean isFireTap = false;

    public TouchEventListener(UIBase uiBase){
        this.uiBase = uiBase;
        this.uiBase.getView().setLongClickable(true);
    }

    /**
     * False by default. While it is false, no TouchEvent is fired and Catch is ignored, so every
     * touch bubbles.
     */
    private boolean handlerEvent = false;

    public boolean isHandlerEvent() {
        return handlerEvent;
    }

    public void setHandlerEvent(boolean handlerEvent) {
        this.handlerEvent = handlerEvent;
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {

        // 是否禁用touch事件
        if (uiBase.getDisabled()) return true;

        // getAction keeps the pointer-index bits, so multi-pointer actions match no case and
        // return false, as ACTION_OUTSIDE does.
        switch (motionEvent.getAction()) {

            case MotionEvent.ACTION_DOWN:
                return fireEvent(view, EventConstant.EVENT_TOUCH_START, motionEvent);

            case MotionEvent.ACTION_MOVE:
                return fireEvent(view, EventConstant.EVENT_TOUCH_MOVE, motionEvent);

            case MotionEvent.ACTION_UP:
                return fireEvent(view, EventConstant.EVENT_TOUCH_END, motionEvent);

            case MotionEvent.ACTION_CANCEL:
                return fireEvent(view, EventConstant.EVENT_TOUCH_CANCEL, motionEvent);

            /**
             * UNHANDLED
             */
            case MotionEvent.ACTION_OUTSIDE:
                break;

            default:
                return false;

        }
        return false;
    }

    private boolean fireEvent(View view, String touchEventType, MotionEvent motionEvent) {

        // Tap trace: down sets downCounter to 1 and clears both flags. Up sets downCounter to 0
        // and upCounter to 1 and posts a replay. The replayed up sets upCounter to 2 and becomes
        // tap. A replayed down with no up in between sets downCounter to 2 and becomes longpress.
        if (motionEvent.getAction() == MotionEvent.ACTION_DOWN){
            upCounter = 0;
            downCounter++;

            if(downCounter == 1){
                isFireLongPress = false;
                isFireTap = false;
            }else if(downCounter == 2){
                touchEventType = EventConstant.EVENT_TOUCH_LONGPRESS;
            }


        } else if (motionEvent.getAction() == MotionEvent.ACTION_UP){
            // Clearing downCounter and dropping pending longpress replays ends the gesture, so a
            // later down cannot pick up a stale replay.
            downCounter = 0;
            upCounter++;
            this.eventHandler.removeMessages(2);

            if(upCounter == 2)
                touchEventType = EventConstant.EVENT_TOUCH_TAP;

        } else if (motionEvent.getAction() == MotionEvent.ACTION_CANCEL){
            downCounter = 0;
            upCounter = 0;
            this.eventHandler.removeMessages(2);
        }

        // The root fires nothing and bubbles nothing. It removes this type's source entry, so the
        // next gesture records a fresh source.
        if (uiBase.isRoot()) {
            sourceHasMap.remove(touchEventType);
            return true;
        }

        EventType eventType = uiBase.getTouchEventType(touchEventType);

        /**
         * 当 longpress 事件与 longtap 事件被绑定时，longpress 捕获事件后,则 longtap 不继续捕获。
         */
        if (touchEventType.equals(EventConstant.EVENT_TOUCH_TAP)) {
            if (!setTapState()) {
                eventType = EventType.None;
            }
        } else if (touchEventType.equals(EventConstant.EVENT_TOUCH_LONGPRESS)) {
            if (eventType != EventType.None) {
                // A bound longpress is dropped if a tap already fired. If longpress is unbound
                // here, the event is retried as longtap with that binding.
                if(!setLongPressState()) {
                    eventType = EventType.None;
                }
            }else {
                touchEventType = EventConstant.EVENT_TOUCH_LONGTAP;
                eventType = uiBase.getTouchEventType(EventConstant.EVENT_TOUCH_LONGTAP);
            }
        }

        // 记录每种事件最先触发的组件作为事件源; longtap与longpress共用同一个源
        String source = touchEventType.equals(EventConstant.EVENT_TOUCH_LONGTAP)
                ? EventConstant.EVENT_TOUCH_LONGPRESS : touchEventType;
        // dispatchCustomeEvent and createTouchEvent read this entry, so it is written before
        // either runs.
        if (!sourceHasMap.containsKey(source)) {
            sourceHasMap.put(source, uiBase);
        }

        boolean isCatch = false;
        if (isHandlerEvent()) {

            if (eventType != EventType.None) {
                TouchEvent event = createTouchEvent(view, touchEventType, motionEvent);
                uiBase.fireTouchEvent(event);
            }

            if (eventType == EventType.Catch)
                isCatch = true;

        }
        dispatchCustomeEvent(source, motionEvent);

        uiBase.onTouchEvent(touchEventType, sourceHasMap.get(source));

        if (!isCatch) {
            /**
             * 从子组件向父组件传递(child -> parent)
             */
            DOMElement parentNode = uiBase.getElement().getParentUINode();
            // The parent gets the same MotionEvent, not a copy. It arrives through
            // IEventDispatcher.dispatchEvent when the parent's view implements it, and through
            // View.onTouchEvent otherwise.
            if (parentNode != null && parentNode.getUiView() != null) {
                if (parentNode.getUiView().getView() instanceof IEventDispatcher) {
                    ((IEventDispatcher)parentNode.getUiView().getView()).dispatchEvent(motionEvent);
                } else {
                    parentNode.getUiView().getView().onTouchEvent(motionEvent);
                }
            }
        } else {
            // A caught event never reaches the root, so its source entry is dropped here.
            sourceHasMap.remove(source);
        }
        return true;
    }

    /***
     * 通过消息模拟 tap 动作,通过延时消息模拟 longpress 动作
     */
    private void dispatchCustomeEvent(String source, MotionEvent motionEvent) {

        // Only the recorded source schedules replays, so parents reached by bubbling do not queue
        // duplicates.
        if (sourceHasMap.get(source).equals(uiBase)) {

            if (this.upCounter == 1 && source.equals(EventConstant.EVENT_TOUCH_END)) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = new DispatchTouchEventHandler(EventConstant.EVENT_TOUCH_TAP, motionEvent, this);
                this.eventHandler.sendMessage(msg);

            } else if (this.downCounter == 1 && source.equals(EventConstant.EVENT_TOUCH_START)) {
                Message msg = new Message();
                msg.what = 2;
                msg.obj = new DispatchTouchEventHandler(EventConstant.EVENT_TOUCH_LONGPRESS, motionEvent, this);
                this.eventHandler.sendMessageDelayed(msg, 500);

            }
        }
    }

    /**
     * Static and built with the no-argument constructor, so it is shared by all listeners and uses
     * the Looper of the thread that initializes this class. As a result, removeMessages(2) clears
     * the longpress replays of every listener.
     */
    private static Handler eventHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1 || msg.what == 2) {
                ((DispatchTouchEventHandler)msg.obj).dispatchTouchEvent();
            }
        }
    };

    /**
     * Together with setTapState, this keeps tap and longpress from both firing in one gesture.
     * Both flags are cleared on the first down of a gesture.
     */
    private boolean setLongPressState() {
        if (isFireTap) return false;
        isFireLongPress = true;
        return true;
    }

    private boolean setTapState() {
        if (isFireLongPress) return false;
        isFireTap = true;
        return true;
    }

    /**
     * target is the recorded source for the type, with longtap looked up under longpress, falling
     * back to this element. currentTarget is always this element.
     */
    private TouchEvent createTouchEvent(View view, String type, MotionEvent motionEvent) {

        TouchEvent event = new TouchEvent(type);

        event.getCurrentTarget().set(uiBase.getAttributeString("id"), uiBase.getTargetName());
        event.getCurrentTarget().putAllDataSet(uiBase.getDataAttributes());
        event.getCurrentTarget().setOffset(view.getTop(), view.getLeft());

        UIBase base = sourceHasMap.get(type.equals(EventConstant.EVENT_TOUCH_LONGTAP)
                ? EventConstant.EVENT_TOUCH_LONGPRESS : type);
        if (base == null) base = uiBase;

        event.getTarget().set(base.getAttributeString("id"), base.getTargetName());
        event.getTarget().putAllDataSet(base.getDataAttributes());
        event.getTarget().setOffset(base.getView().getTop(), base.getView().getLeft());

        // Touch identifiers are pointer indexes. getRawX and getRawY report the first pointer, so
        // every touch shares its page values. On an exception the error is logged, and the event
        // keeps whichever arrays were set so far, otherwise the empty ones.
        try{
            Touch[] tags = new Touch[motionEvent.getPointerCount()];
            for (int i = 0; i < tags.length; i++) {
                tags[i] = new Touch();
                tags[i].setIdentifier(i);
                tags[i].set(motionEvent.getRawX(), motionEvent.getRawY(), motionEvent.getX(i), motionEvent.getY(i));
            }
            event.setTouches(tags);

            Touch[] changedTouchs = new Touch[] {new Touch()};
            changedTouchs[0].setIdentifier(motionEvent.getActionIndex());
            changedTouchs[0].set(motionEvent.getRawX(), motionEvent.getRawY(), motionEvent.getX(motionEvent.getActionIndex()), motionEvent.getY(motionEvent.getActionIndex()));
            event.setChangedTouches(changedTouchs);
        }catch (Exception e){
            MLog.error(e);
        }
        return event;
    }

    @Override
    public void dispatchTouchEvent(String eventName, MotionEvent motionEvent) {

        // A longpress replay runs only while downCounter is still 1, meaning no up, cancel or
        // earlier replay has moved the gesture on. Each replay dispatches a copy from
        // MotionEvent.obtain and recycles it afterwards.
        if(eventName.equals(EventConstant.EVENT_TOUCH_LONGPRESS)){

             if(downCounter == 1) {
                 MotionEvent copy = MotionEvent.obtain(motionEvent);
                 uiBase.getView().dispatchTouchEvent(copy);
                 copy.recycle();
             }

        }else if(eventName.equals(EventConstant.EVENT_TOUCH_TAP)){

            // Tap replays have no counter guard here. The upCounter check in fireEvent decides
            // whether the copy becomes tap.
            MotionEvent copy = MotionEvent.obtain(motionEvent);
            uiBase.getView().dispatchTouchEvent(copy);
            copy.recycle();

        }


    }

}
