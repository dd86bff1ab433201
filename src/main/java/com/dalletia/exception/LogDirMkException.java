package com.dalletia.exception;

/**
 * Thrown when the tunnel's log directory can't be made.
 */
public class LogDirMkException extends Exception {
}
