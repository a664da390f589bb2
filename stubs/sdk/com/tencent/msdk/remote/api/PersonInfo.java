// Stand-in for the sign-in SDK (MSDK): a player's profile as the profile queries answer it.
package com.tencent.msdk.remote.api;

public class PersonInfo {
	public String nickName = "";
	public String pictureLarge = "";
}
