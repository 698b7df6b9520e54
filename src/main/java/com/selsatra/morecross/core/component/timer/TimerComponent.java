/*
 * Schedules JavaScript callbacks, once after a delay or repeatedly, and cancels them by a numeric
 * id. A timeout posts a Runnable to an Android Handler. An interval runs a TimerTask on a new
 * java.util.Timer, which has its own background thread. Both kinds are stored in static maps
 * shared by every instance, under ids taken from one counter while the class lock is held. The
 * clear methods look an id up, cancel it and remove it. Bad input is caught: the set methods
 * return a quoted 'fail: ...' string, and the clear methods only log it.
 */
package com.selsatra.morecross.core.component.timer;

import android.os.Handler;

import com.selsatra.morecross.core.component.JsMethodNote;
import com.selsatra.morecross.core.component.JsModuleNote;
import com.selsatra.morecross.core.component.SingleComponent;
import com.selsatra.morecross.core.js.JsObject;
import com.selsatra.morecross.core.utils.MLog;

import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

@JsModuleNote(moduleName = "__timer__")
public class TimerComponent extends SingleComponent {
    /**
     * Holds each pending one-shot Handler from registration until it fires or clearTimeout removes
     * it.
     */
    private static HashMap<Integer, Handler> handlerList = new HashMap<>();
    /**
     * Holds each repeating Timer until clearInterval cancels it; a Timer is never removed here on
     * its own.
     */
    private static HashMap<Integer, Timer> timerList = new HashMap<>();
    /**
     * One counter serves both maps, so a timeout id and an interval id never collide, e.g.
     * setTimeout then setInterval return 1 and 2.
     */
    private static int idSeq = 0;
    String tag = "__timer__";

    public TimerComponent(String app) {
        super(app);
    }

    @JsMethodNote(isApi = true, methodName = "setTimeout")
    public JsObject setTimeout(Object[] objs) {
        // Needs a function id and a delay. With no arguments a fail string is returned. With only
        // one, reading objs[1] throws and the catch returns a fail result.
        if (objs.length <= 0) {
            return new JsObject("'fail: param path is needed'");
        } else
            try {
                final String functionId = objs[0].toString();
                MLog.error("functionId-=-=-=-=-=" + functionId);
                int delay = Integer.parseInt(objs[1].toString());
                MLog.error("delay-=-=-=-=-=" + delay);
                // A Handler built without a Looper binds to the calling thread's Looper, so the
                // callback runs on that thread; a thread with no Looper throws here and gets a
                // fail result.
                final Handler myHandler = new Handler();
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        synchronized (TimerComponent.class) {
                            // The entry is removed by value before the JS callback runs, so after
                            // firing the id is gone and a later clearTimeout only logs a fail.
                            handlerList.values().remove(myHandler);
                        }
                        app.executeJsCallBack(functionId);
                    }
                };
                myHandler.postDelayed(runnable, delay);
                int handlerId = addHandler(myHandler);
                return new JsObject(handlerId);
            } catch (Exception e) {
                e.printStackTrace();
                return new JsObject("'fail: " + e.getMessage() + "'");
            }
    }

    @JsMethodNote(isApi = true, methodName = "clearTimeout")
    public void clearTimeout(Object[] objs) {
        if (objs.length <= 0) {
            MLog.error("'fail: param path is needed'");
        } else
            try {
                int timerId = Integer.parseInt(objs[0].toString());
                MLog.error("timerId-=-=-=-=-=" + timerId);
                synchronized (TimerComponent.class) {
                    // An unknown or already fired id makes get return null; the
                    // NullPointerException is caught and logged.
                    handlerList.get(timerId).removeCallbacksAndMessages(null);
                    handlerList.remove(timerId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MLog.error("'fail: " + e.getMessage() + "'");
            }
    }

    @JsMethodNote(isApi = true, methodName = "setInterval")
    public JsObject setInterval(Object[] objs) {
        if (objs.length <= 0) {
            return new JsObject("'fail: param path is needed'");
        } else
            try {
                final String functionId = objs[0].toString();
                MLog.error("functionId-=-=-=-=-=" + functionId);
                int delay = Integer.parseInt(objs[1].toString());
                MLog.error("delay-=-=-=-=-=" + delay);
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        app.executeJsCallBack(functionId);
                    }
                };
                Timer intervalTimer = new Timer();
                // The first run comes after delay ms, and later runs come every
                // delay ms on this Timer's own background thread. A delay of 0 or less throws and
                // returns a fail result.
                intervalTimer.schedule(task, delay, delay);
                int timerId = addTimer(intervalTimer);
                return new JsObject(timerId);
            } catch (Exception e) {
                e.printStackTrace();
                return new JsObject("'fail: " + e.getMessage() + "'");
            }
    }

    @JsMethodNote(isApi = true, methodName = "clearInterval")
    public void clearInterval(Object[] objs) {
        if (objs.length <= 0) {
            MLog.error("'fail: param path is needed'");
        } else
            try {
                int timerId = Integer.parseInt(objs[0].toString());
                MLog.error("timerId-=-=-=-=-=" + timerId);
                synchronized (TimerComponent.class) {
                    // An unknown id throws a NullPointerException, which is caught and logged; for
                    // a known id, cancel stops all later runs of the task.
                    timerList.get(timerId).cancel();
                    timerList.remove(timerId);
                }
            } catch (Exception e) {
                e.printStackTrace();
                MLog.error("'fail: " + e.getMessage() + "'");
            }
    }

    /**
     * Called under the class lock, so concurrent callers never get the same id. Ids start at 1.
     */
    private synchronized int getSeq() {
        idSeq++;
        return idSeq;
    }

    /**
     * Taking the id and storing the Handler under one class-lock hold keeps clearTimeout from
     * seeing an id before its entry exists.
     */
    private int addHandler(Handler handler) {
        synchronized (TimerComponent.class) {
            int id = getSeq();
            handlerList.put(id, handler);
            return id;
        }
    }

    private int addTimer(Timer timer) {
        synchronized (TimerComponent.class) {
            int id = getSeq();
            timerList.put(id, timer);
            return id;
        }
    }

}
