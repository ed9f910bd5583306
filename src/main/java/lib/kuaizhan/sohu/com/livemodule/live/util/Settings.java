/*
 * String keys that name player toggles: surface or texture view, software or hardware decoding,
 * and debug on or off.
 */
package lib.kuaizhan.sohu.com.livemodule.live.util;

public class Settings {
    //开关类
	public final static String USESUFACE = "usesufaceview";
	public final static String USETEXTURE = "usetextureview";
	public final static String USESOFT = "usesoftdecode";
	public final static String USEHARD = "useharddecode";
	public final static String DEBUGON = "debugon";
	public final static String DEBUGOFF = "debugoff";
}
