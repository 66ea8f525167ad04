/*
 * Gives each result a fixed int code, 0 to 5 in declaration order, so the listener can receive it
 * as a plain number.
 */
package com.mellelia.jackpot;

/**
 * Result of ResemaraDetectionIdentifierRequest. The listener receives getKindInt().
 */
public enum ResemaraDetectionIdResultKind {
    Succeeded(0),
    Failed(1),
    GooglePlayServicesNotAvailable(2),
    GooglePlayServicesDisconnect(3),
    GooglePlayServicesRepairable(4),
    UnknownError(5);

    private final int mKind;

    ResemaraDetectionIdResultKind(final int kind) {
        mKind = kind;
    }

    public int getKindInt() {
        return mKind;
    }
}
