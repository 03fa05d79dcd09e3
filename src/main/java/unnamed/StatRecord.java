package unnamed;

/**
 * One setting or state record of the start-up statistics (protocol 615): what is counted
 * ({@link #category}) and its value ({@link #content}).
 */
public class StatRecord {
    /**
     * Empty defaults: StatisticsReporter sends nothing for empty content.
     */
    public String category = "";

    public String content = "";

    public static StatRecord create() {
        return new StatRecord();
    }
}
