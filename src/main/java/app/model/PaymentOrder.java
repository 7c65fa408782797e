/*
 * Serializable pair of public order_id and signature strings, both null until assigned.
 */
package app.model;

import java.io.Serializable;

public class PaymentOrder implements Serializable {

    public String order_id;
    public String signature;

}
