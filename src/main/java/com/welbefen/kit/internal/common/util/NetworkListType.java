package com.welbefen.kit.internal.common.util;

/**
 * The network lists: those I joined, those of our company, and related ones, in tab order.
 */
public enum NetworkListType {
    NETWORK_MINE, NETWORK_OURS, NETWORK_RELETAVE
}
