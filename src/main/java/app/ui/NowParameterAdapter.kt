/*
 * Binds each NowItem in nowList to the NowParameterView of its own inflated row, one row per item,
 * and hands the whole item over through setAllValues.
 */
package app.ui

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.res.LayoutRes
import app.res.ResourceIds
import app.weather.NowItem
import com.pa.weatherapps.view.NowParameterView

class NowParameterAdapter(private val nowList: List<NowItem>) :
    RecyclerView.Adapter<NowParameterAdapter.NowParameterViewHolder>() {

    class NowParameterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        /**
         * The !! makes building a holder fail if the row layout lacks this view.
         */
        val parameterView: NowParameterView =
            itemView.findViewById<NowParameterView>(ResourceIds.now_parameter_view)!!
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): NowParameterViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(LayoutRes.now_parameter_item, parent, false)
        return NowParameterViewHolder(view)
    }

    override fun getItemCount(): Int {
        return nowList.size
    }

    override fun onBindViewHolder(
        holder: NowParameterViewHolder,
        position: Int
    ) {

        // Reads the holder's binding position instead of the position argument.
        val index = holder.bindingAdapterPosition
        val item = nowList
            .get(index)
        holder.parameterView.setAllValues(item)
    }
}
