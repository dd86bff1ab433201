/* Stand-in for the Samsung fingerprint SDK (not served): an event of the vendor fingerprint service, which never sends any here. */
package com.samsung.android.fingerprint;

public class FingerprintEvent {

    /** The event's kind, as the service numbers it. */
    public int eventId;
}
