/*
 * Builds a ResPage from a JSON string on a worker thread and delivers it to a
 * GetterInterface<ResPage> on the UI thread. Progress is a single OnRecive(100) after a successful
 * init, and the result stays readable afterwards through the public Data field.
 */
package bejo.jsonapi.Getter;

import android.os.AsyncTask;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Res.ResPage;

public class ParserPage extends AsyncTask<String, String, ResPage> {

	public ResPage Data=null;
	GetterInterface<ResPage> GetterEvents = null;
	public ParserPage(GetterInterface<ResPage> Events){
		GetterEvents = Events;
	}

	
    @Override
    protected ResPage doInBackground(String... strData) {
    	ResPage res = null;
    	try
    	{
    		res = new ResPage();
    		res.init(strData[0]);
    		publishProgress("100");
    	} catch (Exception err) {
    		// A null return is the only signal that init threw, and it leads to ERROR_PARSING_DATA
    		// with null text.
    		res =null;
    	}
		return res;
    }

    @Override
    protected void onProgressUpdate(String... progress) {
    	if( progress.length > 0)
    	GetterEvents.OnRecive(Integer.parseInt(progress[0]));
    	super.onProgressUpdate(progress);
    }
    
    @Override
    protected void onPostExecute(ResPage result) {
        Data = result;
        try
        {
	        if(GetterEvents != null){
	        	if(Data !=null ){
	        		if(!Data.hasError())
	        			GetterEvents.OnFinish(Data);
	        		else
	        			GetterEvents.OnError(Data.StrJSON(),new ApiError(ApiError.ErrorType.ERROR_STATE,Data.error));
	        	}else{
	        		GetterEvents.OnError(null,new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA,"ERROR PARS DATA"));
				}
	        }
        }
        catch (Exception err) {
        	GetterEvents.OnError(Data != null ? Data.StrJSON() : null,new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA,"ERROR PARS DATA"));
		}
    }
}
