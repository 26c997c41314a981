package com.welderex.account.ui

import android.app.AlertDialog
import android.app.Dialog
import android.os.Bundle
import android.widget.EditText
import androidx.fragment.app.DialogFragment

/**
 * Finds the user's school in a province and city: the user types the school's name, and OK
 * hands it to [onSchoolFound], which the opener sets on the finder that
 * `SchoolUtils.showSchoolFinder` gives back.
 */
class DialogSchoolFinder : DialogFragment() {

    /**
     * This lives only on the instance, not in the arguments, so it is lost if the dialog is
     * recreated. The opener must set it again.
     */
    var onSchoolFound: ((String) -> Unit)? = null

    override fun onCreateDialog(savedInstanceState: Bundle?): Dialog {
        val args = requireArguments()
        val school = EditText(requireContext())
        return AlertDialog.Builder(requireContext())
            .setTitle(listOfNotNull(args.getString(PROVINCE), args.getString(CITY)).joinToString(" "))
            .setView(school)
            .setPositiveButton(android.R.string.ok) { _, _ -> onSchoolFound?.invoke(school.text.toString().trim()) }
            .create()
    }

    companion object {
        private const val PROVINCE = "province"
        private const val CITY = "city"

        fun newInstance(province: String?, city: String?): DialogSchoolFinder = DialogSchoolFinder().apply {
            arguments = Bundle().apply {
                putString(PROVINCE, province)
                putString(CITY, city)
            }
        }
    }
}
