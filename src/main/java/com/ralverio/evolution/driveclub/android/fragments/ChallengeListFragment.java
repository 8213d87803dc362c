package com.ralverio.evolution.driveclub.android.fragments;

/**
 * The list fragment DCTabController puts in dc_fragment_container. It takes its tab's data from
 * the application's current required data, as BaseListFragment does.
 */
public class ChallengeListFragment extends BaseListFragment {

}
