package com.welbefen.kit.internal.circle;

/**
 * What was done to a work circle message on its detail screen, handed back in the result as
 * "operator".
 */
public enum MessageOperator {
    UPDATE,
    DELETE
}
