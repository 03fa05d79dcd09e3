/*
 * Translates an entrance type code into an ad ID through a fixed switch table, logging each lookup
 * before returning the ID.
 */
package unnamed;

public class EntranceAdIdMapper {

    /** 外播入口对应ID ****/
    public int mapEntranceToAdId(int entranceType) {
        // Default for any code not listed below; for example 110 returns 10, while the input 10
        // itself maps to 3266.
        int resultId = 10;
        switch (entranceType) {
            case 101:
                resultId = 2774;
                break;
            case 102:
                resultId = 2620;
                break;
            case 103:
                resultId = 2892;
                break;
            case 104:
                resultId = 3650;
                break;
            case 105:
                resultId = 3652;
                break;
            case 106:
                resultId = 3410;
                break;
            case 107:
                resultId = 3648;
                break;
            case 108:
                resultId = 3646;
                break;
            case 109:
                resultId = 3932;
                break;
            case 10:
                resultId = 3266;
                break;
        }
        // Logs the input code and the chosen ID on every call, whether or not a case matched.
        Logger.log("AdManager", "entrance:" + entranceType + "----->getAppAdId(" + entranceType + ")的ID="
                + resultId);
        return resultId;
    }

}
