/*
 * Access control list kinds; whiteList is the only constant.
 */
package ctd.util.acl;

public enum ACListType {
	whiteList
}
