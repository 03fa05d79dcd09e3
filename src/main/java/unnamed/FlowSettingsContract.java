/*
 * Declares both sides of a settings screen. The view side covers setters for text, options,
 * switches, week and day flag lists, mode and visibility, getters for entered text, loading and
 * dialog controls, and a saved notice. The presenter side covers loading, name and mode changes,
 * and one handler for each action button.
 */
package unnamed;

import java.util.List;

public interface FlowSettingsContract {

    interface View2 {
        void setTitle(String title);

        void setOptions(String[] options);

        void setSwitchChecked(boolean checked);

        void setEnabled(boolean enabled);

        void setWeekFlags(List<Boolean> weekFlags);

        void setVisible(boolean visible);

        void setDayFlags(List<Boolean> dayFlags);

        void setChecked(boolean checked);

        void setChoices(String[] choices);

        void setMode(int mode);

        String getSummary();

        String getValue();

        String getHint();

        String getName();

        void showLoading();

        void hideLoading();

        void showDialog();

        void dismissDialog();

        void onSettingsSaved();

    }

    interface Presenter {
        void loadSettings();

        void onNameChanged(String month);

        void onModeSelected(int mode);

        void onSaveClick();

        void onCancelClick();

        void onResetClick();

        void onEnableClick();

        void onDisableClick();

        void onRefreshClick();

        void onHelpClick();

        void onExitClick();
    }


}
