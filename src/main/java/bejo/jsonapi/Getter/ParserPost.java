/*
 * Parses one ResPost from a JSON string in the background and reports to a
 * GetterInterface<ResPost>. It follows the same route as the other parsers: init, one "100"
 * progress, then OnFinish, or OnError as ERROR_STATE or ERROR_PARSING_DATA, with messages that
 * identify which failure occurred.
 */
package bejo.jsonapi.Getter;

import android.os.AsyncTask;

import bejo.jsonapi.ApiError;
import bejo.jsonapi.Res.ResPost;

public class ParserPost extends AsyncTask<String, String, ResPost> {

	public ResPost Data=null;
	GetterInterface<ResPost> GetterEvents = null;
	public ParserPost(GetterInterface<ResPost> Events){
		GetterEvents = Events;
	}

	
    @Override
    protected ResPost doInBackground(String... strData) {
    	ResPost res = null;
    	try
    	{
    		res = new ResPost();
    		res.init(strData[0]);
    		publishProgress("100");
    	} catch (Exception err) {
    		// Exceptions from init are dropped here, so only the null reaches onPostExecute.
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
    protected void onPostExecute(ResPost result) {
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
	        		// The "2" suffix marks the null-result path, while the catch below uses "1"
	        		// plus the exception text, so the two failures can be told apart.
	        		GetterEvents.OnError(null,new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA,"ERROR PARS DATA 2"));
				}
	        }
        }
        catch (Exception err) {
        	GetterEvents.OnError(Data != null ? Data.StrJSON() : null,new ApiError(ApiError.ErrorType.ERROR_PARSING_DATA,"ERROR PARS DATA 1 \n" + err.toString()));
		}
    }
}
