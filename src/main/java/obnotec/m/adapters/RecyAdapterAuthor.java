/*
 * Shows a list of Author objects in a RecyclerView, one row per author, using a row layout chosen
 * by the caller. onCreateViewHolder inflates that layout, and AthorHolder looks up the row's views
 * once. onBindViewHolder fills in the author name and sets a tap handler that opens IndexActivity
 * filtered to that author's id. The adapter keeps the caller's list by reference, so addAll
 * appends to that same list and then asks the RecyclerView to rebind every row.
 */
package obnotec.m.adapters;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bejo.jsonapi.Author;

import java.util.Collection;
import java.util.List;

import obnotec.m.IndexActivity;
import obnotec.m.JA_Config;
import obnotec.m.R;

public class RecyAdapterAuthor extends RecyclerView.Adapter<RecyAdapterAuthor.AthorHolder> {
    private final TypedValue mTypedValue = new TypedValue();

    /**
     * The default row layout, which the constructor always replaces with its layout argument.
     */
    int LayOut = R.layout.one_news_large;
    private List<Author> mValues;

    public Author getValueAt(int position) {
        return mValues.get(position);
    }

    public RecyAdapterAuthor(Context context, int layout, List<Author> items) {
        // Resolves the theme's selectable item background attribute into mTypedValue, following
        // references because the last argument is true.
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        // The list is kept by reference and not copied, so appends made through addAll and changes
        // the caller makes act on the same list.
        mValues = items;
        LayOut = layout;
    }

    @Override
    public AthorHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(LayOut, parent, false);
        return new AthorHolder(view);
    }

    @Override
    public void onBindViewHolder(final AthorHolder appHolder, int position) {
        final Author app = getValueAt(position);
        final Context context = appHolder.mView.getContext();

        appHolder.author.setText(JA_Config.getAuthorName(app));
        appHolder.mView.setLongClickable(true);

        appHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                Intent main = new Intent(context, IndexActivity.class);
                // Concatenating with an empty string turns the id into its String form, so
                // IndexActivity receives the id as a String extra.
                main.putExtra("value", app.id + "");
                main.putExtra("type", IndexActivity.TypeIndexs.authors_index);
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

    class AthorHolder extends RecyclerView.ViewHolder {
        public ImageView icon = null;
        public TextView author = null;
        public View mView;

        public AthorHolder(View item) {
            super(item);
            mView = item;
            icon = (ImageView) item.findViewById(R.id.avatar);
            author = (TextView) item.findViewById(R.id.text_author);
        }

        @Override
        public String toString() {
            return author.getText().toString();
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * notifyDataSetChanged rebinds every row, not only the appended range, and it still runs when
     * the collection is empty.
     */
    public void addAll(Collection<? extends Author> authors) {
        mValues.addAll(authors);
        notifyDataSetChanged();
    }

}
