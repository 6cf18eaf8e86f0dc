/*
 * Waits for a ReactNativeContainer to appear in the window and to be attached to its instance
 * manager, then checks its JS module name. It uses the manager's first native module to register a
 * Java callback under "q1" and sends the script a question map. The answer map must come back
 * holding 42, and the error list must name the package class that could not be found.
 */
package com.solvavo.api.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;

import com.facebook.react.bridge.WritableNativeMap;
import com.solvavo.android.KonyMain;
import com.solvavo.reactNative.bridge.KonyReactNativeModule;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import testing.AppHarness;
import testing.AppRunner;

/**
 * kony.ui.ReactNativeContainer in a form: the container starts the app of its bundle asset with the
 * runtime's bridge package (a package class that can't be found is skipped), and the bridge's
 * module reaches the script. React Native is a stand-in that does not run the bundle's JavaScript.
 */
@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/rncontainer")
public class ReactNativeContainerTest {
    /**
     * Depth-first search for the first ReactNativeContainer. The loop condition tests instanceof
     * ViewGroup on every pass, so a leaf view that is not a container returns null.
     */
    static ReactNativeContainer find(View v) {
        if (v instanceof ReactNativeContainer) return (ReactNativeContainer) v;
        for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
            ReactNativeContainer c = find(((ViewGroup) v).getChildAt(i));
            if (c != null) return c;
        }
        return null;
    }

    @Test
    public void containerRunsTheAppWithTheBridge() {
        KonyMain main = AppHarness.start();
        assertTrue(AppHarness.waitFor(() -> find(main.getWindow().getDecorView()) != null, 5000));
        ReactNativeContainer container = find(main.getWindow().getDecorView());
        // The container can be in the view tree before it is attached, so the test polls the
        // manager's root views before reading its modules.
        assertTrue(AppHarness.waitFor(() -> container.reactInstanceManager.getAttachedRootViews().contains(container), 5000));
        assertEquals("demo", container.getJSModuleName());
        KonyReactNativeModule module = (KonyReactNativeModule) container.reactInstanceManager.getNativeModules().get(0);
        AtomicReference<Object> result = new AtomicReference<>();
        module.setCallback("q1", args -> result.set(args[0]));
        WritableNativeMap question = new WritableNativeMap();
        question.putString("question", "ready?");
        module.invokeKonyCallback("q1", question);
        assertTrue(AppHarness.waitFor(() -> result.get() != null, 10000));
        // The answer is compared as 42.0, since numbers in the map come back as doubles.
        assertEquals(42.0, ((WritableNativeMap) result.get()).toHashMap().get("answer"));
        assertEquals(Arrays.asList("error 11001", "from react native q1 ready?"), AppHarness.prints());
        assertTrue(AppHarness.errors().toString(), AppHarness.errors().stream().anyMatch(e -> e.contains("com.example.NoSuchPackage")));
    }
}
