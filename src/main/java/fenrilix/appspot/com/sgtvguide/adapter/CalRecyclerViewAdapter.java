/*
 * Shows a row of dates, each as an uppercased weekday abbreviation above a day and month, and
 * keeps one of them selected. A tap moves the selection by rebinding the old and the new position.
 * onBindViewHolder then marks the view selected only where its position equals selectedIndex. Each
 * bound date view also carries its Date as a tag.
 */
package fenrilix.appspot.com.sgtvguide.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import fenrilix.appspot.com.sgtvguide.CalRecyclerViewHolder;
import fenrilix.appspot.com.sgtvguide.R;

public class CalRecyclerViewAdapter extends RecyclerView.Adapter<CalRecyclerViewHolder> {

    /**
     * English locale keeps weekday and month names English whatever the device language.
     */
    private static final SimpleDateFormat DAY_FORMATTER = new SimpleDateFormat("EEE", Locale.ENGLISH);
    /**
     * The newline stacks day over month. For 5 March, after uppercasing, it gives "05\nMAR".
     */
    private static final SimpleDateFormat DATE_FORMATTER = new SimpleDateFormat("dd\nMMM", Locale.ENGLISH);

    private Context context;
    private ArrayList<Date> datesToChoose;

    /**
     * Starts at 0, so the first date shows as selected before any tap.
     */
    private int selectedIndex = 0;

    public CalRecyclerViewAdapter(Context context, ArrayList<Date> datesToChoose) {
        this.context = context;
        this.datesToChoose = datesToChoose;
    }

    @Override
    public CalRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.cal_item_layout, parent, false);
        final CalRecyclerViewHolder viewHolder = new CalRecyclerViewHolder(itemView);

        itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rebinding the old position first clears its highlight. Rebinding the new one
                // after the update sets its highlight.
                CalRecyclerViewAdapter.this.notifyItemChanged(selectedIndex);
                selectedIndex = viewHolder.getAdapterPosition();
                CalRecyclerViewAdapter.this.notifyItemChanged(selectedIndex);
            }
        });

        return viewHolder;
    }

    @Override
    public void onBindViewHolder(CalRecyclerViewHolder holder, int position) {
        holder.itemView.setSelected(selectedIndex == position);
        Date datePointer = datesToChoose.get(position);
        String day = DAY_FORMATTER.format(datePointer).toUpperCase();
        String dateDisplay = DATE_FORMATTER.format(datePointer).toUpperCase();
        holder.dayTextView.setText(day);
        holder.dateTextView.setText(dateDisplay);
        // The tag lets code holding only the view read back the exact Date shown.
        holder.dateTextView.setTag(datePointer);
    }

    @Override
    public int getItemCount() {
        return datesToChoose.size();
    }
}
