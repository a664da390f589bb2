// Stand-in for the sign-in SDK (MSDK): the answer of a profile query (flag 0: persons holds the player).
package com.tencent.msdk.remote.api;

import java.util.Vector;

public class RelationRet {
	public int flag = -1;
	public Vector<PersonInfo> persons = new Vector<PersonInfo>();
}
