package cn.elreza.gamepad.utils;

import android.util.SparseArray;

import cn.elreza.gamepad.bean.Player;

/**
 * 玩家编号: the smallest id from 1 up that no current player holds.
 */
public class PlayerIdAllocator {

	public static int allocate(SparseArray<Player> players) {
		int id = 1;
		for (boolean taken = true; taken; ) {
			taken = false;
			for (int i = 0; i < players.size(); i++) {
				if (players.valueAt(i) != null && players.valueAt(i).id == id) {
					taken = true;
					id++;
					break;
				}
			}
		}
		return id;
	}
}
