/*
 * Tests the app's helpers under Robolectric, reading their effects back from the shadow
 * application, toasts, dialogs and SharedPreferences. Started intents come back through
 * shadowOf(app).getNextStartedActivity, settings and bookmarks are read from the "setting" and
 * "bookmarks" preferences, and Post, Author and Comment objects are built from JSON literals to
 * check JA_Config's thumbnail and name choices.
 */
package obnotec.m;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import bejo.jsonapi.Attachment;
import bejo.jsonapi.Author;
import bejo.jsonapi.Comment;
import bejo.jsonapi.Post;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static obnotec.m.TestSite.idleUntil;
import static obnotec.m.TestSite.snackbar;
import static obnotec.m.TestSite.snackbarAction;
import static obnotec.m.TestSite.text;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The push listener and the app's helpers: Config, JA_Config and UpdateApplication.
 */
@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    /**
     * The Robolectric application; started activities and preferences are read through it.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void pushMessageWhoseIntentIsAUrlOpensIt() throws Exception {
        // setupService creates the listener through Robolectric's service lifecycle.
        MyPushListener listener = Robolectric.setupService(MyPushListener.class);
        // The "intent" value is a URL, and the test expects a VIEW intent for exactly that URL.
        listener.onMessageReceived(new JSONObject().put("intent", "http://site.example/?p=12"), new JSONObject());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals("http://site.example/?p=12", opened.getDataString());
    }

    @Test
    public void settingsAndBookmarksAreKeptInPreferences() {
        // The test expects 16 to read back as 6, while line size 3 reads back unchanged.
        Config.setFontSize(app, 16);
        assertEquals(6, Config.getFontSize(app));
        Config.setLineSize(app, 3);
        assertEquals(3, Config.getLineSize(app));
        // Colour and font name are checked in the raw "setting" preferences under fontcolor and
        // fontname.
        Config.setFontColor(0xFF336699, app);
        Config.setFontName(app, "2.ttf");
        SharedPreferences setting = app.getSharedPreferences("setting", 0);
        assertEquals(0xFF336699, setting.getInt("fontcolor", 0));
        assertEquals("2.ttf", setting.getString("fontname", ""));

        // With no "id" stored, getBookmarks gives null rather than an empty array.
        assertNull(Config.getBookmarks(app));
        app.getSharedPreferences("bookmarks", 0).edit().putString("id", "9").commit();
        assertArrayEquals(new String[]{"9"}, Config.getBookmarks(app));
        // Bookmarks are a comma-separated list of ids; deleting "3" removes both of its copies,
        // leaving 5 and 7.
        app.getSharedPreferences("bookmarks", 0).edit().putString("id", "3,5,3,7").commit();
        Config.deleteBookmark(app, "3");
        assertArrayEquals(new String[]{"5", "7"}, Config.getBookmarks(app));
        // Deleting the last ids brings back the null of an empty list.
        Config.deleteBookmark(app, "5");
        Config.deleteBookmark(app, "7");
        assertNull(Config.getBookmarks(app));
    }

    @Test
    public void openUrlOpenIntentAndShareStartTheirIntentsOrReportFailure() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A blank URL starts no activity.
        Config.OpenURL(app, "  ");
        assertNull(shadowOf(app).getNextStartedActivity());
        // shareTxt starts a chooser, and the shared text travels inside the chooser's
        // EXTRA_INTENT.
        Config.shareTxt(activity, "text");
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("text", share.getStringExtra(Intent.EXTRA_TEXT));

        AtomicInteger errors = new AtomicInteger();
        // The braced text is split on |: data URL, action, package^class, a key^value extra and a
        // type: part, and the test checks each piece on the started intent.
        Config.OpenIntent("{http://a.example/x|Intent.ACTION_VIEW|com.app^com.app.Main|key^value|type:text/plain}", activity,
                () -> errors.incrementAndGet());
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals("com.app.Main", intent.getComponent().getClassName());
        assertEquals("value", intent.getStringExtra("key"));
        assertEquals("text/plain", intent.getType());
        assertEquals("http://a.example/x", intent.getDataString());
        // An unknown second part still lets the URL open, and a null error callback is accepted
        // here.
        Config.OpenIntent("{http://a.example/y|ignored}", activity, null);
        assertEquals("http://a.example/y", shadowOf(app).getNextStartedActivity().getDataString());

        // checkActivities(true) makes Robolectric throw when no activity matches, so the starts
        // below fail.
        shadowOf(app).checkActivities(true);
        // An intent naming a component that does not exist must call the error callback once;
        // OpenURL instead shows the app_not_found toast.
        Config.OpenIntent("{|my.action|com.none^com.none.Main}", activity, () -> errors.incrementAndGet());
        assertEquals(1, errors.get());
        Config.OpenURL(app, "http://a.example/z");
        assertEquals(app.getString(R.string.app_not_found), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void dialogsToastsAndSnackbarsShowTheirTexts() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Counts clicks on the Yes button.
        AtomicInteger clicks = new AtomicInteger();
        List<Pair<String, View.OnClickListener>> buttons = new ArrayList<>();
        buttons.add(new Pair<>("Yes", v -> clicks.incrementAndGet()));
        // A button may have a null listener.
        buttons.add(new Pair<String, View.OnClickListener>("No", null));
        Config.showQuest("Title", "Question", activity, buttons);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Question", text(dialog.getWindow().getDecorView(), R.id.dialog_text));
        ViewGroup row = dialog.findViewById(R.id.dialog_buttons_LIN);
        assertEquals(2, row.getChildCount());
        // A click runs the button's listener and closes the dialog.
        row.getChildAt(0).performClick();
        assertEquals(1, clicks.get());
        assertFalse(dialog.isShowing());

        // showConfirm uses the same button row, with a single OK button.
        Config.showConfirm("Title", "Done", activity);
        assertEquals("OK", ((Button) ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_buttons_LIN)).getChildAt(0)).getText());

        Config.showToastDefault(activity, "hello");
        assertEquals("hello", ShadowToast.getTextOfLatestToast());

        FrameLayout content = activity.findViewById(android.R.id.content);
        // The test idles until the snackbar is found before reading its text and its ▼ action.
        Config.showSnackbarDefault(activity, content, "note");
        idleUntil(() -> snackbar(activity) != null);
        assertEquals("note", snackbar(activity));
        assertEquals("▼", snackbarAction(activity).getText().toString());
    }

    @Test
    public void bitmapsFromAssetsSampleSizeIntentExtrasAndVersion() throws Exception {
        // A missing asset gives null, with or without a target size.
        assertNull(Config.getBitmapFromAsset(app, "none.png"));
        assertNull(Config.getBitmapFromAsset(app, "none.jpg", 10, 10));
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The test expects 8 for a 4000×3000 source asked for at 1000×750, and 1 when the request
        // equals the source size.
        options.outWidth = 4000;
        options.outHeight = 3000;
        assertEquals(8, Config.calculateInSampleSize(options, 1000, 750));
        assertEquals(1, Config.calculateInSampleSize(options, 4000, 3000));
        // An immutable copy of an 8×4 bitmap; resizing it to its own size must not recycle it.
        Bitmap image = Bitmap.createBitmap(8, 4, Bitmap.Config.ARGB_8888).copy(Bitmap.Config.ARGB_8888, false);
        assertFalse("same size", JA_Config.getResizedBitmap(image, 8, 4).isRecycled());

        // String, int and boolean extras; missing keys give null for strings and -1 for ints and
        // objects, and the application, which has no intent, gives "" for a string.
        Intent intent = new Intent(app, Activity.class).putExtra("s", "v").putExtra("i", 4).putExtra("b", true);
        Activity activity = Robolectric.buildActivity(Activity.class, intent).get();
        assertEquals("v", Config.getIntentString(activity, "s"));
        assertNull(Config.getIntentString(activity, "x"));
        assertEquals("", Config.getIntentString(app, "s"));
        assertEquals(4, Config.getIntentInt(activity, "i"));
        assertEquals(-1, Config.getIntentInt(activity, "x"));
        assertEquals(-1, Config.getIntentObject(activity, "x"));
        assertTrue(Config.getIntentBoolean(activity, "b"));

        // The test build reports version code 1, so an offered version 2 counts as an update and 1
        // does not.
        assertEquals(1, Config.GetVersionCode(app));
        assertTrue(UpdateApplication.checkExistUpdate(app, 2));
        assertFalse(UpdateApplication.checkExistUpdate(app, 1));
    }

    @Test
    public void shortStringStripsHtmlCutsAndAddsTheSuffixOnlyToLongerTexts() {
        // Tags and edge spaces go, then limit 10 cuts the text to ten letters plus "..."; "abc"
        // fits and gets no suffix; limit 0 keeps all of "abcdefgh" yet adds "!".
        assertEquals("abcdefghij...", Config.getShortString("<p> abcdefghijklmnopqrstuvwxyz0123 </p>", 10, "...").toString());
        assertEquals("abc", Config.getShortString("<b>abc</b>", 10, "...").toString());
        assertEquals("abcdefgh!", Config.getShortString("abcdefgh", 0, "!").toString());
    }

    /**
     * Builds a Post from a top-level thumbnail URL and an optional size map, then replaces its
     * attachments with one per given images object.
     */
    private static Post post(String thumbnail, String images, String... attachmentImages) throws Exception {
        JSONObject json = new JSONObject().put("thumbnail", thumbnail);
        if (images != null) json.put("thumbnail_images", new JSONObject(images));
        Post post = new Post(json);
        // Attachments are set here rather than parsed, so each test controls their order.
        post.attachments = new ArrayList<>();
        for (String a : attachmentImages) {
            post.attachments.add(new Attachment(new JSONObject().put("images", new JSONObject(a))));
        }
        return post;
    }

    @Test
    public void thumbnailChoiceFollowsItsOrderAndIgnoresShortUrls() throws Exception {
        // Only the thumbnail and large sizes are present.
        String sizes = "{\"thumbnail\":{\"url\":\"http://t.png\"},\"large\":{\"url\":\"http://l.png\"}}";
        // A full post thumbnail URL wins; the short "a.png" is passed over for the thumbnail size.
        assertEquals("http://post.png", JA_Config.getThumbSmall(post("http://post.png", sizes)));
        assertEquals("http://t.png", JA_Config.getThumbSmall(post("a.png", sizes)));
        assertEquals("http://l.png", JA_Config.getThumbLarg(post("http://post.png", sizes)));
        // With no sizes, attachments are tried in order: the first's url "x" is too short, so the
        // second's full size is used before the third's thumbnail.
        assertEquals("http://a1.png", JA_Config.getThumbSmall(post("", null,
                "{\"full\":{\"url\":\"x\"}}", "{\"full\":{\"url\":\"http://a1.png\"}}", "{\"thumbnail\":{\"url\":\"http://a2.png\"}}")));
        // For the large choice, an attachment's full size is taken over its thumbnail.
        assertEquals("http://f.png", JA_Config.getThumbLarg(post("", null,
                "{\"thumbnail\":{\"url\":\"http://t.png\"},\"full\":{\"url\":\"http://f.png\"}}")));
        assertEquals("http://post.png", JA_Config.getThumbLarg(post("http://post.png", null)));
        // A short post thumbnail with no other image gives "", and so does a null post.
        assertEquals("", JA_Config.getThumbSmall(post("short", null)));
        assertEquals("", JA_Config.getThumbLarg(null));
    }

    @Test
    public void namesPreferFullNameThenTheLongerOfNicknameAndName() throws Exception {
        // First and last name together win; with only a first name the longer of nickname and name
        // is used, and at equal lengths name wins.
        assertEquals("Al Li", JA_Config.getAuthorName(new Author(new JSONObject("{\"first_name\":\"Al\",\"last_name\":\"Li\",\"name\":\"al\"}"))));
        assertEquals("rezaaa", JA_Config.getAuthorName(new Author(new JSONObject("{\"first_name\":\"R\",\"name\":\"reza\",\"nickname\":\"rezaaa\"}"))));
        assertEquals("reza", JA_Config.getAuthorName(new Author(new JSONObject("{\"name\":\"reza\",\"nickname\":\"rezo\"}"))));
        assertEquals("", JA_Config.getAuthorName(null));
        // A visitor's comment uses its own name; a comment with an author uses the author's name.
        assertEquals("Ali", JA_Config.getCommentName(new Comment(new JSONObject("{\"name\":\"Ali\"}"))));
        assertEquals("Sara", JA_Config.getCommentName(new Comment(new JSONObject("{\"name\":\"s\",\"author\":{\"name\":\"Sara\"}}"))));
        // A null comment and an author built from null both give "".
        assertEquals(Arrays.asList("", ""), Arrays.asList(JA_Config.getCommentName(null), JA_Config.getAuthorName(new Author(null))));
    }
}
