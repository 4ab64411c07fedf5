/*
 * Base for the app's screens. onCreate loads the saved settings and token, sends any pending
 * FIREBASE_TOKEN value, refreshes the carrier id and asks once for an email address. Subclasses
 * then call setContentView, which nests their layout inside a shared frame. That frame holds the
 * container, progress bar and blur views used by the snackbar and loader helpers. The http helpers
 * build authorized requests against one API base. The json and raw extensions run preResponse
 * before the caller's handler, which gives shared feedback and calls back into the loadData and
 * submitData overrides.
 */
package com.valterio.fidsdom.activities

import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.text.InputType
import android.util.Log
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ScrollView
import com.valterio.fidsdom.R
import com.valterio.fidsdom.utils.getIntWE
import com.valterio.fidsdom.utils.gone
import com.valterio.fidsdom.utils.isEmail
import com.valterio.fidsdom.utils.isEmpty
import com.valterio.fidsdom.utils.visible
import com.github.kittinunf.fuel.json.responseJson
import com.github.kittinunf.fuel.core.FuelError
import com.github.kittinunf.fuel.core.FuelManager
import com.github.kittinunf.fuel.core.Method
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.json.FuelJson
import com.github.kittinunf.fuel.core.Response
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.fuel.httpPatch
import com.github.kittinunf.fuel.httpPost
import com.github.kittinunf.fuel.httpPut
import com.github.kittinunf.fuel.httpUpload
import com.github.kittinunf.result.Result
import kotlinx.android.synthetic.main.activity_base.*
import kotlinx.android.synthetic.main.activity_base.view.*

abstract class BaseActivity: AppCompatActivity() {
    // Set in onCreate. Because it is lateinit, reading it before super.onCreate has run throws.
    lateinit var prefs: SharedPreferences
        protected set
    // Read once from TOKEN in onCreate, so later changes to the stored value are not seen until
    // the next onCreate. preRequest copies it into every request.
    protected var token: String? = null
    protected open var showSubtitle: Boolean = true
    private var isScrollable: Boolean = false

    // Consulted by setContentView, so overriding this or calling setScrollable must happen before
    // setContentView to take effect.
    protected open fun isScrollable(): Boolean {
        return isScrollable
    }

    protected open fun setScrollable(scrollable: Boolean) {
        isScrollable = scrollable
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        prefs = getSharedPreferences("settings", Context.MODE_PRIVATE)

        token = prefs.getString("TOKEN", null)

        // Clears the response interceptors on the shared FuelManager before this screen sends any
        // request.
        FuelManager.instance.removeAllResponseInterceptors()

        // Must run after token is loaded, because it sends only when a token exists.
        saveFCMToken()

        if (token != null) {
            // carrier_id is read from the JSON object and stored under CARRIER_ID only on a 200
            // reply; any other status keeps the old value.
            httpGet("").json { _, response, result ->
                if (response.statusCode == 200) {
                    val carrier_id = getIntWE(result.get().obj(), "carrier_id")
                    prefs.edit().putInt("CARRIER_ID", carrier_id).apply()
                }
            }
        }

        promptForEmail()
    }

    private fun promptForEmail() {
        val userEmail = prefs.getString("USER_EMAIL", "")
        // The dialog is shown only while USER_EMAIL is empty, so it appears at most once per
        // onCreate and stops for good once a valid address is saved.
        if (isEmpty(userEmail)) {
            val builder = AlertDialog.Builder(this)
            builder.setTitle("Please Enter Your Email Address")
            val input = EditText(this)
            input.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
            builder.setView(input)
            // Back presses and outside taps can't close it; only the OK button does.
            builder.setCancelable(false)

            // A valid address is saved locally before the POST, and the reply is ignored. An
            // invalid one shows a snackbar and closes the dialog, leaving USER_EMAIL empty so the
            // prompt returns on the next onCreate.
            builder.setPositiveButton("OK") { dialog, _ ->
                if (isEmail(input.text.toString())) {
                    prefs.edit().putString("USER_EMAIL", input.text.toString()).apply()
                    httpPost("/app_users_email", listOf(Pair("email", input.text))).response { _, _, _ -> }
                    dialog.dismiss()
                } else {
                    snackbarLong("Please enter a valid email!")
                    dialog.cancel()
                }
            }

            builder.show()
        }
    }

    private fun saveFCMToken() {
        if (token != null) {
            val firebaseToken = prefs.getString("FIREBASE_TOKEN", null)

            // The stored value is removed only on a 200 reply, so a failed send is tried again on
            // the next onCreate.
            if (firebaseToken != null && firebaseToken.isNotEmpty()) {
                val param = prefs.getString("FIREBASE_TOKEN", "none")
                httpPost("/fcm/update", listOf(Pair("token", param)))
                        .response { _, response, _ ->
                            if (response.statusCode == 200) {
                                prefs.edit().remove("FIREBASE_TOKEN").apply()
                            }
                        }
            }
        }
    }

    // Each helper appends the path to the same API base and passes the request through preRequest
    // for the Authorization header.
    fun httpGet(uri: String, params: List<Pair<String, Any>>? = null): Request {
        return preRequest("https://flights.example/api${uri}".httpGet(params))
    }

    fun httpPost(uri: String, params: List<Pair<String, Any>>? = null): Request {
        return preRequest("https://flights.example/api${uri}".httpPost(params))
    }

    fun httpPut(uri: String, params: List<Pair<String, Any>>? = null): Request {
        return preRequest("https://flights.example/api${uri}".httpPut(params))
    }

    fun httpPatch(uri: String, params: List<Pair<String, Any>>? = null): Request {
        return preRequest("https://flights.example/api${uri}".httpPatch(params))
    }

    fun httpUpload(uri: String, params: List<Pair<String, Any>>? = null): Request {
        // Sent as a POST upload.
        return preRequest("https://flights.example/api${uri}".httpUpload(params, Method.POST))
    }

    // Adds a JSON Accept header and runs preResponse before the caller's handler, so the shared
    // snackbars and loadData calls happen first. Setting customError to true suppresses only the
    // retry snackbar.
    fun Request.json(customError: Boolean = false, handler: (Request, Response, Result<FuelJson, FuelError>) -> Unit) {
        this.header("Accept" to "application/json").responseJson { request, response, result ->
            preResponse(request, response, customError)
            handler(request, response, result)
        }
    }

    // Always uses customError false, so network and server errors get the retry snackbar.
    fun json(request: Request, handler: (Request, Response, Result<FuelJson, FuelError>) -> Unit) = request.json(handler = handler)

    // Same flow as json, but it hands back raw bytes and sets no Accept header.
    fun Request.raw(customError: Boolean = false, handler: (Request, Response, Result<ByteArray, FuelError>) -> Unit) {
        this.response { request, response, result ->
            preResponse(request, response, customError)
            handler(request, response, result)
        }
    }

    private fun preRequest(request: Request): Request {
        return request.header("Authorization" to "Bearer $token")
    }

    // Shared handling for every response: success feedback, rate limiting and retry on network/server errors
    fun preResponse(request: Request, response: Response, customError: Boolean = false) {
        Log.d("Jorin", "${request.method.name} ${request.url} = ${response.statusCode} : ${response.responseMessage}")
        // Example: a PUT answered with 201 shows Success and calls loadData, while a GET answered
        // with 200 gets no feedback here.
        when (request.method) {
            Method.POST, Method.PUT -> when (response.statusCode) {
                in 200..230 -> {
                    Snackbar.make(container, "Success", Snackbar.LENGTH_SHORT).show()
                    loadData()
                }
            }
            else -> {}
        }

        // Shown whatever customError is, and it stays until dismissed.
        if (response.statusCode == 429) {
            snackbarIndefinite("Too Many Requests! Please wait some time.")
        }

        // Covers a status of -1 or any 5xx. After a POST, RETRY calls submitData; after any other
        // method, PUT included, it calls loadData. Example: a PUT answered with 503 offers a RETRY
        // that runs loadData.
        if (!customError && (response.statusCode == -1 || response.statusCode >= 500)) {
            if (request.method == Method.POST) {
                Snackbar.make(container, getNoInternetText(), Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY") { submitData() }.show()
            } else {
                Snackbar.make(container, getNoInternetText(), Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY") { loadData() }.show()
            }
        }
    }

    override fun setContentView(layoutResID: Int) {
        // activity_base supplies container, progressBar and blurView. The subclass layout goes
        // inside container, wrapped in a full-size ScrollView when isScrollable() returns true.
        val baseView = layoutInflater.inflate(R.layout.activity_base, null, false)

        if (isScrollable()) {
            val scrollParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
            val scrollView = ScrollView(this)
            scrollView.layoutParams = scrollParams

            layoutInflater.inflate(layoutResID, scrollView, true)
            baseView.container.addView(scrollView)
        } else {
            layoutInflater.inflate(layoutResID, baseView.container, true)
        }

        super.setContentView(baseView)
    }

    override fun onResume() {
        super.onResume()
        try {
            // Sets the subtitle to the app name on every resume unless a subclass turns
            // showSubtitle off.
            if (showSubtitle) {
                supportActionBar?.subtitle = resources.getString(R.string.app_name)
            }
        } catch (e: Exception) {
        }
    }

    override fun onBackPressed() {
        super.onBackPressed()
        // Plays the reverse slide after the default back handling, mirroring the animation in go.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left)
    }

    protected fun getNoInternetText(): String {
        return com.valterio.fidsdom.utils.getNoInternetText(this)
    }

    // Called after a successful POST or PUT and by RETRY after non-POST failures; does nothing
    // unless overridden.
    open fun loadData() {}

    // These use the activity_base views, so they only work after setContentView.
    open fun hideLoader() {
        progressBar.gone()
        blurView.gone()
    }

    open fun showLoader() {
        progressBar.visible()
        blurView.visible()
    }

    // Run by RETRY after a failed POST; does nothing unless overridden.
    protected open fun submitData() {}

    protected fun goHome() {
        val intent = Intent(this, MenuActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK)
        go(intent)
        finish()
    }

    fun go(intent: Intent) {
        startActivity(intent)
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    fun go(cls: Class<*>) {
        startActivity(Intent(this, cls))
        overridePendingTransition(R.anim.enter, R.anim.exit)
    }

    // All snackbar helpers attach to container, so setContentView must have run first.
    fun snackbarLong(message: String) {
        Snackbar.make(container, message, Snackbar.LENGTH_LONG).show()
    }

    fun snackbarShort(message: String) {
        Snackbar.make(container, message, Snackbar.LENGTH_SHORT).show()
    }

    fun snackbarIndefinite(message: String) {
        Snackbar.make(container, message, Snackbar.LENGTH_INDEFINITE).show()
    }
}
