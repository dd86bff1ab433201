package com.dalletia;

/**
 * Receives the tunnel's events and the results of init, login and logout.
 */
public interface IDalleTiaEventHandler {
    void onDalleTiaEventHandle(String eventType, byte[] content);

    void onDalleTiaInitComplete();

    void onDalleTiaInitError(int errorCode, String error);

    void onDalleTiaInitResult(String result);

    void onDalleTiaLoginResult(long statusCode, byte[] response);

    void onDalleTiaLogoutResult(long statusCode, byte[] response);
}
