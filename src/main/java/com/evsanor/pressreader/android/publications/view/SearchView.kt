/*
 * A search bar that inflates a text field with a magnifier icon and a close button, styles them
 * from XML and theme attributes, and reports query changes to an optional Listener. Only the
 * two-argument constructor reads the attributes, inflates the layout and wires the handlers. Every
 * focus change and text edit runs updateHighlight, which swaps the field's background, hint color
 * and icon. Text edits, the keyboard search action and the close button notify the listener.
 * Keyboard show and hide calls are posted to keyboardHandler, so they run on a later message
 * rather than inside the current call.
 */
package com.evsanor.pressreader.android.publications.view

import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.Handler
import android.text.Editable
import android.text.TextWatcher
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import app.common.core.base.publications.R
import app.common.core.base.util.device.DeviceUtils
import kotlinx.android.synthetic.main.publication_search_view.view.*

class SearchView(context: Context, attrs: AttributeSet?, style: Int) : RelativeLayout(context, attrs, style) {

    // Receives every query change; while null, changes are not reported.
    var listener: Listener? = null

    // A Handler built with no arguments posts to the looper of the thread that constructs the
    // view.
    private val keyboardHandler = Handler()

    // All three backgrounds start as the same default drawable, and each one can be replaced by
    // its own attribute.
    private var backgroundHasTextColor: Drawable? = null
    private var backgroundActive: Drawable? = null
    private var backgroundDefault: Drawable? = null
    private var textColor: Int = 0
    private var hintColor: Int = 0
    private var hintActiveColor: Int = 0
    private var iconsColor: Int = 0
    // Read on each updateHighlight call, so a change shows on the next focus or text change.
    var showBackIcon = true

    interface Listener {
        fun onQueryChanged(query: String)
    }

    // Passes -1 as the style to the primary constructor.
    constructor(context: Context, attrs: AttributeSet) : this(context, attrs, -1) {
        var defaultImage: Drawable? = null

        // Zero defaults mean that only the XML attributes and the theme are consulted. The array
        // must be recycled, which the finally block does.
        val attributeSet = context.theme.obtainStyledAttributes(attrs, R.styleable.Search, 0, 0)
        try {
            if (attributeSet.hasValue(R.styleable.Search_backgroundDefaultColor)) {
                defaultImage = attributeSet.getDrawable(R.styleable.Search_backgroundDefaultColor)
            }
            // Falls back to search_white_bg when the attribute is absent or yields no drawable.
            if (defaultImage == null) {
                defaultImage = resources.getDrawable(R.drawable.search_white_bg)
            }
            backgroundHasTextColor = defaultImage
            backgroundActive = defaultImage
            backgroundDefault = defaultImage

            // Without the attribute, the text is black on light themes and white otherwise.
            textColor = if (attributeSet.hasValue(R.styleable.Search_textColor)) {
                attributeSet.getColor(R.styleable.Search_textColor, 0)
            } else {
                if (DeviceUtils.isLightTheme()) {
                    Color.BLACK
                } else {
                    Color.WHITE
                }
            }

            if (attributeSet.hasValue(R.styleable.Search_backgroundColorValue)) {
                backgroundDefault = attributeSet.getDrawable(R.styleable.Search_backgroundColorValue)
            }
            if (attributeSet.hasValue(R.styleable.Search_backgroundActiveColor)) {
                backgroundActive = attributeSet.getDrawable(R.styleable.Search_backgroundActiveColor)
            }
            if (attributeSet.hasValue(R.styleable.Search_backgroundHasTextColor)) {
                backgroundHasTextColor =
                        attributeSet.getDrawable(R.styleable.Search_backgroundHasTextColor)
            }

            // The resource color is used only when the attribute is absent.
            hintColor = attributeSet.getColor(
                    R.styleable.Search_hintColor,
                    resources.getColor(R.color.search_hint_color))
            hintActiveColor = attributeSet.getColor(
                    R.styleable.Search_hintActiveColor,
                    resources.getColor(R.color.search_hint_color_focused))
            // Without an explicit icons color, light themes tint the icons grey and others use the
            // hint color.
            iconsColor = if (attributeSet.hasValue(R.styleable.Search_iconsColor)) {
                attributeSet.getColor(R.styleable.Search_iconsColor, 0)
            } else {
                if (DeviceUtils.isLightTheme()) {
                    Color.parseColor("#9D9D9D")
                } else {
                    hintColor
                }
            }

            if (attributeSet.hasValue(R.styleable.Search_backgroundViewColor)) {
                // This styles the outer layout itself, not the text field.
                backgroundDrawable = attributeSet.getDrawable(R.styleable.Search_backgroundViewColor)
            }
        } finally {
            attributeSet.recycle()
        }

        // Inflation attaches the children to this view. The synthetic references below resolve
        // only after this call.
        LayoutInflater.from(context).inflate(R.layout.publication_search_view, this)

        // No focus or text exists yet, so the default background is set directly instead of
        // calling updateHighlight.
        search_view.setBackgroundDrawable(backgroundDefault)

        search_mag_icon.setColorFilter(iconsColor, PorterDuff.Mode.SRC_ATOP)
        search_view.setTextColor(textColor)
        search_view.setHintTextColor(hintColor)

        search_view.hint = context.getString(R.string.search_local_store) + "..."

        search_mag_icon.setOnClickListener { search_view.requestFocus() }
        search_view.setOnFocusChangeListener { _, _ -> updateHighlight() }
        // Clears the text, tells the listener the query is empty, then drops focus and hides the
        // keyboard.
        searchClose.setOnClickListener {
            search_view.setText("")
            listener?.onQueryChanged("")
            clearSearchFocus()
        }

        search_view.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                    charSequence: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
            ) {
            }

            override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}

            // This also fires for programmatic setText, so setText notifies the listener too.
            override fun afterTextChanged(editable: Editable) {
                updateHighlight()
                listener?.onQueryChanged(editable.toString())
            }
        })

        // The search key reports the current text again and consumes the action. Other actions
        // return false and keep their default handling.
        search_view.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                listener?.onQueryChanged(search_view.text.toString())

                true
            } else {
                false
            }
        }
    }

    // Clearing focus triggers the focus listener, which restyles the field before the keyboard is
    // hidden.
    fun clearSearchFocus() {
        search_view.clearFocus()
        keyboardHandler.post { hideKeyboard() }
    }

    fun clearSearchFocusIfNeeded() {
        if (search_view.hasFocus()) {
            clearSearchFocus()
        }
    }

    fun hideKeyboard() {
        val imm = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        imm.hideSoftInputFromWindow(search_view.windowToken, 0)
    }

    // Focus is requested first so the posted showSoftInput targets a focused field.
    fun showKeyboard() {
        search_view.requestFocus()
        keyboardHandler.post {
            val inputManager =
                    context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputManager.showSoftInput(search_view, 0)
        }
    }

    fun setText(query: String?) {
        search_view.setText(query)
    }

    // Replaces the default click, which requests focus.
    fun overrideMagIconClick(clickListener: () -> Unit) {
        search_mag_icon.setOnClickListener { clickListener() }
    }

    // Replaces the default close behavior, including its empty-query notification and focus
    // clearing.
    fun overrideSearchCloseClick(clickListener: () -> Unit) {
        searchClose.setOnClickListener { clickListener() }
    }

    private fun updateHighlight() = search_view.run {
        // The field counts as highlighted while it has focus or holds any text. Null text counts
        // as empty. Focused, it shows the active background and hint color; holding text without
        // focus, the has-text background.
        val shouldHighlightBackground = hasFocus() || (text?.length ?: 0) > 0
        setBackgroundDrawable(
            if (hasFocus()) backgroundActive
            else if (shouldHighlightBackground) backgroundHasTextColor
            else backgroundDefault
        )
        setHintTextColor(if (hasFocus()) hintActiveColor else hintColor)
        // For example, when the field is focused and empty, it gets the active background, the
        // active hint color and the back arrow if showBackIcon is true. When it is unfocused and
        // holds "abc", it gets the has-text background and the normal hint color. When it is
        // unfocused and empty, it gets the default background and the search icon.
        search_mag_icon.setImageResource(
            if (shouldHighlightBackground &&
                showBackIcon
            )
                R.drawable.ic_arrow_back_black_24dp
            else
                R.drawable.ic_search
        )
    }
}
