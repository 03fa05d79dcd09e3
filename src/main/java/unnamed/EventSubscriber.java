package unnamed;

/**
 * Another name some callers use for {@link EventCallback}.
 */
public interface EventSubscriber<T> extends EventCallback<T> {
}
