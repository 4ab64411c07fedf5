package com.valterio.fidsdom.activities.FlightStatus

/**
 * Compile-time constant, inlined where it is read, so changing it means recompiling every user.
 */
const val apiRoot = "https://flights.example/api"
