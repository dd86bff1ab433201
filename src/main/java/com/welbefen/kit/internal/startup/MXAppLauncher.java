/*
 * Singleton that runs queued launch tasks one after another and also holds sign-in values (login
 * name, password, phone, code, grant type, action, nonce) behind plain accessors. execute peeks at
 * the head task and runs it; that task's completion removes it and calls execute again, until an
 * empty queue ends the run with onComplete. A failure is passed to the caller's listener and the
 * failed task stays at the head, so a later execute or next runs it again.
 */
package com.welbefen.kit.internal.startup;

import android.content.Context;

import com.welbefen.kit.api.bean.MXError;
import com.welbefen.kit.api.bean.MXLaunchTask;
import com.welbefen.kit.utils.logutils.MXLog;

/**
 * 启动器
 */
public class MXAppLauncher {

    private String loginName;
    private String password;
    private String phone;
    private String code;
    private String grantType;
    private String action;
    private String nonce;
    private AppLaunchTaskQueue taskQueue = new AppLaunchTaskQueue();
    /**
     * volatile, so the double-checked locking in getInstance publishes a fully built instance.
     */
    private static volatile MXAppLauncher uniqueInstance = null;
    private MXTaskExecuteListener defaultTaskExecuteListener;
    private Context context;

    private MXAppLauncher() {
    }

    public static MXAppLauncher getInstance() {
        if (uniqueInstance == null) {
            synchronized (MXAppLauncher.class) {
                if (uniqueInstance == null) {
                    uniqueInstance = new MXAppLauncher();
                }
            }
        }
        return uniqueInstance;
    }

    public void addTask(MXLaunchTask task) {
        MXLog.log("mxdebug", "[MXAppLauncher]addTask {}", task);
        taskQueue.put(task);
    }

    /**
     * Stores the listener and context so that next and onFail can reuse them. Example: with tasks
     * A and B queued, A runs; its onComplete removes A and recurses, B runs and is removed, and
     * the third call finds the queue empty and calls onComplete.
     */
    public synchronized void execute(final Context context, final MXTaskExecuteListener mxTaskExecuteListener) {
        MXLog.log("mxdebug", "[MXAppLauncher][execute]");
        defaultTaskExecuteListener = mxTaskExecuteListener;
        this.context = context;
        if (taskQueue.isEmpty()) {
            MXLog.log("mxdebug", "[MXAppLauncher]taskQueue is Empty");
            if (mxTaskExecuteListener != null) {
                mxTaskExecuteListener.onComplete();
            }
            // Clearing the listener means a later next passes null and onFail does nothing.
            defaultTaskExecuteListener = null;
        } else {
            final MXLaunchTask task = taskQueue.take();
            MXLog.log("mxdebug", "[MXAppLauncher]execute task {}", task);
            task.execute(context, new MXTaskExecuteListener() {

                @Override
                public void onComplete() {
                    // Removal must come before the recursive call, or take would return the same
                    // task again.
                    taskQueue.remove(task);
                    execute(context, mxTaskExecuteListener);
                }

                @Override
                public void onFail(MXError error) {
                    if (mxTaskExecuteListener != null) {
                        mxTaskExecuteListener.onFail(error);
                    }
                }
            });
        }
    }

    public String getAction() {
        return action;
    }


    public String getCode() {
        return code;
    }

    public String getGrantType() {
        return grantType;
    }

    public String getLoginName() {
        return loginName;
    }

    public String getNonce() {
        return nonce;
    }

    public String getPassword() {
        return password;
    }

    public String getPhone() {
        return phone;
    }

    /**
     * Resumes with the stored listener, and with the last context when none is given; it runs
     * whatever task is at the head, including one still queued because it has not completed.
     */
    public void next(Context context) {
        execute(context == null ? this.context : context, defaultTaskExecuteListener);
    }

    public void onFail(MXError error) {
        if (this.defaultTaskExecuteListener != null) {
            this.defaultTaskExecuteListener.onFail(error);
        }
    }

    public void setAction(String action) {
        this.action = action;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setGrantType(String grantType) {
        this.grantType = grantType;
    }


    public void setLoginName(String loginName) {
        this.loginName = loginName;
    }

    public void setNonce(String nonce) {
        this.nonce = nonce;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }


    public interface MXTaskExecuteListener {

        void onComplete();

        void onFail(MXError error);

    }

}
