/*
 * Base fragment that gives subclasses three ClickGuard instances. Unless onCreateView is
 * overridden, it shows a plain text view naming the concrete class.
 */
package com.jb.networkspeed;

import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import unnamed.ClickGuard;

public class PlaceholderFragment extends Fragment {

    protected ClickGuard immediateHelper;
    protected ClickGuard delayedHelper;
    /**
     * Created at construction, while the other two guards are created in onCreate.
     */
    protected ClickGuard clickFilter = new ClickGuard();
    protected Activity activity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        immediateHelper = new ClickGuard();
        // The only guard built with an argument (300L). The others use the no-argument
        // constructor.
        delayedHelper = new ClickGuard(300L);
    }

    @Nullable @Override public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        TextView view = new TextView(getContext());
        // getSimpleName resolves to the runtime subclass, so each unfinished screen labels itself.
        view.setText(this.getClass().getSimpleName());
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (immediateHelper != null) {
            immediateHelper = null;
        }

    }
}
