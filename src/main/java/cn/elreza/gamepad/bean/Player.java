package cn.elreza.gamepad.bean;

import cn.elreza.gamepad.vo.GamePad;

/**
 * 玩家: a pad that has given input, with the player id GamePadManager gave it.
 */
public class Player {

	public int id = -1;

	public GamePad gamePad;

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
}
