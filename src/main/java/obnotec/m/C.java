/*
 * Holds the splash delay as a string constant.
 */
package obnotec.m;

public final class C
{
	public static String DelaySplash = "3";
}
