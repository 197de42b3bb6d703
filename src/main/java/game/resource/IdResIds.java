/*
 * Holds fifteen resource ids in public static fields. None is final, so they are not compile-time
 * constants and any code can reassign them.
 */
package game.resource;

public final class IdResIds {
	public static int resourceId1 = 2131623973;
	public static int resourceId2 = 2131623974;
	public static int resourceId3 = 2131623975;
	public static int resourceId4 = 2131623976;
	public static int resourceId5 = 2131623977;
	public static int resourceId6 = 2131623978;
	public static int resourceId7 = 2131623979;
	public static int resourceId8 = 2131623980;
	public static int resourceId9 = 2131623982;
	public static int resourceId10 = 2131623983;
	public static int resourceId11 = 2131623984;
	public static int resourceId12 = 2131623985;
	public static int resourceId13 = 2131623986;
	public static int resourceId14 = 2131623987;
	public static int resourceId15 = 2131623988;
}
