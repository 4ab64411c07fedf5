/*
 * Sends user feedback to the comments endpoint. The send button calls submitData, which shows the
 * loader and posts the stored email with the form's subject and message. A 200 response clears
 * both fields and shows an indefinite snackbar.
 */
package com.valterio.fidsdom.activities.BimanServices

import android.os.Bundle
import android.support.design.widget.TextInputEditText
import android.widget.EditText
import com.valterio.fidsdom.R
import com.valterio.fidsdom.activities.BaseActivity
import kotlinx.android.synthetic.main.activity_comment.*

class CommentActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_comment)
        send.setOnClickListener { submitData() }
    }

    override fun submitData() {
        showLoader()
        val subject = findViewById<TextInputEditText>(R.id.subject)
        val message = findViewById<EditText>(R.id.message)
        // The email falls back to an empty string when no USER_EMAIL preference is stored, so the
        // post still goes out.
        val params = listOf(
                "email" to prefs.getString("USER_EMAIL", ""),
                "subject" to subject.text,
                "message" to message.text
        )
        httpPost("/comments", params).raw { _, response, _ ->
            if (response.statusCode == 200) {
                findViewById<TextInputEditText>(R.id.subject).setText("")
                findViewById<EditText>(R.id.message).setText("")
                snackbarIndefinite("Your Message Sent Successfully.")
            }
            // This sits outside the status check, so a non-200 response dismisses the loader but
            // keeps the typed text and shows no message.
            hideLoader()
        }
    }
}
