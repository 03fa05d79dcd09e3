package unnamed;

/**
 * Posted on the event bus when a full-screen ad of a module is closed.
 */
public class AdCloseEvent {

    private final int moduleId;

    public AdCloseEvent(int moduleId) {
        this.moduleId = moduleId;
    }

    public int getFunctionId() {
        return moduleId;
    }
}
