/*
 * Shows the home screen as a set of cards whose click handlers, bound in initView, switch screens
 * through MainActivity.showFragment. Most cards open their screen at once. The ageing-inquiry card
 * instead sends a rights request built from LoginController's company and login codes, and
 * onComplete opens AgeInquiryFragment only if the reply is a HasViewRight with its flag set. The
 * activity captured in onCreate is shared by every handler and callback. Views are bound in
 * onActivityCreated, after onCreateView has inflated the layout.
 */
package com.alrelix.enquest.fragments;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.CardView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.alrelix.enquest.R;
import com.alrelix.enquest.activity.MainActivity;
import com.alrelix.enquest.api.ApiList;
import com.alrelix.enquest.api.RequestCode;
import com.alrelix.enquest.api.RequestListener;
import com.alrelix.enquest.api.RestClient;
import com.alrelix.enquest.listeners.LoginController;
import com.alrelix.enquest.models.HasRight;
import com.alrelix.enquest.models.HasViewRight;
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

public class HomeFragment extends Fragment implements RequestListener {
    private        MainActivity activity;
    /**
     * Self reference set only by newInstance; a fragment built with the public constructor leaves
     * it null, and that value is what onActivityCreated passes to setFocus.
     */
    HomeFragment fragment;

    CardView ll_order, ll_outstanding, ll_item, ll_price, ll_ledger, ll_approval, ll_ageing_inquiry, ll_report, ll_delivery;

    public HomeFragment() {

    }

    /**
     * Use this factory rather than the constructor so the fragment self reference is filled before
     * setFocus reads it.
     */
    public static HomeFragment newInstance() {
        HomeFragment fragment = new HomeFragment();
        fragment.fragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Cast fails with ClassCastException if the host activity is not a MainActivity, and every
        // handler below relies on this field.
        activity = (MainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Marks this screen as the current one, titled with the app name, then binds the cards to
        // the layout that getView() returns from onCreateView.
        activity.setFocus(fragment, getResources().getString(R.string.app_name));
        initView(getView());
    }

    /**
     * Each handler builds a new fragment instance on every click, so no screen state is kept
     * between visits.
     */
    private void initView(View view) {
        ll_order = GenericView.findViewById(view, R.id.ll_order);
        ll_outstanding = GenericView.findViewById(view, R.id.ll_outstanding);
        ll_item = GenericView.findViewById(view, R.id.ll_item);
        ll_price = GenericView.findViewById(view, R.id.ll_price);
        ll_ledger = GenericView.findViewById(view, R.id.ll_ledger);
        ll_approval = GenericView.findViewById(view, R.id.ll_approval);
        ll_ageing_inquiry = GenericView.findViewById(view, R.id.ll_ageing_inquiry);
        ll_report = GenericView.findViewById(view, R.id.ll_report);
        ll_delivery = GenericView.findViewById(view, R.id.ll_delivery);

        ll_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(OrderFragment.newInstance());
            }
        });
        ll_price.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(PriceListFragment.newInstance());
            }
        });
        ll_item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(ItemInquiryFragment.newInstance());
            }
        });
        ll_ledger.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(LedgerInquiryFragment.newInstance());
            }
        });
        ll_outstanding.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(MyOutstandingFragment.newInstance());
            }
        });
        ll_approval.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.showFragment(ApprovalFragment.newInstance());
            }
        });
        // This card does not switch screens directly: it starts a rights check, and the switch, if
        // any, happens later in onComplete.
        ll_ageing_inquiry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                callHasAgeingSummaryViewRight();
            }
        });
        ll_report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showFragment(SalesReportFragment.newInstance());
            }
        });
        ll_delivery.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                activity.showFragment(DispatchOrdersFragment.newInstance());
            }
        });
    }

    /**
     * Sends CoCode and LoginCode as request parameters, with this fragment as listener, so the
     * answer comes back to onComplete under RequestCode.HasAgeingSummaryViewRight. An exception
     * while building or sending is printed and swallowed, and the tap then has no visible effect.
     */
    private void callHasAgeingSummaryViewRight() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());

            RestClient.get(activity,
                    ApiList.Enquest.HasAgeingSummaryViewRight.getUrl(),
                    json,
                    this,
                    RequestCode.HasAgeingSummaryViewRight,
                    true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void callHasDispatchRight() {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("RightType", 6);
            json.put("RightName", 0);
            json.put("IsReport", false);

            RestClient.get(activity,
                    ApiList.Enquest.HasRight.getUrl(),
                    json,
                    this,
                    RequestCode.HasRight,
                    true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object object) {
        // Picks the handling by the request code RestClient passes back; a reply of the wrong
        // model type, or with the flag false, leaves the user on the home screen with no message.
        switch (requestCode) {
            case HasAgeingSummaryViewRight:
                if (object instanceof HasViewRight) {
                    HasViewRight hasViewRight = (HasViewRight) object;
                    if (hasViewRight.isHasViewRight()) {
                        activity.showFragment(AgeInquiryFragment.newInstance());
                    }
                }
                break;
            case HasRight:
                if (object instanceof HasRight) {
                    HasRight hasRight = (HasRight) object;
                    if (hasRight.isHasRight()) {
                        activity.showFragment(DispatchOrdersFragment.newInstance());
                    }
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onException(int statusCode, Throwable error, RequestCode requestCode) {

    }
}
