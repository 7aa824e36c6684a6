/*
 * Shows a modal message made of an image, a title, an HTML-formatted description, an optional info
 * line and one or two buttons, all filled in once in onCreate from the constructor values. Each
 * button dismisses the dialog and then reports dialogId to the HtmlMessageDialogListener:
 * onConfirm for the done button, onCancel for the cancel button. When cancelable allows a back
 * press or an outside tap to close the dialog, the listener is not called.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import co.lynde.wfhiy.R
import utils.hasText
import utils.toVisibility

/**
 * dialogId is a var that is read only when a button is clicked, so a value changed after
 * construction is the one the listener receives.
 */
class HtmlMessageDialog(
    context: Context,
    var dialogId: Int,
    private val imageResId: Int,
    private val titleText: String,
    val descriptionText: String,
    private val btn_text: String,
    private val listner: HtmlMessageDialogListener,
    private val showCancelButton: Boolean = true,
    private val can_btn_text: String = "",
    private val cancelable: Boolean = true,
    val infoText: String? = "",
    private val showInfoIcon: Boolean = true
) :
    Dialog(context) {

    /**
     * These views stay null until onCreate looks them up, which is why every use goes through a
     * safe call.
     */
    private var topImage: ImageView? = null
    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    private var infoView: TextView? = null
    private var doneButton: TextView? = null
    private var cancelButton: TextView? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        setContentView(R.layout.dialog_message_image)
        topImage = findViewById(R.id.iv_dialog_top)
        titleView = findViewById(R.id.tv_dialog_title)
        descriptionView = findViewById(R.id.tv_dialog_description)
        infoView = findViewById(R.id.tv_dialog_info)
        doneButton = findViewById(R.id.tv_done)
        cancelButton = findViewById(R.id.tv_no)
        infoView?.text = infoText
        infoView?.visibility = infoText.hasText().toVisibility()

        // The icon is applied whenever showInfoIcon is set, even when infoText is empty and the
        // line may be hidden.
        if (showInfoIcon) {
            val infoDrawable = ContextCompat.getDrawable(getContext(), R.drawable.ic_info_blue)
            infoView?.textSize = 12f
            infoView?.setCompoundDrawablesWithIntrinsicBounds(infoDrawable, null, null, null)
        }

        // With two buttons the done text aligns to the end and the cancel text to the start; a
        // lone done button centers its text. An empty can_btn_text falls back to the cancel_caps
        // string.
        if (showCancelButton) {
            cancelButton?.visibility = View.VISIBLE
            doneButton?.gravity = Gravity.END
            cancelButton?.gravity = Gravity.START
            if (!TextUtils.isEmpty(can_btn_text))
                cancelButton?.text = can_btn_text
            else
                cancelButton?.text = context.getString(R.string.cancel_caps)
        } else {
            cancelButton?.visibility = View.GONE
            doneButton?.gravity = Gravity.CENTER_HORIZONTAL
        }
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(cancelable)

        topImage?.setImageResource(imageResId)
        titleView?.text = titleText
        // The title is trimmed before the check, so a title of only spaces counts as empty; the
        // description check uses the untrimmed text.
        titleView?.visibility = titleText.trim().hasText().toVisibility()
        descriptionView?.visibility = descriptionText.hasText().toVisibility()
        // API 24 and later use the two-argument fromHtml in legacy mode, and older releases use
        // the single-argument form.
        descriptionView?.text =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(
                descriptionText,
                Html.FROM_HTML_MODE_LEGACY
            ) else Html.fromHtml(descriptionText)
        doneButton?.text = btn_text
        doneButton?.setOnClickListener {
            onDoneClick(this, it)
        }
        cancelButton?.setOnClickListener {
            onCancelClick(this, it)
        }
    }


    /**
     * Dismissing before notifying means a listener that opens another dialog does so after this
     * one has closed.
     */
    private fun onDoneClick(dialog: HtmlMessageDialog, view: View) {
        dialog.dismiss()
        listner.onConfirm(dialogId)
    }

    private fun onCancelClick(dialog: HtmlMessageDialog, view: View) {
        dialog.dismiss()
        listner.onCancel(dialogId)
    }

    interface HtmlMessageDialogListener {
        fun onConfirm(dialogId: Int)

        fun onCancel(dialogId: Int)
    }
}
