package com.welbefen.kit.internal.eventbus;

/**
 * An event posted on the event bus: an action name and its message text.
 */
public class MXEvent {

    private String action;
    private String message;

    public MXEvent(String action, String message) {
        this.action = action;
        this.message = message;
    }

    public String getAction() {
        return action;
    }

    public String getMessage() {
        return message;
    }
}
