/*
 * Static helpers for an Android app. They keep reader settings and a comma-separated bookmark list
 * in private SharedPreferences, and they launch share, browser and custom intents. They also show
 * toasts, snackbars and custom dialogs, decode asset bitmaps with downsampling, and read typed
 * extras from an Activity's launching intent. Most helpers stand alone and take a Context, and
 * several cast it to Activity, so those need one. The splash pair shares the static dialog and
 * endedSplash fields: Splash builds and shows the dialog, then calls startSplash, which schedules
 * the fade-out and dismissal.
 */
package obnotec.m;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.util.Log;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TableLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.DataOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;

public final class Config {

	public static final String Font_Bold = "4.ttf";
	public static final String MenuJSON = "menu/menu.json";
	public static final String DataJSON = "datas/data.json";
	public static final String HeaderJSON = "title/title.json";

	/**
	 * Opens a system chooser for plain-text sharing. The chooser title comes from GetText, so a
	 * missing string resource gives an empty title instead of an exception.
	 */
	public final static void shareTxt(Context act, String txt) {
		Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, txt);
		act.startActivity(Intent.createChooser(sharingIntent, GetText(act, R.string.share_text)));
	}

	/**
	 * Multiplies the display density by the dp value and truncates toward zero; for example,
	 * density 2.75 and 10 gives 27.
	 */
	public static int ConvertDPI(Context context, int Pixel) {
		Resources r = context.getResources();
		return (int) (r.getDisplayMetrics().density * Pixel);
	}

	/**
	 * Writes the global auto-rotate setting as 1 or 0. Writing Settings.System needs the
	 * system-settings write permission, and putInt throws SecurityException without it.
	 */
	public static void setAutoOrientationEnabled(Context context, boolean enabled) {
		Settings.System.putInt(context.getContentResolver(),
				Settings.System.ACCELEROMETER_ROTATION, enabled ? 1 : 0);
	}

	/**
	 * Only checks the current grant state and never prompts the user.
	 */
	protected static boolean isPermission(Context context, String Permission) {
		if (ContextCompat.checkSelfPermission(context,
				Permission)
				!= PackageManager.PERMISSION_GRANTED) {

			return false;
		}
		return true;
	}

	/**
	 * Returns true when a request was started because the permission was missing. The answer
	 * arrives later in the Activity's permission callback, tagged with requestResult. The context
	 * must be an Activity, or the cast throws.
	 */
	protected static boolean RequestEnablePermission(Context context, String Permission, int requestResult) {
		boolean isNeeded = false;
		if (ContextCompat.checkSelfPermission(context,
				Permission)
				!= PackageManager.PERMISSION_GRANTED) {
			isNeeded = true;
			ActivityCompat.requestPermissions((Activity) context,
					new String[]{Permission}, requestResult);
		}
		return isNeeded;
	}

	/**
	 * Starts one su process and writes every string as a command line, so all commands run in
	 * order in the same root shell. It then blocks until that shell exits. An IOException, such as
	 * su not being found, is only printed, and no output or exit code is returned.
	 */
	public static void sudo(String... strings) {
		try {
			Process su = Runtime.getRuntime().exec("su");
			DataOutputStream outputStream = new DataOutputStream(su.getOutputStream());

			for (String s : strings) {
				outputStream.writeBytes(s + "\n");
				// Flushing after each command sends the line to the shell before the next one is
				// written.
				outputStream.flush();
			}

			// Without the final exit line the shell keeps reading its input, and waitFor would
			// block indefinitely.
			outputStream.writeBytes("exit\n");
			outputStream.flush();
			try {
				su.waitFor();
			} catch (InterruptedException e){
				e.printStackTrace();
			}
			outputStream.close();
		} catch (IOException e){
			e.printStackTrace();
		}
	}

	public final static int getLineSize(Context context) {
		SharedPreferences someData;
		someData = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		// Gives 0 when no line size has been saved.
		return someData.getInt("linesize", 0);
	}

	/**
	 * Strips every leading and then every trailing occurrence of ch; for example, "{{a}" with '{'
	 * gives "a}". The input must be non-empty and contain some other character, because the first
	 * and last characters are read by index.
	 */
	private static String remove_char(String url, char ch) {
		while (url.toCharArray()[0] == ch) {
			url = url.substring(1, url.length());
		}
		while (url.toCharArray()[url.length() - 1] == ch) {
			url = url.substring(0, url.length() - 1);
		}
		return url;
	}

	public static void OpenURL(Context context, String url) {
		// A URL that is blank after trimming is ignored without any message.
		url = url.trim();
		if (url.length() != 0) {
			try {
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				// Starting an activity from a non-Activity context requires
				// FLAG_ACTIVITY_NEW_TASK.
				if (!(context instanceof Activity)) browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				context.startActivity(browserIntent);
			} catch (Exception e) {
				// Any failure from startActivity, including when no app handles the URI, becomes a
				// toast instead of an exception.
				showToastDefault(context, context.getResources().getString(R.string.app_not_found));
			}
		}
	}

	// Format: {data|action|package[^class]|key^value...|type:mime}
	public static void OpenIntent(String url, Context context, Callable<?> onError) {
		// Strings not wrapped in braces are ignored without notice. After the braces are stripped,
		// the text is split on '|' into the fields described above.
		if (url.toCharArray()[0] == '{' && url.toCharArray()[url.length() - 1] == '}') {
			url = remove_char(remove_char(url, '}'), '{');
			String[] arr = url.split("\\|");
			if (arr.length >= 2) {
				// With exactly two fields only field 0 is used, as a URL through OpenURL, and the
				// action field is discarded.
				if (arr.length == 2) {
					OpenURL(context, arr[0]);
				} else {
					try {
						// A short form such as "Intent.ACTION_SEND" is expanded to
						// "android.intent.action.SEND", and any other text is used as the action
						// verbatim.
						Intent intent = new Intent(arr[1].contains("Intent.ACTION_") ? "android.intent.action." + arr[1].replace("Intent.ACTION_", "") : arr[1]);
						if (arr[0].length() > 0) {
							// An empty data field leaves the intent without data, which suits
							// actions like SEND.
							intent.setData(Uri.parse(arr[0]));
						}

						if (arr.length > 3) {
							// Every field from index 3 onward is read. A field that splits on '^'
							// into exactly two parts becomes a string extra. Otherwise a field
							// containing "type:" sets the MIME type, and anything else, such as
							// "a^b^c", is skipped. For example,
							// "{|Intent.ACTION_SEND|p.q|k^hi|type:text/plain}" sends action SEND
							// to package p.q with extra k=hi and type text/plain.
							for (int i = 3; i != arr.length; i++) {
								String[] arr2 = arr[i].split("\\^");
								if (arr2.length == 2) {
									intent.putExtra(arr2[0], arr2[1]);
								} else {
									if (arr[i].contains("type:")) {
										// Intent.setType would clear the data set from the first
										// part, so both are set together.
										intent.setDataAndType(intent.getData(), arr[i].replace("type:", ""));
									}
								}
							}
						}
						if (arr[2].length() > 0) {
							// "package^class" targets one exact component, while a plain package
							// name only restricts which apps may resolve the intent. An empty
							// field leaves the intent implicit.
							if (arr[2].contains("^")) {
								String[] pck = arr[2].split("\\^");
								intent.setComponent(new ComponentName(pck[0], pck[1]));
							} else {
								intent.setPackage(arr[2]);
							}
						}
						context.startActivity(intent);
					} catch (Exception e) {
						// Any exception while building or starting the intent runs onError. An
						// exception thrown by onError itself, including the NullPointerException
						// from a null onError, is printed and swallowed.
						try {
							onError.call();
						} catch (Exception e2) {
							e2.printStackTrace();
						}
					}
				}
			}
		}
	}

	public static void setLineSize(Context context, int size) {
		SharedPreferences someData;
		someData = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = someData.edit();
		editor.putInt("linesize", size);
		// commit writes synchronously, so the value is on disk when this returns.
		editor.commit();
	}

	/**
	 * Shares the "setting" file with the line size, font size and font name keys.
	 */
	public final static void setFontColor(int color, Context context) {
		SharedPreferences someData = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = someData.edit();
		editor.putInt("fontcolor", color);
		editor.commit();
	}

	public final static String Font(Context context) {
		// Returns the same asset name for every call, whatever the context.
		return "1.ttf";
	}

	public static void setFontName(Context context, String name) {
		SharedPreferences someData;
		someData = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor;
		editor = someData.edit();
		editor.putString("fontname", name);
		editor.commit();
	}

	/**
	 * Returns the stored value, which setFontSize saved as size minus 10, or 0 if nothing was
	 * saved. For example, setFontSize(18) stores 8, and this returns 8.
	 */
	public final static int getFontSize(Context context) {
		SharedPreferences someData;
		someData = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		return someData.getInt("fontsize", 0);
	}

	public static void setFontSize(Context context, int size) {
		SharedPreferences someData;
		someData = context.getSharedPreferences("setting", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = someData.edit();
		// The size is stored offset by 10, not as given.
		editor.putInt("fontsize", size-10);
		editor.commit();
	}

	/**
	 * Returns null when nothing is stored, a one-element array when there is no comma, and
	 * otherwise the comma-split ids. An id that contains a comma cannot round-trip, because it
	 * would be split apart.
	 */
	public final static String[] getBookmarks(Context context) {
		SharedPreferences someData;
		someData = context.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		String savedString = someData.getString("id", "");
		String[] arr_id = null;
		if (savedString.length() == 0) {
			arr_id = null;
		} else if (!savedString.contains(",")) {
			arr_id = new String[] { savedString };
		} else {
			arr_id = savedString.split(",");
		}
		return arr_id;
	}

	public final static void deleteBookmark(Context context, String path) {
		SharedPreferences someData;
		someData = context.getSharedPreferences("bookmarks", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = someData.edit();
		String[] olds = getBookmarks(context);

		String news = "";
		if (olds != null) {
			// Keeps every entry not equal to path, so duplicates of path are removed too. An
			// emptied list is stored as "", which getBookmarks reads back as null.
			for (String s : olds) {
				if (!s.equals(path)) {
					news += s + ",";
				}
			}
		}
		if (news.length() > 0) {
			// Drops the trailing comma added after the last kept id; for example, "a,c," becomes
			// "a,c".
			news = news.substring(0, news.length() - 1);
		}
		editor.putString("id", news);
		editor.commit();
	}

	/**
	 * Any failure, such as an unknown id, gives an empty string instead of an exception.
	 */
	public static String GetText(Context context, int id) {
		String str = "";
		try {
			str = context.getResources().getString(id);
		} catch (Exception e) {
		}
		return str;
	}

	/**
	 * Returns true whenever any active network info exists, without checking whether it is
	 * actually connected. Exceptions, such as a missing network-state permission, give false.
	 */
	public static boolean isNetworkConnected(Context context) {
		boolean bool = false;
		try {
			ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo ni = cm.getActiveNetworkInfo();
			if (ni != null) {
				bool = true;
			}
		} catch (Exception e) {
		}
		return bool;
	}

	/**
	 * Returns -1 when the app's own package info cannot be found.
	 */
	public static int GetVersionCode(Context context) {
		int versionCode = -1;
		try {
			PackageInfo pInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
			versionCode = pInfo.versionCode;

		} catch (android.content.pm.PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public static Toast showToastDefault(Context context, String text) {
		Toast t = Toast.makeText(context, text, Toast.LENGTH_SHORT);
		// getView can return null for standard toasts on newer platforms, so the padding is
		// applied only when a view exists.
		if (t.getView() != null) t.getView().setPadding(20, 20, 20, 20);
		t.show();
		return t;
	}

	/**
	 * Snackbar in the app colors with a "▼" action whose only effect is to dismiss it.
	 */
	public static Snackbar showSnackbarDefault(Context context, View view, String text) {
		final Snackbar t = Snackbar.make(view, text, Snackbar.LENGTH_SHORT);
		View snackBarView = t.getView();
		snackBarView.setBackgroundColor(context.getResources().getColor(R.color.color_main_1));
		TextView textView = (TextView) t.getView().findViewById(R.id.snackbar_text);
		textView.setTextColor(context.getResources().getColor(R.color.title_select));
		t.setAction("▼", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				t.dismiss();
			}
		});
		t.show();
		return t;
	}

	/**
	 * lenth takes a Snackbar duration constant. The optional callback is attached after show is
	 * called.
	 */
	public static Snackbar showSnackbarDefault(Context context, View view, String text, String btnLBL, int lenth, View.OnClickListener onClick, android.support.design.widget.Snackbar.Callback callBack) {
		final Snackbar t = Snackbar.make(view, text, lenth);
		View snackBarView = t.getView();
		snackBarView.setBackgroundColor(context.getResources().getColor(R.color.color_main_1));
		TextView textView = (TextView) t.getView().findViewById(R.id.snackbar_text);
		textView.setTextColor(context.getResources().getColor(R.color.title_select));
		t.setAction(btnLBL, onClick);
		t.show();
		if (callBack != null) {
			t.setCallback(callBack);
		}
		return t;
	}

	/**
	 * Returns null when the asset is missing, which is logged, or cannot be decoded. The
	 * IOException in the signature is caught inside and not propagated.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String strName) throws IOException {
		AssetManager assetManager = context.getAssets();
		Bitmap bitmap = null;

		try {
			InputStream istr = assetManager.open(strName);
			bitmap = BitmapFactory.decodeStream(istr);
			istr.close();
		} catch (IOException e) {
			Log.e("ERR-JoApp", e.getMessage());
		}
		return bitmap;
	}


	/**
	 * Names containing "png" anywhere, in any case, are decoded at full size through the overload
	 * above. Other assets are downsampled toward reqWidth by reqHeight.
	 */
	public static Bitmap getBitmapFromAsset(Context context, String strName, int reqWidth, int reqHeight) throws IOException {
		Bitmap bitmap = null;
		if (strName.toLowerCase(Locale.US).contains("png")) {
			bitmap = getBitmapFromAsset(context, strName);
		} else {
			AssetManager assetManager = context.getAssets();
			try {
				InputStream istr = assetManager.open(strName);

				final BitmapFactory.Options options = new BitmapFactory.Options();

				// compute dimensions

				options.inJustDecodeBounds = true;
				// A bounds-only decode fills outWidth and outHeight without allocating pixel
				// memory.
				BitmapFactory.decodeStream(istr, null, options);

				options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);

				// decode bitmap with inSampleSize set
				options.inJustDecodeBounds = false;

				// the bounds pass consumed the stream, so open it again
				istr.close();
				// The bounds pass consumed the stream, so a fresh stream is opened for the real
				// decode.
				istr = assetManager.open(strName);

				bitmap = BitmapFactory.decodeStream(istr, null,
						options);
				istr.close();
			} catch (IOException e) {
				Log.e("Err-JoApp", e.getMessage());
			}
		}
		return bitmap;
	}

	/**
	 * Returns a power of two. It first doubles while both half-dimensions divided by the sample
	 * size still exceed the request, then keeps doubling until the pixel estimate is at most twice
	 * the requested area. For example, 4000x3000 with a request of 1000x750 reaches 2 in the first
	 * loop. Then 6,000,000 pixels against a cap of 1,500,000 raises it to 4 and then 8.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		final int height = options.outHeight;
		final int width = options.outWidth;

		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			while ((halfHeight / inSampleSize) > reqHeight && (halfWidth / inSampleSize) > reqWidth) {
				inSampleSize *= 2;
			}

			// The pixel total is divided by the sample size once, not squared, so the second loop
			// halves this estimate at each doubling.
			long totalPixels = (width * height) / inSampleSize;

			final long totalReqPixelsCap = reqWidth * reqHeight * 2;

			while (totalPixels > totalReqPixelsCap) {
				inSampleSize *= 2;
				totalPixels /= 2;
			}
		}

		return inSampleSize;
	}

	public static void shareAPK(Context context){
		ApplicationInfo app = context.getApplicationInfo();
		// sourceDir is the path of the installed base package file, which is shared as a file URI
		// stream.
		String filePath = app.sourceDir;

		Intent intent = new Intent(Intent.ACTION_SEND);

		intent.setType("application/android.com.app");

		// Append file and send Intent
		File originalApk = new File(filePath);

		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(originalApk));
		context.startActivity(Intent.createChooser(intent, "Send " + context.getPackageName()));
	}

	public static Object getLayout(Context context, int layout, ViewGroup parent) {
		// Inflates without attaching the view, so parent only supplies layout params. The context
		// must be an Activity.
		View header = ((Activity) context).getLayoutInflater().inflate(layout, parent, false);
		return header;
	}

	/**
	 * The dialog is already showing when returned, and the caller must dismiss it. Its content is
	 * a bare spinner on a transparent-style background, and dimAmount 0 keeps the screen behind it
	 * undimmed. cancelable controls both the back key and outside touches.
	 */
	public static ProgressDialog showProgressDialog(Context context,final boolean cancelable) {
		ProgressDialog progressDialog = ProgressDialog.show(context, null, null, false, false);
		progressDialog.setContentView(new ProgressBar(context));
		progressDialog.getWindow().setBackgroundDrawableResource(R.drawable.empty);
		WindowManager.LayoutParams lp = progressDialog.getWindow().getAttributes();
		lp.dimAmount=0;
		progressDialog.getWindow().setAttributes(lp);
		progressDialog.setCancelable(cancelable);
		progressDialog.setCanceledOnTouchOutside(cancelable);
		return progressDialog;
	}

	/**
	 * Looks up any resource type named by type, not only strings, and returns 0 when no such
	 * resource exists.
	 */
	public static int getStringResourceByName(Context context,String type, String aString) {
		int resId = context.getResources().getIdentifier(aString, type,context.getPackageName());
		return resId;
	}

	public static final void showQuest(String title, String text, final Context context, List<Pair<String, View.OnClickListener>> Btns) {
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		// requestWindowFeature has to run before setContentView, or the platform throws.
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);

		TextView title_v = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView text_v = (TextView) dialog.findViewById(R.id.dialog_text);
		title_v.setText(title);
		text_v.setText(text);


		LinearLayout ListButtons = (LinearLayout) dialog.findViewById(R.id.dialog_buttons_LIN);
		for (final Pair<String, View.OnClickListener> P : Btns) {
			Button btn = new Button(context);
			btn.setText(P.first);
			// TableLayout.LayoutParams extends LinearLayout.LayoutParams, which is why the cast
			// below succeeds.
			btn.setLayoutParams(new TableLayout.LayoutParams(0,
					TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
			LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) btn.getLayoutParams();
			loparams.width = 0;
			// Width 0 with a weight of 4 divided by the button count shares the row equally; for
			// example, three buttons get about 1.33 each.
			loparams.weight = 4f / Btns.size();
			btn.setLayoutParams(loparams);
			btn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The caller's listener, which may be null, runs before the dialog is
					// dismissed on every button press.
					if (P.second != null) P.second.onClick(v);
					dialog.dismiss();
				}
			});
			ListButtons.addView(btn);
		}

		dialog.show();
	}

	public static boolean installedApp(Context context, String packagename) {
		PackageManager packageManager = context.getPackageManager();
		boolean app_installed;
		try {
			packageManager.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
			app_installed = true;
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * Strips HTML, trims the text, and truncates it to i characters when i is positive. The suffix
	 * is added whenever the result is longer than 5 characters, whether or not it was cut. For
	 * example, "Hello world" with i=8 gives "Hello wo" plus the suffix, and with i=5 gives "Hello"
	 * with no suffix.
	 */
	public static CharSequence getShortString(String excerpt, int i,String string) {
		String s = Html.fromHtml(excerpt).toString().trim();
		if (i > 0) {
			if (s.length() > i) {
				s = s.substring(0, i);
			}
		}
		if (s.length() > 5) {
			s += string;
		}

		return s;
	}

	public static String getColorHex(Context context, int color) {
		String s;
		try {
			// Masking with 0xFFFFFF drops alpha; for example, 0x80FF8800 gives "#FF8800". A lookup
			// failure returns "#000000".
			int colorInt = 0xFFFFFF & context.getResources().getColor(color);
			s = String.format("#%06X", colorInt);
		} catch (Exception e) {
			s = "#000000";
		}
		return s;
	}

	/**
	 * Same dialog layout as showQuest, but with one OK button that only dismisses it.
	 */
	public static final void showConfirm(String title, String text, final Context context) {
		final Dialog dialog = new Dialog(context);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.setContentView(R.layout.dialog);

		TextView title_v = (TextView) dialog.findViewById(R.id.dialog_title);
		TextView text_v = (TextView) dialog.findViewById(R.id.dialog_text);
		title_v.setText(title);
		text_v.setText(text);

		LinearLayout ListButtons = (LinearLayout) dialog.findViewById(R.id.dialog_buttons_LIN);
		Button btn = new Button(context);
		btn.setText("OK");
		btn.setLayoutParams(new TableLayout.LayoutParams(0,
				TableLayout.LayoutParams.WRAP_CONTENT, 1.0f));
		LinearLayout.LayoutParams loparams = (LinearLayout.LayoutParams) btn.getLayoutParams();
		loparams.width = 0;
		loparams.weight = 2;
		btn.setLayoutParams(loparams);
		btn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		ListButtons.addView(btn);

		dialog.show();
	}

	/**
	 * The splash dialog currently shown, shared by Splash and by startSplash's animation and
	 * delayed task.
	 */
	static Dialog dialog = null;
	/**
	 * Set false when a splash is shown and true only when its fade-out ends. When the delay is
	 * zero or less it is left as it was.
	 */
	public static boolean endedSplash = false;
	public final static void Splash(final Context context) {
		// The delay text is parsed as a whole number of seconds, and a non-numeric value throws
		// NumberFormatException. Zero or a negative value skips the splash entirely.
		int secondsDelayed = Integer.parseInt(C.DelaySplash);
		if (secondsDelayed > 0) {
			dialog = new Dialog(context);
			WindowManager.LayoutParams lp = new WindowManager.LayoutParams();
			lp.copyFrom(dialog.getWindow().getAttributes());
			lp.width = WindowManager.LayoutParams.MATCH_PARENT;
			lp.height = WindowManager.LayoutParams.MATCH_PARENT;
			dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().setBackgroundDrawableResource(R.drawable.empty);
			dialog.getWindow().getDecorView().findViewById(android.R.id.content).setBackgroundResource(R.drawable.splash);
			dialog.setCancelable(false);
			((ViewGroup) dialog.getWindow().getDecorView()).getChildAt(0).startAnimation(AnimationUtils.loadAnimation(context, android.R.anim.fade_in));
			dialog.show();
			// The full-screen attributes copied earlier are applied after show.
			dialog.getWindow().setAttributes(lp);
			endedSplash = false;
			startSplash(context);
		}
	}

	/**
	 * Does nothing unless a splash dialog exists. It waits the same delay, then runs an 800 ms
	 * fade-out whose end dismisses the dialog and sets endedSplash. A delay of "3" keeps the
	 * splash for 3000 ms plus the fade.
	 */
	public final static void startSplash(Context context) {
		if (dialog != null) {
			final Animation fadeOut = AnimationUtils.loadAnimation(context, android.R.anim.fade_out);
			fadeOut.setDuration(800);
			int secondsDelayed = Integer.parseInt(C.DelaySplash);
			fadeOut.setAnimationListener(new Animation.AnimationListener() {
				@Override
				public void onAnimationStart(Animation animation) {

				}

				@Override
				public void onAnimationEnd(Animation animation) {
					endedSplash = true;
					dialog.dismiss();
				}

				@Override
				public void onAnimationRepeat(Animation animation) {

				}
			});

			// new Handler() binds to the calling thread's Looper, so this must be called on a
			// thread that has one, such as the main thread.
			new Handler().postDelayed(new Runnable() {

				@Override
				public void run() {
					dialog.getWindow().getDecorView().findViewById(android.R.id.content).startAnimation(fadeOut);
				}
			}, secondsDelayed * 1000);
		}
	}

	public static String getPackageName(Context context) {
		return context.getApplicationContext().getPackageName();
	}

	/**
	 * Returns "" when the context is not an Activity or there are no extras. It returns null when
	 * extras exist but lack the key.
	 */
	public static String getIntentString(Context context, String key) {
		String res = "";
		try {
			Intent intent = ((Activity) context).getIntent();
			if (intent != null) {
				Bundle e = intent.getExtras();
				if (e != null) {
					res = e.getString(key);
				}
			}
		} catch (Exception e2) {
		}
		return res;
	}

	public static int getIntentInt(Context context, String key) {
		// A missing key gives -1, which cannot be told apart from a stored -1.
		int res = -1;
		try {
			Intent intent = ((Activity) context).getIntent();
			if (intent != null) {
				Bundle e = intent.getExtras();
				if (e != null) {
					if (e.containsKey(key)) {
						res = e.getInt(key);
					}
				}
			}
		} catch (Exception e2) {
		}
		return res;
	}

	public static Object getIntentObject(Context context, String key) {
		// The default is a boxed Integer -1, returned when the key is absent or the lookup fails.
		Object o = -1;
		try {
			Intent intent = ((Activity) context).getIntent();
			if (intent != null) {
				Bundle e = intent.getExtras();
				if (e != null) {
					if (e.containsKey(key)) {
						o = e.get(key);
					}
				}
			}
		} catch (Exception e2) {
		}
		return o;
	}

	public static boolean getIntentBoolean(Context context, String key) {
		// A missing key or non-Activity context yields false.
		boolean res = false;
		try {
			Intent intent = ((Activity) context).getIntent();
			if (intent != null) {
				Bundle e = intent.getExtras();
				if (e != null) {
					if (e.containsKey(key)) {
						res = e.getBoolean(key);
					}
				}
			}
		} catch (Exception e2) {
		}
		return res;
	}
}
