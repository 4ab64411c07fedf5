/*
 * Shows a list of flights inside a dialog and lets the user pick one by saving its flight_id to
 * shared preferences. Each row is bound from the JSONObject at the same position in the array. Its
 * button stores the id under a key chosen by the adapter's type, then dismisses the dialog that
 * hosts the list.
 */
package com.valterio.fidsdom.adapters

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import android.widget.Toast
import com.valterio.fidsdom.R
import org.json.JSONArray
import org.json.JSONObject

class DialogFlightsAdapter(val context: Context,val type: String, val jsonArray: JSONArray, val dialog: Dialog, val prefs: SharedPreferences):RecyclerView.Adapter<DialogFlightsAdapter.ViewHolder>(){
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.row_choose_flight,parent,false)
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
        val flight = itemView.findViewById<TextView>(R.id.flight_no)
        val datetime = itemView.findViewById<TextView>(R.id.datetime)
        val choose = itemView.findViewById<Button>(R.id.choose)

        fun bindItem(jsonObject: JSONObject?){
            flight!!.setText(jsonObject?.getString("flight_no"))
            // Joins the date and time1 fields into one label: the date, then " at ", then the
            // time.
            datetime!!.setText(jsonObject?.getString("date")+" at "+jsonObject?.getString("time1"))
            choose!!.setOnClickListener(object: View.OnClickListener{
                override fun onClick(view: View) {
                    // Only the exact string "dep" selects the departure key; any other type, not
                    // just "arr", stores under the arrival key.
                    if(type=="dep"){
                        prefs.edit().putInt("SELECTED_FLIGHT_DEP",jsonObject!!.getInt("flight_id")).apply()
                    }
                    else{
                        prefs.edit().putInt("SELECTED_FLIGHT_ARR",jsonObject!!.getInt("flight_id")).apply()
                    }
                    // Closes the dialog passed to the constructor once the id is queued with
                    // apply, which writes to disk in the background.
                    dialog.dismiss()
                    Toast.makeText(context,"Flight Chosen Successfully.",Toast.LENGTH_SHORT).show()
                }

            })

        }
    }
}
