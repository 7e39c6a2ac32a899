package fenrilix.appspot.com.sgtvguide;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

/**
 * Holds the views of one programme row: time, titles, subtitle, an expandable description, and the
 * watch and share buttons.
 */
public class ProgRecyclerViewHolder extends RecyclerView.ViewHolder {

    public TextView timeTextView, titleTextView, subTextView, engTextView;
    public ExpandableTextView descTextView;
    public Button watchNowButton, shareButton;

    public ProgRecyclerViewHolder(View v) {
        super(v);
        timeTextView = (TextView) v.findViewById(R.id.timeTextView);
        titleTextView = (TextView) v.findViewById(R.id.titleTextView);
        engTextView = (TextView) v.findViewById(R.id.engTextView);

        subTextView = (TextView) v.findViewById(R.id.subTextView);
        watchNowButton = (Button) v.findViewById(R.id.watchNowButton);
        shareButton = (Button) v.findViewById(R.id.shareButton);
        descTextView = (ExpandableTextView) v.findViewById(R.id.expand_text_view);
    }
}
