/*
 * Holds the two text views of one calendar cell, found once when the cell is inflated so an
 * adapter can fill them on each bind.
 */
package fenrilix.appspot.com.sgtvguide;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

public class CalRecyclerViewHolder extends RecyclerView.ViewHolder {

    public TextView dayTextView, dateTextView; //calendar

    public CalRecyclerViewHolder(View v) {
        super(v);
        dayTextView = v.findViewById(R.id.dayTextView);
        dateTextView = v.findViewById(R.id.dateTextView);
    }
}
