package db;

/**
 * A row kept by a {@link BaseDao}, known by its row id.
 */
public interface DbEntity {

    long getId();

    void setId(long id);
}
