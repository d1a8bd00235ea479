package com.mitador.rdp.service.result;

/**
 * A box answer: error 0 is success, and data is the answer's JSON as Map, List and plain values.
 * SPService adds its own codes: -10 the request failed on the network, -1 an unreadable answer.
 */
public class ResponseResult {
	int error;
	Object data;

	public ResponseResult(int error, Object data) {
		this.error = error;
		this.data = data;
	}

	public int getError() {
		return error;
	}

	public Object getData() {
		return data;
	}
}
