package app.source;

/**
 * A piece of media to play: its id, which names it in caches, and the URL it is fetched from.
 */
public class MediaSource {
    private final String id;
    private final String url;

    public MediaSource(String id, String url) {
        this.id = id;
        this.url = url;
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }
}
