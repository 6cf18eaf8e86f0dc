/*
 * Builds the package's first native module directly on a ReactApplicationContext of the started
 * activity and checks its name. It registers a Java callback under "q1" and sends the script a
 * question map. The answer map must carry 42.0 and the words a and b, and the prints must show
 * error 101 and the question as received.
 */
package com.solvavo.reactNative.bridge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.WritableNativeMap;
import com.solvavo.android.KonyMain;

import org.junit.Test;
import org.junit.runner.RunWith;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

import testing.AppHarness;
import testing.AppRunner;

@RunWith(AppRunner.class)
@AppRunner.App("src/test/apps/reactnative")
public class KonyReactNativeModuleTest {
    @Test
    public void messagesGoBothWaysBetweenReactNativeAndTheScript() {
        KonyMain activity = AppHarness.start();
        NativeModule module = new KonyReactNativePackage()
                .createNativeModules(new ReactApplicationContext(activity)).get(0);
        assertEquals("reactNative", module.getName());
        AtomicReference<Object> result = new AtomicReference<>();
        ((KonyReactNativeModule) module).setCallback("q1", args -> result.set(args[0]));
        WritableNativeMap question = new WritableNativeMap();
        question.putString("question", "ready?");
        ((KonyReactNativeModule) module).invokeKonyCallback("q1", question);
        // Polls for the answer to arrive through the callback. The AtomicReference makes the
        // callback's write visible to the polling thread.
        assertTrue(AppHarness.waitFor(() -> result.get() != null, 10000));
        java.util.HashMap<String, Object> answer = ((WritableNativeMap) result.get()).toHashMap();
        // 42.0 rather than 42, because toHashMap gives numbers as doubles.
        assertEquals(42.0, answer.get("answer"));
        assertEquals(Arrays.asList("a", "b"), answer.get("words"));
        assertEquals(Arrays.asList("error 101", "from react native q1 ready?"), AppHarness.prints());
    }
}
