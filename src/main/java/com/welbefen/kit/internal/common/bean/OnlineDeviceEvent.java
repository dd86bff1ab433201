/*
 * A serializable class with no fields or methods, so an instance carries nothing beyond its type.
 */
package com.welbefen.kit.internal.common.bean;

import java.io.Serializable;

public class OnlineDeviceEvent implements Serializable {
}
