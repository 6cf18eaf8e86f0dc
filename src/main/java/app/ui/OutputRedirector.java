/*
 * Replaces both System.out and System.err with one CapturingPrintStream over an in-memory buffer,
 * ignoring any exception raised while doing so.
 */
package app.ui;

import java.io.ByteArrayOutputStream;

public class OutputRedirector {

    public static void redirectOutput() {
        try {
            ByteArrayOutputStream fos = new ByteArrayOutputStream();
            CapturingPrintStream rps = new CapturingPrintStream(fos);
            System.setOut(rps);
            System.setErr(rps);
        } catch (Exception e) {
        }
    }

}
