package display;

/**
 * Something a player draws its picture on.
 */
public interface DisplayTarget {
}
