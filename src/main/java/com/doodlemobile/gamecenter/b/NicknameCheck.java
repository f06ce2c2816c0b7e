package com.doodlemobile.gamecenter.b;

import com.doodlemobile.gamecenter.data.UserInfo;

/**
 * @brief NicknameCheck tells whether the player still has to pick a nickname
 */
public final class NicknameCheck {
	/** True while the player has no nickname yet. */
	public static boolean isNicknameMissing() {
		// Null until load finds a stored nickname or setNickname sets one.
		return UserInfo.getNickname() == null;
	}
}
