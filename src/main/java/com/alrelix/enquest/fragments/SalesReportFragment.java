/*
 * Shows report cards: the tender, group and category cards first ask the server whether the user
 * may view that report, while the dispatch card opens its report directly. A tap stores a code in
 * rightName and sends the check. When the HasRight reply arrives, onComplete reads rightName to
 * pick the report fragment, so if taps overlap, the last tap decides which report opens. A denied
 * right or a failed request shows nothing.
 */
package com.alrelix.enquest.fragments;

import android.os.Bundle;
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
import com.alrelix.enquest.widget.GenericView;
import com.loopj.android.http.RequestParams;

public class SalesReportFragment extends Fragment implements RequestListener {
    SalesReportFragment fragment;
    CardView ll_category, ll_tender, ll_group, ll_dispatch;
    private MainActivity activity;
    /**
     * Which card asked for the right: 1 tender, 2 group, 3 category. Set before each request and
     * read in onComplete.
     */
    int rightName;

    public static SalesReportFragment newInstance() {
        SalesReportFragment fragment = new SalesReportFragment();
        fragment.fragment = fragment;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = (MainActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_sales_report, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        activity.setFocus(fragment, getResources().getString(R.string.report));
        initView(getView());
    }

    private void initView(View view) {
        ll_category = GenericView.findViewById(view, R.id.ll_category);
        ll_tender = GenericView.findViewById(view, R.id.ll_tender);
        ll_group = GenericView.findViewById(view, R.id.ll_group);
        ll_dispatch = GenericView.findViewById(view, R.id.ll_dispatch);
        ll_tender.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightName = 1;
                callHasReportViewRight(1);
            }
        });

        ll_group.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightName = 2;
                callHasReportViewRight(2);

            }
        });

        ll_category.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rightName = 3;
                // The request sends RightName 2, the same value as the group card; rightName 3 is
                // what tells the two cards apart in onComplete.
                callHasReportViewRight(2);
            }
        });

        ll_dispatch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Dispatch opens without a right check.
                activity.showFragment(DispatchReportFragment.newInstance());
            }
        });

    }

    /**
     * Sends company, login, RightType 6, the given RightName and IsReport true as GET parameters;
     * the answer returns through onComplete under RequestCode.HasRight. Exceptions while building
     * are only printed.
     */
    private void callHasReportViewRight(int rightNameGroup) {
        RequestParams json = new RequestParams();
        try {
            json.put("CoCode", LoginController.getInstance().getCoCode());
            json.put("LoginCode", LoginController.getInstance().getLoginId());
            json.put("RightType", 6);
            json.put("RightName", rightNameGroup);
            json.put("IsReport", true);
            RestClient.get(activity, ApiList.Enquest.HasRight.getUrl(), json, this,
                    RequestCode.HasRight, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onRequestInit() {

    }

    @Override
    public void onComplete(RequestCode requestCode, Object data) {
        switch (requestCode) {
            case HasRight:
                // The instanceof test also filters out a null reply.
                if (data instanceof HasRight) {
                    HasRight hasRight = (HasRight) data;
                    // When the right is false, nothing opens and no message is shown.
                    if (hasRight.isHasRight()) {
                        if (rightName == 1) {
                            activity.showFragment(TenderReportFragment.newInstance());
                        } else if (rightName == 2) {
                            // The group card opens GroupReportFragment with true, and the category
                            // card opens it with false.
                            activity.showFragment(GroupReportFragment.newInstance(true));
                        } else if (rightName == 3) {
                            activity.showFragment(GroupReportFragment.newInstance(false));
                        }
                    }
                }
                break;
        }
    }

    /**
     * Errors are ignored, so a failed check leaves the tap without any visible effect.
     */
    @Override
    public void onException(int httpStatusCode, Throwable error, RequestCode requestCode) {

    }
}
