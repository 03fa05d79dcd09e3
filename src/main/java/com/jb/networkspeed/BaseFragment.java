package com.jb.networkspeed;

/**
 * Base of the tab fragments that build their own view; the click guards come from
 * {@link PlaceholderFragment}.
 */
public class BaseFragment extends PlaceholderFragment {
}
