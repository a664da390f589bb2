// Stand-in for the sign-in SDK (MSDK): the CardRet notification's argument; no stand-in answers it.
package com.tencent.msdk.api;

public class CardRet {
}
