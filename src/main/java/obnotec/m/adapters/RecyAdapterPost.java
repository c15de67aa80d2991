/*
 * Renders Post objects as rows showing title, date, excerpt, author, an optional thumbnail and a
 * comment marker, in a layout supplied by the caller. onBindViewHolder formats each field and
 * loads the thumbnail with Glide when JA_Config gives a non-empty URL. It also sets two gestures:
 * a tap opens posts and pages in OnePageActivity and passes other types to Config.OpenURL, and a
 * long press opens CommentActivity or shows a snackbar. As in the other adapters, the list belongs
 * to the caller, and addAll appends to it before rebinding every row.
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

import bejo.jsonapi.Post;

import com.bumptech.glide.Glide;

import java.util.Collection;
import java.util.List;

import obnotec.m.CommentActivity;
import obnotec.m.Config;
import obnotec.m.JA_Config;
import obnotec.m.OnePageActivity;
import obnotec.m.R;

public class RecyAdapterPost extends RecyclerView.Adapter<RecyAdapterPost.PostHolder> {
    private final TypedValue mTypedValue = new TypedValue();

    int LayOut = R.layout.one_news_large;
    private List<Post> mValues;

    public Post getValueAt(int position) {
        return mValues.get(position);
    }

    public RecyAdapterPost(Context context, int layout, List<Post> items) {
        context.getTheme().resolveAttribute(R.attr.selectableItemBackground, mTypedValue, true);
        // The list is kept by reference, so addAll and the caller change the same list.
        mValues = items;
        LayOut = layout;
    }

    @Override
    public PostHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        final View view = LayoutInflater.from(parent.getContext())
                .inflate(LayOut, parent, false);
        return new PostHolder(view);
    }

    @Override
    public void onBindViewHolder(final PostHolder appHolder, int position) {
        final Post app = getValueAt(position);
        final Context context = appHolder.mView.getContext();

        appHolder.title.setText(app.title);
        String datee = app.date;
        // Keeps only the text before the first space, so a value like "day time" shows just "day".
        // A value with no space is shown whole.
        if (datee.contains(" ")) datee = datee.split(" ")[0];

        appHolder.date.setText(datee);

        // Clears the image left by the post this recycled holder showed before, so it does not
        // appear while the new thumbnail loads or when there is none.
        appHolder.icon.setImageDrawable(null);
        // The excerpt is shortened by Config.getShortString with a limit of 150 and a "..."
        // suffix.
        appHolder.short_txt.setText(Config.getShortString(app.excerpt, 150, "..."));

        appHolder.author.setText(JA_Config.getAuthorName(app.author));
        // The comment marker shows only when comment_count is positive. GONE also removes the
        // space the marker takes up in the layout.
        appHolder.post_has_comment.setVisibility(app.comment_count > 0 ? View.VISIBLE : View.GONE);

        try {
            // Trimming makes a URL of only whitespace count as empty, which hides the icon.
            String imageURL = JA_Config.getThumbSmall(app).trim();
            if (!imageURL.isEmpty()) {

                // Glide requests a 150 by 150 image and scales it with fitCenter, so the whole
                // thumbnail fits the box and keeps its aspect ratio.
                Glide
                        .with(context)
                        .load(imageURL)
                        .override(150, 150)
                        .fitCenter()
                        .into(appHolder.icon);
                appHolder.icon.setVisibility(View.VISIBLE);
            } else appHolder.icon.setVisibility(View.GONE);
        } catch (Exception e) {
        }

        appHolder.mView.setLongClickable(true);
        appHolder.mView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View mView) {
                String type;
                // The type is chosen by substring, tested in order: anything containing "post"
                // becomes post before "page" is checked, and everything else becomes other.
                if (app.type.contains("post")) type = "post";
                else if (app.type.contains("page")) type = "page";
                else type = "other";

                // Other types open app.url through Config.OpenURL. Posts and pages open
                // OnePageActivity with the type and id extras.
                if (type == "other") Config.OpenURL(context, app.url);
                else {
                    Intent main = new Intent(context, OnePageActivity.class);
                    main.putExtra("type", type);
                    main.putExtra("id", app.id);
                    context.startActivity(main);
                }
            }
        });
        appHolder.mView.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // CommentActivity starts only when the post reports at least one comment.
                // Otherwise a snackbar with the comment_empty text appears on the pressed view.
                if (app.comment_count > 0) {
                    Intent main = new Intent(context, CommentActivity.class);
                    main.putExtra("id", app.id);
                    context.startActivity(main);
                } else
                    Config.showSnackbarDefault(context, v, context.getString(R.string.comment_empty));
                // Both branches return true to consume the long press, so the tap handler does not
                // also fire.
                return true;
            }
        });

    }

    class PostHolder extends RecyclerView.ViewHolder {
        public ImageView icon = null;
        public ImageView post_has_comment = null;
        public TextView title = null;
        public TextView short_txt = null;
        public TextView date = null;
        public TextView author = null;
        public View mView;

        public PostHolder(View item) {
            super(item);
            mView = item;
            icon = (ImageView) item.findViewById(R.id.avatar);
            post_has_comment = (ImageView) item.findViewById(R.id.post_has_comment);
            date = (TextView) item.findViewById(R.id.text_date);
            title = (TextView) item.findViewById(R.id.text1);
            short_txt = (TextView) item.findViewById(R.id.text_short_txt);
            author = (TextView) item.findViewById(R.id.text_author);
        }

        @Override
        public String toString() {
            return title.getText().toString();
        }
    }

    @Override
    public int getItemCount() {
        return mValues.size();
    }

    /**
     * Appends in place to the constructor's list, then refreshes all rows, even when the
     * collection is empty.
     */
    public void addAll(Collection<? extends Post> posts) {
        mValues.addAll(posts);
        notifyDataSetChanged();
    }

}
