package quality;

/**
 * The quality a player plays its video at.
 */
public interface VideoQuality {
}
