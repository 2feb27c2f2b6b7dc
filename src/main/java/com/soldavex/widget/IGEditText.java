/*
 * An EditText that applies a font from SdkUtils after superclass setup, but only for instances
 * given an AttributeSet.
 */
package com.soldavex.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

import com.soldavex.util.SdkUtils;

/**
 * Custom EditText
 */
public class IGEditText extends EditText {

    public IGEditText(Context context){
        super(context);
        // Passing null here means an EditText constructed in code never gets the custom font.
        applyTypeface(null);
    }

    public IGEditText(Context context, AttributeSet attrs){
        super(context, attrs);
        applyTypeface(attrs);
    }

    public IGEditText(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        applyTypeface(attrs);
    }

    // The custom font is only applied when the view is inflated from XML.
    private void applyTypeface(AttributeSet attrs){
        if (attrs != null){
            // Both lookups use the context stored by the superclass constructor, so this call must
            // follow super.
            Typeface typeface = SdkUtils.loadTypeface(getContext(), SdkUtils.getResourceId(getContext(), "raw_roboto_light"));
            setTypeface(typeface);
        }
    }
}
