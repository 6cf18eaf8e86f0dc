package com.solvavo.api.ui;

import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;

import com.solvavo.android.KonyMain;
import com.solvavo.vm.Function;

/** The camera widget (kony.ui.Camera) recording video: startVideoCapture, stopVideoCapture; onCapture(widget, uri), onFailure(widget, code). */
public class j0 extends LuaWidget {
    private transient VideoRecorderView recorder;

    @Override
    public String getType() {
        return "Camera";
    }

    @Override
    protected View createView() {
        recorder = new VideoRecorderView(KonyMain.getActContext());
        recorder.setResultCallback((ok, uri) -> send("onCapture", uri == null ? null : uri.toString()));
        recorder.setErrorCallback(code -> send("onFailure", (double) code));
        return recorder.getView();
    }

    public VideoRecorderView getRecorder() {
        return recorder;
    }

    private void send(String event, java.io.Serializable value) {
        Object callback = super.getTable(event);
        if (callback instanceof Function) {
            Message msg = Message.obtain();
            msg.what = 1;
            msg.obj = callback;
            Bundle bundle = new Bundle();
            bundle.putSerializable("key0", this);
            bundle.putSerializable("key1", value);
            msg.setData(bundle);
            KonyMain.E().sendMessage(msg);
        }
    }

    @Override
    public Object[] invokeApi(String api, Object[] args) {
        if (api.equals("startVideoCapture")) {
            KonyMain.runOnMainThread(() -> recorder.startVideoCapture());
        } else if (api.equals("stopVideoCapture")) {
            KonyMain.runOnMainThread(() -> recorder.stopVideoCapture());
        } else {
            return super.invokeApi(api, args);
        }
        return null;
    }
}
