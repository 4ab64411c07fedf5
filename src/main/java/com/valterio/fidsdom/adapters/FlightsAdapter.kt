/*
 * Binds departure or arrival board rows from a JSON array, one element per row. Each bind reads
 * the row's fields and loads the carrier logo with Picasso from a fixed upload path plus the
 * air_logo file name. It applies server-given colours to the status and seat status labels, with
 * black as the fallback. It also shrinks long seat status texts and hides empty remarks. The
 * adapter's type changes one thing: with "arr" the seat status label is made invisible.
 */
package com.valterio.fidsdom.adapters

import android.content.Context
import android.graphics.Color
import android.support.v7.widget.AppCompatTextView
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.valterio.fidsdom.R
import com.valterio.fidsdom.utils.gone
import com.valterio.fidsdom.utils.getStringWE
import com.valterio.fidsdom.utils.invisible
import com.squareup.picasso.Picasso
import org.json.JSONArray
import org.json.JSONObject

class FlightsAdapter(val context: Context,val jsonArray: JSONArray,val type:String):RecyclerView.Adapter<FlightsAdapter.FlightsViewHolder>(){

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlightsViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.row_flight_info_list,parent,false)
        return FlightsViewHolder(view)

    }

    override fun getItemCount(): Int {
        return jsonArray.length()
    }

    override fun onBindViewHolder(holder: FlightsViewHolder, position: Int) {
        val jsonObject = jsonArray.getJSONObject(position)

        holder.bindItem(jsonObject)
    }

    inner class FlightsViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        val time = itemView.findViewById<TextView>(R.id.time)
        val flightNo = itemView.findViewById<TextView>(R.id.flightNo)
        val airLogo = itemView.findViewById<ImageView>(R.id.airLogo)
        val from = itemView.findViewById<TextView>(R.id.from)
        val to = itemView.findViewById<TextView>(R.id.to)
        val status = itemView.findViewById<TextView>(R.id.status)
        val seatStatus = itemView.findViewById<TextView>(R.id.seat_status)
        val remarks = itemView.findViewById<AppCompatTextView>(R.id.remarks)


        fun bindItem(jsonObject: JSONObject?){
            // Fields read with getString are required, and a missing one throws JSONException for
            // the whole row, while the two colour fields use optString with null as the fallback.
            val time = jsonObject!!.getString("time")
            val flightno = jsonObject.getString("flight_no")

            val air_logo = jsonObject.getString("air_logo")
            val from = jsonObject.getString("from")
            val to = jsonObject.getString("to")
            val status = jsonObject.getString("status")
            // A missing status_color yields null here, which the next check turns into black, the
            // same colour used when parsing fails.
            var status_color = jsonObject.optString("status_color", null)
            if(status_color==null){
                status_color = "#000000"
            }
            val seat_status = jsonObject.getString("seat_status")
            var seat_status_color = jsonObject.optString("seat_status_color", null)
            if(seat_status_color==null){
                seat_status_color = "#000000"
            }
            val remarks =jsonObject.getStringWE("remarks")



            this.time!!.setText(time)
            flightNo!!.setText(flightno)
            if(air_logo!=null) {
                // Picasso loads the image asynchronously into the ImageView, so the logo can
                // appear after the rest of the row is already filled.
                Picasso.get().load("http://fids.example/uploads/carriers/" + air_logo).into(airLogo)
            }


            this.from!!.setText(from)
            this.to!!.setText(to)
            this.status!!.setText(status)
            // Color.parseColor throws IllegalArgumentException on an unknown colour string.
            // Catching it keeps the bind going with the black default, so a recycled view does not
            // keep the colour of the flight it showed before.
            try {
                this.status.setBackgroundColor(Color.parseColor(status_color))
            }
            catch(ex:Exception){
                this.status.setBackgroundColor(Color.BLACK)
            }
            this.seatStatus!!.setText(seat_status)
            // Longer seat status texts get a smaller font
            // Each full ten characters past 20 take one step off, up to five steps. A 45-character
            // status gives 3, and 61 or more gives 5.
            val sizeSteps = if(60 < seat_status.length)
                5
            else if(50 < seat_status.length)
                4
            else if(40 < seat_status.length)
                3
            else if(30 < seat_status.length)
                2
            else if(20 < seat_status.length)
                1
            else
                0


            // The base size is 10 sp, so seat status sizes run from 10 down to 5; a 25-character
            // text takes one step and gets 9.
            this.seatStatus.setTextSize(10f-sizeSteps)
            try {
                this.seatStatus.setBackgroundColor(Color.parseColor(seat_status_color))
            }
            catch(ex:Exception){
                this.seatStatus.setBackgroundColor(Color.BLACK)
            }

            this.remarks!!.setText(remarks)

            // Both branches are needed because rows are recycled: a row hidden for empty remarks
            // must be shown again when it is reused for a flight that has remarks.
            if(remarks.isEmpty()){
                this.remarks.gone()
            }
            else{
                this.remarks.visibility = View.VISIBLE
            }

            // Since type is fixed for the adapter, every row of an arrival list hides its seat
            // status, and this step hides none in a departure list.
            if(type=="arr"){
                this.seatStatus.invisible()
            }

        }
    }
}
