/*
 * Single-method contract for objects that report a boolean via isEnabled2.
 */
package app.ui;

public interface BooleanProbe {

	public boolean isEnabled2();
}
