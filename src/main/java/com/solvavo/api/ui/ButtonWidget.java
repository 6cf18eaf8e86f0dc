package com.solvavo.api.ui;

import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solvavo.android.KonyMain;

/** A button (kony.ui.Button): a label that sends its onClick callback when tapped. */
public class ButtonWidget extends LabelWidget {

    @Override
    public String getType() {
        return "Button";
    }

    @Override
    protected View createView() {
        Button view = new Button(KonyMain.getActContext());
        view.setGravity(Gravity.CENTER);
        view.setAllCaps(false);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                reportUIEvent("Touch", "Button_onClick");
                FlexContainer.sendEvent(ButtonWidget.this, "onClick");
            }
        });
        return view;
    }
}
