/*
 * A callback pair that receives the view and its position for clicks and long clicks.
 */
package fenrilix.appspot.com.sgtvguide.commons;

import android.view.View;

public interface ClickListener {
    void onClick(View view, int position);
    void onLongClick(View view, int position);
}
