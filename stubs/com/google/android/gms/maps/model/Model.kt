// Stand-in for Google Maps' model classes (Google Play services cannot run here): plain values that
// keep what the app sets on them.
package com.google.android.gms.maps.model

/**
 * Latitude and longitude are kept as given here, unlike the Maps LatLng, which clamps latitude to
 * -90..90 and wraps longitude into -180..180.
 */
data class LatLng(val latitude: Double, val longitude: Double)

data class LatLngBounds(val southwest: LatLng, val northeast: LatLng) {
    class Builder {
        private val points = mutableListOf<LatLng>()

        fun include(point: LatLng) = apply { points.add(point) }

        fun build(): LatLngBounds {
            check(points.isNotEmpty()) { "no included points" }
            return LatLngBounds(
                LatLng(points.minOf { it.latitude }, points.minOf { it.longitude }),
                LatLng(points.maxOf { it.latitude }, points.maxOf { it.longitude })
            )
        }
    }
}

class BitmapDescriptor(val resourceId: Int)

object BitmapDescriptorFactory {
    @JvmStatic
    fun fromResource(resourceId: Int) = BitmapDescriptor(resourceId)
}

class MarkerOptions {
    var position: LatLng? = null
        private set
    var title: String? = null
        private set
    var icon: BitmapDescriptor? = null
        private set

    fun position(latLng: LatLng) = apply { position = latLng }
    fun title(text: String) = apply { title = text }
    fun icon(descriptor: BitmapDescriptor) = apply { icon = descriptor }
}

class Marker(val options: MarkerOptions) {
    var infoWindowShown = false
        private set

    fun showInfoWindow() {
        infoWindowShown = true
    }
}

class PolylineOptions {
    val points = mutableListOf<LatLng>()
    var color = 0xFF000000.toInt()
        private set
    var width = 10f
        private set
    var geodesic = false
        private set

    fun add(vararg latLngs: LatLng) = apply { points.addAll(latLngs) }
    fun color(value: Int) = apply { color = value }
    fun width(value: Float) = apply { width = value }
    fun geodesic(value: Boolean) = apply { geodesic = value }
}

class Polyline(val options: PolylineOptions)
