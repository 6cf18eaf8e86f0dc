// Stand-in for the metrics client SDK's exception (the SDK is outside code no registry serves).
package com.wellato.cms.common;

/** A call given a value it can't take. */
public class KonyCMSException extends Exception {
    public KonyCMSException(String message) {
        super(message);
    }
}
