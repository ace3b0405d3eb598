/*
 * Declares the shop server's POST endpoints as suspend functions that Retrofit implements. Each
 * sends its map as the JSON body through the Gson converter and returns a NetworkResponse, built
 * by NetworkResponseAdapterFactory, so failures come back as values. Success holds the server's
 * BaseResponse wrapper around the endpoint's data; ApiError holds the decoded ErrorResponse and
 * the HTTP code.
 */
package com.pelvaza.giftstomensaccessory.api

import com.pelvaza.giftstomensaccessory.model.BaseResponse
import com.pelvaza.giftstomensaccessory.model.CityListData
import com.pelvaza.giftstomensaccessory.model.CountryDataItem
import com.pelvaza.giftstomensaccessory.model.ErrorResponse
import com.pelvaza.giftstomensaccessory.model.MessageData
import com.pelvaza.giftstomensaccessory.model.PaymentData
import com.pelvaza.giftstomensaccessory.model.ProductDetailData
import com.pelvaza.giftstomensaccessory.model.RelatedProductData
import com.pelvaza.giftstomensaccessory.model.StateListData
import com.pelvaza.giftstomensaccessory.model.VariantStockData
import com.pelvaza.giftstomensaccessory.remote.NetworkResponse
import retrofit2.http.Body
import retrofit2.http.POST

/**
 * The shop server's endpoints. Each takes the request's fields as a JSON object.
 */
interface ApiInterface {

    /**
     * Address changes, like the other report-only calls, answer with MessageData, whose message is
     * the server's text.
     */
    @POST("add-address")
    suspend fun addAddress(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<MessageData>, ErrorResponse>

    @POST("update-address")
    suspend fun updateAddress(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<MessageData>, ErrorResponse>

    /**
     * The country, state and city lists answer with the item types that the autocomplete adapters
     * take; each answer's data is the whole list.
     */
    @POST("country-list")
    suspend fun setCountryList(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<ArrayList<CountryDataItem>>, ErrorResponse>

    @POST("state-list")
    suspend fun setStateList(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<ArrayList<StateListData>>, ErrorResponse>

    @POST("city-list")
    suspend fun setCityList(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<ArrayList<CityListData>>, ErrorResponse>

    @POST("payment-list")
    suspend fun paymentList(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<ArrayList<PaymentData>>, ErrorResponse>

    /**
     * The guest path below gives the same answer type under a separate endpoint.
     */
    @POST("product-detail")
    suspend fun productDetail(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<ProductDetailData>, ErrorResponse>

    @POST("product-detail-guest")
    suspend fun productDetailGuest(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<ProductDetailData>, ErrorResponse>

    /**
     * Answers with the price and stock of one variant.
     */
    @POST("variant-stock")
    suspend fun variantStock(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<VariantStockData>, ErrorResponse>

    /**
     * Answers with one page of related products; its currentPage and lastPage tell a caller when
     * no page is left.
     */
    @POST("related-product")
    suspend fun relatedProduct(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<RelatedProductData>, ErrorResponse>

    @POST("related-product-guest")
    suspend fun relatedProductGuest(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<RelatedProductData>, ErrorResponse>

    /**
     * Wishlist, cart, notify and rating calls answer with MessageData; for the cart it may also
     * carry count and isOutOFStock.
     */
    @POST("wishlist")
    suspend fun setWishlist(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<MessageData>, ErrorResponse>

    @POST("addtocart")
    suspend fun addtocart(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<MessageData>, ErrorResponse>

    @POST("cart-qty")
    suspend fun cartQty(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<MessageData>, ErrorResponse>

    @POST("notify-user")
    suspend fun notifyUser(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<MessageData>, ErrorResponse>

    @POST("product-rating")
    suspend fun productRating(@Body request: HashMap<String, String>): NetworkResponse<BaseResponse<MessageData>, ErrorResponse>
}
