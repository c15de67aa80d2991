/*
 * Displays Comment objects in a RecyclerView, using a row layout supplied by the caller. Each row
 * shows the comment text passed through Config.getShortString, the commenter name from
 * JA_Config.getCommentName, and the date string. Rows get no tap or long-press handlers. The
 * constructor keeps the caller's list by reference, and addAll grows it in place before a full
 * rebind.
 */
package obnotec.m.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import bejo.jsonapi.Comment;

import java.util.Collection;
import java.util.List;

import obnotec.m.Config;
import obnotec.m.JA_Config;
import obnotec.m.R;

public class RecyAdapterComment extends RecyclerView.Adapter<RecyAdapterComment.CommentHolder> {
    private final TypedValue mTypedValue = new TypedValue();

    int LayOut = R.layout.one_news_large;
    private List<Comment> mValues;

    public Comment getValueAt(int position) {
        return mValues.get(position);
    }

    public RecyAdapterComment(Context context, int layout, List<Comment> items) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        // The list is kept by reference, so addAll changes the caller's list.
        mValues = items;
        LayOut = layout;
    }

    @Override
    public CommentHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(LayOut, parent, false);
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(final CommentHolder appHolder, int position) {
        final Comment app = getValueAt(position);
        // The content goes through Config.getShortString with a limit of 0 and an empty suffix,
        // unlike post excerpts, which use 150 and "...".
        appHolder.comment.setText(Config.getShortString(app.content, 0, ""));

        appHolder.name.setText(JA_Config.getCommentName(app));
        // The date string is shown as received, without the cut at the first space that post rows
        // apply.
        appHolder.date.setText(app.date);

    }

    class CommentHolder extends RecyclerView.ViewHolder {
        public ImageView icon = null;
        public TextView comment = null;
        public TextView name = null;
        public TextView date = null;

        public View mView;

        public CommentHolder(View item) {
            super(item);
            mView = item;
            icon = (ImageView) item.findViewById(R.id.avatar);
            comment = (TextView) item.findViewById(R.id.text_comment);
            name = (TextView) item.findViewById(R.id.text_comment_name);
            date = (TextView) item.findViewById(R.id.text_comment_date);
        }

        @Override
        public String toString() {
            // Returns the comment text this holder shows, which belongs to whichever row it was
            // last bound to.
            return comment.getText().toString();
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Appends to the same list given to the constructor, then redraws every row, even when the
     * collection is empty.
     */
    public void addAll(Collection<? extends Comment> categories) {
        mValues.addAll(categories);
        notifyDataSetChanged();
    }

}
