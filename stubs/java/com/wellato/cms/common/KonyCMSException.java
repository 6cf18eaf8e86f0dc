package com.wellato.cms.common;

/**
 * Stand-in for the metrics client SDK's exception (the SDK is outside code no registry serves):
 * a call given a value it can't take.
 */
public class KonyCMSException extends Exception {
    public KonyCMSException(String message) {
        super(message);
    }
}
