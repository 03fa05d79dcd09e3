package unnamed;

/**
 * Another name some callers use for {@link DrawableUtils}.
 */
public class ColorCompat extends DrawableUtils {
}
