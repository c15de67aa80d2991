/*
 * Listener for the getter and parser tasks: start, progress, result or error.
 */
package bejo.jsonapi.Getter;

import bejo.jsonapi.ApiError;

public interface GetterInterface<T>{
	public void OnFinish(T out);
	public void OnError(String out, ApiError error);
	public void OnRecive(int Size_Byte);
	public void OnStrat();
}
