/*
 * Builds a horizontal row holding an icon and a text label, both configured from layout
 * attributes. Attribute values are read into fields first, then the icon view is created and
 * added, then the text view is styled from those fields. The icon attribute decides whether the
 * text goes before or after the icon. After construction, the setters change the child views
 * directly, and only the icon id and the text are also written back to the fields.
 */
package com.melnotia.maimai.ui.widget

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Gravity
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.melnotia.maimai.common.AppGlobals.ResourceUtils
import tv.master.common.R

class IconTextLayout : LinearLayout {
    companion object {
        private const val LOCATION_START = 0
        private const val LOCATION_END = 1
    }

    /**
     * Both children are created in init, so these are non-null once any constructor returns.
     */
    private var mIconIv: ImageView? = null
    private var mTextTv: TextView? = null

    private var drawableId: Int = 0
    private var iconSize: Int = 0
    private var iconLocation: Int = 0
    private var iconMarginStart: Int = 0
    private var iconMarginEnd: Int = 0

    private var text: String? = null
    private var textSize: Float = 0f
    private var textColor: Int = 0
    private var text851: Boolean = false
    private var textRobot: Boolean = false
    private var textBold: Boolean = false
    private var textShadowColor: Int = 0

    constructor(context: Context) : super(context) {
        init(context, null)
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        init(context, attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        init(context, attrs)
    }

    private fun init(context: Context, attrs: AttributeSet?) {
        orientation = HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL

        // Without attributes, every field keeps its zero initial value, so the icon is laid out at
        // 0 by 0 pixels and the text size is 0.
        if (attrs != null) {
            val typedArray = context.obtainStyledAttributes(attrs, R.styleable.IconTextLayout)

            drawableId = typedArray.getResourceId(R.styleable.IconTextLayout_itlIconDrawable, 0)
            iconSize = typedArray.getDimensionPixelSize(R.styleable.IconTextLayout_itlIconSize, ResourceUtils.dpToPx(context, 16f))
            iconLocation = typedArray.getInt(R.styleable.IconTextLayout_itlIconLocation, 0)
            iconMarginStart = typedArray.getDimensionPixelSize(R.styleable.IconTextLayout_itlIconMarginStart, 0)
            iconMarginEnd = typedArray.getDimensionPixelSize(R.styleable.IconTextLayout_itlIconMarginEnd, 0)

            text = typedArray.getString(R.styleable.IconTextLayout_itlText)
            // getDimension already converts sp or dp to pixels, which is why the size is later
            // applied with COMPLEX_UNIT_PX; using sp there would scale it a second time.
            textSize = typedArray.getDimension(R.styleable.IconTextLayout_itlTextSize,
                    ResourceUtils.spToPx(context, 14f).toFloat())
            textColor = typedArray.getColor(R.styleable.IconTextLayout_itlTextColor,
                    Color.parseColor("#373737"))
            text851 = typedArray.getBoolean(R.styleable.IconTextLayout_itlText851, false)
            textRobot = typedArray.getBoolean(R.styleable.IconTextLayout_itlTextRobot, false)
            textBold = typedArray.getBoolean(R.styleable.IconTextLayout_itlTextBold, false)
            textShadowColor = typedArray.getColor(R.styleable.IconTextLayout_itlTextShadowColor, 0)

            // Every attribute is copied into a field above, so the array can be released before
            // any view is built.
            typedArray.recycle()
        }

        mIconIv = ImageView(context).apply {
            scaleType = ImageView.ScaleType.FIT_CENTER
            setImageResource(drawableId)

            val params = LayoutParams(iconSize, iconSize)
            params.marginStart = iconMarginStart
            params.marginEnd = iconMarginEnd

            // Inside apply, this is the ImageView, but ImageView has no addView, so the call
            // resolves to the enclosing layout and adds the icon as its first child.
            addView(this, params)
        }

        mTextTv = TextView(context).apply {
            // When both flags are set, only text851 applies, and a null typeface leaves the
            // default font.
            if (text851) {
                TextView851.getTypeface(context)?.let {
                    typeface = it
                }
            } else if (textRobot) {
                TextViewRobot.getTypeface(context)?.let {
                    typeface = it
                }
            }

            // The qualifier is needed because a bare text inside apply would refer to the
            // TextView's own text property.
            text = this@IconTextLayout.text
            setTextSize(TypedValue.COMPLEX_UNIT_PX, this@IconTextLayout.textSize)
            setTextColor(textColor)
            this.includeFontPadding = false

            paint.isFakeBoldText = textBold

            // A zero color skips the shadow; otherwise it uses a 3px blur, no horizontal offset
            // and a 1dp downward offset.
            if (textShadowColor != 0) {
                setShadowLayer(3f, 0f, ResourceUtils.dpToPx(1f).toFloat(), textShadowColor)
            }
        }

        // The icon is already added, so the text goes after it (icon at start) or before it (icon at end)
        if (iconLocation == LOCATION_START) {
            // A location value other than 0 or 1 matches neither branch, so the text view is never
            // attached.
            addView(mTextTv, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        } else if (iconLocation == LOCATION_END) {
            addView(mTextTv, 0, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT))
        }
    }

    fun setIcon(drawableId: Int) {
        this.drawableId = drawableId
        mIconIv?.setImageResource(drawableId)
    }

    fun getIconView(): ImageView? = mIconIv

    /**
     * The icon already has the LinearLayout params from addView, so only width and height change
     * and the margins stay; reassigning the params makes the view lay out again.
     */
    fun setIconSize(iconSize: Int) {
        val params = mIconIv?.layoutParams
        params?.height = iconSize
        params?.width = iconSize

        mIconIv?.layoutParams = params
    }

    fun setText(text: CharSequence?) {
        mTextTv?.text = text
        // Only a String copy is kept, so getText loses any spans in the CharSequence.
        this.text = text?.toString()
    }

    fun getText(): String? = text

    /**
     * The color goes only to the view; the textColor field keeps its attribute value.
     */
    fun setTextColor(color: Int) {
        mTextTv?.setTextColor(color)
    }
}
