package com.doodlemobile.gamecenter.b;

import com.doodlemobile.gamecenter.data.UserInfo;

/**
 * @brief b_2 tells whether the player still has to pick a nickname
 */
public final class b_2 {
	/** True while the player has no nickname yet. */
	public static boolean b() {
		return UserInfo.getNickname() == null;
	}
}
