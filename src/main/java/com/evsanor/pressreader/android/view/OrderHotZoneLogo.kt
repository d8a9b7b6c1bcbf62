/*
 * Inflates the order_hot_zone_logo layout into this RelativeLayout and exposes its two text views
 * so callers can set their text.
 */
package com.evsanor.pressreader.android.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.RelativeLayout
import android.widget.TextView
import com.evsanor.pressreader.android.R

class OrderHotZoneLogo(context: Context, attrs: AttributeSet): RelativeLayout(context, attrs) {

    val broughtToYouBy: TextView
    val sponsorName: TextView

    init {
        // Passing this as root attaches the inflated children here and returns this layout, so the
        // lookups below search its own children.
        val view = LayoutInflater.from(context).inflate(R.layout.order_hot_zone_logo, this)
        broughtToYouBy = view.findViewById(R.id.brought_to_you_by)
        sponsorName = view.findViewById(R.id.sponsor_name)
    }
}
