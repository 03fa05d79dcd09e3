package com.jb.networkspeed.function.flowmanagement.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.jb.networkspeed.BaseActivity;
import com.jb.networkspeed.R;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import unnamed.FlowDataModel;
import unnamed.FlowGridAdapter;
import unnamed.FlowSetPresenterImpl;
import unnamed.FlowSettingsContract;

/**
 * Data plan set-up: the monthly plan (whole number, MB or GB), the amount used so far this month
 * (shown once a plan exists) and the day of the month the plan starts, picked from a 31-day grid.
 * Saving goes through FlowSetPresenterImpl, which stores the plan; the screen then returns
 * RESULT_OK.
 */
public class FlowSetUpActivity extends BaseActivity implements FlowSettingsContract.View2 {
    private static final String MB = "MB";
    private static final String GB = "GB";

    private FlowSettingsContract.Presenter presenter;
    private EditText planInput;
    private TextView planUnit;
    private View usedBlock;
    private EditText usedInput;
    private TextView usedUnit;
    private View startDayRow;
    private TextView startDayText;
    private GridView dayGrid;
    private View spacer;
    private Button saveButton;
    private FlowGridAdapter gridAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_flow_set_up);
        planInput = (EditText) findViewById(R.id.flow_set_up_et_plan);
        planUnit = (TextView) findViewById(R.id.flow_set_up_tv_plan_unit);
        usedBlock = findViewById(R.id.flow_set_up_used_block);
        usedInput = (EditText) findViewById(R.id.flow_set_up_et_used);
        usedUnit = (TextView) findViewById(R.id.flow_set_up_tv_used_unit);
        startDayRow = findViewById(R.id.flow_set_up_start_day_row);
        startDayText = (TextView) findViewById(R.id.flow_set_up_tv_start_day);
        dayGrid = (GridView) findViewById(R.id.flow_set_up_grid);
        spacer = findViewById(R.id.flow_set_up_spacer);
        saveButton = (Button) findViewById(R.id.flow_set_up_btn_save);
        gridAdapter = new FlowGridAdapter(new ArrayList<Boolean>());
        dayGrid.setAdapter(gridAdapter);

        presenter = new FlowSetPresenterImpl(this, new FlowDataModel(), new Date());
        bindListeners();
        presenter.loadSettings();
        presenter.onSaveClick();
        presenter.onResetClick();
        presenter.onEnableClick();
        presenter.onDisableClick();
        presenter.onCancelClick();
    }

    private void bindListeners() {
        findViewById(R.id.flow_set_up_iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        View.OnClickListener unitToggle = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TextView unit = (TextView) v;
                unit.setText(MB.equals(unit.getText().toString()) ? GB : MB);
            }
        };
        planUnit.setOnClickListener(unitToggle);
        usedUnit.setOnClickListener(unitToggle);
        planInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Validates the plan input and enables saving.
                presenter.onCancelClick();
            }
        });
        startDayRow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (dayGrid.getVisibility() == View.VISIBLE) {
                    dismissDialog();
                } else {
                    presenter.onHelpClick();
                }
            }
        });
        dayGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                presenter.onModeSelected(position);
                dismissDialog();
            }
        });
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onExitClick();
            }
        });
    }

    /**
     * The used-so-far hint: what the app has recorded for this period.
     */
    @Override
    public void setTitle(String title) {
        usedInput.setHint(getString(R.string.flow_setup_used_hint, title));
    }

    /**
     * The plan input's hint: the stored plan.
     */
    @Override
    public void setOptions(String[] options) {
        planInput.setHint(options[0] + options[1]);
    }

    /**
     * The start-day row shows as selected while the grid is open.
     */
    @Override
    public void setSwitchChecked(boolean checked) {
        startDayRow.setSelected(checked);
    }

    @Override
    public void setEnabled(boolean enabled) {
        saveButton.setEnabled(enabled);
    }

    @Override
    public void setWeekFlags(List<Boolean> weekFlags) {
        gridAdapter.replaceAll(weekFlags);
    }

    /**
     * Shows the used-so-far input, which corrects an existing plan's count.
     */
    @Override
    public void setVisible(boolean visible) {
        usedBlock.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setDayFlags(List<Boolean> dayFlags) {
        gridAdapter.replaceAll(dayFlags);
    }

    /**
     * Checked means a first set-up: the plan input takes the focus.
     */
    @Override
    public void setChecked(boolean checked) {
        if (checked) {
            planInput.requestFocus();
        }
    }

    /**
     * Fills the plan input with the stored plan {number, unit}. The input takes whole numbers, so
     * a fractional GB value is shown in MB.
     */
    @Override
    public void setChoices(String[] choices) {
        double value;
        try {
            value = Double.parseDouble(choices[0].replace(",", "."));
        } catch (NumberFormatException e) {
            return;
        }
        String unit = choices[1].trim();
        if (value <= 0 || !(MB.equals(unit) || GB.equals(unit))) {
            return;
        }
        if (value != Math.floor(value) && GB.equals(unit)) {
            value *= 1024;
            unit = MB;
        }
        planInput.setText(String.valueOf(Math.round(value)));
        planUnit.setText(unit);
    }

    @Override
    public void setMode(int mode) {
        startDayText.setText(String.valueOf(mode));
    }

    /** The used-so-far amount as typed. */
    @Override
    public String getSummary() {
        return usedInput.getText().toString().trim();
    }

    /** The plan's unit, "MB" or "GB". */
    @Override
    public String getValue() {
        return planUnit.getText().toString();
    }

    /** The used amount's unit, "MB" or "GB". */
    @Override
    public String getHint() {
        return usedUnit.getText().toString();
    }

    /** The plan size as typed. */
    @Override
    public String getName() {
        return planInput.getText().toString().trim();
    }

    /**
     * Nothing on this screen loads in the background, so there is no progress to show.
     */
    @Override
    public void showLoading() {
    }

    @Override
    public void hideLoading() {
    }

    /** Opens the start-day grid. */
    @Override
    public void showDialog() {
        dayGrid.setVisibility(View.VISIBLE);
        spacer.setVisibility(View.GONE);
        startDayRow.setSelected(true);
    }

    @Override
    public void dismissDialog() {
        dayGrid.setVisibility(View.GONE);
        spacer.setVisibility(View.VISIBLE);
        startDayRow.setSelected(false);
    }

    @Override
    public void onSettingsSaved() {
        setResult(RESULT_OK);
        finish();
    }
}
