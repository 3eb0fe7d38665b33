package base;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * A ListView adapter over a list of items. Subclasses inflate a row, make a holder for its views
 * once, and bind an item into the holder.
 */
public abstract class BaseListAdapter<T> extends BaseAdapter {

    /**
     * Marks the holder of a row's views; it is kept as the row's tag.
     */
    public interface BaseViewHolder {
    }

    private List<T> data = new ArrayList<>();

    /**
     * The list is kept, not copied. Null is allowed and counts as empty.
     */
    public void setData(List<T> data) {
        this.data = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return data == null ? 0 : data.size();
    }

    @Override
    public T getItem(int position) {
        return data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids change when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        T item = getItem(position);
        BaseViewHolder holder;
        // A recycled row keeps its holder as its tag, so createHolder runs once per row view. Its
        // item is just the first one that row showed.
        if (convertView == null) {
            convertView = inflateItem(parent);
            holder = createHolder(convertView, item);
            convertView.setTag(holder);
        } else {
            holder = (BaseViewHolder) convertView.getTag();
        }
        // Runs on every call and must set every view, since a recycled row still shows its
        // previous item.
        bindItem(holder, item, position);
        return convertView;
    }

    public abstract View inflateItem(ViewGroup parent);

    public abstract BaseViewHolder createHolder(View rootView, T item);

    public abstract void bindItem(BaseViewHolder holder, T item, int position);
}
