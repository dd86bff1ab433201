package unnamed;

/**
 * Receives the mail accounts listed in a remote control response: their uuids and descriptions,
 * in the same order (either may be null when the response lacks it).
 */
interface AccountsCallback {

    void onAccountsReceived(String[] accountUuids, String[] accountDescriptions);
}
