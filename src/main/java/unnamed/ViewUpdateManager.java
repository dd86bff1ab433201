/*
 * Keeps one process-wide map from integer ids to countdown callbacks, each tied to a TextView, and
 * uses it to show elapsed-time text. Callers register a callback per id. startUpdate and
 * stopUpdate then set its running flag, and both also pause every other id whose view has the same
 * hash code. showDuration writes formatted text on the main thread, but only for an id that is
 * running. Every method that touches the map holds the class lock.
 */
package unnamed;

import android.content.Context;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.welbefen.kit.utils.logutils.MXLog;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

/**
 * 实现界面的时间更新：按 id 记录各回调的更新状态，同一控件上只保留一个正在更新的回调。
 */
public class ViewUpdateManager {

    /**
     * Created on the first getInstance call and shared by all callers afterwards.
     */
    private static ViewUpdateManager instance;

    /**
     * Built on the first showDuration call from that call's context main looper, then reused for
     * every later post.
     */
    private Handler handler;

    /**
     * Holds at most one callback per caller-chosen id; a later register for the same id replaces
     * the earlier one, and unregister drops those of a destroyed screen.
     */
    private Map<Integer, ReadCountDownCallback> states;


    private ViewUpdateManager(){
        states = new HashMap<>();
    }

    public static ViewUpdateManager getInstance(){
        if (instance == null) {
            synchronized (ViewUpdateManager.class){
                //双重校验锁
                if (instance == null) {
                    instance = new ViewUpdateManager();
                }
            }

        }
        return instance;
    }


    /**
     * 注册监听控件线程回调
     */
    public void register(int id, ReadCountDownCallback callback) {
        // Uses the class object as the lock, the same one every other method here takes around the
        // map, so map reads and writes never overlap.
        synchronized (ViewUpdateManager.class){
            if(states.containsKey(id)){
                ReadCountDownCallback arg = states.get(id);
                // A replacement callback inherits a running state from the one it displaces. The
                // flag is only raised to true here, never cleared, so a running id stays running
                // across re-registration.
                if(arg != null && arg.running){
                    callback.running = true;
                }
            }
            states.put(id, callback);
        }

    }

    /**
     * Drops every callback whose view belongs to the given screen; the screens showing message
     * rows call it when destroyed, so the map keeps neither their views nor the screen.
     */
    public void unregister(Context context) {
        synchronized (ViewUpdateManager.class){
            // Removing through the iterator lets entries be dropped during the loop without a
            // ConcurrentModificationException. Contexts are compared by identity, not by equals.
            Iterator<ReadCountDownCallback> callbacks = states.values().iterator();
            while (callbacks.hasNext()) {
                ReadCountDownCallback arg = callbacks.next();
                if (arg != null && arg.view != null && arg.view.getContext() == context) {
                    callbacks.remove();
                }
            }
        }
    }

    /**
     * 只改变暂停人控件的状态，显示的还是控件之前存储的。
     */
    public void stopUpdate(int id, TextView view){
        synchronized (ViewUpdateManager.class){
            ReadCountDownCallback readCountDownCallback = states.get(id);
            if(readCountDownCallback != null){
                readCountDownCallback.running = false;
            }
            if(view != null){
                int hashCode = view.hashCode();
                Set<Integer> keys = states.keySet();
                // Other ids are matched by their view's hash code, so any callback sharing this
                // view is paused as well. The view is left with no running callback.
                for(Integer key : keys){
                    ReadCountDownCallback arg = states.get(key);
                    if(arg == null){
                        continue;
                    }
                    if(id != key && hashCode == arg.view.hashCode()){
                        arg.running = false;
                    }
                }
            }


        }
    }

    /**
     * 开始时间控件的线程时暂停其他控件的线程
     */
    public void startUpdate(int id, TextView view){
        synchronized (ViewUpdateManager.class){
            MXLog.e("Tag", "---------开始更新  ----" + id);
            ReadCountDownCallback readCountDownCallback = states.get(id);
            if(readCountDownCallback != null){
                readCountDownCallback.running = true;
            }
            if(view != null){
                int hashCode = view.hashCode();
                Set<Integer> keys = states.keySet();
                // Example: ids 5 and 9 are both bound to view V. startUpdate(9, V) sets 9 running
                // and 5 stopped, so only 9's later showDuration calls change V.
                for(Integer key : keys){
                    ReadCountDownCallback arg = states.get(key);
                    if(arg == null){
                        continue;
                    }
                    if(id != key && hashCode == arg.view.hashCode()){
                        arg.running = false;
                    }
                }
            }


        }
    }

    public void showDuration(final Context activity, final int id, final long duration){
        synchronized (ViewUpdateManager.class){
            if(handler == null){
                handler = new Handler(activity.getMainLooper());

            }
            final ReadCountDownCallback callback = states.get(id);
            // Running is checked when the update is posted, so an id stopped after posting still
            // gets this one update.
            if(callback == null || !callback.running){
                MXLog.e("Tag", "-----该类不能更改-----" + id);
                return;
            }

            handler.post(new Runnable() {
                @Override
                public void run() {
                    MXLog.e("Tag", "------主线程更新UI-----" + id + "-----时长------" + duration);
                    // duration is divided by 1000 and shown as minutes with ' and seconds with ".
                    // For example, 125000 is 125 s, shown 2'5"; 120000 shows 2' with no seconds;
                    // 45000 shows 45". Anything above zero but under 1000 shows 0". Zero or a
                    // negative value hides the view.
                    if(duration > 0){
                        long durationSeconds = duration/1000;
                        if(callback.view != null){
                            callback.view.setVisibility(View.VISIBLE);
                            StringBuilder durationTextBuilder = new StringBuilder();
                            if(durationSeconds >= 60){
                                durationTextBuilder.append(durationSeconds/60);
                                durationTextBuilder.append("\'");
                                long remainingSeconds = durationSeconds%60;
                                if(remainingSeconds != 0){
                                    durationTextBuilder.append(remainingSeconds);
                                    durationTextBuilder.append("\"");
                                }
                            }else{
                                durationTextBuilder.append(durationSeconds);
                                durationTextBuilder.append("\"");
                            }

                            callback.view.setText(durationTextBuilder);
                        }
                    }else{
                        if(callback.view != null){
                            callback.view.setVisibility(View.GONE);
                        }
                    }
                }
            });
        }
    }

}
