/*
 * A TextView given the same font treatment as the other widgets: SdkUtils loads a typeface by
 * resource name for XML-inflated instances only.
 */
package com.soldavex.widget;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.TextView;

import com.soldavex.util.SdkUtils;

public class IGTextView extends TextView {
    public IGTextView(Context context){
        super(context);
        applyTypeface(null);
    }

    public IGTextView(Context context, AttributeSet attrs){
        super(context, attrs);
        applyTypeface(attrs);
    }

    public IGTextView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        // With a defStyle, super applies the style first and the typeface set afterwards replaces
        // any font the style chose.
        applyTypeface(attrs);
    }

    // The custom font is only applied when the view is inflated from XML.
    private void applyTypeface(AttributeSet attrs){
        if (attrs != null){
            Typeface typeface = SdkUtils.loadTypeface(getContext(), SdkUtils.getResourceId(getContext(), "raw_roboto_light"));
            setTypeface(typeface);
        }
    }
}
