/*
 * Holds the text fields of one statistics event as public mutable strings, each starting empty;
 * StatisticsReporter reads them to build a "||"-separated record and drops any bean whose
 * operateId is still empty.
 */
package unnamed;

public class StatisticsBean {
    /**
     * Must be set to something non-empty, or both report methods send nothing.
     */
    public String operateId = "";

    public String statisticsObject = "";

    public String entrance = "";

    public String tab = "";

    public String location = "";

    public String relativeObject = "";

    public String remark = "";

    public static StatisticsBean create() {
        return new StatisticsBean();
    }

    @Override
    public String toString() {
        return "Statistics101Bean{" +
                "mOperateId='" + operateId + '\'' +
                ", mStatisticsObject='" + statisticsObject + '\'' +
                ", mEntrance='" + entrance + '\'' +
                ", mTab='" + tab + '\'' +
                ", mLocation='" + location + '\'' +
                ", mRelativeObject='" + relativeObject + '\'' +
                ", mRemark='" + remark + '\'' +
                '}';
    }
}
