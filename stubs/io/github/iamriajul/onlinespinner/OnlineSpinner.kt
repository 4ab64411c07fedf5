// Stand-in for the OnlineSpinner library (not served by any registry): a Spinner filled with the
// {"id", "name"} items of a JSON array, fetched by a Fuel request or handed in, whose selected item id
// is the chosen item's "id".
package io.github.iamriajul.onlinespinner

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.github.kittinunf.fuel.core.Request
import com.github.kittinunf.fuel.json.responseJson
import org.json.JSONArray

class OnlineSpinner(context: Context, attrs: AttributeSet? = null) : Spinner(context, attrs) {

    // Runs the request; on a 200 fills the spinner from the array it answers, then hands it on.
    fun load(activity: ActivityWithOnlineSpinner, request: Request, selectedId: Int, callback: (JSONArray) -> Unit = {}) {
        request.responseJson { _, response, result ->
            if (response.statusCode == 200) load(activity, result.get().array(), selectedId, callback)
        }
    }

    fun load(activity: ActivityWithOnlineSpinner, items: JSONArray, selectedId: Int, callback: (JSONArray) -> Unit = {}) {
        val ids = (0 until items.length()).map { items.getJSONObject(it).getLong("id") }
        val names = (0 until items.length()).map { items.getJSONObject(it).getString("name") }
        adapter = object : ArrayAdapter<String>(context, android.R.layout.simple_spinner_dropdown_item, names) {
            override fun getItemId(position: Int): Long = ids[position]
            override fun hasStableIds(): Boolean = true
        }
        if (ids.contains(selectedId.toLong())) setSelection(ids.indexOf(selectedId.toLong()))
        activity.fieldsLoaded++
        callback(items)
    }

    // Called with the position and id of each item that is picked after this is set.
    fun setOnItemSelectedListener(listener: (Int, Long) -> Unit) {
        var last = selectedItemPosition
        onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                if (position != last) {
                    last = position
                    listener(position, id)
                }
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }
}
