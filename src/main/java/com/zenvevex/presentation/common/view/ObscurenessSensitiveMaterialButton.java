/*
 * A Material button whose touches are dropped while another window covers it, unless an
 * ObscuredWindowListener set on it accepts the event.
 */
package com.zenvevex.presentation.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.google.android.material.button.MaterialButton;

import widget.ObscuredWindowListener;

public final class ObscurenessSensitiveMaterialButton extends MaterialButton {
    private ObscuredWindowListener obscuredWindowListener;

    public ObscurenessSensitiveMaterialButton(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);

        // Makes the View base filter reject touch events flagged as passing through an obscuring
        // window.
        setFilterTouchesWhenObscured(true);
    }

    public ObscuredWindowListener getOnDetectObscuredWindowListener() {
        return this.obscuredWindowListener;
    }

    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        // With no listener a rejected touch stays dropped; the listener sees only events the base
        // filter refused.
        if (super.onFilterTouchEventForSecurity(event)) {
            return true;
        }
        // a touch filtered out for an obscured window passes only if the listener accepts it
        ObscuredWindowListener onDetectObscuredWindowListener = getOnDetectObscuredWindowListener();
        return onDetectObscuredWindowListener != null && onDetectObscuredWindowListener.onDetectObscuredWindow(event);
    }

    public void setOnDetectObscuredWindowListener(ObscuredWindowListener obscuredWindowListener) {
        this.obscuredWindowListener = obscuredWindowListener;
    }
}
