/*
 * A Toolbar that keeps the AttributeSet passed at construction in a public field, so other code
 * can read those attributes later.
 */
package com.nortetra.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;

public class ExtendedToolbar extends Toolbar {

public final AttributeSet attributes;

public ExtendedToolbar(final Context context, @Nullable final AttributeSet attrs) {
	super(context, attrs);
	attributes = attrs;
}

}
