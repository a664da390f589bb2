/*
 * Fetches the list of supported gamepads from a remote endpoint and hands it to a caller's
 * callback. getSupportGamePads issues the request through HttpRequest with an anonymous callback.
 * On success the body is URL-decoded, passed through SignUtil.verify, and parsed as JSON. Its
 * "data" array is mapped by Gson to SupportedGamePadEntry objects, and each image path gets a
 * resource host prefix before onSuccess is called. Any exception on that path is routed to the
 * same onFail, which forwards the message only when a callback was given.
 */
package cn.elreza.gamepad.net;

import cn.elreza.gamepad.bean.SupportedGamePadEntry;
import cn.elreza.gamepad.mapping.HttpRequest;
import cn.elreza.gamepad.sign.SignUtil;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;

import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class NetApiRequseter {

    private final static String URL_GetSupportGamePads = "http://api.gamepad.example/tv/game_adaptercontrol.fcg";

    public static void getSupportGamePads(final NetResponseCallBack callBack) {
        HttpRequest.request(new HttpRequest.HttpCallback() {
            @Override
            public void onSuccess(String result) {
                // Every failure in decoding, verification or parsing ends in onFail, so the caller
                // never sees a partial list.
                try {
                    //decode url
                    result = URLDecoder.decode(result, "UTF-8");
                    //verify signature
                    String cut = SignUtil.verify(result);
                    //build response entity
                    JSONObject data = new JSONObject(cut);
                    // getJSONArray throws if "data" is missing or not an array, which lands in the
                    // generic catch below.
                    List<SupportedGamePadEntry> gamePadEntries = new Gson().fromJson(data.getJSONArray("data").toString(), new TypeToken<List<SupportedGamePadEntry>>() {
                    }.getType());
                    //complete url
                    for (int i = 0; i < gamePadEntries.size(); i++) {
                        SupportedGamePadEntry entity = gamePadEntries.get(i);
                        // The server sends a relative path; a null imgUrl becomes the host
                        // followed by "null" through string concatenation.
                        entity.imgUrl = "http://res.gamepad.example/" + entity.imgUrl;
                    }
                    // With a null callback the parsed list is simply dropped.
                    if (callBack != null)
                        callBack.onSuccess(gamePadEntries);
                } catch (JsonSyntaxException e) {
                    e.printStackTrace();
                    onFail(e.getMessage());
                } catch (Exception e) {
                    e.printStackTrace();
                    onFail(e.getMessage());
                }

            }

            @Override
            public void onFail(String errorMsg) {
                if (callBack != null) {
                    callBack.onFail(errorMsg);
                }
            }
        }, URL_GetSupportGamePads, "");
    }

}
