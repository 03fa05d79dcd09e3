package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Joins the fields of a cached-data statistic (protocol 584) into one record.
 */
public class DataJoiner {
    private final List<String> fields = new ArrayList<>();

    public static DataJoiner create() {
        return new DataJoiner();
    }

    /**
     * The fields in order with {@code separator} between them; "" when there are none, which
     * the statistics SDK receives as an empty record.
     */
    public String join(String separator) {
        StringBuilder builder = new StringBuilder();
        for (String field : fields) {
            if (builder.length() > 0) {
                builder.append(separator);
            }
            builder.append(field);
        }
        return builder.toString();
    }
}
