/*
 * Builds the result screen for one Wi-Fi scan or speed-test outcome, chosen by the integer "type"
 * argument. Types 1, 3 and 5 fill the three tip views of the success layout and return that
 * layout. Types 2, 4, 7, 8, 9, 11 and 12 inflate an error layout, wire its button or sub-tip, and
 * return that instead. Any other value returns the success layout with its default texts.
 * onCreateView stores the type and the tip views in fields that createTipView and createSubTipView
 * read later, so those two must run after the view is created and laid out. Error types 2, 4, 11
 * and 12 also send a statistics event through reportScanError.
 */
package unnamed;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.jb.networkspeed.PlaceholderFragment;
import com.jb.networkspeed.R;
import com.jb.networkspeed.TheApplication;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultActivity;
import com.jb.networkspeed.newwifidetect.result.WiFiScanResultBean;

/**
 * Wi-Fi扫描结果单个结果的界面
 */
public class WifiResultFragment extends PlaceholderFragment {
    /**
     * The three tip views and mTipLayout are looked up in the success layout on every
     * onCreateView, so for error types they still point at views that are never returned.
     */
    private TextView mTipTextFirst;
    /**
     * Button of the speed-error layout, assigned only for types 7, 8, 9 and 11.
     */
    private Button mReTryBt;
    private TextView mTipTextSecond;
    private TextView mSubTipText;
    private View mTipLayout;
    /**
     * Type read from the arguments, kept so createTipView knows whether to copy the speed text or
     * the first tip.
     */
    private int mResultType;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The success layout is always inflated and its views bound first; the switch below may
        // discard it by returning a different view.
        View rootView = View.inflate(getActivity().getApplicationContext(), R.layout.fragment_wifi_single_success, null);
        View view;
        mTipTextFirst = (TextView) rootView.findViewById(R.id.wifi_result_single_success_tip1);
        mTipTextSecond = (TextView) rootView.findViewById(R.id.wifi_result_single_success_tip2);
        mSubTipText = (TextView) rootView.findViewById(R.id.wifi_result_single_success_sub_tip);
        mTipLayout = ViewUtils.findView(rootView, R.id.fragment_wifi_single_success_tip_layout);
        Bundle bundle = getArguments();
        // The arguments must hold a boxed int under "type"; the cast unboxes it, so a missing key
        // or a null Bundle throws here.
        int resultType = (int) bundle.get("type");
        mResultType = resultType;
        switch (resultType) {
            case 3:
                mTipTextFirst.setText(R.string.wifi_result_security_tip1);
                mTipTextSecond.setText(R.string.wifi_result_100);
                mSubTipText.setText(R.string.wifi_result_security_subtip);
                break;
            case 1:
                mTipTextFirst.setText(R.string.wifi_result_connect_tip1);
                mTipTextSecond.setText(R.string.wifi_result_100);
                mSubTipText.setText(R.string.wifi_result_connect_subtip);
                break;
            // Types 7, 8 and 9 share the speed-error layout and differ only in their texts, the
            // extra third description line for type 8, and the button action.
            case 7:
                view = View.inflate(getContext().getApplicationContext(), R.layout.fragment_wifi_speed_error, null);
                TextView textTL = (TextView) view.findViewById(R.id.wifi_reslut_speed_tv_top_reason);
                TextView textR = (TextView) view.findViewById(R.id.wifi_result_speed_error_reason_title);
                TextView textD1 = (TextView) view.findViewById(R.id.wifi_result_speed_error_des1);
                TextView textD2 = (TextView) view.findViewById(R.id.wifi_result_speed_error_des2);
                mReTryBt = (Button) view.findViewById(R.id.wifir_result_speed_error_btn);
                textTL.setText("网路连接已断开");
                textR.setText("连接已断开:");
                textD1.setText("- 测速时,网路可能已断开或切换成了其他网路.");
                textD2.setText("- 您可尝试重新连接到网路, 然后体验速度检测.");
                mReTryBt.setText("连接网路");
                mReTryBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getContext(), "跳转到连接网路", Toast.LENGTH_SHORT).show();
                    }
                });
                return view;
            case 8:
                view = View.inflate(getContext().getApplicationContext(), R.layout.fragment_wifi_speed_error, null);
                TextView topText = (TextView) view.findViewById(R.id.wifi_reslut_speed_tv_top_reason);
                TextView reasonTitle = (TextView) view.findViewById(R.id.wifi_result_speed_error_reason_title);
                TextView des1 = (TextView) view.findViewById(R.id.wifi_result_speed_error_des1);
                TextView des2 = (TextView) view.findViewById(R.id.wifi_result_speed_error_des2);
                TextView des3 = (TextView) view.findViewById(R.id.wifi_result_speed_error_des3);
                // The third description line is made visible only here and for type 11; types 7
                // and 9 leave it as the layout defines it.
                des3.setVisibility(View.VISIBLE);
                mReTryBt = (Button) view.findViewById(R.id.wifir_result_speed_error_btn);
                topText.setText("无法连接到互联网");
                reasonTitle.setText("当前网路无法与互联网取得联系:");
                des1.setText("- 此时的网路连接可能非常不稳定.");
                des2.setText("- 此时的网路可能完全无法访问互联网.");
                des3.setText("- 您可以尝试切换连接其他网路.");
                mReTryBt.setText("切换网路");
                mReTryBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Toast.makeText(getContext(), "跳转到切换网路", Toast.LENGTH_SHORT).show();
                    }
                });
                return view;
            case 9:
                view = View.inflate(getContext().getApplicationContext(), R.layout.fragment_wifi_speed_error, null);
                TextView topTL = (TextView) view.findViewById(R.id.wifi_reslut_speed_tv_top_reason);
                TextView titleR = (TextView) view.findViewById(R.id.wifi_result_speed_error_reason_title);
                TextView textDe1 = (TextView) view.findViewById(R.id.wifi_result_speed_error_des1);
                TextView textDe2 = (TextView) view.findViewById(R.id.wifi_result_speed_error_des2);
                mReTryBt = (Button) view.findViewById(R.id.wifir_result_speed_error_btn);
                topTL.setText("无法连接测速服务器");
                titleR.setText("可能由于下述因素引起:");
                textDe1.setText("- 当前网路连接不稳定.");
                textDe2.setText("- 测速伺服器出现异常.如果您怀疑此次测速的伺服器有问\n  题,可立即反馈给我们.");
                mReTryBt.setText("反馈测速伺服器异常");
                mReTryBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Pressing the button disables it and dims it to half opacity, so it
                        // responds once for each created view.
                        mReTryBt.setEnabled(false);
                        mReTryBt.setAlpha(0.5f);
                    }
                });
                return view;
            case 5:
                // Type 5 also needs a WiFiScanResultBean under "speed"; its getSpeed value feeds
                // both the formatted text and the choice of sub-tip.
                WiFiScanResultBean resultBean = (WiFiScanResultBean) bundle.get("speed");
                long speed = resultBean.getSpeed();
                mTipTextFirst.setText(R.string.wifi_result_speed_tip1);
                mTipTextSecond.setText(getString(R.string.common_speed_style_wifi_result, SpeedFormatter.formatSpeed(speed)));
                // Integer arithmetic: multiply by 8, then divide by 1024 twice, truncating at each
                // step. Example: 1,048,576 becomes 8,388,608, then 8,192, then 8, which selects
                // subtip2; 300,000 becomes 2,400,000, then 2,343, then 2, which selects subtip1.
                long speedMb = speed * 8 / 1024 / 1024;
                // The three ranges (at most 2, 3 to 8, above 8) cover every long value, including
                // negatives, so exactly one sub-tip is always set.
                if (speedMb <= 2) {
                    mSubTipText.setText(R.string.wifi_result_speed_subtip1);
                } else if (speedMb > 2 && speedMb <= 8) {
                    mSubTipText.setText(R.string.wifi_result_speed_subtip2);
                } else if (speedMb > 8) {
                    mSubTipText.setText(R.string.wifi_result_speed_subtip3);
                }
                break;
            case 2:
                // Error types 2, 4, 11 and 12 each report a scan-broken event before building
                // their view.
                reportScanError();
                view = View.inflate(getContext().getApplicationContext(), R.layout.fragment_wifi_single_error, null);
                TextView disconnectTip = (TextView) view.findViewById(R.id.wifi_result_single_error_tip1);
                disconnectTip.setText(R.string.wifi_result_error_disconnect);
                TextView subTipText = (TextView) view.findViewById(R.id.wifi_result_single_error_sub_tip);
                subTipText.setText(R.string.wifi_result_btn_connect_wifi);
                subTipText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clicking sets the shared TheApplication.launchState to 2 and then closes
                        // the hosting activity; types 4, 11 and 12 do the same on their own click
                        // targets.
                        TheApplication.launchState = 2;
                        getActivity().finish();
                    }
                });
                return view;
            case 4:
                reportScanError();
                view = View.inflate(getContext().getApplicationContext(), R.layout.fragment_wifi_single_error, null);
                TextView sslTip = (TextView) view.findViewById(R.id.wifi_result_single_error_tip1);
                sslTip.setText(R.string.wifi_result_error_ssl);
                TextView sslSubTip = (TextView) view.findViewById(R.id.wifi_result_single_error_sub_tip);
                sslSubTip.setText(R.string.wifi_result_btn_change_wifi);
                sslSubTip.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TheApplication.launchState = 2;
                        getActivity().finish();
                    }
                });
                return view;
            case 12:
                view = View.inflate(getContext().getApplicationContext(), R.layout.fragment_wifi_single_error, null);
                TextView tipText1 = (TextView) view.findViewById(R.id.wifi_result_single_error_tip1);
                reportScanError();
                tipText1.setText(R.string.wifi_result_error_connect);
                TextView subTipText2 = (TextView) view.findViewById(R.id.wifi_result_single_error_sub_tip);
                // Only type 12 recolours the status bar, and it does so while the view is being
                // created, before it is returned.
                StatusBarUtils.setStatusBarColor(getActivity(), Color.parseColor("#2aacd2"));
                subTipText2.setText(R.string.wifi_result_btn_change_wifi);
                subTipText2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TheApplication.launchState = 2;
                        getActivity().finish();
                    }
                });
                return view;
            case 11:
                reportScanError();
                view = View.inflate(getContext().getApplicationContext(), R.layout.fragment_wifi_speed_error, null);
                // The background change is skipped when the fragment is detached, but otherwise
                // the cast requires the host activity to be a WiFiScanResultActivity.
                if (getActivity() != null) {
                    ((WiFiScanResultActivity) getActivity()).setBackgroundRes(R.drawable.wifi_scan_speed_result_new_bg);
                }
                TextView topTL2 = (TextView) view.findViewById(R.id.wifi_reslut_speed_tv_top_reason);
                TextView reasonT = (TextView) view.findViewById(R.id.wifi_result_speed_error_reason_title);
                TextView textDes12 = (TextView) view.findViewById(R.id.wifi_result_speed_error_des1);
                TextView textDes22 = (TextView) view.findViewById(R.id.wifi_result_speed_error_des2);
                TextView textDes32 = (TextView) view.findViewById(R.id.wifi_result_speed_error_des3);
                textDes32.setVisibility(View.VISIBLE);
                mReTryBt = (Button) view.findViewById(R.id.wifir_result_speed_error_btn);
                topTL2.setText(R.string.wifi_result_error_speed_top);
                reasonT.setText(R.string.wifi_result_error_speed_reason);
                textDes12.setText(R.string.wifi_result_error_speed_des1);
                textDes22.setText(R.string.wifi_result_error_speed_des2);
                textDes32.setText(R.string.wifi_result_error_speed_des3);
                mReTryBt.setText(R.string.wifi_result_error_speed_change_net);
                mReTryBt.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        TheApplication.launchState = 2;
                        getActivity().finish();
                    }
                });
                return view;
        }
        // Reached for types 1, 3, 5 and any unlisted value; only this path returns the views that
        // the tip fields refer to.
        return rootView;
    }

    /**
     * Builds a statistics record with operate id f000_scan_broken, passes it to
     * StatisticsReporter, and writes an error log line. It takes no input and returns nothing.
     */
    private void reportScanError() {
        StatisticsBean bean = StatisticsBean.create();
        bean.operateId = "f000_scan_broken";
        StatisticsReporter.report(bean);
        Logger.e("devuser", "WIFI_RESULT_SCAN_ERROR ");
    }

    /**
     * 创建主提示文字的TextView
     */
    public TextView createTipView() {
        // Builds a detached white copy of one tip. Type 5 copies the second tip, which holds the
        // formatted speed, and every other type copies the first. The source views must already be
        // laid out, or their positions are not yet meaningful.
        TextView textView = new TextView(getActivity());
        switch (mResultType) {
            case 5:
                textView.setText(mTipTextSecond.getText().toString().trim());
                // The position is the sum of mTipLayout's position and the tip's own; for example,
                // a layout X of 40 and a tip X of 12 give 52.
                textView.setX(mTipLayout.getX() + mTipTextSecond.getX());
                textView.setY(mTipLayout.getY() + mTipTextSecond.getY());
                // getTextSize returns pixels, so the size is applied with COMPLEX_UNIT_PX to keep
                // it from being scaled a second time as sp.
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTipTextSecond.getTextSize());
                break;
            default:
                textView.setText(mTipTextFirst.getText().toString().trim());
                textView.setX(mTipLayout.getX() + mTipTextFirst.getX());
                textView.setY(mTipLayout.getY() + mTipTextFirst.getY());
                textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mTipTextFirst.getTextSize());
                break;
        }
        textView.setTextColor(Color.WHITE);
        return textView;
    }

    /**
     * 创建副提示文字的TextView
     */
    public TextView createSubTipView() {
        // Unlike createTipView, this copies the sub-tip whatever the type and takes mSubTipText's
        // position as is, without adding mTipLayout's offset.
        TextView textView = new TextView(getActivity());
        textView.setText(mSubTipText.getText().toString().trim());
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, mSubTipText.getTextSize());
        textView.setX(mSubTipText.getX());
        textView.setY(mSubTipText.getY());
        return textView;
    }
}
