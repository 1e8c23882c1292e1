package com.zallalor.jalaunapp.views

import android.content.Context
import android.util.AttributeSet

/**
 * The app's round image view for layouts; the drawing is done by the circleimageview library.
 */
class CircleImageView(context: Context, attrs: AttributeSet?) :
    de.hdodenhof.circleimageview.CircleImageView(context, attrs)
