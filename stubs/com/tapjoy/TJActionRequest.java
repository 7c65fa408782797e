// Stand-in for the Tapjoy SDK's TJActionRequest (not served here): a purchase or reward request from a placement's content.
package com.tapjoy;

public interface TJActionRequest {
}
