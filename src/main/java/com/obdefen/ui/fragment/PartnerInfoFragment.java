/*
 * Declares a BaseFragment subclass with no members or overrides of its own.
 */
package com.obdefen.ui.fragment;

import com.obdefen.ui.BaseFragment;

public class PartnerInfoFragment extends BaseFragment
{

}
