/*
 * Starts the library with this activity as its listener when the activity is created, and only
 * after the success callback calls it headless with the single argument name=host. The values it
 * hands back are kept in result. Any exception thrown by either call, or a failure the library
 * reports, lands in failure instead, so result stays null until the headless answer arrives.
 */
package host;

import android.app.Activity;
import android.os.Bundle;

import com.wellato.library.KonyLibrary;

import java.util.Hashtable;

/** An example host app: it initializes the library, then calls it without UI and keeps its result. */
public class HostActivity extends Activity implements KonyLibrary.OnLibraryInitializationListener {
    public static final String LIBRARY_ID = "greeter";
    public Hashtable<String, Object> result;
    public Throwable failure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            KonyLibrary.initialize(LIBRARY_ID, getApplicationContext(), this);
        } catch (Exception e) {
            failure = e;
        }
    }

    @Override
    public void onLibraryInitSuccess(String libraryId) {
        Hashtable<String, Object> args = new Hashtable<>();
        args.put("name", "host");
        try {
            KonyLibrary.invokeInHeadlessMode(libraryId, args, (id, values) -> result = values);
        } catch (Exception e) {
            failure = e;
        }
    }

    @Override
    public void onLibraryInitFailed(String libraryId, Throwable exception) {
        failure = exception;
    }
}
