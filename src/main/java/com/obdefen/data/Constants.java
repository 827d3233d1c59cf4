package com.obdefen.data;

public class Constants {

    public static final String APP_ID = "YOUR_WECHAT_APP_ID";

    public static String MyAvatarDir = "/sdcard/prirovio/icon/";
    /**
     * Take avatar photo from camera
     */
    public static final int REQUESTCODE_TAKE_CAMERA = 1;
    /**
     * Take avatar photo from local storage
     */
    public static final int REQUESTCODE_TAKE_LOCAL = 2;

	/**
	 * These share values 1 and 2 with the REQUESTCODE_TAKE_ constants, so one result handler
	 * cannot tell the two sets apart.
	 */
	public static final int REQUESTCODE_UPLOADAVATAR_CAMERA = 1;
	public static final int REQUESTCODE_UPLOADAVATAR_LOCATION = 2;
	public static final int REQUESTCODE_UPLOADAVATAR_CROP = 3;
}
