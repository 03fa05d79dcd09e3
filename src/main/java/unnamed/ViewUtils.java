package unnamed;

/**
 * Another name some callers use for {@link ViewFinder}.
 */
public class ViewUtils extends ViewFinder {
}
