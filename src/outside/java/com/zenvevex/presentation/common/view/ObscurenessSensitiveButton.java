/*
 * Button that drops touches arriving while another window covers it, unless an optional listener
 * asks for the obscured touch to be delivered anyway.
 */
package com.zenvevex.presentation.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

public final class ObscurenessSensitiveButton extends AppCompatButton implements ObscurenessSensitive {

    private OnDetectObscuredWindowListener onDetectObscuredWindowListener;

    public ObscurenessSensitiveButton(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Makes the framework's security filter reject touches flagged as obscured, which the
        // override below builds on.
        setFilterTouchesWhenObscured(true);
    }

    public OnDetectObscuredWindowListener getOnDetectObscuredWindowListener() {
        return onDetectObscuredWindowListener;
    }

    /**
     * True dispatches the event; the listener is asked only when the framework filter rejects it,
     * so its true still delivers an obscured touch.
     */
    @Override
    public boolean onFilterTouchEventForSecurity(MotionEvent event) {
        // Do NOT handle touch event when the touch event is obscured
        return super.onFilterTouchEventForSecurity(event) ||
                (getOnDetectObscuredWindowListener() != null &&
                        getOnDetectObscuredWindowListener().onObscuredTouchEvent(event));
    }

    public void setOnDetectObscuredWindowListener(OnDetectObscuredWindowListener listener) {
        this.onDetectObscuredWindowListener = listener;
    }
}
