/*
 * An EditText with only the constructor that layout inflation calls, passing the XML attributes
 * through unchanged.
 */
package com.renrolix.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class Yx3xDrawableEditText extends EditText {

    public Yx3xDrawableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
