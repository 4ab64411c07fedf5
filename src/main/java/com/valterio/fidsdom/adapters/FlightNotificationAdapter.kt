/*
 * Fills a list of notification rows from a JSON array, one row per element in array order, each
 * showing the element's notification text and time string as given, with no formatting.
 */
package com.valterio.fidsdom.adapters

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valterio.fidsdom.R
import org.json.JSONArray
import org.json.JSONObject

class FlightNotificationAdapter(val context: Context,val jsonArray: JSONArray):RecyclerView.Adapter<FlightNotificationAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_flight_notification,parent,false)
        return ViewHolder(view)
    }

    override fun getItemCount(): Int {
        return jsonArray.length()
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        val jsonObject = jsonArray.getJSONObject(position)

        holder.bindItem(jsonObject)
    }

    inner class ViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        val notification = itemView.findViewById<TextView>(R.id.notification)
        val time = itemView.findViewById<TextView>(R.id.time)


        /**
         * Both fields are read with getString, so an element lacking either key throws
         * JSONException during binding rather than showing a blank row.
         */
        fun bindItem(jsonObject: JSONObject?){
            notification!!.setText(jsonObject?.getString("notification"))
            time!!.setText(jsonObject?.getString("time"))

        }
    }
}
