/*
 * Builds a video recorder view when the widget's view is made and turns its result and error
 * callbacks into onCapture and onFailure events. The start and stop calls are posted to the main
 * thread, where they act on that recorder.
 */
package com.solvavo.api.ui;

import android.net.Uri;
import android.view.View;

import com.solvavo.android.KonyMain;

/** The camera widget (kony.ui.Camera) recording video: startVideoCapture, stopVideoCapture; onCapture(widget, uri), onFailure(widget, code). */
public class CameraWidget extends LuaWidget {
    private transient VideoRecorderView recorder;

    @Override
    public String getType() {
        return "Camera";
    }

    @Override
    protected View createView() {
        recorder = new VideoRecorderView(KonyMain.getActContext());
        // The Uri goes out as its string, or null when there is none; the success flag is not
        // passed on.
        recorder.setResultCallback((ok, uri) -> send("onCapture", uri == null ? null : uri.toString()));
        // The error code is sent as a double, the form Lua numbers take.
        recorder.setErrorCallback(code -> send("onFailure", (double) code));
        return recorder.getView();
    }

    public VideoRecorderView getRecorder() {
        return recorder;
    }

    private void send(String event, java.io.Serializable value) {
        FlexContainer.sendEvent(this, event, value);
    }

    @Override
    public Object[] invokeApi(String api, Object[] args) {
        if (api.equals("startVideoCapture")) {
            KonyMain.runOnMainThread(() -> recorder.startVideoCapture());
        } else if (api.equals("stopVideoCapture")) {
            KonyMain.runOnMainThread(() -> recorder.stopVideoCapture());
        } else {
            // Other API names fall through to the base widget.
            return super.invokeApi(api, args);
        }
        return null;
    }
}
