/*
 * Supplies the MXMDMAPI implementation that carries out device management operations.
 */
package com.welbefen.kit.api;

public interface MXOperationManagerFactory {

    MXMDMAPI getOperationManager();
}
