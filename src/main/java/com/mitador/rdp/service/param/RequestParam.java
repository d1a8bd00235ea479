/*
 * Plain holder for a session id string; no validation is done on set.
 */
package com.mitador.rdp.service.param;

/**
 * 需要绑定sessin的服务请求类的基类
 */
public class RequestParam {

	String sessinId;

	public String getSessinId() {
		return sessinId;
	}

	public void setSessinId(String sessinId) {
		this.sessinId = sessinId;
	}

}
