/*
 * Callbacks for a tap or long press on a list item, with its position.
 */
package interfaces;

import android.view.View;

public interface RecyclerClickListener {

    void onClick(View view, int position);

    void onLongClick(View view, int position);
}
