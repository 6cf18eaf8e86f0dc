package app.ui;

import java.util.Vector;

/** The template names of the masters (user widgets) registered in an app of type 3. */
public class MasterRegistry {
    public static final Vector names = new Vector();
}
