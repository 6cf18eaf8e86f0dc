package app.ui;

import java.io.OutputStream;
import java.io.PrintStream;

/** A PrintStream into the given stream. */
public class CapturingPrintStream extends PrintStream {
    public CapturingPrintStream(OutputStream out) {
        super(out, true);
    }
}
