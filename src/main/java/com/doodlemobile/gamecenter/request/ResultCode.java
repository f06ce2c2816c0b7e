package com.doodlemobile.gamecenter.request;

/**
 * @brief result codes for communication between client and server.
 * 
 */
public final class ResultCode {
	/**
	 * SUCCESS and ERROR are compared with the server's code field, while EXCEPTION marks socket
	 * failures in ServerClient.
	 */
	public static int EXCEPTION = 2;
	public static int SUCCESS = 0;
	public static int ERROR = 1;
}
