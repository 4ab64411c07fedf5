package com.valterio.fidsdom

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.Looper
import android.view.View
import android.widget.TextView
import com.squareup.picasso.PicassoProvider
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.io.File
import java.security.KeyStore
import java.security.cert.CertificateFactory
import java.util.Collections
import javax.net.ssl.HttpsURLConnection
import javax.net.ssl.SSLContext
import javax.net.ssl.TrustManagerFactory
import kotlin.concurrent.thread

/**
 * The host's part, shared by the tests and the start: the replacement server (stubs/server.py) with
 * the JVM pointed at it, Picasso's provider, the app's prefs, and waiting for answers on the main looper.
 */
object StubServer {
    /** The lines that the server prints: one per POST it keeps. */
    val log: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val port: String by lazy { start() }

    private fun start(): String {
        val process = ProcessBuilder("python3", "stubs/server.py").redirectError(File("target/stub-server.log")).start()
        Runtime.getRuntime().addShutdownHook(Thread { process.destroy() })
        val reader = process.inputStream.bufferedReader()
        val ready = reader.readLine()?.split(" ")
        check(ready?.firstOrNull() == "READY") { "The replacement server stubs/server.py did not start: see target/stub-server.log" }
        thread(isDaemon = true) { reader.forEachLine { log.add(it) } }
        val keys = KeyStore.getInstance(KeyStore.getDefaultType()).apply { load(null) }
        keys.setCertificateEntry("stub-server", File(ready!![2]).inputStream().use { CertificateFactory.getInstance("X.509").generateCertificate(it) })
        val trust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm()).apply { init(keys) }
        val tls = SSLContext.getInstance("TLS").apply { init(null, trust.trustManagers, null) }
        SSLContext.setDefault(tls)
        HttpsURLConnection.setDefaultSSLSocketFactory(tls.socketFactory)
        pointAt(ready[1])
        return ready[1]
    }

    fun pointAt(port: String) {
        for (scheme in listOf("http", "https")) {
            System.setProperty("$scheme.proxyHost", "127.0.0.1")
            System.setProperty("$scheme.proxyPort", port)
        }
    }

    /** Runs block with the servers out of reach (a closed port), then points the JVM back. */
    fun down(block: () -> Unit) {
        pointAt("1")
        try { block() } finally { pointAt(port) }
    }
}

fun prefs(): SharedPreferences = RuntimeEnvironment.getApplication().getSharedPreferences("settings", Context.MODE_PRIVATE)

/** Sets up what the host provides, and stores an email so that the email prompt stays out. */
fun setUpHost() {
    StubServer.port
    Robolectric.setupContentProvider(PicassoProvider::class.java, "com.valterio.fidsdom.com.squareup.picasso")
    prefs().edit().putString("USER_EMAIL", "tester@example.com").commit()
}

inline fun <reified T : Activity> launch(): T = Robolectric.buildActivity(T::class.java).setup().get()

/** Starts the activity that from asked for last, as the system would. */
fun launchNext(from: Activity): Activity {
    val intent = shadowOf(from).nextStartedActivity
    @Suppress("UNCHECKED_CAST")
    val cls = Class.forName(intent.component!!.className) as Class<Activity>
    return Robolectric.buildActivity(cls, intent).setup().get()
}

/** Runs the main looper until condition holds, while the network threads answer. */
fun waitFor(what: String, condition: () -> Boolean) {
    repeat(500) {
        shadowOf(Looper.getMainLooper()).idle()
        if (condition()) return
        Thread.sleep(20)
    }
    throw AssertionError("Timed out waiting for $what")
}

/** Picks a date (month from 0) in the date picker that activity shows under tag, and presses OK. */
fun pickDate(activity: Activity, tag: String, year: Int, month: Int, day: Int) {
    waitFor("the date picker") { activity.fragmentManager.findFragmentByTag(tag) != null }
    val picker = activity.fragmentManager.findFragmentByTag(tag) as DatePickerDialog
    picker.onDayOfMonthSelected(year, month, day)
    picker.dialog.findViewById<View>(com.wdullaer.materialdatetimepicker.R.id.mdtp_ok).performClick()
}

fun latestDialog(): Dialog? = ShadowDialog.getLatestDialog()

/** The titles of the alert dialogs shown so far in this test, oldest first. */
fun shownDialogTitles(): List<String?> = ShadowDialog.getShownDialogs().map { it.text(android.support.v7.appcompat.R.id.alertTitle) }

fun Dialog.text(id: Int = android.R.id.message): String? = findViewById<TextView>(id)?.text?.toString()

fun snackbarText(activity: Activity): String? =
    activity.findViewById<TextView>(android.support.design.R.id.snackbar_text)?.text?.toString()

@RunWith(RobolectricTestRunner::class)
abstract class AppTestBase {
    @Before
    fun setUpHostForTest() = setUpHost()
}
