/*
 * Adds three user image URL strings, each empty by default, to BaseUserInfo.
 */
package in.fenravo.bean;

public class UserIcon extends BaseUserInfo {
    public String urlFile = "";
    public String userImageOriginal = "";
    public String userImageNew = "";
}
