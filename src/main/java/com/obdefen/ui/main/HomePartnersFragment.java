/*
 * Shows a paged list of partners under an auto-scrolling banner header, with pull-to-refresh and
 * load-more. The first location fix, a refresh or a load-more calls requstUsersData, which sends
 * the partner-list request and the banner request together. PartnerListApiListener and
 * BannerpiListener write the answers into the shared lists and notify the adapter and banner. The
 * isRequest flag allows only one partner request at a time, and mPageNo is the page those calls
 * read and change. Location starts in onResume, stops in onPause, and the listener registered in
 * onCreate is removed in onDestroy.
 */
package com.obdefen.ui.main;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.holder.Holder;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.prirovio.partner.R;
import com.obdefen.api.ApiClient;
import com.obdefen.api.ApiError;
import com.obdefen.api.utils.ApiCompleteListener;
import com.obdefen.data.Banner;
import com.obdefen.data.BannerBean;
import com.obdefen.data.Partner;
import com.obdefen.data.PartnerList;
import com.obdefen.db.data.Language;
import com.obdefen.db.data.Sex;
import com.obdefen.ui.BaseFragment;
import com.obdefen.ui.RootViewManager;
import com.obdefen.ui.Search.SearchPartnerActivity;
import com.obdefen.ui.main.up.PartnerInfoActivity;
import com.obdefen.util.ImageLoader;
import com.roger.catloadinglibrary.CatLoadingView;
import com.superrecycleview.superlibrary.adapter.SuperBaseAdapter;
import com.superrecycleview.superlibrary.recycleview.SuperRecyclerView;
import com.werb.permissionschecker.PermissionChecker;
import com.yanzhenjie.permission.AndPermission;

import es.dmoral.toasty.Toasty;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * 首页的搭档人员列表
 */
public class HomePartnersFragment extends BaseFragment implements View.OnClickListener, SuperRecyclerView.LoadingListener, SwipeRefreshLayout.OnRefreshListener, BDLocationListener {
    private RootViewManager mRootManager;
    private View mContentView;
    private PartnersAdapter partnerssAdapter;
    private static final int SCANNIN_GREQUEST_CODE = 1;
    private ListView mLvMain;
    private TextView mtitle;
    /**
     * Row data shared with partnerssAdapter; PartnerListApiListener appends to it or clears it in
     * place, then calls notifyDataSetChanged.
     */
    private List<Partner> lists;
    private ImageView mSearchig;
    private SuperRecyclerView mPrListView;
    /**
     * Both location permissions must be held before the coordinates are added to a partner
     * request.
     */
    private String[] PERMISSIONS = {Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION};
    private HeadViewHolder vh;
    private static final int PAGE_SIZE = 20;
    /**
     * 1-based page number sent as pno. onRefresh sets it to 1, onLoadMore adds 1, and a failed
     * partner request takes it back down by 1, never below 1.
     */
    private int mPageNo = 1;
    private PartnerList mPartnerList;
    private List<BannerBean> banners;
    private PermissionChecker permissionChecker;
    private ApiClient mApiClient;
    private CatLoadingView catLoadingView;
    private Language mSpeak;
    private Language mLearn;
    private Sex mSex;
    private static final int REQ_CODE_PARTNER_LEARN = 22; // 想学的语言
    private static final int REQ_CODE_PARTNER_SPEAK = 12; // 可以教授的语言
    private static final int REQ_CODE_PARTNER_SEX = 32; // 性别
    private LocationClient mLocationClient;
    private boolean isRequest = false; // 请求进行中的标志位，避免重复请求，请求结束后恢复
    public static HomePartnersFragment newInstance() {
        HomePartnersFragment fragment = new HomePartnersFragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mApiClient = ApiClient.getInstance(getActivity());
        // Fixes come back in onReceiveLocation as Baidu bd09ll coordinates. start is called in
        // onResume and onRefresh, not here.
        mLocationClient = new LocationClient(getActivity());     //声明LocationClient类
        mLocationClient.registerLocationListener(this);    //注册监听函数
        LocationClientOption option = new LocationClientOption();
        option.setCoorType("bd09ll");
        option.setOpenGps(true); // 打开gps
        mLocationClient.setLocOption(option);
        mPartnerList = new PartnerList();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mRootManager = RootViewManager.getRootViewManager(getActivity(), inflater, container);
        mContentView = mRootManager.setContentView(R.layout.fragment_home_list);

        // The adapter is given this list object, so every later change must be made to it in
        // place, not by assigning a new list.
        lists = new ArrayList<>();
        catLoadingView = new CatLoadingView();

        mSearchig = (ImageView) mContentView.findViewById(R.id.home_partner_search);
        mSearchig.setOnClickListener(this);
        mtitle = (TextView) mContentView.findViewById(R.id.home_title_tv);
        mtitle.setText(R.string.ppc_partner_title);

        mPrListView = (SuperRecyclerView) mContentView.findViewById(R.id.pl_home_main);

        // Builds the banner header on the empty banners list; BannerpiListener fills that list
        // when the banner request answers.
        vh = new HeadViewHolder();
        vh.banners.clear();
        vh.bannerView.notifyDataSetChanged();

        LinearLayoutManager llm = new LinearLayoutManager(getActivity());
        mPrListView.setLayoutManager(llm);
        mPrListView.setRefreshEnabled(true);  //设置是否可以下拉刷新
        mPrListView.setLoadMoreEnabled(true);  //设置是否可以上拉加载
        mPrListView.setLoadingListener(this);
        partnerssAdapter = new PartnersAdapter(getActivity(), lists, getActivity());
        // The banner header sits above the partner rows inside the same recycler view.
        partnerssAdapter.addHeaderView(vh.headView);
        mPrListView.setAdapter(partnerssAdapter);

        partnerssAdapter.setOnItemClickListener(new SuperBaseAdapter.OnItemClickListener() {
            @Override
            public void onItemClick(View convertView, Object item, int position) {
                Intent intent = new Intent(getActivity(), PartnerInfoActivity.class);
                // The id is sent as a String extra by concatenating it with an empty string.
                intent.putExtra("partnerId", "" + lists.get(position).id);
                intent.putExtra("type","1");
                startActivity(intent);
            }
        });

        vh.bannerView.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                String url ="";
                // Picks the link by the device language: with a "zh" locale such as zh_CN the
                // banner's cnURl is opened, and with any other, such as en_US, its enUrl.
                switch (Locale.getDefault().getLanguage()) {
                    case "zh":
                        url=vh.banners.get(position).cnURl;
                        break;
                    default:
                        url = vh.banners.get(position).enUrl;
                        break;
                }
                startActivity(new Intent(getActivity(),WebActivity.class).putExtra("url",url));
            }
        });

        return mRootManager.getRootView();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.home_partner_search:
                startActivity(new Intent().setClass(getActivity(), SearchPartnerActivity.class));
                break;
        }
    }

    /**
     * Last known coordinates; they stay 0.0 until the first fix arrives.
     */
    private double mLongitude;
    private double mLatitude;
    /**
     * Set by the first fix so that later fixes only update the coordinates.
     */
    private boolean getLocationed;

    /**
     * The client is stopped after the first fix, so each start() gives one location. Only the
     * first fix issues a request, which uses the current mPageNo. If a request is still running,
     * it is dropped.
     */
    @Override
    public void onReceiveLocation(BDLocation location) {
        mLocationClient.stop();
        mLongitude = location.getLongitude();
        mLatitude = location.getLatitude();
        if (!getLocationed) {
            getLocationed = true;
            requstUsersData();
        }
    }

    private void requstUsersData() {
// Returns at once while a partner request is outstanding; the flag is cleared by the partner
// listener's callbacks or by the fragment's error handlers.
if(!isRequest){
        isRequest=true;
    Map<String, String> params = new HashMap<String, String>();
    params.put("pno", String.valueOf(mPageNo));
    params.put("psize", String.valueOf(PAGE_SIZE));
    // Each page holds PAGE_SIZE (20) partners; order is always "1".
    params.put("order", "1");

    if (AndPermission.hasPermission(getContext(), PERMISSIONS)) {
        // The coordinates are added unless both printed values contain "E"; String.valueOf uses
        // that exponent form for magnitudes below 0.001 or from 10 million up. Before any fix both
        // are 0.0, which prints as "0.0" and is sent.
        if (!String.valueOf(mLongitude).contains("E") || !String.valueOf(mLatitude).contains("E")) {
            params.put("loc.x", String.valueOf(mLongitude));    //经度
            params.put("loc.y", String.valueOf(mLatitude));    //纬度
        }
    }

    // The PartnerListApiListener built here records the page being asked for at this moment.
    mApiClient.invoke("app/partner/find.json", params, PartnerList.class, new PartnerListApiListener());
    Map<String, String> params1 = new HashMap<String, String>();
    // The banner list is fetched again with every partner request, first page or not.
    mApiClient.invoke("app/pic/find.json", params1, Banner.class, new BannerpiListener());
}
    }

    @Override
    public void onException(String api, Exception e) {
        // Clears the flag so that a later refresh or load-more can send again.
        isRequest=false;
        switch (e.getClass().getSimpleName()) {
            // A host lookup failure shows a short warning toast; other exceptions go to
            // BaseFragment.
            case "UnknownHostException":
                Toasty.warning(getActivity(), getString(R.string.ppc_conection_wrong), Toast.LENGTH_SHORT, true).show();
                break;
            default:
                super.onException(api, e);
                break;
        }
    }

    @Override
    public void onApiError(String api, ApiError error) {
        isRequest=false;
        super.onApiError(api, error);
    }

    /**
     * Page 1 makes PartnerListApiListener replace the rows instead of appending. The request here
     * goes out with the last known coordinates; while another request runs, page 1 is asked for
     * when it answers. The fix started here arrives later and only updates the coordinates.
     */
    @Override
    public void onRefresh() {
        mPageNo = 1;
        mLocationClient.start();
        requstUsersData();
    }

    @Override
    public void onLoadMore() {
        // A load-more during an outstanding request only stops the spinner and keeps the page
        // number.
        if (isRequest) {
            mPrListView.completeLoadMore();
            return;
        }
        // Example: with pages 1 to 3 shown this asks for page 4; if it fails, the listener sets
        // mPageNo back to 3, so the next load-more asks for page 4 again.
        mPageNo++;
        requstUsersData();
    }

    /**
     * 页面头的UI
     */
    public class HeadViewHolder {

        /**
         * Builds one page of the banner and loads its picture for each position.
         */
        public class BannerViewHolder implements Holder<BannerBean> {
            private ImageView imageView;

            @Override
            public View createView(Context context) {
                imageView = new ImageView(context);
                // FIT_XY stretches each picture to fill the banner, whatever its aspect ratio.
                imageView.setScaleType(ImageView.ScaleType.FIT_XY);
                return imageView;
            }

            @Override
            public void UpdateUI(Context context, int position, BannerBean data) {
                // The same drawable is shown while loading and if loading fails.
                ImageLoader.getSingleton().dispLessonImage(data.path, context, imageView, R.drawable.video_thumbnail, R.drawable.video_thumbnail);
            }
        }

        /**
         * ConvenientBanner is given this list object, so it must be refilled in place, as
         * BannerpiListener does.
         */
        ArrayList<BannerBean> banners = new ArrayList<>();


        public class BannerCreator implements CBViewHolderCreator<BannerViewHolder> {
            @Override
            public BannerViewHolder createHolder() {
                return new BannerViewHolder();
            }
        }

        private ConvenientBanner bannerView;

        private View headView;

        public HeadViewHolder() {
            // Inflated with no parent, because the adapter takes it as a header view.
            headView = LayoutInflater.from(getActivity()).inflate(R.layout.home_head_layout, null);
            bannerView = (ConvenientBanner) headView.findViewById(R.id.home_head_banner);

            bannerView.setPages(new BannerCreator(), banners)
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL)
                    .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused});
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Pages auto-advance every 4000 ms only while resumed, and stop in onPause. Each resume
        // also restarts location, which updates the coordinates.
        vh.bannerView.startTurning(4000);
        mLocationClient.start();
    }

    @Override
    public void onPause() {
        super.onPause();
        vh.bannerView.stopTurning();
        // Stopping here means no fixes arrive, and no first request is sent, while the fragment is
        // paused.
        mLocationClient.stop();
    }

    @Override
    public void onDestroy() {
        // Removes the listener registered in onCreate.
        mLocationClient.unRegisterLocationListener(this);
        super.onDestroy();
    }
    /**
     * Replaces all banners with the latest response. Its errors also end the refresh and load-more
     * indicators. isRequest stays as the partner request left it.
     */
    private class BannerpiListener implements ApiCompleteListener<Banner> {
        @Override
        public void onComplete(String api, Banner bannerList) {
            vh.banners.clear();
            vh.banners.addAll(bannerList.banners);
            vh.bannerView.notifyDataSetChanged();
            // Refreshes the list adapter too, since the banner lives in its header row.
            partnerssAdapter.notifyDataSetChanged();
        }
        @Override
        public void onException(String api, Exception e) {
            mPrListView.completeRefresh();
            mPrListView.completeLoadMore();
            // Goes through the fragment handler, keeping isRequest as the partner request left it.
            boolean requesting = isRequest;
            HomePartnersFragment.this.onException(api,e);
            isRequest = requesting;
        }
        @Override
        public void onApiError(String api,ApiError error) {
            mPrListView.completeRefresh();
            mPrListView.completeLoadMore();
            boolean requesting = isRequest;
            HomePartnersFragment.this.onApiError(api,error);
            isRequest = requesting;
        }
    }
    private class PartnerListApiListener implements ApiCompleteListener<PartnerList> {
        /**
         * Read when requstUsersData creates this listener, so it is the page this request asked
         * for. Example: page 3 is loading when a refresh sets mPageNo to 1; on completion 3
         * differs from 1, so the page 3 rows are dropped and page 1 is requested.
         */
        private final int mRequestPageNo = mPageNo;

        @Override
        public void onComplete(String api, PartnerList partners) {
            isRequest=false;
            // A refresh made while this page loaded was dropped: page 1 is asked for now.
            if (mRequestPageNo != mPageNo) {
                requstUsersData();
                return;
            }
            mPrListView.completeRefresh();
            mPrListView.completeLoadMore();
            // A page 1 answer replaces the old rows, and load-more is turned back on.
            if (mPageNo == 1 && !lists.isEmpty()) {
                lists.clear();
                mPrListView.setLoadMoreEnabled(true);
            }
            lists.addAll(partners.partners);
            partnerssAdapter.notifyDataSetChanged();
        }

        @Override
        public void onException(String api, Exception e) {
            isRequest=false;
            mPrListView.completeRefresh();
            mPrListView.completeLoadMore();
            // Undoes onLoadMore's increment, so the failed page is asked for again next time.
            if (mPageNo > 1) {
                mPageNo--;
            }
            HomePartnersFragment.this.onException(api,e);
        }

        @Override
        public void onApiError(String api,ApiError error) {
            isRequest=false;
            mPrListView.completeRefresh();
            mPrListView.completeLoadMore();
            if (mPageNo > 1) {
                mPageNo--;
            }
            HomePartnersFragment.this.onApiError(api,error);
        }
    }

}
