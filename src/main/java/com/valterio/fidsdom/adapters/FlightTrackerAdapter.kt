/*
 * Shows tracked flights as a striped list and opens a detail screen for the tapped row. Rows
 * alternate between two colour schemes by position and read their fields through getStringWE. On
 * click they pass the flight_id and the row's own type to FlightInfoActivity as intent extras.
 */
package com.valterio.fidsdom.adapters

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.valterio.fidsdom.R
import com.valterio.fidsdom.activities.FlightInfo.FlightInfoActivity
import com.valterio.fidsdom.utils.getStringWE
import org.json.JSONArray
import org.json.JSONObject

class FlightTrackerAdapter(val context: Context,val jsonArray: JSONArray):RecyclerView.Adapter<FlightTrackerAdapter.FlightsViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FlightsViewHolder {

        val view = LayoutInflater.from(context).inflate(R.layout.row_flight_tracker_list,parent,false)
        return FlightsViewHolder(view)

    }

    override fun getItemCount(): Int {
        return jsonArray.length()
    }

    override fun onBindViewHolder(holder: FlightsViewHolder, position: Int) {
        val jsonObject = jsonArray.getJSONObject(position)

        // Even positions, such as 0, 2 and 4, get the coloured scheme and odd ones the white one.
        holder.bindItem(jsonObject,position%2==0)
    }

    inner class FlightsViewHolder(itemView:View):RecyclerView.ViewHolder(itemView){
        val mTime = itemView.findViewById<TextView>(R.id.time)
        val mFlightNo = itemView.findViewById<TextView>(R.id.flightNo)


        val mFrom = itemView.findViewById<TextView>(R.id.from)
        val mTo = itemView.findViewById<TextView>(R.id.to)



        fun bindItem(jsonObject:JSONObject?,even:Boolean){
            // Each branch sets the background and all four text colours, so a recycled row never
            // keeps the scheme of the position it showed before.
            if(even){
                itemView.setBackgroundColor(Color.parseColor("#006A4E"))
                mTime!!.setTextColor(Color.WHITE)
                mFlightNo!!.setTextColor(Color.WHITE)
                mFrom!!.setTextColor((Color.WHITE))
                mTo!!.setTextColor((Color.WHITE))
            }else{
                itemView.setBackgroundColor(Color.WHITE)
                mTime!!.setTextColor(Color.BLACK)
                mFlightNo!!.setTextColor(Color.BLACK)
                mFrom!!.setTextColor((Color.BLACK))
                mTo!!.setTextColor((Color.BLACK))
            }

            val time = jsonObject!!.getStringWE("time")
            // The type comes from each row's own data, not from the adapter, and is forwarded
            // unchanged as the "type" extra.
            val type = jsonObject.getStringWE("type")
            val flightno = jsonObject.getStringWE("flight_no")
            val from = jsonObject.getStringWE("from")
            val to = jsonObject.getStringWE("to")




            mTime.setText(time)
            mFlightNo.setText(flightno)
            mFrom.setText(from)
            mTo.setText(to)



            itemView.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View) {
                    val intent = Intent(context, FlightInfoActivity::class.java)
                    // getInt runs at click time on the object captured during bind, so a missing
                    // or non-numeric flight_id throws only when the row is tapped.
                    intent.putExtra("id",jsonObject.getInt("flight_id"))
                    intent.putExtra("type",type)


                    // The transition override that follows casts the context, so the adapter has
                    // to be built with an Activity context.
                    context.startActivity(intent)
                    (context as Activity).overridePendingTransition(R.anim.enter,R.anim.exit)
                }

            })

        }
    }
}
