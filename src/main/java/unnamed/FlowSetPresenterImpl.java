/*
 * Drives the traffic plan settings screen, moving values between the View2 view and FlowDataModel.
 * It keeps the chosen period start day in startDay and the stored one in savedStartDay.
 * onExitClick compares the two, and also compares the entered total against the stored one, to
 * decide whether to send a statistics report. savedStartDay is set only by onEnableClick, so until
 * that runs it is 0 and any start day counts as changed at exit.
 */
package unnamed;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class FlowSetPresenterImpl implements FlowSettingsContract.Presenter {

    private final FlowDataModel flowModel;
    private final FlowSettingsContract.View2 view;
    private final Date currentDate;
    private int startDay = 1;
    private int savedStartDay;

    public FlowSetPresenterImpl(FlowSettingsContract.View2 view, FlowDataModel flowModel, Date currentDate) {
        this.view = view;
        this.flowModel = flowModel;
        this.currentDate = currentDate;
    }

    @Override
    public void loadSettings() {

        String[] choices = SpeedFormatter.formatParts(flowModel.getMonthTotalTraffic());
        view.setChoices(choices);
        if (flowModel.isFlowSetUp()) {
            view.setVisible(true);
            view.setChecked(false);
        } else {
            view.setVisible(false);
            view.dismissDialog();
            view.setChecked(true);
        }
    }

    @Override
    public void onSaveClick() {
        String[] choices = SpeedFormatter.formatParts(flowModel.getMonthTotalTraffic());
        view.setOptions(choices);
    }

    @Override
    public void onCancelClick() {
        // Re-runs the input check so that the view's enabled state matches the current total text.
        onNameChanged(view.getName());
    }

    @Override
    public void onResetClick() {
        // Shows the period's total used as the formatted number followed by its unit.
        String[] split = SpeedFormatter.formatSize(((double) flowModel.getTotalUsed(currentDate)));
        view.setTitle(split[0] + split[1]);
    }

    @Override
    public void onEnableClick() {
        startDay = flowModel.getRecordStartDay();
        savedStartDay = startDay;
        view.setMode(startDay);
    }

    @Override
    public void onDisableClick() {
        List<Boolean> checkeds = buildDayFlags(startDay);
        view.setDayFlags(checkeds);
    }

    @Override
    public void onRefreshClick() {
        view.hideLoading();
    }

    @Override
    public void onHelpClick() {
        view.setSwitchChecked(false);
        view.showDialog();
    }


    @Override
    public void onExitClick() {
        flowModel.setFlowSetUp(true);
        boolean shouldReport = true;
        boolean isRecordStartDayChanged = false;
        if (savedStartDay != startDay) {
            isRecordStartDayChanged = true;
        }
        flowModel.setRecordStartDay(startDay);

        // Commas are dropped, and a total with a decimal point is read as a float. For example, 2
        // with "GB" gives 2 * 1024^3 = 2147483648 bytes.
        String name = view.getName().replace(",", "");
        long totalFlows;
        try {
            totalFlows = toBytes(Long.parseLong(name), view.getValue());
        } catch (NumberFormatException e) {
            totalFlows = toBytes(Float.parseFloat(name), view.getValue());
        }

        // The check runs before the new total is stored; once the new total is saved, the two
        // values would always match.
        if (totalFlows != flowModel.getMonthTotalTraffic()) {
            isRecordStartDayChanged = true;
        }
        flowModel.setMonthTotalTraffic(totalFlows);


        String flow = view.getSummary();
        // A non-empty used amount always triggers a report. A lone period becomes empty, which
        // Float.parseFloat rejects, so the catch below leaves the stored offset unchanged.
        if (flow != null && flow.length() != 0) {

            if (flow.equals(".")) {
                flow = flow.substring(0, flow.length() - 1);
            }
            try {
                long flows = toBytes(Float.parseFloat(flow), view.getHint());
                // Stored as an offset from the recorded month sum, so that getTotalUsed later
                // returns the entered amount.
                flowModel.setUnrecordedUsedTraffic(flows - flowModel.sumMonthUsed(currentDate));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        } else {
            // without an entered used amount, report only when the settings changed
            shouldReport = isRecordStartDayChanged;
        }
        if (shouldReport) {
            reportSetting();
        }
        view.onSettingsSaved();
    }

    /**
     * Units other than MB and GB leave the number as bytes.
     */
    private long toBytes(long d, String s) {
        if ("MB".equals(s)) {
            d *= 1024L * 1024L;
        } else if ("GB".equals(s)) {
            d *= 1024L * 1024L * 1024L;
        }
        return d;
    }

    /**
     * Float variant for fractional input: 1.5 with GB gives 1610612736.
     */
    private long toBytes(float d, String s) {
        if ("MB".equals(s)) {
            d *= 1024f * 1024f;
        } else if ("GB".equals(s)) {
            d *= 1024f * 1024f * 1024f;
        }
        return (long) d;
    }

    @Override
    public void onModeSelected(int position) {
        // Positions are 0-based, so position 0 selects day 1.
        startDay = position + 1;

        List<Boolean> checkeds = buildDayFlags(startDay);
        view.setWeekFlags(checkeds);
        view.setMode(startDay);
    }

    /**
     * Disables the view when the text, with commas dropped, is empty or parses as 0. For example,
     * 0.0 fails the int parse but gives 0 as a float, while 1,000 becomes 1000 and enables it.
     * Non-numeric text keeps the view enabled.
     */
    @Override
    public void onNameChanged(String s) {
        s = s.replace(",", "");

        boolean isZero = false;

        try {
            int i = Integer.parseInt(s);
            if (i == 0) {
                isZero = true;
            }
        } catch (NumberFormatException e) {
            try {
                float f = Float.parseFloat(s);
                if (f == 0) {
                    isZero = true;
                }
            } catch (NumberFormatException e1) {
            }
        }

        if (s == null || s.length() == 0 || isZero) {
            view.setEnabled(false);
        } else {
            view.setEnabled(true);
        }
    }

    /**
     * Builds 31 flags with only index startDay - 1 set; for example, startDay 5 sets index 4. A
     * startDay outside 1 to 31 throws IndexOutOfBoundsException.
     */
    private List<Boolean> buildDayFlags(int startDay) {
        List<Boolean> checkeds = new ArrayList<>();
        checkeds.clear();
        for (int i = 0; i < 31; i++) {
            checkeds.add(false);
        }
        checkeds.set(startDay - 1, true);
        return checkeds;
    }

    private void reportSetting() {

        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "t000_pack_set_diff";
        StatisticsReporter.report(bean);
        Logger.e("flowdev", "FLOW_INDEX_SET_OPT>>");

    }
}
