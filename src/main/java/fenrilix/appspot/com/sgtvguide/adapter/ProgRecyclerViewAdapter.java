/*
 * Fills each schedule row from one Programme. It shows the English title only when present, the
 * title, the time reformatted to put AM/PM on its own line, the description, and an "episode |
 * meta" line. The watch button appears only when a play URL exists and opens it with ACTION_VIEW.
 * The share button sends a plain-text line naming the channel, title and time. The Context passed
 * in is used both to inflate rows and to start those activities.
 */
package fenrilix.appspot.com.sgtvguide.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

import fenrilix.appspot.com.sgtvguide.ProgRecyclerViewHolder;
import fenrilix.appspot.com.sgtvguide.R;
import fenrilix.appspot.com.sgtvguide.entity.Programme;

public class ProgRecyclerViewAdapter extends RecyclerView.Adapter<ProgRecyclerViewHolder> {

    private Context context;
    private ArrayList<Programme> pList;
    /**
     * Used only to build the share message.
     */
    private String channelName;

    public ProgRecyclerViewAdapter(Context context, ArrayList<Programme> pList, String channelName) {
        this.context = context;
        this.pList = pList;
        this.channelName = channelName;
    }

    @Override
    public ProgRecyclerViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.prog_item_layout, parent, false);
        return new ProgRecyclerViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ProgRecyclerViewHolder holder, final int position) {
        Programme p = pList.get(position);
        // Rows are recycled, so visibility is set in both branches. Otherwise a row would keep the
        // state left by an earlier programme.
        if (p.getEngTitle() == null) {
            holder.engTextView.setVisibility(View.GONE);
        } else {
            holder.engTextView.setVisibility(View.VISIBLE);
            holder.engTextView.setText(p.getEngTitle());
        }

        holder.titleTextView.setText(p.getTitle());
        holder.timeTextView.setText(formatTime(p.getTime()));
        holder.descTextView.setText(p.getDesc());

        // For an episode "Ep 12" and meta "PG" this gives "Ep 12 | PG". With empty or null meta it
        // gives "Ep 12 | -".
        String episodeMeta = p.getEpisode() + " | ";

        if (p.getMeta() != null && p.getMeta().length() > 0) {
            episodeMeta += p.getMeta();
        } else {
            episodeMeta += "-"; // show a dash symbol to indicate nothing
        }

        // show the "Watch Now" button if the actual video url exists
        // else hide it
        if (p.getPlayUrl() != null && p.getPlayUrl().length() > 0) {
            final String playUrl = p.getPlayUrl();
            holder.watchNowButton.setVisibility(View.VISIBLE);
            holder.watchNowButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_VIEW with the URL lets the system pick whichever browser or app
                    // handles the link.
                    Intent i = new Intent(Intent.ACTION_VIEW, Uri.parse(playUrl));
                    context.startActivity(i);
                }
            });
        } else {
            holder.watchNowButton.setVisibility(View.GONE);
        }

        holder.subTextView.setText(episodeMeta);

        holder.shareButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent();
                i.setAction(Intent.ACTION_SEND);
                // The share text uses the raw time, not formatTime. For example, channel "Channel
                // 8", title "News" and time "7:30pm" give "Channel 8 (News) is showing on 7:30pm".
                String message = channelName + " (" + pList.get(position).getTitle() +
                        ") is showing on " + pList.get(position).getTime();
                i.putExtra(Intent.EXTRA_TEXT, message);
                i.setType("text/plain");
                context.startActivity(i);
            }
        });
    }

    @Override
    public int getItemCount() {
        return pList.size();
    }

    /**
     * Moves the am/pm marker onto its own line: "7:30pm" and "07:30 pm" become "7:30\nPM" and
     * "07:30\nPM", the space before the marker dropped. Only the first marker
     * found is handled. Times without a marker are just uppercased. time must not be null.
     */
    private String formatTime(String time) {
        String formattedTime = time.toLowerCase();
        if (formattedTime.contains("am")) {
            formattedTime = formattedTime.replace("am", "\nam");
        } else if (formattedTime.contains("pm")) {
            formattedTime = formattedTime.replace("pm", "\npm");
        }

        return formattedTime.replace(" \n", "\n").toUpperCase();
    }
}
