/*
 * Holds three callbacks supplied by the host app: for graph clicks, scan results and share-link
 * clicks. Code elsewhere gets the single instance and reads a listener through its getter. Each
 * getter returns null until its setter has run, and a later set replaces the earlier listener.
 */
package com.welbefen.kit;

import android.content.Context;

import com.welbefen.kit.api.bean.ShareLink;
import com.welbefen.kit.internal.common.bean.im.ConversationGraph;

public class MXDataPlugin {

    private static MXDataPlugin instance = null;

    private MXDataPlugin() {

    }

    /**
     * The instance is created on the first call; every later call returns that same object.
     */
    public static MXDataPlugin getInstance() {
        if (instance == null) {
            instance = new MXDataPlugin();
        }
        return instance;
    }

    private MXGraphClickListener graphListener;

    public MXGraphClickListener getGraphListener() {
        return graphListener;
    }

    private MXScanListener scanListener;

    public MXScanListener getMXScanListener() {
        return scanListener;
    }

    private MXShareLinkListener linkListener;

    public MXShareLinkListener getMXShareLinkListener() {
        return linkListener;
    }

    public void setGraphListener(MXGraphClickListener listener) {
        graphListener = listener;
    }

    public void setMXScanListener(MXScanListener listener) {
        scanListener = listener;
    }

    public void setMXShareLinkListener(MXShareLinkListener listener) {
        linkListener = listener;
    }

    public interface MXGraphClickListener {
        public boolean onGraphClicked(Context context, ConversationGraph graph);
    }

    public interface MXScanListener {
        public boolean onScanSuccessed(Context context, String result);
    }

    public interface MXShareLinkListener {
        public boolean onLinkClicked(Context context, ShareLink link);
    }
}
