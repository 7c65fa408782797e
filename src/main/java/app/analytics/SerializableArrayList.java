/*
 * Raw ArrayList subclass that only adds the Serializable marker interface.
 */
package app.analytics;

import java.io.Serializable;
import java.util.ArrayList;

public class SerializableArrayList<T> extends ArrayList implements Serializable {
}
