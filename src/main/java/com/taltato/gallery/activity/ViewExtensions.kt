package com.taltato.gallery.activity

import android.view.View
import android.view.ViewPropertyAnimator
import android.widget.TextView
import app.gallery.ui.ViewUtilsKt
import app.protobuf.FontSelector

/** The page slide of [ViewUtilsKt.prepareSlideIn] as the activities call it. */
fun View.prepareSlideIn() = ViewUtilsKt.prepareSlideIn(this)

/** The page slide of [ViewUtilsKt.animateSlideIn] as the activities call it. */
fun View.fadeSlideIn(): ViewPropertyAnimator = ViewUtilsKt.animateSlideIn(this)

/** The page slide of [ViewUtilsKt.animateSlideOut] as the activities call it. */
fun View.fadeSlideOut(): ViewPropertyAnimator = ViewUtilsKt.animateSlideOut(this)

/** [FontSelector.applyLocaleFont] as the activities call it. */
fun TextView.applyLocaleFont() = FontSelector.applyLocaleFont(this)
