/*
 * A checked exception that carries a message and optionally a cause. It adds no state, and the
 * fixed serialVersionUID keeps its serialized form stable.
 */
package ru.garletia.network.exception;

public class EmptyGroupException extends Exception {
    private static final long serialVersionUID = 7526472295222744147L;

    public EmptyGroupException(String detailMessage) {
        super(detailMessage);
    }

    public EmptyGroupException(String detailMessage, Throwable throwable) {
        super(detailMessage, throwable);
    }
}
