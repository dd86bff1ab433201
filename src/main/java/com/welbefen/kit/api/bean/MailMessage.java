package com.welbefen.kit.api.bean;

import java.io.Serializable;

/**
 * A new mail, as handed to MXKit's mail notify listener.
 */
public class MailMessage implements Serializable {
}
