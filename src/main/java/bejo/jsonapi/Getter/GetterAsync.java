/*
 * Downloads the text at a URL on a background thread and reports to a GetterInterface<String>,
 * optionally using a file cache named by the MD5 of the URL. onPreExecute calls OnStrat.
 * doInBackground reads the cache or the network and publishes a running count that
 * onProgressUpdate forwards to OnRecive. onPostExecute stores the text in Data and calls OnFinish,
 * or OnError when the background step returned null. CacheMode decides when the cache is read and
 * written, and the one-argument constructor leaves it at OFF_CACHE.
 */
package bejo.jsonapi.Getter;

import android.os.AsyncTask;
import android.util.Log;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.CacheMode;
import bejo.jsonapi.JConfig;
import bejo.jsonapi.JsonAPI;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.net.URL;

public class GetterAsync extends AsyncTask<String, String, String> {

	ApiError Error = new ApiError();
	public String Data = null;
	GetterInterface<String> GetterEvents = null;
	CacheMode cacheMode = CacheMode.OFF_CACHE;
	public GetterAsync(GetterInterface<String> Events){
		GetterEvents = Events;
	}

	public GetterAsync(GetterInterface<String> Events,CacheMode cachemode){
		cacheMode = cachemode;
		GetterEvents = Events;
	}

	
    @Override
    protected String doInBackground(String... sUrl) {
    	String res = "";
    	try
		{
    		URL U = new URL(sUrl[0]);    		
    		// The cache file name is the MD5 of the whole URL string, so URLs that differ only in
    		// their query text get separate files.
    		String UrlCode = JsonAPI.DatasCachePath + File.separator + JConfig.md5(sUrl[0]);

    		// A cache hit returns without any network access. If the file is missing, OFFLINE_READ
    		// still goes on to download, but it does not save the result afterwards.
    		if( cacheMode == CacheMode.ALWAYS   // get  alwayes from local 
    				|| 
    			cacheMode == CacheMode.OFFLINE_READ )
			{
    		    File file = new File(UrlCode);
				if(file.exists()){
				    res =JConfig.getStringFromFile(UrlCode);
				    return res;
				}
			}


    		try (BufferedReader in = new BufferedReader(new InputStreamReader(U.openStream())))
    		{
			    String inputLine;
			    int ReciveByte = 0;
			    
			    // readLine drops line terminators, so the result is all lines joined with no
			    // separator. The counter counts lines, not bytes: after the third line it
			    // publishes "3".
			    while ((inputLine = in.readLine()) != null)
			    {
			    	++ReciveByte;
			        res += inputLine;
			        if(GetterEvents !=null)
			        	publishProgress(""+ ReciveByte );	 	        	
			    }    
    		}

            if( cacheMode == CacheMode.ALWAYS  // save alwayes on device
                    ||
                    cacheMode == CacheMode.OFFLINE_WRITE )
            {
                File file = new File(UrlCode);
                // Any older cached copy is removed before the new download is written over the
                // same MD5 name.
                if(file.exists()){
                    file.delete();
                }
                FileOutputStream fos = new FileOutputStream(UrlCode);
                try {
                    fos.write(res.getBytes());
                } finally {
                  fos.close();
                }
            }

		}catch(Exception e){
			// Failures are logged, and the caller gets OnError instead of the partial or empty text.
			Log.i("API_ERROR",""+e.toString() + "\nres:" + res);
			res = null;
		}
		return res;
    }
    


    @Override
    protected void onPreExecute() {
    	if(GetterEvents != null)
    	GetterEvents.OnStrat();
    	super.onPreExecute();
    }
    
    @Override
    protected void onProgressUpdate(String... progress) {
    	if( progress.length > 0)
    	GetterEvents.OnRecive(Integer.parseInt(progress[0]));
    	super.onProgressUpdate(progress);
    }
    
    @Override
    protected void onPostExecute(String result) {
        // A body with no lines gives "" rather than null, and that still goes to OnFinish.
        Data = result;
        if(GetterEvents != null)
        {
        	if(Data !=null )
        	{       		
        		GetterEvents.OnFinish(Data);
        	}
        	else {
        		GetterEvents.OnError(Data,new ApiError(ApiError.ErrorType.ERROR_EMPTY_DATA,"Empty Recived Data"));
			}
        }
    }
 
}
