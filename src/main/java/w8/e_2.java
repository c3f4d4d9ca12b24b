/*
 * Declares no members; it only links d_2 to f_2 in the helper class chain.
 */
package w8;

abstract class e_2 extends d_2 {}
