/*
 * Names the two list modes, whitelist and blacklist, for app-use lists.
 */
package policy;

/**
 * 
 * 応用禁止:許可されたアプリかブロックされたアプリか
 * 
 */
public enum AccessListType {
	whitelist,
	blacklist
}
