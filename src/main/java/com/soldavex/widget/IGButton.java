/*
 * A Button that, once the superclass constructor has set it up, swaps in a font loaded through
 * SdkUtils whenever XML attributes are supplied.
 */
package com.soldavex.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

import com.soldavex.util.SdkUtils;

/**
 * Custom Button
 */
public class IGButton extends Button {

    public IGButton(Context context){
        super(context);
        // Null skips the font, so a button created in code keeps the default typeface.
        applyTypeface(null);
    }

    public IGButton(Context context, AttributeSet attrs){
        super(context, attrs);
        applyTypeface(attrs);
    }

    public IGButton(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        applyTypeface(attrs);
    }

    // The custom font is only applied when the view is inflated from XML.
    private void applyTypeface(AttributeSet attrs){
        if (attrs != null){
            // The resource id is looked up by its name at run time before the Typeface is built
            // from it.
            Typeface typeface = SdkUtils.loadTypeface(getContext(), SdkUtils.getResourceId(getContext(), "raw_roboto_light"));
            setTypeface(typeface);
        }
    }
}
