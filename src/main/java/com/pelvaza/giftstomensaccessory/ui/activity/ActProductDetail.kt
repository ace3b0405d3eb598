/*
 * Shows a single product, identified by the Constants.productId extra of the launching Intent: it
 * loads the product, fills name, prices, rating, image pager, reviews and description lists, then
 * requests a variant to get the final price and stock. The detail response sets product_id,
 * variant_id, the price strings and productStock; each variant response overwrites them; the
 * add-to-cart, notify and wishlist buttons read them afterwards. A one-row related-products list
 * is paged by a scroll listener that shares isLoading, isLastPage, currentPage and total_pages
 * with callRelectedProductApi, and is cleared and reloaded on resume. Cart actions go to the
 * server when logged in, or into a Gson list under SharePreference.guestCartList for guests. Every
 * network call runs in lifecycleScope and branches on the NetworkResponse subtype, then on the
 * body status (1, 0 or 9).
 */
package com.pelvaza.giftstomensaccessory.ui.activity

import android.annotation.SuppressLint
import android.app.Activity
import android.app.AlertDialog
import android.app.Dialog
import android.content.Intent
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.util.Log
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.view.get
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewpager.widget.ViewPager
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.pelvaza.giftstomensaccessory.R
import com.pelvaza.giftstomensaccessory.adapter.DescriptionAdapter
import com.pelvaza.giftstomensaccessory.adapter.RattingAdapter
import com.pelvaza.giftstomensaccessory.adapter.ReletedProductAdapter
import com.pelvaza.giftstomensaccessory.adapter.ViewPagerAdapter
import com.pelvaza.giftstomensaccessory.adapter.variant.VariantAdapter
import com.pelvaza.giftstomensaccessory.api.ApiClient
import com.pelvaza.giftstomensaccessory.base.BaseActivity
import com.pelvaza.giftstomensaccessory.databinding.ActProductDetailBinding
import com.pelvaza.giftstomensaccessory.databinding.DlgConfirmBinding
import com.pelvaza.giftstomensaccessory.databinding.DlgFeedbackBinding
import com.pelvaza.giftstomensaccessory.model.ProductDetailData
import com.pelvaza.giftstomensaccessory.model.ProductImageItem
import com.pelvaza.giftstomensaccessory.model.ProductInfo
import com.pelvaza.giftstomensaccessory.model.ProductListItem
import com.pelvaza.giftstomensaccessory.model.RelatedProductDataItem
import com.pelvaza.giftstomensaccessory.model.VariantItem
import com.pelvaza.giftstomensaccessory.remote.NetworkResponse
import com.pelvaza.giftstomensaccessory.ui.authentication.ActWelCome
import com.pelvaza.giftstomensaccessory.utils.Constants
import com.pelvaza.giftstomensaccessory.utils.ExtensionFunctions.hide
import com.pelvaza.giftstomensaccessory.utils.ExtensionFunctions.setSafeOnClickListener
import com.pelvaza.giftstomensaccessory.utils.ExtensionFunctions.show
import com.pelvaza.giftstomensaccessory.utils.SharePreference
import com.pelvaza.giftstomensaccessory.utils.Utils
import java.lang.reflect.Type
import kotlinx.coroutines.launch

/**
 * init reads _binding, so setLayout, which inflates it, has to run before initView.
 */
class ActProductDetail : BaseActivity() {
    private lateinit var _binding: ActProductDetailBinding
    private lateinit var adapter: ViewPagerAdapter

    /**
     * Read by the PaginationListener through its isLastPage and isLoading overrides. loadMoreItems
     * sets isLoading to true, and a related-products response that has rows sets both again from
     * the page numbers.
     */
    internal var isLastPage:Boolean = false
    internal var isLoading:Boolean = false
    /**
     * Wishlist state of the main product. The detail response sets it, and so does each successful
     * add or remove, and it decides whether the heart button sends "add" or "remove".
     */
    private var isWishList = false
    /**
     * One-column horizontal grid shared by the related list and its pagination listener. init
     * creates it before relatedProductPagination hands it to the listener.
     */
    private lateinit var manager: GridLayoutManager
    private lateinit var reletedProductadapter: ReletedProductAdapter
    /**
     * The adapter receives this same list object, so clearing it or appending to it changes what
     * the adapter shows once it is notified.
     */
    private var reletedProductdataList = ArrayList<RelatedProductDataItem>()
    /**
     * Passed to guestUserAddToCart for the main product. With fromRelatedItem false, cartData uses
     * productInfo and the price fields instead of this object.
     */
    var releteddataitem:RelatedProductDataItem = RelatedProductDataItem()
    /**
     * Copied from the related response's lastPage and compared with currentPage to stop paging.
     */
    private var total_pages: Int = 0
    /**
     * Advanced by loadMoreItems and then replaced by the page the server reports.
     */
    var currentPage: Int = 1
    private lateinit var variantAdapter: VariantAdapter
    /**
     * Whole-star rating from the feedback dialog as text. "0" means no star was chosen and is
     * rejected.
     */
    private var rattingValue = "0"
    /**
     * Empty until the detail response arrives. The button handlers test for that before calling
     * toInt on it.
     */
    private var product_id = ""
    /**
     * Starts as the product's default variant id from the detail response and is replaced by the
     * id from each variant response.
     */
    private var variant_id = ""
    /**
     * Set from the detail response and then from each variant response. When non-empty,
     * callFirstPositionVariantCheck takes each group's part of it.
     */
    private var variantName = ""
    /**
     * The three price strings are copied into the guest cart entry by cartData. They are set first
     * by the detail response and then by each variant response.
     */
    private var finalPrice = ""
    private var disCountPrice = ""
    private var originalPrice = ""
    /**
     * Replaced by the detail response. cartData reads its cover image, id and name for a guest
     * cart entry of the main product.
     */
    private var productInfo: ProductInfo = ProductInfo()
    /**
     * The string "0" switches the add-to-cart button to the notify-me request.
     */
    private var productStock  = ""
    /**
     * Read once in init and put in front of the original-price text.
     */
    private var currency = ""

    /**
     * Inflates the view binding that every other method uses through _binding.
     */
    override fun setLayout(): View {
        _binding = ActProductDetailBinding.inflate(layoutInflater)
        return _binding.root
    }

    override fun initView() = init()

    private fun init() {

        // With a HORIZONTAL GridLayoutManager the span count is the number of rows, so 1 gives a
        // single row that scrolls sideways.
        val columns =  1

        manager = GridLayoutManager(this, columns, GridLayoutManager.HORIZONTAL, false)

        // Only attaches the scroll listener. The adapter and the first related page come from
        // onResume, which runs after this on first start.
        relatedProductPagination()

        currency = SharePreference.getStringPref(this@ActProductDetail,SharePreference.currency).toString()

        val isLogin = Utils.isLogin(this@ActProductDetail)

       // Guests get neither the feedback button nor the heart. The detail response may hide the
       // feedback button again when the product was already reviewed.
       if(isLogin)
       {
           _binding.btnFeedback.show()
           _binding.ivWishlist.show()
       }else{
           _binding.btnFeedback.hide()
           _binding.ivWishlist.hide()
       }

        initClickListeners()

        // The detail response then sets up variants and images, and starts the first variant
        // request.
        callProductDetailApi()

        // Shows the stored cart count at once. onResume and the cart calls refresh it later.
        _binding.tvCount.text = SharePreference.getStringPref(this@ActProductDetail, SharePreference.cartCount).toString()

        _binding.btnFeedback.setSafeOnClickListener {
            openFeedbackDialog()
        }

        // Opens the stored return-policy address with ACTION_VIEW, which the system hands to
        // whatever app handles that URI.
        _binding.btnMore.setSafeOnClickListener {
            val policyUrl = SharePreference.getStringPref(this@ActProductDetail,SharePreference.returnPolicy).toString()
            val ret_url = Uri.parse(policyUrl)
            val intents = Intent(Intent.ACTION_VIEW, ret_url)
            startActivity(intents)
        }

    }

    /**
     * Paging for the related list. The listener calls loadMoreItems on scroll, judged by the
     * shared manager and the flags returned by the overrides below.
     */
    private fun relatedProductPagination()
    {
        _binding.rvRecentProducts.addOnScrollListener(object :
            PaginationListener(this@ActProductDetail, manager) {

            // Example: currentPage 2 and total_pages 3 make currentPage 3, and since 3 <= 3 page 3
            // is requested. On the next call currentPage becomes 4, which is more than 3, so only
            // isLastPage is set.
            override fun loadMoreItems() {
                isLoading = true
                currentPage +=1
                if (currentPage <= total_pages) callRelectedProductApi() else isLastPage = true
            }

            override fun getTotalPageCount(): Int {
                return total_pages
            }

            override fun isLastPage(): Boolean {
                return isLastPage
            }

            override fun isLoading(): Boolean {
                return isLoading
            }
        }
        )
    }

    /**
     * Also runs on first start, so this is where the first related page is loaded. Clearing the
     * list makes callRelectedProductApi ask for page 1 again, and a new adapter is bound over the
     * emptied list.
     */
    override fun onResume() {
        super.onResume()
        reletedProductdataList.clear()
        Relectedproductadapter(reletedProductdataList)
        callRelectedProductApi()
        // Picks up a cart count changed on another screen, such as the cart opened from here.
        _binding.tvCount.text = SharePreference.getStringPref(this@ActProductDetail, SharePreference.cartCount).toString()
    }

    /**
     * Binds a new ReletedProductAdapter. Its callback gets the tapped row index and a Constants
     * click type that selects wishlist, cart or open-detail handling.
     */
    private fun Relectedproductadapter(reletedProductdataList: ArrayList<RelatedProductDataItem>)
    {
        _binding.rvRecentProducts.layoutManager = manager
        reletedProductadapter = ReletedProductAdapter(
            this@ActProductDetail,
            reletedProductdataList,
        ) { pos: Int, type: String ->
            if (type == Constants.favClick) {
                // The heart reads the "isLogin" boolean preference, while the cart branch below
                // uses Utils.isLogin.
                if (SharePreference.getBooleanPref(this,"isLogin")) {
                    // Only an explicit false sends "add". A null inWhishlist falls to the "remove"
                    // branch.
                    if (reletedProductdataList[pos].inWhishlist == false){
                        callWishlist("add",reletedProductdataList[pos].id,"reletedproductList",pos)
                    } else {
                        callWishlist("remove",reletedProductdataList[pos].id,"reletedproductList",pos)
                    }
                } else {
                    startActivity(Intent(this@ActProductDetail, ActWelCome::class.java))
                }
            } else if (type == Constants.cartClick) {
                val data = reletedProductdataList[pos]
                if (!Utils.isLogin(this@ActProductDetail)) {
                    // The guest path stores the row in the local cart, with the related item's
                    // default variant as the variant id.
                    guestUserAddToCart(data, reletedProductdataList[pos].id, reletedProductdataList[pos].defaultVariantId.toString(), true)
                } else{
                    val addtocart = HashMap<String, String>()
                    addtocart["user_id"] = SharePreference.getStringPref(this,"userid").toString()
                    addtocart["product_id"] = reletedProductdataList[pos].id.toString()
                    addtocart["variant_id"] = reletedProductdataList[pos].defaultVariantId.toString()
                    addtocart["qty"] = "1"
                    addtocart["theme_id"] = getString(R.string.theme_id)
                    // pos is passed along so that a 0 "already in cart" status can open
                    // dlgAlreadyCart for this row.
                    addtocartApi(addtocart,reletedProductdataList[pos].id,reletedProductdataList[pos].defaultVariantId,pos)
                }
            } else if (type == Constants.itemClick) {
                // Opens another detail screen for the related product. Its RESULT_OK, sent after a
                // wishlist change there, reloads this list through startActivityForResult.
                val intent = Intent(this@ActProductDetail, ActProductDetail::class.java).putExtra(Constants.productId, reletedProductdataList[pos].id.toString())
                startActivityForResult.launch(intent)
            }
        }
        _binding.rvRecentProducts.adapter = reletedProductadapter
    }

    /**
     * Adds or removes one product from the wishlist. An itemType of "reletedproductList" updates
     * row position of the related list, and any other value updates the main heart icon and
     * isWishList.
     */
    private fun callWishlist(type: String, id: Int?, itemType: String, position: Int) {
        Utils.showLoadingProgress(this@ActProductDetail)
        val wishlistrequest = HashMap<String, String>()
        wishlistrequest["user_id"] = SharePreference.getStringPref(this, "userid").toString()
        wishlistrequest["product_id"] = id.toString()
        wishlistrequest["wishlist_type"] = type
        wishlistrequest["theme_id"] = getString(R.string.theme_id)
        lifecycleScope.launch {
            val apicall = ApiClient.getClient(this@ActProductDetail).setWishlist(wishlistrequest)
            when (apicall) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    val wishlistResponse = apicall.body.data
                    when (apicall.body.status) {
                        1 -> {
                            // Marks this screen's result as OK with a "refresh_data" Intent that
                            // carries the incoming "filter" extra back, so the opener can reload.
                            val i = Intent("refresh_data")
                            i.putExtra("filter", intent.getStringExtra("filter"))
                            setResult(RESULT_OK, i)
                            if(type == "add"){
                                if(itemType == "reletedproductList"){
                                    reletedProductdataList[position].inWhishlist = true
                                    reletedProductadapter.notifyItemChanged(position)
                                }else{
                                    isWishList = true
                                    _binding.ivWishlist.background = ResourcesCompat.getDrawable(
                                        resources,
                                        R.drawable.ic_wishlist,
                                        null
                                    )
                                }
                            }else{
                                if(itemType == "reletedproductList"){
                                    reletedProductdataList[position].inWhishlist = false
                                    reletedProductadapter.notifyItemChanged(position)
                                }else{
                                    isWishList = false
                                    _binding.ivWishlist.background = ResourcesCompat.getDrawable(
                                        resources,
                                        R.drawable.ic_diswishlist,
                                        null
                                    )
                                }
                            }
                        }

                        0 -> Utils.errorAlert(this@ActProductDetail, wishlistResponse?.message.toString())
                        // Status 9 inside a success body shows the message, opens the welcome
                        // screen and finishes this task's activities.
                        9 -> {
                            Utils.errorAlert(this@ActProductDetail, wishlistResponse?.message.toString())
                            startActivity(Intent(this@ActProductDetail, ActWelCome::class.java))
                            finish()
                            finishAffinity()
                        }
                    }
                }

                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    // An ApiError with status 9 goes to Utils.setInvalidToken. The other errors
                    // only show an alert.
                    if (apicall.body.status == 9) {
                        Utils.setInvalidToken(this@ActProductDetail)
                    } else {
                        Utils.errorAlert(this@ActProductDetail, apicall.body.message.toString())
                    }
                }

                is NetworkResponse.NetworkError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActProductDetail, this@ActProductDetail.resources.getString(R.string.internet_connection_error))
                }

                is NetworkResponse.UnknownError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActProductDetail, "Something went wrong")
                }
            }
        }
    }

    /**
     * Requests one page of products related to the Intent's product id. On success it appends only
     * new rows and updates the paging fields read by the scroll listener.
     */
    fun callRelectedProductApi() {
        Utils.showLoadingProgress(this@ActProductDetail)
        val reletedproduct = HashMap<String, String>()
        reletedproduct["product_id"] = intent.getStringExtra(Constants.productId) ?: ""
        // An emptied list starts again from the first page.
        reletedproduct["page"] = (if (reletedProductdataList.isEmpty()) 1 else currentPage).toString()
        reletedproduct["theme_id"] = getString(R.string.theme_id)
        lifecycleScope.launch {
            // The guest endpoint is used only when a stored token exists and is empty
            val apicall = if (SharePreference.getStringPref(this@ActProductDetail, SharePreference.token)?.isEmpty() == true) {
                ApiClient.getClient(this@ActProductDetail).relatedProductGuest(reletedproduct)
            } else {
                ApiClient.getClient(this@ActProductDetail).relatedProduct(reletedproduct)
            }

            when (apicall) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    val recentproduct = apicall.body.data
                    when (apicall.body.status) {
                        1 -> {
                            // A missing data list counts as 0 rows and hides the related list.
                            val size = apicall.body.data?.data?.size?: 0
                            if (size > 0) {
                                _binding.rvRecentProducts.show()
                                // When rows are present, the response has to carry currentPage and
                                // lastPage, because the !! throws otherwise.
                                currentPage = recentproduct?.currentPage!!
                                total_pages = recentproduct.lastPage!!
                                // Rows already listed (a reload answered twice) are not added again.
                                recentproduct.data?.let { reletedProductdataList.addAll(it.filter { row -> reletedProductdataList.none { it.id == row.id } }) }
                                // Example: page 3 of 3 sets isLastPage, so the listener stops
                                // asking for more.
                                isLastPage = currentPage >= total_pages
                                isLoading = false
                            } else {
                                _binding.rvRecentProducts.hide()
                            }
                            // Notifies after both branches, so the adapter also redraws when the
                            // page was empty.
                            reletedProductadapter.notifyDataSetChanged()
                        }

                        0 -> Utils.errorAlert(this@ActProductDetail, recentproduct?.message.toString())
                        // For status 9 the alert prefers the first row's message and uses the body
                        // message when that is absent, then invalidates the token.
                        9 -> {
                            Utils.errorAlert(
                                this@ActProductDetail,
                                recentproduct?.data?.getOrNull(0)?.message ?: apicall.body.message.toString()
                            )
                            Utils.setInvalidToken(this@ActProductDetail)
                        }
                    }
                }

                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    if (apicall.body.status == 9) {
                        Utils.setInvalidToken(this@ActProductDetail)
                    } else {
                        Utils.errorAlert(this@ActProductDetail, apicall.body.message.toString())
                    }
                }

                is NetworkResponse.NetworkError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActProductDetail, this@ActProductDetail.resources.getString(R.string.internet_connection_error))
                }

                is NetworkResponse.UnknownError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActProductDetail, this@ActProductDetail.getString(R.string.something_went_wrong))
                }
            }
        }
    }
    
    /**
     * Shows a full-screen rating form. Only its two buttons close it, and an exception while
     * building it is printed rather than thrown.
     */
    private fun openFeedbackDialog() = try {
        val dialog = Dialog(this@ActProductDetail, R.style.AppCompatAlertDialogStyleBig)
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.window!!.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        dialog.window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        dialog.setCancelable(false)
        val feedbackDialogBinding = DlgFeedbackBinding.inflate(layoutInflater)
        feedbackDialogBinding.btnRateNow.setSafeOnClickListener {
            // The star rating is truncated to a whole number: 3.5 becomes "3", and 0.5 becomes
            // "0", which is rejected below.
            rattingValue = feedbackDialogBinding.ivRatting.rating.toInt().toString()
            // Checked in order: rating, then note, then title. Any failure shows the same
            // validation alert and keeps the dialog open.
            if(rattingValue == "0"){
                Utils.errorAlert(this@ActProductDetail,resources.getString(R.string.validation_alert))
            }else if (feedbackDialogBinding.edNote.text?.isEmpty() == true) {
                Utils.errorAlert(this@ActProductDetail,resources.getString(R.string.validation_alert))
            } else if (feedbackDialogBinding.edTitle.text?.isEmpty() == true) {
                Utils.errorAlert(this@ActProductDetail,resources.getString(R.string.validation_alert))
            } else {
                val ratting = HashMap<String, String>()
                ratting["id"] = intent.getStringExtra(Constants.productId) ?: ""
                ratting["user_id"] = SharePreference.getStringPref(this@ActProductDetail, "userid").toString()
                ratting["rating_no"] = rattingValue
                ratting["title"] = feedbackDialogBinding.edTitle.text.toString()
                ratting["description"] = feedbackDialogBinding.edNote.text.toString()
                ratting["theme_id"] = resources.getString(R.string.theme_id)
                // Sends the rating for the Intent's product id and closes the dialog before the
                // response arrives.
                callProductRatting(ratting)
                dialog.dismiss()
            }
        }
        feedbackDialogBinding.btnCancel.setSafeOnClickListener {
            dialog.dismiss()
        }
        dialog.setContentView(feedbackDialogBinding.root)
        dialog.show()
    }catch (e : Exception){
        e.printStackTrace()
    }

    /**
     * Posts the rating. On status 1 it reloads the product detail, so the average rating, the
     * reviews and the is_review-based feedback button are refreshed.
     */
    private fun callProductRatting(ratting: HashMap<String, String>) {
        Utils.showLoadingProgress(this@ActProductDetail)
        lifecycleScope.launch {
            val apicall = ApiClient.getClient(this@ActProductDetail).productRating(ratting)

            when (apicall) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    val ratingModel = apicall.body.data

                    when (apicall.body.status) {
                        1 -> {
                            callProductDetailApi()
                            Utils.successAlert(this@ActProductDetail, ratingModel?.message.toString())
                        }
                        0 -> Utils.errorAlert(this@ActProductDetail, ratingModel?.message.toString())
                        9 -> {
                            Utils.errorAlert(this@ActProductDetail, apicall.body.message.toString())
                            openActivity(ActWelCome::class.java)
                        }
                    }
                }

                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    if (apicall.body.status == 9) {
                        Utils.setInvalidToken(this@ActProductDetail)
                    } else {
                        Utils.errorAlert(this@ActProductDetail, apicall.body.message.toString())
                    }
                }

                is NetworkResponse.NetworkError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActProductDetail, this@ActProductDetail.resources.getString(R.string.internet_connection_error))
                }

                is NetworkResponse.UnknownError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActProductDetail, "Something went wrong")
                }
            }
        }
    }
    
    /**
     * Binds the variant groups, passing the current variantName to the adapter. Each selection the
     * adapter reports becomes a variant request that shows the progress indicator.
     */
    private fun setupVariantAdapter(variantList: ArrayList<VariantItem>) {
        variantAdapter = VariantAdapter(variantList,this@ActProductDetail,variantName) { selectedVariantList: ArrayList<String> ->
            // The adapter reports one chosen value per variant group
            if (variantList.isNotEmpty()) {
                // Example: ["Red", "L"] becomes "Red-L", the variant_sku sent by callVariantApi.
                val filterValue = selectedVariantList.joinToString("-") { it }
                callVariantApi(filterValue,true)
            }
        }
        val linearLayoutManager = LinearLayoutManager(this@ActProductDetail)

        _binding.rvVariant.apply {
            layoutManager = linearLayoutManager
            adapter = variantAdapter
            isNestedScrollingEnabled = true
        }
    }

    /**
     * Builds the initial variant_sku without any user click. A non-empty variantName gives each
     * group whose value list is not empty its own part of that name. Otherwise the first value of
     * each such group is used. A null value list passes the size check and adds an empty string.
     */
    private fun callFirstPositionVariantCheck(variantList: ArrayList<VariantItem>){
        if(variantList.size != 0){
            val selectedVariantList  = ArrayList<String>()

            // A group whose value list is empty adds nothing, but index still counts it. With
            // groups [Color (empty), Size] and variantName "Red-L", only "L" is added, from part
            // 1.
            for (index in variantList.indices) {
                if (variantList[index].value?.size != 0) {
                    if (variantName.length > 0) {
                        // variantName must have at least as many "-"-separated parts as there are
                        // groups, or indexing the split list throws.
                        selectedVariantList.add(variantName.split("-")[index])
                    } else {
                        selectedVariantList.add(variantList[index].value?.get(0) ?: "")
                    }
                }
            }

            val filterValue = selectedVariantList.joinToString("-") { it }
            Log.e("FirstPosFilterValue",filterValue)
            // With fromClick false no progress indicator is shown for this request, although its
            // response still dismisses one.
            callVariantApi(filterValue,false)
        }
    }
    
    /**
     * Wires the back, wishlist, cart and add-to-cart buttons. The last two act only after the
     * detail response has set product_id.
     */
    private fun initClickListeners() {
        _binding.ivBack.setSafeOnClickListener {
            finish()
        }
        _binding.ivWishlist.setSafeOnClickListener {
            // product_id is empty until the detail response arrives, and toInt needs a number.
            if (product_id.isEmpty()) return@setSafeOnClickListener
            if (isWishList) {
                // The 0 position is unused for the main product.
                callWishlist("remove", product_id.toInt(),"",0)
            } else {
                callWishlist("add", product_id.toInt(),"",0)
            }
        }
        _binding.clcart.setSafeOnClickListener {
            openActivity(ActShoppingCart::class.java)
        }

        _binding.btnAddtoCard.setSafeOnClickListener {
            // Nothing to add until the detail response gives the product.
            if (product_id.isEmpty()) return@setSafeOnClickListener
            // productStock is "0" when the latest detail or variant response reported no stock.
            // The button then asks to be notified instead of adding to the cart.
            if(productStock == "0")
            {
                if (Utils.isLogin(this@ActProductDetail)) {
                    val notifyUser = HashMap<String, String>()
                    notifyUser["user_id"] = SharePreference.getStringPref(this@ActProductDetail, "userid").toString()
                    notifyUser["product_id"] = product_id
                    notifyUser["theme_id"] = resources.getString(R.string.theme_id)
                    notifyUser(notifyUser)
                }else{
                    // A guest is sent to the welcome screen with the back stack cleared, since
                    // notify requests carry a user id.
                    val i = Intent(this@ActProductDetail, ActWelCome::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(i)
                    finish()
                }
            }else
            {
                // Placeholder item. cartData builds the guest entry from productInfo and the price
                // fields because fromRelatedItem is false.
                val data = releteddataitem
                if (Utils.isLogin(this@ActProductDetail)) {
                    val addtocart = HashMap<String, String>()
                    addtocart["user_id"] = SharePreference.getStringPref(this@ActProductDetail, "userid").toString()
                    addtocart["product_id"] = product_id
                    addtocart["variant_id"] = variant_id
                    addtocart["qty"] = "1"
                    addtocart["theme_id"] = resources.getString(R.string.theme_id)
                    // The index 0 is only used by dlgAlreadyCart's guest branch, which a logged-in
                    // user never reaches.
                    addtocartApi(addtocart,product_id.toInt(),variant_id.toInt(),0)
                } else {
                    // For guests the selected variant_id is the key that isProductAlreadyAdded
                    // compares with stored entries.
                    guestUserAddToCart(data, product_id.toInt(),variant_id,false)
                }
            }
        }
    }

    /**
     * Asks the server to notify the user about a product that is out of stock. Status 1 only
     * dismisses the progress indicator and shows nothing.
     */
    private fun notifyUser(notifyUser : HashMap<String,String>)
    {
        Utils.showLoadingProgress(this@ActProductDetail)
        lifecycleScope.launch {
            val apicall = ApiClient.getClient(this@ActProductDetail).notifyUser(notifyUser)
            when (apicall) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    val notifyResponse = apicall.body.data
                    when (apicall.body.status) {
                        1 -> {

                        }
                        0 -> {
                            Utils.errorAlert(this@ActProductDetail, notifyResponse?.message.toString())
                        }
                        // Status 9 shows the message, opens the welcome screen and finishes this
                        // task's activities.
                        9 -> {
                            Utils.errorAlert(
                                this@ActProductDetail,
                                notifyResponse?.message.toString()
                            )
                            openActivity(ActWelCome::class.java)
                            finish()
                            finishAffinity()
                        }
                    }
                }

                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    if (apicall.body.status == 9) {
                        Utils.setInvalidToken(this@ActProductDetail)
                    } else {
                        Utils.errorAlert(this@ActProductDetail, apicall.body.message.toString())
                    }
                }

                is NetworkResponse.NetworkError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(
                        this@ActProductDetail,
                        this@ActProductDetail.resources.getString(R.string.internet_connection_error)
                    )
                }

                is NetworkResponse.UnknownError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActProductDetail, "Something went wrong")
                }
            }
        }
    }

    /**
     * Asks whether to add one more of a product that is already in the cart. Logged-in users see
     * the server message and the increase goes to cartQtyApi. Guests see a fixed string, and entry
     * i of the local cart has its qty raised. The product_id and variant_id parameters hide the
     * fields with the same names.
     */
    private fun dlgAlreadyCart(message: String, product_id: String, i: Int, variant_id: String) {
        val dialogAlert = AlertDialog.Builder(this@ActProductDetail)
        dialogAlert.setTitle(R.string.app_name)
        // Guests get the localized already-in-cart text because the message argument is empty on
        // the guest path.
        val dlgMessage = if (Utils.isLogin(this@ActProductDetail)) message else resources.getString(R.string.product_already_again)
        dialogAlert.setMessage(dlgMessage)
        dialogAlert.setPositiveButton(getString(R.string.yes)) { _, _ ->
            val cartqty = HashMap<String, String>()
            if (Utils.isLogin(this@ActProductDetail)) {
                cartqty["product_id"] = product_id
                cartqty["user_id"] = SharePreference.getStringPref(this@ActProductDetail, "userid").toString()
                cartqty["variant_id"] = variant_id
                cartqty["quantity_type"] = "increase"
                cartqty["theme_id"] = resources.getString(R.string.theme_id)
                cartQtyApi(cartqty)
            } else {
                // The guest cart is read again here rather than passed in, so index i refers to
                // the list as guestUserAddToCart saw it.
                val cartListData = SharePreference.getStringPref(
                    this@ActProductDetail,
                    SharePreference.guestCartList)
                val type: Type = object : TypeToken<ArrayList<ProductListItem?>?>() {}.type
                val cartList:ArrayList<ProductListItem> = Gson().fromJson(cartListData, type)
                // A null qty counts as 0. Example: qty 2 becomes 3, and null becomes 1.
                val count = cartList[i].qty ?: 0
                Log.e("Count",count.toString())
                cartList[i].qty = count + 1
                // The saved count is the number of entries, so raising one entry's qty leaves the
                // badge unchanged.
                manageOfflineData(cartList)
            }
        }
        dialogAlert.setNegativeButton(getString(R.string.no)) { _, _ ->
            dialogAlert.setCancelable(true)
        }
        val alertDialog = dialogAlert.create()
        // Back and taps outside do not close the dialog, so the user has to pick yes or no.
        alertDialog.setCancelable(false)
        alertDialog.show()
    }

    /**
     * Raises a cart line's quantity on the server and stores the returned cart count. tvCount is
     * not changed here; it shows the new value when onResume reads the preference again.
     */
    private fun cartQtyApi(cartqty: HashMap<String, String>) {
        Utils.showLoadingProgress(this@ActProductDetail)
        lifecycleScope.launch {
            val apicall = ApiClient.getClient(this@ActProductDetail).cartQty(cartqty)
            when (apicall) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    val cartQtyResponse = apicall.body.data
                    // The count is stored before the status is checked, so it is written for
                    // status 0 and 9 as well.
                    SharePreference.setStringPref(
                        this@ActProductDetail, SharePreference.cartCount,
                        apicall.body.count.toString()
                    )
                    when (apicall.body.status) {
                        1 -> Utils.dismissLoadingProgress()
                        0 -> Utils.errorAlert(
                            this@ActProductDetail,
                            cartQtyResponse?.message.toString()
                        )

                        9 -> {
                            Utils.errorAlert(
                                this@ActProductDetail,
                                cartQtyResponse?.message.toString()
                            )
                            openActivity(ActWelCome::class.java)
                        }
                    }
                }

                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    if (apicall.body.status == 9) {
                        Utils.setInvalidToken(this@ActProductDetail)
                    } else {
                        Utils.errorAlert(this@ActProductDetail, apicall.body.message.toString())
                    }
                }

                is NetworkResponse.NetworkError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(
                        this@ActProductDetail,
                        resources.getString(R.string.internet_connection_error)
                    )
                }

                is NetworkResponse.UnknownError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(
                        this@ActProductDetail,
                        resources.getString(R.string.something_went_wrong)
                    )
                }
            }
        }
    }

    /**
     * Saves the guest cart as JSON and stores its entry count as the cart count. Example: two
     * entries with qty 3 and 1 give "2".
     */
    private fun manageOfflineData(cartItemList: ArrayList<ProductListItem>) {
        SharePreference.setStringPref(
            this@ActProductDetail,
            SharePreference.guestCartList,
            Gson().toJson(cartItemList)
        )
        SharePreference.setStringPref(
            this@ActProductDetail,
            SharePreference.cartCount,
            cartItemList.size.toString()
        )
    }

    /**
     * Confirms an addition. Checkout opens the cart without dismissing the dialog, and the other
     * two buttons only close it.
     */
    private fun dlgConfirm(message : String?) {
        val confirmDialogBinding = DlgConfirmBinding.inflate(layoutInflater)
        val dialog = Dialog(this)
        dialog.setContentView(confirmDialogBinding.root)
        confirmDialogBinding.tvProductDesc.text = message
        confirmDialogBinding.tvCheckOut.setSafeOnClickListener {
            openActivity(ActShoppingCart::class.java)
        }
        confirmDialogBinding.tvContinueShopping.setSafeOnClickListener {
            dialog.dismiss()
        }
        confirmDialogBinding.tvCancel.setSafeOnClickListener {
            dialog.dismiss()
        }
        dialog.show()
    }

    /**
     * Adds a product to the guest cart kept in preferences. When no cart is saved it creates a
     * one-entry list. When the same product and variant is already present it asks to increase it;
     * otherwise it appends and updates the badge.
     */
    private fun guestUserAddToCart(data: RelatedProductDataItem, pid: Int?, variant: String, fromRelatedItem : Boolean)
    {
        var cartData = cartData(data,fromRelatedItem)
        val cartListData =
            SharePreference.getStringPref(this@ActProductDetail, SharePreference.guestCartList)
        val type = object : TypeToken<ArrayList<ProductListItem?>?>() {}.type
        // Gson returns null for a null JSON string, which is how a guest with no saved cart
        // reaches the first branch.
        var cartList = Gson().fromJson<ArrayList<ProductListItem>>(cartListData, type)
        if (cartList == null)
        {
            dlgConfirm(cartData.name.plus(" ").plus(getString(R.string.product_added_checkout)))
            val cartDataList: ArrayList<ProductListItem?> = ArrayList<ProductListItem?>()
            cartDataList.add(cartData)
            SharePreference.setStringPref(
                this@ActProductDetail,
                SharePreference.guestCartList,
                Gson().toJson(cartDataList)
            )
            SharePreference.setStringPref(
                this@ActProductDetail,
                SharePreference.cartCount,
                cartDataList.size.toString())
            _binding.tvCount.text = cartDataList.size.toString()
        } else {
            // pid is compared as text here (12 becomes "12") and as an Int inside the loop,
            // against each entry's productId.
            if (isProductAlreadyAdded(cartList, pid.toString(), variant)) {
                for (i in cartList.indices) {
                    // Every matching entry opens its own dialog. Given the check above, exactly
                    // one matches.
                    if (cartList[i].productId?.toInt() == pid && cartList[i].variantId == variant) {
                        Log.e("SelectId",cartList[i].toString())
                        dlgAlreadyCart("", data.id.toString(), i, data.defaultVariantId.toString())
                    }
                }

            } else {
                dlgConfirm(cartData.name.plus(" add successfully."))
                cartList.add(cartData)
                SharePreference.setStringPref(
                    this@ActProductDetail,
                    SharePreference.guestCartList,
                    Gson().toJson(cartList)
                )
                SharePreference.setStringPref(
                    this@ActProductDetail, SharePreference.cartCount,
                    cartList.size.toString()
                )
                _binding.tvCount.text = cartList.size.toString()
            }
        }
    }

    /**
     * True only when exactly one entry matches both productId and variantId. No match, or two or
     * more, gives false.
     */
    private fun isProductAlreadyAdded(cartList: ArrayList<ProductListItem>, productId: String, variant: String): Boolean {
        return cartList.filter { it.productId == productId && it.variantId == variant }.size == 1
    }

    /**
     * Builds the guest cart entry with quantity 1. A related item uses its own fields and leaves
     * empty the slot that the main product fills with variantName. Nullable fields become the text
     * "null" through toString.
     */
    private fun cartData(data: RelatedProductDataItem, fromRelatedItem:Boolean): ProductListItem {
        val productData: ProductListItem
        if (fromRelatedItem)
        {
            productData = ProductListItem(
                data.coverImagePath.toString(),
                data.defaultVariantId.toString(),
                data.finalPrice.toString(),
                data.discountPrice.toString(),
                data.id.toString(),
                1,
                data.name.toString(),
                "",
                "",
                "",
                data.originalPrice.toString())
        }else{
            // For the main product the variant_id, the prices and the variantName come from the
            // latest detail or variant response.
            productData = ProductListItem(
                productInfo.coverImagePath.toString(),
                variant_id,
                finalPrice,
                disCountPrice,
                productInfo.id.toString(),
                1,
                productInfo.name.toString(),
                "",
                "",
                variantName,
                originalPrice)


        }
        return productData
    }

    /**
     * Adds to the server cart for a logged-in user. id, defaultVariantId and i are only used when
     * status 0 means the product is already in the cart.
     */
    private fun addtocartApi(addtocart: HashMap<String, String>, id : Int?, defaultVariantId: Int?, i: Int?) {
        Utils.showLoadingProgress(this@ActProductDetail)
        lifecycleScope.launch {
            val apicall = ApiClient.getClient(this@ActProductDetail).addtocart(addtocart)
            when (apicall) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    val addtocartResponse = apicall.body.data
                    when (apicall.body.status) {
                        // Status 1 shows the confirmation, stores the server count and puts it on
                        // the badge.
                        1 -> {
                            dlgConfirm(apicall.body.data?.message)
                            SharePreference.setStringPref(this@ActProductDetail, SharePreference.cartCount, addtocartResponse?.count.toString())
                            setCount(addtocartResponse?.count)
                        }
                        0 -> {
                            // Status 0 with isOutOFStock 1 is a stock error. Any other status 0 is
                            // treated as already in the cart, and the user is offered an increase.
                            if(apicall.body.data?.isOutOFStock == 1){
                                Utils.errorAlert(this@ActProductDetail, apicall.body.data?.message.toString())
                            }else{
                                dlgAlreadyCart(apicall.body.data?.message.toString(),
                                    id.toString(),
                                    i!!, defaultVariantId.toString()
                                )
                            }
                        }
                        9 -> {
                            Utils.errorAlert(
                                this@ActProductDetail,
                                addtocartResponse?.message.toString()
                            )
                            openActivity(ActWelCome::class.java)
                            finish()
                            finishAffinity()
                        }
                    }
                }

                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    if (apicall.body.status == 9) {
                        Utils.setInvalidToken(this@ActProductDetail)
                    } else {
                        Utils.errorAlert(this@ActProductDetail, apicall.body.message.toString())
                    }
                }

                is NetworkResponse.NetworkError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(
                        this@ActProductDetail,
                        this@ActProductDetail.resources.getString(R.string.internet_connection_error)
                    )
                }

                is NetworkResponse.UnknownError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(this@ActProductDetail, "Something went wrong")
                }
            }
        }
    }

    /**
     * Writes the cart count into the badge next to the cart icon.
     */
    @SuppressLint("SetTextI18n")
    private fun setCount(count: Int?) {
        _binding.tvCount.text = count.toString()
    }

    /**
     * Fills the screen from a detail response: name, wishlist icon, tag, prices, rating, variants,
     * image pager, reviews and descriptions. It also starts the first variant request through
     * callFirstPositionVariantCheck, which reads variantName, so variantName must be set first.
     */
    private fun setupDetailData(data: ProductDetailData) {
            _binding.tvProductName.text = data.productInfo?.name
            isWishList = data.productInfo?.inWhishlist ?: false
              if (data.productInfo?.inWhishlist == true) {
                _binding.ivWishlist.background = ResourcesCompat.getDrawable(resources, R.drawable.ic_wishlist, null)
              } else {
                _binding.ivWishlist.background = ResourcesCompat.getDrawable(resources, R.drawable.ic_diswishlist, null)
            }

            _binding.tvProductTag.text = data.productInfo?.tagApi.toString()
            // The final price is shown without a prefix, because tvCurrency holds the currency
            // once a variant response sets it. The original price gets the currency prefix.
            _binding.tvProductPrice.text = Utils.getPrice(data.productInfo?.finalPrice.toString())
            _binding.tvDiscountPrice.text = currency.plus(Utils.getPrice(data.productInfo?.originalPrice.toString()))

            _binding.ivratting.rating = data.productInfo?.averageRating?.toFloat() ?: 0f
            _binding.tvRatting.text = data.productInfo?.averageRating?.toFloat().toString()
            // Copies the variants into a new list so the adapter and the first-variant check get a
            // non-null list even when the response has none.
            val variantList = ArrayList<VariantItem>()
            data.variant?.let { variantList.addAll(it) }
            setupVariantAdapter(variantList)
            Log.e("gson", Gson().toJson(variantList))
            callFirstPositionVariantCheck(variantList)

            val imageList = ArrayList<ProductImageItem>()
            data.productImage?.let { imageList.addAll(it) }

            // With no images the pager is hidden and the vieww placeholder is shown. Otherwise the
            // pager and its dots are built with the first dot selected.
            if (imageList.size == 0) {
                _binding.viewPager.hide()
                _binding.vieww.show()
            } else {
                _binding.viewPager.show()
                _binding.vieww.hide()
                adapterSetup(imageList)
                setCurrentIndicator(0)
            }
            _binding.ivratting.rating = data.productInfo?.averageRating?.toFloat() ?: 0f

            // Only an empty review list hides the review section and its header.
            if (data.productReview?.size == 0) {
                _binding.rvReview.hide()
                _binding.tvTestimonials.hide()
                _binding.ivComma.hide()
            } else {
                _binding.tvTestimonials.show()
                _binding.rvReview.show()
                _binding.ivComma.show()
                // One horizontal row of reviews. The click callback does nothing.
                _binding.rvReview.layoutManager = GridLayoutManager(this@ActProductDetail, 1, GridLayoutManager.HORIZONTAL, false)

                _binding.rvReview.adapter = data.productReview?.let { it1 ->
                    RattingAdapter(this@ActProductDetail,
                        it1) { _, _ -> }
                }
            }

            // Descriptions with no text are removed first, so an array holding only blank entries
            // hides the list.
            data.productInfo?.otherDescriptionArray?.removeAll { it.description.isNullOrEmpty() }

            if ((data.productInfo?.otherDescriptionArray?.size == 0)) {
                _binding.rvDescription.hide()
            } else {
                _binding.rvDescription.show()
                _binding.rvDescription.layoutManager = LinearLayoutManager(this@ActProductDetail)
                _binding.rvDescription.adapter = data.productInfo?.otherDescriptionArray?.let { it1 -> DescriptionAdapter(it1) }
            }
    }

    /**
     * Requests the price and stock of one variant, given as "-"-joined group values. On status 1
     * it updates the prices, the currency label, the variant id, variantName, the stock and the
     * button label; other statuses are ignored.
     */
    fun callVariantApi(variant_sku: String,fromClick:Boolean) {
        if(fromClick){ Utils.showLoadingProgress(this@ActProductDetail)}
        val productDetailRequest = HashMap<String, String>()
        // Uses the id from the Intent extra, not product_id, so it can run before the detail
        // fields are assigned.
        productDetailRequest["product_id"] = intent.getStringExtra(Constants.productId) ?: ""
        productDetailRequest["variant_sku"] = variant_sku
        productDetailRequest["theme_id"] = resources.getString(R.string.theme_id)
        lifecycleScope.launch {
            val apicall = ApiClient.getClient(this@ActProductDetail).variantStock(productDetailRequest)
            when (apicall) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    when (apicall.body.status) {
                        1 -> {
                            val productInfo = apicall.body.data
                            _binding.tvProductPrice.text = Utils.getPrice(productInfo?.finalPrice.toString())
                            _binding.tvCurrency.text = SharePreference.getStringPref(this@ActProductDetail,SharePreference.currency).toString()
                            _binding.tvDiscountPrice.text = currency.plus(Utils.getPrice(productInfo?.originalPrice.toString()))
                            // From here the add-to-cart button and cartData use this variant's id
                            // and prices.
                            variant_id = productInfo?.id.toString()
                            disCountPrice = productInfo?.discountPrice.toString()
                            originalPrice = productInfo?.originalPrice.toString()
                            finalPrice = productInfo?.finalPrice.toString()
                            variantName = productInfo?.variant.toString()
                            productStock = productInfo?.stock.toString()
                            // A stock of 0 switches the button to notify-me and shows the
                            // out-of-stock label; any other value, including null, restores
                            // add-to-cart.
                            if(productInfo?.stock == 0){
                                _binding.btnAddtoCard.text = getString(R.string.notify_me)
                                _binding.tvOutStock.show()
                            }else{
                                _binding.tvOutStock.hide()
                                _binding.btnAddtoCard.text = getString(R.string.add_to_cart)
                            }
                        }
                    }
                }
                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    if (apicall.body.status == 9) {
                        Utils.setInvalidToken(this@ActProductDetail)
                    } else {
                        Utils.errorAlert(this@ActProductDetail, apicall.body.message.toString())
                    }
                }

                is NetworkResponse.NetworkError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(
                        this@ActProductDetail,
                        resources.getString(R.string.internet_connection_error)
                    )
                }

                is NetworkResponse.UnknownError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(
                        this@ActProductDetail,
                        resources.getString(R.string.something_went_wrong)
                    )
                }
            }
        }
    }

    /**
     * Loads the product for the Intent's id. On status 1 it fills the views and the cart fields,
     * and decides whether feedback is allowed and, for products without variants, how the stock
     * label reads.
     */
    private fun callProductDetailApi() {
        Utils.showLoadingProgress(this@ActProductDetail)
        val productDetailRequest = HashMap<String, String>()
        productDetailRequest["id"] = intent.getStringExtra(Constants.productId) ?: ""
        productDetailRequest["theme_id"] = resources.getString(R.string.theme_id)
        lifecycleScope.launch {
            // The guest endpoint is used only when a stored token exists and is empty
            val apicall = if (SharePreference.getStringPref(this@ActProductDetail, SharePreference.token)?.isEmpty() == true) {
                ApiClient.getClient(this@ActProductDetail).productDetailGuest(productDetailRequest)
            } else {
                ApiClient.getClient(this@ActProductDetail).productDetail(productDetailRequest)
            }

            when (apicall) {
                is NetworkResponse.Success -> {
                    Utils.dismissLoadingProgress()
                    when (apicall.body.status) {
                        1 -> {
                            // Set before setupDetailData because callFirstPositionVariantCheck
                            // inside it splits this value.
                            variantName = apicall.body.data?.productInfo?.variantName.toString()
                            // Starts the variant request. Its response writes variant_id, the
                            // prices and productStock, the same fields set below. Because it waits
                            // on the network, it normally runs after these lines and its values
                            // remain.
                            apicall.body.data?.let { setupDetailData(it) }
                            // The !! throws when a status 1 response has no productInfo.
                            // setupDetailData has already run by then.
                            productInfo = apicall.body.data?.productInfo!!
                            product_id = apicall.body.data?.productInfo!!.id.toString()
                            variant_id = apicall.body.data?.productInfo!!.defaultVariantId.toString()
                            disCountPrice = apicall.body.data?.productInfo!!.discountPrice.toString()
                            originalPrice = apicall.body.data?.productInfo!!.originalPrice.toString()
                            finalPrice = apicall.body.data?.productInfo!!.finalPrice.toString()
                            _binding.tvReturn.text = apicall.body.data?.productInfo!!.retuen_text.toString()

                            // is_review 0 means the user may still rate, so the button is shown
                            // only to a logged-in user. Any other value hides it.
                            if(apicall.body.data?.productInfo!!.is_review == 0)
                            {
                                if (Utils.isLogin(this@ActProductDetail)) {
                                    _binding.btnFeedback.show()
                                }else{
                                    _binding.btnFeedback.hide()
                                }
                            }else{
                                _binding.btnFeedback.hide()
                            }

                              productStock = apicall.body.data?.productInfo!!.productStock.toString()
                              Log.e("productStock",productStock)

                            // Only an empty variant list sets the stock label here. With variants
                            // the variant response sets it, and a null list sets nothing.
                            if(apicall.body.data?.variant?.size == 0)
                            {
                                // Elvis binds tighter than >, so a null stock counts as 0 and
                                // gives notify-me.
                                if(apicall.body.data?.productInfo!!.productStock ?: 0 > 0)
                                {
                                    _binding.tvOutStock.hide()
                                    _binding.btnAddtoCard.text = getString(R.string.add_to_cart)
                                }else{
                                    _binding.btnAddtoCard.text = getString(R.string.notify_me)
                                    _binding.tvOutStock.show()
                                }
                            }
                        }
                    }
                }

                is NetworkResponse.ApiError -> {
                    Utils.dismissLoadingProgress()
                    if (apicall.body.status == 9) {
                        Utils.setInvalidToken(this@ActProductDetail)
                    } else {
                        Utils.errorAlert(this@ActProductDetail, apicall.body.message.toString())
                    }
                }

                is NetworkResponse.NetworkError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(
                        this@ActProductDetail,
                        resources.getString(R.string.internet_connection_error)
                    )
                }

                is NetworkResponse.UnknownError -> {
                    Utils.dismissLoadingProgress()
                    Utils.errorAlert(
                        this@ActProductDetail,
                        resources.getString(R.string.something_went_wrong)
                    )
                }
            }
        }
    }

    /**
     * Registered as a property initializer, so it exists before the activity starts, as the
     * Activity Result API requires. A RESULT_OK from the nested detail screen reloads the related
     * list from page 1.
     */
    private val startActivityForResult = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
        val resultCode = result.resultCode
        if (resultCode == Activity.RESULT_OK) {
            reletedProductdataList.clear()
            callRelectedProductApi()
        }
    }

    /**
     * Binds the image pager and rebuilds the dots. Each call adds another page listener, so after
     * a reload, such as the one that follows a rating, more than one listener moves the same dot.
     */
    private fun adapterSetup(imageList: ArrayList<ProductImageItem>) {
        adapter = ViewPagerAdapter(imageList, this@ActProductDetail)
        _binding.viewPager.adapter = adapter

        _binding.viewPager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {
            override fun onPageScrolled(
                position: Int,
                positionOffset: Float,
                positionOffsetPixels: Int
            ) {
            }

            // Only the selected page matters for the dots, so the other two callbacks are empty.
            override fun onPageSelected(position: Int) {
                setCurrentIndicator(position)
            }

            override fun onPageScrollStateChanged(state: Int) {}
        })

        setupIndicator()
    }

    /**
     * Builds one default dot per pager page. removeAllViews first keeps a rebuild from adding to
     * old dots.
     */
    private fun setupIndicator() {
        _binding.indicatorContainer.removeAllViews()
        val indicators = arrayOfNulls<ImageView>(adapter.count)
        val layoutParams: LinearLayout.LayoutParams = LinearLayout.LayoutParams(
            ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT
        )
        // setMargins takes pixels, so this is 8 px on the left and on the right, whatever the
        // screen density.
        layoutParams.setMargins(8, 0, 8, 0)
        for (i in indicators.indices) {
            indicators[i] = ImageView(applicationContext)
            indicators[i]?.apply {
                this.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@ActProductDetail,
                        R.drawable.tab_indicator_default
                    )
                )
                this.layoutParams = layoutParams
            }
            _binding.indicatorContainer.addView(indicators[i])
        }
    }

    /**
     * Shows the selected drawable on the dot at index and the default one on all other dots. An
     * index beyond the dot count leaves every dot default.
     */
    private fun setCurrentIndicator(index: Int) {
        val childCount = _binding.indicatorContainer.childCount
        for (i in 0 until childCount) {
            val imageview: ImageView = _binding.indicatorContainer[i] as ImageView
            if (i == index) {
                imageview.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@ActProductDetail,
                        R.drawable.tab_indicator_selected
                    )
                )
            } else {
                imageview.setImageDrawable(
                    ContextCompat.getDrawable(
                        this@ActProductDetail,
                        R.drawable.tab_indicator_default
                    )
                )
            }
        }
    }
}
