package com.welbefen.kit.internal.common.bean.appstore;

import java.io.Serializable;

/**
 * Where an app is offered: in the app center and in the chat footer or "more" panel.
 */
public class DisplayLocation implements Serializable {
    private static final long serialVersionUID = 1L;
    private boolean appCenter;
    private IMPosition imFooter;
    private IMPosition imMore;

    public boolean isAppCenter() {
        return appCenter;
    }

    public void setAppCenter(boolean appCenter) {
        this.appCenter = appCenter;
    }

    public IMPosition getImFooter() {
        return imFooter;
    }

    public void setImFooter(IMPosition imFooter) {
        this.imFooter = imFooter;
    }

    public IMPosition getImMore() {
        return imMore;
    }

    public void setImMore(IMPosition imMore) {
        this.imMore = imMore;
    }

    /**
     * The chat kinds an app is offered in: single chats, group chats and service accounts.
     */
    public static class IMPosition implements Serializable {
        private static final long serialVersionUID = 1L;
        private boolean imSingle;
        private boolean imMuti;
        private boolean ocu;

        public boolean isImSingle() {
            return imSingle;
        }

        public void setImSingle(boolean imSingle) {
            this.imSingle = imSingle;
        }

        public boolean isImMuti() {
            return imMuti;
        }

        public void setImMuti(boolean imMuti) {
            this.imMuti = imMuti;
        }

        public boolean isOcu() {
            return ocu;
        }

        public void setOcu(boolean ocu) {
            this.ocu = ocu;
        }
    }
}
