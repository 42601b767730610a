/*
 * Builds a dialog from the inflated base_dialog layout through chained calls that each change one
 * part of it and return the same instance, ending with showDialog. The layout is inflated once in
 * init and kept in mView, and every builder method finds its child views by id there.
 * positiveButton, negativeButton and singleButton all change the visibility of shared views, so
 * whichever runs last decides what shows. For example, singleButton hides the negative button even
 * if negativeButton set it earlier. Button clicks pass this dialog to a DialogClickListener, which
 * is left to dismiss it.
 */
package com.telteza.transporter.ui.custome

import android.app.Dialog
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.telteza.transporter.R
import com.telteza.transporter.helper.extentions.hide
import com.telteza.transporter.helper.extentions.invisible
import com.telteza.transporter.helper.extentions.show

class BaseDialog(context: AppCompatActivity) : Dialog(context) {

    /**
     * Empty until tag() is called; a listener shared by several dialogs can read it from the
     * dialog it receives to tell them apart.
     */
    var tag: String = ""
    lateinit var mView: View

    /**
     * mView is assigned here before any builder call can run, so the lateinit is always set when
     * the builder methods read it.
     */
    init {
        window?.setBackgroundDrawable(ColorDrawable(android.graphics.Color.TRANSPARENT))
        setCancelable(true)
        setCanceledOnTouchOutside(true)
        mView = bindData()
        setContentView(mView)
    }

    private fun bindData(): View {
        // Inflated with no parent; setContentView then attaches it to the dialog window.
        return LayoutInflater.from(context).inflate(R.layout.base_dialog, null)
    }

    fun title(title: String): BaseDialog {
        return this
    }

    fun tag(tag: String): BaseDialog {
        this.tag = tag
        return this
    }

    fun icon(icon: Int): BaseDialog {
        mView.findViewById<ImageView>(R.id.ivIcon).setImageResource(icon)
        return this
    }

    fun message(message: String): BaseDialog {
        mView.findViewById<TextView>(R.id.tvMessage).text = message
        return this
    }

    fun positiveButton(
        positiveButton: String?,
        listener: DialogClickListener? = null
    ): BaseDialog {
        // A null label hides the button row and makes the vertical line invisible. Otherwise both
        // are shown and the label and click handler are set.
        if (positiveButton == null) {
            mView.findViewById<View>(R.id.verticalLine).invisible()
            mView.findViewById<LinearLayout>(R.id.buttonsLayout).hide()
        } else {
            mView.findViewById<View>(R.id.verticalLine).show()
            mView.findViewById<LinearLayout>(R.id.buttonsLayout).show()
            mView.findViewById<TextView>(R.id.positiveBtn).text = positiveButton
            // A label must come with a listener, because the handler dereferences it with !!. The
            // dialog is not dismissed here.
            mView.findViewById<TextView>(R.id.positiveBtn).setOnClickListener {
                listener!!.onButtonClick(this)
            }
        }
        return this
    }

    fun negativeButton(
        negativeButton: String?,
        listener: DialogClickListener? = null
    ): BaseDialog {
        // A null label hides the negative button and its separator line. Otherwise it shows them
        // and wires the click, which needs a non-null listener as above.
        if (negativeButton == null) {
            mView.findViewById<TextView>(R.id.negativeBtn).hide()
            mView.findViewById<View>(R.id.horizontalLine).hide()
        } else {
            mView.findViewById<TextView>(R.id.negativeBtn).show()
            mView.findViewById<View>(R.id.horizontalLine).show()
            mView.findViewById<TextView>(R.id.negativeBtn).text = negativeButton
            mView.findViewById<TextView>(R.id.negativeBtn).setOnClickListener {
                listener!!.onButtonClick(this)
            }
        }
        return this
    }

    /**
     * Shows the button row but hides the negative button and horizontal line, overriding any
     * earlier negativeButton call.
     */
    fun singleButton(
        positiveButton: String?,
        listener: DialogClickListener? = null
    ): BaseDialog {
        mView.findViewById<View>(R.id.verticalLine).show()
        mView.findViewById<LinearLayout>(R.id.buttonsLayout).show()
        mView.findViewById<TextView>(R.id.negativeBtn).hide()
        mView.findViewById<View>(R.id.horizontalLine).hide()
        mView.findViewById<TextView>(R.id.positiveBtn).text = positiveButton
        mView.findViewById<TextView>(R.id.positiveBtn).setOnClickListener {
            // onButtonClick returns Unit, not null, so dismiss runs only when no listener was
            // given.
            listener?.onButtonClick(this) ?: this.dismiss()
        }

        return this
    }

    fun showDialog() {
        // A dialog that is already showing is dismissed and shown again, so repeated calls leave
        // one visible instance.
        if (isShowing) dismiss()
        show()
    }
}
