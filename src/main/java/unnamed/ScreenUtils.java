package unnamed;

/**
 * Another name some callers use for {@link StatusBarUtils}.
 */
public class ScreenUtils extends StatusBarUtils {
}
