package cn.elreza.gamepad.server;

import com.google.gson.Gson;

import java.util.List;

/**
 * The game list as the phones read it (GameListResponse.game_list): a JSON array of games, by the
 * names MGameSummary's fields are serialized under.
 */
public class GameListUtil {

    /** The count games from start on, as a JSON array. */
    public static String encode(List<MGameSummary> list, int start, int count) {
        return new Gson().toJson(list.subList(start, start + count));
    }
}
