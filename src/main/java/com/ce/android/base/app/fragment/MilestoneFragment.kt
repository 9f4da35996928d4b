/*
 * Shows the user's loyalty progress on an arc gauge and, below it, a horizontal list of offers
 * that are not yet redeemed or expired, fetched page by page from the app content service. Setup
 * in onCreateView passes the brand milestones and the point balance from the arguments to the
 * gauge. It then requests the first page once the service is connected, and the AppOffersListener
 * callbacks rebuild the adapter over appContentList. The request paths, the error callbacks and
 * the alert dialog listener all share the flags isLoading, isAppContentListInProgress and
 * isOfferDeleteInProgress. The dialog listener uses them to decide whether Retry reloads the list
 * or repeats an offer deletion. A local broadcast and the swipe gesture both restart loading from
 * page one through onRefresh.
 */
package com.ce.android.base.app.fragment

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.core.content.ContextCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ce.android.base.app.IncentivioAplication
import com.ce.android.base.app.R
import com.ce.android.base.app.activity.MessageDetailActivity
import com.ce.android.base.app.activity.OfferDetailActivity
import com.ce.android.base.app.adapters.MessageArrayAdaptor.AppContentArrayItem
import com.ce.android.base.app.adapters.MessageArrayAdaptor.AppContentItemType
import com.ce.android.base.app.adapters.MileStoneMessageAdapter
import com.ce.android.base.app.databinding.FragmentMilestoneBinding
import com.ce.android.base.app.util.CommonUtils
import com.ce.android.base.app.util.CommonUtils.displayAlertDialog
import com.ce.android.base.app.util.CommonUtils.getSelectedOffer
import com.ce.android.base.app.util.CommonUtils.isConnectionAvailable
import com.ce.android.base.app.util.CommonUtils.setTextViewStyle
import com.ce.android.base.app.util.CustomAlertDialog
import com.ce.android.base.app.util.DisplayUtils
import com.ce.android.base.app.util.HorizontalSpaceItemDecorator
import com.ce.android.base.app.util.ServiceConnectionsHolder
import com.ce.android.base.app.util.TextViewUtils
import com.ce.android.base.app.util.brand.IBrandProperties.AppTextViewDisplayType.CAMEL_CASE
import com.ce.android.base.app.util.brand.IBrandProperties.AppTextViewDisplayType.LOWER_CASE
import com.ce.android.base.app.util.brand.IBrandProperties.AppTextViewDisplayType.UPPER_CASE
import com.ce.sdk.domain.Offers.DistributedOfferStatusUpdateRequest
import com.ce.sdk.domain.Offers.OfferStatusUpdateResponse
import com.ce.sdk.domain.Paging
import com.ce.sdk.domain.appconfig.AppConfigResponse
import com.ce.sdk.domain.appcontent.AppContentRequest
import com.ce.sdk.domain.appcontent.AppOffersResponse
import com.ce.sdk.exception.IncentivioException
import com.ce.sdk.services.appcontent.AppContentService
import com.ce.sdk.services.appcontent.AppOffersListener
import com.ce.sdk.services.offers.DistributedOfferService
import com.ce.sdk.services.offers.DistributedOfferUpdateStatusListener
import com.shinelw.colorarcprogressbar.OnArcItemClickListener

import java.io.IOException
import java.net.HttpURLConnection
import java.time.LocalDateTime
import java.time.ZoneOffset
import java.time.format.DateTimeFormatter

/**
 * The fragment is itself the swipe refresh listener, the offers listener of the content service
 * and the click listener of the gauge, so each of those calls back into this instance.
 */
class MilestoneFragment : BaseFragment(), SwipeRefreshLayout.OnRefreshListener, AppOffersListener, OnArcItemClickListener {

    /**
     * Point total read from the "loyalty_point_balance" argument and drawn as the gauge's current
     * value. It stays 0 when no arguments are given.
     */
    private var loyaltyPointBalance: Int = 0
    /**
     * Tier label from the "loyalty_tire" argument, shown on the gauge and passed to the tier
     * details sheet.
     */
    private var tire: String? = null
    /**
     * Backing list of the adapter. onRefresh and a page-one response replace it with a new object
     * instead of clearing it, so the adapter has to be rebuilt after each response.
     */
    private var appContentList: ArrayList<AppContentArrayItem> = ArrayList()
    private var appContentService: AppContentService? = null
    private var distributedOfferService: DistributedOfferService? = null

    /**
     * Null until the first request. getAppOffers creates it for page one and then increments
     * currentPage on each later call, and both callbacks step it back by one when a page fails.
     */
    private var paging: Paging? = null
    /**
     * True from sending a request until a success or error callback. While it is set, getAppOffers
     * and onRefresh do nothing, so only one page request is in flight at a time.
     */
    private var isLoading: Boolean = false
    private var isDataLoaded: Boolean = false
    /**
     * Marks a list load that has not completed, including one blocked by a missing connection. The
     * dialog listener reads it to send Retry to onRefresh.
     */
    private var isAppContentListInProgress: Boolean = false
    /**
     * Set when a delete request was sent or was blocked by a missing connection. It is cleared
     * only after the status update succeeds, so Retry can repeat the delete.
     */
    private var isOfferDeleteInProgress: Boolean = false
    private var offerIDToBeDeleted: String? = null

    private var isScrolling: Boolean = false
    private var scrollingPositionItemID: String? = null
    private var topEdgeDistance: Int = 0
    private lateinit var adaptor: MileStoneMessageAdapter
    /**
     * Gap between list items in dp. It is converted to pixels before it reaches
     * HorizontalSpaceItemDecorator.
     */
    private  var  messagesListDividerHeight: Float = 5f
    /**
     * Assigned in onCreateView. Every use asserts it non-null, so any method that touches views
     * must run only after the view has been created.
     */
    private var viewBinding: FragmentMilestoneBinding? = null
    private var isBackgroundGradientVisible: Boolean = true

    /**
     * Computed once by loadAppConfig on first access. It may be null, and in that case the loyalty
     * button is hidden.
     */
    private val appConfig: AppConfigResponse? by lazy {
        loadAppConfig()
    }

    /**
     * The loading footer and the empty view are inflated lazily with the host activity as context,
     * so they must first be touched only while the fragment is attached.
     */
    private val footerView: View by lazy {
        View.inflate(activity, R.layout.loading, null)
    }

    private val noResultView: View by lazy {
        View.inflate(activity, R.layout.no_new_messages, null)
    }

    private val noOffersTextView: TextView by lazy {
        noResultView.findViewById(R.id.no_messages_text_view)
    }

    /**
     * Handles the buttons of every alert this fragment shows, and ignores CUSTOM_ERROR dialogs.
     * For other dialogs, Retry first reloads the list when a load is pending and no request is
     * running. Only otherwise does it repeat the pending offer deletion.
     */
    private val customAlertDialogListener: CustomAlertDialog.CustomAlertDialogListener =
            object : CustomAlertDialog.CustomAlertDialogListener {
                override fun onAlertButtonClicked(buttonEvent: CustomAlertDialog.ButtonEvent?, dialogType: CustomAlertDialog.CustomAlertDialogType?) {
                    when (dialogType) {
                        CustomAlertDialog.CustomAlertDialogType.CUSTOM_ERROR -> {
                        }
                        else -> when (buttonEvent) {
                            CustomAlertDialog.ButtonEvent.RETRY -> {
                                Log.v(TAG, "Custom Alert Dialog retry clicked.")
                                if (isAppContentListInProgress && !isLoading) {
                                    // The spinner is switched on here because onRefresh does not
                                    // set it.
                                    viewBinding!!.swipeContainer.isRefreshing = true
                                    onRefresh()
                                } else if (isOfferDeleteInProgress && offerIDToBeDeleted != null) {
                                    deleteOffer(offerIDToBeDeleted as String)
                                }
                            }
                            CustomAlertDialog.ButtonEvent.DISMISS -> Log.v(TAG, "Custom Alert Dialog dismissed.")
                            else -> {
                            }
                        }
                    }
                }
            }

    /**
     * Receives the result of the status update started in deleteOffer.
     */
    private val distributedOfferUpdateStatusListener: DistributedOfferUpdateStatusListener = object : DistributedOfferUpdateStatusListener {
        override fun onDistributedOfferUpdateStatusSuccess(response: OfferStatusUpdateResponse) {
            stopProgressDialog()
            // The toast appears only on HTTP 200, but the list is reloaded after any success
            // callback so that removed offers drop out.
            if (HttpURLConnection.HTTP_OK == response.statusCode) {
                Toast.makeText(IncentivioAplication.getContext(),
                        getString(R.string.toast_offer_deleted_successfully_message), Toast.LENGTH_SHORT).show()
            }
            viewBinding!!.swipeContainer.isRefreshing = true
            onRefresh()
            // Delete state is cleared only on success. The error branch leaves it set, so Retry in
            // the generic error dialog can send the delete again.
            isOfferDeleteInProgress = false
            offerIDToBeDeleted = null
        }

        override fun onDistributedOfferUpdateStatusError(error: IncentivioException) {
            stopProgressDialog()
            CommonUtils.displayAlertDialog(fragmentManager, customAlertDialogListener,
                    CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null)
        }
    }

    /**
     * Registered in initialization for ACTION_OFFER_DETAIL_REFRESH through LocalBroadcastManager.
     * It hides the title and the list, shows the progress indicator, and reloads from page one
     * 3000 ms later on the main thread.
     */
    private val refreshOfferListBroadcast: BroadcastReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals(ACTION_OFFER_DETAIL_REFRESH, ignoreCase = true)) {
                viewBinding!!.rewardsListTitle.visibility = View.GONE
                viewBinding!!.appContentList.visibility = View.GONE
                viewBinding!!.progressIndicator.visibility = View.VISIBLE
                Handler(Looper.getMainLooper()).postDelayed({ onRefresh() }, 3000)
            }
        }
    }

    /**
     * Reads the values packed by newInstance. Without arguments, the fields keep their declared
     * defaults.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        arguments?.let {
            loyaltyPointBalance = it.getInt("loyalty_point_balance")
            tire = it.getString("loyalty_tire")
            // This key must match the one written in newInstance character for character,
            // including the trailing space. When the key is absent, the gradient defaults to
            // visible.
            isBackgroundGradientVisible =  it.getBoolean("is_gradient_visible ", true)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        // Inflate the layout for this fragment
          viewBinding = FragmentMilestoneBinding.inflate(inflater, container, false)

        // initialization uses viewBinding, so it can run only after inflation.
        initialization()
        onClickShowLoyaltyButton()
        return viewBinding!!.root
    }

    private fun initialization() {
        val brand = IncentivioAplication.getIncentivioAplicationInstance().getBrand()
        val milestones = brand.loyaltyMileStones()
        val size = milestones.size
        // The final milestone is used as the gauge maximum, so brand.loyaltyMileStones() must hold
        // at least one value. For milestones 100, 250 and 500 the maximum is 500, and a balance of
        // 300 is drawn against that.
        viewBinding!!.arcProgress.setMaxValues(milestones[size - 1])
        viewBinding!!.arcProgress.setCurrentValues(loyaltyPointBalance)
        viewBinding!!.arcProgress.setMilestoneFont(brand.getLoyaltyMileStonesFontStyle())
        viewBinding!!.arcProgress.setPointFont(brand.getLoyaltyMileStonesPointFontStyle())
        viewBinding!!.arcProgress.setUnitFont(brand.getLoyaltyMileDescriptionFontStyle())
        viewBinding!!.arcProgress.setTireFont(brand.getLoyaltyMileTireFontStyle())
        viewBinding!!.arcProgress.setOnArcItemClickListener(this)

        // Maps the brand's text display type to the numeric case code the gauge takes. Any type
        // not listed here falls back to code 3.
        when (brand.getMileStoneTextDisplayType()) {
            UPPER_CASE -> {
                viewBinding!!.arcProgress.setAllTextCases(1)
            }
            LOWER_CASE -> {
                viewBinding!!.arcProgress.setAllTextCases(2)
            }
            CAMEL_CASE -> {
                viewBinding!!.arcProgress.setAllTextCases(4)
            }
            else -> {
                viewBinding!!.arcProgress.setAllTextCases(3)
            }
        }

        // Only the first four milestones get markers. With six entries, entries five and six get
        // no marker, although the sixth still sets the maximum.
        if (size >= 1) viewBinding!!.arcProgress.setMilestone1(milestones[0])
        if (size >= 2) viewBinding!!.arcProgress.setMilestone2(milestones[1])
        if (size >= 3) viewBinding!!.arcProgress.setMilestone3(milestones[2])
        if (size >= 4) viewBinding!!.arcProgress.setMilestone4(milestones[3])
        viewBinding!!.arcProgress.setTireText(tire)
        setTextViewStyle(activity, viewBinding!!.bottomAction.tvBottomAction, TextViewUtils.TextViewTypes.LOYALTY_BOTTOM_SHEET)

        //Set the visibility of point description text field.
        setVisibilityPointDescription()

        var isLoyaltyCard = false

        if (null != appConfig) {
            isLoyaltyCard = appConfig!!.isLoyaltyCard
        }

        // The bottom button appears only when the app config marks a loyalty card and the brand
        // enables the milestone button. Its label depends on whether the scan code is hidden, and
        // otherwise the whole bottom action is removed from the layout.
        if (isLoyaltyCard && brand.isMileStoneLoyaltyButtonEnable) {
            if (appConfig!!.isHideLoyaltyScanCode && brand.isMileStoneLoyaltyButtonEnable) {
                viewBinding!!.bottomAction.tvBottomAction.setText(getString(R.string.txt_show_loyalty))
            } else {
                viewBinding!!.bottomAction.tvBottomAction.setText(getString(R.string.txt_scan_loyalty))
            }
        } else {
            viewBinding!!.bottomAction.root.visibility = View.GONE

        }

        //Set the text style for the footer
        setTextViewStyle(activity,
            footerView.findViewById<TextView>(R.id.tv_loading_text),
            TextViewUtils.TextViewTypes.LABELS)


        //setting text style for  title of the offer list.
        setTextViewStyle(activity, viewBinding!!.rewardsListTitle, TextViewUtils.TextViewTypes.TITLE)
        setTextViewStyle(activity, viewBinding!!.pointsDescriptionText, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION)
        viewBinding!!.rewardsListTitle.visibility = View.GONE

        // initialize the adaptor.
        adaptor = MileStoneMessageAdapter(appContentList, true,this::onItemClick)

        // initialize the recycler view
        viewBinding!!.appContentList.layoutManager = LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false)
        // The spacing is converted from dp to pixels for the current screen before it is handed to
        // the decorator.
        val dividerHeightInPixel = DisplayUtils.pxFromDp(requireContext(), messagesListDividerHeight).toInt()
        viewBinding!!.appContentList.addItemDecoration(HorizontalSpaceItemDecorator(dividerHeightInPixel))
        viewBinding!!.appContentList.adapter = adaptor

        //Set the text and style for textView, when no content is available.
        noOffersTextView.setText(R.string.error_no_offers_and_messages)
        setTextViewStyle(activity, noOffersTextView, TextViewUtils.TextViewTypes.SHORT_DESCRIPTION)


        //Set progress indicator customization and initialize the refresh state
        viewBinding!!.swipeContainer.setOnRefreshListener(this)
        viewBinding!!.swipeContainer.setColorSchemeResources(R.color.progress_black, R.color.progress_gray,
                R.color.progress_black, R.color.progress_gray)
        // The progress indicator stays visible until the first success or error callback hides it.
        viewBinding!!.progressIndicator.visibility = View.VISIBLE

        // Offers are requested now when the content service is connected, else once it connects.
        if (ServiceConnectionsHolder.getInstance().isAppContentServiceConnected) {
            initializeAppContentService()
            getAppOffers()
        } else {
            // When the service is not yet connected, the fetch is stored as a callback in the
            // holder and the service is bound. Either way, the first page is requested only once a
            // service reference is available.
            ServiceConnectionsHolder.getInstance().setOnAppContentServiceConnected { initializeAppContentService(); getAppOffers() }
            IncentivioAplication.getIncentivioAplicationInstance().bindService(IncentivioAplication.APP_CONTENT_SERVICE)
        }

        // Title and description get inverted colours when drawn over the gradient, and the regular
        // text colours otherwise.
        if (isBackgroundGradientVisible){
            viewBinding!!.rewardsListTitle.setTextColor(ContextCompat.getColor(requireContext(),R.color.milestone_loyalty_title_invert_color))
            viewBinding!!.pointsDescriptionText.setTextColor(ContextCompat.getColor(requireContext(),R.color.milestone_loyalty_description_invert_color))

        }else{
            viewBinding!!.rewardsListTitle.setTextColor(ContextCompat.getColor(requireContext(),R.color.title_text_color))
            viewBinding!!.pointsDescriptionText.setTextColor(ContextCompat.getColor(requireContext(),R.color.loyalty_points_description_text_color))
        }


        // The receiver is registered each time the view is created and unregistered only in
        // onDestroy.
        LocalBroadcastManager.getInstance(requireActivity())
            .registerReceiver(refreshOfferListBroadcast,IntentFilter(ACTION_OFFER_DETAIL_REFRESH));
    }

    /**
     * Opens the loyalty card sheet through childFragmentManager, which ties the sheet to this
     * fragment.
     */
    private fun onClickShowLoyaltyButton() {
        viewBinding!!.bottomAction.viewBottomAction.setOnClickListener {
            val bottomSheetFragment = LoyaltyCardBottomSheetFragment()
            bottomSheetFragment.show(childFragmentManager, "cardBottomSheetFragment")
        }
    }

    /**
     * Called by the gauge when the tier text is tapped. When the brand gives no description URL,
     * nothing opens. Otherwise the sheet is shown on the activity's fragment manager.
     */
    override fun onClickTireText() {
        val url = IncentivioAplication.getIncentivioAplicationInstance().brand.loyaltyMileStoneDescriptionURL()
        url?.let {
            val tireDetailsBottomSheet = LoyaltyTierDetailsBottomSheet.newInstance(tire, it)
            tireDetailsBottomSheet.show(requireActivity().supportFragmentManager, "tire_detail_fragment")
        }
    }

    /**
     * Takes the service reference from the shared holder. It is called only after the holder
     * reports the service as connected.
     */
    private fun initializeAppContentService() {
        appContentService = ServiceConnectionsHolder.getInstance().appContentService
    }

    /**
     * Requests the next page and returns at once while isLoading is set. Without a connection, it
     * shows the no-internet alert and marks the list load as pending so Retry reloads. For
     * example, the first call creates paging with count 100 and page 1, and each later call
     * without a refresh asks for page 2, 3 and so on.
     */
    private fun getAppOffers() {
        if (isConnectionAvailable(activity)) {
            if (!isLoading) {
                try {
                    if (appContentService != null) {
                        isLoading = true
                        if (null == paging) {
                            paging = Paging()
                            paging!!.count = PAGE_SIZE_LIMIT
                            paging!!.currentPage =PAGE_START_FROM //Initial page set to 1.
                        } else {
                            paging!!.currentPage = paging!!.currentPage + 1
                        }
                        val appContentRequest = AppContentRequest(IncentivioAplication.getIncentivioAplicationInstance().languageCode, paging)
                        // The general content listener is cleared and this fragment becomes the
                        // offers listener, so the response arrives in onAppOffersServiceSuccess or
                        // onAppOffersServiceError.
                        appContentService!!.setAppContentListener(null)
                        appContentService!!.setAppOffersListener(this)
                        appContentService!!.getAppOffers(appContentRequest, true)
                        isAppContentListInProgress = true
                    } else {
                        isLoading = false
                        isAppContentListInProgress = false
                    }
                } catch (ex: IncentivioException) {
                    // A send that throws resets both flags, so a later refresh is not blocked by
                    // isLoading.
                    ex.printStackTrace()
                    isLoading = false
                    isAppContentListInProgress = false
                }
            }
        } else {
            displayAlertDialog(fragmentManager, customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null)
            isLoading = false
            isAppContentListInProgress = true
        }
    }

    /**
     * Asks the distributed offer service to set the offer's status to "DELETED", and the result
     * arrives in distributedOfferUpdateStatusListener. It does nothing when
     * distributedOfferService is null. Without a connection, it shows the no-internet alert and
     * keeps the delete pending for Retry.
     */
    private fun deleteOffer(distributedOfferId: String) {
        if (isConnectionAvailable(activity)) {
            val distributedOfferStatusUpdateRequest = DistributedOfferStatusUpdateRequest(distributedOfferId, "DELETED")
            try {
                if (distributedOfferService != null) {
                    distributedOfferService!!.updateDistributedOfferStatus(distributedOfferStatusUpdateRequest)
                    // The progress dialog opens after the request call returns. It is closed by
                    // either listener callback or by the catch below.
                    showProgressDialog(getString(R.string.prog_title_delete_loyalty_offer))
                    isOfferDeleteInProgress = true
                }
            } catch (e: IncentivioException) {
                stopProgressDialog()
                Log.v(TAG, "Exception Occurred:: " + e.errorMessage)
                e.printStackTrace()
                isOfferDeleteInProgress = false
            }
        } else {
            displayAlertDialog(fragmentManager, customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.NO_INTERNET, null)
            isOfferDeleteInProgress = true
        }
    }

  /**
   * Click handler given to the adapter, and a null item does nothing. Messages always open
   * MessageDetailActivity. Offers open OfferDetailActivity only when their status is EXPIRED or
   * they are eligible, and any other tap on an offer is ignored.
   */
  fun onItemClick(position: Int) {
        val selectedItem = adaptor.getItem(position)
        if (selectedItem != null) {
            if (selectedItem.itemType === AppContentItemType.MESSAGE) {
                val messageDetailIntent = Intent(activity, MessageDetailActivity::class.java)
                messageDetailIntent.putExtra("distributed_message_id", selectedItem.distributedItemID)
                messageDetailIntent.putExtra("MessageID", selectedItem.itemID)
                requireActivity().startActivity(messageDetailIntent)
            } else if (selectedItem.itemType === AppContentItemType.OFFER) {
                if (selectedItem.itemStatus.equals("EXPIRED", ignoreCase = true)
                    || selectedItem.eligible ) {
                    val offerDetailIntent = Intent(activity, OfferDetailActivity::class.java)
                    offerDetailIntent.putExtra("distributed_offer_id", selectedItem.distributedItemID)
                    offerDetailIntent.putExtra("OfferID", selectedItem.itemID)
                    offerDetailIntent.putExtra("offer_status", selectedItem.itemStatus)
                    offerDetailIntent.putExtra("offer_selected_content", adaptor.getItem(position))
                    requireActivity().startActivity(offerDetailIntent)
                }
            }
        }
    }

    /**
     * Drops paging and the list, so the next request starts again at page one with a fresh list.
     * While a request is running the call is ignored, so a swipe during loading does not start a
     * second request.
     */
    override fun onRefresh() {
        if (!isLoading) {
            //Reset the paging so that the list will be reloaded.
            paging = null
            appContentList = ArrayList()
            footerView.visibility = View.GONE
            getAppOffers()
        }
    }

    /**
     * Handles one page. A null response rolls the page number back so the same page is requested
     * next time. Otherwise, a page-one response starts a fresh list, the filtered items are
     * appended and sorted, and a new adapter is attached.
     */
    override fun onAppOffersServiceSuccess(appOffersResponse: AppOffersResponse?) {
        viewBinding!!.progressIndicator.visibility = View.GONE
        viewBinding!!.appContentList.visibility = View.VISIBLE

        //response == null
        if (appOffersResponse == null) {
            isLoading = false
            isAppContentListInProgress = false
            // paging is non-null here, because getAppOffers set it before sending the request.
            paging!!.currentPage = paging!!.currentPage-1
            viewBinding!!.swipeContainer.isRefreshing = false
            return
        }

        if (appOffersResponse.paging != null) {
            // A page-one response replaces the list, so repeated refreshes do not duplicate
            // offers.
            if (appOffersResponse.paging.currentPage == 1) appContentList = ArrayList()
        }

        //Set the data to the list.
        val offersAppContentArrayItemList = getAppContentItems(appOffersResponse)
        if (!offersAppContentArrayItemList.isEmpty()) {

        appContentList.addAll(offersAppContentArrayItemList)

            //Sort the list based on isEligible flag and has it expired or not.
            appContentList.sort();

        }
        // A new adapter is built, even for an empty page, because appContentList may now be a new
        // list object, and an older adapter would still point at the list it was given.
        adaptor = MileStoneMessageAdapter(appContentList, true, this::onItemClick)
        viewBinding!!.appContentList.adapter = adaptor
        //Display the new items set in swipe refresh content area and also update the is LOADED flag.
        isDataLoaded = true
        footerView.visibility = View.VISIBLE
        isLoading = false
        viewBinding!!.swipeContainer.isRefreshing = false
        footerView.visibility = View.GONE
        isAppContentListInProgress = false
        adaptor.notifyDataSetChanged()
        // The title is shown only when at least one offer is listed.
        if (appContentList.isEmpty()) {
            noOffersTextView.visibility = View.GONE
            viewBinding!!.rewardsListTitle.visibility = View.GONE
        } else {
            viewBinding!!.rewardsListTitle.visibility = View.VISIBLE
        }
    }

    /**
     * Steps the page back so the next call asks for the failed page again; for example, a failed
     * page 2 leaves currentPage at 1. isAppContentListInProgress stays true, so Retry in the
     * generic error dialog takes the refresh path.
     */
    override fun onAppOffersServiceError(error: IncentivioException?) {
        viewBinding!!.progressIndicator.visibility = View.GONE
        viewBinding!!.appContentList.visibility = View.VISIBLE
        if (null != paging) {
            paging!!.currentPage = paging!!.currentPage - 1;
        }
        isLoading = false
        viewBinding!!.swipeContainer.isRefreshing = false
        displayAlertDialog(fragmentManager, customAlertDialogListener, CustomAlertDialog.CustomAlertDialogType.GENERIC_ERROR, null)
    }

    /**
     * Converts the response's offers into list items. It skips offers whose status is
     * USER_REDEEMED, SYSTEM_REDEEMED or EXPIRED in any letter case, and offers whose redemption
     * end date has passed. A null response or an empty offer list yields an empty list.
     */
    private fun getAppContentItems(appOffersResponse: AppOffersResponse?): List<AppContentArrayItem> {
        val messagesItemList: MutableList<AppContentArrayItem> = ArrayList()
        if (appOffersResponse != null) {
            if (null != appOffersResponse.offers && appOffersResponse.offers.size > 0) {
                for (offer in appOffersResponse.offers) {
                    if (offer.status.equals("USER_REDEEMED", ignoreCase = true)
                        || offer.status
                            .equals("SYSTEM_REDEEMED", ignoreCase = true)
                        || offer.status.equals("EXPIRED", ignoreCase = true)
                    ) {
                        continue
                    }
                    if (null != offer.redemptionEndDate) {
                        if (isOfferExpire(offer.redemptionEndDate)) {
                            continue
                        }
                    }
                    val arrayItem = getSelectedOffer(null, null, offer)
                    messagesItemList.add(arrayItem)
                }
            }
        }
        return messagesItemList
    }

    /**
     * Compares the end date with the current time in UTC, so the stored value is read as UTC.
     * Longer strings are cut to their first 19 characters, which is the length of the
     * yyyy-MM-dd'T'HH:mm:ss pattern, dropping any fraction or zone suffix. A moment equal to now
     * counts as not expired, because isAfter is strict.
     */
    private fun isOfferExpire(expireDate: String?): Boolean {
        var expireDate = expireDate
        if (expireDate != null && expireDate.length > 19) {
            expireDate = expireDate.substring(0, 19)
        }
        val formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd'T'HH:mm:ss")
        val currentDate = LocalDateTime.now(ZoneOffset.UTC)
        val redemptionEndDate = LocalDateTime.parse(expireDate, formatter)
        return currentDate.isAfter(redemptionEndDate)
    }

    /**
     * Hides or shows the points description according to the brand's
     * isPointsDescriptionTextDisabled flag.
     */
    private fun setVisibilityPointDescription(){
        val isPointsDescriptionTextDisabled = IncentivioAplication.getIncentivioAplicationInstance().brand.isPointsDescriptionTextDisabled
        if (isPointsDescriptionTextDisabled){
            viewBinding!!.pointsDescriptionText.visibility = View.GONE
        } else {
            viewBinding!!.pointsDescriptionText.visibility = View.VISIBLE
        }
    }

    /**
     * Show Progress dialog
     */
    private fun showProgressDialog(progressTitle: String) {
        // Delegates to the base fragment's shared progress dialog, so only one such dialog is
        // shown at a time through this path.
        showCustomProgressDialog(progressTitle)
    }

    /** Dismisses and clears the progress dialog.  */
    private fun stopProgressDialog() {
        closeCustomProgressDialog()
    }

    private fun isFileInAssets(context: Context, file: String): Boolean {
        return try {
            context.assets.list("")?.contains(file) == true
        } catch (e: IOException) {
            false
        }
    }

    /**
     * Unregisters the receiver added in initialization and removes this fragment as offers
     * listener, so the service keeps no callback into it.
     */
    override fun onDestroy() {
        LocalBroadcastManager.getInstance(requireActivity())
            .unregisterReceiver(refreshOfferListBroadcast)
        appContentService?.setAppOffersListener(null)
        super.onDestroy()
    }

    companion object {

        private const val TAG = "MilestoneFragment"
        /**
         * Must equal the action string used by whatever sends the refresh broadcast, or the
         * receiver never fires.
         */
        private const val ACTION_OFFER_DETAIL_REFRESH = "com.ce.android.base.app.fragment.messages_fragment.action_detail_view_refresh"
        /**
         * Number of offers requested per page in each AppContentRequest.
         */
        private const val PAGE_SIZE_LIMIT = 100
        private const val PAGE_START_FROM = 1

        @JvmStatic
        fun newInstance( loyaltyPoints: Int, tire : String?, isBackgroundGradientVisible : Boolean) =
                MilestoneFragment().apply {
                    arguments = Bundle().apply {
                        putInt("loyalty_point_balance", loyaltyPoints)
                        putString("loyalty_tire", tire)
                        putBoolean("is_gradient_visible ",isBackgroundGradientVisible)
                    }
                }
        }

}
