/*
 * Shows a dialog that cannot be cancelled, with a title, a description and one dismiss button,
 * bound through DialogTextBinding in onCreate.
 */
package app.dialog

import android.app.Dialog
import android.content.Context
import android.os.Bundle
import android.view.View
import android.view.Window
import databinding.DialogTextBinding

class TitleMessageDialog (context: Context, private val title: String?, private val description: String?) :
    Dialog(context) {

    private lateinit var binding : DialogTextBinding
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        requestWindowFeature(Window.FEATURE_NO_TITLE)
        binding = DialogTextBinding.inflate(layoutInflater)
        setContentView(binding.root)

        window?.setBackgroundDrawableResource(android.R.color.transparent)
        // Back presses and outside taps do nothing, so the dismiss button is the only way to close
        // the dialog.
        setCancelable(false)

        // A null title or description leaves that text view empty.
        binding.tvDescription.text = description
        binding.tvTitle.text = title
        binding.btnDismiss.setOnClickListener {
            onDismissClick(this, it)
        }

    }

    private fun onDismissClick(dialog: TitleMessageDialog, view: View) {
        dialog.dismiss()
    }
}
