// Stand-in for the vendor's CPU/bus frequency booster; the code only declares fields of this type.
package android.os;

public class DVFSHelper {
}
