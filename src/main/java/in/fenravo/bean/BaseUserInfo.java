/*
 * Empty abstract base type that UserInfo extends; it declares no members.
 */
package in.fenravo.bean;

public abstract class BaseUserInfo {

}
