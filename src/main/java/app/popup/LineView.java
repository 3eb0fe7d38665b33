/*
 * Inflates the item_line layout directly into this LinearLayout, so a line is added by
 * constructing one with a context and adding it to a parent.
 */
package app.popup;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

import com.fenrania.tjapp.R;

public class LineView extends LinearLayout {
    public LineView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.item_line, this, true);
    }
}
