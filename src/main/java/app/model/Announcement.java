/*
 * Serializable bag of public fields: an int show plus content, href and force strings.
 */
package app.model;

import java.io.Serializable;

public class Announcement implements Serializable {

    public int show;
    public String content;
    public String href;
    public String force;
}
