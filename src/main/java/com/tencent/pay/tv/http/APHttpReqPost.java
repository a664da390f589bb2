package com.tencent.pay.tv.http;

/** A form POST over http. */
public abstract class APHttpReqPost extends APBaseHttpReq {

	public APHttpReqPost() {
		scheme = "http://";
	}
}
