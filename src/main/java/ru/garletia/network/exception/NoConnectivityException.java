package ru.garletia.network.exception;

import java.io.IOException;

/**
 * Thrown before a request is sent when there is no active network.
 */
public class NoConnectivityException extends IOException {
    private static final long serialVersionUID = 3617384226283364823L;

    /**
     * Being an IOException, it is also caught by any handler written for IOException.
     */
    public NoConnectivityException(String detailMessage) {
        super(detailMessage);
    }
}
