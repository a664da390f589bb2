package cn.elreza.gamepad.bean;

import android.os.Parcel;
import android.os.Parcelable;

import cn.elreza.gamepad.vo.GamePad;

/**
 * 玩家: a pad that has given input, with the player id GamePadManager gave it.
 * Parcelable, so the virtual-pad binder can hand it to bound apps.
 */
public class Player implements Parcelable {

	public int id = -1;

	public GamePad gamePad;

	public static final Creator<Player> CREATOR = new Creator<Player>() {
		@Override
		public Player createFromParcel(Parcel source) {
			Player player = new Player();
			player.id = source.readInt();
			if (source.readByte() == 1) {
				player.gamePad = GamePad.CREATOR.createFromParcel(source);
			}
			return player;
		}

		@Override
		public Player[] newArray(int size) {
			return new Player[size];
		}
	};

	public Player() {
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public GamePad getGamePad() {
		return gamePad;
	}

	public void setGamePad(GamePad gamePad) {
		this.gamePad = gamePad;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeByte((byte) (gamePad != null ? 1 : 0));
		if (gamePad != null) {
			gamePad.writeToParcel(dest, flags);
		}
	}

	@Override
	public String toString() {
		return "Player{id=" + id + ", gamePad=" + gamePad + "}";
	}
}
