/*
 * Shared helpers kept in process-wide state. The stored login is JSON under the key "login" in the
 * private "login" preferences file, parsed by Gson. The other helpers start activities, show
 * toasts and keep at most one progress dialog.
 */
package com.brivarix.ratan.utils

import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.preference.PreferenceManager
import android.widget.Toast

import com.brivarix.ratan.model.LoginModel
import com.google.gson.Gson

object CommonFunctions {
    var isUserActive: String? = null
    private var progressDialog: ProgressDialog? = null

    private fun loginPref(context: Context) = context.getSharedPreferences("login", Context.MODE_PRIVATE)

    /**
     * Gives null when nothing is stored; "{}" gives a LoginModel whose data is null.
     */
    fun getLogin(context: Context): LoginModel? =
        loginPref(context).getString("login", null)?.let { Gson().fromJson(it, LoginModel::class.java) }

    fun clearLogin(context: Context) = loginPref(context).edit().clear().apply()

    /**
     * The default preferences are a separate file from "login", so clearing one leaves the other.
     */
    fun fullClearPref(context: Context) = PreferenceManager.getDefaultSharedPreferences(context).edit().clear().apply()

    fun launchActivity(context: Context, activity: Class<*>) = context.startActivity(Intent(context, activity))

    fun launchActivityWithClearTask(context: Context, activity: Class<*>) = context.startActivity(
        Intent(context, activity).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
    )

    fun showToast(context: Context, message: String) = Toast.makeText(context, message, Toast.LENGTH_SHORT).show()

    fun showProgressDialog(context: Context) {
        // Dismissing first means a second show never leaves an earlier dialog open without a
        // reference.
        dismissProgressDialog()
        progressDialog = ProgressDialog.show(context, null, "Please wait…")
    }

    fun dismissProgressDialog() {
        progressDialog?.dismiss()
        progressDialog = null
    }
}
