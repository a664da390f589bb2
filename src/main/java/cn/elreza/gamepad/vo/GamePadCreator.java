/*
 * Parcelable.Creator for GamePad: createFromParcel delegates to the GamePad Parcel constructor,
 * and newArray allocates an array of the given size whose entries are all null.
 */
package cn.elreza.gamepad.vo;

import android.os.Parcel;
import android.os.Parcelable;

public class GamePadCreator implements Parcelable.Creator<GamePad> {

    @Override
    public GamePad createFromParcel(Parcel source) {
        return createGamePad(source);
    }

    @Override
    public GamePad[] newArray(int size) {
        return newGamePadArray(size);
    }

    public GamePad createGamePad(Parcel source) {
        return new GamePad(source);
    }

    public GamePad[] newGamePadArray(int size) {
        return new GamePad[size];
    }
}
