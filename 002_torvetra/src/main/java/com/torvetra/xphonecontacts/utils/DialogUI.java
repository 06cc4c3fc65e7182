/*
 * Shows a dialog with a message and up to two buttons, each hidden when its text is empty. Callers
 * register optional listeners; a click on either button runs the matching listener, if one is set,
 * and then cancels the dialog.
 */
package com.torvetra.xphonecontacts.utils;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.torvetra.xphonecontacts.R;

public class DialogUI extends Dialog implements View.OnClickListener{

    private TextView contentInfo;
    private TextView activeBtn;
    private TextView negativeBtn;
    private String contentInfoText;
    private String activeBtnText;
    private String negativeBtnText;
    private ActiveClickListener activeClickListener;
    private NegativeClickListener negativeClickListener;

    public interface ActiveClickListener {
        public void onActiveClick();
    }
    public interface NegativeClickListener {
        public void onNegativeClick();
    }

    /**
     * Texts are only stored here and are applied to the views in onCreate, so they must be passed
     * at construction.
     */
    public DialogUI(Context context, String contentinfo, String activebtn, String negativebtn) {
        super(context, R.style.my_dialog);
        this.contentInfoText = contentinfo;
        this.activeBtnText = activebtn;
        this.negativeBtnText = negativebtn;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_layout);
        contentInfo = (TextView) findViewById(R.id.contentInfo);
        activeBtn = (TextView) findViewById(R.id.activeBtn);
        negativeBtn = (TextView) findViewById(R.id.negativeBtn);

        contentInfo.setText(contentInfoText);
        // An empty or null label hides the button with GONE, so it takes no layout space and a
        // one-button dialog results.
        if(TextUtils.isEmpty(activeBtnText)){
            activeBtn.setVisibility(View.GONE);
        }else{
            activeBtn.setText(activeBtnText);
        }
        if(TextUtils.isEmpty(negativeBtnText)){
            negativeBtn.setVisibility(View.GONE);
        }else{
            negativeBtn.setText(negativeBtnText);
        }

        activeBtn.setOnClickListener(this);
        negativeBtn.setOnClickListener(this);

    }

    /**
     * Listeners are read at click time, so they may be set after the dialog is shown; cancel()
     * runs for both buttons, even when no listener is set.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.activeBtn:
                if(activeClickListener!=null){
                    activeClickListener.onActiveClick();
                }
                break;
            case R.id.negativeBtn:
                if(negativeClickListener!=null){
                    negativeClickListener.onNegativeClick();
                }
                break;
        }
        cancel();
    }

    public void setOnActiveClickListener(ActiveClickListener onActiveClickListener) {
        this.activeClickListener = onActiveClickListener;
    }
    public void setOnNegativeClickListener(NegativeClickListener onNegativeClickListener) {
        this.negativeClickListener = onNegativeClickListener;
    }
}
