/*
 * Loads a bitmap for a URL on a background thread, then reports it to a GetterInterface<Bitmap>.
 * It serves the image from a cache file named by the MD5 of the URL when that file exists;
 * otherwise it downloads, decodes and caches the image. Only OnFinish or OnError is called, from
 * onPostExecute, and OnStrat and OnRecive are never invoked.
 */
package bejo.jsonapi.Getter;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.Log;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.JConfig;
import bejo.jsonapi.JsonAPI;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class GetterImageAsync extends AsyncTask<String, Void, Bitmap> {

	
	
    public GetterImageAsync(GetterInterface<Bitmap> event) {
		Event = event;
	}
    

	GetterInterface<Bitmap> Event = null;
    Bitmap bmImage;

    @Override
    protected Bitmap doInBackground(String... urls) {
        String urldisplay = urls[0];
        String cacheFilePath = JsonAPI.ImagesCachePath + File.separator + JConfig.md5(urldisplay);
        Bitmap bitmap = null;

        File file = new File(cacheFilePath);
        // A cached file is decoded as ARGB_8888. If decoding fails, decodeFile yields null, and
        // the task reports OnError without trying the network again.
        if(file.exists()){
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
            bitmap = BitmapFactory.decodeFile(cacheFilePath,opt);
        } else {
            try {
                // The image is decoded before the cache file is opened, so a failed connection
                // leaves no cache file behind.
                InputStream in = new URL(urldisplay).openStream();
                bitmap = BitmapFactory.decodeStream(in);
                in.close();

                FileOutputStream out = null;
                try {
                    out = new FileOutputStream(cacheFilePath);
                    // The cached copy is re-encoded as JPEG quality 80, so transparency is lost on
                    // later loads. If decoding returned null, this throws, the file is deleted so
                    // that a later load downloads again, and the task reports OnError.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
                } catch (Exception e) {
                    e.printStackTrace();
                    file.delete();
                } finally {
                    try{
                        if (out != null)
                            out.close();
                    } catch(IOException e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                // Any failure here leaves bitmap null or undecoded, so onPostExecute reports
                // OnError. Logging happens only when JConfig.ShowDebugs is set.
                if(JConfig.ShowDebugs) {
                    Log.e("Error", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        return bitmap;
    }

    @Override
    protected void onPostExecute(Bitmap result) {
        bmImage = result;
        // A null result, from a failed download, a failed decode or an unreadable cache file,
        // becomes OnError with the text "not found.".
        if( bmImage !=null)
        {
            Event.OnFinish(bmImage);
        }
       else
       {
           Event.OnError("not found.",new ApiError(ApiError.ErrorType.ERROR_EMPTY_DATA,"Problem Load Image"));
       }
    }
    
}
