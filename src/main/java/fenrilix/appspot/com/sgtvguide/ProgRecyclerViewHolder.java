/*
 * Caches the text views, expandable description and two buttons of one programme row, found once
 * when the row is inflated, so the programme adapter can bind recycled rows without searching the
 * view tree again on every scroll.
 */
package fenrilix.appspot.com.sgtvguide;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ms.square.android.expandabletextview.ExpandableTextView;

public class ProgRecyclerViewHolder extends RecyclerView.ViewHolder {

    public TextView timeTextView, titleTextView, subTextView, engTextView;
    public ExpandableTextView descTextView;
    public Button watchNowButton, shareButton;

    public ProgRecyclerViewHolder(View v) {
        super(v);
        timeTextView = v.findViewById(R.id.timeTextView);
        titleTextView = v.findViewById(R.id.titleTextView);
        engTextView = v.findViewById(R.id.engTextView);

        subTextView = v.findViewById(R.id.subTextView);
        watchNowButton = v.findViewById(R.id.watchNowButton);
        shareButton = v.findViewById(R.id.shareButton);
        descTextView = v.findViewById(R.id.expand_text_view);
    }
}
