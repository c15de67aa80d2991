package bejo.jsonapi;

/**
 * What a getter or parser reports to OnError: the kind of failure and a message for the user.
 */
public class ApiError {

	public enum ErrorType {
		ERROR_STATE, ERROR_PARSING_DATA, ERROR_EMPTY_DATA
	}

	public ErrorType Type;
	public String ErrorMessage = "";

	public ApiError() {
	}

	public ApiError(ErrorType type, String errorMessage) {
		Type = type;
		ErrorMessage = errorMessage;
	}
}
