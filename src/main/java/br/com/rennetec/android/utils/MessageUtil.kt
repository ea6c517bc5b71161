/*
 * Keeps one pending message in shared state (text, consumed flag, current dialog) and shows it in
 * a non-cancelable AlertDialog. alert and testAlert store a message, mark it unconsumed and call
 * showAlert, which can be called again later to redisplay a message the user has not yet
 * acknowledged.
 */
package br.com.rennetec.android.utils

import android.app.Activity
import android.app.AlertDialog

import br.com.rennetec.android.R

object MessageUtil {
    
    var message:String? = null
    val TYPE_MESSAGE = 0
    val TYPE_ERROR = 1
    var type = TYPE_MESSAGE
    var isConsumed = true
    var dialog:AlertDialog? = null

    fun alert(activity: Activity, message: String, type: Int){
        this.message = message
        this.type = type
        isConsumed = false
        showAlert(activity)
    }

    fun showAlert(context: Activity) {
        // Nothing is shown for a finishing activity or an acknowledged message; an unconsumed
        // message stays pending for a later call.
        if (!context.isFinishing && !isConsumed) {
            // This showing check runs on the calling thread, while the dialog is built and
            // assigned on the UI thread.
            if (dialog == null || !dialog!!.isShowing()) {
                context.runOnUiThread {
                    dialog = AlertDialog.Builder(context)
                            .setIcon(context.resources.getDrawable(R.drawable.ic_app_rennetec))
                            .setTitle(context.resources.getString(R.string.alert_txt_title))
                            .setMessage(message)
                            .setPositiveButton(context.resources.getString(R.string.alert_txt_button)) { dialog, _ ->
                                isConsumed = true
                                this.dialog?.hide()
                                dialog.dismiss()
                            }
                            .setCancelable(false)
                            .create()
                    dialog!!.show()
                }
            }
        }
    }

    fun testAlert(activity: Activity){
        message = "Teste"
        type = TYPE_MESSAGE
        isConsumed = false
        showAlert(activity)
    }

    /**
     * Dismissing here leaves isConsumed unchanged, so a later showAlert shows the same message
     * again.
     */
    fun hideDialog(){
        if(dialog != null){
            dialog!!.dismiss()
        }
    }


}
