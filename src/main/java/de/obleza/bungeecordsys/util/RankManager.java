/*
 * Declares an empty class with no fields or methods.
 */
package de.obleza.bungeecordsys.util;

public class RankManager {

}
