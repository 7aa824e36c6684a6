/*
 * Shows a modal message with an image, a title, a plain-text description, an optional info line
 * and up to three controls: a done button, an optional cancel button and an optional close icon.
 * onCreate sets up every view once, using the constructor values plus the two mutable properties
 * showCloseButton and infoText. The done button reports onConfirm. The cancel button and the close
 * icon both report onCancel, so the listener cannot tell them apart. Each control dismisses the
 * dialog before it calls the listener with dialogId.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.view.Window
import android.widget.ImageView
import android.widget.TextView
import co.lynde.wfhiy.R
import utils.hasText
import utils.toVisibility

class ImageMessageDialog(
    context: Context,
    val dialogId: Int,
    val imageResId: Int,
    val titleText: String,
    val descriptionText: String,
    val btn_text: String,
    val listner: ImageMessageDialogListener,
    val showCancelButton: Boolean = true,
    val can_btn_text: String = "",
    val cancelable: Boolean = true
) : Dialog(context) {

    private var topImage: ImageView? = null
    private var titleView: TextView? = null
    private var descriptionView: TextView? = null
    private var infoView: TextView? = null
    private var doneButton: TextView? = null
    private var cancelButton: TextView? = null
    private var closeButton: ImageView? = null

    /**
     * onCreate reads these, and it runs when the dialog is first shown, so setting them after
     * construction but before show still takes effect.
     */
    var showCloseButton: Boolean = false
    var infoText: String = ""

    /**
     * Runs the primary constructor first and then sets the two extra properties, so callers can
     * pass everything in one call.
     */
    constructor(
        context: Context,
        dialogId: Int,
        imageResId: Int,
        titleText: String,
        descriptionText: String,
        btn_text: String,
        listner: ImageMessageDialogListener,
        showCancelButton: Boolean = true,
        can_btn_text: String = "",
        cancelable: Boolean = true,
        showCloseButton: Boolean = false,
        infoText: String = ""
    ) : this(
        context,
        dialogId,
        imageResId,
        titleText,
        descriptionText,
        btn_text,
        listner,
        showCancelButton,
        can_btn_text,
        cancelable
    ) {
        this.showCloseButton = showCloseButton
        this.infoText = infoText
    }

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
        closeButton = findViewById(R.id.ic_close_dialog)
        closeButton?.visibility = showCloseButton.toVisibility()
        // Two buttons split the row, with the done text aligned to the end and the cancel text to
        // the start; a lone done button centers its text. An empty can_btn_text falls back to the
        // cancel_caps string.
        if (showCancelButton) {
            cancelButton?.visibility = View.VISIBLE
            doneButton?.gravity = Gravity.END
            cancelButton?.gravity = Gravity.START
            if (!TextUtils.isEmpty(can_btn_text)) {
                cancelButton?.text = can_btn_text
            } else {
                cancelButton?.text = context.getString(R.string.cancel_caps)
            }
        } else {
            cancelButton?.visibility = View.GONE
            doneButton?.gravity = Gravity.CENTER_HORIZONTAL
        }
        window?.setBackgroundDrawableResource(android.R.color.transparent)
        setCancelable(cancelable)

        topImage?.setImageResource(imageResId)
        titleView?.text = titleText
        titleView?.visibility = titleText.trim().hasText().toVisibility()
        // Unlike in HtmlMessageDialog, the description is set as plain text and is trimmed before
        // the check, so text of only spaces counts as empty.
        descriptionView?.text = descriptionText
        descriptionView?.visibility = descriptionText.trim().hasText().toVisibility()

        infoView?.text = infoText
        // infoText is trimmed as well, so an info line of only spaces counts as empty.
        infoView?.visibility = infoText.trim().hasText().toVisibility()

        doneButton?.text = btn_text
        doneButton?.setOnClickListener {
            onDoneClick(this, it)
        }
        closeButton?.setOnClickListener { onCloseClick(this, it) }
        cancelButton?.setOnClickListener { onCancelClick(this, it) }
    }


    private fun onDoneClick(dialog: ImageMessageDialog, view: View) {
        dialog.dismiss()
        listner.onConfirm(dialogId)
    }

    /**
     * The close icon makes the same onCancel call as the cancel button.
     */
    private fun onCloseClick(dialog: ImageMessageDialog, view: View) {
        dialog.dismiss()
        listner.onCancel(dialogId)
    }

    private fun onCancelClick(dialog: ImageMessageDialog, view: View) {
        dialog.dismiss()
        listner.onCancel(dialogId)
    }

    interface ImageMessageDialogListener {
        fun onConfirm(dialogId: Int)

        fun onCancel(dialogId: Int)
    }
}
