/*
 * Declares an empty utility class with no fields or methods.
 */
package util;

public class KonsignacijeGradientUtil {

}
