/*
 * A labeled seek bar with increase and decrease buttons whose integer value spans minValue to
 * maxValue. The SeekBar itself runs from 0, so the value is stored as progress offset by minValue,
 * and getValue adds the offset back. Button clicks and drag handling are delegated to listener
 * classes that receive this widget.
 */
package com.nortetra.widget;

import app.handlers.ThemeAttrs;

import app.ads.SeekBarButtonListener;
import app.ads.SeekBarChangeListener;
import app.ads.ValueChangeListener;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

public class MySeekBar extends LinearLayout {

public ValueChangeListener listener;
public String text;
public Drawable drawable;
public TextView labelView;
public TextView valueView;
public SeekBar seekBar;
public Button increaseButton;
public Button decreaseButton;
public int value;
public int minValue;
public int maxValue;
public String format;

/**
 * Inflates nothing and reads no attributes, so the view fields stay null and min, max and value
 * stay 0.
 */
public MySeekBar(final Context context) {
	super(context);
}

public MySeekBar(final Context context, final AttributeSet attrs) {
	super(context, attrs);
	value = 0;
	minValue = 0;
	maxValue = 100;
	format = "%d";
	readAttributes(attrs);
}

/**
 * minValue is read before value so that it can serve as value's default. For example, min 10, max
 * 50 and value 30 give a SeekBar max of 40 and progress of 20.
 */
public final void readAttributes(final AttributeSet attrs) {
	final TypedArray a = getContext().obtainStyledAttributes(attrs, ThemeAttrs.THEME_ATTRS, 0, 0);
	if (a.hasValue(3))
		text = a.getString(3);
	if (a.hasValue(0))
		drawable = a.getDrawable(0);
	if (a.hasValue(2))
		minValue = a.getInteger(2, 0);
	if (a.hasValue(1))
		maxValue = a.getInteger(1, 100);
	if (a.hasValue(4))
		value = a.getInteger(4, minValue);
	if (a.hasValue(5))
		format = a.getString(5);
	// The array is recycled before inflation, so every attribute must be read above this point.
	a.recycle();
	View.inflate(getContext(), R.layout.item_seekbar, this);
	labelView = findViewById(R.id.label);
	valueView = findViewById(R.id.value);
	seekBar = findViewById(R.id.seekbar);
	setDrawable(drawable);
	labelView.setText(text);
	decreaseButton = findViewById(R.id.decrease_button);
	decreaseButton.setOnClickListener(new SeekBarButtonListener(this, 0));
	increaseButton = findViewById(R.id.increase_button);
	increaseButton.setOnClickListener(new SeekBarButtonListener(this, 1));
	seekBar.setOnSeekBarChangeListener(new SeekBarChangeListener(this));
	seekBar.setMax(maxValue - minValue);
	seekBar.setProgress(value - minValue);
}

public Drawable getDrawable() {
	return drawable;
}

/**
 * Reads the SeekBar rather than the value field, so the result reflects user drags and the
 * SeekBar's clamping to 0..max.
 */
public int getValue() {
	return seekBar.getProgress() + minValue;
}

public void setDrawable(final Drawable drawable) {
	this.drawable = drawable;
	labelView.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
}

public void setListener(final ValueChangeListener listener) {
	this.listener = listener;
}

/**
 * Re-applies the value so that progress is recomputed against the new range.
 */
public void setMaxValue(final int maxValue) {
	this.maxValue = maxValue;
	seekBar.setMax(maxValue - minValue);
	setValue(value);
}

public void setMinValue(final int minValue) {
	this.minValue = minValue;
	seekBar.setMax(maxValue - minValue);
	setValue(value);
}

public void setText(final String text) {
	this.text = text;
	labelView.setText(text);
}

/**
 * The field keeps the raw value while the SeekBar clamps progress. For example, with min 0 and max
 * 100, setValue(150) leaves the field at 150 but getValue returns 100.
 */
public void setValue(final int value) {
	this.value = value;
	seekBar.setProgress(value - minValue);
}
}
