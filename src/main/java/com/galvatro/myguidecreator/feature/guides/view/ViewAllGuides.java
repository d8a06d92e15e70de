/*
 * Shows a paged, searchable list of tours fetched through the cloud client and lets the user open
 * a chosen tour in one of two modes. Every list request sends mLimit, mOffset, the organization id
 * and the current search text. onSuccess either replaces the list (offset 0) or appends a page
 * after removing the load-more progress row, then moves mOffset to the adapter's item count.
 * Search, the cross button, swipe refresh and load-more all feed getTourListFromAPI, so searchText
 * and mOffset are the state they share. The second dialog option loads tour details, asks for
 * screen capture permission and, once it is granted, hands the result and the tour to
 * OverlayViewService and finishes the host activity.
 */
package com.galvatro.myguidecreator.feature.guides.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.projection.MediaProjectionManager;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.AppCompatEditText;
import android.support.v7.widget.AppCompatImageView;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.galvatro.myguidecreator.OverlayViewService;
import com.galvatro.myguidecreator.R;
import com.galvatro.myguidecreator.feature.details.activity.MGGuideDetailActivity;
import com.galvatro.myguidecreator.feature.details.adapter.OnLoadMoreListener;
import com.galvatro.myguidecreator.feature.details.adapter.WrapContentLinearLayoutManager;
import com.galvatro.myguidecreator.feature.guides.adapter.GuideAdapter;
import com.galvatro.myguidecreator.restapi.api.GuidemeCloudImpl;
import com.galvatro.myguidecreator.restapi.model.Tour;
import com.galvatro.myguidecreator.restapi.model.TourApiResponse;
import com.galvatro.myguidecreator.restapi.model.TourListApiObject;
import com.galvatro.myguidecreator.restapi.model.TourListItem;
import com.galvatro.myguidecreator.util.AppSessionManager;
import com.galvatro.myguidecreator.util.MyGuideApplication;
import com.galvatro.myguidecreator.util.SystemUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import rx.SingleSubscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class ViewAllGuides extends Fragment {

    private Context mContext;
    private SwipeRefreshLayout mSwipeRefreshLayout;
    private AppSessionManager appSessionManager;
    private RecyclerView mRecyclerView;
    /**
     * Page size sent to the API; a page with at least this many tours is taken to mean more may
     * follow.
     */
    private int mLimit = 10;
    /**
     * Offset of the next tour to request; zero means the next successful response replaces the
     * list instead of appending to it.
     */
    private int mOffset = 0;
    /**
     * Filled from the session user in setUpUI before the first request is sent.
     */
    private String mOrganizationId = "";
    private GuideAdapter mGuideAdapter;
    private List<TourListItem> mSubTourListItem;
    private List<TourListItem> mTourListItem;
    private GuidemeCloudImpl mCloud;
    private AppCompatImageView mCrossButton;
    private AppCompatEditText mEtSearch;
    /**
     * Keyword reused by load-more and refresh, so later pages stay within the same search; empty
     * until a search is submitted.
     */
    private String searchText = "";
    private int successCount = 0;
    /**
     * Shared by the list load and the tour-detail load; getTourDetailInfoFromAPI assigns a new
     * dialog here, so later dismiss calls act on whichever dialog was created last.
     */
    ProgressDialog progressDialog;
    /**
     * Tour kept from the detail response until the screen capture permission result arrives, then
     * passed to the overlay service.
     */
    Tour tourResponse;
    /**
     * Image downloads started in getRetrofitImage but not yet written to disk; reaching zero
     * triggers the screen capture request.
     */
    private int requestCount = 0;

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.guide_list, container, false);
        // mContext must be set before setUpUI and the first request, because the session manager,
        // the adapter and the network check all use it.
        mContext = getActivity();
        appSessionManager = new AppSessionManager(mContext);
        mCloud = MyGuideApplication.mCloud;

        setUpUI(view);
        // The response is delivered on the main thread, which is busy running this method, so the
        // dialog created below exists before onSuccess or onError can dismiss it.
        getTourListFromAPI(searchText);

        progressDialog = new ProgressDialog(mContext);
        // Cancelable, because a list response without data does not dismiss this dialog.
        progressDialog.setCancelable(true);
        progressDialog.setMessage("Loading...");
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        progressDialog.show();

        // Only the keyboard's search action submits a query; other actions return false so the
        // default handling still applies.
        mEtSearch.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    performSearch();
                    return true;
                }
                return false;
            }
        });
        return view;
    }

    private void setUpUI(View view) {
        // getTourListFromAPI, called after setUpUI returns, sends this id with every list request.
        mOrganizationId = appSessionManager.getUser().organizationId;
        mSwipeRefreshLayout = view.findViewById(R.id.swipeToRefresh);
        mRecyclerView = view.findViewById(R.id.content_recyclerView);
        AppCompatImageView backButton = view.findViewById(R.id.iv_back_button);

        mCrossButton = view.findViewById(R.id.iv_cross_button);
        mEtSearch = view.findViewById(R.id.edit_search);

        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back finishes the whole host activity rather than only leaving this fragment.
                getActivity().finish();
            }
        });
        // Clears the keyword both in the field and in searchText, hides the cross and reloads from
        // offset 0 with no keyword.
        mCrossButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchText = "";
                mEtSearch.setText("");
                mEtSearch.requestFocus();

                mCrossButton.setVisibility(View.GONE);

                pullToRefreshItems();
            }
        });
        mEtSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        setUpAdapter();
    }

    /**
     * searchText is updated even when offline, so a later refresh or load-more uses the new
     * keyword although no search request was made now.
     */
    private void performSearch() {
        searchText = mEtSearch.getText().toString();
        if (SystemUtil.isNetworkAvailable(mContext)) {
            // A search starts from the first page of its own results.
            mOffset = 0;
            getTourListFromAPI(searchText);
            // setUpAdapter swaps in an empty adapter; the request above only arrives later on the
            // main thread, so its offset-0 response fills this new adapter.
            setUpAdapter();
            mCrossButton.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a fresh layout manager and an empty adapter and wires load-more, item clicks and
     * refresh; calling it again drops the rows already shown.
     */
    private void setUpAdapter() {

        OnLoadMoreListener mLoadMoreListener = new OnLoadMoreListener() {
            @Override
            public void loadMoreData() {
                // A progress row is added before the next page is requested at the current
                // mOffset; because mOffset is then above zero, onSuccess or onError removes that
                // row.
                if (mGuideAdapter != null)
                    mGuideAdapter.addProgressItem();
                getTourListFromAPI(searchText);
            }
        };

        WrapContentLinearLayoutManager wrapContentLinearLayoutManager = new
                WrapContentLinearLayoutManager(mContext, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(wrapContentLinearLayoutManager);
        mGuideAdapter = new GuideAdapter(mContext, mRecyclerView);
        mGuideAdapter.setLoadMoreListener(mLoadMoreListener);
        mGuideAdapter.setTourCollection(new ArrayList<>());
        mGuideAdapter.setOnItemClickListener(displayTourListAdapterOnItemClickListner);
        mRecyclerView.setAdapter(mGuideAdapter);

        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {

            @Override
            public void onRefresh() {
                // Offline, a refresh only stops the spinner and leaves the current list untouched.
                if (!SystemUtil.isNetworkAvailable(mContext))
                    OnItemLoadCompleted();
                else
                    pullToRefreshItems();
            }
        });
    }

    /**
     * Clears the list and offset so the next response is treated as a first page.
     */
    private void pullToRefreshItems() {
        mOffset = 0;
        if (mGuideAdapter != null) {
            mGuideAdapter.resetTourListItem();
            // The emptied list waits for its first page: no load-more until onSuccess's setLoaded.
            mGuideAdapter.setLoaded(false);
        }
        getTourListFromAPI(searchText);
    }

    /**
     * When mCloud is null no request is made and neither the list nor the spinners change.
     */
    private void getTourListFromAPI(String searchKeyword) {
        if (mCloud != null) {
            // The request runs on a new thread and its result comes back on the main thread, so
            // the adapter, dialog and offset are only touched there.
            mCloud.getTourList(mLimit, mOffset, mOrganizationId, searchKeyword)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<TourListApiObject>() {
                        @Override
                        public void onSuccess(TourListApiObject tourListApiObject) {
                            // A response missing any of these parts, or arriving with no adapter,
                            // is ignored, leaving the list, offset and spinners as they were.
                            if(tourListApiObject != null
                                    && tourListApiObject.data != null
                                    && tourListApiObject.data.tours != null
                                    && mGuideAdapter != null){

                                mTourListItem = tourListApiObject.data.tours;
                                int tourSize = tourListApiObject.data.tours.size();
                                // mOffset still holds the offset this page was requested with:
                                // above zero it is a load-more page, so only the progress row is
                                // removed before appending; at zero the list is cleared first.
                                if (mOffset > 0) {
                                    mGuideAdapter.removeProgressItem();
                                } else {
                                    mGuideAdapter.resetTourListItem();
                                }
                                mGuideAdapter.setTourListItem(tourListApiObject.data.tours);
                                // With mLimit 10, a page of 10 tours passes true so scrolling may
                                // ask for more, while a page of 7 passes false and is treated as
                                // the last page.
                                mGuideAdapter.setLoaded(tourListApiObject.data.tours.size() >= mLimit);
                                // The next offset is the adapter's row count, for example 17 after
                                // pages of 10 and 7, taken after the progress row has been
                                // removed.
                                mOffset = mGuideAdapter.getItemCount();
                                OnItemLoadCompleted();
                                progressDialog.dismiss();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            Log.e("Error", "Error : "+error.getMessage());
                            // A failed load-more page drops its progress row and may be asked for
                            // again; a failed first page closes the loading dialog.
                            if (mOffset > 0 && mGuideAdapter != null) {
                                mGuideAdapter.removeProgressItem();
                                mGuideAdapter.setLoaded(true);
                            }
                            progressDialog.dismiss();
                            OnItemLoadCompleted();
                            Toast.makeText(mContext, "Something went Wrong Please try again later!", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Stops the swipe-refresh spinner only if it is running; it is called after loads, errors and
     * offline refreshes.
     */
    private void OnItemLoadCompleted() {
        if (mSwipeRefreshLayout != null) {
            if (mSwipeRefreshLayout.isRefreshing())
                mSwipeRefreshLayout.setRefreshing(false);
        }
    }

    /**
     * Only a plain item click does anything on this screen; the unlock, edit, publish and delete
     * callbacks are left empty.
     */
    private GuideAdapter.OnItemClickListener displayTourListAdapterOnItemClickListner = new GuideAdapter.OnItemClickListener() {
        @Override
        public void onItemClicked(int tourId, String tourTitle) {
            showDialog(tourId, tourTitle);
        }

        @Override
        public void tourUnlock(TourListItem tourListItem) {}

        @Override
        public void tourEdit(TourListItem tourListItem) {}

        @Override
        public void tourPublish(TourListItem tourListItem) {}

        @Override
        public void tourDelete(String id, String title) {}
    };

    /**
     * Shows a two-option chooser for the tapped tour; Cancel only closes it.
     */
    public void showDialog(int tourId, String tourTitle) {

        final CharSequence[] items = {getResources().getString(R.string.showMe), getResources().getString(R.string.inlineMode)};
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.create();
        builder.setTitle(getResources().getString(R.string.select_mode));
        builder.setItems(items, (dialog, which) -> {
            switch (which) {
                case 0:
                    // The first option opens the detail activity, passing the tour id and title as
                    // extras.
                    startActivity(new Intent(getActivity(), MGGuideDetailActivity.class).putExtra("tour_id", tourId).putExtra("tour_title" , tourTitle));
                    break;
                case 1:
                    // The second option fetches full tour details, which leads to the screen
                    // capture permission request.
                    getTourDetailInfoFromAPI(tourId);
            }
        });
        builder.setNegativeButton(getString(R.string.cancel), (dialog, which) -> {

        });
        builder.show();
    }

    /**
     * Asks the system for screen capture permission; the user's answer comes back in
     * onActivityResult.
     */
    private void requestForScreenShot() {
        MediaProjectionManager mediaProjectionManager =
                (MediaProjectionManager) mContext.getSystemService(Context.MEDIA_PROJECTION_SERVICE);
        // 59706 is the request code for the screen capture permission
        startActivityForResult(mediaProjectionManager.createScreenCaptureIntent(), 59706);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code used in requestForScreenShot is handled here; a denied request
        // does nothing and leaves tourResponse set.
        if (requestCode == 59706) {
            if (resultCode == Activity.RESULT_OK) {
                // Passes the capture result code, the permission intent and the tour stored by
                // getTourDetailInfoFromAPI's onSuccess before the permission was requested.
                Intent intent =
                        new Intent(getActivity(), OverlayViewService.class)
                                .putExtra("resultCode", resultCode)
                                .putExtra("resultIntent", data)
                                .putExtra("tourApiResponse", tourResponse);

                getActivity().startService(intent);
                // The host activity finishes once the service is started, so this list closes.
                getActivity().finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Assigns a new dialog that cannot be cancelled, which blocks the list while details load; it
     * is shown only if the activity is not finishing.
     */
    private void getTourDetailInfoFromAPI(int tourId) {
        progressDialog = new ProgressDialog(mContext);
        progressDialog.setCancelable(false);
        progressDialog.setMessage("Loading...");
        progressDialog.addContentView(new ProgressBar(mContext), new
                ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
        if (!getActivity().isFinishing())
            progressDialog.show();
        if (mCloud != null) {
            mCloud.getTourDetailInfo(String.valueOf(tourId))
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<TourApiResponse>() {
                        @Override
                        public void onSuccess(TourApiResponse tourApiResponse) {
                            // A tour must have at least one step; a missing response, data, tour
                            // or an empty step list shows "No data found" instead.
                            if (tourApiResponse != null
                                    && tourApiResponse.data != null
                                    && tourApiResponse.data.tour != null
                                    && tourApiResponse.data.tour.steps.size() > 0) {

                                tourResponse = tourApiResponse.data.tour;
                                // The dialog is dismissed before the permission screen opens so it
                                // does not sit behind the system prompt.
                                progressDialog.dismiss();
                                requestForScreenShot();
                            } else {
                                progressDialog.dismiss();
                                Toast.makeText(getActivity(), "No data found", Toast.LENGTH_LONG).show();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            progressDialog.dismiss();
                            Log.e("Error", "Error : "+error.getMessage());
                            Toast.makeText(getActivity(), "Something went Wrong Please try again later!", Toast.LENGTH_LONG).show();
                        }
                    });
        }
    }

    /**
     * Downloads one image into the app files directory under path. The counter rises before the
     * request and falls only after a successful write. For example, with three downloads started
     * the count is 3, and only the third successful write brings it to 0, dismissing the dialog
     * and requesting capture. A failed write or a request error leaves the count above zero, so
     * the capture request is not made.
     */
    private void getRetrofitImage(String path, String imageUrl, int orderId) {
        if (mCloud != null) {
            requestCount++;
            mCloud.getImage(imageUrl)
                    .subscribeOn(Schedulers.newThread())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new SingleSubscriber<ResponseBody>() {
                        @Override
                        public void onSuccess(ResponseBody response) {
                            try {
                                Log.d("onResponse", "Response came from server");
                                // path is relative to the app's private files directory.
                                File file = new File(mContext.getFilesDir() + File.separator + path);
                                boolean isWritten = writeResponseBodyToDisk(response, file);
                                if(isWritten){
                                    requestCount--;
                                    if(requestCount <= 0){
                                        progressDialog.dismiss();
                                        requestForScreenShot();
                                    }
                                }
                                Log.d("onResponse", "Response came from server" + response.string());

                            } catch (Exception e) {
                                progressDialog.dismiss();
                                Log.d("onResponse", "There is an error");
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onError(Throwable error) {
                            progressDialog.dismiss();
                            Log.d("onFailure", error.toString());
                        }
                    });
        }
    }

    /**
     * Copies the response stream into file in 4096-byte chunks and returns true after flushing. An
     * IOException while copying returns false. If closing a stream throws, that exception replaces
     * the pending return and the outer catch returns false.
     */
    private boolean writeResponseBodyToDisk(ResponseBody body, File file) {
        try {

            InputStream inputStream = null;
            OutputStream outputStream = null;

            try {
                byte[] fileReader = new byte[4096];

                // contentLength can be -1 when the server sends no length; it is only used in the
                // progress log.
                long fileSize = body.contentLength();
                long fileSizeDownloaded = 0;

                inputStream = body.byteStream();
                outputStream = new FileOutputStream(file);

                while (true) {
                    int read = inputStream.read(fileReader);

                    // read returns -1 at the end of the stream, which ends the copy.
                    if (read == -1) {
                        break;
                    }

                    outputStream.write(fileReader, 0, read);

                    fileSizeDownloaded += read;

                    Log.d("TAG", "file download: " + fileSizeDownloaded + " of " + fileSize);
                }
                Log.d("TAG", "file path: " + file.getAbsolutePath());
                outputStream.flush();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
                return false;

            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }

                if (outputStream != null) {
                    outputStream.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
