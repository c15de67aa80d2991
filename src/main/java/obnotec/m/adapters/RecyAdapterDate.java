/*
 * Lists date entries as Pair<String, String> rows: first is the date label and second a count
 * text, shown side by side in a layout chosen by the caller. Tapping a row opens IndexActivity
 * with the pair's first value and the dates_index type, so the index screen works from that date
 * label. A long press is consumed and does nothing. The backing list belongs to the caller, and
 * addAll appends to it and then rebinds every row.
 */
package obnotec.m.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.Pair;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.Collection;
import java.util.List;

import obnotec.m.IndexActivity;
import obnotec.m.R;

public class RecyAdapterDate extends RecyclerView.Adapter<RecyAdapterDate.DateHolder> {
    private final TypedValue mTypedValue = new TypedValue();

    int LayOut = R.layout.one_news_large;
    private List<Pair<String, String>> mValues;

    public Pair<String, String> getValueAt(int position) {
        return mValues.get(position);
    }

    public RecyAdapterDate(Context context, int layout, List<Pair<String, String>> items) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        // The list is held by reference, so the caller and addAll share one list.
        mValues = items;
        LayOut = layout;
    }

    @Override
    public DateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(LayOut, parent, false);
        return new DateHolder(view);
    }

    @Override
    public void onBindViewHolder(final DateHolder appHolder, int position) {
        final Pair<String, String> app = getValueAt(position);
        final Context context = appHolder.mView.getContext();

        appHolder.date.setText(app.first);
        // second is already a String, so the count is shown exactly as given, with no number
        // formatting.
        appHolder.count.setText(app.second);
        appHolder.mView.setLongClickable(true);

        appHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                Intent main = new Intent(context, IndexActivity.class);
                // first is already a String. The empty-string concatenation makes a null first
                // arrive as the text "null" instead of null.
                main.putExtra("value", app.first + "");
                main.putExtra("type", IndexActivity.TypeIndexs.dates_index);
                context.startActivity(main);
            }
        });
        appHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long press as handled, so the tap handler does not also
                // run.
                return true;
            }
        });

    }

    class DateHolder extends RecyclerView.ViewHolder {
        public ImageView icon = null;
        public TextView date = null;
        public TextView count = null;
        public View mView;

        public DateHolder(View item) {
            super(item);
            mView = item;
            icon = (ImageView) item.findViewById(R.id.avatar);
            date = (TextView) item.findViewById(R.id.text_date);
            count = (TextView) item.findViewById(R.id.text_count);
        }

        @Override
        public String toString() {
            // Reports the date label currently bound to this holder.
            return date.getText().toString();
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Appends in place to the constructor's list, then calls notifyDataSetChanged, which redraws
     * every row even for an empty collection.
     */
    public void addAll(Collection<? extends Pair<String, String>> categories) {
        mValues.addAll(categories);
        notifyDataSetChanged();
    }

}
