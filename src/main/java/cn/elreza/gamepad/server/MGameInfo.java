/*
 * Describes the game currently offered to pads: emulator type, name, player index, button count,
 * stick layout and a game id. newFormPB copies each field from a protobuf GameInfo, and
 * buidGameInfo writes them back, using the given player index instead of the stored one. A new
 * instance carries the default name, which isDefaultGame detects case-insensitively. Equality uses
 * a non-empty name plus the emulator type.
 */
package cn.elreza.gamepad.server;

import android.text.TextUtils;
import android.util.Log;

import java.io.Serializable;

public class MGameInfo implements Serializable {

    private static final long serialVersionUID = 1470151569990100682L;
    public static final int TYPE_MAME4ALL = 0;
    public static final int TYPE_MAME4DROID = 1;
    public static final int TYPE_NES = 2;
    public static final int TYPE_SNES = 3;
    public static final int TYPE_GBA = 4;
    public static final int TYPE_FBA = 5;
    public static final int TYPE_PSP = 6;
    public static final int TYPE_APK = 7;
    /**
     * Equals the highest TYPE_ value, 7.
     */
    public static final int MAX_TYPE = TYPE_APK;
    public static final int EMU_T_SYS = 9999;
    public static final int TYPE_NON_EMU = -1;

    public int emuType = TYPE_NON_EMU;
    /**
     * The static constant is set when the class loads, so it is ready before this instance
     * initializer reads it.
     */
    public String name = DEFAULT_GAME_NAME;
    public int player = -1;
    public int numofbtn = 4;
    public int sticktype = 2;
    public int stickways = 8;
    public int gameId = 0;

    private static final String DEFAULT_GAME_NAME = "KOGameBox";


    public boolean isDefaultGame() {
        // Case-insensitive, so "kogamebox" also counts as the default; a null name gives false.
        final boolean equals = DEFAULT_GAME_NAME.equalsIgnoreCase(name);
        Log.i("GPLog", "Game Start ? " + !equals);

        return equals;
    }

    public static MGameInfo newFormPB(KOMsgProtos.GameInfo gameInfo) {
        MGameInfo minfo = new MGameInfo();
        minfo.name = gameInfo.getName();
        minfo.player = gameInfo.getPlayer();
        minfo.numofbtn = gameInfo.getNumofbtn();
        minfo.sticktype = gameInfo.getSticktype();
        minfo.stickways = gameInfo.getStickways();
        minfo.emuType = gameInfo.getEmuType();
        minfo.gameId = gameInfo.getGameId();
        return minfo;
    }

    public KOMsgProtos.GameInfo buidGameInfo(int player) {
        KOMsgProtos.GameInfo.Builder builder = KOMsgProtos.GameInfo.newBuilder();
        builder.setName(name);
        // The argument, not this.player, goes out, so one game can be sent to each pad with that
        // pad's playerId.
        builder.setPlayer(player);
        builder.setNumofbtn(numofbtn);
        builder.setSticktype(sticktype);
        builder.setStickways(stickways);
        builder.setEmuType(emuType);
        builder.setGameId(gameId);
        return builder.build();
    }

    @Override
    public boolean equals(Object o) {
        if (o != null && o instanceof MGameInfo) {
            final MGameInfo mGameInfo = (MGameInfo) o;
            // An empty or null name never matches, so such an instance is not equal even to
            // itself.
            if (!TextUtils.isEmpty(name) && name.equals(mGameInfo.name) && emuType == mGameInfo.emuType) {
                return true;
            }
        }
        return false;
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append('{');
        // gameId and emuType are left out of this text.
        sb.append("name : "+name +",");
        sb.append("player index : "+player +",");
        sb.append("button number : " +numofbtn +",");
        sb.append("stick type : " +sticktype +",");
        sb.append("stickways : "+stickways);
        sb.append('}');
        return sb.toString();
    }
}
