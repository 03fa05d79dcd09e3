package unnamed;

/**
 * Another name some callers use for {@link Logger}.
 */
public class LogUtils extends Logger {
}
