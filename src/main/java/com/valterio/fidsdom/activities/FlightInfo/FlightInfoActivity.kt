/*
 * Shows one flight's details and plots its route on a map. onCreate fetches the flight record by
 * type and id, fills the text views and the carrier logo, and, once the map is ready, passes the
 * flight number to drawLiveFlight. drawLiveFlight asks for a live position. On success it chains
 * two airport lookups and draws departure to live position to arrival. When handling the live
 * response throws, it retries once with a padded flight number, then draws a straight route
 * between the airport codes already shown in the from/to views. The triedParsingFlightNo flag is
 * shared across those calls, which limits the retry to one per activity.
 */
package com.valterio.fidsdom.activities.FlightInfo

import android.annotation.SuppressLint
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.CardView
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.valterio.fidsdom.R
import com.valterio.fidsdom.activities.BaseActivity
import com.valterio.fidsdom.utils.getStringWE
import com.valterio.fidsdom.utils.gone
import com.valterio.fidsdom.utils.showCantEstablishConnectionDialog
import com.valterio.fidsdom.utils.showNoDataFoundDialog
import com.github.kittinunf.fuel.httpGet
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.SupportMapFragment
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.MarkerOptions
import com.google.android.gms.maps.model.Polyline
import com.google.android.gms.maps.model.PolylineOptions
import com.squareup.picasso.Picasso

class FlightInfoActivity : BaseActivity() {
    /**
     * Never reset, so after one padded retry any further failure goes to the planned-route
     * fallback.
     */
    private var triedParsingFlightNo = false
    @SuppressLint("JavascriptInterface", "SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_flight_info)
        setTitle("Flight Info")

        // Both extras form the request path /flights/{type}/{id}; a missing id becomes 0.
        val id = intent.getIntExtra("id", 0)
        val type = intent.getStringExtra("type")

        val map = supportFragmentManager.findFragmentById(R.id.map) as SupportMapFragment

        showLoader()
        // The loader is hidden first so it disappears whatever the status code turns out to be.
        httpGet("/flights/$type/$id").json { _, response, result ->
            hideLoader()
            // Elevation can only be set from Lollipop on.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                findViewById<CardView>(R.id.cardView).elevation = 2f
            if (response.statusCode == 200) {
                // Only reached on status 200, where the result is expected to hold a JSON object.
                val obj = result.get().obj()
                val flightNo = obj.getString("flight")
                setTitle("Flight Info: $flightNo")

                findViewById<TextView>(R.id.from).text = obj.getString("from")
                findViewById<TextView>(R.id.from_city).text = obj.getString("from_city")
                findViewById<AppCompatTextView>(R.id.to).text = obj.getString("to")
                findViewById<AppCompatTextView>(R.id.to_city).text = obj.getString("to_city")

                findViewById<TextView>(R.id.date).text = obj.getString("date")
                findViewById<TextView>(R.id.time).text = obj.getString("time")
                findViewById<TextView>(R.id.flight).text = flightNo

                findViewById<TextView>(R.id.status).text = obj.getString("status")
                // A missing status_color or one parseColor cannot read throws, and the exception
                // is swallowed, so the status keeps its default background.
                try {
                    findViewById<TextView>(R.id.status).setBackgroundColor(Color.parseColor(obj.getString("status_color")))
                } catch (e: Exception) {
                }

                findViewById<AppCompatTextView>(R.id.remarks).text = obj.getStringWE("remarks")

                // The logo field is a file name appended to the carrier uploads path; Picasso
                // loads it asynchronously into the view.
                Picasso.get().load(
                    "http://portal.airinfo.example/uploads/carriers/" +
                            obj.getString("logo")
                ).into(
                    findViewById<ImageView>(R.id.logo)
                )

                // Map drawing starts only after the flight record has filled the from/to views,
                // which the fallback route in drawLiveFlight reads back.
                map.getMapAsync { googleMap ->
                    googleMap.mapType = GoogleMap.MAP_TYPE_TERRAIN
                    drawLiveFlight(
                        flightNo, googleMap
                    )
                }

            } else if (response.statusCode == 404) {
                showNoDataFoundDialog(this)
            } else {
                showCantEstablishConnectionDialog(this)
            }

        }

    }

    private fun drawLiveFlight(flightNo: String, googleMap: GoogleMap) {
        "https://display.airinfo.example/api/proxy/aviation-edge.com/flights?flightIata=$flightNo&limit=1".httpGet().json { _, response, result ->
            var liveLatLng: LatLng? = null
            // Declared outside the try so the nested airport callbacks can still read them after
            // the outer block returns.
            var to: String? = null
            try {
                // With limit=1 only index 0 is read; an empty array or missing field throws here
                // and sends control to the retry/fallback branch.
                val flightObj = result.get().array().getJSONObject(0)
                val geography = flightObj.getJSONObject("geography")
                liveLatLng = LatLng(
                    geography.getDouble("latitude"),
                    geography.getDouble("longitude")
                )
                googleMap.addMarker(
                    MarkerOptions().position(liveLatLng)
                        .title("$flightNo on The Sky!")
                        .icon(BitmapDescriptorFactory.fromResource(R.drawable.marker192))
                ).showInfoWindow()
                // Centres on the plane for now; zoomRoute reframes the camera once both airports
                // have loaded.
                googleMap.moveCamera(CameraUpdateFactory.newLatLng(liveLatLng))
                val from = flightObj.getJSONObject("departure").getString("iataCode")
                to = flightObj.getJSONObject("arrival").getString("iataCode")
                "https://portal.airinfo.example/api/airport_cities/iata_code/$from"
                    .httpGet()
                    .json { _, response, result ->
                        // A failed airport lookup ends the drawing here; the live marker stays.
                        val obj = result.component1()?.obj() ?: return@json
                        // Departure coordinates come from the airport lookup keyed by the live
                        // response's departure IATA code.
                        val fromLatLng = LatLng(obj.getDouble("lat"), obj.getDouble("lng"))
                        googleMap.addMarker(
                            MarkerOptions().position(
                                fromLatLng
                            ).title("Departure")
                        )
                        "https://portal.airinfo.example/api/airport_cities/iata_code/$to"
                            .httpGet()
                            .json { _, response, result ->
                                val toObj = result.component1()?.obj() ?: return@json
                                val toLatLng = LatLng(
                                    toObj.getDouble("lat"),
                                    toObj.getDouble("lng")
                                )
                                googleMap.addMarker(
                                    MarkerOptions().position(
                                        toLatLng
                                    ).title("Arrival")
                                )
                                // Two legs meet at the live position: departure to plane, then
                                // plane to arrival.
                                googleMap.drawPolyline(fromLatLng, liveLatLng)
                                googleMap.drawPolyline(liveLatLng, toLatLng)
                                // Bounds use only the two airports, so the live marker is not part
                                // of the framing.
                                googleMap.zoomRoute(
                                    listOf(fromLatLng, toLatLng)
                                )
                                // The indicator is hidden only when every lookup in the chain
                                // succeeds; an early return leaves it visible.
                                findViewById<View>(R.id.mapLoadingIndicator).gone()
                            }
                    }
            } catch (e: Exception) {
                e.printStackTrace()
                // Retry once with the flight number padded to the expected format
                if (!triedParsingFlightNo) {
                    // Set before recursing so the retried call cannot retry again.
                    triedParsingFlightNo = true
                    // For example, "AB12" becomes "AB012".
                    val parsedFlightNo = flightNo.parseFlightNo()
                    drawLiveFlight(parsedFlightNo.toString(), googleMap)
                    // Stops this round so the fallback route is not also drawn while the retry is
                    // pending.
                    return@json
                }
                // No live position: draw the planned route between the shown airports
                ("https://portal.airinfo.example/api/airport_cities/iata_code" +
                        "/" + findViewById<TextView>(R.id.from).text)
                    .httpGet()
                    .json { _, response, result ->
                        // A failed airport lookup leaves the map without the route.
                        val obj = result.component1()?.obj() ?: return@json
                        // Departure comes from the code shown in the from view, filled in onCreate
                        // before this runs.
                        val fromLatLng = LatLng(obj.getDouble("lat"), obj.getDouble("lng"))
                        googleMap.addMarker(
                            MarkerOptions().position(
                                fromLatLng
                            ).title("Departure")
                        )
                        ("https://portal.airinfo.example/api/airport_cities/iata_code" +
                                "/" + findViewById<AppCompatTextView>(R.id.to).text)
                            .httpGet()
                            .json { _, response, result ->
                                val toObj = result.component1()?.obj() ?: return@json
                                val toLatLng = LatLng(
                                    toObj.getDouble("lat"),
                                    toObj.getDouble("lng")
                                )
                                googleMap.addMarker(
                                    MarkerOptions().position(
                                        toLatLng
                                    ).title("Arrival")
                                )
                                // With no live position, a single line joins the two airports.
                                googleMap.drawPolyline(fromLatLng, toLatLng)
                                googleMap.zoomRoute(
                                    listOf(fromLatLng, toLatLng)
                                )
                                // As in the live branch, a failed lookup leaves the loading
                                // indicator showing.
                                findViewById<View>(R.id.mapLoadingIndicator).gone()
                            }
                    }
            }
        }
    }

    override fun onBackPressed() {
        // The custom animation is applied after the default back handling finishes the activity.
        super.onBackPressed()
        overridePendingTransition(
            R.anim.left_to_right,
            R.anim.right_to_left
        )
    }

    /**
     * Geodesic lines follow the great-circle path, so long routes appear curved on the flat map;
     * width is 5 pixels.
     */
    private fun GoogleMap.drawPolyline(from: LatLng, to: LatLng): Polyline {
        return this.addPolyline(
            PolylineOptions()
                .add(
                    from,
                    to
                )
                .color(Color.parseColor("#00684F"))
                .width(5f)
                .geodesic(true)
        )
    }

    private fun GoogleMap.zoomRoute(lstLatLngRoute: List<LatLng>) {
        // The guard avoids LatLngBounds.Builder.build(), which throws when no point was included.
        if (lstLatLngRoute.isEmpty()) return
        val boundsBuilder = LatLngBounds.Builder()
        for (latLngPoint in lstLatLngRoute) boundsBuilder.include(latLngPoint)
        // Padding is in pixels, kept between the bounds and the map edges.
        val routePadding = 100
        val latLngBounds = boundsBuilder.build()
        moveCamera(
            CameraUpdateFactory.newLatLngBounds(
                latLngBounds,
                routePadding
            )
        )
    }

    // Pads the numeric part of a short flight number to three digits
    fun String.parseFlightNo(): CharSequence {
        // Strings of five or more characters are returned unchanged, e.g. "AB123".
        if (length >= 5) return this
        var alphas = ""
        var numbers = ""
        // Letters and digits are split into two groups, keeping their order within each group, so
        // "A1B2" yields letters "AB" and digits "12".
        forEach {
            if (it.isDigit()) numbers += it
            else alphas += it
        }
        // One digit gets two leading zeros and two digits get one. Three or more digits are kept,
        // so "AB1" becomes "AB001".
        numbers =
            if (numbers.length == 1) "00$numbers"
            else if (numbers.length == 2) "0$numbers"
            else numbers
        // Letters always come before digits in the result, so "A1B2" returns "AB012".
        return "$alphas$numbers"
    }
}
