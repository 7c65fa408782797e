/*
 * Holds one cached response: its lookup key, HTTP headers, body bytes, expiry time and database
 * row id. SqliteCacheStore fills it from a row and turns it back into columns, storing the headers
 * in their JSON string form.
 */
package app.cache;

import net.HttpHeaders;
import net.NetLogger;

import org.json.JSONException;

public class CacheEntry implements db.DbEntity {

    private String key;
    /**
     * Headers and data start as empty values, so the getters return non-null results on a new
     * entry until a setter replaces them.
     */
    private HttpHeaders headers = new HttpHeaders();
    private byte[] data = new byte[0];
    private long expiresAt;
    private long entryId;

    public byte[] getData(){
        return data;
    }

    public String getKey(){
        return key;
    }

    public long getExpiresAt(){
        return expiresAt;
    }

    public HttpHeaders getHeaders(){
        return headers;
    }

    public String getHeadersString(){
        return headers.toJson();
    }

    public void setData(byte[] data){
        this.data = data;
    }

    public void setId(long id){
        this.entryId = id;
    }

    @Override
    public long getId(){
        return entryId;
    }

    public void setKey(String key){
        this.key = key;
    }

    public void setExpiresAt(long expiresAt){
        this.expiresAt = expiresAt;
    }

    public void setHeaders(HttpHeaders newHeaders){
        this.headers =newHeaders;
    }

    public void setHeadersFromString(String headerString) {
        // Parses into the existing headers object. A malformed string is logged rather than
        // thrown, so a row with bad headers still loads.
        try {
            headers.fromJson(headerString);
        } catch (JSONException e) {
            NetLogger.error(e);
        }
    }
}
