/*
 * Serializable pair of an int more and an untyped Object array; the array is stored and returned
 * as the same reference, not copied.
 */
package app.model;

import java.io.Serializable;

public class ExtraData implements Serializable {

    private int more;
    private Object[] data;

    public Object[] getData() {
        return data;
    }

    public int getMore() {
        return more;
    }

    public void setData(Object[] data) {
        this.data = data;
    }

    public void setMore(int more) {
        this.more = more;
    }
}
